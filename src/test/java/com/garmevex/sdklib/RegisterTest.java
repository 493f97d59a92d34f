package com.garmevex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.garmevex.sdklib.auth.AuthActivity;
import com.garmevex.sdklib.open.SDKBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RegisterTest extends SdkTestBase {

    private void fill(String name, String password, String again) {
        type("zsdk_username_et", name);
        type("zsdk_password_et", password);
        type("zsdk_password_again_et", again);
        click("zsdk_register_btn");
    }

    private static String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registersAfterTermsThenLogsIn() {
        // The flag is a singleton, so it is cleared to prove this registration sets it.
        SDKBridge.get().callRegSuc(false);
        openAuth(AuthActivity.VIEW_LOGIN);
        click("zsdk_register_btn");
        assertTrue(isScreen("zsdk_password_again_et", string("zsdk_account_register")));
        click("zsdk_terms_btn");
        ViewGroup terms = (ViewGroup) screen();
        // The terms page's web view is the last child of its screen.
        WebView web = (WebView) terms.getChildAt(terms.getChildCount() - 1);
        assertEquals(string("zsdk_server_url") + "/terms", shadowOf(web).getLastLoadedUrl());
        click("zsdk_close_iv");
        assertTrue(isScreen("zsdk_password_again_et", null));

        fill("newbie", "pw-new", "pw-new");
        // A registration returns to the login screen with the new name filled in.
        waitUntil(() -> isScreen("zsdk_login_btn", null));
        assertEquals(string("zsdk_register_success"), toast());
        assertTrue(SDKBridge.get().isRegSuc());
        assertEquals("newbie", text("zsdk_username_et"));
        click("zsdk_login_btn");
        waitUntil(() -> events.size() == 1);

        openAuth(AuthActivity.VIEW_LOGIN);
        type("zsdk_password_et", "pw-new");
        click("zsdk_login_btn");
        waitUntil(() -> events.size() == 2);
        assertEquals(events.get(0), events.get(1));
    }

    @Test
    public void refusesMistakesAndCloses() {
        openAuth(AuthActivity.VIEW_LOGIN);
        click("zsdk_register_btn");
        fill("taken", "pw-1", "pw-2");
        assertEquals(string("zsdk_two_input_pwd_error"), toast());
        fill("taken", "", "");
        assertEquals(string("zsdk_input_empty"), toast());
        // No dialog means the refused input sent no request.
        assertNull(ShadowDialog.getLatestDialog());

        fill("taken", "pw-1", "pw-1");
        waitUntil(() -> isScreen("zsdk_login_btn", null));
        click("zsdk_register_btn");
        // The name is already registered, so the server refuses and its message is shown.
        fill("taken", "pw-3", "pw-3");
        waitUntil(() -> toast().endsWith("用户名已存在"));
        click("zsdk_close_iv");
        // Closing the register screen returns to login with the login title.
        assertTrue(isScreen("zsdk_login_btn", string("zsdk_account_login")));
    }
}
