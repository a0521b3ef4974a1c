/*
 * Lets subclasses read a server response more than once. onNext stores the raw value and clears
 * the cached text. getBody then reads a ResponseBody into a string once, caches it, and parses the
 * cached text with Gson on each call.
 */
package com.lorlenix.sdk.api;

import com.google.gson.Gson;
import com.lorlenix.sdk.utils.LogUtil;

import java.io.IOException;

import io.reactivex.Observer;
import okhttp3.ResponseBody;

/**
 * Base observer of the SDK's server calls. onNext only keeps the response; getBody reads it on
 * first use and parses it with Gson, so a subclass may also read the body itself instead.
 */
public abstract class WyObserver<T> implements Observer<T> {
    private final String tag;
    /**
     * The last value passed to onNext; getBody reads it only when it is a ResponseBody.
     */
    private T response;
    /**
     * The cached body text; null means it has not been read yet, or reading failed.
     */
    private String bodyText;

    public WyObserver() {
        this("");
    }

    public WyObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public void onNext(T t) {
        response = t;
        // The cache is cleared so that a new response is read again and not parsed from the
        // previous text.
        bodyText = null;
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.logError(tag + " request failed:" + e);
    }

    @Override
    public void onComplete() {
    }

    /**
     * The response parsed as cls, or null when there is no response or it cannot be read.
     */
    public <E> E getBody(Class<E> cls) {
        // A ResponseBody stream can be read only once, so the text is cached; a second getBody
        // call, even with another class, parses the same text instead of reading an empty stream.
        if (bodyText == null && response instanceof ResponseBody) {
            try {
                bodyText = ((ResponseBody) response).string();
            } catch (IOException e) {
                LogUtil.logError(tag + " read response failed:" + e);
            }
        }
        // A failed read or a non-ResponseBody value gives null; text Gson cannot parse throws to
        // the caller, which InitUtil catches.
        return bodyText == null ? null : new Gson().fromJson(bodyText, cls);
    }
}
