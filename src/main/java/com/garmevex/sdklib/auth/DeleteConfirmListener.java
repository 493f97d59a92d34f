/*
 * Handles the confirm button of the delete dialog. It dismisses the dialog if the activity is
 * still alive, removes the chosen account from AccountStore, reloads the stored list into
 * LoginView and redraws it. If no accounts remain, the list panel is hidden and the inputs are
 * cleared; otherwise the first remaining account fills the username and password fields.
 */
package com.garmevex.sdklib.auth;

import android.content.DialogInterface;
import android.os.Build;
import android.view.View;

import com.garmevex.sdklib.database.AccountStore;
import com.garmevex.sdklib.utils.StringUtils;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;

    DeleteConfirmListener(DeleteClickListener deleteClickListener) {
        this.clickListener = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (!this.clickListener.adapter.loginView.getActivity().isFinishing() && !this.clickListener.adapter.loginView.getActivity().isDestroyed()) {
                dialog.dismiss();
            }
        } else {
            dialog.dismiss();
        }
        // The username is read from the in-memory list using the position captured at click time,
        // so this must run before the list is replaced on the next line.
        AccountStore.getInstance(this.clickListener.adapter.loginView.getActivity()).deleteUser(this.clickListener.adapter.loginView.accounts.get(this.clickListener.position).getUsername());
        this.clickListener.adapter.loginView.accounts = AccountStore.getInstance(this.clickListener.adapter.loginView.getActivity()).getAllUsers();
        this.clickListener.adapter.loginView.refreshAccountList();
        // A null result is treated the same as an empty list: no saved accounts remain.
        if (this.clickListener.adapter.loginView.accounts == null || this.clickListener.adapter.loginView.accounts.size() <= 0) {
            this.clickListener.adapter.loginView.accountListLayout.setVisibility(View.GONE);
            this.clickListener.adapter.loginView.setArrowState(false);
            this.clickListener.adapter.loginView.clearInputs();
            this.clickListener.adapter.loginView.password = "";
            return;
        }
        UserInfo account = this.clickListener.adapter.loginView.accounts.get(0);
        if (account != null) {
            this.clickListener.adapter.loginView.usernameEdit.setText(account.getUsername());
            String pwd = account.getPassword();
            // An empty stored password becomes an empty string in both the cached password and the
            // field.
            this.clickListener.adapter.loginView.password = StringUtils.isEmpty(pwd) ? "" : pwd;
            this.clickListener.adapter.loginView.passwordEdit.setText(StringUtils.isEmpty(pwd) ? "" : pwd);
        }
    }
}
