package com.lorlenix.sdk.base;

/**
 * The view side of a presenter/view pair, given its presenter through setPresenter.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
