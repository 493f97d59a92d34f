/*
 * Holds one account, built in one of two ways. Locally it comes from a username and password,
 * optionally with a uid and token for a saved account. From a server reply,
 * ResponseParser.parseRegisterResponse fills the code, message, uid, token and the three flag
 * fields. The code and message come from BaseResp, so a locally built instance keeps code 0 and a
 * null message.
 */
package com.garmevex.sdklib.auth;

import com.garmevex.sdklib.comm.bean.BaseResp;

/**
 * 账号信息：登录、注册的响应，以及本地保存的账号
 */
public class UserInfo extends BaseResp {
    private String username;
    private String password;
    private String uid;
    private String token;
    private int telephone;//1：需要绑定手机
    private int IDcard;//1：需要实名认证
    private int floating;//1：显示悬浮按钮

    public UserInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public UserInfo(String username, String password, String uid, String token) {
        this(username, password);
        this.uid = uid;
        this.token = token;
    }

    /**
     * Username and password stay null here; they can be filled in afterwards with the setters.
     */
    public UserInfo(int code, String msg, String uid, String token, int telephone, int IDcard, int floating) {
        super(code, msg);
        this.uid = uid;
        this.token = token;
        this.telephone = telephone;
        this.IDcard = IDcard;
        this.floating = floating;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public int getTelephone() {
        return telephone;
    }

    public int getIDcard() {
        return IDcard;
    }

    public int getFloating() {
        return floating;
    }
}
