/*
 * Registers itself with the view through setPresenter during construction, so the view holds its
 * presenter before start is called.
 */
package com.lorlenix.sdk.subscribe.MiniGame.dialog;

public class MiniGamePresenter implements MiniGame.Presenter {
    public MiniGamePresenter(MiniGame.View view, MiniGame.Model model) {
        view.setPresenter(this);
    }

    /**
     * Nothing is loaded up front: the mini game's web page does the work and the model's order
     * call has no caller yet.
     */
    @Override
    public void start() {
    }
}
