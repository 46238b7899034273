/*
 * Static-only logging facade that writes every message under one tag. log and debug write at debug
 * level, mark and trace at verbose, logMatch at info with a "match " prefix, and error at error
 * level.
 */
package logging;

import android.util.Log;

/**
 * The app's log, over android.util.Log. Each call writes its arguments joined by spaces.
 */
public final class Logger {

    private static final String TAG = "Mp3TagEditor";

    private Logger() {
    }

    /**
     * StringBuilder.append prints null as "null", and a call with no arguments gives an empty
     * message; for example, join("a", 3, null) gives "a 3 null".
     */
    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
        return sb.toString();
    }

    public static void log(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void debug(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void error(String message) {
        // String.valueOf turns a null message into the text "null" rather than passing null to
        // Log.e.
        Log.e(TAG, String.valueOf(message));
    }

    public static void mark(Object... parts) {
        Log.v(TAG, join(parts));
    }

    public static void trace(Object... parts) {
        Log.v(TAG, join(parts));
    }

    public static void logMatch(Object... parts) {
        Log.i(TAG, "match " + join(parts));
    }

    // android.util.Log writes at once; there is nothing buffered to flush.
    public static void flush() {
    }
}
