/*
 * Lazily created singleton that fetches floating-menu buttons from the server and builds them into
 * a horizontal LinearLayout. loadButtons needs a login token from SDKBridge; when the parsed
 * response carries at least one button it hands the list to SDKLibBridge.setFloatingButtons.
 * showButtons rebuilds a layout from such a list: an arrow image with a text label laid over it
 * plus one icon per button, with taps reported to the FloatingClickListener as a button index or
 * an arrow click. Expanded mode puts the arrow first and pads the right by 48dp; collapsed mode
 * puts it last and pads the left.
 */
package com.garmevex.sdklib.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmevex.sdklib.auth.AuthAccessToken;
import com.garmevex.sdklib.auth.SDKLibBridge;
import com.garmevex.sdklib.common.helper.ResponseParser;
import com.garmevex.sdklib.common.api.ApiClient;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.utils.DensityUtils;
import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ZLog;
import com.garmevex.sdklib.utils.cache.ImageCacheImpl;
import com.garmevex.sdklib.utils.cache.ImageLoader;
import com.garmevex.sdklib.utils.network.callback.StringCallback;
import com.garmevex.sdklib.utils.network.request.Call;

import java.util.List;

public class FloatingViewManager {

    private static FloatingViewManager instance;
    private final String tag = FloatingViewManager.class.getSimpleName();

    /**
     * Sizes are in dp and converted to pixels against the layout's context each time views are
     * built.
     */
    private int buttonSize = 36;
    private int buttonMargin = 12;
    private int arrowHeight = 28;

    public static synchronized FloatingViewManager getInstance() {
        if (instance == null) {
            instance = new FloatingViewManager();
        }
        return instance;
    }


    public void showButtons(List<FloatingViewResp.FloatingData.ButtonData> buttons, LinearLayout layout, boolean isExpand, FloatingClickListener listener) {
        if (buttons == null) return;

        // Only one side is forced to 48dp; the opposite side keeps whatever padding the layout
        // already had.
        layout.setPadding(
                isExpand ? layout.getPaddingLeft() : DensityUtils.dp2px(layout.getContext(), 48),
                layout.getPaddingTop(),
                isExpand ? DensityUtils.dp2px(layout.getContext(), 48) : layout.getPaddingRight(),
                layout.getPaddingBottom());
        // Cleared first so repeated calls rebuild the row instead of appending to it.
        layout.removeAllViews();
        layout.setGravity(Gravity.CENTER_VERTICAL);
        final int size = buttons.size();

        ImageView arrowView = new ImageView(layout.getContext());

        // Arrow box is 24x28dp with 8dp margins on both sides.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dp2px(layout.getContext(), 24), DensityUtils.dp2px(layout.getContext(), arrowHeight));
        params.leftMargin = DensityUtils.dp2px(layout.getContext(), 8);
        params.rightMargin = DensityUtils.dp2px(layout.getContext(), 8);
        // the arrow's word lies over it: a negative left margin takes it back over the arrow
        TextView arrowWord = new TextView(layout.getContext());
        arrowWord.setText("收起");
        arrowWord.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        arrowWord.setTextColor(Color.WHITE);
        arrowWord.setGravity(Gravity.CENTER);
        // Copies the arrow's width, height and margins so the label covers exactly the arrow's
        // box.
        LinearLayout.LayoutParams wordParams = new LinearLayout.LayoutParams(params);
        // Example at density 3: width 72px, right margin 24px, so the label's left margin is
        // -96px; after the arrow ends and its right margin, moving back 96px puts the label at the
        // arrow's left edge.
        wordParams.leftMargin = -params.width - params.rightMargin;
        arrowWord.setLayoutParams(wordParams);
        // the arrow sits before the buttons when expanded, after them otherwise
        if (isExpand) {
            arrowView.setLayoutParams(params);
            arrowView.setImageResource(ResourceUtils.getDrawableByName(layout.getContext(), "zsdk_ic_floating_arrow_r"));

            layout.addView(arrowView);
            layout.addView(arrowWord);
        }



        for (int i = 0; i < size; i++) {
            ImageView view = new ImageView(layout.getContext());
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(DensityUtils.dp2px(layout.getContext(), buttonSize), DensityUtils.dp2px(layout.getContext(), buttonSize));
            // Collapsed: every button gets a 12dp left gap. Expanded: the first button sits right
            // after the arrow's own 8dp margin, and only the last gets a 12dp right gap.
            if (!isExpand || i > 0) {
                buttonParams.leftMargin = DensityUtils.dp2px(layout.getContext(), buttonMargin);
            }

            if (isExpand && i == size - 1) {
                buttonParams.rightMargin = DensityUtils.dp2px(layout.getContext(), buttonMargin);
            }
            view.setLayoutParams(buttonParams);
            // Icon is loaded into the view through ImageLoader with an ImageCacheImpl bound to
            // this context.
            ImageLoader.get().load(buttons.get(i).getIcon()).cacheConfig(new ImageCacheImpl(layout.getContext())).into(view);
            layout.addView(view);
            // A final copy of the loop index is needed for the anonymous listener to capture it.
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The button is read from the passed list at click time, so changes made
                        // to that list afterwards are what the listener sees.
                        listener.onButtonClick(index, buttons.get(index));
                    }
                }
            });
        }

        if (!isExpand) {
            arrowView.setLayoutParams(params);
            arrowView.setImageResource(ResourceUtils.getDrawableByName(layout.getContext(), "zsdk_ic_floating_arrow_l"));

            layout.addView(arrowView);
            layout.addView(arrowWord);
        }

        // The arrow's click listener is attached in both modes, after it has been placed.
        arrowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onArrowClick();
                }
            }
        });
    }

    public void loadButtons() {
        // Without a stored access token no request is made and the current buttons stay as they
        // are.
        AuthAccessToken accessToken = SDKBridge.get().getAccess();
        if (accessToken == null) {
            return;
        }

        ApiClient.get().requestFloatingView(accessToken.getLoginToken(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // Failures are only logged; nothing is retried or cleared.
                ZLog.e("", "floating view load data error");
            }

            @Override
            public void onResponse(String response) {
                if (StringUtils.isEmpty(response)) {
                    return;
                }

                FloatingViewResp floatingViewResp = ResponseParser.parseFloatingViewResp(response);
                if (floatingViewResp != null) {
                    ZLog.e(FloatingViewManager.this.tag, "floating view data " + floatingViewResp.toString());
                    List<FloatingViewResp.FloatingData.ButtonData> buttons = floatingViewResp.getData().getButtons();
                    // An empty or missing list is not stored, so any earlier buttons are kept.
                    if (buttons != null && buttons.size() > 0) {
                        SDKLibBridge.get().setFloatingButtons(buttons);
                    }
                }
            }
        });
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface FloatingClickListener {
        void onButtonClick(int index, FloatingViewResp.FloatingData.ButtonData buttonData);

        void onArrowClick();
    }
}
