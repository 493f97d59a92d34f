/*
 * Shows a draggable overlay icon with a pop-out button menu above other windows. addToWindow
 * builds the icon, label and hidden menu, adds them to the WindowManager and calls refresh, which
 * checks the SDKBridge flags and login state and attaches the touch handler; show() then resets
 * the icon to its default spot. Dragging moves the window, releasing snaps it to x 0, and a tap
 * toggles the menu, which FloatingViewManager fills once storage permission is granted.
 * hideHandler message 1 fires 2 s after each interaction and tucks the icon 24 sp past the left
 * edge at half opacity. addToWindow, reached through rebuild, must run before show or refresh have
 * any effect; rebuild, hideIcon and release remove the window view.
 */
package com.garmevex.sdklib.view;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmevex.sdklib.auth.AuthActivity;
import com.garmevex.sdklib.auth.CommonActivity;
import com.garmevex.sdklib.auth.SDKLibBridge;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.open.ZSDKService;
import com.garmevex.sdklib.permission.base.KPermission;
import com.garmevex.sdklib.permission.base.KPermissionActionAbs;
import com.garmevex.sdklib.utils.DensityUtils;
import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ToastUtils;
import com.garmevex.sdklib.utils.ZLog;

import java.util.List;

public class FloatingView {
    private final String tag = "FloatingView";
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout rootLayout;
    private ImageView iconView;
    private LinearLayout menuLayout;

    private Context context;

    /**
     * True unless an Activity host's window lacks FLAG_FULLSCREEN; when false, drags subtract the
     * status bar height from the window y.
     */
    private boolean fullScreen = true;
    /**
     * Status bar height in px, read again on each refresh.
     */
    private int statusHeight;

    /**
     * Movement in raw px, on either axis, that separates a drag from a tap; e.g. a press at
     * (100,500) released at (105,508) is a tap.
     */
    private int touchSlop = 10;
    /**
     * Raw screen coordinates at press and release, compared against touchSlop.
     */
    private int downRawX;
    private int downRawY;
    private int upRawX;
    private int upRawY;
    /**
     * Current window offsets from the top-left corner, copied into layoutParams.x/y.
     */
    private int positionX;
    private int positionY;
    /**
     * Spot that show() returns the icon to; addToWindow sets y to one third of the real screen
     * height.
     */
    private int defaultX = 0;
    private int defaultY = 0;

    /**
     * Target state, set at once when an expand or collapse starts.
     */
    private boolean expanded = true;
    /**
     * Set only when the slide animation ends, so it lags expanded by 200 ms; while true, taps
     * don't open the menu.
     */
    private boolean collapsed;

    /**
     * Message 1 is the auto-collapse timer: each interaction removes it and posts it again 2000 ms
     * later.
     */
    @SuppressLint("HandlerLeak")
    private Handler hideHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                slideToEdge(false);
            }
        }
    };

    public FloatingView( Context context) {
        this.context = context;
        setup();
    }

    private void setup() {
    }

    /**
     * Needs a prior addToWindow; otherwise layoutParams is null and nothing moves.
     */
    public void show() {
        //显示
        refresh();
        if(layoutParams != null){
            positionX = defaultX;
            positionY = defaultY;
            updateLayout();
            // Restarts the 2 s collapse countdown and closes the menu.
            hideHandler.removeMessages(1);
            hideHandler.sendEmptyMessageDelayed(1, 2000);
            showMenu(false);
        }
    }

    /**
     * rebuild removes any previous rootLayout before calling this, so only the newly built overlay
     * stays attached.
     */
    private void addToWindow() {
        if (context instanceof Activity) {
            fullScreen = (((Activity) context).getWindow().getAttributes().flags
                    & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // Overlay windows from API 26 on must use TYPE_APPLICATION_OVERLAY; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // Not focusable, so key input stays with the app underneath; LEFT|TOP gravity makes x and
        // y offsets from the screen's top-left corner.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
        menuLayout = new LinearLayout(context);
        menuLayout.setBackgroundResource(ResourceUtils.getDrawableByName(context, "zsdk_bg_floating_view"));
        menuLayout.setVisibility(View.GONE);

        iconView = new ImageView(context);
        iconView.setImageResource(ResourceUtils.getDrawableByName(context, "zsdk_ic_floating_icon"));

        // Menu, icon and label all sit at the layout's top-left; the 48 dp label is stacked over
        // the 48 dp icon.
        rootLayout.addView(menuLayout, new RelativeLayout.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(context, 48)));
        rootLayout.addView(iconView, new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(context, 48), DensityUtils.dp2px(context, 48)));
        // 悬浮图标上的文字
        TextView iconWord = new TextView(context);
        // Label reads "menu".
        iconWord.setText("菜单");
        iconWord.setTextColor(Color.WHITE);
        iconWord.setGravity(Gravity.CENTER);
        rootLayout.addView(iconWord, new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(context, 48), DensityUtils.dp2px(context, 48)));

        // When no floating button data is held yet, starts ZSDKService with service type 2.
        ensureService();

        // E.g. a real screen height of 2400 px puts the icon at y 800, x 0.
        defaultY = DensityUtils.getRealScreenH(context) / 3;
        positionY = defaultY;
        defaultX = 0;
        positionX = defaultX;
        layoutParams.x = positionX;
        layoutParams.y = positionY;
        windowManager.addView(rootLayout, layoutParams);
        // Attaches the touch handler and arms the collapse timer.
        refresh();
    }

    private void ensureService() {
        if (SDKLibBridge.get().getFloatingButtons() == null) {
            context.startService(new Intent(context, ZSDKService.class).putExtra("intent_service_type", 2));
        }
    }

    /**
     * Puts the icon back at the left edge after a drag; y keeps its dragged value.
     */
    private void snapToEdge() {
        if (rootLayout == null) {
            return;
        }
        positionX = 0;
        layoutParams.x = positionX;
        windowManager.updateViewLayout(rootLayout, layoutParams);
    }

    private void toggleMenu() {
        // Ignored while collapsed: a quick tap on a tucked icon only expands it, since collapsed
        // clears only at the end of the 200 ms slide.
        if (collapsed) {
            return;
        }
        if (menuLayout == null) {
            return;
        }
        if (menuLayout.getVisibility() == View.GONE) {
            showMenu(true);
        } else {
            showMenu(false);
        }
    }

    private void updateLayout() {
        layoutParams.x = positionX;
        layoutParams.y = positionY;
        if (rootLayout != null) {
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }
    }

    /**
     * show true slides translationX from -24 sp to 0; false slides 0 to -24 sp, tucking part of
     * the icon off the left edge. expanded changes immediately, collapsed and the icon fade follow
     * when the animation ends.
     */
    private void slideToEdge(boolean show) {
        expanded = show;
        if (!expanded) {
            showMenu(false);
        }
        if (rootLayout == null) {
            return;
        }
        int sp = DensityUtils.sp2px( context, 24);
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout, "translationX",
                expanded ? -sp : 0, expanded ? 0 : -sp);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd( Animator animation) {
                collapsed = !expanded;
                fadeIcon(expanded);
            }
        });
        animator.start();
    }


    /**
     * edge true fades 0.5 to 1 after expanding, false fades 1 to 0.5 after collapsing; fillAfter
     * keeps the end alpha.
     */
    private void fadeIcon(boolean edge) {
        if (rootLayout == null || iconView == null) {
            return;
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(edge ? 0.5f : 1f, edge ? 1f : 0.5f);
        alphaAnimation.setDuration(260);
        alphaAnimation.setFillAfter(true);
        iconView.startAnimation(alphaAnimation);
    }

    private void showMenu(boolean show) {
        ZLog.e("floating view-:: showItem " + show);
        if (menuLayout == null) {
            return;
        }
        menuLayout.setVisibility(View.GONE);
        if (show) {
            menuLayout.setVisibility(View.VISIBLE);
            // The menu is made visible before the permission result arrives; FloatingViewManager
            // fills it with buttons only on grant.
            KPermission.with(context)
                    .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .execute(new KPermissionActionAbs() {
                        @Override
                        public void onGranted(List<String> list) {
                            FloatingViewManager.getInstance().showButtons( SDKLibBridge.get().getFloatingButtons(), menuLayout, false, clickListener);
                        }

                        @Override
                        public void onDenied(List<String> list) {
                            // Toast says that refusing storage permission stops images from
                            // loading.
                            ToastUtils.showToast(context, "拒绝了存储权限将无法加载图片");
                        }
                    });
        }

    }

    private FloatingViewManager.FloatingClickListener clickListener = new FloatingViewManager.FloatingClickListener() {
        @Override
        public void onButtonClick( int code,  FloatingViewResp.FloatingData.ButtonData btn) {
            // Any button or arrow click cancels the pending collapse and collapses right away.
            hideHandler.removeMessages(1);
            slideToEdge(false);
            if (btn != null) {
                String url = btn.getUrl();
                if (StringUtils.isEmpty(url)) {
                    return;
                }
                if (url.startsWith("llgame://")) {
                    String key = url.substring("llgame://".length());
                    if (StringUtils.isEmpty(key)) {
                        return;
                    }

                    if ("realname".equals(key)) {
                        // Tells the SDK bridge that the auth screen was opened from the floating
                        // menu.
                        SDKLibBridge.get().setFromFloating( true);
                        context.startActivity(new Intent(context, AuthActivity.class).putExtra(
                                "intent_start_pager", "view_auth"));
                    } else if ("telephone".equals(key)) {
                        SDKLibBridge.get().setFromFloating(true);
                        context.startActivity(new Intent(context, AuthActivity.class).putExtra(
                                "intent_start_pager", "view_verify_phone"));
                    } else {
                        ToastUtils.showToast(context, "当前版本不支持");
                    }
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    context.startActivity(new Intent(context, CommonActivity.class).putExtra(
                            CommonActivity.INTENT_TYPE, CommonActivity.TYPE_CENTER).putExtra(CommonActivity.INTENT_URL, url));
                }
            }
        }

        @Override
        public void onArrowClick() {
            hideHandler.removeMessages(1);
            slideToEdge(false);
        }
    };

    /**
     * Returns early unless both floating-show flags are on, the user is logged in (when an access
     * object exists) and the overlay has been built.
     */
    public void refresh() {
        if (!SDKBridge.get().isFloatingShow() || !SDKBridge.get().isAppFloatingShow()) {
            return;
        }

        if (SDKBridge.get().getAccess() != null && !SDKBridge.get().getAccess().isLogged()) {
            return;
        }

        if (iconView == null || layoutParams == null || rootLayout == null) {
            return;
        }

        int mScreenWidth = DensityUtils.getScreenWidth(context);
        int mScreenHeight = DensityUtils.getScreenHeight(context);
        statusHeight = DensityUtils.getStatusHeight(context);
        ZLog.e(tag, "mScreenWidth:" + mScreenWidth);
        ZLog.e(tag, "mScreenHeight:" + mScreenHeight);
        ZLog.e(tag, "mStatusHeight:" + statusHeight);
        // Replaces the touch listener on each call.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // A press cancels the collapse timer and slides a tucked icon back out.
                        hideHandler.removeMessages(1);
                        if (!expanded) {
                            slideToEdge(true);
                        }
                        downRawX = (int) event.getRawX();
                        downRawY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int moveRawX = (int) event.getRawX();
                        int moveRawY = (int) event.getRawY();
                        // Until the finger passes touchSlop the window stays put, so small jitters
                        // still count as a tap.
                        if (Math.abs(moveRawX - downRawX) >= touchSlop
                                || Math.abs(moveRawY - downRawY) >= touchSlop) {
                            if (menuLayout.getVisibility() == View.VISIBLE) {
                                showMenu(false);
                            }

                            if (rootLayout != null) {
                                // Centres the window on the finger: x = rawX - width/2, e.g. rawX
                                // 300 with width 144 gives x 228.
                                positionX = moveRawX - rootLayout.getMeasuredWidth() / 2;
                                layoutParams.x = positionX;
                                ZLog.e(tag, "floating leftMargin" + (moveRawX - rootLayout.getMeasuredWidth() / 2));

                                ZLog.e(tag, "floating view move RawX" + moveRawX);
                                ZLog.e(tag, "floating view move X" + event.getX());

                                positionY = moveRawY - rootLayout.getMeasuredHeight() / 2;
                                // Raw y counts from the screen top; with the status bar showing,
                                // its height is taken off as well.
                                positionY -= (fullScreen ? 0 : statusHeight);
                                layoutParams.y = positionY;

                                windowManager.updateViewLayout(rootLayout, layoutParams);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        upRawX = (int) event.getRawX();
                        upRawY = (int) event.getRawY();
                        // Released within touchSlop on both axes counts as a tap and toggles the
                        // menu; otherwise it was a drag and the icon snaps to x 0.
                        if (Math.abs(upRawX - downRawX) < touchSlop && Math.abs(upRawY - downRawY) < touchSlop) {
                            toggleMenu();
                        } else {
                            snapToEdge();
                        }
                        hideHandler.removeMessages(1);
                        // Every release re-arms the 2 s collapse.
                        hideHandler.sendEmptyMessageDelayed(1, 2000);
                        break;
                }
                // Returns true for every action so the layout keeps receiving the rest of the
                // gesture.
                return true;
            }
        });
        // Arms the timer only when expanded; a collapsed icon stays tucked until touched.
        if (expanded) {
            hideHandler.removeMessages(1);
            hideHandler.sendEmptyMessageDelayed(1, 2000);
        }
    }

    /**
     * Same flag and login guards as refresh; removes the current overlay and builds a new one at
     * the default spot.
     */
    public void rebuild() {

        if (!SDKBridge.get().isFloatingShow() || !SDKBridge.get().isAppFloatingShow()) {
            return;
        }

        if (SDKBridge.get().getAccess() != null && !SDKBridge.get().getAccess().isLogged()) {
            return;
        }

        if (windowManager != null && rootLayout != null) {
            windowManager.removeView(rootLayout);
        }

        addToWindow();
    }

    /**
     * Removes the overlay and cancels the collapse; with rootLayout null, show and refresh then
     * change nothing visible until rebuild.
     */
    public void hideIcon() {
        if (!SDKBridge.get().isFloatingShow() || !SDKBridge.get().isAppFloatingShow()) {
            return;
        }
        if (windowManager != null && rootLayout != null) {
            windowManager.removeView(rootLayout);
        }
        if (hideHandler != null) {
            hideHandler.removeMessages(1);
        }
        rootLayout = null;
    }

    /**
     * Unlike hideIcon, removes the overlay regardless of the floating-show flags and leaves any
     * pending collapse message queued.
     */
    public void release(){
        if (rootLayout != null && windowManager != null) {
            windowManager.removeView(rootLayout);
        }
        rootLayout = null;
    }
}
