package com.belrazo.log;

/**
 * Hands out the log of a class.
 */
public final class LoggerFactory {

    public static Logger getLogger(Class<?> klass) {
        return new Logger(klass.getSimpleName());
    }

    private LoggerFactory() {
    }
}
