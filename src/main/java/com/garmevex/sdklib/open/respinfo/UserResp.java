/*
 * Holder with no setters handed to the game on login success, carrying a result code and message
 * next to the uid and token; unlike the other responses it does not extend BaseResp.
 */
package com.garmevex.sdklib.open.respinfo;

/**
 * 登录成功时交给游戏的数据
 */
public class UserResp {
    private int code;
    private String msg;
    private String uid;
    private String token;

    public UserResp(int code, String msg, String uid, String token) {
        this.code = code;
        this.msg = msg;
        this.uid = uid;
        this.token = token;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
