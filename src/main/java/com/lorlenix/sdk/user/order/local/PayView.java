/*
 * The pay-method screen: it receives either the pay result to act on or a server popup to show
 * first, each with pay type, url and jump flag.
 */
package com.lorlenix.sdk.user.order.local;

import com.lorlenix.sdk.base.BaseView;
import com.lorlenix.sdk.net.result.ResultOrderExtra.ResultOrderExtraPopup;

/**
 * 支付方式选择界面
 */
public interface PayView extends BaseView<PayPresenter> {

    void onPayResult(String type, String url, String isJumpUrl);

    void showPopupDialog(ResultOrderExtraPopup popup, String payType, String url, String isJumpUrl);
}
