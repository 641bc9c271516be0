/*
 * Opens the private SharedPreferences file AppSharedPreferences once through a double-checked
 * singleton and keeps it in a static field. Because the constructor writes that static field, any
 * direct construction replaces it.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    public static volatile AppPrefs instance;
    public static SharedPreferences preferences;

    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs(context);
                }
            }
        }
        return instance;
    }

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences("AppSharedPreferences", Context.MODE_PRIVATE);
    }
}
