/*
 * Singleton that reacts to CommonDownloadManager's broadcasts and opens the system package
 * installer for a finished APK. handleDownloadResult looks up the info by the URL extra and
 * installs only a finished APK download. CommonDownloadManager.startApk also calls installApk
 * directly.
 */
package com.garmevex.sdklib.common.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.garmevex.sdklib.common.download.ApkFileProvider;
import com.garmevex.sdklib.common.download.CommonDownloadInfo;
import com.garmevex.sdklib.common.download.CommonDownloadManager;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ZLog;

import java.io.File;

/**
 * 处理下载结果广播，下载完成的 APK 打开安装界面
 */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    private static volatile DownloadHelper instance;

    private DownloadHelper() {
    }

    public static DownloadHelper get() {
        if (instance == null) {
            synchronized (DownloadHelper.class) {
                if (instance == null) {
                    instance = new DownloadHelper();
                }
            }
        }
        return instance;
    }

    public void handleDownloadResult(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        // This key must match the extra that CommonDownloadManager.notifyChanged puts.
        String url = intent.getStringExtra("intent_download_apk_url");
        if (StringUtils.isEmpty(url)) {
            return;
        }
        CommonDownloadInfo info = CommonDownloadManager.getInstance().getDownloadInfo(url);
        // type 1 = APK, status 6 = 下载完成
        if (info != null && info.getType() == 1 && info.getStatus() == 6 && !StringUtils.isEmpty(info.getFilePath())) {
            installApk(context, new File(info.getFilePath()));
        }
    }

    public void installApk(Context context, File apk) {
        if (context == null || apk == null || !apk.isFile()) {
            ZLog.e(TAG, "apk not found: " + apk);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? ApkFileProvider.getUri(context, apk) : Uri.fromFile(apk);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK lets a non-activity context, such as a receiver's, start the installer. The
            // read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            ZLog.e(TAG, "install apk failed: " + e);
        }
    }
}
