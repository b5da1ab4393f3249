/*
 * Stores, reads, removes and tests single keys in one private SharedPreferences file shared by all
 * callers. putPreference and getPreference dispatch on the runtime type of the value or default
 * among String, Integer, Boolean, Float and Long, so a read needs a default of the type that was
 * written. Writes finish through EditorCompat, which looks up Editor.apply by reflection once and
 * otherwise falls back to commit.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * All methods use the same private file "belrazo_share_data", so keys are shared across every
 * caller.
 */
public class SharedPrefs {

    private static class EditorCompat {
        /**
         * Created eagerly when the class loads, so the reflective lookup happens once.
         */
        private static EditorCompat mInstance = new EditorCompat();
        private Method mApplyMethod;

        EditorCompat() {
            try {
                mApplyMethod = Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // A null method makes every later apply call go straight to commit.
                mApplyMethod = null;
            }
        }

        public static EditorCompat getInstance() {
            return mInstance;
        }

        public void apply(Editor editor) {
            if (mApplyMethod != null) {
                try {
                    // apply queues the disk write asynchronously, and the return skips the commit
                    // below.
                    mApplyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException | IllegalAccessException
                        | InvocationTargetException unused) {
                }
            }
            // Reached when apply is absent or its reflective call failed, so the change is still
            // saved, here by a synchronous commit.
            editor.commit();
        }
    }

    public static void putPreference(Context context, String key, Object preference) {
        SharedPreferences settings = context
                .getSharedPreferences("belrazo_share_data", Context.MODE_PRIVATE);
        Editor editor = settings.edit();

        if (preference instanceof String) {
            editor.putString(key, (String) preference);
        } else if (preference instanceof Integer) {
            editor.putInt(key, (Integer) preference);
        } else if (preference instanceof Boolean) {
            editor.putBoolean(key, (Boolean) preference);
        } else if (preference instanceof Float) {
            editor.putFloat(key, (Float) preference);
        } else if (preference instanceof Long) {
            editor.putLong(key, (Long) preference);
        } else {
            // Any other type is stored as its toString() text and reads back only with a String
            // default. A null preference throws NullPointerException here.
            editor.putString(key, preference.toString());
        }

        EditorCompat.getInstance().apply(editor);
    }

    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences settings = context
                .getSharedPreferences("belrazo_share_data", Context.MODE_PRIVATE);
        if (defaultValue instanceof String) {
            return settings.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return settings.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return settings.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return settings.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return settings.getLong(key, (Long) defaultValue);
        } else {
            // An unsupported or null default returns null without touching the file, even if the
            // key exists.
            return null;
        }
    }

    public static void removePreference(Context context, String key) {
        SharedPreferences settings = context
                .getSharedPreferences("belrazo_share_data", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.remove(key);

        EditorCompat.getInstance().apply(editor);
    }

    public static boolean hasPreference(Context context, String key) {
        SharedPreferences settings = context
                .getSharedPreferences("belrazo_share_data", Context.MODE_PRIVATE);
        return settings.contains(key);
    }
}
