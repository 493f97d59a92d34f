/*
 * Reports whether the device runs Android 7.0 (API 24) or later.
 */
package com.garmevex.sdklib.utils;

import android.os.Build;

public class OSUtils {
    public static boolean isAndroidN24() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
