/*
 * Singleton with two helpers: an overlay-permission check and the quick-register URL builder.
 */
package com.garmevex.sdklib.common.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.garmevex.sdklib.common.api.SDKConfig;

public class PermissionChecker {
    private static final PermissionChecker INSTANCE = new PermissionChecker();

    public static PermissionChecker getInstance() {
        return INSTANCE;
    }

    /**
     * 悬浮窗权限是否打开
     */
    public boolean isFloatingPermissionOpen(Context context) {
        // Before Android 6.0 the overlay permission is granted at install time, so only newer
        // versions ask Settings.canDrawOverlays.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * 快速注册的地址，带上设备号
     */
    public String buildQuickRegisterUrl(Context context, String deviceId) {
        // deviceId and the package name are placed in the query as given, without URL encoding.
        // The server URL comes from SDKConfig, so its init must have run.
        return SDKConfig.getInstance().getServerUrl() + "/sdk/quick?device=" + deviceId + "&pkg=" + context.getPackageName();
    }
}
