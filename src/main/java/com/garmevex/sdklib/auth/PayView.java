/*
 * Shows a payment dialog for one order. The constructor requests the order from the server, and
 * the response fills a horizontal strip of payment-method icons held in payList. bindData looks up
 * the views, wires the close and arrow buttons and writes the goods name, account and amount from
 * the OrderReq. Tapping an icon opens its URL in CommonActivity and finishes the current activity,
 * while the arrow buttons scroll the strip one item at a time. Results and failures go to
 * presenter tagged "view_pay".
 */
package com.garmevex.sdklib.auth;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmevex.sdklib.common.Global;
import com.garmevex.sdklib.common.api.ReqCallbackAbs;
import com.garmevex.sdklib.open.SDKBridge;
import com.garmevex.sdklib.open.reqinfo.OrderReq;
import com.garmevex.sdklib.open.respinfo.OrderResp;
import com.garmevex.sdklib.utils.DensityUtils;
import com.garmevex.sdklib.utils.NetworkUtils;
import com.garmevex.sdklib.utils.ResourceUtils;
import com.garmevex.sdklib.utils.StringUtils;
import com.garmevex.sdklib.utils.ZLog;
import com.garmevex.sdklib.utils.cache.ImageCacheImpl;
import com.garmevex.sdklib.utils.cache.ImageLoader;
import com.garmevex.sdklib.utils.cache.ImageLoaderBuilder;
import com.garmevex.sdklib.view.BaseDialogView;
import com.garmevex.sdklib.view.Callback;
import com.garmevex.sdklib.view.DialogManager;
import com.garmevex.sdklib.view.HorizontalListView;

import java.util.List;
import java.util.Locale;

public class PayView extends BaseDialogView<OrderResp> {
    private TextView nameText;
    private TextView accountText;
    private TextView moneyText;
    private HorizontalListView payListView;
    private PayListAdapter payListAdapter;
    private List<OrderResp.PayList> payList;
    private OrderReq orderReq;
    /**
     * Leftmost visible item index, recomputed from the scroll offset on each left-arrow tap.
     */
    private int leftViewIndex;

    /**
     * Builds each payment-method cell in code rather than from a layout, and loads its icon from
     * the URL in the matching payList entry.
     */
    private class PayListAdapter extends BaseAdapter {

        private class ViewHolder {
            ImageView icon;
        }

        @Override
        public int getCount() {
            // A null list, the state before the order response arrives, shows no cells.
            return payList == null ? 0 : payList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder iconViewHolder = null;
            // Views are built only when there is nothing to recycle; recycled cells recover their
            // ImageView through the ViewHolder stored as the tag.
            if (convertView == null) {
                iconViewHolder = new ViewHolder();
                LinearLayout llLayout = new LinearLayout(getActivity());
                // Each cell is a 67dp-wide column. The arrow buttons use the same 67dp as the item
                // width when they convert scroll offsets to indices, so the two values must change
                // together.
                AbsListView.LayoutParams listParam = new AbsListView.LayoutParams(DensityUtils.dp2px(getActivity(), 67.0f), AbsListView.LayoutParams.MATCH_PARENT);
                llLayout.setLayoutParams(listParam);
                LinearLayout.LayoutParams iconLayoutParam = new LinearLayout.LayoutParams(DensityUtils.dp2px(getActivity(), 67.0f), DensityUtils.dp2px(getActivity(),50.0F));
                RelativeLayout relativeLayout = new RelativeLayout(getActivity());
                relativeLayout.setLayoutParams(iconLayoutParam);
                iconViewHolder.icon = new ImageView(getActivity());
                // The 47dp icon is centred inside a 67x50dp box.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DensityUtils.dp2px(getActivity(),47.0f), DensityUtils.dp2px(getActivity(),47.0f));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                iconViewHolder.icon.setLayoutParams(params);
                relativeLayout.addView(iconViewHolder.icon);
                llLayout.addView(relativeLayout);
                // llLayout has no parent yet, so getRootView returns llLayout itself.
                convertView = llLayout.getRootView();
                convertView.setTag(iconViewHolder);
            } else {
                iconViewHolder = (ViewHolder) convertView.getTag();
            }
            OrderResp.PayList list = payList.get(position);
            if (list != null) {
                // The icon is loaded again on every bind, recycled cells included, so a reused
                // ImageView shows the new entry's image.
                ImageLoaderBuilder imageLoaderBuilder = ImageLoader.get().load(list.getIcon());
                imageLoaderBuilder.cacheConfig(new ImageCacheImpl(getActivity()));
                imageLoaderBuilder.into(iconViewHolder.icon);
            }
            return convertView;
        }
    }

    public PayView(Activity activity, OrderReq orderReq, Callback<OrderResp> callback) {
        super(activity, callback);
        this.orderReq = orderReq;
        // Sends the order request at once. Its callbacks use presenter and, through showPayList,
        // payListView, which bindData assigns.
        requestOrder();
    }

    /**
     * Fills the header from orderReq; nothing is written when orderReq is null.
     */
    private void bindOrderInfo() {
        if (this.orderReq != null) {
            if (!TextUtils.isEmpty(this.orderReq.getGoodsName())) {
                this.nameText.setText(getString("zsdk_goodsname") + this.orderReq.getGoodsName());
            }
            // The account line starts hidden and is shown only when an access token, its user and
            // a non-empty username are all present.
            this.accountText.setVisibility(View.GONE);
            AuthAccessToken accessToken = SDKBridge.get().getAccess();
            if (accessToken != null) {
                UserInfo userInfo = accessToken.getUserInfo();
                if (userInfo != null) {
                    String username = userInfo.getUsername();
                    if (!TextUtils.isEmpty(username)) {
                        this.accountText.setVisibility(View.VISIBLE);
                        this.accountText.setText(getString("zsdk_pay_account") + username);
                    }
                }
            }
            // Only a known non-Chinese language drops the currency suffix; empty or failed lookups keep it
            boolean isZh = true;
            try {
                String currentLan = getActivity().getResources().getConfiguration().locale.getLanguage();
                if (!StringUtils.isEmpty(currentLan)) {
                    currentLan = currentLan.toLowerCase(Locale.getDefault());
                    if (!("cn".equals(currentLan) || "zh_cn".equals(currentLan) || "zh".equals(currentLan) || "zh-rcn".equals(currentLan) || "zh-rhk".equals(currentLan) || "zh-rtw".equals(currentLan))) {
                        isZh = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Divides the stored amount by 100 and keeps two decimals, so 1999 becomes "19.99".
            // Locale.CHINA fixes '.' as the decimal separator whatever the device locale is.
            String amount = String.format(Locale.CHINA, "%.2f", this.orderReq.getAmount() / 100.0d);
            this.moneyText.setText(getString("zsdk_pay_amount") + amount + (isZh ? "元" : ""));
        }
    }

    /**
     * Without a network the request is skipped, and presenter gets code 11 with the network-error
     * string instead.
     */
    private void requestOrder() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ZLog.e(this.tag, "orderReq==null? " + (this.orderReq == null));
            String loginUid = "";
            AuthAccessToken accessToken = SDKBridge.get().getAccess();
            if (accessToken != null) {
                loginUid = accessToken.getLoginUid();
            }
            SDKBridge.get().commGetOrder(getActivity(), loginUid, Global.getPackageName(), this.orderReq, new ReqCallbackAbs(getActivity()) {
                @Override
                public void onResponse(String callbackData) {
                    if (presenter != null) {
                        OrderResp orderResp = SDKBridge.get().parseOrder(callbackData);
                        ZLog.e(TAG, "get order->" + callbackData + " OrderResp:" + (orderResp == null ? "" : orderResp.toString()));
                        if (orderResp != null) {
                            // Any code other than 1 is forwarded with the server's own code and
                            // message.
                            if (orderResp.getCode() != 1) {
                                presenter.onErrorDetail("view_pay", orderResp.getCode(), orderResp.getMsg());
                            } else {
                                // The pay list is filled before the mode is checked, so it appears
                                // for every response with code 1.
                                showPayList(orderResp.getSelect());
                                int payMode = orderResp.getMode();
                                ZLog.e(TAG, "pay mode:" + payMode);
                                // Mode 1 with a non-zero condition reports success with the whole
                                // OrderResp. With condition 0, or with any mode besides 1 and 2,
                                // only the list is shown and the user picks a method.
                                if (payMode == 1) {
                                    if (orderResp.getCondition() != 0) {
                                        presenter.onSuccess("view_pay", orderResp);
                                    }
                                } else if (payMode == 2) {
                                    // Mode 2 is rejected with code 15 even though the list was
                                    // already filled.
                                    presenter.onErrorDetail("view_pay", 15, "支付模式错误");
                                }
                            }
                        } else {
                            // An unparseable response and a transport error both map to code 201.
                            presenter.onErrorDetail("view_pay", 201, "订单请求失败");
                        }
                    }
                }

                @Override
                public void onError(boolean networkFlag) {
                    if (presenter != null) {
                        presenter.onErrorDetail("view_pay", 201, "支付订单请求失败");
                    }
                }
            });
            return;
        }
        if (this.presenter != null) {
            this.presenter.onErrorDetail("view_pay", 11, getString("zsdk_net_error"));
        }
    }

    /**
     * Keeps the previous list when given null. The first call only creates and attaches the
     * adapter, which then draws the list; later calls refresh it and jump back to the first item
     * when there is one.
     */
    private void showPayList(List<OrderResp.PayList> list) {
        if (list != null) {
            this.payList = list;
        }
        if (this.payListAdapter == null) {
            this.payListAdapter = new PayListAdapter();
            this.payListView.setAdapter(this.payListAdapter);
            return;
        }
        this.payListAdapter.notifyDataSetChanged();
        if (this.payListAdapter.getCount() > 0) {
            this.payListView.setSelection(0);
        }
    }

    /**
     * Hands the payment URL to CommonActivity as type TYPE_P and then finishes the host activity.
     * overridePendingTransition comes after both, so this switch uses no enter animation and the
     * exit animation from "zsdk_view_hide".
     */
    private void openPayUrl(String url) {
        getActivity().startActivity(new Intent(getActivity(), CommonActivity.class).putExtra(CommonActivity.INTENT_TYPE, CommonActivity.TYPE_P).putExtra(CommonActivity.INTENT_URL, url));
        getActivity().finish();
        getActivity().overridePendingTransition(0,
                ResourceUtils.getStyleByName(getActivity(), "zsdk_view_hide"));
    }

    @Override
    protected int getWidthDp() {
        return 300;
    }

    @Override
    protected int getHeightDp() {
        return 310;
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), ResourceUtils.getLayoutByName(getActivity(), "zsdk_pay_view"), null);
    }

    @Override
    protected void bindData() {
        this.isPayView = true;
        ImageView ivClose = (ImageView) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_close_iv"));
        ImageView ivPrevious = (ImageView) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_pay_left"));
        ImageView ivNext = (ImageView) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_pay_right"));
        this.nameText = (TextView) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_pay_name"));
        this.accountText = (TextView) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_pay_account"));
        this.moneyText = (TextView) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_pay_money"));
        this.payListView = (HorizontalListView) this.contentView.findViewById(ResourceUtils.getIdByName(getActivity(), "zsdk_pay_lv"));
        // Item clicks index payList directly by position; null entries, or a list that has not
        // arrived yet, are ignored.
        this.payListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (payList != null) {
                    OrderResp.PayList payItem = payList.get(position);
                    if (payItem != null) {
                        openPayUrl(payItem.getUrl());
                    }
                }
            }
        });
        // The close icon and both arrows route to onClick below, which lets super.onClick run
        // before it matches the arrow ids.
        ivClose.setOnClickListener(this);
        ivPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        // Runs last because it writes into the text views looked up above.
        bindOrderInfo();
    }

    @Override
    protected void close() {
        if (this.presenter != null) {
            this.presenter.onError("view_pay", DialogManager.HANDLE_BACK);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_pay_left")) {
            int currentX = this.payListView.getCurrentX();
            int nextX = this.payListView.getNextX();
            // Converts the scroll offset to the leftmost item index. With a 201px item width, an
            // offset of 450 gives index 2, so the strip scrolls to item 1; at index 0 it scrolls
            // to 0 and never goes below the start.
            this.leftViewIndex = currentX/ DensityUtils.dp2px(getActivity(), 67.0F);
            ZLog.e(this.tag,"pay list left->currentX:"+currentX+" nexX:"+nextX+" leftViewIndex:"
                    +this.leftViewIndex+" itemWidth:"+DensityUtils.dp2px(getActivity(),202.0F)/3);
            if (this.payList != null && this.payList.size() != 0 && this.leftViewIndex >= 0) {
                if (this.leftViewIndex == 0) {
                    this.payListView.scrollToItem(0, true);
                } else {
                    this.payListView.scrollToItem(this.leftViewIndex - 1, true);
                }
            }
        } else if (id == ResourceUtils.getIdByName(getActivity(), "zsdk_pay_right")) {
            int currentX = this.payListView.getCurrentX();
            int nextX = this.payListView.getNextX();
            int nextViewIndex = currentX / DensityUtils.dp2px(getActivity(), 67.0F);
            // The right arrow does nothing unless there are more than 3 items.
            if (this.payList != null && this.payList.size() > 3) {
                // The rightmost visible index is taken as two past the leftmost, that is, three
                // cells in view.
                int rightViewIndex = nextViewIndex + 2;
                ZLog.e(this.tag, "pay list left->currentX:" + currentX + " nexX:" + nextX + " leftViewIndex:" + nextViewIndex + " rightViewIndex:" + rightViewIndex + " itemWidth:" + DensityUtils.dp2px(getActivity(), 202.0F) / 3);
                if (this.payList != null && this.payList.size() != 0 && rightViewIndex <= this.payList.size() - 1) {
                    // Scrolls forward one item unless the rightmost cell is already the last. With
                    // 6 items and offset 0, the right index is 2 and the strip moves to item 1. At
                    // left index 3 the right index is 5, the last, so it scrolls to 3 and stays
                    // put. Right indices past the end do nothing.
                    if (this.payList == null || rightViewIndex != this.payList.size() - 1) {
                        this.payListView.scrollToItem(nextViewIndex + 1, true);
                    } else {
                        this.payListView.scrollToItem(nextViewIndex, true);
                    }
                }
            }
        }
    }
}
