/*
 * Renders a laid-out view into a new ARGB_8888 bitmap of its current size.
 */
package com.garmevex.sdklib.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class FileUtils {
    /** 将 View 绘制为 Bitmap */
    public static Bitmap screenshotsView(View view) {
        // A view that has not been laid out has zero size and createBitmap would throw on it, so
        // null is returned.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) return null;
        try {
            Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bmp));
            return bmp;
        } catch (Throwable t) {
            ZLog.e("screenshotsView failed: " + t);
            return null;
        }
    }
}
