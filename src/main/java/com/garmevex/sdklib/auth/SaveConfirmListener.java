/*
 * Lets the quick-registration login continue once the user answers the screenshot-saved dialog.
 */
package com.garmevex.sdklib.auth;

import android.content.DialogInterface;

class SaveConfirmListener implements DialogInterface.OnClickListener {

    final ScreenshotSaveCallback callback;

    SaveConfirmListener(ScreenshotSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The values 1 and 2 both continue to login; any other value does nothing.
        if (which == 1 || which == 2) {
            callback.loginView.loginWithQuickAccount(callback.data);
        }
    }
}
