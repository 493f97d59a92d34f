/*
 * Process-wide static state: the host package name captured by init and a flag for whether the
 * overlay permission is open.
 */
package com.garmevex.sdklib.common;

import android.content.Context;

/** 全局状态 */
public class Global {
    private static String sPackageName;
    /** 悬浮窗权限是否已开启 */
    static boolean sFloatingPOpen;

    public static void init(Context context) {
        if (context == null) return;
        Context app = context.getApplicationContext();
        // Prefers the application context and falls back to the given one; getPackageName returns
        // null until init runs with a non-null context.
        sPackageName = (app != null ? app : context).getPackageName();
    }

    public static String getPackageName() {
        return sPackageName;
    }

    public static void setFloatingPOpen(boolean open) {
        sFloatingPOpen = open;
    }
}
