/*
 * Empty-field check for forms: whitespace-only text counts as empty, null fields are skipped, and
 * a null array passes.
 */
package com.garmevex.sdklib.utils;

import android.content.Context;
import android.widget.EditText;

public class VerifyUtils {
    /** 检查输入框是否为空, 第一个为空的获取焦点并提示 */
    public static boolean verifyInputText(Context context, EditText[] inputs) {
        if (inputs == null) return true;
        for (EditText et : inputs) {
            if (et == null) continue;
            CharSequence text = et.getText();
            if (text == null || text.toString().trim().length() == 0) {
                et.requestFocus();
                int id = ResourceUtils.getStringByName(context, "zsdk_input_empty");
                // If zsdk_input_empty is not defined, the resource name itself is shown as the
                // message.
                ToastUtils.showToast(context, id != 0 ? context.getString(id) : "zsdk_input_empty");
                return false;
            }
        }
        return true;
    }
}
