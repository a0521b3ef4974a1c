package com.lorlenix.sdk.subscribe.MqttPopup.dialog;

import com.lorlenix.sdk.user.order.OrderRepositoryImpl;

/**
 * Creates orders the way the pay dialog does.
 */
public class PopupModel extends OrderRepositoryImpl implements Popup.Model {
}
