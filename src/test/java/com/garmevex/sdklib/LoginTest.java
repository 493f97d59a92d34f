package com.garmevex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garmevex.sdklib.auth.AuthActivity;
import com.garmevex.sdklib.database.AccountStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

    @Test
    public void logsInWithTypedPassword() {
        AuthActivity auth = openAuth(AuthActivity.VIEW_LOGIN);
        register("player1", "secret1");
        type("zsdk_username_et", "player1");
        type("zsdk_password_et", "secret1");
        click("zsdk_login_btn");
        waitUntil(() -> !events.isEmpty());
        assertEquals("login " + loginUser.getUid(), events.get(0));
        assertTrue(auth.isFinishing());
        assertEquals("player1", AccountStore.getInstance(auth).getAllUsers().get(0).getUsername());
    }
}
