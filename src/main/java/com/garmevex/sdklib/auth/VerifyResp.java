/*
 * Response of a verification-code check. ResponseParser.parseVerifyResp passes null data when the
 * JSON has no "data" object, so getData() can return null even when the code is 1.
 */
package com.garmevex.sdklib.auth;

import com.garmevex.sdklib.comm.bean.BaseResp;

/**
 * 验证码校验的响应，忘记密码时带回修改密码用的 token
 */
public class VerifyResp extends BaseResp {
    private VerifyData data;

    public VerifyResp(int code, String msg, VerifyData data) {
        super(code, msg);
        this.data = data;
    }

    public VerifyData getData() {
        return data;
    }

    public static class VerifyData {
        private String token;

        public VerifyData(String token) {
            this.token = token;
        }

        public String getToken() {
            return token;
        }
    }
}
