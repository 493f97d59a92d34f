/*
 * Static registry that keeps one Dialog per name in a shared map. checkDialog registers a dialog
 * and first dismisses any showing dialog already held under that name; exitDialog dismisses and
 * forgets either one named entry or every entry. Progress goes through it: showProgress constructs
 * a ProgressView, which shows itself and registers under DIALOG_PROGRESS, and dismissProgress
 * removes it. The map is a plain HashMap with no locking.
 */
package com.garmevex.sdklib.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.garmevex.sdklib.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class DialogManager {

    /**
     * Shared by every caller in the process; entries stay until exitDialog removes them or
     * checkDialog replaces them.
     */
    private static Map<String, Dialog> sDialogMaps = new HashMap<>();

    public static final String DIALOG_PROGRESS = "dialog_progress";

    public static final int HANDLE_REGISTER = 0x01;
    public static final int HANDLE_VERIFY_PHONE = 0x02;
    public static final int HANDLE_BACK = 0x03;
    public static final int HANDLE_TERMS = 0x04;
    public static final int HANDLE_CHANGE_PWD = 0x05;
    public static final int HANDLE_VERIFY_CHANGE = 0x06;

    public static void showProgress(Activity activity) {
        new ProgressView(activity);
    }

    public static void showProgress(Context context) {
        new ProgressView(context);
    }

    public static void dismissProgress(Activity activity) {
        exitDialog(activity, DIALOG_PROGRESS);
    }

    public static void setDialogWindowSize(Context context, Dialog dialog) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int height = DensityUtils.getScreenHeight(context);
        int width = DensityUtils.getScreenWidth(context);

        // Fixed 280x300dp size, clamped like BaseDialogView; at density 2 on a 500px-wide screen,
        // 560px wide is reduced to 500 - 96 = 404px.
        int realHeight = DensityUtils.dp2px(context, 300);
        int realWidth = DensityUtils.dp2px(context, 280);

        // keep a 48dp gap to the screen edges on small screens
        if (height - DensityUtils.dp2px(context, 48) < realHeight) {
            realHeight = height - DensityUtils.dp2px(context, 48);
        }
        if (width - DensityUtils.dp2px(context, 48) < realWidth) {
            realWidth = width - DensityUtils.dp2px(context, 48);
        }

        layoutParams.width = realWidth;
        layoutParams.height = realHeight;

        // The attributes must be set back on the window for the new size to take effect.
        window.setAttributes(layoutParams);
    }

    public static void checkDialog(Dialog dialog, String name) {
        if (sDialogMaps.containsKey(name)) {
            Dialog existDialog = sDialogMaps.get(name);
            // An entry that is null or no longer showing is simply replaced.
            if (existDialog != null && existDialog.isShowing()) {
                existDialog.dismiss();
            }
            sDialogMaps.remove(name);
        }
        sDialogMaps.put(name, dialog);
    }

    public static void exitDialog(Context context, String name) {
        if (sDialogMaps.containsKey(name)) {
            Dialog existDialog = sDialogMaps.get(name);
            if (existDialog != null && existDialog.isShowing()) {

                if (context instanceof Activity) {
                    // Activity.isDestroyed only exists from API 17, so older devices dismiss
                    // without checking the activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Activity activity = (Activity) context;
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            existDialog.dismiss();
                        }
                    } else {
                        existDialog.dismiss();
                    }
                } else {
                    existDialog.dismiss();
                }
            }
            // The entry is removed even when dismissal was skipped for a finishing activity, so
            // the dialog is no longer tracked.
            sDialogMaps.remove(name);
        }
    }

    public static void exitDialog(Activity activity) {
        for (Map.Entry<String, Dialog> entry : sDialogMaps.entrySet()) {
            Dialog existDialog = entry.getValue();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (existDialog != null && existDialog.isShowing()) {
                    // The state checked is that of the passed activity, not of the context each
                    // dialog was created with.
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        existDialog.dismiss();
                    }
                }
            } else {
                // Below API 17 each dialog is dismissed without the showing or activity checks.
                existDialog.dismiss();
            }
        }
        // Cleared after the loop rather than removing inside it, which would break the entry-set
        // iteration.
        sDialogMaps.clear();
    }
}
