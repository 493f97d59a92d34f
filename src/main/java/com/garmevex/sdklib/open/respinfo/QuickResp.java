/*
 * Reply to a quick-registration request: the BaseResp code and message plus a QuickData payload
 * with the generated account, both forms of its password, the uid and token, and a floating flag.
 * Nothing here stops data from being null, so callers check getData before use.
 */
package com.garmevex.sdklib.open.respinfo;

import com.garmevex.sdklib.comm.bean.BaseResp;

/**
 * 快速注册的响应
 */
public class QuickResp extends BaseResp {
    private QuickData data;

    public QuickResp(int code, String msg, QuickData data) {
        super(code, msg);
        this.data = data;
    }

    public QuickData getData() {
        return data;
    }

    public static class QuickData {
        private String account;
        private String origin;//明文密码
        private String password;//加密后的密码
        private String uid;
        private String token;
        /**
         * Kept as a raw int and passed through unchanged; this class does not interpret its
         * values.
         */
        private int floating;

        public QuickData(String account, String origin, String password, String uid, String token, int floating) {
            this.account = account;
            this.origin = origin;
            this.password = password;
            this.uid = uid;
            this.token = token;
            this.floating = floating;
        }

        public String getAccount() {
            return account;
        }

        public String getOrigin() {
            return origin;
        }

        public String getPassword() {
            return password;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public int getFloating() {
            return floating;
        }
    }
}
