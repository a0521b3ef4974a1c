/*
 * Shows alert dialogs on MainActivity: showMessage has one button and showConfirm has two. A click
 * on each button is forwarded to a DialogListener's onClick, which takes no arguments. AlertDialog
 * buttons close the dialog after the click. Android requires dialogs to be built and shown on the
 * main thread, so both methods must be called there.
 */
package com.pellalix.nativeaccess;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pellalix.MainActivity;

public final class DialogManager {
    public static void showMessage(
            final String title,
            final String message,
            final String buttonText,
            final DialogListener buttonListener
    ) {
        // The listener is read only when the button is clicked, so a null buttonListener fails at
        // click time rather than here.
        DialogInterface.OnClickListener clickButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                buttonListener.onClick();
            }
        };
        MainActivity act = MainActivity.Get();
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, clickButtonListener);
        builder.create().show();
    }

    public static void showConfirm(
            final String title,
            final String message,
            final String okButtonText,
            final DialogListener okButtonListener,
            final String noButtonText,
            final DialogListener noButtonListener
    ) {
        DialogInterface.OnClickListener clickOKButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                okButtonListener.onClick();
            }
        };
        DialogInterface.OnClickListener clickNoButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                noButtonListener.onClick();
            }
        };
        MainActivity act = MainActivity.Get();
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(message);
        // The positive button triggers okButtonListener and the negative button triggers
        // noButtonListener. Dismissing with Back or by touching outside the dialog calls neither
        // listener.
        builder.setPositiveButton(okButtonText, clickOKButtonListener);
        builder.setNegativeButton(noButtonText, clickNoButtonListener);
        builder.create().show();
    }
}
