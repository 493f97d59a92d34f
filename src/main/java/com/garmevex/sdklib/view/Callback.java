/*
 * Reports a named view's outcome: a typed BaseResp on success, or an error code, optionally with a
 * message.
 */
package com.garmevex.sdklib.view;

import com.garmevex.sdklib.comm.bean.BaseResp;

public interface Callback<T extends BaseResp> {
    void onError(String viewName, int errorCode);

    void onSuccess(String viewName, T data);

    void onErrorDetail(String viewName, int errorCode, String errorMessage);
}
