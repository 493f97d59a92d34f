/*
 * Shows a phone binding dialog with a phone field, an SMS code field and a get-code text view.
 * Tapping get-code validates the phone, starts a 60 second VerifyCodeCountDown on that view and
 * asks the server to send a code. Tapping commit validates both fields and sends the code for the
 * current login uid. Replies are mapped to onSuccess or onErrorDetail under "view_verify_phone".
 * The shared timer field is used to unlock the get-code view when sending fails, when verification
 * finishes or when the dialog closes.
 */
package com.garmevex.sdklib.auth;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevex.sdklib.comm.bean.BaseResp;
import com.garmevex.sdklib.common.helper.ResponseParser;
import com.garmevex.sdklib.common.api.ApiClient;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.sdklib.utils.ToastUtils;
import com.garmevex.sdklib.utils.VerifyUtils;
import com.garmevex.sdklib.utils.ZLog;
import com.garmevex.sdklib.utils.network.callback.StringCallback;
import com.garmevex.sdklib.utils.network.request.Call;
import com.garmevex.sdklib.utils.network.request.Request;
import com.garmevex.sdklib.view.BaseDialogView;
import com.garmevex.sdklib.view.Callback;
import com.garmevex.sdklib.view.DialogManager;

/**
 * 验证手机界面
 *
 */
public class VerifyPhoneView extends BaseDialogView<UserInfo> {

    private EditText phoneEt;
    private EditText codeEt;
    private TextView getCodeTv;

    /**
     * Replaced on each send; the callbacks and close act on whichever timer was created last.
     */
    private VerifyCodeCountDown timer;

    public VerifyPhoneView(Activity activity, Callback<UserInfo> presenter) {
        super(activity, presenter);
    }

    /**
     * Blanks both fields and focuses the phone field.
     */
    private void clearInputs() {
        phoneEt.setText("");
        codeEt.setText("");
        phoneEt.requestFocus();
    }

    /**
     * 发送验证码
     */
    private void sendVerifyCode() {
        String mobile = phoneEt.getText().toString().trim();
        // Only the phone field is checked here; the code field may be empty when a code is
        // requested.
        if (!VerifyUtils.verifyInputText(getActivity(), new EditText[]{phoneEt})) {
            return;
        }

        // The countdown starts before the request, so the view locks at once: 60 * 1000 ms in
        // total with 1000 ms ticks gives about 60 updates.
        timer = new VerifyCodeCountDown(getCodeTv, phoneEt, 60 * 1000, 1000);
        timer.start();

        // With no access token the uid is sent as an empty string.
        AuthAccessToken access = SDKBridge.get().getAccess();
        ApiClient.get().sendSmsCode(access == null ? "" : access.getLoginUid(),
                mobile, new StringCallback() {
                    // No progress dialog is shown while a code is sent; only a failure re-enables
                    // the get-code view.
                    @Override
                    public void onError(Call call, Exception e) {
                        if (timer != null) {
                            timer.setButtonEnabled(true);
                        }
                        if (presenter != null) {
                            presenter.onErrorDetail("view_verify_phone", 99, getString("zsdk_net_error"));
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        BaseResp baseResp = ResponseParser.parse(response);
                        if (baseResp != null) {
                            // On success the method returns before the reset below, leaving the
                            // countdown running.
                            if (baseResp.getCode() == 1) {
                                ToastUtils.showToast(getActivity(), getString("zsdk_sms_send"));
                                return;
                            } else {
                                if (presenter != null) {
                                    presenter.onErrorDetail("view_verify_phone", baseResp.getCode(), baseResp.getMsg());
                                }
                            }
                        } else {
                            if (presenter != null) {
                                presenter.onErrorDetail("view_verify_phone", 99, getString("zsdk_net_error"));
                            }
                        }
                        // Reached for any non-success reply, so the user can request a code again
                        // at once.
                        if (timer != null) {
                            timer.setButtonEnabled(true);
                        }
                    }
                });
    }

    /**
     * 手机验证
     */
    private void verifyPhone() {
        // Both phone and code must pass validation, though only the code and the uid are sent.
        if (!VerifyUtils.verifyInputText(getActivity(), new EditText[]{phoneEt, codeEt})) {
            return;
        }

        AuthAccessToken access = SDKBridge.get().getAccess();
        ApiClient.get().verifyPhoneCode(access == null ? "" : access.getLoginUid(),
                codeEt.getText().toString().trim(), new StringCallback() {
                    @Override
                    public void onBefore(Request request) {
                        DialogManager.showProgress(getActivity());
                    }

                    @Override
                    public void onAfter() {
                        // Re-enables the get-code view whatever the reply, which also cancels any
                        // running countdown.
                        if (timer != null) {
                            timer.setButtonEnabled(true);
                        }
                        DialogManager.exitDialog(getActivity(), "dialog_progress");
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (presenter != null) {
                            // A network failure uses code 99 and the localized zsdk_verify_failed
                            // text.
                            presenter.onErrorDetail("view_verify_phone", 99, getString("zsdk_verify_failed"));
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        ZLog.e(tag, "verifyPhone()-> response:" + response);
                        if (presenter != null) {
                            // Only code 1 counts as success; other codes carry the server message,
                            // and a null parse result falls back to code 99.
                            BaseResp baseResp = ResponseParser.parse(response);
                            if (baseResp != null) {
                                if (baseResp.getCode() == 1) {
                                    presenter.onSuccess("view_verify_phone", null);
                                } else {
                                    presenter.onErrorDetail("view_verify_phone", baseResp.getCode(), baseResp.getMsg());
                                }
                            } else {
                                presenter.onErrorDetail("view_verify_phone", 99, getString("zsdk_verify_failed"));
                            }
                        }
                    }
                });
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), ResourceUtils.getLayoutByName(getActivity(), "zsdk_verify_view"), null);
    }

    @Override
    protected void bindData() {
        TextView titleTv = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_dialog_tv"));
        titleTv.setText(getString("zsdk_bind_phone"));
        phoneEt = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_phone_et"));
        codeEt =  contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_verify_num_et"));
        getCodeTv = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_get_verify_num"));
        Button verifyBtn = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_commit_btn"));
        ImageView close = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_close_iv"));
        // The close icon's image is set in code from a drawable looked up by name.
        close.setImageResource(ResourceUtils.getDrawableByName(getActivity(), "zsdk_ic_close"));
        clearInputs();
        close.setOnClickListener(this);
        verifyBtn.setOnClickListener(this);
        // All three views share this onClick, which dispatches by id.
        getCodeTv.setOnClickListener(this);
    }

    @Override
    protected void close() {
        super.close();
        // Cancels the timer and restores the get-code view, so a closed dialog leaves no countdown
        // running.
        if (timer != null) {
            timer.cancel();
            timer.setButtonEnabled(true);
        }
        if (presenter != null) {
            presenter.onError("view_verify_phone", DialogManager.HANDLE_BACK);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Ids are looked up by name on each click and compared with the clicked view's id.
        if (v.getId() == ResourceUtils.getIdByName(getActivity(), "zsdk_commit_btn")) {
            verifyPhone();
        } else if (v.getId() == ResourceUtils.getIdByName(getActivity(), "zsdk_get_verify_num")) {
            sendVerifyCode();
        }
    }
}
