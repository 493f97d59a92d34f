/*
 * Holds process-wide login and UI state shared by the auth dialogs: whether the current login came
 * from registration, the account awaiting a password change, floating button data and the init
 * response. get returns one lazily created instance through a holder class, and the fields are
 * plain fields with no synchronization. saveLoginUser marks the current access token as logged in
 * and resets the registration state.
 */
package com.garmevex.sdklib.auth;

import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.open.respinfo.SDKInitResp;
import com.garmevex.sdklib.view.FloatingViewResp;

import java.util.List;

public class SDKLibBridge {

    private boolean isEnabled;

    /**
     * 是否注册登录
     */
    private boolean isRegisterLogin;

    /**
     * 是否是第一次登录
     */
    private boolean isFirstLogin;

    /**
     * 注册获得的临时用户数据
     */
    private UserInfo tempRegisterUser;

    /**
     * 准备要更改密码的账号
     */
    private String pendingAccount;

    /**
     * 悬浮按钮
     */
    private List<FloatingViewResp.FloatingData.ButtonData> floatingButtons;

    /**
     * Set through setInitData, which ignores null so that an earlier value is kept.
     */
    private SDKInitResp.Data initData;

    /**
     * 从悬浮菜单打开的验证界面，只验证不登录
     */
    private boolean fromFloating;

    /**
     * 获取单例
     *
     * @return 单例实例
     */
    public static SDKLibBridge get() {
        // The holder idiom creates INSTANCE on the first call to get, and class loading ensures
        // there is only one.
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final SDKLibBridge INSTANCE = new SDKLibBridge();
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isRegisterLogin() {
        return isRegisterLogin;
    }

    public void setIsRegisterLogin(boolean registerLogin) {
        isRegisterLogin = registerLogin;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setIsFirstLogin(boolean firstLogin) {
        isFirstLogin = firstLogin;
    }

    public UserInfo getTempRegisterUser() {
        return tempRegisterUser;
    }

    public void setTempRegisterUser(UserInfo tempRegisterUser) {
        this.tempRegisterUser = tempRegisterUser;
    }

    public String getPendingAccount() {
        return pendingAccount;
    }

    public void setPendingAccount(String pendingAccount) {
        this.pendingAccount = pendingAccount;
    }

    public List<FloatingViewResp.FloatingData.ButtonData> getFloatingButtons() {
        return floatingButtons;
    }

    public void setFloatingButtons(List<FloatingViewResp.FloatingData.ButtonData> floatingButtons) {
        this.floatingButtons = floatingButtons;
    }

    public boolean isFromFloating() {
        return fromFloating;
    }

    public void setFromFloating(boolean fromFloating) {
        this.fromFloating = fromFloating;
    }

    public void setInitData(SDKInitResp.Data data) {
        // A null argument leaves the previous init data in place, so this setter cannot clear it.
        if (data != null) {
            this.initData = data;
        }
    }

    public SDKInitResp.Data getInitData() {
        return initData;
    }

    /**
     * 保存登录用户信息
     */
    public void saveLoginUser(UserInfo user) {
        AuthAccessToken access = SDKBridge.get().getAccess();
        // Nothing changes when there is no access token, including the flags below.
        if (access != null) {
            access.setLogged(true);
            setIsFirstLogin(false);
            setIsRegisterLogin(false);
            setTempRegisterUser(null);
            // The password is blanked on the passed object before it is stored in the token, so
            // the caller's UserInfo is modified as well; a null user throws here.
            user.setPassword("");
            access.setUserInfo(user);
        }
    }
}
