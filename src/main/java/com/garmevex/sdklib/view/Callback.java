package com.garmevex.sdklib.view;

import com.garmevex.sdklib.comm.bean.BaseResp;

public interface Callback<T extends BaseResp> {
    void onError(String url, int err);

    void onSuccess(String url, T resp);

    void onErrorDetail(String err, int errCode, String errMsg);
}
