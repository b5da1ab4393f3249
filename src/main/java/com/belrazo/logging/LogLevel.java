package com.belrazo.logging;

import com.belrazo.log.LogConfig;
import com.belrazo.util.Log;

/**
 * The SDK's log levels, each a {@link LogConfig} that logs from that level up.
 */
public enum LogLevel implements LogConfig {
    INFO(Log.INFO);

    private final int level;

    LogLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLogLevel() {
        return level;
    }
}
