/*
 * Wraps the app_prefs file behind a singleton. Ints are read and written directly, while string
 * lists are stored as one JSON array string and parsed back on read. Writes use apply, so they
 * reach memory at once and disk in the background.
 */
package app.locale;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The app's preferences: ints and string lists in one SharedPreferences file.
 */
public class PrefsManager {

    private static PrefsManager instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsManager getInstance(Context context) {
        // The instance is rebuilt when it is called with a different application context, so it
        // holds the current one.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new PrefsManager(context);
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** The list saved under key, or null when none was saved. */
    public ArrayList<String> getStringList(String key) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        // Malformed JSON is logged, and the items parsed before the error are returned, which may
        // be an empty list; null means only that nothing was saved.
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putStringList(String key, ArrayList<String> list) {
        // Stored as a JSON array string, e.g. ["a","b"], which getStringList reads back.
        prefs.edit().putString(key, new JSONArray(list).toString()).apply();
    }
}
