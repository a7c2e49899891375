package app.locale;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Stores the chosen language code and applies it to the resources.
 */
public class LocaleHelper {

    private static final String PREFS = "app_prefs";
    private static final String KEY_LANGUAGE = "lang_code";

    /** Stores the code and applies it to the activity and the application. */
    public static void setLocale(Activity activity, String code) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_LANGUAGE, code).apply();
        // Applied to the application context too, so resources read outside this activity use the
        // new language.
        apply(activity.getApplicationContext(), code);
        apply(activity, code);
    }

    /** Applies the saved code, if any, to the context's resources; called at every start. */
    public static void applySaved(Context context) {
        String code = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        // Without a saved code the system language stays.
        if (code != null) {
            apply(context, code);
        }
    }

    private static void apply(Context context, String code) {
        // The code is taken as a language only, with no region.
        Locale locale = new Locale(code);
        // Also the default locale, so formatting with Locale.getDefault follows the choice.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy of the current configuration, so only the locale changes.
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
