/// Fixed-point helpers.
public final class FixedMath {

    /// Sine of an angle in 65536 units to the circle, scaled so that 1.0 is 32768.
    public static int sin(int angle) {
        // Truncates toward zero: 16384, a quarter circle, gives 32768, and 32768 gives 0.
        return (int) (Math.sin(angle * Math.PI / 32768) * 32768);
    }
}
