/*
 * Shows a real-name verification dialog that collects a name and an ID number and submits them for
 * the current login uid. bindData resolves the widgets by resource name and routes the close icon
 * and the submit button to onClick. The submit branch validates both fields and calls
 * ApiClient.authRealName. The reply is mapped to onSuccess or onErrorDetail under the key
 * "view_auth", and closing the dialog is reported as onError with HANDLE_BACK.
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
import com.garmevex.sdklib.utils.VerifyUtils;
import com.garmevex.sdklib.utils.ZLog;
import com.garmevex.sdklib.utils.network.callback.StringCallback;
import com.garmevex.sdklib.utils.network.request.Call;
import com.garmevex.sdklib.utils.network.request.Request;
import com.garmevex.sdklib.view.BaseDialogView;
import com.garmevex.sdklib.view.Callback;
import com.garmevex.sdklib.view.DialogManager;

/**
 * 实名认证界面
 *
 */
public class RealNameAuthView extends BaseDialogView<UserInfo> {

    /**
     * Set in bindData and read by onClick and clearInputs.
     */
    private EditText nameEt;

    private EditText idNumberEt;

    public RealNameAuthView(Activity activity, Callback<UserInfo> presenter) {
        super(activity, presenter);
    }

    /**
     * Blanks both fields and focuses the name field.
     */
    private void clearInputs() {
        nameEt.setText("");
        idNumberEt.setText("");
        nameEt.requestFocus();
    }


    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), ResourceUtils.getLayoutByName(getActivity(), "zsdk_auth_view"), null);
    }

    @Override
    protected void bindData() {
        TextView titleTv = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_dialog_tv"));
        titleTv.setText(getString("zsdk_auth"));
        Button completeBtn = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_submit_btn"));
        nameEt = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_name_et"));
        idNumberEt = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_id_number_et"));
        clearInputs();
        ImageView close = contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_close_iv"));
        // The close icon's image is set in code from a drawable looked up by name.
        close.setImageResource(ResourceUtils.getDrawableByName(getActivity(), "zsdk_ic_close"));
        close.setOnClickListener(this);
        completeBtn.setOnClickListener(this);
    }

    @Override
    protected void close() {
        // The base close runs before the presenter is notified.
        super.close();
        if (presenter != null) {
            presenter.onError("view_auth", DialogManager.HANDLE_BACK);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResourceUtils.getIdByName(getActivity(), "zsdk_submit_btn")) {
            // Both values are trimmed before validation and before they are sent.
            String name = nameEt.getText().toString().trim();
            String idNumber = idNumberEt.getText().toString().trim();
            // If either field fails VerifyUtils, no request is made and nothing is reported.
            if (!VerifyUtils.verifyInputText(getActivity(), new EditText[]{nameEt, idNumberEt})) {
                return;
            }
            // With no access token the uid is sent as an empty string; this view always passes 1
            // as the fourth argument.
            AuthAccessToken access = SDKBridge.get().getAccess();
            ApiClient.get().authRealName(access == null ? "" : access.getLoginUid(),
                    name, idNumber, 1, new StringCallback() {
                        // The progress dialog is shown before the request and closed by name in
                        // onAfter.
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
                            // A network failure uses code 99 and the localized zsdk_auth_failed
                            // text.
                            if (presenter != null) {
                                presenter.onErrorDetail("view_auth", 99, getString("zsdk_auth_failed"));
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            ZLog.e(tag, "auth()-> response:" + response);
                            // Without a presenter the reply is only logged.
                            if (presenter != null) {
                                // Only code 1 counts as success; other codes carry the server
                                // message, and a null parse result falls back to code 99.
                                BaseResp baseResp = ResponseParser.parse(response);
                                if (baseResp != null) {
                                    if (baseResp.getCode() == 1) {
                                        presenter.onSuccess("view_auth", null);
                                    } else {
                                        presenter.onErrorDetail("view_auth", baseResp.getCode(), baseResp.getMsg());
                                    }
                                } else {
                                    presenter.onErrorDetail("view_auth", 99, getString("zsdk_auth_failed"));
                                }
                            }
                        }
                    });
        }
    }
}
