/*
 * Singleton settings. serverUrl is empty until init reads it from the zsdk_server_url string
 * resource. The notice and terms getters read the data that SDKBridge.init stores in SDKLibBridge
 * after a successful /sdk/init.
 */
package com.garmevex.sdklib.common.api;

import android.content.Context;

import com.garmevex.sdklib.auth.SDKLibBridge;
import com.garmevex.sdklib.open.respinfo.SDKInitResp;
import com.garmevex.sdklib.utils.ResourceUtils;

/**
 * SDK设置：服务器地址（字符串资源 zsdk_server_url，游戏可以覆盖），以及初始化得到的公告和条款地址
 */
public class SDKConfig {
    private static final SDKConfig INSTANCE = new SDKConfig();

    private String serverUrl = "";

    public static SDKConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        serverUrl = context.getString(ResourceUtils.getStringByName(context, "zsdk_server_url"));
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getNotice() {
        SDKInitResp.Data data = SDKLibBridge.get().getInitData();
        // Returns null until that init response has arrived, or when it failed.
        return data == null ? null : data.getNotice();
    }

    public String getTermsUrl() {
        SDKInitResp.Data data = SDKLibBridge.get().getInitData();
        return data == null ? null : data.getTerms();
    }
}
