/*
 * Server reply to an order, adding to BaseResp the checks the user must pass before paying and the
 * payment channels to offer. condition picks which checks apply, force decides whether they block
 * payment, and each PayList entry pairs an icon with a payment page address.
 */
package com.garmevex.sdklib.open.respinfo;

import com.garmevex.sdklib.comm.bean.BaseResp;

import java.util.List;

/**
 * 订单响应：支付前的验证条件和支付方式列表
 */
public class OrderResp extends BaseResp {
    private int condition;//0：无，1：实名认证，2：验证手机，3：手机 + 实名
    private int force;//1：必须完成验证才能支付
    /**
     * mode is passed through as a raw int; this class gives its values no meaning.
     */
    private int mode;
    private List<PayList> select;

    public OrderResp(int code, String msg, int condition, int force, int mode, List<PayList> select) {
        super(code, msg);
        this.condition = condition;
        this.force = force;
        this.mode = mode;
        this.select = select;
    }

    public int getCondition() {
        return condition;
    }

    public int getForce() {
        return force;
    }

    public int getMode() {
        return mode;
    }

    public List<PayList> getSelect() {
        return select;
    }

    public static class PayList {
        private String icon;
        private String url;//支付页面地址，base64

        public PayList(String icon, String url) {
            this.icon = icon;
            this.url = url;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }
}
