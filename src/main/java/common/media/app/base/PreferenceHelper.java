package common.media.app.base;

import android.content.SharedPreferences;

/** Reads the editor's saved flag from its preferences. */
public class PreferenceHelper {

    public static final String KEY_FLAG = "flag";

    public static boolean readFlag(SharedPreferences prefs) {
        // False when the flag was never saved.
        return prefs.getBoolean(KEY_FLAG, false);
    }
}
