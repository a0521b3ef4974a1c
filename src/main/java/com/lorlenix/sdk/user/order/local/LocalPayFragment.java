/*
 * Shows a payment-method picker for the order passed in the fragment arguments and hands the
 * chosen method to a PayPresenter, which calls back into showPopupDialog or onPayResult. onCreate
 * reads the order id and order body, onCreateView builds the total, discount, button text and
 * method list from that body, and the list's selection is kept in selectedIndex for the continue
 * button. onPayResult opens a URL in the browser, opens SplPayFragment for H5 types, or reports
 * failure. Failures and cancels go to WyMiddle.sPayCallbackListener, and the dialog is closed
 * through WyMiddle.removePayDialog.
 */
package com.lorlenix.sdk.user.order.local;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderPaymentMethod;
import com.lorlenix.sdk.net.result.ResultOrderExtra.ResultOrderExtraPopup;
import com.lorlenix.sdk.ui.usercenter.CenterMagnetView;
import com.lorlenix.sdk.user.order.spl.SplPayFragment;
import com.lorlenix.sdk.utils.DeviceUtils;
import com.lorlenix.sdk.utils.FragmentUtil;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the PayView for LocalPayPresenter, whose constructor calls setPresenter on it; until
 * that happens, the continue button only logs and toasts a parameter error.
 */
public class LocalPayFragment extends BaseFragment implements PayView, View.OnClickListener {
    /**
     * Set by the first H5 opening. After that, tryOpenH5Pay ignores further calls and cancelPay
     * neither reports nor closes, until the picker is shown again (back from the web pay screen),
     * which resets it in onCreateView.
     */
    private boolean handled = false;
    private void markHandled() { handled = true; }

    /**
     * Stays "" when the fragment has no arguments; it is passed unchanged to the presenter, to the
     * web pay fragment and to WyMiddle.wyOrderId.
     */
    private String orderId = "";
    private LinearLayout payLayout;
    private LinearLayout orderInfoLayout;
    private TextView totalTitleView;
    private TextView totalAmountView;
    private TextView discountTitleView;
    private TextView discountAmountView;
    private ResultCreateOrderBody orderBody;
    private PayPresenter presenter;
    private ImageView closeButton;
    /**
     * Index into the order's pay_method list. It starts at 0 to match the first row, which is
     * drawn as checked, and is then updated by the adapter's selection listener.
     */
    private int selectedIndex = 0;
    private Button payButton;
    /**
     * One map per payment method, in pay_method order, so a row position is also the index that
     * payWithMethod reads.
     */
    private ArrayList<Map<String,Object>> payMethodList;
    private ListView payMethodListView;
    private LinearLayout discountLayout;


    public static LocalPayFragment newInstance() {
        return new LocalPayFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null){
            // Both keys are the text of string resources, so the caller must store the values
            // under the same resource texts; the views are built from orderBody later, in
            // onCreateView.
            orderId = bundle.getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")));
            orderBody = (ResultCreateOrderBody) bundle.getSerializable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_info", "string")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(SdkUtils.getResourceId("wy_dialog_local_pay", "layout"), container, false);
        view.setOnTouchListener(this);
        // Reset on every view creation, so coming back to the picker enables the H5 opening and
        // the close button again.
        handled = false;
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showServicePhone();
    }

    /**
     * 处理支付方式的点击事件
     *
     * @param which 选中的支付方式下标
     */
    private void payWithMethod(int which) {
        ResultCreateOrderPaymentMethod resultCreateOrderPaymentMethod = null;
        if (orderBody != null) {
            // which comes from selectedIndex, a position in the list built from this same
            // pay_method list, so it indexes the matching method.
            resultCreateOrderPaymentMethod = orderBody.getOrder().getPay_method().get(which);
        } else {
            notifyPayFailed("resultCreateOrderBody is null");
            return;
        }
        if (resultCreateOrderPaymentMethod == null) {
            notifyPayFailed("resultCreateOrderPaymentMethod is null");
            return;
        }
        // With no presenter, checkPresenter only logs and toasts; nothing reaches the pay callback
        // and the dialog stays open.
        if (checkPresenter()) {
            // The method's popup value travels through the presenter unchanged and arrives as
            // onPayResult's isJumpUrl, where "1" opens the URL in the browser.
            presenter.requestPayment(orderId, resultCreateOrderPaymentMethod.getType(), resultCreateOrderPaymentMethod.getOrder_url(), resultCreateOrderPaymentMethod.getPopup());
        }
    }

    private void initViews(View view) {
        payLayout = (LinearLayout) view.findViewById(SdkUtils.getResourceId("wy_pay_ll", "id"));
        orderInfoLayout = (LinearLayout) view.findViewById(SdkUtils.getResourceId("wy_pay_order_info_ll", "id"));
        LinearLayout totalAmountLayout = (LinearLayout) view.findViewById(SdkUtils.getResourceId("wy_pay_order_total_amount_ll", "id"));
        totalTitleView = (TextView) view.findViewById(SdkUtils.getResourceId("wy_pay_order_total_title_tv", "id"));
        totalAmountView = (TextView) view.findViewById(SdkUtils.getResourceId("wy_pay_order_total_amount_tv", "id"));
        discountLayout = (LinearLayout) view.findViewById(SdkUtils.getResourceId("wy_pay_order_discount_amount_ll", "id"));
        discountTitleView = (TextView) view.findViewById(SdkUtils.getResourceId("wy_pay_order_discount_title_tv", "id"));
        discountAmountView = (TextView) view.findViewById(SdkUtils.getResourceId("wy_pay_order_discount_amount_tv", "id"));
        customerServicePhone = (TextView) view.findViewById(SdkUtils.getResourceId("wy_customer_service_phone_tv", "id"));
        closeButton = (ImageView) view.findViewById(SdkUtils.getResourceId("wy_close_pay_iv", "id"));
        payButton = (Button) view.findViewById(SdkUtils.getResourceId("wy_continue_pay_btn", "id"));
        payMethodListView = (ListView) view.findViewById(SdkUtils.getResourceId("wy_pay_list_view", "id"));

        closeButton.setOnClickListener(this);
        payButton.setOnClickListener(this);

        //订单信息数据展示
        if (orderBody != null){
            if (orderBody.getOrder() != null){
                if (orderBody.getOrder().getAmount_text() != null){
                    // The order info block is shown only when amount_text is set; the discount row
                    // is decided inside this branch, so without a total it keeps its layout
                    // default.
                    if (orderInfoLayout.getVisibility() == View.GONE)orderInfoLayout.setVisibility(View.VISIBLE);
                    totalTitleView.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_order_title","string")));
                    totalAmountView.setText(orderBody.getOrder().getAmount_text());
                    //判断订单折扣信息
                    if (orderBody.getOrder().getDiscount_text() != null){
                        if (discountLayout.getVisibility() == View.GONE)discountLayout.setVisibility(View.VISIBLE);
                        discountTitleView.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_order_discount_title","string")));
                        discountAmountView.setText(orderBody.getOrder().getDiscount_text());
                    }else {
                        if (discountLayout.getVisibility() == View.VISIBLE)discountLayout.setVisibility(View.GONE);
                    }
                }else {
                    if (orderInfoLayout.getVisibility() == View.VISIBLE)orderInfoLayout.setVisibility(View.GONE);
                }

                //判断订单最终金额,如果为空  显示[继续支付]否则显示[继续支付 金额]
                if (orderBody.getOrder().getAmount() != null){
                    // For example, amount "6.00" gives the continue label, a space, then "6.00";
                    // with no amount, only the label is shown.
                    String buttonText = SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_continue","string")) + " " + orderBody.getOrder().getAmount();
                    payButton.setText(buttonText);
                }else {
                    payButton.setText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_continue","string")));
                }

                //支付选择展示
                if (orderBody.getOrder().getPay_method() != null){
                    // The map keys match what PayMethodAdapter reads. A missing note is stored as "" so
                    // the adapter hides the note view.
                    payMethodList = new ArrayList<>();
                    List<ResultCreateOrderPaymentMethod> listBean = orderBody.getOrder().getPay_method();
                    for (int i = 0; i< listBean.size(); i++){
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("wy_pay_info_type_title",listBean.get(i).getName());
                        if (!TextUtils.isEmpty(listBean.get(i).getNote())){
                            map.put("wy_pay_info_type_note",listBean.get(i).getNote());
                        }else {
                            map.put("wy_pay_info_type_note","");
                        }
                        map.put("wy_pay_left_icon",listBean.get(i).getLogo());
                        //默认选中第一个
                        map.put("wy_pay_right_icon",i == 0 ? SdkUtils.getResourceId("wy_iv_coupon_true", "drawable")
                                : SdkUtils.getResourceId("wy_iv_pay_un_check", "drawable"));
                        payMethodList.add(map);
                    }
                    // The adapter gets the app context and the row layout id and draws rows from
                    // the maps above.
                    PayMethodAdapter adapter = new PayMethodAdapter(payMethodList, SdkUtils.getAppContext(),SdkUtils.getResourceId("wy_pay_list_item", "layout"));
                    payMethodListView.setAdapter(adapter);
                    // The listener only records the position; row 0 was given the checked icon
                    // above, so the default selectedIndex of 0 matches what is first drawn.
                    adapter.setOnItemSelectedListener((view1, position, isSelected) -> selectedIndex = position);
                }
            }
        }

        //统一设置布局和按钮样式
        ViewUtil.applyLayoutStyle(payLayout);
        ViewUtil.applyButtonStyle(payButton);
    }

    /**
     * Only the first call while the picker is shown opens the web pay screen. Later calls return
     * at once.
     */
    private void tryOpenH5Pay(String orderUrl, boolean isWebPay) {
        if (handled) return;
        // The flag is set before openWebPay runs, so a second onPayResult during the same showing,
        // for example from a popup callback, cannot open a second page.
        markHandled();
        openWebPay(orderUrl, isWebPay);
    }


    private boolean checkPresenter() {
        if (presenter == null) {
            // The message is the parameter-error text followed by ",msg :" and the class name, and
            // it is both logged and shown as a toast.
            String msg = SdkUtils.getStringById(SdkUtils.getResourceId("wy_parameter_error", "string")) + ",msg :" +
                    LocalPayFragment.class.getSimpleName() + " mPresenter is null";
            LogUtil.error(msg);
            ToastUtils.showLongToast(msg);
            return false;
        }
        return true;
    }

    /**
     * Once an H5 page has been opened from the picker on screen, the close button does nothing
     * until the picker is shown again: no cancel callback and no closing.
     */
    private void cancelPay() {
        if (handled) return;
        // A cancel is reported through onFail with the already-cancelled text; the dialog is
        // closed whether or not a listener is set.
        if (WyMiddle.sPayCallbackListener != null) {
            WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_already_cancel_pay", "string")));
        }
        closePayActivity();
    }

    private void showServicePhone() {
        // Runs from onActivityCreated, after initViews has looked the view up, so it is null only
        // when the layout has no view with that id.
        if (customerServicePhone != null) {
            customerServicePhone.setText(SdkConfig.servicePhone);
        }
    }

    @Override
    public void showPopupDialog(ResultOrderExtraPopup popup, String payType, String url, String isJumpUrl) {
        // The popup flags are strings; only "1" turns is_alpha and close_button on.
        boolean isAlpha = popup.getIs_alpha().equals("1");
        boolean isClose = popup.getClose_button().equals("1");
        // landscape falls back to "0" when the style or its landscape value is missing.
        final String landscape = popup.getStyle() != null && popup.getStyle().getLandscape() != null ? popup.getStyle().getLandscape() : "0";

        int width = 0;
        int height = 0;
        if (popup.getStyle() != null) {
            // Width and height stay 0 without a style; otherwise the dp strings are parsed and
            // converted, so "300" becomes dpToPxInt(300), and a non-numeric string throws
            // NumberFormatException.
            width = DeviceUtils.dpToPxInt(Integer.parseInt(popup.getStyle().getWidth()));
            height = DeviceUtils.dpToPxInt(Integer.parseInt(popup.getStyle().getHeight()));
        }
        final String networkUrl = SdkUtils.urlDecode(popup.getUrl());
        // Closing by the shade is on by default and is turned off only by an explicit "0".
        boolean isShadeClose = popup.getShade_close() == null || !popup.getShade_close().equals("0");
        boolean closeable = false;
        // Back closing is allowed only when is_can_back is exactly "1"; a missing value leaves it
        // off.
        if (popup.getIs_can_back() != null) {
            closeable = popup.getIs_can_back().equals("1");
        }
        // When the decoded URL is empty, nothing is shown and neither onPayResult nor
        // notifyPayFailed runs.
        if (!TextUtils.isEmpty(networkUrl)) {
            // 收起侧边栏
            CenterMagnetView.dismissSidebar();
            WyMiddle.initPopupDialogFrame(getActivity(), width, height, networkUrl, isShadeClose, isAlpha, isClose, landscape, closeable, payType, new CallBackListener<String>() {
                @Override
                public void onSuccess(String data) {
                    // After a successful popup, payment goes on with the original type, url and
                    // isJumpUrl, as if there had been no popup.
                    onPayResult(payType, url, isJumpUrl);
                }

                @Override
                public void onFail(String msg) {
                    notifyPayFailed(msg);
                }
            });
        }

    }


    @Override
    public void setPresenter(PayPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 通知回调支付失败
     *
     * @param e 错误信息
     */
    public void notifyPayFailed(String e) {
        // The message is the pay-fail text, then ",msg:", then e; for example, e =
        // "resultCreateOrderBody is null" is appended after ",msg:". The dialog is closed even
        // when no listener is set.
        if (WyMiddle.sPayCallbackListener != null) {
            WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")) + ",msg:" + e);
        }
        closePayActivity();
    }

    /**
     * 根据支付方式、支付地址、是否直接打开网址判断是打开网址还是跳转H5支付
     *
     * @param type     支付方式
     * @param url      地址
     * @param isJumpUrl 为"1"时直接打开网址
     */
    @Override
    public void onPayResult(String type, String url, String isJumpUrl) {
        // isJumpUrl=1直接打开网址
        if (!TextUtils.isEmpty(isJumpUrl) && isJumpUrl.equals("1")) {
            // The order id is stored in WyMiddle before the dialog is closed and the browser is
            // opened.
            WyMiddle.wyOrderId = orderId;
            closePayActivity();
            SdkUtils.openUrlToWeb(url);
            return;
        }

        // Only types containing "h5" with a non-empty URL go on to web pay; every other case
        // reports failure, closes the dialog and also shows the same text as a toast.
        if (type.contains("h5") && !url.equals("")) {
            // isWebPay is true only when the type contains none of "weixin", "alipay" or "tt"; for
            // example, "weixin_h5" gives false and "card_h5" gives true.
            tryOpenH5Pay(url, !type.contains("weixin") && !type.contains("alipay") && !type.contains("tt"));
        } else {
            notifyPayFailed("\u652f\u4ed8\u914d\u7f6e\u5f02\u5e38");
            ToastUtils.showLongToast("\u652f\u4ed8\u914d\u7f6e\u5f02\u5e38");
        }
    }

    /**
     * 打开网页支付
     *
     * @param url      地址
     * @param isShowQr 是否显示网页支付
     */
    public void openWebPay(String url, boolean isShowQr) {
        // The order id and URL keys come from string resources, while the flag's key
        // "is_show_web_pay" is a literal that the web pay fragment must read under the same name.
        Fragment webPayFragment = SplPayFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")), orderId);
        bundle.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_key_pay_url", "string")), url);
        bundle.putBoolean("is_show_web_pay", isShowQr);
        webPayFragment.setArguments(bundle);
        // The web pay fragment goes into the wy_base_fragment container through this fragment's
        // manager.
        FragmentUtil.showFragment(getFragmentManager(), webPayFragment,
                SdkUtils.getResourceId("wy_base_fragment", "id"));
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share the "clickPay" rapid-click key, so a fast close after a pay tap, or
        // the reverse, is dropped.
        if (SdkUtils.isRapidClick("clickPay")) return;
        if (v.getId() == SdkUtils.getResourceId("wy_close_pay_iv", "id")) {
            cancelPay();
        } else if (v.getId() == SdkUtils.getResourceId("wy_continue_pay_btn", "id")) {
            payWithMethod(selectedIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 关闭WyPayActivity界面
     */
    public void closePayActivity() {
        // Every exit from the picker (cancel, failure and the browser jump) closes the dialog
        // through this single call.
        WyMiddle.removePayDialog();
    }
}
