/*
 * Unbound service driven by start intents: when the int extra intent_service_type equals 2 it asks
 * FloatingViewManager to load its buttons, and any other or missing value does nothing.
 */
package com.garmevex.sdklib.open;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garmevex.sdklib.view.FloatingViewManager;

/**
 * 后台任务：intent_service_type 为 2 时加载悬浮菜单按钮
 */
public class ZSDKService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("intent_service_type", 0) == 2) {
            FloatingViewManager.getInstance().loadButtons();
        }
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // the process is killed.
        return START_NOT_STICKY;
    }
}
