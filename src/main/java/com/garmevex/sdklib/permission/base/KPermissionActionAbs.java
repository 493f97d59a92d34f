/*
 * Receives a permission request's outcome: onGranted with the whole list, or onDenied with only
 * the refused names.
 */
package com.garmevex.sdklib.permission.base;

import java.util.List;

public abstract class KPermissionActionAbs {
    public abstract void onGranted(List<String> permissions);

    public abstract void onDenied(List<String> permissions);
}
