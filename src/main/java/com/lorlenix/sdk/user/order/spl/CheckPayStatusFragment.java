/*
 * Shows the wait-for-payment screen once a payment has been handed off, and decides whether it
 * succeeded. Either pay button swaps the buttons for a countdown. When an order id arrived in the
 * arguments, it also starts a daemon Timer that posts message 1 every 2 seconds to a Handler
 * wrapping an OrderPollHandler. checkOrder queries the order and reports to the stored listener;
 * through PollResultListener a success sets paid, and failures raise the static failCount up to
 * the chosen limit. onPayFinished stops the countdown and polling, tells
 * WyMiddle.sPayCallbackListener success or failure by paid, and removes the pay dialog. pollTimer,
 * pollTask and failCount are static, so every instance shares them.
 */
package com.lorlenix.sdk.user.order.spl;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.WyMiddle;
import com.lorlenix.sdk.api.WyObserver;
import com.lorlenix.sdk.api.listener.CallBackListener;
import com.lorlenix.sdk.base.BaseFragment;
import com.lorlenix.sdk.base.SdkConfig;
import com.lorlenix.sdk.fusion.FusionUtil;
import com.lorlenix.sdk.net.result.ResultCheckOrder.ResultCheckOrder;
import com.lorlenix.sdk.net.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.sdk.utils.ApiClient;
import com.lorlenix.sdk.utils.LogUtil;
import com.lorlenix.sdk.utils.RequestFactory;
import com.lorlenix.sdk.utils.SdkUtils;
import com.lorlenix.sdk.utils.ToastUtils;
import com.lorlenix.sdk.utils.ViewUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CheckPayStatusFragment extends BaseFragment implements View.OnClickListener {
    private RelativeLayout payStatusLayout;
    private LinearLayout adkPayLayout;
    private LinearLayout countDownLayout;

    private TextView cancelPayText;
    private TextView completePayText;
    private TextView countDownText;
    private TextView customerServiceText;
    /**
     * Filled from the arguments in onCreateView; null or empty here means startCheckOrder runs
     * only the countdown, with no polling.
     */
    private String orderId = "";
    private CountDownTimer countDownTimer;
    /**
     * Package-private so PollResultListener can set it; only that success path sets it true, and
     * onPayFinished reads it to pick the success or fail callback.
     */
    boolean paid = false;
    /**
     * Failed-poll counter shared by all instances; PollResultListener compares it with the
     * handler's limit using ==, and it is reset to 0 when that limit is hit and when the countdown
     * ends.
     */
    static int failCount = 0;
    /**
     * A null pollTimer means no polling runs; onPayFinished cancels and nulls both so a later
     * startPolling can schedule again.
     */
    private static Timer pollTimer;
    private static TimerTask pollTask;
    /**
     * Replaced on every checkOrder call, and the response code reads this field, so a pending
     * response reports to whichever listener was passed last.
     */
    private CallBackListener<String> callback;

    /**
     * Views are found by resource name through SdkUtils.getResourceId; the three text views all
     * route taps to onClick.
     */
    private void bindViews(View layout) {
        payStatusLayout = (RelativeLayout) layout.findViewById(SdkUtils.getResourceId("wy_pay_status_ly", "id"));
        adkPayLayout = (LinearLayout) layout.findViewById(SdkUtils.getResourceId("wy_adk_pay_ly", "id"));
        countDownLayout = (LinearLayout) layout.findViewById(SdkUtils.getResourceId("wy_count_down_pb_ly", "id"));
        cancelPayText = (TextView) layout.findViewById(SdkUtils.getResourceId("wy_already_cancel_pay_tv", "id"));
        completePayText = (TextView) layout.findViewById(SdkUtils.getResourceId("wy_already_complete_pay_tv", "id"));
        countDownText = (TextView) layout.findViewById(SdkUtils.getResourceId("wy_count_down_tv", "id"));

        customerServiceText = (TextView) layout.findViewById(SdkUtils.getResourceId("wy_please_call_customer_q_tv", "id"));
        customerServiceText.setOnClickListener(this);
        cancelPayText.setOnClickListener(this);
        completePayText.setOnClickListener(this);
        // The customer-service line shows the localized label with SdkConfig.customerServiceQq
        // appended; with no id it is GONE, so it can't be tapped.
        if (!TextUtils.isEmpty(SdkConfig.customerServiceQq)) {
            String text = SdkUtils.getStringById(SdkUtils.getResourceId("wy_contact_customer_q", "string"));
            customerServiceText.setText(text + SdkConfig.customerServiceQq);
        } else {
            customerServiceText.setVisibility(View.GONE);
        }

        ViewUtil.adaptView(payStatusLayout);
        ViewUtil.adaptView(adkPayLayout);
        ViewUtil.adaptView(countDownLayout);
        ViewUtil.adaptButton(completePayText);
        ViewUtil.adaptButton(cancelPayText);
        ViewUtil.adaptView(customerServiceText);
    }

    private void startPolling(final String orderId, final int failureLimit) {
        // Handler(Callback) binds to the calling thread's Looper; startPolling runs from onClick
        // on the main thread, so message 1 sent from the Timer thread is handled there.
        Handler handler = new Handler(new OrderPollHandler(this, orderId, failureLimit));


        // Only one poller exists at a time: a second tap while polling adds no timer, and the
        // Handler built above is then unused.
        if (pollTimer == null) {
            pollTask = new TimerTask() {
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };

            pollTimer = new Timer(true);
            //延时500毫秒执行，然后每2秒执行一次
            pollTimer.schedule(pollTask, 500, 2 * 1000);
        }
    }

    /**
     * The countdown length is the integer resource wy_check_order_refresh in seconds times 1000,
     * e.g. 30 gives 30000 ms with a tick each second.
     */
    private void startCheckOrder(int failureLimit) {
        LogUtil.debug("startCheckOrder：" + failureLimit);
        adkPayLayout.setVisibility(View.GONE);
        countDownLayout.setVisibility(View.VISIBLE);

        int timeSecond = SdkUtils.getInteger(SdkUtils.getResourceId("wy_check_order_refresh", "integer")) * 1000;
        countDownTimer = new CountDownTimer(timeSecond, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds left, e.g. 29400 ms shows 29.
                countDownText.setText(millisUntilFinished / 1000 + "");
            }

            public void onFinish() {
                // Resetting failCount lets the next check start from zero; paid is still false
                // unless a success came in, so the fail callback fires.
                failCount = 0;
                onPayFinished();
            }
        }.start();

        // Without an order id, only the countdown ends the screen.
        if (!(orderId == null || orderId.equals(""))) {
            // 启动轮询任务
            startPolling(orderId, failureLimit);
        }

    }

    private void finishPayActivity() {
        WyMiddle.removePayDialog();
    }

    /**
     * Called by the countdown's onFinish and by PollResultListener. Each timer is nulled after
     * cancel, so a repeat call skips cancelling, but it still fires the callback and removes the
     * dialog again.
     */
    final void onPayFinished() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (paid) {
            if (WyMiddle.sPayCallbackListener != null) {
                WyMiddle.sPayCallbackListener.onSuccess(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_success", "string")));
            }
        } else {
            if (WyMiddle.sPayCallbackListener != null) {
                WyMiddle.sPayCallbackListener.onFail(SdkUtils.getStringById(SdkUtils.getResourceId("wy_pay_fail", "string")));
            }
        }


        finishPayActivity();
    }

    /**
     * The listener gets onSuccess("success") only when status is "ok" and pay_status is "1". It
     * gets onFail("fail") for pay_status "0", a non-ok status, a null body, an exception or a
     * network error. Any other pay_status, including a missing order, calls neither.
     */
    public void checkOrder(String wyOrderId, CallBackListener<String> listener) {
        this.callback = listener;
        //订单查询
        ApiClient.getInstance().checkOrder(RequestFactory.getInstance().buildCheckOrderBody(wyOrderId), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull ResponseBody result) {
                super.onNext(result);
                try {
                    ResultCheckOrderBody resultBody = getBody(ResultCheckOrderBody.class);
                    if (resultBody != null) {
                        // A null status throws NullPointerException here, which the catch below
                        // turns into onFail.
                        if (resultBody.getStatus().equals("ok")) {
                            ResultCheckOrder order = resultBody.getOrder();
                            // Defaults of "" keep the equals checks below from hitting null; a
                            // missing order leaves payStatus "", matching neither branch.
                            String newOrderId = "";
                            String amount = "";
                            String payStatus = "";
                            String note = "";
                            if (order != null) {
                                if (resultBody.getOrder().getId() != null)
                                    newOrderId = resultBody.getOrder().getId();

                                if (resultBody.getOrder().getAmount() != null)
                                    amount = resultBody.getOrder().getAmount();

                                if (resultBody.getOrder().getPay_status() != null)
                                    payStatus = resultBody.getOrder().getPay_status();

                                if (resultBody.getOrder().getReport() != null)
                                    note = resultBody.getOrder().getReport();
                            }

                            if (payStatus.equals("1")) {
                                // The order is reported through fusionPayAction only for report
                                // "1" outside the original package, and only if OrderRecordStore
                                // doesn't hold the id yet. The id is added before reporting, so
                                // later polls returning the same id skip the report.
                                if (note.equals("1") && !FusionUtil.getInstance().isOriginalPackage() && !OrderRecordStore.getInstance().contains(newOrderId)) {
                                    // 将新生成的orderId添加到本地集合中
                                    OrderRecordStore.getInstance().add(newOrderId);
                                    FusionUtil.getInstance().fusionPayAction(newOrderId, SdkConfig.payProductName, amount);
                                    // The store is written out only when orderRecordSwitch is "1";
                                    // otherwise the id is just added in memory.
                                    if (SdkConfig.orderRecordSwitch.equals("1")) {
                                        // 存储目前集合中所有orderId
                                        OrderRecordStore.getInstance().save();
                                        LogUtil.debug("新的orderId: " + newOrderId + " 已存入集合");
                                    }
                                } else {
                                    // This branch also runs when report isn't "1" or the package
                                    // is original, not only for ids already stored.
                                    if (SdkConfig.orderRecordSwitch.equals("1")) {
                                        LogUtil.debug("orderId: " + newOrderId + " 已存在，无需重复处理");
                                    }
                                }
                                LogUtil.debug("report:" + note);
                                // Success is reported whether or not the order was reported above.
                                if (callback != null) {
                                    callback.onSuccess("success");
                                }
                            } else if (payStatus.equals("0")) {
                                if (callback != null) {
                                    callback.onFail("fail");
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail("fail");
                            }
                            LogUtil.error(resultBody.getErrmsg());
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail("fail");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFail("fail");
                    }
                }

            }

            @Override
            public void onError(@NonNull Throwable e) {
                // A network error is also reported as a failed check, so it counts toward the
                // failure limit.
                super.onError(e);
                LogUtil.debug("订单查询错误，请检查");
                if (callback != null) {
                    callback.onFail("fail");
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(SdkUtils.getResourceId("wy_dialog_check_order", "layout"), container, false);
        layout.setOnTouchListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // getString returns null when the key is absent; the check in startCheckOrder covers
            // null.
            orderId = bundle.getString(SdkUtils.getStringById(SdkUtils.getResourceId("wy_order_id", "string")));
            // The shared id is cleared once this screen holds its own copy.
            WyMiddle.wyOrderId = "";
        }
        bindViews(layout);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is taken so the key listener below receives key events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key's ACTION_UP is consumed, so back can't close this screen while
                // the view has focus; every other event passes on.
                if (KeyEvent.ACTION_UP == event.getAction() && KeyEvent.KEYCODE_BACK == keyCode) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
        // Both pay buttons start the same check; the value is the number of failed polls that
        // ends it.
        int failureLimit = -1;
        if (v.getId() == SdkUtils.getResourceId("wy_already_cancel_pay_tv", "id")) {
            // The cancel button ends as unpaid after 2 failures and the complete button after 6,
            // unless the countdown ends first.
            failureLimit = 2;
        } else if (v.getId() == SdkUtils.getResourceId("wy_already_complete_pay_tv", "id")) {
            failureLimit = 6;
        } else if (v.getId() == SdkUtils.getResourceId("wy_please_call_customer_q_tv", "id")) {
            try {
                // The chat link is built from SdkConfig.customerServiceQq;
                // ActivityNotFoundException means no installed app handles the scheme, so a toast
                // is shown instead.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + SdkConfig.customerServiceQq + "&version=1";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                ToastUtils.showShortToast(SdkUtils.getStringById(SdkUtils.getResourceId("wy_check_client_install", "string")));
            }
            // Returning early keeps this tap from starting an order check.
            return;
        } else {
            return;
        }
        startCheckOrder(failureLimit);
    }
}
