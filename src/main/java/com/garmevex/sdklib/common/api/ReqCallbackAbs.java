/*
 * Base callback for requests that show a progress dialog while they run. The dialog opens in
 * onBefore and closes in onAfter. Transport errors are logged and reduced to the abstract
 * onError(boolean), which tells the subclass whether the network was available.
 */
package com.garmevex.sdklib.common.api;

import android.content.Context;

import com.garmevex.sdklib.utils.NetworkUtils;
import com.garmevex.sdklib.utils.ZLog;
import com.garmevex.sdklib.utils.network.callback.StringCallback;
import com.garmevex.sdklib.utils.network.request.Call;
import com.garmevex.sdklib.utils.network.request.Request;
import com.garmevex.sdklib.view.DialogManager;

/**
 * 带进度框的请求回调
 */
public abstract class ReqCallbackAbs extends StringCallback {
    protected final String TAG = "ReqCallbackAbs";
    private final Context context;

    public ReqCallbackAbs(Context context) {
        this.context = context;
    }

    @Override
    public void onBefore(Request request) {
        DialogManager.showProgress(context);
    }

    @Override
    public void onAfter() {
        DialogManager.exitDialog(context, DialogManager.DIALOG_PROGRESS);
    }

    @Override
    public void onError(Call call, Exception e) {
        ZLog.e(TAG, "request error:" + e);
        // Connectivity is checked when the failure is reported, so false means no network was
        // available at that moment.
        onError(NetworkUtils.isNetworkAvailable(context));
    }

    /**
     * @param networkFlag 网络是否可用
     */
    public abstract void onError(boolean networkFlag);
}
