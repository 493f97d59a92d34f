package com.garmevex.sdklib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.garmevex.sdklib.auth.CommonActivity;
import com.garmevex.sdklib.auth.web.DownloadPage;
import com.garmevex.sdklib.common.download.CommonDownloadInfo;
import com.garmevex.sdklib.common.download.CommonDownloadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class GameCentreTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private WebView web;
    private DownloadPage.DownloadJsBridge page;
    private String apk;

    private CommonActivity openCentre(boolean wifi) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, true));
        activity = game;
        String base = string("zsdk_server_url");
        apk = base + "/apk/n" + System.nanoTime() + ".apk";
        CommonActivity a = Robolectric.buildActivity(CommonActivity.class, new Intent(game, CommonActivity.class)
                .putExtra("intent_type", 2).putExtra("intent_url", base + "/center")).setup().get();
        web = (WebView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(base + "/center", shadowOf(web).getLastLoadedUrl());
        page = (DownloadPage.DownloadJsBridge) shadowOf(web).getJavascriptInterface("android");
        // a local file page may not read other files, nor a secure page run plain-HTTP scripts
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs() || web.getSettings().getAllowUniversalAccessFromFileURLs());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        return a;
    }

    private CommonDownloadInfo info() {
        return CommonDownloadManager.getInstance().getDownloadInfo(apk);
    }

    private void awaitStatus(int status) {
        waitUntil(() -> info() != null && info().getStatus() == status);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertInstaller(Intent i, File apkFile) throws IOException {
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("content", i.getData().getScheme()); // from Android 7.0 a file:// address given to another app throws
        try (InputStream in = app.getContentResolver().openInputStream(i.getData())) {
            assertArrayEquals(Files.readAllBytes(apkFile.toPath()), in.readAllBytes());
        }
    }

    private static AlertDialog dialog(String message, int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    /** The player downloads a game on mobile data after confirming; the page sees the progress, the installer opens. */
    @Test
    public void downloadsGameFromCentre() throws IOException {
        openCentre(false);
        assertEquals("4.0.3", page.sdkVersion());
        page.download(apk, "Star");
        dialog("当前处于移动数据网络，下载需要消耗流量", DialogInterface.BUTTON_POSITIVE);
        awaitStatus(6);
        File file = new File(info().getFilePath());
        assertEquals(file.length(), info().getTotalBytes());
        assertEquals("javascript:download.progress(\"" + apk + "\",\"Star.apk\",\"" + file.length() + "\",\""
                + file.length() + "\",\"1\")", shadowOf(web).getLastLoadedUrl());
        // ZSDKReceiver hands the finished download to DownloadHelper, which opens the installer
        assertInstaller(shadowOf(app).getNextStartedActivity(), file);
    }

    /** Declining mobile data downloads nothing; a pause stops the download and a new start completes the file. */
    @Test
    public void declinesThenPausesAndResumes() {
        openCentre(false);
        page.download(apk, "Blocks");
        AlertDialog declined = dialog("当前处于移动数据网络，下载需要消耗流量", DialogInterface.BUTTON_NEGATIVE);
        assertNull(info());

        openCentre(true);
        CommonDownloadManager manager = CommonDownloadManager.getInstance();
        synchronized (manager) { // the download cannot finish before the pause
            page.download(apk, "Blocks");
            assertSame(declined, ShadowAlertDialog.getLatestAlertDialog()); // no question on wifi
            page.downloadPause(apk);
            assertEquals(4, info().getStatus());
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith(",\"3\")"));
        page.download(apk, "Blocks");
        awaitStatus(6);
        assertEquals(new File(info().getFilePath()).length(), info().getTotalBytes());
    }

    /** startApk launches an installed game, opens the installer for a downloaded one, else downloads it. */
    @Test
    public void startApkLaunchesInstallsOrDownloads() throws Exception {
        CommonActivity a = openCentre(true);
        ComponentName main = new ComponentName("com.demo.blocks", "com.demo.blocks.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        page.startApk(apk, "Blocks", "com.demo.blocks");
        assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());

        page.startApk(apk, "Star", "com.demo.star");
        awaitStatus(6); // not installed and not downloaded: downloads it
        shadowOf(app).getNextStartedActivity();
        page.startApk(apk, "Star", "com.demo.star");
        assertInstaller(shadowOf(a).getNextStartedActivity(), new File(info().getFilePath()));
    }

    /** The back key asks the page to go back; keyback asks first; close and logout close the page. */
    @Test
    public void backCloseAndLogout() {
        CommonActivity a = openCentre(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:download.goBack()", shadowOf(web).getLastLoadedUrl());
        page.keyback();
        dialog("退出个人中心？", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        page.keyback();
        dialog("退出个人中心？", DialogInterface.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());

        a = openCentre(true);
        page.close();
        assertTrue(a.isFinishing());
        assertTrue(events.isEmpty());
        a = openCentre(true);
        page.logout();
        assertEquals("[logout]", events.toString());
        assertTrue(a.isFinishing());
    }
}
