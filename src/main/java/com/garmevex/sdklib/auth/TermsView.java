/*
 * Shows a dialog whose body is a WebView that loads the terms address from SDKConfig, below an
 * inflated layout that holds a close icon. createContentView builds the layout and the WebView.
 * bindData then configures that WebView and starts the load through initWebView, so it must run
 * after the webView field is set. Links inside the page are not followed and certificate errors
 * cancel the load. Closing is reported to the presenter as an error carrying a back-handling code.
 */
package com.garmevex.sdklib.auth;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garmevex.sdklib.common.api.SDKConfig;
import com.garmevex.sdklib.utils.DensityUtils;
import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.sdklib.utils.ZLog;
import com.garmevex.sdklib.view.BaseDialogView;
import com.garmevex.sdklib.view.Callback;
import com.garmevex.sdklib.view.DialogManager;

public class TermsView extends BaseDialogView<UserInfo> {

    private WebView webView;
    private LinearLayout container;

    public TermsView(Activity mActivity, Callback<UserInfo> presenter) {
        super(mActivity, presenter);
    }

    @Override
    protected View createContentView() {
        // The inflated root is cast to LinearLayout, so the named layout must have one at its root
        // or this throws ClassCastException.
        container = (LinearLayout) View.inflate(getActivity(), ResourceUtils.getLayoutByName(getActivity(), "zsdk_terms_view"), null);
        webView = new WebView(getActivity());
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int margin = DensityUtils.dp2px(getActivity(), 15.0F);
        // The margins are 15 dp on the left, right and bottom but none on top, so the WebView sits
        // directly after the layout's inflated children.
        params.setMargins(margin, 0, margin, margin);
        webView.setLayoutParams(params);
        container.addView(webView);
        return container;
    }

    @Override
    protected void bindData() {
        // If contentView has no view with that name, close is null and the next call throws.
        ImageView close = (ImageView) contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_close_iv"));
        close.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 禁止缩放
        webSettings.setSupportZoom(false);
        // 禁用内置缩放控件
        webSettings.setBuiltInZoomControls(false);
        // 将图片调整到适合屏幕大小
        webSettings.setUseWideViewPort(true);
        // 不支持多窗口
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);

        // Picks the initial zoom from screen density. 240 (high), 320 (xhigh) and 213 (tv) get
        // FAR, 160 gets MEDIUM and 120 gets CLOSE. Any other value, such as 480, falls through to
        // MEDIUM.
        int densityDpi = getActivity().getResources().getDisplayMetrics().densityDpi;
        ZLog.e("TermsView", "densityDpi = " + densityDpi);
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (densityDpi == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }

        // This call comes after the NARROW_COLUMNS setting above and replaces it, so single-column
        // layout is the one that takes effect.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true); // 启用JS脚本
        webSettings.setGeolocationEnabled(true);

        // 设置WebView的客户端
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        initWebView();
    }


    private void initWebView() {
        // A null or empty terms address leaves the WebView blank, and no WebViewClient is
        // installed.
        if (TextUtils.isEmpty(SDKConfig.getInstance().getTermsUrl())) {
            return;
        }
        webView.loadUrl(SDKConfig.getInstance().getTermsUrl());
        webView.setWebViewClient(new WebViewClient() {
            // Returning true from both overloads stops the WebView from following any link, which
            // keeps it on the terms page. Older platform versions call the String form and newer
            // ones call the request form.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 拦截网页内链接的跳转
                return true;
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return true;
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling on any certificate error makes the page fail to load instead of
                // continuing over that connection.
                handler.cancel();
            }
        });

    }

    @Override
    protected void close() {
        // Reports closing to the presenter as onError with the tag view_terms and
        // DialogManager.HANDLE_BACK. With no presenter, nothing happens.
        if (presenter != null) {
            presenter.onError("view_terms", DialogManager.HANDLE_BACK);
        }
    }
}
