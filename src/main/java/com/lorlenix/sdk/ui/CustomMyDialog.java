/*
 * A dialog with an optional title, scrolling content and one to three buttons. buttonMode chooses
 * which button views and separator views stay visible and which listeners get wired. The
 * constructor stores every value, and onCreate reads them once. An empty label keeps the layout's
 * own text, and a null listener is swapped for one that only dismisses. disableBackKey can be
 * called to stop the back key from closing the dialog.
 */
package com.lorlenix.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.sdk.utils.SdkUtils;

public class CustomMyDialog extends Dialog {
    private String title, content, button1Text, button2Text, button3Text, button2BackText;
    private View.OnClickListener button1Listener, button2Listener, button3Listener;
    /**
     * The switch handles 1, 2 and 3. Any other value matches no case, so every view keeps its
     * layout visibility and no button gets a listener.
     */
    private int buttonMode = 2;

    public CustomMyDialog(int buttonMode, Context context, String title, String content, View.OnClickListener button1Listener, View.OnClickListener button2Listener, View.OnClickListener button3Listener, String button1Text, String button2Text, String button3Text) {
        super(context, SdkUtils.getResourceId("wy_my_dialog", "style"));
        this.title = title;
        this.content = content;
        this.button1Text = button1Text;

        this.button2Text = button2Text;
        // A copy of button2Text that labels button2BackTx, the view mode 3 shows in place of
        // button2Tx.
        this.button2BackText = button2Text;

        this.button3Text = button3Text;
        this.button1Listener = button1Listener;
        this.button2Listener = button2Listener;
        this.button3Listener = button3Listener;
        this.buttonMode = buttonMode;
    }

    /**
     * Only the release of the back key is consumed by returning true; the press and all other keys
     * return false and keep their default handling.
     */
    public void disableBackKey() {
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkUtils.getResourceId("wy_custom_my_dialog", "layout"));

        TextView titleTx = findViewById(SdkUtils.getResourceId("wy_my_dialog_title_tv", "id"));
        TextView contentTx = findViewById(SdkUtils.getResourceId("wy_my_dialog_content_tv", "id"));

        TextView button1Tx = findViewById(SdkUtils.getResourceId("wy_my_dialog_button1_tx", "id"));
        TextView button2Tx = findViewById(SdkUtils.getResourceId("wy_my_dialog_button2_tx", "id"));
        TextView button2BackTx = findViewById(SdkUtils.getResourceId("wy_my_dialog_button2_back_tx", "id"));
        TextView button3Tx = findViewById(SdkUtils.getResourceId("wy_my_dialog_button3_tx", "id"));

        View button1View = findViewById(SdkUtils.getResourceId("wy_my_dialog_button1_view", "id"));
        View button2View = findViewById(SdkUtils.getResourceId("wy_my_dialog_button2_view", "id"));
        View button3View = findViewById(SdkUtils.getResourceId("wy_my_dialog_button3_view", "id"));

        // Lets long content scroll inside its own view rather than growing the dialog.
        contentTx.setMovementMethod(ScrollingMovementMethod.getInstance());

        // A missing title or missing content removes that view with GONE, so it takes up no space.
        if (!TextUtils.isEmpty(title)) {
            titleTx.setText(title);
        } else {
            titleTx.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(content)) {
            contentTx.setText(content);
        } else {
            contentTx.setVisibility(View.GONE);
        }

        // Labels are set for all buttons whatever the mode; the switch decides which of them stay
        // visible.
        if (!TextUtils.isEmpty(button1Text)) {
            button1Tx.setText(button1Text);
        }

        if (!TextUtils.isEmpty(button2Text)) {
            button2Tx.setText(button2Text);
        }
        // Gets the same text as button2Tx, since both come from the one constructor argument.
        if (!TextUtils.isEmpty(button2BackText)) {
            button2BackTx.setText(button2BackText);
        }

        if (!TextUtils.isEmpty(button3Text)) {
            button3Tx.setText(button3Text);
        }

        switch (buttonMode) {
            // Mode 1 keeps only button1Tx and hides all three separator views along with the other
            // button texts.
            case 1:
                button1View.setVisibility(View.GONE);
                button2View.setVisibility(View.GONE);
                button3View.setVisibility(View.GONE);
                button2Tx.setVisibility(View.GONE);
                button2BackTx.setVisibility(View.GONE);
                button3Tx.setVisibility(View.GONE);
                // A null listener becomes one that only dismisses, so the visible button is never
                // inert.
                if (button1Listener == null) button1Listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                };
                button1Tx.setOnClickListener(button1Listener);

                // Replaces the layout's background on each visible button with the square shape.
                button1Tx.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
                break;
            // Mode 2 keeps button1Tx, button2Tx and button1View, and gives each button its own
            // listener or the dismiss default.
            case 2:
                button2View.setVisibility(View.GONE);
                button3View.setVisibility(View.GONE);
                button2BackTx.setVisibility(View.GONE);
                button3Tx.setVisibility(View.GONE);
                if (button1Listener == null) button1Listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                };
                button1Tx.setOnClickListener(button1Listener);
                if (button2Listener == null) button2Listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                };
                button2Tx.setOnClickListener(button2Listener);

                button1Tx.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
                button2Tx.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
                break;
            // Mode 3 hides button1View and button2Tx and shows button2BackTx instead. button1Tx,
            // button2BackTx and button3Tx stay, with button2View and button3View.
            case 3:
                button1View.setVisibility(View.GONE);

                button2Tx.setVisibility(View.GONE);

                if (button1Listener == null) button1Listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                };
                button1Tx.setOnClickListener(button1Listener);

                if (button2Listener == null) button2Listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                };
                // button2Listener is attached to button2BackTx here, not to the hidden button2Tx.
                button2BackTx.setOnClickListener(button2Listener);

                if (button3Listener == null) button3Listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                };
                button3Tx.setOnClickListener(button3Listener);

                button1Tx.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
                button2BackTx.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
                button3Tx.setBackgroundResource(SdkUtils.getResourceId("wy_shape_btn_square", "drawable"));
                break;
        }
    }
}
