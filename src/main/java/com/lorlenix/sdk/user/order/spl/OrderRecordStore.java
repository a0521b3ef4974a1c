/*
 * Keeps a process-wide set of reported paid-order ids, read from preferences on the first
 * getInstance and written back as one comma-joined string. Ids added with add are held in memory
 * only until save is called.
 */
package com.lorlenix.sdk.user.order.spl;

import android.text.TextUtils;

import com.lorlenix.sdk.utils.SharedPrefUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Ids of paid orders already reported, loaded from and saved to the SDK's preferences.
 */
class OrderRecordStore {
    private static final String KEY = "wyOrderRecord";
    private static OrderRecordStore instance;
    /**
     * LinkedHashSet drops repeated ids and keeps insertion order, so adding a, b, a saves "a,b".
     */
    private final Set<String> ids = new LinkedHashSet<>();

    private OrderRecordStore() {
        String saved = SharedPrefUtils.getInstance().getString(KEY);
        // When nothing is saved yet the set stays empty, rather than holding one empty id.
        if (!TextUtils.isEmpty(saved)) {
            ids.addAll(Arrays.asList(saved.split(",")));
        }
    }

    static synchronized OrderRecordStore getInstance() {
        if (instance == null) {
            instance = new OrderRecordStore();
        }
        return instance;
    }

    boolean contains(String orderId) {
        return ids.contains(orderId);
    }

    void add(String orderId) {
        ids.add(orderId);
    }

    void save() {
        SharedPrefUtils.getInstance().putString(KEY, TextUtils.join(",", ids));
    }
}
