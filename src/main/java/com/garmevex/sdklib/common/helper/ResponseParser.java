/*
 * Static converters from server reply strings to the SDK's response objects. Each parser calls
 * toJson first, which returns null for a null string or invalid JSON. It then reads "code" and
 * "msg" from the top level and the typed fields from "data". The opt getters turn absent fields
 * into "" or 0 instead of throwing, so a missing code reads as 0 and never equals the success
 * value 1.
 */
package com.garmevex.sdklib.common.helper;

import com.garmevex.sdklib.auth.UserInfo;
import com.garmevex.sdklib.auth.VerifyResp;
import com.garmevex.sdklib.comm.bean.BaseResp;
import com.garmevex.sdklib.open.respinfo.OrderResp;
import com.garmevex.sdklib.open.respinfo.QuickResp;
import com.garmevex.sdklib.open.respinfo.SDKInitResp;
import com.garmevex.sdklib.utils.ZLog;
import com.garmevex.sdklib.view.FloatingViewResp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析服务器的 JSON 响应：{"code":1,"msg":"","data":{...}}，无法解析时返回 null
 */
public class ResponseParser {
    private static final String TAG = "ResponseParser";

    private static JSONObject toJson(String response) {
        if (response == null) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            ZLog.e(TAG, "bad response:" + response);
            return null;
        }
    }

    /**
     * Returns an empty object when "data" is missing or not an object, so every field then takes
     * its default.
     */
    private static JSONObject data(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        return data == null ? new JSONObject() : data;
    }

    public static BaseResp parse(String response) {
        JSONObject json = toJson(response);
        // {"code":1,"msg":"ok"} gives code 1 and msg "ok"; "{}" gives code 0 and msg "".
        return json == null ? null : new BaseResp(json.optInt("code"), json.optString("msg"));
    }

    /**
     * 注册和登录的响应
     */
    public static UserInfo parseRegisterResponse(String response) {
        JSONObject json = toJson(response);
        if (json == null) {
            return null;
        }
        JSONObject data = data(json);
        // The JSON key "idcard" feeds the IDcard field. For example, data
        // {"uid":"42","token":"t","telephone":1} gives uid "42", telephone 1, and 0 for the other
        // two flags.
        return new UserInfo(json.optInt("code"), json.optString("msg"), data.optString("uid"), data.optString("token"),
                data.optInt("telephone"), data.optInt("idcard"), data.optInt("floating"));
    }

    public static QuickResp parseQuickResp(String response) {
        JSONObject json = toJson(response);
        if (json == null) {
            return null;
        }
        JSONObject data = data(json);
        return new QuickResp(json.optInt("code"), json.optString("msg"), new QuickResp.QuickData(data.optString("account"),
                data.optString("origin"), data.optString("password"), data.optString("uid"), data.optString("token"), data.optInt("floating")));
    }

    public static VerifyResp parseVerifyResp(String response) {
        JSONObject json = toJson(response);
        if (json == null) {
            return null;
        }
        // Unlike the other parsers, this one keeps data null when the key is missing, so callers
        // of getData must check for null.
        JSONObject data = json.optJSONObject("data");
        return new VerifyResp(json.optInt("code"), json.optString("msg"), data == null ? null : new VerifyResp.VerifyData(data.optString("token")));
    }

    public static OrderResp parseOrderResp(String response) {
        JSONObject json = toJson(response);
        if (json == null) {
            return null;
        }
        JSONObject data = data(json);
        List<OrderResp.PayList> select = new ArrayList<>();
        JSONArray array = data.optJSONArray("select");
        // Entries that are not objects are skipped, and a missing array yields an empty list, not
        // null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                select.add(new OrderResp.PayList(item.optString("icon"), item.optString("url")));
            }
        }
        return new OrderResp(json.optInt("code"), json.optString("msg"), data.optInt("condition"), data.optInt("force"),
                data.optInt("mode"), select);
    }

    public static SDKInitResp parseInitResp(String response) {
        JSONObject json = toJson(response);
        if (json == null) {
            return null;
        }
        JSONObject data = data(json);
        // The floating value here is what SDKBridge.isAppFloatingShow compares with 1.
        return new SDKInitResp(json.optInt("code"), json.optString("msg"),
                new SDKInitResp.Data(data.optString("notice"), data.optString("terms"), data.optInt("floating")));
    }

    public static FloatingViewResp parseFloatingViewResp(String response) {
        JSONObject json = toJson(response);
        if (json == null) {
            return null;
        }
        List<FloatingViewResp.FloatingData.ButtonData> buttons = new ArrayList<>();
        // As with "select", non-object entries are skipped and a missing "buttons" array gives an
        // empty list.
        JSONArray array = data(json).optJSONArray("buttons");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                buttons.add(new FloatingViewResp.FloatingData.ButtonData(item.optString("icon"), item.optString("url")));
            }
        }
        return new FloatingViewResp(json.optInt("code"), json.optString("msg"), new FloatingViewResp.FloatingData(buttons));
    }
}
