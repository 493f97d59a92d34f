/*
 * Reads and writes strings in the private preferences file zsdk_sp.
 */
package com.garmevex.sdklib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    private static final String SP_NAME = "zsdk_sp";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        return sp(context).getString(key, def);
    }

    public static void setString(Context context, String key, String value) {
        // apply() writes to disk asynchronously; an immediate read sees the new value in memory,
        // but a process crash before the write can lose it.
        sp(context).edit().putString(key, value).apply();
    }
}
