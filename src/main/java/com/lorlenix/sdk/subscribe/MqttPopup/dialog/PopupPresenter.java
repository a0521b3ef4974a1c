/*
 * Hands itself to the view through setPresenter in the constructor, so the view is wired to it as
 * soon as it exists.
 */
package com.lorlenix.sdk.subscribe.MqttPopup.dialog;

public class PopupPresenter implements Popup.Presenter {
    public PopupPresenter(Popup.View view, Popup.Model model) {
        view.setPresenter(this);
    }

    /**
     * Nothing is loaded up front: the popup's web page does the work and the model's order call
     * has no caller yet.
     */
    @Override
    public void start() {
    }
}
