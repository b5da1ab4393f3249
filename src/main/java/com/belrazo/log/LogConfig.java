package com.belrazo.log;

/**
 * How much the SDK logs: lines below the level are dropped.
 */
public interface LogConfig {

    /** One of {@link com.belrazo.util.Log}'s levels. */
    int getLogLevel();
}
