package com.garmevex.sdklib;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.*;
import android.widget.LinearLayout;

import com.garmevex.sdklib.auth.AuthActivity;
import com.garmevex.sdklib.auth.CommonActivity;
import com.garmevex.sdklib.auth.SDKLibBridge;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.open.ZSDKService;
import com.garmevex.sdklib.open.respinfo.SDKInitResp;
import com.garmevex.sdklib.permission.base.KPermissionActivity;
import com.garmevex.sdklib.utils.DensityUtils;
import com.garmevex.sdklib.view.FloatingView;
import com.garmevex.sdklib.view.FloatingViewResp.FloatingData.ButtonData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.stream.Collectors;

public class FloatingTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    private void login() {
        openAuth(AuthActivity.VIEW_LOGIN);
        register("floater", "secret1");
        type("zsdk_username_et", "floater");
        type("zsdk_password_et", "secret1");
        click("zsdk_login_btn");
        waitUntil(() -> !events.isEmpty());
    }

    private ViewGroup overlay() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return (ViewGroup) v;
            }
        }
        return null;
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) overlay().getLayoutParams();
    }

    private LinearLayout menu() {
        return (LinearLayout) overlay().getChildAt(0);
    }

    private void touch(int action, int x, int y) {
        overlay().dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
        idle(0);
    }

    private void tap() {
        touch(ACTION_DOWN, 10, 10);
        touch(ACTION_UP, 12, 12);
    }

    /** The tap asks for the storage permission through KPermissionActivity; the player answers. */
    private void answerStorageRequest(int result) {
        Intent request = shadowOf(app).getNextStartedActivity();
        assertEquals(KPermissionActivity.class.getName(), request.getComponent().getClassName());
        KPermissionActivity asking = Robolectric.buildActivity(KPermissionActivity.class, request).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(asking).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        asking.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
        assertTrue(asking.isFinishing());
        shadowOf(app).getNextStartedActivity(); // the system's permission dialog
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void buttons(String... urls) {
        SDKLibBridge.get().setFloatingButtons(Arrays.stream(urls).map(u -> new ButtonData("", u)).collect(Collectors.toList()));
    }

    /** A login puts the button over the game; its buttons come through ZSDKService; the menu opens the game centre. */
    @Test
    public void loginShowsButtonWhoseMenuOpensGameCentre() {
        login();
        assertNotNull(overlay());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(2, service.getIntExtra("intent_service_type", 0));
        Robolectric.buildService(ZSDKService.class, service).create().startCommand(0, 1);
        waitUntil(() -> SDKLibBridge.get().getFloatingButtons() != null);
        tap();
        assertEquals(View.VISIBLE, menu().getVisibility());
        assertEquals(0, menu().getChildCount());
        answerStorageRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(5, menu().getChildCount()); // 3 buttons, the arrow and its word
        menu().getChildAt(2).performClick();
        Intent centre = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(2, centre.getIntExtra("intent_type", 0));
        assertEquals(string("zsdk_server_url") + "/center", centre.getStringExtra("intent_url"));
    }

    /** Refusing the storage permission leaves the menu empty with a message; each kind of link goes its own way. */
    @Test
    public void menuButtonsFollowTheirLinks() {
        login();
        buttons("llgame://realname", "llgame://telephone", "llgame://shop", "https://example.com/c");
        tap();
        answerStorageRequest(PackageManager.PERMISSION_DENIED);
        assertEquals("拒绝了存储权限将无法加载图片", ShadowToast.getTextOfLatestToast());
        assertEquals(0, menu().getChildCount());
        tap();
        assertEquals(View.GONE, menu().getVisibility());
        tap();
        answerStorageRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(6, menu().getChildCount());

        menu().getChildAt(0).performClick();
        Intent realName = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthActivity.VIEW_AUTH, realName.getStringExtra(AuthActivity.INTENT_START_PAGER));
        controller = Robolectric.buildActivity(AuthActivity.class, realName).setup();
        activity = controller.get();
        assertTrue(isScreen("zsdk_id_number_et", null));
        click("zsdk_close_iv"); // only that screen: closing it ends the activity, no second login
        assertTrue(activity.isFinishing());
        assertEquals(1, events.size());

        menu().getChildAt(1).performClick();
        assertEquals(AuthActivity.VIEW_VERIFY_PHONE,
                shadowOf(app).getNextStartedActivity().getStringExtra(AuthActivity.INTENT_START_PAGER));
        assertTrue(SDKLibBridge.get().isFromFloating());
        menu().getChildAt(2).performClick();
        assertEquals("当前版本不支持", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        menu().getChildAt(3).performClick();
        assertEquals("https://example.com/c", shadowOf(app).getNextStartedActivity().getStringExtra("intent_url"));
    }

    /** A drag moves the button and letting go snaps it to the edge; two seconds untouched slide it half out. */
    @Test
    public void dragSnapsAndIdleSlidesHalfOut() {
        login();
        touch(ACTION_DOWN, 10, 10);
        touch(ACTION_MOVE, 300, 500);
        assertEquals(300 - overlay().getMeasuredWidth() / 2, params().x);
        int y = params().y;
        touch(ACTION_UP, 300, 500);
        assertEquals(0, params().x);
        assertEquals(y, params().y);
        idle(1900); // less the frames the touches took
        assertEquals(0f, overlay().getTranslationX(), 0);
        idle(600);
        assertEquals(-DensityUtils.sp2px(app, 24), overlay().getTranslationX(), 0);
        touch(ACTION_DOWN, 10, 10);
        idle(500);
        assertEquals(0f, overlay().getTranslationX(), 0);
    }

    /** The game hides and releases the button; no reload once buttons are there; it needs both floating switches. */
    @Test
    public void gameHidesAndReleasesAndSwitchesGateIt() {
        login();
        while (shadowOf(app).getNextStartedService() != null) ; // the login's loads
        buttons("llgame://realname");
        SDKBridge.get().hideFloatingView();
        assertNull(overlay());
        ((FloatingView) ReflectionHelpers.getField(SDKBridge.get(), "floatingView")).show(); // hidden: stays hidden
        assertNull(overlay());
        SDKBridge.get().showFloatingView(game);
        assertNotNull(overlay());
        assertNull(shadowOf(app).getNextStartedService());
        SDKBridge.get().releaseFloatingView();
        assertNull(overlay());

        SDKBridge.get().setFloatingShow(false);
        SDKBridge.get().showFloatingView(game);
        assertNull(overlay());
        SDKBridge.get().setFloatingShow(true);
        SDKInitResp.Data init = SDKLibBridge.get().getInitData();
        SDKLibBridge.get().setInitData(new SDKInitResp.Data("", "", 0));
        SDKBridge.get().showFloatingView(game);
        SDKLibBridge.get().setInitData(init);
        assertNull(overlay());
    }
}
