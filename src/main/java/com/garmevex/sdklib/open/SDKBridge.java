/*
 * Singleton facade that the game calls, and init must run first. init stores the callback, creates
 * the AuthAccessToken, remembers the activity's orientation, fills Global and SDKConfig, and posts
 * /sdk/init. Successful init data is kept in SDKLibBridge for SDKConfig and isAppFloatingShow.
 * Login and order requests go through ApiClient and are parsed by ResponseParser. The floating
 * view is created lazily and kept until released, and two flags record the last register and login
 * results.
 */
package com.garmevex.sdklib.open;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

import com.garmevex.sdklib.auth.AuthAccessToken;
import com.garmevex.sdklib.auth.SDKLibBridge;
import com.garmevex.sdklib.auth.UserInfo;
import com.garmevex.sdklib.common.Global;
import com.garmevex.sdklib.common.api.ApiClient;
import com.garmevex.sdklib.common.api.ReqCallbackAbs;
import com.garmevex.sdklib.common.api.SDKConfig;
import com.garmevex.sdklib.common.helper.ResponseParser;
import com.garmevex.sdklib.open.reqinfo.OrderReq;
import com.garmevex.sdklib.open.respinfo.OrderResp;
import com.garmevex.sdklib.open.respinfo.SDKInitResp;
import com.garmevex.sdklib.utils.ZLog;
import com.garmevex.sdklib.utils.network.callback.StringCallback;
import com.garmevex.sdklib.utils.network.request.Call;
import com.garmevex.sdklib.view.FloatingView;

/**
 * SDK给游戏的入口
 */
public class SDKBridge {
    private static final String TAG = "SDKBridge";
    private static final SDKBridge INSTANCE = new SDKBridge();

    private ZSDKCallback zsdkCallback;
    private AuthAccessToken access;
    private FloatingView floatingView;
    private boolean floatingShow;//账号是否显示悬浮按钮
    private boolean regSuc;
    private boolean loginSuc;
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static SDKBridge get() {
        return INSTANCE;
    }

    /**
     * 游戏调用：传入回调并初始化SDK（设置、服务器的初始化数据），SDK界面跟随游戏的屏幕方向
     */
    public void init(Activity activity, ZSDKCallback callback) {
        zsdkCallback = callback;
        access = new AuthAccessToken();
        screenOrientation = activity.getRequestedOrientation();
        // Both must be filled before the post, which reads the server URL and sends the package
        // name.
        Global.init(activity);
        SDKConfig.getInstance().init(activity);
        ApiClient.get().post("/sdk/init", new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                ZLog.e(TAG, "init failed:" + e);
            }

            @Override
            public void onResponse(String response) {
                SDKInitResp resp = ResponseParser.parseInitResp(response);
                // Failures are only logged, so after a failed init the data stays null: notice and
                // terms return null and isAppFloatingShow returns false.
                if (resp != null && resp.getCode() == 1) {
                    SDKLibBridge.get().setInitData(resp.getData());
                }
            }
        }, "pkg", Global.getPackageName());
    }

    public AuthAccessToken getAccess() {
        return access;
    }

    public ZSDKCallback getZsdkCallback() {
        return zsdkCallback;
    }

    public void commLogin(Context context, StringBuilder params, ReqCallbackAbs callback) {
        // params must already be a finished form body such as "a=...&p=..."; unlike
        // ApiClient.post, nothing is encoded here.
        ApiClient.get().postBody(SDKConfig.getInstance().getServerUrl() + "/sdk/login", params.toString(), callback);
    }

    public UserInfo parseLogin(String response) {
        return ResponseParser.parseRegisterResponse(response);
    }

    public void commGetOrder(Activity activity, String uid, String packageName, OrderReq orderReq, ReqCallbackAbs callback) {
        // Sends an empty token when init has not created access. When orderReq is null it sends an
        // empty goods name and amount "0".
        ApiClient.get().post("/sdk/order", callback, "uid", uid, "token", access == null ? "" : access.getLoginToken(),
                "pkg", packageName, "goods", orderReq == null ? "" : orderReq.getGoodsName(),
                "amount", orderReq == null ? "0" : String.valueOf(orderReq.getAmount()));
    }

    public OrderResp parseOrder(String response) {
        return ResponseParser.parseOrderResp(response);
    }

    public void setFloatingShow(boolean show) {
        floatingShow = show;
    }

    public boolean isFloatingShow() {
        return floatingShow;
    }

    /**
     * 初始化数据里的悬浮按钮开关
     */
    public boolean isAppFloatingShow() {
        SDKInitResp.Data data = SDKLibBridge.get().getInitData();
        return data != null && data.getFloating() == 1;
    }

    public void showFloatingView(Activity activity) {
        // Built with the first activity passed and reused afterwards, even for another activity,
        // until releaseFloatingView clears it; rebuild runs on every call.
        if (floatingView == null) {
            floatingView = new FloatingView(activity);
        }
        floatingView.rebuild();
    }

    /**
     * 游戏调用：隐藏悬浮按钮
     */
    public void hideFloatingView() {
        if (floatingView != null) {
            floatingView.hideIcon();
        }
    }

    /**
     * 游戏调用：释放悬浮按钮
     */
    public void releaseFloatingView() {
        if (floatingView != null) {
            floatingView.release();
            floatingView = null;
        }
    }

    /**
     * SDK界面使用游戏的屏幕方向，返回该方向（-1：未指定）
     */
    public int getSO(Activity activity) {
        // Applies the game's orientation to an SDK activity; when the game left it unspecified
        // (-1), the activity keeps its own.
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            activity.setRequestedOrientation(screenOrientation);
        }
        return screenOrientation;
    }

    public void callRegSuc(boolean success) {
        ZLog.e(TAG, "register success:" + success);
        regSuc = success;
    }

    public boolean isRegSuc() {
        return regSuc;
    }

    public void callLoginSuc(boolean success) {
        ZLog.e(TAG, "login success:" + success);
        loginSuc = success;
    }

    public boolean isLoginSuc() {
        return loginSuc;
    }
}
