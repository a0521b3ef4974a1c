package com.lorlenix.sdk.api.listener;

/**
 * The game's result callback: one success value, or a failure message.
 */
public interface CallBackListener<T> {
    void onSuccess(T t);

    void onFail(String msg);
}
