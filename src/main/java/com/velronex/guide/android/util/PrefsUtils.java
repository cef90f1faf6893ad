/*
 * Thin wrappers that read and write int and string values in the app's private "config"
 * SharedPreferences file.
 */
package com.velronex.guide.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.velronex.guide.android.app.MyApp;

public class PrefsUtils {
    private static SharedPreferences getPreferences() {
        Context context = MyApp.getContext();
        // The file is looked up again on every call through MyApp's context, which must already be
        // set.
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        // commit writes synchronously, blocking the calling thread, and its result is ignored;
        // putString behaves the same way.
        getPreferences().edit().putInt(key, value).commit();
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }
}
