/*
 * Callback contract the game implements to receive login results, payment outcomes and logout
 * notices from the SDK.
 */
package com.garmevex.sdklib.open;

import com.garmevex.sdklib.open.respinfo.UserResp;

/**
 * 游戏实现的回调，通过 SDKBridge.init 传入
 */
public interface ZSDKCallback {
    void onLoginSuccess(UserResp user);

    void onLoginFailure(int code, String msg);

    void onPayResponse();

    void onPayFailure(int code, String msg);

    void onLogout();
}
