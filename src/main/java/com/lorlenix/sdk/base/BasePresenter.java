package com.lorlenix.sdk.base;

/**
 * The presenter side of the SDK's presenter/view pairs, started by its view.
 */
public interface BasePresenter {
    void start();
}
