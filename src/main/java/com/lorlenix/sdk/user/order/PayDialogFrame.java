/*
 * A single shared dialog that hosts one payment flow at a time. getInstance creates the shared
 * instance, and startPay stores the pay info and order id, sets the coin-pay flag and shows that
 * instance. onCreate checks the pay info (skipped for coin pay), then builds a repository and an
 * OrderPresenterImpl and calls start to create the order. A created order swaps a LocalPayFragment
 * into the child container. onPayFail notifies the host, shows the centre ball and an error
 * dialog, then onRemove dismisses the dialog and clears the static instance so the next payment
 * starts fresh.
 */
package com.lorlenix.sdk.user.order;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorlenix.sdk.api.InitUtil;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.base.BaseDialogFragment;
import com.lorlenix.sdk.net.result.ResultCreateOrder.ResultCreateOrderBody;
import com.lorlenix.sdk.ui.CommonDialog;
import com.lorlenix.sdk.user.order.local.LocalPayFragment;
import com.lorlenix.sdk.user.order.local.LocalPayModel;
import com.lorlenix.sdk.user.order.local.LocalPayPresenter;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;

public class PayDialogFrame extends BaseDialogFragment implements PayView {
    // 单例
    public static volatile PayDialogFrame instance;
    private WyPayInfo payInfo;
    private String orderId;

    public static PayDialogFrame getInstance() {
        if (instance == null) {
            synchronized (PayDialogFrame.class) {
                if (instance == null) {
                    instance = new PayDialogFrame();
                }
            }
        }
        return instance;
    }

    /**
     * Expects a non-null payInfo. onCreate calls it only after checking that. Any empty required
     * field fails the payment and removes the dialog.
     */
    private boolean checkPayInfo() {
        if (TextUtils.isEmpty(payInfo.getCpBillNo())
                || TextUtils.isEmpty(payInfo.getOrderAmount())
                || TextUtils.isEmpty(payInfo.getUid())
                || TextUtils.isEmpty(payInfo.getServerId())
                || TextUtils.isEmpty(payInfo.getRoleId())
                || TextUtils.isEmpty(payInfo.getRoleName())
                || TextUtils.isEmpty(payInfo.getRoleLevel())) {

            String message = SdkUtils.getStringById(SdkUtils.getResourceId("wy_input_completely", "string"));
            // Only the uid is added to the message shown to the user. The full pay info goes to
            // the error log.
            message += ",msg:" + "uid:" + payInfo.getUid();
            // The payment needs to be notified with the result, when it is a mistake, you must notify
            onPayFail(message);
            LogUtil.error("pay接口参数异常：" + payInfo.toString());
            onRemove();
            return false;
        }
        return true;
    }

    /**
     * Respond to the startPay, initialize the P and view
     *
     * @param activity
     */
    public void startPay(Activity activity, WyPayInfo wyPayInfo, String wyOrderId, boolean isCoinPay) {
        // Set before show, so onCreate, which runs when the dialog is added, sees this payment's
        // data.
        payInfo = wyPayInfo;
        orderId = wyOrderId;
        WyMiddle.mIsCoinPay = isCoinPay;
        if (activity != null) {
            // Show payment view
            instance.show(activity.getFragmentManager(), "pay");
            // Not cancellable: back and outside taps do not dismiss it. Only onRemove does.
            instance.setCancelable(false);
        } else {
            // A null activity only toasts and logs. onPayFail is not called, so the host callback
            // is not notified on this path.
            int res = SdkUtils.getResourceId("wy_pay_parameter_error", "string");
            ToastUtils.showShortToast(SdkUtils.getStringById(res));
            LogUtil.error("支付参数异常，检测到空值参数");
        }
    }

    @Override
    public void onOrderCreated(ResultCreateOrderBody resultCreateOrderBody) {
        LocalPayFragment payFragment = LocalPayFragment.newInstance();

        Bundle bundle = new Bundle();
        // The pay info goes in under the literal key "paymentInfo". The order body and its id use
        // keys read from string resources.
        bundle.putParcelable("paymentInfo", payInfo);
        bundle.putSerializable(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_info", "string")), resultCreateOrderBody);
        // getOrder() is non-null here because OrderPresenterImpl calls onOrderCreated only after
        // checking it.
        bundle.putString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")), resultCreateOrderBody.getOrder().getId());

        payFragment.setArguments(bundle);

        LocalPayModel payModel = new LocalPayModel();
        LocalPayPresenter payPresenter = new LocalPayPresenter(payModel, payFragment);
        // Display payment window
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        int res = SdkUtils.getResourceId("wy_base_fragment", "id");
        transaction.replace(res, payFragment);

        // Allows the replacement even after the activity state has been saved, at the cost of the
        // change being lost if that state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Left empty. The presenter lives only as a local in onCreate.
     */
    @Override
    public void setPresenter(OrderPresenter presenter) {
    }

    @Override
    public void onPayFail(String message) {
        if (WyMiddle.sPayCallbackListener != null) {
            // Notify payment failure
            int res = SdkUtils.getResourceId("wy_pay_fail", "string");
            // The host callback always gets the generic wy_pay_fail text. The detailed message is
            // shown to the user only in the dialog or the toast.
            WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(res));
        }
        // 显示悬浮球
        InitUtil.isShowCenterBall = true;
        WyMiddle.showCenterBall();
        // Pay failed
        Activity activity = null;
        // Falls back to WyMiddle.mainActivity when this fragment is no longer attached. With
        // neither available, the message becomes a long toast.
        if (getActivity() != null) {
            activity = getActivity();
        } else if (WyMiddle.mainActivity != null) {
            activity = WyMiddle.mainActivity;
        }
        if (activity != null) {
            CommonDialog dialog = new CommonDialog(activity, true,
                    SdkUtils.getResourceId("wy_my_dialog", "style"),
                    message,
                    new CommonDialog.OnCloseListener() {
                        @Override
                        public void onClick(Dialog dialog, boolean confirm) {
                            dialog.dismiss();
                        }
                    });

            dialog.setSureText(SdkUtils.getStringById(SdkUtils.getResourceId("wy_game_confirm", "string")));
            // Empty cancel and title texts leave a message with a single confirm button.
            dialog.setCancelText("");
            dialog.setTitleText("");
            dialog.show();
        } else {
            ToastUtils.showLongToast(message);
        }
        // Runs on every failure, so the singleton is dismissed and cleared even when this is
        // called from checkPayInfo or onCreate.
        onRemove();
    }

    @Override
    public WyPayInfo getPayInfo() {
        // Returns the stored pay info, or null when startPay has not supplied one.
        if (payInfo != null) {
            return payInfo;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int res = SdkUtils.getResourceId("wy_transparent_theme", "style");
        // No frame and a transparent theme, so only the inflated layout and the child pay fragment
        // are visible.
        setStyle(STYLE_NO_FRAME, res);

        if (payInfo != null) {
            // Coin payments skip the field check. A failed check has already reported and removed
            // the dialog, so the method just returns.
            if (!WyMiddle.mIsCoinPay && !checkPayInfo()) {
                return;
            }

            OrderRepositoryImpl payRepository = new OrderRepositoryImpl();
            OrderPresenterImpl payPresenter = new OrderPresenterImpl(this, payRepository);
            // Starts the create-order request. Its result comes back through onOrderCreated or
            // onPayFail.
            payPresenter.start();
        } else {
            int res1 = SdkUtils.getResourceId("wy_input_completely", "string");
            String message = SdkUtils.getStringById(res1);
            message += ",msg:mWyPayInfo is null";
            // A null payInfo shows a toast and then goes through onPayFail, which also shows the
            // dialog and removes the instance.
            showMsg(message);
            onPayFail(message);
            message = "pay接口onCreate参数异常,mWyPayInfo is null,wyOrderId:" + orderId;
            LogUtil.error(message);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = SdkUtils.getResourceId("wy_dialog_pay", "layout");
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Dismisses through the static reference and nulls it. Fields of this object are not reset,
     * but the next getInstance builds a new one.
     */
    public void onRemove() {
        if (instance != null) {
            instance.dismiss();
            instance = null;
        }
    }

    public void showMsg(String string) {
        ToastUtils.showLongToast(string);
    }
}
