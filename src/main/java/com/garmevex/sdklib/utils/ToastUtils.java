/*
 * Toast helpers that do nothing for a null context; the two-argument form passes 0, which shows a
 * short toast.
 */
package com.garmevex.sdklib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, String msg) {
        showToast(context, msg, 0);
    }

    /** duration 为 1 时长显示, 否则短显示 */
    public static void showToast(Context context, String msg, int duration) {
        if (context == null) return;
        Toast.makeText(context, msg, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
