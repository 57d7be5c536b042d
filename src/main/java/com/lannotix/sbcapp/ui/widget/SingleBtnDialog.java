/*
 * An AlertDialog with one OK button and a chainable setMessage.
 */
package com.lannotix.sbcapp.ui.widget;

import android.app.AlertDialog;
import android.content.Context;

import com.prinonex.remotecamera.R;

/**
 * A message with one OK button that closes it.
 */
public class SingleBtnDialog extends AlertDialog {

    public SingleBtnDialog(Context context) {
        super(context);
        // The empty listener is enough, as AlertDialog dismisses itself on any button click.
        setButton(BUTTON_POSITIVE, context.getString(R.string.ok), (dialog, which) -> { });
    }

    public SingleBtnDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }
}
