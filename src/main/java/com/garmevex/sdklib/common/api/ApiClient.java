/*
 * Singleton that sends POST requests to the SDK server. Each endpoint method turns its arguments
 * into name/value pairs, and post joins them into a name=value&... body. post also prefixes the
 * path with the server URL from SDKConfig, then postBody hands the request to Call.enqueue with
 * the given StringCallback. SDKConfig.init must run first; until then the server URL is empty and
 * only the bare path is used.
 */
package com.garmevex.sdklib.common.api;

import com.garmevex.sdklib.utils.network.callback.StringCallback;
import com.garmevex.sdklib.utils.network.request.Call;
import com.garmevex.sdklib.utils.network.request.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * SDK服务器接口，地址来自 SDKConfig
 */
public class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    public static ApiClient get() {
        return INSTANCE;
    }

    /**
     * 以表单方式POST到服务器的路径，参数按 名称,值,名称,值... 排列
     */
    public void post(String path, StringCallback callback, String... params) {
        StringBuilder body = new StringBuilder();
        // Walks the array in pairs, and a trailing name without a value is dropped. For example,
        // ("a","u1","p","x y") gives "a=u1&p=x+y"; only the values are URL-encoded.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(params[i]).append('=').append(encode(params[i + 1]));
        }
        postBody(SDKConfig.getInstance().getServerUrl() + path, body.toString(), callback);
    }

    public void postBody(String url, String body, StringCallback callback) {
        new Call(new Request(url, body)).enqueue(callback);
    }

    /**
     * Posts an empty body to a complete URL, so any parameters must already be in its query
     * string.
     */
    public void quickRegister(String url, StringCallback callback) {
        postBody(url, "", callback);
    }

    public void register(String username, String password, StringCallback callback) {
        post("/sdk/register", callback, "a", username, "p", password);
    }

    /**
     * 忘记密码：给账号绑定的手机发验证码
     */
    public void sendVerifyCode(String phone, StringCallback callback) {
        post("/sdk/sms/reset", callback, "phone", phone);
    }

    /**
     * 绑定手机：给已登录账号要绑定的手机发验证码
     */
    public void sendSmsCode(String uid, String phone, StringCallback callback) {
        post("/sdk/sms/bind", callback, "uid", uid, "phone", phone);
    }

    /**
     * 校验验证码，key 是发送时的手机号（忘记密码）或 uid（绑定手机）
     */
    public void verifyPhoneCode(String key, String code, StringCallback callback) {
        post("/sdk/sms/verify", callback, "key", key, "code", code);
    }

    public void changePassword(String token, String password, StringCallback callback) {
        post("/sdk/password", callback, "token", token, "p", password);
    }

    public void authRealName(String uid, String name, String idNumber, int type, StringCallback callback) {
        // type is sent as its decimal string, so 1 becomes "1".
        post("/sdk/realname", callback, "uid", uid, "name", name, "idcard", idNumber, "type", String.valueOf(type));
    }

    public void requestFloatingView(String token, StringCallback callback) {
        post("/sdk/floating", callback, "token", token);
    }

    private static String encode(String value) {
        try {
            // A null value is sent as an empty string. UTF-8 is a charset every Java runtime must
            // support, so the catch branch is not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
