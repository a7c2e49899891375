package app.locale;

import android.util.Log;

/**
 * Debug switch and log output of the app.
 */
public class DebugLog {

    // True in debug builds: test ad devices, log output.
    public static boolean isDebug = false;

    public static void log(String tag, String message) {
        // Nothing is logged unless isDebug is set.
        if (isDebug) {
            Log.d(tag, message);
        }
    }
}
