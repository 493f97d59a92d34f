package com.garmevex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garmevex.sdklib.auth.AuthActivity;
import com.garmevex.sdklib.auth.SDKLibBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VerifyTest extends SdkTestBase {
    static final String ID = "11010519491231002X";

    @Override
    protected boolean[] policy() {
        return new boolean[]{true, true};
    }

    private void login() {
        openAuth(AuthActivity.VIEW_LOGIN);
        register("p1", "pw1");
        type("zsdk_username_et", "p1");
        type("zsdk_password_et", "pw1");
        click("zsdk_login_btn");
    }

    /** AuthActivity prefixes its toasts with the error code while ZLog.DEBUG_LOG is on. */
    private void toast(String expected) {
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(expected));
    }

    @Test
    public void bindsPhoneThenPassesRealNameThenLogsIn() {
        login();
        bindPhone("13800000001");
        waitUntil(() -> isScreen("zsdk_name_et", string("zsdk_auth")));
        assertTrue(events.isEmpty());
        type("zsdk_name_et", "张三");
        type("zsdk_id_number_et", ID);
        click("zsdk_submit_btn");
        waitUntil(() -> !events.isEmpty());
        assertEquals("login " + loginUser.getUid(), events.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mistakesKeepTheScreen() {
        login();
        waitUntil(() -> isScreen("zsdk_phone_et", null));
        click("zsdk_commit_btn");
        toast(string("zsdk_input_empty"));
        type("zsdk_phone_et", "13800000002");
        type("zsdk_verify_num_et", "000000x");
        click("zsdk_commit_btn");
        toast("验证码错误");
        bindPhone("13800000002");
        waitUntil(() -> isScreen("zsdk_name_et", null));
        type("zsdk_name_et", "张三");
        click("zsdk_submit_btn");
        toast(string("zsdk_input_empty"));
        type("zsdk_id_number_et", "110105194912310021");
        click("zsdk_submit_btn");
        toast("身份证号码格式错误");
        assertTrue(isScreen("zsdk_name_et", null));
        assertTrue(events.isEmpty());
        assertFalse(activity.isFinishing());
    }

    /** Closing both screens goes on with the login; from the floating menu a screen finishes alone. */
    @Test
    public void closingAndFloatingEntry() {
        login();
        waitUntil(() -> isScreen("zsdk_phone_et", null));
        click("zsdk_close_iv");
        assertTrue(isScreen("zsdk_name_et", null));
        click("zsdk_close_iv");
        assertEquals(1, events.size());
        controller.destroy();

        SDKLibBridge.get().setFromFloating(true);
        openAuth(AuthActivity.VIEW_VERIFY_PHONE);
        bindPhone("13800000003");
        waitUntil(() -> activity.isFinishing());
        controller.destroy();
        SDKLibBridge.get().setFromFloating(true);
        openAuth(AuthActivity.VIEW_AUTH);
        click("zsdk_close_iv");
        assertTrue(activity.isFinishing());
        controller.destroy();
        assertFalse(SDKLibBridge.get().isFromFloating());
        assertEquals(1, events.size());

        openAuth(AuthActivity.VIEW_LOGIN);
        type("zsdk_username_et", "p1");
        type("zsdk_password_et", "pw1");
        click("zsdk_login_btn");
        waitUntil(() -> isScreen("zsdk_name_et", null));
        type("zsdk_name_et", "张三");
        type("zsdk_id_number_et", ID);
        click("zsdk_submit_btn");
        waitUntil(() -> events.size() == 2);
        assertTrue(activity.isFinishing());
    }
}
