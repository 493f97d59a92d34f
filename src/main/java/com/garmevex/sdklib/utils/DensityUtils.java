/*
 * Static helpers that turn dp and sp into pixels and read screen and status bar sizes from the
 * context's display metrics.
 */
package com.garmevex.sdklib.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

/** 尺寸/屏幕工具 */
public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        // applyDimension returns a float and the cast truncates: 1.5dp at density 1.5 gives 2.25,
        // which becomes 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Unlike getRealScreenH, this reads the resource display metrics of the context.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** 包含导航栏等装饰的真实高度 */
    public static int getRealScreenH(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window service, fall back to the resource height.
        if (wm == null) return getScreenHeight(context);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.heightPixels;
    }

    public static int getStatusHeight(Context context) {
        // Looks up the framework dimen status_bar_height by name; getIdentifier returns 0 when it
        // is absent, and this method then returns 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
