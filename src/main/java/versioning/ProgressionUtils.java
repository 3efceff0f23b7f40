/*
 * Finds the last element of an int or long arithmetic progression by pulling the end back to the
 * nearest value reachable from start in whole steps. A zero step is rejected.
 */
package versioning;

public abstract class ProgressionUtils {
    private static final int distanceModulo(int first, int second, int modulus) {
        // Reducing each operand first keeps the difference within (-modulus, modulus), so the
        // subtraction cannot overflow.
        return positiveModulo(positiveModulo(first, modulus) - positiveModulo(second, modulus), modulus);
    }

    private static final long distanceModuloLong(long first, long second, long modulus) {
        return positiveModuloLong(positiveModuloLong(first, modulus) - positiveModuloLong(second, modulus), modulus);
    }

    private static final int positiveModulo(int value, int modulus) {
        // Java's % keeps the dividend's sign, so -7 % 3 is -1, and adding the modulus gives 2.
        int remainder = value % modulus;
        return remainder < 0 ? remainder + modulus : remainder;
    }

    private static final long positiveModuloLong(long value, long modulus) {
        long remainder = value % modulus;
        return remainder < 0 ? remainder + modulus : remainder;
    }

    // Last value reached from start by repeated steps without passing end.
    public static final int getProgressionLastElement(int start, int end, int step) {
        if (step > 0) {
            if (start < end) {
                // Start 0, end 10, step 3: distance is 1, so end becomes 9.
                end -= distanceModulo(end, start, step);
            }
        } else if (step < 0) {
            if (start > end) {
                // Start 10, end 0, step -3: distance is 1, so end becomes 1.
                end += distanceModulo(start, end, -step);
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
        return end;
    }

    public static final long getProgressionLastElement(long start, long end, long step) {
        if (step > 0) {
            if (start < end) {
                end -= distanceModuloLong(end, start, step);
            }
        } else if (step < 0) {
            if (start > end) {
                end += distanceModuloLong(start, end, -step);
            }
        } else {
            throw new IllegalArgumentException("Step is zero.");
        }
        return end;
    }
}
