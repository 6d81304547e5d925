/*
 * Holds one global verbose switch, shared by every caller, which Logger checks before printing
 * debug lines.
 */
package app.config;

/**
 * Options of the map engine.
 */
public final class MapOptions {

    private static boolean verbose = false;

    private MapOptions() {
    }

    public static void setVerbose(boolean verbose) {
        MapOptions.verbose = verbose;
    }

    public static boolean isVerbose() {
        return verbose;
    }
}
