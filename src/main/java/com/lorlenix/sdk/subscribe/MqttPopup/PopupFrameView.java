/*
 * Keeps a stack of PopupDialogFrame instances: add shows a new frame and pushes it, and remove
 * pops from the end so the newest closes first. A frame is told to remove itself only while it is
 * still added, so a popup already closed elsewhere is simply dropped from the list.
 */
package com.lorlenix.sdk.subscribe.MqttPopup;

import android.app.Activity;

import com.lorlenix.sdk.subscribe.MqttPopup.dialog.PopupDialogFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * The web popups opened by command URLs, newest on top; each is a PopupDialogFrame.
 */
public class PopupFrameView {
    private final List<PopupDialogFrame> frames = new ArrayList<>();

    public static PopupFrameView get() {
        return new PopupFrameView();
    }

    /**
     * Opens one more popup over the activity (null: the game activity). closeDocker closes the
     * user-centre sidebar first.
     */
    public PopupFrameView add(Activity activity, int width, int height, String url, boolean shadeClose, boolean alpha,
                              boolean closeButton, String landscape, boolean closeDocker, boolean canBack) {
        PopupDialogFrame frame = new PopupDialogFrame();
        frame.showPopupDialog(activity, width, height, url, shadeClose, alpha, closeButton, landscape, closeDocker,
                canBack, "", null);
        frames.add(frame);
        return this;
    }

    /**
     * Closes the top popup, or every popup when clearList is true.
     */
    public void remove(boolean clearList) {
        while (!frames.isEmpty()) {
            PopupDialogFrame frame = frames.remove(frames.size() - 1);
            if (frame.isAdded()) {
                frame.onRemove();
            }
            // Without clearList the loop runs once, so three open frames leave two; with it all
            // three go and the list ends empty.
            if (!clearList) {
                break;
            }
        }
    }
}
