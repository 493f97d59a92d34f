/*
 * Dismisses the delete-confirmation dialog when its negative button is pressed, leaving the
 * account list untouched; on API 17 and above the dismiss is skipped once the owning activity is
 * finishing or destroyed.
 */
package com.garmevex.sdklib.auth;

import android.content.DialogInterface;
import android.os.Build;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;

    DeleteCancelListener(DeleteClickListener deleteClickListener) {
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
    }
}
