/*
 * Each lookup resolves a resource name of a given type inside the app's own package at runtime, so
 * code can reach resources without compile-time R references.
 */
package com.garmevex.sdklib.utils;

import android.content.Context;

/** 按名称查找资源 id */
public class ResourceUtils {
    private static int get(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource matches, so callers check for 0 before using
        // the id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutByName(Context context, String name) { return get(context, name, "layout"); }

    public static int getIdByName(Context context, String name) { return get(context, name, "id"); }

    public static int getStringByName(Context context, String name) { return get(context, name, "string"); }

    public static int getDrawableByName(Context context, String name) { return get(context, name, "drawable"); }

    public static int getStyleByName(Context context, String name) { return get(context, name, "style"); }
}
