package com.belrazo.log;

/**
 * A class's log, named after the class (see LoggerFactory).
 */
public final class Logger {
    private final String name;

    Logger(String name) {
        this.name = name;
    }
}
