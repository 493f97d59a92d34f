package com.garmevex.sdklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.garmevex.sdklib.auth.AuthActivity;
import com.garmevex.sdklib.auth.CommonActivity;
import com.garmevex.sdklib.open.reqinfo.OrderReq;
import com.garmevex.sdklib.view.HorizontalListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class PayTest extends SdkTestBase {
    @Rule
    public TestName name = new TestName();

    @Override
    protected boolean[] policy() {
        // TestName is filled before @Before runs, so startSdk can read it; tests named verif...
        // get a server that asks for both phone and real name.
        boolean ask = name.getMethodName().startsWith("verif");
        return new boolean[]{ask, ask};
    }

    private void login() {
        openAuth(AuthActivity.VIEW_LOGIN);
        register("buyer", "pw1");
        type("zsdk_username_et", "buyer");
        type("zsdk_password_et", "pw1");
        click("zsdk_login_btn");
    }

    private AuthActivity pay(int cents) {
        // The pay screen reads the static order when it starts, so it must be set first; 600 cents
        // shows as 6.00.
        AuthActivity.mOrderReq = new OrderReq("gems", cents);
        return openAuth(AuthActivity.VIEW_PAY);
    }

    private HorizontalListView list() {
        return view("zsdk_pay_lv");
    }

    /** Taps the list's item i and returns the activity it starts. */
    private Intent tap(int i) {
        View item = list().getChildAt(i);
        long t = SystemClock.uptimeMillis();
        // Touches 5 px inside the item's top left, in the list's own coordinates.
        float x = item.getLeft() + 5, y = item.getTop() + 5;
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles past the double-tap timeout so a tap held back for a possible second tap is
        // delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        return shadowOf(activity).getNextStartedActivity();
    }

    private String decode(Intent intent) {
        // The page URL travels Base64-encoded in the intent.
        return new String(Base64.decode(intent.getStringExtra(CommonActivity.INTENT_URL), Base64.DEFAULT));
    }

    @Test
    public void paysThroughChosenMethodPage() {
        login();
        waitUntil(() -> events.size() == 1);
        AuthActivity auth = pay(600);
        // Also waits for the third method's icon, which arrives after the list itself.
        waitUntil(() -> list().getChildCount() == 3
                && ((ImageView) ((ViewGroup) ((ViewGroup) list().getChildAt(2)).getChildAt(0)).getChildAt(0)).getDrawable() != null);
        assertTrue(text("zsdk_pay_name").endsWith("gems"));
        assertTrue(text("zsdk_pay_account").endsWith("buyer"));
        assertTrue(text("zsdk_pay_money").contains("6.00"));
        Intent page = tap(1);
        // Item 1 opens the payment page for that method, and the pay screen finishes.
        assertEquals(CommonActivity.TYPE_P, page.getIntExtra(CommonActivity.INTENT_TYPE, 0));
        assertTrue(decode(page).endsWith("method=wechat"));
        assertTrue(auth.isFinishing());

        Activity common = Robolectric.buildActivity(CommonActivity.class, page).setup().get();
        // The web view is only reachable through the page handler's private field.
        WebView web = ReflectionHelpers.getField(ReflectionHelpers.getField(common, "pageHandler"), "webView");
        assertEquals(decode(page), shadowOf(web).getLastLoadedUrl());
        // The page calls back through the JavaScript interface named android; close reports
        // payResponse and drops the order.
        Object js = shadowOf(web).getJavascriptInterface("android");
        ReflectionHelpers.callInstanceMethod(js, "close");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("payResponse", events.get(1));
        assertNull(AuthActivity.mOrderReq);
        assertTrue(common.isFinishing());
    }

    /** reorder() opens the pay screen again; the back arrow tells the game. */
    @Test
    public void reorderAndBackArrow() {
        login();
        waitUntil(() -> events.size() == 1);
        pay(100);
        waitUntil(() -> list().getChildCount() == 3);
        Intent page = tap(0);
        Activity common = Robolectric.buildActivity(CommonActivity.class, page).setup().get();
        WebView web = ReflectionHelpers.getField(ReflectionHelpers.getField(common, "pageHandler"), "webView");
        // reorder reopens the pay screen and keeps the order for it.
        ReflectionHelpers.callInstanceMethod(shadowOf(web).getJavascriptInterface("android"), "reorder");
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = shadowOf(common).getNextStartedActivity();
        assertEquals(AuthActivity.VIEW_PAY, again.getStringExtra(AuthActivity.INTENT_START_PAGER));
        assertNotNull(AuthActivity.mOrderReq);

        common = Robolectric.buildActivity(CommonActivity.class, page).setup().get();
        // The back arrow is the first child of the content's first child; it reports payResponse
        // and drops the order as close does.
        ViewGroup root = ReflectionHelpers.getField(ReflectionHelpers.getField(common, "pageHandler"), "contentView");
        ((ViewGroup) root.getChildAt(0)).getChildAt(0).performClick();
        assertEquals("payResponse", events.get(1));
        assertNull(AuthActivity.mOrderReq);
        assertTrue(common.isFinishing());
    }

    /** On a narrow screen the list is dragged to its end and the left arrow scrolls it back. */
    @Test
    @Config(qualifiers = "w240dp")
    public void arrowScrollsList() {
        login();
        waitUntil(() -> events.size() == 1);
        pay(100);
        waitUntil(() -> list().getChildCount() > 0);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 3; i++) {
            // DOWN, MOVE, UP (actions 0, 2, 1) at x 120, 70, 20 over one second: a 100 px drag to
            // the left.
            list().dispatchTouchEvent(MotionEvent.obtain(t, t + 500 * i, new int[]{0, 2, 1}[i], 120 - 50 * i, 20, 0));
        }
        // Two seconds lets the scroll settle before reading the offset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(list().getCurrentX() > 0);
        click("zsdk_pay_left");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, list().getCurrentX());
    }

    @Test
    public void pluginBroadcastReachesGame() {
        Intent result = new Intent("com.garmevex.android.paysdk.plugin.ACTION_P_RESULT");
        // The copy is made before the msg extra is added: the first broadcast carries only status
        // 1 and gives payResponse.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(result).putExtra("zsdkplugin_p_status", 1));
        // Without a status the message comes through as a payFailure with code 99; no login is
        // needed, only init.
        RuntimeEnvironment.getApplication().sendBroadcast(result.putExtra("zsdkplugin_p_msg", "取消"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[payResponse, payFailure 99 取消]", events.toString());
    }

    /** No network and an order the server refuses both fail the payment with their message. */
    @Test
    public void failedOrders() {
        login();
        waitUntil(() -> events.size() == 1);
        // The server refuses a zero amount: code 0 with its message, and the pay screen closes.
        pay(0);
        waitUntil(() -> events.size() == 2);
        assertEquals("payFailure 0 金额错误", events.get(1));
        assertTrue(activity.isFinishing());
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Activity.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Without a network the failure is reported at once with code 11, before any request, so
        // no wait.
        pay(100);
        assertEquals("payFailure 11 " + string("zsdk_net_error"), events.get(2));
    }

    /** An order that asks for both checks shows them before the list; skipping one when forced fails. */
    @Test
    public void verifiesBeforePaying() {
        login();
        // With both checks on, login shows phone binding then real name; closing them is allowed
        // here.
        waitUntil(() -> isScreen("zsdk_phone_et", null));
        click("zsdk_close_iv");
        click("zsdk_close_iv");
        pay(100);
        waitUntil(() -> isScreen("zsdk_phone_et", null));
        // At payment the checks are forced: closing either fails the payment with code 99.
        click("zsdk_close_iv");
        assertTrue(isScreen("zsdk_name_et", null));
        click("zsdk_close_iv");
        assertEquals("payFailure 99 必须手机验证和实名后才能支付", events.get(1));
        assertTrue(activity.isFinishing());

        pay(100);
        bindPhone("13800000009");
        waitUntil(() -> isScreen("zsdk_name_et", null));
        type("zsdk_name_et", "张三");
        type("zsdk_id_number_et", VerifyTest.ID);
        click("zsdk_submit_btn");
        waitUntil(() -> isScreen("zsdk_pay_lv", null) && list().getChildCount() == 3);
        // After both checks the list appears and a method opens its page.
        assertTrue(tap(2).getStringExtra(CommonActivity.INTENT_URL) != null);
    }
}
