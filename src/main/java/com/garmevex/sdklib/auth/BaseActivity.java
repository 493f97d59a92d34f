/*
 * Base for the SDK activities: onCreate records the activity as mContext, removes the title bar
 * and sets fullscreen before any subclass calls setContentView (window features must be requested
 * first), logs the orientation and queries SDKBridge.getSO.
 */
package com.garmevex.sdklib.auth;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.garmevex.sdklib.open.SDKBridge;

public class BaseActivity extends Activity {
    protected Activity mContext;

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        mContext = this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
        Log.e("BaseActivity", "base activity onCreate:" + this.getResources().getConfiguration().orientation);
        if (SDKBridge.get().getSO(this) == -1) {
            return;
        }
    }
}
