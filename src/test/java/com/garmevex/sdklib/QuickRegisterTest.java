package com.garmevex.sdklib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;

import com.garmevex.sdklib.auth.AuthActivity;
import com.garmevex.sdklib.auth.UserInfo;
import com.garmevex.sdklib.common.api.SDKConfig;
import com.garmevex.sdklib.database.AccountStore;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.utils.EncryptUtils;
import com.garmevex.sdklib.view.ProgressView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class QuickRegisterTest extends SdkTestBase {

    /** Opens the login screen, clicks 'quick register', waits for the save dialog or the login. */
    private AlertDialog quickRegister() {
        openAuth(AuthActivity.VIEW_LOGIN);
        click("zsdk_quick_register_btn");
        // Either outcome ends the wait: the save dialog, or a login when the screenshot could not
        // be saved.
        waitUntil(() -> saveDialog() != null || !events.isEmpty());
        return saveDialog();
    }

    private static AlertDialog saveDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // ProgressView is an AlertDialog too, so it must not count as the save dialog.
        return dialog instanceof ProgressView ? null : dialog;
    }

    /** Logged in as the account the fields show: game told, register reported, account stored with its hash. */
    private void assertLoggedIn() {
        String name = text("zsdk_username_et");
        assertEquals("login " + loginUser.getUid(), events.get(events.size() - 1));
        // Reset afterwards so the next check sees only its own registration.
        assertTrue(SDKBridge.get().isRegSuc());
        assertTrue(activity.isFinishing());
        UserInfo stored = AccountStore.getInstance(activity).getAllUsers().get(0);
        assertEquals(name, stored.getUsername());
        // The fields still hold the generated name and plain password after login.
        assertEquals(EncryptUtils.md5Encryption(text("zsdk_password_et") + "garmevex@zsdk"), stored.getPassword());
        SDKBridge.get().callRegSuc(false);
    }

    @Test
    public void quickRegisterShowsAccountSavesScreenshotAndLogsInFromEitherButton() {
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            AlertDialog dialog = quickRegister();
            String name = text("zsdk_username_et");
            assertTrue(name.startsWith("zs") && text("zsdk_password_et").length() == 8);
            // The message is the zsdk_save_account_pwd text followed by the saved file's path.
            String path = shadowOf(dialog).getMessage().toString().substring(string("zsdk_save_account_pwd").length());
            assertTrue(path, path.endsWith("ZSDK_" + name + ".png") && new File(path).length() > 0);
            // Nothing reaches the game before a dialog button is pressed.
            assertTrue(events.isEmpty() && !activity.isFinishing());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertLoggedIn();
            // Cleared so the next round checks its own event and dialog, not the last ones.
            events.clear();
            ShadowAlertDialog.reset();
        }
    }

    @Test
    public void logsInAtOnceWhenTheScreenshotCannotBeTakenOrSaved() throws Exception {
        openAuth(AuthActivity.VIEW_LOGIN);
        // A zero-sized screen cannot be drawn, so login must follow straight away.
        screen().setLayoutParams(new FrameLayout.LayoutParams(0, 0));
        click("zsdk_quick_register_btn");
        waitUntil(() -> !events.isEmpty());
        assertLoggedIn();

        File pictures = game.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A plain file in place of the pictures folder makes saving fail.
        assertTrue(pictures.delete() && pictures.createNewFile());
        events.clear();
        assertNull(quickRegister());
        assertLoggedIn();
    }

    @Test
    public void noNetworkSendsNothingAndARefusalShowsTheServersMessage() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        openAuth(AuthActivity.VIEW_LOGIN);
        click("zsdk_quick_register_btn");
        assertEquals(string("zsdk_net_error"), ShadowToast.getTextOfLatestToast());
        // Gives any request sent anyway time to reach the server before checking no account was
        // made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Map<?, ?>) ReflectionHelpers.getField(server, "byName")).isEmpty());
        assertEquals("", text("zsdk_username_et"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        server.stop();
        // A second server on the same port refuses every request with code 0 and a message.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(URI.create(SDKConfig.getInstance().getServerUrl()).getPort()), 0);
        refusing.createContext("/", ex -> {
            byte[] body = "{\"code\":0,\"msg\":\"设备注册过多\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        refusing.start();
        try {
            click("zsdk_quick_register_btn");
            waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("设备注册过多"));
        } finally {
            // Stopped even if the wait times out, so the port is freed.
            refusing.stop(0);
        }
        // A refusal neither logs in, nor shows the save dialog, nor fills the fields.
        assertTrue(events.isEmpty() && saveDialog() == null);
        assertEquals("", text("zsdk_username_et"));
    }
}
