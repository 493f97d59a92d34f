/*
 * Phone check that comes before the change-password page. The user enters a phone number, asks for
 * an SMS code and submits the number with the code for a server check. requestVerifyCode starts a
 * 60-second countdown before its request and re-enables the get-code button when sending fails.
 * submitVerifyChange shows a progress dialog around the check. On success it stores the server
 * token through SDKLibBridge and the phone number in verifiedAccount, then reports success for
 * VIEW_VERIFY_CHANGE, which AuthActivity answers by showing the change-password page. Failures go
 * to presenter.onErrorDetail with the server code, or 99 for network or parse errors.
 */
package com.garmevex.sdklib.auth;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmevex.sdklib.comm.bean.BaseResp;
import com.garmevex.sdklib.common.api.ApiClient;
import com.garmevex.sdklib.common.helper.ResponseParser;
import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.sdklib.utils.ToastUtils;
import com.garmevex.sdklib.utils.VerifyUtils;
import com.garmevex.sdklib.utils.network.callback.StringCallback;
import com.garmevex.sdklib.utils.network.request.Call;
import com.garmevex.sdklib.utils.network.request.Request;
import com.garmevex.sdklib.view.BaseDialogView;
import com.garmevex.sdklib.view.Callback;
import com.garmevex.sdklib.view.DialogManager;

public class VerifyChangeView extends BaseDialogView<UserInfo> {
    /**
     * Static, so it outlives this page instance; it is set to the trimmed phone number only after
     * the server accepts the code.
     */
    public static String verifiedAccount;
    private TextView getCodeView;
    private EditText usernameInput, verifyCodeInput;
    /**
     * Replaced on each code request and null until the first one, which is why the callbacks and
     * close check it before use.
     */
    private VerifyCodeCountDown countDownTimer;

    public VerifyChangeView(Activity activity, Callback<UserInfo> callback) {
        super(activity, callback);
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), ResourceUtils.getLayoutByName(getActivity(), "zsdk_verify_change_view"), null);
    }

    @Override
    protected void bindData() {
        TextView dialogTv = (TextView) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_dialog_tv"));
        usernameInput = (EditText) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_username_et"));
        verifyCodeInput = (EditText) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_verify_num_et"));
        getCodeView = (TextView) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_get_verify_num"));
        Button commitBtn = (Button) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_commit_btn"));
        ImageView closeBtn = (ImageView) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_close_iv"));

        dialogTv.setText(getString("zsdk_change_pwd_phone_verify"));

        // Each bind starts with empty fields and focus on the phone field.
        clearInputs();
        closeBtn.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
    }

    /**
     * 清除输入框的内容
     */
    private void clearInputs() {
        usernameInput.setText("");
        verifyCodeInput.setText("");
        usernameInput.requestFocus();
    }


    /**
     * 获取验证码
     */
    private void requestVerifyCode() {
        String phone = usernameInput.getText().toString().trim();

        // Only the phone field is checked here; the code field may still be empty when a code is
        // requested.
        if (!VerifyUtils.verifyInputText(getActivity(), new EditText[]{usernameInput})) return;

        // 60,000 ms in 1,000 ms steps gives 60 ticks. It starts before the request is sent, and
        // the error paths below call setButtonEnabled(true) so the user can ask again.
        countDownTimer = new VerifyCodeCountDown(getCodeView, usernameInput, 60000L, 1000L);
        countDownTimer.start();

        ApiClient.get().sendVerifyCode(phone, new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (countDownTimer != null) {
                    countDownTimer.setButtonEnabled(true);
                }
                if (presenter != null) {
                    presenter.onErrorDetail(AuthActivity.VIEW_VERIFY_CHANGE, 99, getString("zsdk_net_error"));
                }
            }

            @Override
            public void onResponse(String response) {
                BaseResp baseResp = ResponseParser.parse(response);
                if (baseResp != null) {
                    // Code 1 returns early, so the countdown keeps running; every other outcome
                    // drops through to re-enable the button.
                    if (baseResp.getCode() == 1) {//验证码发送成功
                        ToastUtils.showToast(getActivity(), getString("zsdk_sms_send"));
                        return;
                    } else {
                        if (presenter != null) {
                            presenter.onErrorDetail(AuthActivity.VIEW_VERIFY_CHANGE, baseResp.getCode(), baseResp.getMsg());
                        }
                    }
                } else {
                    if (presenter != null) {
                        presenter.onErrorDetail(AuthActivity.VIEW_VERIFY_CHANGE, 99, getString("zsdk_net_error"));
                    }
                }

                if (countDownTimer != null) {
                    countDownTimer.setButtonEnabled(true);
                }
            }
        });
    }


    /**
     * 验证身份
     */
    private void submitVerifyChange() {
        // Both the phone and the code must pass validation before the check is sent.
        if (!VerifyUtils.verifyInputText(getActivity(), new EditText[]{usernameInput, verifyCodeInput})) return;

        ApiClient.get().verifyPhoneCode(usernameInput.getText().toString().trim(), verifyCodeInput.getText().toString().trim(), new StringCallback() {
            @Override
            public void onBefore(Request request) {
                DialogManager.showProgress(getActivity());
            }

            @Override
            public void onAfter() {
                // Runs after any outcome: it re-enables the get-code button and dismisses the
                // progress dialog that onBefore opened.
                if (countDownTimer != null) {
                    countDownTimer.setButtonEnabled(true);
                }
                DialogManager.exitDialog(getActivity(), "dialog_progress");
            }

            @Override
            public void onError(Call call, Exception e) {
                if (presenter != null) {
                    presenter.onErrorDetail(AuthActivity.VIEW_VERIFY_CHANGE, 99, getString("zsdk_verify_failed"));
                }
            }

            @Override
            public void onResponse(String response) {
                // With no presenter the response is ignored, so nothing is stored even on success.
                if (presenter != null) {
                    VerifyResp verifyResp = ResponseParser.parseVerifyResp(response);
                    if (verifyResp != null) {
                        if (verifyResp.getCode() == 1) {//验证成功
                            VerifyResp.VerifyData verifyData = verifyResp.getData();
                            // A code of 1 with null data falls through and is reported as an error
                            // carrying code 1 and the server message.
                            if (verifyData != null) {
                                SDKLibBridge.get().setPendingAccount(verifyData.getToken());//保存服务器返回的token
                                VerifyChangeView.verifiedAccount = usernameInput.getText().toString().trim();//验证过的手机号
                                // Passes null as data; AuthActivity does not read the data for
                                // this view and simply switches pages.
                                presenter.onSuccess(AuthActivity.VIEW_VERIFY_CHANGE, null);
                                return;
                            }
                        }
                        presenter.onErrorDetail(AuthActivity.VIEW_VERIFY_CHANGE, verifyResp.getCode(), verifyResp.getMsg());
                    } else {
                        presenter.onErrorDetail(AuthActivity.VIEW_VERIFY_CHANGE, 99, getString("zsdk_verify_failed"));
                    }
                }
            }
        });
    }


    @Override
    protected void close() {
        // Stops and re-enables the countdown before reporting HANDLE_BACK, which AuthActivity
        // answers by showing the login page.
        super.close();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.setButtonEnabled(true);
        }
        if (presenter != null) presenter.onError(AuthActivity.VIEW_VERIFY_CHANGE, DialogManager.HANDLE_BACK);
    }

    @Override
    public void onClick(View view) {
        // Ids are resolved by name on each click, the same way bindData found the views; other ids
        // are left to the base class call.
        super.onClick(view);
        int id = view.getId();
        if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_commit_btn")) {
            submitVerifyChange();
        } else if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_get_verify_num")) {
            requestVerifyCode();

        }
    }
}
