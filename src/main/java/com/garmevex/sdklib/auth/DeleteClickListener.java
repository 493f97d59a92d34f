/*
 * Opens a confirmation dialog when an account row's delete control is tapped. Its positive button
 * goes to DeleteConfirmListener and its negative button to DeleteCancelListener, and both receive
 * this listener so they can reach the adapter, LoginView and row position.
 */
package com.garmevex.sdklib.auth;

import android.app.AlertDialog;
import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final LoginView.AccountAdapter adapter;
    final int position;

    DeleteClickListener(LoginView.AccountAdapter accountAdapter, int i) {
        this.adapter = accountAdapter;
        this.position = i;
    }

    public void onClick(View v) {
        AlertDialog.Builder deleteConfirm = new AlertDialog.Builder(this.adapter.loginView.getActivity());
        deleteConfirm.setMessage(this.adapter.loginView.getString("zsdk_delete_or_not"));
        deleteConfirm.setPositiveButton(this.adapter.loginView.getString("zsdk_confirm"), new DeleteConfirmListener(this));
        deleteConfirm.setNegativeButton(this.adapter.loginView.getString("zsdk_cancel"), new DeleteCancelListener(this));
        deleteConfirm.create().show();
    }
}
