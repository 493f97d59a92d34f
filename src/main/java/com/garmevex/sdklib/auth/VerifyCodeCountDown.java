/*
 * Counts down the wait before another SMS code can be requested, rewriting the code text view on
 * each tick and locking the phone field. onTick shows the remaining seconds and disables the view.
 * onFinish, or any outside call to setButtonEnabled(true), cancels the timer, restores the prompt
 * text and re-enables input.
 */
package com.garmevex.sdklib.auth;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevex.sdklib.utils.ResourceUtils;

public class VerifyCodeCountDown extends CountDownTimer {

    private TextView codeTv;

    private EditText phoneEt;

    /**
     * Optional; both callbacks check it for null.
     */
    private TickListener listener;


    /**
     * 计时器
     * @param codeTv 验证码文本
     * @param phoneEt 手机号码输入框
     * @param millisInFuture 计时总时长（毫秒）
     * @param countDownInterval 计时间隔（毫秒）
     */
    VerifyCodeCountDown(TextView codeTv, EditText phoneEt, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.codeTv = codeTv;
        this.phoneEt = phoneEt;
    }

    public interface TickListener {
        void onTick();
        void onFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        StringBuffer buffer = new StringBuffer();
        // Integer division floors the value: 59500 ms left shows as 59, followed by "s" and the
        // localized suffix.
        codeTv.setText(buffer.append(millisUntilFinished / 1000).append("s").append(codeTv.getContext()
                .getString(ResourceUtils.getStringByName(codeTv.getContext(),
                                        "zsdk_after_get_verify_code"))).toString());

        if (listener != null) {
            listener.onTick();
        }

        // Called on every tick, so the view stays disabled and the phone field unfocusable for the
        // whole countdown.
        setButtonEnabled(false);
    }

    @Override
    public void onFinish() {
        if (listener != null) {
            listener.onFinish();
        }
        setButtonEnabled(true);
    }

    /**
     * 设置按钮是否可点击
     * @param enabled true 可点击 false 不可点击
     */
    public void setButtonEnabled(boolean enabled) {
        // Enabling cancels the countdown first, so a later tick cannot disable the view again.
        if (enabled) {
            cancel();
        }
        if (enabled) {
            codeTv.setText(codeTv.getContext().getString(
                    ResourceUtils.getStringByName(codeTv.getContext(),
                            "zsdk_get_verify_num")));
        }
        codeTv.setEnabled(enabled);
        // Colors are parsed as ARGB hex strings, one for each state.
        codeTv.setTextColor(Color.parseColor(enabled ? "#ff2b9581" : "#ff555555"));
        if (enabled) {
            phoneEt.setFocusable(true);
            phoneEt.setFocusableInTouchMode(true);
            phoneEt.requestFocus();
            phoneEt.findFocus();
        } else {
            // Only the focusable flag is cleared when disabling; enabling restores both focus
            // flags and moves focus back to the phone field.
            phoneEt.setFocusable(false);
        }
    }
}
