/*
 * Second half of the KPermission flow: the names arrive in the EXTRA_PERMISSIONS string array and
 * the callback in the static action field, which must be set before the activity starts.
 */
package com.garmevex.sdklib.permission.base;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 透明的权限申请页: 申请缺少的权限, 把结果交给等待的 action, 然后关闭 */
public class KPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    /**
     * Static hand-off slot; a second request started before the first finishes overwrites it, and
     * it is cleared before the callback runs.
     */
    static KPermissionActionAbs action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 申请被打断时结果为空, 按拒绝处理
        String[] asked = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < asked.length; i++) {
            // Example: three names asked but grantResults empty, so all three go to denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) denied.add(asked[i]);
        }
        KPermissionActionAbs waiting = action;
        // Clearing the slot before calling back means a callback that starts a new KPermission
        // request does not have its new action wiped out.
        action = null;
        if (waiting != null) {
            if (denied.isEmpty()) waiting.onGranted(new ArrayList<String>(Arrays.asList(asked)));
            else waiting.onDenied(denied);
        }
        // The activity closes after every result, granted or not.
        finish();
    }
}
