/*
 * Payment screen: a gray header with a back button above a WebView that loads a Base64-encoded URL
 * taken from the "intent_url" extra. Closing the page, either through the header button or a
 * script calling close, reports onPayResponse to the SDK callback and clears AuthActivity's static
 * pending order. A script can also call reorder, which opens AuthActivity on its "view_pay" page
 * with that pending order and then finishes this page. The back key is consumed and does nothing.
 */
package com.garmevex.sdklib.auth.web;

import android.content.Intent;
import android.graphics.Color;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevex.sdklib.auth.AuthActivity;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.utils.DensityUtils;
import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ZLog;

import java.io.UnsupportedEncodingException;

public class PayPage extends BaseWebPage {

    @Override
    protected View createContentView() {

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(activity);
        header.setBackgroundColor(Color.parseColor("#ffe8e8e8"));
        // The header is 48 dp tall. The 36 dp icon plus its 6 dp top and bottom margins adds up to
        // exactly 48 dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(activity, 48.0F));
        header.setLayoutParams(params);
        ImageView backButton = new ImageView(activity);
        params = new LinearLayout.LayoutParams(DensityUtils.dp2px(activity, 36.0F), DensityUtils.dp2px(activity, 36.0F));
        backButton.setImageResource(ResourceUtils.getDrawableByName(activity, "zsdk_ic_back2"));
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        params.leftMargin = DensityUtils.dp2px(activity, 8.0F);
        params.topMargin = DensityUtils.dp2px(activity, 6.0F);
        params.bottomMargin = DensityUtils.dp2px(activity, 6.0F);
        backButton.setLayoutParams(params);
        header.addView(backButton);
        // 返回图标上的文字: 负的左边距把它叠在图标上
        TextView backWord = new TextView(activity);
        backWord.setText("返回");
        backWord.setTextColor(Color.WHITE);
        backWord.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(params);
        // The label copies the icon's 36 dp size and 8 dp left margin, then moves back by the
        // icon's width. It therefore sits over the same 36 dp square as the icon.
        wordParams.leftMargin = -params.width;
        header.addView(backWord, wordParams);
        root.addView(header);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePayPage();
            }
        });

        webView = new WebView(activity);
        webView.setBackgroundColor(Color.WHITE);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(webView);
        return root;
    }

    @Override
    public void onCreate() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("intent_url");
        }
        ZLog.e(tag, "common p url:" + url);
        // With no URL, the method returns before setupWebView, so the WebView stays blank.
        if (StringUtils.isEmpty(url)) {
            return;
        }
        try {
            // The extra holds the URL's UTF-8 bytes in Base64. The decoded text replaces url
            // before setupWebView loads it.
            url = new String(Base64.decode(url, Base64.DEFAULT), "UTF-8");
            ZLog.e(tag, "common p url:" + url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            if (SDKBridge.get().getZsdkCallback() != null) {
                SDKBridge.get().getZsdkCallback().onPayFailure(201, "支付失败");
            }
            // After finishPage, the method still goes on to setupWebView with url unchanged.
            finishPage();
        }

        setupWebView();
    }

    @Override
    protected Object createJsBridge() {
        return new PayJsBridge();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean handleBackPressed() {
        // The back key is reported as handled and does nothing, so the page can only be left
        // through the header button or the page's own scripts.
        return true;
    }


    /**
     * Reports the result through onPayResponse only when a callback is registered. It then clears
     * the static order so that no later reorder or pay screen reuses it.
     */
    private void closePayPage() {
        ZLog.e(tag, "pay callback response close()");
        if (SDKBridge.get().getZsdkCallback() != null) {
            SDKBridge.get().getZsdkCallback().onPayResponse();
        }
        AuthActivity.mOrderReq = null;
        finishPage();
    }

    public class PayJsBridge {

        @JavascriptInterface
        public void close() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closePayPage();
                }
            });
        }

        @JavascriptInterface
        public void reorder() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reads AuthActivity.mOrderReq while it is still set, because this path does
                    // not go through closePayPage and so does not clear it.
                    activity.startActivity(new Intent(activity, AuthActivity.class).putExtra("intent_start_pager", "view_pay").putExtra("intent_pay_order", AuthActivity.mOrderReq));
                    finishPage();
                }
            });
        }

    }

}
