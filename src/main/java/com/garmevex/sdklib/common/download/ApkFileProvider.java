package com.garmevex.sdklib.common.download;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 下载目录里的 APK 以 content:// 地址交给安装界面（Android 7.0 起不能把 file:// 地址交给其他应用）
 */
public class ApkFileProvider extends ContentProvider {

    /** 地址的 authority 取清单里声明的那个 */
    public static Uri getUri(Context context, File apk) throws PackageManager.NameNotFoundException {
        String authority = context.getPackageManager().getProviderInfo(new ComponentName(context, ApkFileProvider.class), 0).authority;
        return new Uri.Builder().scheme("content").authority(authority).appendPath(apk.getName()).build();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File apk = new File(CommonDownloadManager.getDownloadDir(getContext()), uri.getLastPathSegment());
        return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "application/vnd.android.package-archive";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
