/*
 * Labels time-lapse recording lengths from the camera in minutes, with UNLIMITED shown as an
 * infinity sign; getCurrentValue returns that label text, not the number.
 */
package com.lannotix.sbcapp.BaseItems;

import android.content.Context;

import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.ICatchWificamProperty;
import com.prinonex.remotecamera.R;

/**
 * How long a time-lapse recording runs before the camera stops it, in minutes; 0xFFFF is unlimited.
 */
public class TimeLapseDuration extends IntProperty {
    public static final int UNLIMITED = 0xFFFF;
    private final Context context;

    public TimeLapseDuration(ICatchWificamProperty property, Context context) {
        super(property, CameraProperties.TIME_LAPSE_DURATION);
        this.context = context;
    }

    @Override
    String label(int value) {
        // E.g. 30 gives "30 " plus the app's minute text; 65535 gives "∞".
        return value == UNLIMITED ? "∞" : value + " " + context.getString(R.string.minute);
    }

    public String getCurrentValue() {
        return currentLabel();
    }

    public String[] getValueStringList() {
        return labels();
    }
}
