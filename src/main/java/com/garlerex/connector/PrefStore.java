/*
 * A thin wrapper over one private SharedPreferences file: reads go straight to it, and writes are
 * gathered in an Editor and written together on apply.
 */
package com.garlerex.connector;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The connector's preferences: a SharedPreferences file of the given name. The key given with the
 * name is not used by this store.
 */
class PrefStore {
    private final SharedPreferences preferences;

    PrefStore(Context context, String name, String key) {
        // MODE_PRIVATE keeps the file to this app, and the same name always opens the same file,
        // so stores built with one name share their values.
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * A missing key gives defaultValue; the getters never store that default.
     */
    boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    Editor edit() {
        // Each call gets its own Editor; nothing put into it is visible to the getters until
        // apply.
        return new Editor();
    }

    /** Changes to the store, written by {@link #apply()}. */
    class Editor {
        private final SharedPreferences.Editor editor;

        Editor() {
            this.editor = preferences.edit();
        }

        Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        void apply() {
            // apply updates the in-memory values at once and writes the file in the background,
            // without reporting success or failure.
            editor.apply();
        }
    }
}
