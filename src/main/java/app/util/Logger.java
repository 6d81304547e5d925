package app.util;

import app.config.MapOptions;

/**
 * Prints debug messages of one class while MapOptions' verbose mode is on.
 */
public final class Logger {

    private final String name;

    private Logger(String name) {
        this.name = name;
    }

    public static Logger getLogger(Class type) {
        // Uses the class's full name, package included.
        return new Logger(type.getName());
    }

    public final void debug(Object message) {
        // Checked on each call, so toggling verbose also affects loggers that already exist.
        if (MapOptions.isVerbose()) {
            System.out.println(this.name + ": " + message);
        }
    }
}
