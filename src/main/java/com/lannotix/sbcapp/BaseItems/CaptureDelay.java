/*
 * Labels the camera's capture delay for the UI through IntProperty: the SDK value in milliseconds
 * becomes whole seconds, and 0 becomes the app's off text.
 */
package com.lannotix.sbcapp.BaseItems;

import android.content.Context;

import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.ICatchWificamProperty;
import com.prinonex.remotecamera.R;

/**
 * The delay before a photo is taken, held in milliseconds and shown in seconds ("off", "2s").
 */
public class CaptureDelay extends IntProperty {
    private final Context context;

    public CaptureDelay(ICatchWificamProperty property, Context context) {
        super(property, CameraProperties.CAPTURE_DELAY);
        this.context = context;
    }

    @Override
    String label(int value) {
        // Integer division drops the fraction, e.g. 2500 ms shows as "2s".
        return value == 0 ? context.getString(R.string.off) : value / 1000 + "s";
    }

    public String getCurrentUiStringInPreview() {
        return currentLabel();
    }

    /**
     * Label order follows the camera's supported list, so a picked position can go straight to
     * setValueByPosition.
     */
    public String[] getValueList() {
        return labels();
    }
}
