/*
 * Runs the SDK's login, registration, password reset, phone check, real-name check and payment
 * screens inside one full-screen activity, swapping BaseDialogView pages that are stacked in a
 * single FrameLayout. onCreate shows the page named by the launch intent. From then on each page
 * reports back through viewListener, or through its own callback for the pay page, and the
 * reported view name plus code decide which page comes next. flowType records whether the phone
 * and real-name checks were reached from a login result (1) or from an order result (2), so that
 * nextAuthStep and the real-name handlers know whether to finish with completeLogin or go back to
 * payment. Results reach the game through SDKBridge's callback, and then the activity finishes
 * with the hide animation.
 */
package com.garmevex.sdklib.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.garmevex.sdklib.common.Global;
import com.garmevex.sdklib.common.helper.PermissionChecker;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.open.ZSDKService;
import com.garmevex.sdklib.open.reqinfo.OrderReq;
import com.garmevex.sdklib.open.respinfo.OrderResp;
import com.garmevex.sdklib.open.respinfo.UserResp;
import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.sdklib.utils.SpUtils;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ToastUtils;
import com.garmevex.sdklib.utils.ZLog;
import com.garmevex.sdklib.view.BaseDialogView;
import com.garmevex.sdklib.view.Callback;
import com.garmevex.sdklib.view.DialogManager;

import java.util.HashMap;
import java.util.Map;

public class AuthActivity extends BaseActivity {
    /**
     * Intent extra holding one of the VIEW_* tags; onCreate passes its value straight to
     * switchToView as the first page.
     */
    public static final String INTENT_START_PAGER = "intent_start_pager";//启动相应的view
    public static final String INTENT_PAY_ORDER = "intent_pay_order";//支付订单数据
    /**
     * Each tag is both the key in viewMap and the viewName that pages pass back to the callbacks,
     * so the strings must match on both sides.
     */
    public static final String VIEW_LOGIN = "view_login";
    /**
     * showPage never builds a page for this tag; it is only matched as a reported view name, and
     * completeLogin fires callRegSuc in addition when login came from it.
     */
    public static final String VIEW_QUICK_LOGIN = "view_quick_login";
    public static final String VIEW_SCERRN = "view_screen";
    public static final String VIEW_REGISTER = "view_register";
    public static final String VIEW_CHANGE_PWD = "view_change_pwd";
    public static final String VIEW_VERIFY_PHONE = "view_verify_phone";
    public static final String VIEW_VERIFY_CHANGE = "view_verify_change";
    public static final String VIEW_AUTH = "view_auth";
    public static final String VIEW_TERMS = "view_terms";//一些说明，比如注册用户协议等
    public static final String VIEW_PAY = "view_pay";

    private final String logTag = AuthActivity.class.getSimpleName();
    /**
     * Static root container; every onCreate replaces it with a new FrameLayout, so it always
     * refers to the most recently created activity's layout.
     */
    public static FrameLayout mRootView;
    /**
     * Not assigned in this class; whatever it holds when the pay page is first built is handed to
     * PayView, and onCreate logs whether it is null.
     */
    public static OrderReq mOrderReq;
    /**
     * Holds at most one page per tag; pages are created on first use and only hidden when
     * switching, so going back to a page reuses the same instance and its state.
     */
    private Map<String, BaseDialogView> viewMap = new HashMap<>();//保存显示的view
    private String currentView = VIEW_LOGIN;
    /**
     * Set to 1 when a login result forces a check and to 2 when an order result forces one;
     * nextAuthStep and the VIEW_AUTH handlers branch on it.
     */
    private int flowType = 1;//1：登录流程，2：支付流程
    /**
     * Overwritten by the INTENT_START_PAGER extra in onCreate whenever an intent is present.
     */
    private String startPager = VIEW_LOGIN;
    private UserInfo userInfo;
    private OrderResp orderResp;
    /**
     * Becomes true when the user backs out of a phone or real-name check outside the floating
     * entry; handlePayStep then refuses a forced order.
     */
    private boolean needVerifyFlag;//验证手机标识

    /**
     * 子view回调事件监听
     */
    private Callback<UserInfo> viewListener = new Callback<UserInfo>() {
        // Pages use onError with DialogManager.HANDLE_* codes as navigation requests, not only as
        // failures; each branch maps the reporting page and the action to the next page.
        @Override
        public void onError(String viewName, int errorCode) {
            if (VIEW_LOGIN.equals(viewName)) {//登录界面点击
                switch (errorCode) {
                    case DialogManager.HANDLE_REGISTER:
                        switchToView(VIEW_REGISTER);
                        break;
                    case DialogManager.HANDLE_VERIFY_CHANGE:
                        switchToView(VIEW_VERIFY_CHANGE);
                        break;
                    default:
                        break;
                }
            } else if (VIEW_REGISTER.equals(viewName)) {//注册界面点击
                switch (errorCode) {
                    case DialogManager.HANDLE_BACK:
                        switchToView(VIEW_LOGIN);
                        break;
                    case DialogManager.HANDLE_TERMS:
                        switchToView(VIEW_TERMS);
                        break;
                    default:
                        break;
                }
            } else if (VIEW_VERIFY_PHONE.equals(viewName)) {//验证手机界面
                switch (errorCode) {
                    case DialogManager.HANDLE_BACK:
                        // Backing out of the phone check in the normal flow skips it: the flag is
                        // set and nextAuthStep carries on to real-name or completion. When opened
                        // from the floating entry the activity just closes.
                        if (!SDKLibBridge.get().isFromFloating()) {
                            needVerifyFlag = true;
                            nextAuthStep();
                        } else {
                            finishActivity();
                        }
                        break;
                }
            } else if (VIEW_VERIFY_CHANGE.equals(viewName)) {//验证身份界面
                switch (errorCode) {
                    case DialogManager.HANDLE_BACK:
                        switchToView(VIEW_LOGIN);
                        break;
                    default:
                        break;
                }
            } else if (VIEW_CHANGE_PWD.equals(viewName)) {//修改密码界面
                switch (errorCode) {
                    case DialogManager.HANDLE_BACK:
                        switchToView(VIEW_LOGIN);
                        break;
                    default:
                        break;
                }
            } else if (VIEW_TERMS.equals(viewName)) {//遵守条款界面
                switch (errorCode) {
                    case DialogManager.HANDLE_BACK:
                        // Unlike every switchToView call, this passes root=false to showPage when
                        // returning from the terms page to registration.
                        showPage(VIEW_REGISTER, false);
                        break;
                }
            } else if (VIEW_AUTH.equals(viewName)) {//实名认证界面
                switch (errorCode) {
                    case DialogManager.HANDLE_BACK:
                        // Skipping real-name in the normal flow still finishes the current flow:
                        // login completes, or payment goes through handlePayStep, which sees
                        // needVerifyFlag set.
                        if (!SDKLibBridge.get().isFromFloating()) {
                            needVerifyFlag = true;
                            if (flowType == 1) {
                                completeLogin(viewName);
                            } else {
                                handlePayStep();
                            }
                        } else {
                            finishActivity();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onErrorDetail(String viewName, int errorCode, String errorMessage) {
            // The code is prefixed only when either debug flag is on; for example, code 99 with
            // message M shows "debug mode->errorCode:99 M".
            ToastUtils.showToast(mContext, ((ZLog.DEBUG_LOG || ZLog.DBG_F)?("debug mode->errorCode:" + errorCode + " "):"") + errorMessage);
        }

        @Override
        public void onSuccess(String viewName, UserInfo data) {
            // After login, the phone check is tested before the real-name check, so a user with
            // both flags at 1 sees phone verification first. Only when neither is 1, or data is
            // null, does login complete at once.
            if (VIEW_LOGIN.equals(viewName) || VIEW_QUICK_LOGIN.equals(viewName)) {
                userInfo = data;
                if (userInfo != null) {
                    if (userInfo.getTelephone() == 1) {//是否强制验证手机号
                        flowType = 1;
                        switchToView(VIEW_VERIFY_PHONE);
                        return;
                    } else if (userInfo.getIDcard() == 1) {//是否强制实名认证
                        flowType = 1;
                        switchToView(VIEW_AUTH);
                        return;
                    }
                }
                // With null data, completeLogin reports failure code 99 through the game callback
                // instead of finishing.
                completeLogin(viewName);
            } else if (VIEW_REGISTER.equals(viewName)) {
                ToastUtils.showToast(mContext, getString(ResourceUtils.getStringByName(mContext, "zsdk_register_success")));
                //通知注册成功
                SDKBridge.get().callRegSuc(true);
                // Registering does not sign the user in: the new user is kept on SDKLibBridge and
                // the login page is shown again.
                SDKLibBridge.get().setIsRegisterLogin(true);
                SDKLibBridge.get().setTempRegisterUser(data);
                switchToView(VIEW_LOGIN);
            } else if (VIEW_CHANGE_PWD.equals(viewName)) {
                ToastUtils.showToast(mContext, getString(ResourceUtils.getStringByName(mContext, "zsdk_pwd_change_success")));
                // A changed password resets the registration state, so the next login on the login
                // page is treated as a first login, not a register login.
                SDKLibBridge.get().setIsFirstLogin(true);
                SDKLibBridge.get().setIsRegisterLogin(false);
                SDKLibBridge.get().setTempRegisterUser(null);
                switchToView(VIEW_LOGIN);
            } else if (VIEW_VERIFY_PHONE.equals(viewName)) {
                ToastUtils.showToast(mContext, getString(ResourceUtils.getStringByName(mContext, "zsdk_bind_phone_success")));
                // Inside the floating entry a successful bind only closes the activity; otherwise
                // the flow moves on to real-name or completion.
                if (!SDKLibBridge.get().isFromFloating()) {
                    nextAuthStep();
                } else {
                    finishActivity();
                }
            } else if (VIEW_VERIFY_CHANGE.equals(viewName)) {
                ToastUtils.showToast(mContext, getString(ResourceUtils.getStringByName(mContext, "zsdk_verify_success")));
                // By now VerifyChangeView has stored the server token and the phone number, so the
                // password page can proceed.
                switchToView(VIEW_CHANGE_PWD);
            } else if (VIEW_AUTH.equals(viewName)) {
                ToastUtils.showToast(mContext, getString(ResourceUtils.getStringByName(mContext, "zsdk_auth_success")));
                if (!SDKLibBridge.get().isFromFloating()) {
                    if (flowType == 1) {
                        completeLogin(viewName);
                    } else {
                        handlePayStep();
                    }
                } else {
                    finishActivity();
                }
            }
        }
    };

    /**
     * 把View添加到主View中并显示
     */
    private void addViewToRoot(String viewTag, BaseDialogView view) {
        // Called only from showPage when isViewShown is false for the tag, so the map keeps a
        // single page per tag.
        if (viewMap.containsKey(viewTag)) {
            viewMap.remove(viewTag);
        }
        viewMap.put(viewTag, view);
        mRootView.addView(view.getContentView());
    }

    /**
     * 验证当前页面是否已经显示
     */
    private boolean isViewShown(String viewTag) {
        // A tag counts as shown once its page has a non-null content view, whether that page is
        // currently visible or hidden.
        boolean isShow = false;
        if (viewMap.containsKey(viewTag)) {
            BaseDialogView view = viewMap.get(viewTag);
            if (view != null && view.getContentView() != null) {
                isShow = true;
            }
        }
        return isShow;
    }

    /**
     * 切换到页面
     */
    private void switchToView(String viewTag) {
        // Always passes root=true to showPage.
        showPage(viewTag, true);
    }

    /**
     * 绘制响应界面
     */
    private void showPage(String viewTag, boolean root) {
        // Every cached page is hidden first, so only the requested page ends up visible.
        for (Map.Entry<String, BaseDialogView> entry : viewMap.entrySet()) {//关闭所有的界面，并显示想要显示的界面
            BaseDialogView baseDialogView = entry.getValue();
            if (baseDialogView != null)
                baseDialogView.setVisible(false);
        }

        // Pages are built only on the first request for a tag; later switches reuse the cached
        // instance.
        if (!isViewShown(viewTag)) {//绘制界面
            switch (viewTag) {
                case VIEW_LOGIN:
                    addViewToRoot(viewTag, new LoginView(this, viewListener));
                    break;
                case VIEW_REGISTER:
                    addViewToRoot(viewTag, new RegisterView(this, viewListener));
                    break;
                case VIEW_CHANGE_PWD:
                    addViewToRoot(viewTag, new ChangePwdView(this, viewListener));
                    break;
                case VIEW_VERIFY_PHONE:
                    addViewToRoot(viewTag, new VerifyPhoneView(this, viewListener));
                    break;
                case VIEW_VERIFY_CHANGE:
                    addViewToRoot(viewTag, new VerifyChangeView(this, viewListener));
                    break;
                case VIEW_TERMS:
                    addViewToRoot(viewTag, new TermsView(this, viewListener));
                    break;
                case VIEW_AUTH:
                    addViewToRoot(viewTag, new RealNameAuthView(this, viewListener));
                    break;
                case VIEW_PAY:
                    // The pay page gets its own OrderResp-typed callback instead of viewListener,
                    // because its result is an order rather than a user.
                    addViewToRoot(viewTag, new PayView(this, mOrderReq, new Callback<OrderResp>() {
                        @Override
                        public void onError(String viewName, int errorCode) {
                            // Backing out of payment notifies onPayResponse when a game callback
                            // is registered, and the activity closes either way.
                            if (errorCode == DialogManager.HANDLE_BACK) {
                                if (SDKBridge.get().getZsdkCallback() != null)
                                    SDKBridge.get().getZsdkCallback().onPayResponse();
                                finish();
                                overridePendingTransition(0, ResourceUtils.getStyleByName(AuthActivity.this, "zsdk_view_hide"));
                            }
                        }

                        @Override
                        public void onErrorDetail(String viewName, int errorCode, String errorMessage) {
                            // The activity closes only when a game callback is registered; without
                            // one the pay page stays open after the error.
                            if (SDKBridge.get().getZsdkCallback() != null) {
                                SDKBridge.get().getZsdkCallback().onPayFailure(errorCode, errorMessage);
                                finish();
                                overridePendingTransition(0, ResourceUtils.getStyleByName(AuthActivity.this, "zsdk_view_hide"));
                            }
                        }

                        @Override
                        public void onSuccess(String viewName, OrderResp orderResp) {
                            //获取到订单信息，可能要进行验证
                            AuthActivity.this.orderResp = orderResp;
                            if (AuthActivity.this.orderResp != null) {
                                // Condition 2 leads to the phone check, 1 to the real-name check,
                                // and 3 to the phone check followed by real-name through
                                // nextAuthStep. A null response or any other code falls through to
                                // show the pay page again.
                                int conditionCode = AuthActivity.this.orderResp.getCondition();
                                if (conditionCode == 2) {//验证手机
                                    flowType = 2;
                                    switchToView(VIEW_VERIFY_PHONE);
                                    return;
                                } else if (conditionCode == 1) {//验证身份证
                                    flowType = 2;
                                    switchToView(VIEW_AUTH);
                                    return;
                                } else if (conditionCode == 3) {//手机验证 + 身份证
                                    flowType = 2;
                                    switchToView(VIEW_VERIFY_PHONE);
                                    return;
                                }
                            }
                            switchToView(VIEW_PAY);
                        }
                    }));
                    break;
                default:
                    break;
            }
        }
        // The page is made visible after the hide loop, and only if it has a content view.
        setViewVisible(viewTag, root);
        currentView = viewTag;
    }

    /**
     * 设置页面view可见性
     */
    private void setViewVisible(String viewTag, boolean root) {
        if (viewMap.containsKey(viewTag)) {
            BaseDialogView view = viewMap.get(viewTag);
            if (view != null && view.getContentView() != null) {
                view.setVisible(true, root);
            }
        }
    }

    /**
     * 完成登录
     *
     * @param flag 从哪个界面登陆的
     */
    private void completeLogin(String flag) {
        // A missing user reports code 99 and returns without finishing, so the activity stays on
        // screen.
        if (userInfo == null) {
            if (SDKBridge.get().getZsdkCallback() != null) {
                SDKBridge.get().getZsdkCallback().onLoginFailure(99, "登录失败");
            }
            return;
        }

        //防止一直提示窗口权限，距上次提示超过48分钟才再次提示
        if (SDKBridge.get().isFloatingShow()) {
            String lastFloatingTime;
            long oldTime = 0;
            // The stored value is a millisecond timestamp kept as a string; when it is missing or
            // cannot be parsed, oldTime stays 0 and the interval check below passes.
            lastFloatingTime = SpUtils.getString(AuthActivity.this, "sp_zsdk_floatingview_time", "");
            try {
                if (!StringUtils.isEmpty(lastFloatingTime))
                    oldTime = Long.parseLong(lastFloatingTime);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            boolean permissionOpen = PermissionChecker.getInstance().isFloatingPermissionOpen(AuthActivity.this);
            // The permission result is cached in Global on every completed login while floating is
            // enabled.
            Global.setFloatingPOpen(permissionOpen);
            long current = System.currentTimeMillis();
            // 48 * 60 * 1000 = 2,880,000 ms. For example, a last tip at t with now at t +
            // 3,000,000 ms passes. The tip shows only if permission is off, but the timestamp is
            // refreshed either way.
            if (current - oldTime > 48 * 60 * 1000) {
                if (!permissionOpen) {
                    ToastUtils.showToast(this, getString(ResourceUtils.getStringByName(mContext, "zsdk_window_permission_tip")), 1);
                }

                SpUtils.setString(AuthActivity.this, "sp_zsdk_floatingview_time", String.valueOf(System.currentTimeMillis()));
            }
            // The service is started with type 2 on every such login, whether or not the interval
            // has passed.
            startService(new Intent(this, ZSDKService.class).putExtra("intent_service_type", 2));//提示窗口权限
        }
        SDKBridge.get().showFloatingView(this);//无论权限与否，都显示悬浮窗口
        if (SDKBridge.get().getZsdkCallback() != null) {
            // The game receives a UserResp built from the code, message, uid and token of the
            // logged-in user.
            SDKBridge.get().getZsdkCallback().onLoginSuccess(new UserResp(userInfo.getCode(), userInfo.getMsg(), userInfo.getUid(), userInfo.getToken()));
        }

        if (VIEW_QUICK_LOGIN.equals(flag)) {//快速登录，说明已注册。通知注册成功
            SDKBridge.get().callRegSuc(true);

        }

        // The login success flag is sent before the activity finishes, whichever page the login
        // came from.
        SDKBridge.get().callLoginSuc(true);
        finishActivity();
    }

    /**
     * 关闭view
     */
    private void finishActivity() {
        finish();
        overridePendingTransition(0, ResourceUtils.getStyleByName(this, "zsdk_view_hide"));
    }

    /**
     * 支付的流程步骤
     */
    private void handlePayStep() {//如果是强制验证则判断手机验证是否流程完成
        // Payment is refused only when the order has force 1 and a check was skipped by backing
        // out; otherwise the pay page is shown again to continue.
        if (orderResp != null && orderResp.getForce() == 1
                && needVerifyFlag) {//必须手机验证和实名后才完成支付
            SDKBridge.get().getZsdkCallback().onPayFailure(99, "必须手机验证和实名后才能支付");
            finish();
            overridePendingTransition(0, ResourceUtils.getStyleByName(this, "zsdk_view_hide"));
            return;
        }
        switchToView(VIEW_PAY);
    }

    /**
     * 验证手机后的下一步：实名认证，或完成登录/支付
     */
    private void nextAuthStep() {
        // After the phone check: in the login flow, real-name follows only if getIDcard() is 1. In
        // the pay flow, only condition 3 leads to real-name, and any other condition goes to
        // handlePayStep.
        if (flowType == 1) {//登录
            if (userInfo != null && userInfo.getIDcard() == 1) {//判断是否需要实名认证
                switchToView(VIEW_AUTH);
            } else {
                completeLogin(VIEW_VERIFY_PHONE);
            }
        } else {//支付
            //查看是否需要验证实名
            if (orderResp != null && orderResp.getCondition() == 3) {
                switchToView(VIEW_AUTH);

            } else {
                handlePayStep();
            }

        }
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);

        // The new FrameLayout becomes both the static root and the whole content view; pages are
        // attached to it by addViewToRoot.
        mRootView = new FrameLayout(this);
        mRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(mRootView);
        // Keeps the window open when the user touches outside it, so it can only be closed through
        // the pages.
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        if (intent != null) {
            startPager = intent.getStringExtra(INTENT_START_PAGER);
            ZLog.e(logTag, "orderReq == null?" + (mOrderReq == null) + ", mStartPager:" + startPager);
        }
        switchToView(startPager);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key, so the hardware back button never closes the activity;
        // going back happens only through the pages' HANDLE_BACK reports.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the floating-entry flag when the activity is destroyed, so a later launch takes
        // the normal flow unless the flag is set again.
        SDKLibBridge.get().setFromFloating(false);
    }
}
