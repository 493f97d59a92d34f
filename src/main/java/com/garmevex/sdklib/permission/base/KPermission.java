/*
 * Builder-style permission check: with() binds a Context, permission() collects names, and
 * execute() finds the ones not yet granted. When none are missing, or the device runs below
 * Android M, the action gets onGranted with the full list at once. Otherwise the action is parked
 * in KPermissionActivity's static field and that activity is started to ask for only the missing
 * permissions.
 */
package com.garmevex.sdklib.permission.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 权限检查, 缺少的权限通过 KPermissionActivity 申请 */
public class KPermission {
    private final Context context;
    private final List<String> permissions = new ArrayList<String>();

    private KPermission(Context context) {
        this.context = context;
    }

    public static KPermission with(Context context) {
        return new KPermission(context);
    }

    public KPermission permission(String... permissions) {
        // Duplicates are kept, and a null varargs array is ignored.
        if (permissions != null) this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void execute(KPermissionActionAbs action) {
        List<String> denied = new ArrayList<String>();
        for (String p : permissions) {
            // checkPermission with this process's pid and uid answers for the app itself.
            if (context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        // The check still runs without an action, but with nobody to report to nothing is
        // requested.
        if (action == null) return;
        if (denied.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            action.onGranted(new ArrayList<String>(permissions));
            return;
        }
        KPermissionActivity.action = action;
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start the
        // activity.
        context.startActivity(new Intent(context, KPermissionActivity.class)
                .putExtra(KPermissionActivity.EXTRA_PERMISSIONS, denied.toArray(new String[0]))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
