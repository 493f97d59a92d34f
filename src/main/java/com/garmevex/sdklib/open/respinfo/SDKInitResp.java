/*
 * Reply to SDK initialization: on top of the BaseResp code and message, Data carries the notice
 * text, the terms address and an int switch for the floating button.
 */
package com.garmevex.sdklib.open.respinfo;

import com.garmevex.sdklib.comm.bean.BaseResp;

/**
 * 初始化响应：公告、条款地址、悬浮按钮开关
 */
public class SDKInitResp extends BaseResp {
    private Data data;

    public SDKInitResp(int code, String msg, Data data) {
        super(code, msg);
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String notice;
        private String terms;
        /**
         * Kept as a raw int; this class does not interpret its values.
         */
        private int floating;

        public Data(String notice, String terms, int floating) {
            this.notice = notice;
            this.terms = terms;
            this.floating = floating;
        }

        public String getNotice() {
            return notice;
        }

        public String getTerms() {
            return terms;
        }

        public int getFloating() {
            return floating;
        }
    }
}
