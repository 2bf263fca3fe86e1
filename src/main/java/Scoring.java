/*
 * Keeps a counter within 1 to 1,000,000,000 plus 58 flags, and raises a one-shot completion signal
 * when additions first reach the cap. save() and load() write and read the counter, then the flags
 * in index order, so both must keep that order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/// Global score/progress state.
/// Holds the counter, flags, and completion tracking.
public final class Scoring {

    private static int counter;
    private static int totalAdded;
    private static int totalSpent;
    private static final boolean[] flags = new boolean[58];
    private static boolean complete = false;
    private static boolean completionLocked = false;

    public static void setCounter(int value) {
        // Values outside 1 to 1,000,000,000 fall back to 1000, which is how reset() seeds it by
        // passing -1.
        if (value > 0 && value <= 1000000000) counter = value;
        else counter = 1000;
    }

    public static void addCounter(int amount) {
        // Additions stop at the cap. For example, 999,999,990 plus 50 adds only 10, and completion
        // is raised unless markComplete() has locked it.
        int added = Math.min(amount, 1000000000 - counter);
        counter += added;
        totalAdded += added;
        if (added > 0 && counter == 1000000000) {
            complete = !completionLocked;
        }
    }

    public static boolean isComplete() { return complete; }

    public static void markComplete() {
        complete = false;
        completionLocked = true;
    }

    public static void spendCounter(int amount) {
        // Spending never takes the counter below 0.
        int actual = Math.min(counter, amount);
        counter -= actual;
        totalSpent += actual;
    }

    public static int getCounter() { return counter; }

    public static boolean isFlagSet(int id) { return flags[id]; }

    public static void setFlag(int id) { flags[id] = true; }

    public static void save(DataOutputStream out) throws IOException {
        out.writeInt(counter);
        for (int i = 0; i < flags.length; i++) {
            out.writeBoolean(flags[i]);
        }
    }

    public static void load(DataInputStream in) throws IOException {
        complete = false;
        completionLocked = false;
        setCounter(in.readInt());
        for (int i = 0; i < flags.length; i++) {
            flags[i] = in.readBoolean();
        }
    }

    public static void reset() {
        for (int i = 0; i < flags.length; i++) {
            flags[i] = false;
        }
        setCounter(-1);
        complete = false;
        completionLocked = false;
        totalSpent = 0;
        totalAdded = 0;
    }
}
