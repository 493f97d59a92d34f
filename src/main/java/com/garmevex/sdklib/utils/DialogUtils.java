/*
 * Builds and shows a two-button AlertDialog whose buttons share one listener; that listener
 * dismisses the dialog and reports the pressed button to the caller's listener as a remapped code.
 */
package com.garmevex.sdklib.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {
    public static void showSimple(Context context, String positive, String negative, String message,
                                  DialogInterface.OnClickListener listener) {
        // Short form: the dialog can be cancelled with back and by touching outside.
        showSimple(context, positive, negative, message, true, true, listener);
    }

    /** 回调 which: 2 = 确定, 1 = 取消 */
    public static void showSimple(Context context, String positive, String negative, String message,
                                  boolean cancelable, boolean canceledOnTouchOutside,
                                  final DialogInterface.OnClickListener listener) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // BUTTON_POSITIVE maps to 2 and every other which, including BUTTON_NEGATIVE, maps
                // to 1; with a null listener the dialog is just dismissed.
                if (listener != null) listener.onClick(dialog, which == DialogInterface.BUTTON_POSITIVE ? 2 : 1);
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positive, click)
                .setNegativeButton(negative, click)
                .create();
        // 先设置 touchOutside, 再设置 cancelable, 避免前者把 cancelable 改为 true
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.setCancelable(cancelable);
        // Cancelling with back or a touch outside goes through neither button, so the caller's
        // listener is not called then.
        dialog.show();
    }
}
