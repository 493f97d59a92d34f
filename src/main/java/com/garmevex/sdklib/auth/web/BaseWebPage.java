package com.garmevex.sdklib.auth.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.sdklib.utils.ToastUtils;
import com.garmevex.sdklib.utils.ZLog;

public abstract class BaseWebPage implements ActivityPage {

    /**
     * Name of the concrete subclass, so log lines from each page carry their own name.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * Host Activity set by attach. Every other method uses it, so attach has to run before any of
     * them.
     */
    Activity activity;
    /**
     * Address to load, filled in by subclasses before setupWebView. When it is empty, nothing is
     * loaded and no WebViewClient is installed.
     */
    String url;

    View contentView;

    LinearLayout rootLayout;
    WebView webView;
    WebSettings webSettings;

    @Override
    public void attach(Activity activity) {
        // The Activity is stored first because initViews and createContentView build their views
        // with it as the Context.
        this.activity = activity;
        initViews();
        this.activity.setContentView(rootLayout);
        // Touching outside the window does not close a dialog-themed host, so a page can only be
        // left through its own buttons, the back key or the JavaScript bridge.
        this.activity.setFinishOnTouchOutside(false);
    }

    protected void initViews() {
        rootLayout = new LinearLayout(activity);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout.setBackgroundColor(Color.WHITE);
        // Subclasses also create and assign webView in this call, so it is non-null once attach
        // returns.
        contentView = createContentView();
        rootLayout.addView(contentView);
    }

    /**
     * Returns the page's UI, which is added under the white root layout. Implementations are
     * expected to set webView here.
     */
    protected abstract View createContentView();

    @SuppressLint("JavascriptInterface")
    protected void initWebSettings() {
        webSettings = webView.getSettings();
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        // 本地文件页面的js不能读取其他文件，也不能访问网络
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowFileAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        // 排版适应屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // 扩大比例的缩放
        webSettings.setUseWideViewPort(true);
        // 自适应屏幕
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        // Picks the default zoom from the screen density. High, extra-high and TV densities get
        // FAR, low density gets CLOSE, and medium and every other density get MEDIUM.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int mDensity = metrics.densityDpi;
        ZLog.e("CommonActivity", "densityDpi = " + mDensity);
        if (mDensity == DisplayMetrics.DENSITY_HIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_MEDIUM) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (mDensity == DisplayMetrics.DENSITY_LOW) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else {
            webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultTextEncodingName("UTF-8");
        // 必须项
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, HTTP resources inside an HTTPS page are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Exposes the subclass's bridge to page scripts as window.android, so only methods marked
        // @JavascriptInterface can be called from the page.
        webView.addJavascriptInterface(createJsBridge(), "android");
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
    }

    protected abstract Object createJsBridge();


    /**
     * Skips all setup when createContentView did not assign webView. Otherwise the settings and
     * chrome client are applied first, then the page is loaded.
     */
    void setupWebView() {
        if (webView == null) {
            return;
        }
        initWebSettings();
        setupWebViewClient();
    }

    private void setupWebViewClient() {
        // With no URL, the WebView stays blank and has no WebViewClient, so the external-scheme
        // handling and error logging below are not active.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                ZLog.e("webview load: target version 21");
                // Null requests or URLs return false, so the WebView loads them itself.
                if (request == null) {
                    return false;
                }
                Uri url = request.getUrl();
                if (url == null) {
                    return false;
                }
                String urlString = url.toString();
                ZLog.e("webview load: target version 21 " + urlString);
                // A true result stops the WebView from loading the URL, either because another app
                // received it or because a toast reported that the app is missing.
                return handleExternalScheme(view, urlString);
            }

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                ZLog.e("webview load: target version 17" + url);
                if (url == null) {
                    return false;
                }
                return handleExternalScheme(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the load on any SSL error, whatever its type.
                handler.cancel();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (error != null) {
                    ZLog.e("webview load: target version onReceivedError " + error.getDescription() + " " + error.getErrorCode());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ZLog.e("webview load: target version onReceivedError2 " + description + " " + errorCode + " " + failingUrl);

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (errorResponse != null) {
                    ZLog.e("webview load: target version onReceivedHttpError " + errorResponse.getStatusCode() + errorResponse.getReasonPhrase() + " ");
                }
            }
        });
    }

    private boolean handleExternalScheme(WebView view, String url) {
        try {
            if (url.startsWith("weixin://") || url.startsWith("alipays:") || url.startsWith("alipay")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (url.startsWith("weixin://")) {
                ToastUtils.showToast(activity, "未检测到微信客户端");
            } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
                ToastUtils.showToast(activity, "未检测到支付宝户端");
            }
            return true;
        }
        return false;
    }

    /**
     * Intent the host Activity was started with. Subclasses read their "intent_url" extra from it.
     */
    public Intent getIntent() {
        return activity.getIntent();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Closes the host with no enter animation and an exit animation looked up by the resource name
     * "zsdk_view_hide".
     */
    protected void finishPage() {
        activity.finish();
        activity.overridePendingTransition(0, ResourceUtils.getStyleByName(activity, "zsdk_view_hide"));
    }

}
