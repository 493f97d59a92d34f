/*
 * Common status fields of every server response. The no-argument constructor leaves code at 0,
 * which is not the success value 1.
 */
package com.garmevex.sdklib.comm.bean;

import java.io.Serializable;

/**
 * 服务器响应的公共部分：code 为 1 表示成功
 */
public class BaseResp implements Serializable {
    protected int code;
    protected String msg;

    public BaseResp() {
    }

    public BaseResp(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a UserInfo with code 1 and msg "ok" prints
        // "UserInfo{code=1, msg=ok}".
        return getClass().getSimpleName() + "{code=" + code + ", msg=" + msg + '}';
    }
}
