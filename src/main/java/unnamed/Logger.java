/*
 * Every level method passes to the one private print, which drops all output while debugging is
 * off, then builds the text and writes it at the chosen priority under TAG. The many named
 * variants differ only in which priority they pick. traceBegin and traceEnd share a per-thread
 * start time, so a traceEnd must run on the same thread as its traceBegin to report a duration.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under one tag. Output is on only after
 * setDebugEnabled(true), which MarketApplication calls from market.ini at start-up. A Throwable
 * given as the message is written with its stack trace.
 */
public final class Logger {
    private static final String TAG = "AnzhiMarket";

    /**
     * Volatile so that turning debugging on from one thread takes effect for logging calls made on
     * other threads.
     */
    private static volatile boolean debugEnabled;

    /**
     * Per-thread, so timings running at once on different threads do not overwrite each other's
     * start.
     */
    private static final ThreadLocal<Long> traceStart = new ThreadLocal<Long>();

    private Logger() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    private static void print(int priority, Object msg, Throwable tr) {
        if (!debugEnabled) {
            return;
        }
        // String.valueOf turns a null message into the text "null" instead of throwing.
        String text = msg instanceof Throwable ? Log.getStackTraceString((Throwable) msg)
                : String.valueOf(msg);
        if (tr != null) {
            // The second throwable's stack trace follows the message on a new line.
            text += '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, TAG, text);
    }

    public static void verbose(String msg) {
        print(Log.VERBOSE, msg, null);
    }

    public static void verbose(String msg, Throwable tr) {
        print(Log.VERBOSE, msg, tr);
    }

    public static void verboseException(Throwable tr) {
        print(Log.VERBOSE, tr, null);
    }

    public static void debug(Object msg) {
        print(Log.DEBUG, msg, null);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void logDebug(String msg) {
        debug(msg);
    }

    public static void debugException(Throwable tr) {
        debug(tr);
    }

    public static void info(String msg) {
        print(Log.INFO, msg, null);
    }

    public static void logInfo(String msg) {
        info(msg);
    }

    public static void log(String msg) {
        info(msg);
    }

    public static void log(String msg, Throwable tr) {
        print(Log.INFO, msg, tr);
    }

    public static void warn(String msg) {
        print(Log.WARN, msg, null);
    }

    public static void logWarn(String msg) {
        warn(msg);
    }

    public static void logWarning(Object msg) {
        print(Log.WARN, msg, null);
    }

    public static void error(Object msg) {
        print(Log.ERROR, msg, null);
    }

    public static void error(String msg, Throwable tr) {
        print(Log.ERROR, msg, tr);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void logError(Object msg) {
        error(msg);
    }

    public static void logError(String msg, Throwable tr) {
        error(msg, tr);
    }

    public static void exception(Throwable tr) {
        error(tr);
    }

    public static void logException(Throwable tr) {
        error(tr);
    }

    public static void logThrowable(Throwable tr) {
        error(tr);
    }

    /** Starts timing a stretch of work on this thread; traceEnd logs the elapsed time. */
    public static void traceBegin(String msg) {
        traceStart.set(System.currentTimeMillis());
        // A null msg throws here; a message of length zero only starts the clock without logging.
        if (msg.length() > 0) {
            debug(msg);
        }
    }

    public static void traceEnd(String msg) {
        Long start = traceStart.get();
        // Clearing the start means a second traceEnd without a new traceBegin logs the message
        // with no time.
        traceStart.remove();
        // With a start of 1000 and a current time of 1250, the line reads msg followed by " (250
        // ms)".
        debug(msg + (start == null ? "" : " (" + (System.currentTimeMillis() - start) + " ms)"));
    }
}
