/*
 * Reads and writes strings in the private "settings" SharedPreferences file.
 */
package com.elrotro.mgarden.utils;

import android.content.Context;

public class PreferenceUtils {
    private static final String NAME = "settings";

    public static String getString(Context context, String key) {
        // A missing key reads as "" rather than null.
        return context.getSharedPreferences(NAME, 0).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background.
        context.getSharedPreferences(NAME, 0).edit().putString(key, value).apply();
    }
}
