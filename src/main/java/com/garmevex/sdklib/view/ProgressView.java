/*
 * Progress dialog that shows itself as soon as it is constructed, with a message taken from the
 * zsdk_loading string resource. It cannot be cancelled by touching outside or by Back while
 * showing, and it registers under DialogManager.DIALOG_PROGRESS, which dismisses any progress
 * dialog already held there.
 */
package com.garmevex.sdklib.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.garmevex.sdklib.utils.ResourceUtils;

public class ProgressView extends ProgressDialog {

    public ProgressView(Activity context) {
        super(context);
        init();
    }

    public ProgressView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setMessage(getContext().getString(ResourceUtils.getStringByName(getContext(), "zsdk_loading")));
        // Shown before registering, so constructing the object is enough to display it.
        show();
        setCanceledOnTouchOutside(false);

        // swallow the back key while the progress is visible
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back; other keys fall through to normal handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && isShowing())
                    return true;
                else
                    return false;
            }
        });

        // A second ProgressView replaces the first, so only the newest one is tracked for
        // dismissProgress.
        DialogManager.checkDialog(this, DialogManager.DIALOG_PROGRESS);
    }
}
