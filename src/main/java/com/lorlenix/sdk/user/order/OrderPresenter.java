package com.lorlenix.sdk.user.order;

import com.lorlenix.sdk.base.BasePresenter;

/**
 * 创建订单
 */
public interface OrderPresenter extends BasePresenter {
}
