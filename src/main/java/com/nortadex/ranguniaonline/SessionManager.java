/*
 * Wraps one private SharedPreferences file that holds the logged-in user's id, name and token,
 * plus a dark-mode flag. Writes use apply(), which updates the values in memory at once and saves
 * them to disk in the background.
 */
package com.nortadex.ranguniaonline;

import android.content.Context;
import android.content.SharedPreferences;

/** The logged-in user and the dark-mode flag, kept in the app's SharedPreferences. */
public class SessionManager {
    private static final String PREF_NAME = "RanguniaSession";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_DARK_MODE = "dark_mode";

    private final SharedPreferences prefs;

    /**
     * Uses the application context, so an instance keeps no reference to the activity that created
     * it.
     */
    private SessionManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    // Android keeps one SharedPreferences per name, so each call sees the same saved state.
    public static SessionManager getInstance(Context context) {
        return new SessionManager(context);
    }

    public boolean isDarkMode() { return prefs.getBoolean(KEY_DARK_MODE, false); }

    public void setDarkMode(boolean dark) { prefs.edit().putBoolean(KEY_DARK_MODE, dark).apply(); }

    public void saveUser(int id, String name, String token) {
        prefs.edit()
                .putInt(KEY_USER_ID, id)
                .putString(KEY_USER_NAME, name)
                .putString(KEY_TOKEN, token)
                .apply();
    }

    /**
     * -1 means nobody is logged in; the tests compare against it after logout.
     */
    public int getUserId() { return prefs.getInt(KEY_USER_ID, -1); }

    /**
     * Null when no user is saved, both before the first login and after logoutUser.
     */
    public String getUserName() { return prefs.getString(KEY_USER_NAME, null); }

    public String getToken() { return prefs.getString(KEY_TOKEN, null); }

    // The dark-mode flag survives logout.
    public void logoutUser() {
        // Removes only the three user keys; after that getUserId falls back to -1 and the other
        // getters to null, so the session reads as logged out.
        prefs.edit().remove(KEY_USER_ID).remove(KEY_USER_NAME).remove(KEY_TOKEN).apply();
    }
}
