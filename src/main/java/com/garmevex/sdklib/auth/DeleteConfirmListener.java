package com.garmevex.sdklib.auth;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.EditText;

import com.garmevex.sdklib.database.AccountStore;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.view.BaseDialogView;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.clickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= 17) {
            if (!((BaseDialogView) this.clickListener.adapter.loginView).getActivity().isFinishing() && !((BaseDialogView) this.clickListener.adapter.loginView).getActivity().isDestroyed()) {
                dialog.dismiss();
            }
        } else {
            dialog.dismiss();
        }
        AccountStore.getInstance(((BaseDialogView) this.clickListener.adapter.loginView).getActivity()).deleteUser(((UserInfo) this.clickListener.adapter.loginView.accounts.get(this.clickListener.position)).getUsername());
        LoginView loginView = this.clickListener.adapter.loginView;
        loginView.accounts = AccountStore.getInstance(((BaseDialogView) loginView).getActivity()).getAllUsers();
        this.clickListener.adapter.loginView.refreshAccountList();
        if (this.clickListener.adapter.loginView.accounts == null || this.clickListener.adapter.loginView.accounts.size() <= 0) {
            this.clickListener.adapter.loginView.accountListLayout.setVisibility(View.GONE);
            this.clickListener.adapter.loginView.setArrowState(false);
            this.clickListener.adapter.loginView.clearInputs();
            this.clickListener.adapter.loginView.password = "";
            return;
        }
        UserInfo account = (UserInfo) this.clickListener.adapter.loginView.accounts.get(0);
        if (account != null) {
            this.clickListener.adapter.loginView.usernameEdit.setText(account.getUsername());
            String pwd = account.getPassword();
            LoginView loginView2 = this.clickListener.adapter.loginView;
            String str = "";
            if (!StringUtils.isEmpty(pwd)) {
                str = pwd;
            }
            loginView2.password = str;
            EditText editText = this.clickListener.adapter.loginView.passwordEdit;
            if (!StringUtils.isEmpty(pwd)) {
                str = pwd;
            }
            editText.setText(str);
        }
    }
}
