/*
 * Formats SDK log lines by filling "{}" placeholders, drops lines below a process-wide level, and
 * routes the rest to the Logger set, or to android.util.Log when none is set. The five level
 * methods all funnel into log. That method also takes a trailing Throwable argument out as the
 * throwable. The logger and level are volatile statics, so they can be changed from any thread at
 * any time.
 */
package com.belrazo.util;

import com.belrazo.sdk.Logger;

/**
 * The SDK's log: each "{}" in the message is replaced by the next argument, and a trailing
 * Throwable argument is logged as the throwable. Lines below the level set are dropped; they go to
 * the logger set, or to android.util.Log when none is.
 */
public final class Log {

    public static final int VERBOSE = android.util.Log.VERBOSE;
    public static final int DEBUG = android.util.Log.DEBUG;
    public static final int INFO = android.util.Log.INFO;
    public static final int WARN = android.util.Log.WARN;
    public static final int ERROR = android.util.Log.ERROR;

    private static volatile Logger logger;
    /**
     * VERBOSE is the lowest Android level, so every line passes until setLogLevel raises the
     * threshold.
     */
    private static volatile int logLevel = VERBOSE;

    private Log() {
    }

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, String msg, Object... args) {
        log(VERBOSE, tag, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        log(DEBUG, tag, msg, args);
    }

    public static void i(String tag, String msg, Object... args) {
        log(INFO, tag, msg, args);
    }

    public static void w(String tag, String msg, Object... args) {
        log(WARN, tag, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(ERROR, tag, msg, args);
    }

    private static void log(int level, String tag, String msg, Object[] args) {
        if (level < logLevel) {
            return;
        }
        Throwable t = null;
        int n = args == null ? 0 : args.length;
        // The throwable still takes part in formatting: with "a {}" and (x, ex) the text is "a x"
        // and ex is logged as the throwable, but with "a {} {}" ex also appears in the text.
        if (n > 0 && args[n - 1] instanceof Throwable) {
            t = (Throwable) args[n - 1];
        }
        String text = format(msg, args);
        // A local copy ensures that a concurrent setLogger(null) between the null check and the
        // use cannot cause a NullPointerException.
        Logger l = logger;
        if (l == null) {
            android.util.Log.println(level, tag, t == null ? text : text + '\n' + android.util.Log.getStackTraceString(t));
            return;
        }
        switch (level) {
            case VERBOSE: if (t == null) l.v(tag, text); else l.v(tag, text, t); break;
            case DEBUG: if (t == null) l.d(tag, text); else l.d(tag, text, t); break;
            case INFO: if (t == null) l.i(tag, text); else l.i(tag, text, t); break;
            case WARN: if (t == null) l.w(tag, text); else l.w(tag, text, t); break;
            // Any level above WARN that is not listed goes to e.
            default: if (t == null) l.e(tag, text); else l.e(tag, text, t); break;
        }
    }

    static String format(String msg, Object[] args) {
        if (msg == null || args == null || args.length == 0) {
            // String.valueOf turns a null message into the text "null".
            return String.valueOf(msg);
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int arg = 0;
        int at;
        // The loop stops when either placeholders or arguments run out: format("{} of {}", [3])
        // gives "3 of {}", and extra arguments are ignored.
        while ((at = msg.indexOf("{}", from)) >= 0 && arg < args.length) {
            sb.append(msg, from, at).append(args[arg++]);
            from = at + 2;
        }
        return sb.append(msg.substring(from)).toString();
    }
}
