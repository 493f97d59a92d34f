/*
 * Shows a dialog that lets the user set a new password and reports the outcome to the presenter
 * under the key "view_change_pwd". bindData looks up the widgets by resource name and routes the
 * close icon and the change button to onClick, which runs submitChangePwd for the button. That
 * method validates both fields, checks that they match, hashes the new password and sends it for
 * the account held in SDKLibBridge. The network callback wraps the request in a progress dialog
 * and turns the server reply into onSuccess or onErrorDetail.
 */
package com.garmevex.sdklib.auth;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevex.sdklib.comm.bean.BaseResp;
import com.garmevex.sdklib.common.helper.ResponseParser;
import com.garmevex.sdklib.common.api.ApiClient;
import com.garmevex.sdklib.database.AccountStore;
import com.garmevex.sdklib.utils.EncryptUtils;
import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.sdklib.utils.StringUtils;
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
 * 修改密码
 *
 */
public class ChangePwdView extends BaseDialogView<UserInfo> {

    /**
     * Both fields are assigned in bindData and are read by clearInputs and submitChangePwd.
     */
    private EditText newPwdEt;
    private EditText confirmPwdEt;

    private LinearLayout changePwdLayout;

    public ChangePwdView(Activity activity, Callback<UserInfo> presenter) {
        super(activity, presenter);
    }

    /**
     * Empties both fields and puts focus on the first one, so the form starts blank.
     */
    private void clearInputs() {
        newPwdEt.setText("");
        confirmPwdEt.setText("");
        newPwdEt.requestFocus();
    }

    /**
     * 提交修改密码
     */
    private void submitChangePwd() {
        // Values are trimmed, so leading or trailing spaces are not part of the password that is
        // compared and hashed.
        String newPwd = newPwdEt.getText().toString().trim();
        String cfPwd = confirmPwdEt.getText().toString().trim();
        // Returns early when VerifyUtils rejects either field, before the match check and before
        // any request.
        if (!VerifyUtils.verifyInputText(getActivity(), new EditText[]{newPwdEt, confirmPwdEt})) {
            return;
        }

        // A mismatch only shows a toast and the presenter is not told, so the dialog stays open
        // for another try.
        if (!newPwd.equals(cfPwd)) {
            ToastUtils.showToast(getActivity(), getString("zsdk_two_input_pwd_error"));
            return;
        }

        // A null or empty pending account is sent as an empty string rather than null.
        String account = SDKLibBridge.get().getPendingAccount();
        // A fixed suffix is appended to the new password and the result is MD5 hashed, so only the
        // hash is passed to changePassword.
        String password = EncryptUtils.md5Encryption(newPwd + "garmevex@zsdk");
        ApiClient.get().changePassword(StringUtils.isEmpty(account) ? "" : account, password, new StringCallback() {
            // onBefore and onAfter bracket the request with the progress dialog, and onAfter
            // closes it by the name "dialog_progress".
            @Override
            public void onBefore(Request request) {
                DialogManager.showProgress(getActivity());
            }

            @Override
            public void onAfter() {
                DialogManager.exitDialog(getActivity(), "dialog_progress");
            }

            @Override
            public void onError(Call call, Exception e) {
                // Transport failures are reported with the fixed code 99 and a localized message,
                // not the exception text.
                if (presenter != null) {
                    presenter.onErrorDetail("view_change_pwd", 99, getString("zsdk_pwd_change_failed"));
                }
            }

            @Override
            public void onResponse(String response) {
                ZLog.e(tag, "changePwd()-> response:" + response);
                if (presenter != null) {
                    // Code 1 is the only success value; any other code is passed on with the
                    // server's message, and a reply that parses to null falls back to code 99.
                    BaseResp baseResp = ResponseParser.parse(response);
                    if (baseResp != null) {
                        if (baseResp.getCode() == 1) {
                            // On success the stored password for the account in
                            // VerifyChangeView.verifiedAccount is blanked in AccountStore before
                            // the presenter is told.
                            AccountStore.getInstance(getActivity()).updatePassword(
                                    VerifyChangeView.verifiedAccount, "");
                            presenter.onSuccess("view_change_pwd", null);
                        } else {
                            presenter.onErrorDetail("view_change_pwd", baseResp.getCode(), baseResp.getMsg());
                        }
                    } else {
                        presenter.onErrorDetail("view_change_pwd", 99, getString("zsdk_pwd_change_failed"));
                    }
                }
            }
        });
    }

    @Override
    protected View createContentView() {
        // The layout is resolved by name at run time against the activity's resources.
        return View.inflate(getActivity(), ResourceUtils.getLayoutByName(getActivity(), "zsdk_forget_view"), null);
    }

    @Override
    protected void bindData() {
        TextView titleTv = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_dialog_tv"));
        titleTv.setText(getString("zsdk_change_pwd"));
        changePwdLayout = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_change_pwd_rl"));
        Button changeBtn = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_change_btn"));
        newPwdEt = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_new_pwd_et"));
        confirmPwdEt = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_submit_new_pwd_et"));
        // Inputs are cleared right after the fields are found, so a new binding starts blank.
        clearInputs();
        ImageView close = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_close_iv"));
        // Both clickable views route to this view's onClick, which dispatches by id.
        close.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
    }

    @Override
    protected void close() {
        // Closing is reported as onError with DialogManager.HANDLE_BACK, which the presenter can
        // tell apart from a failed change.
        if (presenter != null) {
            presenter.onError("view_change_pwd", DialogManager.HANDLE_BACK);
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click, including the close icon; only the change
        // button id triggers the submit here.
        super.onClick(v);
        if (v.getId() == ResourceUtils.getIdByName(getActivity(), "zsdk_change_btn")) {
            submitChangePwd();
        }
    }
}
