/*
 * Static key-value store over the private SharedPreferences file "xsbusi", opened through
 * XSBusi.context, so that context must be set before any call. Writes use apply, which updates
 * memory at once and saves to disk in the background.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

public class DataCenter {
    private static SharedPreferences prefs() {
        return XSBusi.context.getSharedPreferences("xsbusi", Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
