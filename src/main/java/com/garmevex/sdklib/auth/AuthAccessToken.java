/*
 * Holds a session's login flag, the logged-in user, role data and a map of extra string values. It
 * offers null-guarded shortcuts to the user's uid and token. Because it is Serializable, writing
 * it out also needs UserInfo and RoleInfoReq to be serializable.
 */
package com.garmevex.sdklib.auth;

import com.garmevex.sdklib.open.reqinfo.RoleInfoReq;

import java.io.Serializable;
import java.util.HashMap;

public class AuthAccessToken implements Serializable {
    private boolean mLogged;
    private UserInfo mUserInfo;

    private RoleInfoReq roleInfoReq;

    private HashMap<String,String> extendData;

    public boolean isLogged() {
        return mLogged;
    }

    public void setLogged(boolean logged) {
        mLogged = logged;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    /**
     * Returns an empty string, never null, while no user is set; getLoginToken works the same way.
     */
    public String getLoginUid() {
        return mUserInfo != null ? mUserInfo.getUid() : "";
    }

    public String getLoginToken() {
        return mUserInfo != null ? mUserInfo.getToken() : "";
    }

    public RoleInfoReq getRoleInfoReq() {
        return roleInfoReq;
    }

    public void setRoleInfoReq(RoleInfoReq roleInfoReq) {
        this.roleInfoReq = roleInfoReq;
    }

    /**
     * Returns the stored map itself, so changes the caller makes show up in this token.
     */
    public HashMap<String, String> getExtendData() {
        return extendData;
    }

    public void setExtendData(HashMap<String, String> data) {
        this.extendData = data;
    }

    @Override
    public String toString() {
        return "AuthAccessToken{" +
                "mLogged=" + mLogged +
                ", mUserInfo=" + mUserInfo +
                ", roleInfoReq=" + roleInfoReq +
                ", extendData=" + extendData +
                '}';
    }
}
