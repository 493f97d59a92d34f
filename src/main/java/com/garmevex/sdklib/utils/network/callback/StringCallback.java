/*
 * Base callback for Call.enqueue: onBefore and onAfter are optional hooks with empty bodies, while
 * onError and onResponse must be implemented.
 */
package com.garmevex.sdklib.utils.network.callback;

import com.garmevex.sdklib.utils.network.request.Call;
import com.garmevex.sdklib.utils.network.request.Request;

/**
 * 请求回调，全部在主线程回调：onBefore -> onAfter -> onResponse/onError
 */
public abstract class StringCallback {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(String response);
}
