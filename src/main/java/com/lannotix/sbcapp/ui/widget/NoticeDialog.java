/*
 * An AlertDialog with a cancel button labelled from the platform strings, plus a chainable message
 * and positive button.
 */
package com.lannotix.sbcapp.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * A question with two buttons: the positive one runs its callback, cancel just closes.
 */
public class NoticeDialog extends AlertDialog {

    public NoticeDialog(Context context) {
        super(context);
        // The listener is empty because AlertDialog dismisses itself after any of its buttons is
        // clicked.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialog, which) -> { });
    }

    public NoticeDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public NoticeDialog setPositiveButton(String text, ConfirmCallback callback) {
        // A second call replaces the earlier positive button and its callback.
        setButton(BUTTON_POSITIVE, text, (dialog, which) -> callback.onConfirm());
        return this;
    }
}
