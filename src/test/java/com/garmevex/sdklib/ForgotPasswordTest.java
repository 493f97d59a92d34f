package com.garmevex.sdklib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garmevex.sdklib.auth.AuthActivity;
import com.garmevex.sdklib.database.AccountStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class ForgotPasswordTest extends SdkTestBase {
    private static final String PHONE = "13800138000";

    @Override
    protected boolean[] policy() {
        return new boolean[]{true, false};
    }

    /** Registers an account named by its phone, logs in and binds the phone when asked, then opens 'forgot password'. */
    private void forgotPasswordOfBoundAccount() {
        openAuth(AuthActivity.VIEW_LOGIN);
        register(PHONE, "old111");
        click("zsdk_login_btn");
        bindPhone(PHONE);
        waitUntil(() -> !events.isEmpty());
        events.clear();
        openAuth(AuthActivity.VIEW_LOGIN);
        click("zsdk_forget_pwd_btn");
        assertTrue(isScreen("zsdk_verify_num_et", string("zsdk_change_pwd_phone_verify")));
    }

    private void login(String password) {
        type("zsdk_username_et", PHONE);
        type("zsdk_password_et", password);
        click("zsdk_login_btn");
    }

    private void getCode(String phone) {
        type("zsdk_username_et", phone);
        click("zsdk_get_verify_num");
    }

    private void verifyCode() {
        getCode(PHONE);
        waitForToast(string("zsdk_sms_send"));
        type("zsdk_verify_num_et", server.lastSmsCode);
        click("zsdk_commit_btn");
        waitUntil(() -> isScreen("zsdk_change_btn", string("zsdk_change_pwd")));
    }

    private void waitForToast(String end) {
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(end));
    }

    @Test
    public void smsCodeThenNewPasswordReplacesTheOldOne() {
        forgotPasswordOfBoundAccount();
        verifyCode();
        type("zsdk_new_pwd_et", "new222");
        type("zsdk_submit_new_pwd_et", "new222");
        click("zsdk_change_btn");
        waitUntil(() -> isScreen("zsdk_login_btn", null));
        assertEquals("", text("zsdk_username_et") + text("zsdk_password_et"));
        assertEquals("", AccountStore.getInstance(activity).getAllUsers().get(0).getPassword());

        login("old111");
        waitForToast("账号或密码错误");
        assertTrue(events.isEmpty());
        login("new222");
        waitUntil(() -> !events.isEmpty());
        assertEquals("login " + loginUser.getUid(), events.get(0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void codeScreenRefusesEmptyPhoneUnboundPhoneAndWrongCodeAndClosesToLogin() {
        forgotPasswordOfBoundAccount();
        getCode("");
        assertEquals(string("zsdk_input_empty"), ShadowToast.getTextOfLatestToast());
        getCode("13900000000");
        waitForToast("该手机号未绑定账号");
        assertTrue(view("zsdk_get_verify_num").isEnabled());

        getCode(PHONE);
        assertFalse(view("zsdk_get_verify_num").isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s" + string("zsdk_after_get_verify_code"), text("zsdk_get_verify_num"));
        waitForToast(string("zsdk_sms_send"));
        type("zsdk_verify_num_et", server.lastSmsCode + "0");
        click("zsdk_commit_btn");
        waitForToast("验证码错误");
        assertTrue(isScreen("zsdk_verify_num_et", null));
        click("zsdk_close_iv");
        assertTrue(isScreen("zsdk_login_btn", null));
    }

    @Test
    public void newPasswordScreenRefusesDifferentOrEmptyPasswordsAndClosesToLogin() {
        forgotPasswordOfBoundAccount();
        verifyCode();
        type("zsdk_new_pwd_et", "new222");
        type("zsdk_submit_new_pwd_et", "new223");
        click("zsdk_change_btn");
        assertEquals(string("zsdk_two_input_pwd_error"), ShadowToast.getTextOfLatestToast());
        type("zsdk_submit_new_pwd_et", "");
        click("zsdk_change_btn");
        assertEquals(string("zsdk_input_empty"), ShadowToast.getTextOfLatestToast());
        assertTrue(isScreen("zsdk_change_btn", null));
        click("zsdk_close_iv");
        assertTrue(isScreen("zsdk_login_btn", null));
        login("old111");
        waitUntil(() -> !events.isEmpty());
    }
}
