/*
 * Shows a registration dialog with username, password and repeat-password fields. On submit the
 * inputs are trimmed and checked, a fixed suffix is appended to the password and the result is
 * hashed with MD5. ApiClient.register is then called with the username and the hash while a
 * progress dialog is shown. A successful reply becomes a UserInfo carrying the username and hash,
 * passed to presenter under "view_register"; failures go to presenter with the server's code or
 * 99. The close and terms controls are also reported to presenter.
 */
package com.garmevex.sdklib.auth;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevex.sdklib.common.api.ApiClient;
import com.garmevex.sdklib.common.helper.ResponseParser;
import com.garmevex.sdklib.utils.EncryptUtils;
import com.garmevex.sdklib.utils.OSUtils;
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

import java.io.UnsupportedEncodingException;

public class RegisterView extends BaseDialogView<UserInfo> {
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText passwordAgainEdit;

    public RegisterView(Activity activity, Callback<UserInfo> callback) {
        super(activity, callback);
    }

    /**
     * Empties all three fields and moves focus back to the username field.
     */
    private void clearInputs() {
        this.usernameEdit.setText("");
        this.passwordEdit.setText("");
        this.passwordAgainEdit.setText("");
        this.usernameEdit.requestFocus();
    }

    private void submitRegister() {
        // Inputs are trimmed, so leading and trailing spaces never reach the comparison or the
        // hash.
        final String username = this.usernameEdit.getText().toString().trim();
        final String password = this.passwordEdit.getText().toString().trim();
        String passwordAgain = this.passwordAgainEdit.getText().toString().trim();
        // All further work waits on verifyInputText accepting the three fields.
        if (VerifyUtils.verifyInputText(getActivity(), new EditText[]{this.usernameEdit, this.passwordEdit, this.passwordAgainEdit})) {
            if (password.equals(passwordAgain)) {
                // The same hash is sent to the server and set on the returned UserInfo, so
                // UserInfo carries the hash, not the typed text.
                final String md5Password = EncryptUtils.md5Encryption(password + "garmevex@zsdk");
                String postInfo = "";
                try {
                    // postInfo only gates the request: if UTF-8 encoding fails it stays empty, and
                    // a network-error toast is shown instead of calling register.
                    postInfo = Base64.encodeToString(("a=" + username + "&p=" + md5Password).getBytes("utf-8"), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(postInfo)) {
                    ToastUtils.showToast(getActivity(), getString("zsdk_net_error"));
                } else {
                    // A progress dialog is shown in onBefore, and the one named "dialog_progress"
                    // is closed in onAfter.
                    ApiClient.get().register(username, md5Password, new StringCallback() {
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
                            // Transport failures are reported with code 99 and the register-failed
                            // string.
                            if (presenter != null) {
                                presenter.onErrorDetail("view_register", 99, getString("zsdk_register_failed"));
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if (presenter != null) {
                                UserInfo userInfo = ResponseParser.parseRegisterResponse(response);
                                ZLog.e(tag, "register response->" + response);
                                if (userInfo != null) {
                                    // Code 1 means success; the typed username and the hash are
                                    // filled in before the UserInfo is passed on.
                                    if (userInfo.getCode() == 1) {
                                        userInfo.setUsername(username);
                                        userInfo.setPassword(md5Password);
                                        presenter.onSuccess("view_register", userInfo);
                                        return;
                                    }
                                    // Other codes pass through with the server's code and message;
                                    // an unparseable reply falls to code 99 below.
                                    presenter.onErrorDetail("view_register", userInfo.getCode(), userInfo.getMsg());
                                    return;
                                }
                                presenter.onErrorDetail("view_register", 99, getString("zsdk_register_failed"));
                            }
                        }
                    });
                }
            } else {
                // Mismatched passwords only show a toast and leave the fields as typed.
                ToastUtils.showToast(getActivity(), getString("zsdk_two_input_pwd_error"));
            }
        }
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), ResourceUtils.getLayoutByName(getActivity(), "zsdk_register_view"), null);
    }

    @Override
    protected void bindData() {
        ((TextView) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_dialog_tv"))).setText(getString("zsdk_account_register"));
        Button registerButton = (Button) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_register_btn"));
        TextView tvTerms = (TextView) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_terms_btn"));
        // API 24 and above use the flags overload of fromHtml, and older releases use the
        // single-argument form; both wrap the text in <u> to underline it.
        if (OSUtils.isAndroidN24()) {
            tvTerms.setText(Html.fromHtml("<u>" + getString("zsdk_read_terms") + "</u>", Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvTerms.setText(Html.fromHtml("<u>" + getString("zsdk_read_terms") + "</u>"));
        }
        this.usernameEdit = (EditText) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_username_et"));
        this.passwordEdit = (EditText) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_password_et"));
        this.passwordAgainEdit = (EditText) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_password_again_et"));
        // Runs after the three fields are found, since it writes to them and focuses the username
        // field.
        clearInputs();
        this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_close_iv")).setOnClickListener(this);
        registerButton.setOnClickListener(this);
        tvTerms.setOnClickListener(this);
    }

    @Override
    protected void close() {
        // Closing reports HANDLE_BACK to presenter under "view_register".
        if (this.presenter != null) {
            this.presenter.onError("view_register", DialogManager.HANDLE_BACK);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_register_btn")) {
            submitRegister();
        } else if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_terms_btn") && this.presenter != null) {
            this.presenter.onError("view_register", DialogManager.HANDLE_TERMS);
        }
    }
}
