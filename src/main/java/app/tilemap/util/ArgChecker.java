/*
 * Static guards that throw IllegalArgumentException with a message naming the argument and its
 * value; MapReader turns those into IOException.
 */
package app.tilemap.util;

/**
 * Argument checks that throw IllegalArgumentException naming the argument and its value.
 */
public final class ArgChecker {

    private ArgChecker() {
    }

    public static void checkNotNull(Object obj, String name) {
        if (obj == null) {
            throw new IllegalArgumentException("Input parameter [" + name + "] was null");
        }
    }

    public static void checkRange(int value, String name, int min, int max) {
        // Both bounds are inclusive: with min -1 and max 3, the values -1 and 3 pass while -2 and
        // 4 throw.
        if (value < min || value > max) {
            throw new IllegalArgumentException("Input parameter [" + name + " :: " + value
                    + "] was out of bounds :: " + min + " >= " + name + " =< " + max);
        }
    }

    public static void checkMin(int value, String name, int min) {
        if (value < min) {
            throw new IllegalArgumentException("Input parameter [" + name + " :: " + value
                    + "] was below :: " + min);
        }
    }
}
