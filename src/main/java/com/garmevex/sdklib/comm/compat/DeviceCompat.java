/*
 * Produces a per-device identifier as an MD5 string from EncryptUtils. It uses the system
 * ANDROID_ID when that can be read, and otherwise a random UUID that is saved in preferences and
 * reused on later calls.
 */
package com.garmevex.sdklib.comm.compat;

import android.content.Context;
import android.provider.Settings;

import com.garmevex.sdklib.utils.EncryptUtils;
import com.garmevex.sdklib.utils.SpUtils;
import com.garmevex.sdklib.utils.StringUtils;

import java.util.UUID;

public class DeviceCompat {
    private static final String KEY_DEVICE_ID = "sp_zsdk_device_id";

    /** ANDROID_ID 的 MD5, 取不到时用持久化的随机 UUID */
    public static String getDeviceIdMD5(Context context) {
        String id = null;
        try {
            // Any failure reading the setting is swallowed and treated like an empty id.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
        }
        if (StringUtils.isEmpty(id)) {
            // Reading the preference again under the class lock stops two concurrent first calls
            // in this process from generating and saving two different UUIDs.
            synchronized (DeviceCompat.class) {
                id = SpUtils.getString(context, KEY_DEVICE_ID, null);
                if (StringUtils.isEmpty(id)) {
                    id = UUID.randomUUID().toString();
                    SpUtils.setString(context, KEY_DEVICE_ID, id);
                }
            }
        }
        return EncryptUtils.md5Encryption(id);
    }
}
