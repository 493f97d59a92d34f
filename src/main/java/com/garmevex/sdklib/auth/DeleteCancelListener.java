package com.garmevex.sdklib.auth;

import android.content.DialogInterface;
import android.os.Build;

import com.garmevex.sdklib.view.BaseDialogView;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final DeleteClickListener clickListener;

    DeleteCancelListener(DeleteClickListener deleteClickListener) {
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
    }
}
