package com.garmevex.sdklib.permission.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 权限检查 (只检查, 不申请) */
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
        if (permissions != null) this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public void execute(KPermissionActionAbs action) {
        List<String> denied = new ArrayList<String>();
        for (String p : permissions) {
            if (context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(p);
            }
        }
        if (action == null) return;
        if (denied.isEmpty()) action.onGranted(new ArrayList<String>(permissions));
        else action.onDenied(denied);
    }
}
