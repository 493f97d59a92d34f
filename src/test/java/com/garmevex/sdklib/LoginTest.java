package com.garmevex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.garmevex.sdklib.auth.AuthActivity;
import com.garmevex.sdklib.database.AccountStore;
import com.garmevex.sdklib.utils.EncryptUtils;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

public class LoginTest extends SdkTestBase {

    /** Registers on the login screen, then logs in with the typed password. */
    private void loginAs(String name, String password) {
        // register() starts and ends on the login screen, so the fields typed next are the login
        // screen's.
        openAuth(AuthActivity.VIEW_LOGIN);
        register(name, password);
        type("zsdk_username_et", name);
        type("zsdk_password_et", password);
        login();
    }

    private void login() {
        // The event count is taken before the click so the wait also works for a second or third
        // login in one test.
        int n = events.size();
        click("zsdk_login_btn");
        waitUntil(() -> events.size() > n);
    }

    @Test
    public void logsInTypedThenWithSavedHash() {
        loginAs("player1", "secret1");
        assertEquals("login " + loginUser.getUid(), events.get(0));
        assertTrue(loginUser.getUid().length() > 0 && loginUser.getToken().length() > 0);
        assertTrue(activity.isFinishing());
        // The account is stored with the MD5 of the password plus the suffix garmevex@zsdk, never
        // the typed password.
        assertEquals(EncryptUtils.md5Encryption("secret1garmevex@zsdk"),
                AccountStore.getInstance(activity).getAllUsers().get(0).getPassword());
        // After login the game's last added window must be an application overlay.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager())).getViews();
        assertEquals(TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) windows.get(windows.size() - 1).getLayoutParams()).type);

        // On reopening, the last account's name is filled in and its saved hash logs in without
        // typing.
        openAuth(AuthActivity.VIEW_LOGIN);
        assertEquals("player1", text("zsdk_username_et"));
        login();
        // Same event text means the same uid as the typed login.
        assertEquals(events.get(0), events.get(1));
    }

    @Test
    public void accountListPicksDeletesAndClears() {
        loginAs("ann", "pw-ann");
        loginAs("bob", "pw-bob");
        openAuth(AuthActivity.VIEW_LOGIN);
        // The latest account comes first, so bob, logged in last, is shown.
        assertEquals("bob", text("zsdk_username_et"));
        click("zsdk_down_iv");
        assertEquals(View.VISIBLE, view("zsdk_list_rl").getVisibility());
        ListView list = view("zsdk_user_list");
        // Three rows for two saved accounts: the list holds one row beyond the accounts.
        assertEquals(3, list.getCount());
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string("zsdk_delete_or_not"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(AccountStore.getInstance(activity).hasUser("bob"));
        assertEquals("ann", text("zsdk_username_et"));

        // Picking a row closes the list and fills the password field with the saved hash, 32
        // characters, not the typed password.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(View.GONE, view("zsdk_list_rl").getVisibility());
        assertEquals("ann", text("zsdk_username_et"));
        assertEquals(32, text("zsdk_password_et").length());

        click("zsdk_down_iv");
        // Row 1 here empties both fields rather than picking an account.
        list.getChildAt(1).performClick();
        assertEquals("", text("zsdk_username_et") + text("zsdk_password_et"));
        // Reset so the null check below sees only dialogs raised by this click; empty input must
        // send no request.
        ShadowDialog.reset();
        click("zsdk_login_btn");
        assertEquals(string("zsdk_input_empty"), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        type("zsdk_username_et", "ann");
        type("zsdk_password_et", "pw-ann");
        login();
        // Same uid as ann's first login.
        assertEquals(events.get(0), events.get(2));
    }

    /** Each typed password counts, long ones too: not the saved hash, nor the hash of the last one tried. */
    @Test
    public void wrongPasswordOverSavedOneShowsServerMessage() {
        loginAs("carl", "pw-carl-0123456789");
        openAuth(AuthActivity.VIEW_LOGIN);
        // Typed over the saved hash, so this login must hash the new text.
        type("zsdk_password_et", "pw-nope-0123456789");
        click("zsdk_login_btn");
        // endsWith, because the server's message is only the end of the toast.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("账号或密码错误"));
        // A refused password reports nothing to the game, not even onLoginFailure, and the screen
        // stays open.
        assertEquals(1, events.size());
        assertFalse(activity.isFinishing());
        // The right password must still work after a wrong one was tried.
        type("zsdk_password_et", "pw-carl-0123456789");
        login();
        assertEquals(events.get(0), events.get(1));
    }
}
