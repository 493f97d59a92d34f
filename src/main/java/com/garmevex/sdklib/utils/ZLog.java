/*
 * Error logger that writes through Log.e only while DEBUG_LOG or DBG_F is true; the one-argument
 * form uses the tag ZSDK.
 */
package com.garmevex.sdklib.utils;

import android.util.Log;

/** SDK 日志 */
public class ZLog {
    public static boolean DEBUG_LOG = false;
    public static boolean DBG_F = false;

    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into the text "null".
        if (DEBUG_LOG || DBG_F) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e("ZSDK", msg);
    }
}
