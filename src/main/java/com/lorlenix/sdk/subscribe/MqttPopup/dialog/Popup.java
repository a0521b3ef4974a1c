/*
 * Declares the contracts for the popup screen: a view that can show a message, an empty presenter,
 * and a model that places an order from a WyPayInfo and reports the raw response body to an
 * Observer.
 */
package com.lorlenix.sdk.subscribe.MqttPopup.dialog;

import io.reactivex.Observer;
import okhttp3.ResponseBody;
import com.lorlenix.sdk.api.info.WyPayInfo;
import com.lorlenix.sdk.base.BasePresenter;
import com.lorlenix.sdk.base.BaseView;

public interface Popup {

    interface View extends BaseView<Presenter> {

        void showMsg(String msg);
    }

    interface Presenter extends BasePresenter {

    }

    interface Model {

        void createOrder(WyPayInfo wyPayInfo, Observer<ResponseBody> observer);

    }
}
