package app.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * The app's chosen language code ("en", "hi", "gu", "mr"), kept in the private "LanguagePrefs"
 * preferences. BackupSettingsFragment sets it; BaseActivity applies it to every activity's base
 * context.
 */
public abstract class LanguagePrefs {
    private static final String PREFS_NAME = "LanguagePrefs";
    private static final String KEY_LANGUAGE = "language";

    /**
     * The stored code, or "en" when none is stored.
     */
    public static String getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getString(KEY_LANGUAGE, "en");
    }

    public static void setLanguage(Context context, String language) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * A context whose configuration carries the stored language's locale.
     */
    public static Context updateBaseContext(Context context) {
        Locale locale = new Locale(getLanguage(context));
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
