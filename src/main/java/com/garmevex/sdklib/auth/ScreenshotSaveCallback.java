/*
 * Handles the result of saving the quick-registration screenshot. On success it asks the media
 * scanner to index the file, then shows a dialog whose answer, through SaveConfirmListener,
 * finishes login. On failure it logs in straight away.
 */
package com.garmevex.sdklib.auth;

import android.content.Intent;
import android.net.Uri;

import com.garmevex.sdklib.comm.compat.file.IFileCompatCallback;
import com.garmevex.sdklib.open.respinfo.QuickResp;
import com.garmevex.sdklib.utils.DialogUtils;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ZLog;

import java.io.File;

class ScreenshotSaveCallback implements IFileCompatCallback {

    final LoginView loginView;
    final QuickResp.QuickData data;

    ScreenshotSaveCallback(LoginView loginView, QuickResp.QuickData data) {
        this.loginView = loginView;
        this.data = data;
    }

    @Override
    public void onResult(boolean result, String filepath) {
        if (result) {
            // The media scan is sent only when a path came back; a failure here is only logged, so
            // the dialog below still appears.
            if (!StringUtils.isEmpty(filepath)) {
                try {
                    File file = new File(filepath);
                    loginView.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                } catch (Exception e){
                    ZLog.e(loginView.tag, "Uri.fromFile(image) exception");
                    e.printStackTrace();
                }
            }

            // The message ends with the saved path, and login waits for the user's answer.
            DialogUtils.showSimple(loginView.getActivity(), loginView.getString("zsdk_confirm"), loginView.getString("zsdk_cancel"), loginView.getString("zsdk_save_account_pwd") + filepath, false, false, new SaveConfirmListener(this));
        } else {
            loginView.loginWithQuickAccount(data);
        }
    }
}
