/// The time limit of an action level.
/// GameMidlet's frame loop advances it; ActionScene starts and stops it.
public final class Countdown {

    /**
     * Platform holds one instance, which every action level shares.
     */
    boolean running;
    int limit;      // ms
    int elapsed;    // ms
    int result;     // 1 when the limit ran out
}
