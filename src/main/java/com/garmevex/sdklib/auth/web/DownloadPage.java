/*
 * Web page that lets a script start, pause and open APK downloads through the "android" bridge and
 * sends download progress back to it. onCreate registers a broadcast receiver for download
 * results, reads the page URL from the "intent_url" extra, and loads the page. Each result
 * broadcast is looked up in CommonDownloadManager, and for type-1 downloads it becomes a
 * download.progress(...) call in the page. Bridge calls that touch the UI or the Activity are
 * moved to the UI thread with runOnUiThread.
 */
package com.garmevex.sdklib.auth.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garmevex.sdklib.common.download.CommonDownloadInfo;
import com.garmevex.sdklib.common.download.CommonDownloadManager;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.utils.DialogUtils;
import com.garmevex.sdklib.utils.NetworkUtils;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ZLog;

public class DownloadPage extends BaseWebPage {

    /**
     * Created and registered in onCreate and unregistered in onDestroy. It stays null when
     * onCreate never ran, which makes onDestroy skip unregistering.
     */
    private DownloadResultReceiver resultReceiver;

    @Override
    protected View createContentView() {
        webView = new WebView(activity);
        webView.setBackgroundColor(Color.WHITE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        return webView;
    }

    @Override
    public void onCreate() {
        resultReceiver = new DownloadResultReceiver();
        IntentFilter filter = new IntentFilter();
        // Only this action reaches the receiver, and onReceive checks it again before handling.
        filter.addAction("com.garmevex.android.download.apk.ACTION_RESULT");
        activity.registerReceiver(resultReceiver, filter);

        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("intent_url");
        }
        // The receiver is registered before the page loads, so results that arrive while the page
        // is loading still trigger sendProgress.
        setupWebView();
    }


    @Override
    public boolean handleBackPressed() {
        // The back key is passed to the page's own download.goBack() and always reported as
        // handled, so the page decides whether to navigate back or call keyback or close.
        webView.loadUrl("javascript:download.goBack()");
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resultReceiver != null) {
            activity.unregisterReceiver(resultReceiver);
        }
    }

    @Override
    protected Object createJsBridge() {
        return new DownloadJsBridge();
    }


    /**
     * Methods the page calls as window.android.*. They run on a WebView thread, so each one that
     * shows UI, starts downloads or finishes the Activity moves that work onto the UI thread.
     */
    public class DownloadJsBridge {

        @JavascriptInterface
        public void download(String url, String fileName) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On mobile data, the user has to confirm first. On any other network, the
                    // download starts at once.
                    if (NetworkUtils.isMobile(activity)) {
                        DialogUtils.showSimple(activity, "继续下载", "取消下载", "当前处于移动数据网络，下载需要消耗流量",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only a which value of 2 starts the download, the same
                                        // check keyback uses for its confirmation.
                                        if (which == 2) {
                                            // The name from the page gets ".apk" appended, so
                                            // "game" is saved as "game.apk".
                                            CommonDownloadManager.getInstance().startDownload(activity, url, fileName + ".apk");
                                        }
                                    }
                                });
                    } else {
                        CommonDownloadManager.getInstance().startDownload(activity, url, fileName + ".apk");
                    }
                }
            });
        }


        @JavascriptInterface
        public void downloadPause(String url) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonDownloadManager.getInstance().downloadPause(url);
                }
            });
        }

        @JavascriptInterface
        public void startApk(String url, String packageName, String fileName) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The third argument is the package name with ".apk" appended, and the page's
                    // fileName goes fourth without a suffix.
                    CommonDownloadManager.getInstance().startApk(activity, url, packageName + ".apk", fileName);
                }
            });
        }


        @JavascriptInterface
        public String sdkVersion() {
            // Returns a fixed string directly on the bridge thread. It needs no UI thread because
            // it touches no views.
            return "4.0.3";
        }

        @JavascriptInterface
        public void keyback() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.showSimple(activity, "确认", "取消", "退出个人中心？", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == 2){
                                finishPage();
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void close() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishPage();
                }
            });
        }

        @JavascriptInterface
        public void logout() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Tells the SDK's callback about the logout before the page closes.
                    SDKBridge.get().getZsdkCallback().onLogout();
                    finishPage();
                }
            });
        }

    }


    /**
     * Converts a download-manager status into the code the page expects. Manager status 1 is sent
     * as 2, 4 as 3, and 6 as 1, and any other status sends nothing. Downloads whose info is
     * missing or whose type is not 1 are ignored.
     */
    private void onDownloadResult(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String url = intent.getStringExtra("intent_download_apk_url");
        CommonDownloadInfo apkInfo = CommonDownloadManager.getInstance().getDownloadInfo(url);
        if (apkInfo == null || apkInfo.getType() != 1) {
            return;
        }
        switch (apkInfo.getStatus()) {
            case 1:
                sendProgress(url, apkInfo, 2);
                break;
            case 4:
                sendProgress(url, apkInfo, 3);
                break;
            case 6:
                sendProgress(url, apkInfo, 1);
                break;
            default:
                break;
        }

    }

    /**
     * When apkInfo is null, the page still receives the URL with an empty file name and zero byte
     * counts.
     */
    private void sendProgress(String url, CommonDownloadInfo apkInfo, int status) {
        if (webView == null) {
            return;
        }
        int downloadBytes = 0;
        int totalBytes = 0;
        String fileName = "";
        if (apkInfo != null) {
            downloadBytes = apkInfo.getDownloadedBytes();
            totalBytes = apkInfo.getTotalBytes();
            fileName = apkInfo.getFileName();
        }
        ZLog.e(tag, "download progress " + downloadBytes + " " + totalBytes + " " + fileName + " " + url + " " + status);
        webView.loadUrl("javascript:download.progress(\"" + escapeJs(url) + "\",\"" + escapeJs(fileName) + "\",\"" + downloadBytes + "\",\"" + totalBytes + "\",\"" + status + "\")");
    }

    // Escapes a value for use inside a double-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // Backslashes are replaced first so that the backslashes added for quotes and line breaks
        // are not doubled again. A null value becomes the text "null".
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    class DownloadResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Intents with no action or an empty action are dropped without being logged.
            if (!StringUtils.isEmpty(action)) {
                ZLog.e("download-onReceiver action:" + action);
                switch (action) {
                    case "com.garmevex.android.download.apk.ACTION_RESULT":
                        onDownloadResult(context, intent);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
