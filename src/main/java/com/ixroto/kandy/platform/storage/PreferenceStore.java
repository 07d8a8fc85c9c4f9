/*
 * Process-wide single entry point to string values kept across runs. Each read or write looks up
 * the application's private preferences file "kandy" afresh through Kandy's application context,
 * so the store holds no state of its own.
 */
package com.ixroto.kandy.platform.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixroto.kandy.api.Kandy;

/**
 * Kandy's values kept across runs, in the application's shared preferences.
 */
public final class PreferenceStore {

    private static PreferenceStore instance = null;

    private PreferenceStore() {
    }

    public static synchronized PreferenceStore getInstance() {
        if (instance == null) {
            instance = new PreferenceStore();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        // Needs Kandy's application context to be set; with none, this dereferences null.
        return Kandy.getApplicationContext().getSharedPreferences("kandy", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getString already sees the new value.
        getPreferences().edit().putString(key, value).apply();
    }
}
