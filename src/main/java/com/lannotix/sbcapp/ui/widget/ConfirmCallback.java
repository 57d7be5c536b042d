/*
 * The action NoticeDialog runs when its positive button is clicked.
 */
package com.lannotix.sbcapp.ui.widget;

public interface ConfirmCallback {
    void onConfirm();
}
