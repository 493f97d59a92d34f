/*
 * Receives broadcasts and handles two actions: a payment result, which is forwarded to the SDK
 * callback, and a download result, which is handed to DownloadHelper. Intents that are null or
 * have an empty action are ignored, and so are unknown actions.
 */
package com.garmevex.sdklib.auth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garmevex.sdklib.common.helper.DownloadHelper;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ZLog;

public class ZSDKReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if (!StringUtils.isEmpty(action)) {
                ZLog.e("ZSDKReceiver-onReceiver action:" + action);
                switch (action) {
                    case "com.garmevex.android.paysdk.plugin.ACTION_P_RESULT":
                        // A missing status extra defaults to 0, which is treated as failure; only
                        // 1 counts as success.
                        int payStatus = intent.getIntExtra("zsdkplugin_p_status", 0);
                        String msg = intent.getStringExtra("zsdkplugin_p_msg");
                        ZLog.e("plugin call:" + payStatus + " " + msg);
                        // Without a registered callback the result is logged and dropped.
                        if (SDKBridge.get().getZsdkCallback() != null) {
                            if (payStatus == 1) {
                                SDKBridge.get().getZsdkCallback().onPayResponse();
                            } else {
                                // Every non-success status reports failure code 99 with the
                                // plugin's message, which may be null.
                                SDKBridge.get().getZsdkCallback().onPayFailure(99, msg);
                            }
                        }
                        break;
                    case "com.garmevex.android.download.apk.ACTION_RESULT":
                        // Passes the context and the whole intent on unchanged.
                        DownloadHelper.get().handleDownloadResult(context, intent);
                        break;
                }
            }
        }
    }
}
