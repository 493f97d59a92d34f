/*
 * Hosts a page object chosen by the intent's type extra and forwards to it each lifecycle callback
 * this activity overrides, plus the back key. TYPE_P selects PayPage and TYPE_CENTER selects
 * DownloadPage. The page is attached before its onCreate runs, and each forwarded call runs after
 * the matching super call.
 */
package com.garmevex.sdklib.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garmevex.sdklib.auth.web.ActivityPage;
import com.garmevex.sdklib.auth.web.DownloadPage;
import com.garmevex.sdklib.auth.web.PayPage;

public class CommonActivity extends BaseActivity {

    public static final String INTENT_URL = "intent_url";
    public static final String INTENT_TYPE = "intent_type";//页面分类，用于区分是支付界面还是游戏中心界面

    public static final int TYPE_P = 1;
    public static final int TYPE_CENTER = 2;

    private final String logTag = CommonActivity.class.getSimpleName();

    private int pageType = TYPE_CENTER;
    private ActivityPage pageHandler;


    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra keeps TYPE_CENTER, which selects DownloadPage.
            pageType = intent.getIntExtra(INTENT_TYPE, TYPE_CENTER);
        }

        if (pageType == TYPE_P) {
            pageHandler = new PayPage();
        } else if (pageType == TYPE_CENTER) {
            pageHandler = new DownloadPage();
        }

        pageHandler.attach(this);
        pageHandler.onCreate();

    }

    @Override
    protected void onStart() {
        super.onStart();

        pageHandler.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageHandler.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        pageHandler.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        pageHandler.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageHandler.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//处理返回按钮事件
            // The page's return value decides whether the back key is consumed.
            return pageHandler.handleBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageHandler.onDestroy();

    }
}
