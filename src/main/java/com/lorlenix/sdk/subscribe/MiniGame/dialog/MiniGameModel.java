package com.lorlenix.sdk.subscribe.MiniGame.dialog;

import com.lorlenix.sdk.user.order.OrderRepositoryImpl;

/**
 * Creates orders the way the pay dialog does.
 */
public class MiniGameModel extends OrderRepositoryImpl implements MiniGame.Model {
}
