package com.garmevex.sdklib;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garmevex.sdklib.auth.AuthActivity;
import com.garmevex.sdklib.auth.SDKLibBridge;
import com.garmevex.sdklib.database.AccountStore;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.open.ZSDKCallback;
import com.garmevex.sdklib.open.respinfo.UserResp;
import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.stub.SdkStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the SDK server stand-in on the port of the zsdk_server_url setting, makes the game's set-up call
 * with a recording callback, and drives the SDK's screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkStubServer server;
    protected Activity game;
    /** What the game's callback was told, one line per call. */
    protected final List<String> events = new ArrayList<>();
    protected UserResp loginUser;
    protected Activity activity;
    protected ActivityController<AuthActivity> controller;

    /** The policy the stand-in starts with: {askPhone, askRealName}. */
    protected boolean[] policy() {
        return new boolean[]{false, false};
    }

    @Before
    public void startSdk() {
        // singletons outlive a test in Robolectric's sandbox
        ReflectionHelpers.setStaticField(AccountStore.class, "instance", null);
        // Same reason: these flags, the floating view and the static order would otherwise carry
        // over from the last test.
        SDKLibBridge.get().setFromFloating(false);
        SDKLibBridge.get().setIsFirstLogin(false);
        SDKLibBridge.get().setIsRegisterLogin(false);
        SDKLibBridge.get().setFloatingButtons(null);
        SDKBridge.get().releaseFloatingView();
        AuthActivity.mOrderReq = null;
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The server listens on the port of the URL the SDK reads, so requests reach it.
        int port = URI.create(game.getString(ResourceUtils.getStringByName(game, "zsdk_server_url"))).getPort();
        server = new SdkStubServer(port, policy()[0], policy()[1]);
        server.start();
        SDKBridge.get().init(game, new ZSDKCallback() {
            @Override
            public void onLoginSuccess(UserResp user) {
                loginUser = user;
                events.add("login " + user.getUid());
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                events.add("loginFailure " + msg);
            }

            @Override
            public void onPayResponse() {
                events.add("payResponse");
            }

            @Override
            public void onPayFailure(int code, String msg) {
                events.add("payFailure " + code + " " + msg);
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }
        });
        // Tests start only after the server's init answer is in.
        waitUntil(() -> SDKLibBridge.get().getInitData() != null);
    }

    @After
    public void stopServer() {
        SDKBridge.get().releaseFloatingView(); // while this test's looper still runs the overlay's window
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Idles the main looper until the condition holds, while the HTTP answers come in. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Fails after 10 seconds.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before each check so callbacks posted by finished requests run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The HTTP calls run on other threads; the sleep gives them time.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected AuthActivity openAuth(String pager) {
        // activity is replaced each time; id and string lookups go through the newest one.
        controller = Robolectric.buildActivity(AuthActivity.class,
                new Intent(game, AuthActivity.class).putExtra(AuthActivity.INTENT_START_PAGER, pager)).setup();
        activity = controller.get();
        return controller.get();
    }

    /** The screen shown in AuthActivity: the visible child of its root. */
    protected View screen() {
        // mRootView is static and shows one screen at a time; null when none is visible.
        for (int i = 0; i < AuthActivity.mRootView.getChildCount(); i++) {
            View child = AuthActivity.mRootView.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                return child;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected <V extends View> V view(String idName) {
        // Looks only in the visible screen, so an id shared by several screens resolves to the one
        // shown.
        return (V) screen().findViewById(ResourceUtils.getIdByName(activity, idName));
    }

    protected void type(String idName, String text) {
        ((EditText) view(idName)).setText(text);
    }

    protected String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    protected void click(String idName) {
        view(idName).performClick();
        // Idles so work posted by the click has run on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected boolean isScreen(String idName, String title) {
        return screen() != null && screen().findViewById(ResourceUtils.getIdByName(activity, idName)) != null
                && (title == null || text("zsdk_dialog_tv").equals(title));
    }

    protected String string(String name) {
        return activity.getString(ResourceUtils.getStringByName(activity, name));
    }

    /** On the phone binding screen: has the stand-in send an SMS code to the phone, then verifies it. */
    protected void bindPhone(String phone) {
        waitUntil(() -> isScreen("zsdk_phone_et", null));
        type("zsdk_phone_et", phone);
        // Counted before the click so the wait sees the toast for this send.
        int toasts = ShadowToast.shownToastCount();
        click("zsdk_get_verify_num");
        waitUntil(() -> ShadowToast.shownToastCount() > toasts); // the code was sent
        // The code is read from the server, which records the last one sent.
        type("zsdk_verify_num_et", server.lastSmsCode);
        click("zsdk_commit_btn");
    }

    /** Registers an account on the stand-in through the login screen's register job. */
    protected void register(String name, String password) {
        // The first click opens the register screen; the second is that screen's own button.
        click("zsdk_register_btn");
        type("zsdk_username_et", name);
        type("zsdk_password_et", password);
        type("zsdk_password_again_et", password);
        click("zsdk_register_btn");
        waitUntil(() -> isScreen("zsdk_login_btn", null));
    }
}
