/*
 * Base for SDK dialog panels: the constructor asks the subclass for its content view, sizes it
 * from the subclass's dp width and height clamped to the screen, then calls bindData once.
 * setVisible shows or hides that view and by default rebinds data on each show. Clicks on the view
 * whose id is resolved from the name zsdk_close_iv go to close(), which does nothing unless
 * overridden. Subclasses supply createContentView and bindData.
 */
package com.garmevex.sdklib.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garmevex.sdklib.comm.bean.BaseResp;
import com.garmevex.sdklib.utils.DensityUtils;
import com.garmevex.sdklib.utils.ResourceUtils;

public abstract class BaseDialogView<T extends BaseResp> implements View.OnClickListener {
    public final String tag = this.getClass().getSimpleName();

    protected Callback<T> presenter;
    private Activity activity;
    protected View contentView;
    protected boolean closed = false;
    /**
     * Stays true during the first bindData call from the constructor and false for later
     * refreshes, so bindData can tell the two apart.
     */
    protected boolean initializing = true;
    protected boolean isPayView;

    public BaseDialogView(Activity activity, Callback<T> presenter) {
        this.activity = activity;
        this.presenter = presenter;
        // createContentView and bindData run from here, before any subclass field initializers
        // have run.
        initLayout();
    }

    private void initLayout() {
        contentView = createContentView();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int height = DensityUtils.getScreenHeight(getActivity());
        int width = DensityUtils.getScreenWidth(getActivity());
        // Example at density 3: 275dp becomes 825px; on an 800px-high screen the 48dp margin is
        // 144px, so the height is clamped to 656px.
        int realHeight = DensityUtils.dp2px(getActivity(), getHeightDp());
        int realWidth = DensityUtils.dp2px(getActivity(), getWidthDp());

        // keep a 48dp gap to the screen edges on small screens
        if (height - DensityUtils.dp2px(getActivity(), 48) < realHeight) {
            realHeight = height - DensityUtils.dp2px(getActivity(), 48);
        }
        if (width - DensityUtils.dp2px(getActivity(), 48) < realWidth) {
            realWidth = width - DensityUtils.dp2px(getActivity(), 48);
        }

        // Always set, so the WRAP_CONTENT values given above are always replaced by pixel sizes.
        params.width = realWidth;
        params.height = realHeight;
        contentView.setLayoutParams(params);

        bindData();
        initializing = false;
    }

    public Activity getActivity() {
        return activity;
    }

    protected abstract View createContentView();

    protected abstract void bindData();

    protected int getWidthDp() {
        return 265;
    }

    protected int getHeightDp() {
        return 275;
    }

    public View getContentView() {
        return contentView;
    }

    public void setVisible(boolean visible) {
        setVisible(visible, true);
    }

    public void setVisible(boolean visible, boolean refresh) {
        // Does nothing when createContentView returned null.
        if (contentView != null) {
            getContentView().setVisibility(visible ? View.VISIBLE : View.GONE);

            if (visible && refresh) {
                refresh();
            }
        }
    }

    protected void refresh() {
        bindData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The close button's id is looked up by resource name on every click.
        if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_close_iv")) {
            close();
        }
    }

    protected void close() {

    }

    public String getString(String string) {
        if (activity == null) {
            // Returns null rather than a string when no activity was given.
            return null;
        }

        return activity.getString(ResourceUtils.getStringByName(activity, string));
    }
}
