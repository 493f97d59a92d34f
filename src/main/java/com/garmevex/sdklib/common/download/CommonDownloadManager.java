/*
 * Downloads files over HttpURLConnection on a cached thread pool, keeping one CommonDownloadInfo
 * per URL and resuming through HTTP Range requests. startDownload and downloadPause change an
 * info's status and task number under the manager lock. The worker in download compares that
 * number before each write and before its final status change, so a paused or replaced worker
 * exits without touching the state. Each change is announced from the main thread by a
 * package-local broadcast carrying the URL, the extra that DownloadHelper.handleDownloadResult
 * reads.
 */
package com.garmevex.sdklib.common.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.garmevex.sdklib.common.helper.DownloadHelper;
import com.garmevex.sdklib.utils.IOUtils;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 文件下载管理：后台下载、暂停、断点续传，状态变化通过广播通知
 */
public class CommonDownloadManager {
    private static final String TAG = "CommonDownloadManager";
    private static final String ACTION_RESULT = "com.garmevex.android.download.apk.ACTION_RESULT";
    private static final String EXTRA_URL = "intent_download_apk_url";
    /**
     * Progress broadcasts go out at most once per 64 KiB written, which is about 16 per MiB
     * instead of one per 8 KiB read.
     */
    private static final int NOTIFY_STEP = 64 * 1024;
    private static volatile CommonDownloadManager instance;

    /**
     * Entries are only added or replaced, never removed, so a URL keeps its info for the life of
     * the process.
     */
    private final Map<String, CommonDownloadInfo> infos = new ConcurrentHashMap<String, CommonDownloadInfo>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set from each activity passed in so that downloadPause can broadcast. While it is null,
     * notifyChanged sends nothing.
     */
    private volatile Context appContext;

    private CommonDownloadManager() {
    }

    public static CommonDownloadManager getInstance() {
        if (instance == null) {
            synchronized (CommonDownloadManager.class) {
                if (instance == null) {
                    instance = new CommonDownloadManager();
                }
            }
        }
        return instance;
    }

    public CommonDownloadInfo getDownloadInfo(String url) {
        return url == null ? null : infos.get(url);
    }

    public void startDownload(Activity activity, String url, String fileName) {
        if (activity == null || StringUtils.isEmpty(url) || StringUtils.isEmpty(fileName)) {
            return;
        }
        appContext = activity.getApplicationContext();
        final Context app = appContext;
        final CommonDownloadInfo info;
        final boolean fresh;
        final int task;
        // The lock makes the running check and the task increment one step, so two quick calls
        // cannot start two workers for the same URL.
        synchronized (this) {
            CommonDownloadInfo old = infos.get(url);
            if (old != null && old.getStatus() == CommonDownloadInfo.STATUS_DOWNLOADING) {
                return; // 正在下载
            }
            String path = new File(getDownloadDir(activity), fileName).getAbsolutePath();
            // A known URL with the same target path reuses its info and keeps the partial file for
            // resuming. A different file name creates a new info that replaces the old one in the
            // map.
            if (old != null && path.equals(old.getFilePath())) {
                info = old;
                File f = new File(path);
                // A finished download counts as present only while the file still exists with the
                // recorded size, for example 10485760 bytes recorded and on disk. In that case the
                // caller just gets another broadcast.
                if (old.getStatus() == CommonDownloadInfo.STATUS_FINISHED && f.isFile()
                        && f.length() == old.getTotalBytes()) {
                    notifyChanged(app, url); // 已下载完成
                    return;
                }
                // Paused or failed entries resume from the partial file (fresh is false). A
                // finished entry whose file is missing or has another size is downloaded again
                // from scratch.
                fresh = old.getStatus() == CommonDownloadInfo.STATUS_FINISHED; // 完成但文件已变，重新下载
            } else {
                info = new CommonDownloadInfo(url, fileName, path, CommonDownloadInfo.TYPE_APK);
                infos.put(url, info);
                fresh = true;
            }
            info.setStatus(CommonDownloadInfo.STATUS_DOWNLOADING);
            task = ++info.task;
        }
        notifyChanged(app, url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Locking on the info makes a new worker wait until an older worker for the same
                // info has left download, so two threads never write the same file.
                synchronized (info) { // 等待同一任务的旧线程退出
                    download(app, info, task, fresh);
                }
            }
        });
    }

    public void downloadPause(String url) {
        CommonDownloadInfo info = getDownloadInfo(url);
        if (info == null) {
            return;
        }
        // Uses the same lock as startDownload; pausing an info that is not downloading is ignored.
        synchronized (this) {
            if (info.getStatus() != CommonDownloadInfo.STATUS_DOWNLOADING) {
                return;
            }
            info.setStatus(CommonDownloadInfo.STATUS_PAUSED);
            info.task++; // 下载线程在下次读取时退出
        }
        notifyChanged(appContext, url);
    }

    /** apkName: APK 文件名；packageName: 包名 */
    public void startApk(Activity activity, String url, String apkName, String packageName) {
        // Tries these steps in order: launch the installed package, install the finished download,
        // install a file named apkName from the download directory, and otherwise start or resume
        // the download.
        if (activity == null) {
            return;
        }
        appContext = activity.getApplicationContext();
        if (!StringUtils.isEmpty(packageName)) {
            try {
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launch != null) {
                    activity.startActivity(launch);
                    return;
                }
            } catch (Exception e) {
                ZLog.e(TAG, "launch " + packageName + " failed: " + e);
            }
        }
        CommonDownloadInfo info = getDownloadInfo(url);
        File apk = null;
        if (info != null && info.getStatus() == CommonDownloadInfo.STATUS_FINISHED) {
            File f = new File(info.getFilePath());
            apk = f.isFile() ? f : null;
        }
        if (apk == null && !StringUtils.isEmpty(apkName)) {
            File f = new File(getDownloadDir(activity), apkName);
            // 正在下载/未完成的文件不能安装
            boolean partial = info != null && info.getStatus() != CommonDownloadInfo.STATUS_FINISHED
                    && f.getAbsolutePath().equals(info.getFilePath());
            if (f.isFile() && f.length() > 0 && !partial) {
                apk = f;
            }
        }
        if (apk != null) {
            DownloadHelper.get().installApk(activity, apk);
        } else if (!StringUtils.isEmpty(url)) {
            // Prefers the tracked file name so that a resumed download keeps its partial file. If
            // both names are empty, startDownload ignores the call.
            startDownload(activity, url, info != null ? info.getFileName() : apkName);
        }
    }

    /**
     * A failed mkdirs is only logged and the directory is still returned, so the error shows up
     * later when the file is written.
     */
    static File getDownloadDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "Download");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            ZLog.e(TAG, "mkdirs failed: " + dir);
        }
        return dir;
    }

    /**
     * openConnection does not send the request; getResponseCode does. With start 1048576 the
     * header asks for "bytes=1048576-", the rest of the file.
     */
    private static HttpURLConnection open(String url, long start) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(20000);
        conn.setInstanceFollowRedirects(true);
        if (start > 0) {
            conn.setRequestProperty("Range", "bytes=" + start + "-");
        }
        return conn;
    }

    /** 在后台线程执行 */
    private void download(Context app, CommonDownloadInfo info, int task, boolean fresh) {
        // A newer start or a pause may have happened while this worker waited for the info lock.
        if (info.task != task) {
            return;
        }
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            File file = new File(info.getFilePath());
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            if (fresh && file.exists()) {
                file.delete();
            }
            long start = file.isFile() ? file.length() : 0;
            conn = open(info.getUrl(), start);
            int code = conn.getResponseCode();
            // 416 means the server cannot satisfy the range, for example when the local file is
            // already as long as the remote one.
            if (code == 416 && start > 0) { // 范围无效，重新下载
                conn.disconnect();
                file.delete();
                start = 0;
                conn = open(info.getUrl(), 0);
                code = conn.getResponseCode();
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("http code " + code);
            }
            // If the server ignores Range and answers 200, the whole body arrives again. Writing
            // then restarts at 0, and FileOutputStream truncates the file instead of appending.
            boolean append = start > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                start = 0;
            }
            int len = conn.getContentLength();
            // On a 206 the Content-Length covers only the remaining bytes, so the offset is added:
            // 1000 bytes on disk plus 9000 remaining gives 10000. An unknown length (-1) is stored
            // as 0.
            info.setTotalBytes(len > 0 ? (int) (start + len) : 0);
            int done = (int) start;
            info.setDownloadedBytes(done);
            in = conn.getInputStream();
            out = new FileOutputStream(file, append);
            byte[] buf = new byte[8192];
            int lastNotify = done;
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked before each write, so a paused or replaced worker leaves the file as it
                // is; the finally block still closes the streams and the connection.
                if (info.task != task) {
                    return; // 已暂停或被新任务取代
                }
                out.write(buf, 0, n);
                done += n;
                info.setDownloadedBytes(done);
                if (done - lastNotify >= NOTIFY_STEP) {
                    lastNotify = done;
                    notifyChanged(app, info.getUrl());
                }
            }
            out.flush();
            // When the length is known, an early end of stream such as 6000 of 10000 bytes counts
            // as a failure. The partial file is kept, so the next start resumes from it.
            if (info.getTotalBytes() > 0 && done < info.getTotalBytes()) {
                throw new IOException("incomplete " + done + "/" + info.getTotalBytes());
            }
            // Shares the manager lock with downloadPause, so a pause that arrives right at the end
            // is not overwritten by FINISHED.
            synchronized (this) {
                if (info.task != task) {
                    return;
                }
                // Storing the real byte count lets startDownload later compare the file length
                // with totalBytes, even when the server sent no length.
                info.setTotalBytes(done);
                info.setStatus(CommonDownloadInfo.STATUS_FINISHED);
            }
            notifyChanged(app, info.getUrl());
        } catch (Exception e) {
            ZLog.e(TAG, "download failed " + info.getUrl() + ": " + e);
            // Same guard: a paused or replaced worker does not mark the info FAILED.
            synchronized (this) {
                if (info.task != task) {
                    return;
                }
                info.setStatus(CommonDownloadInfo.STATUS_FAILED);
            }
            notifyChanged(app, info.getUrl());
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** 在主线程发送结果广播 */
    private void notifyChanged(final Context app, final String url) {
        if (app == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // setPackage limits delivery to this app, and the URL extra lets the receiver
                    // find the info through getDownloadInfo.
                    app.sendBroadcast(new Intent(ACTION_RESULT).setPackage(app.getPackageName()).putExtra(EXTRA_URL, url));
                } catch (Exception e) {
                    ZLog.e(TAG, "broadcast failed: " + e);
                }
            }
        });
    }
}
