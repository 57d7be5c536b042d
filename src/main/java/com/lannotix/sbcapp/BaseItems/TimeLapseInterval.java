/*
 * Labels time-lapse intervals, which the camera gives in seconds, as seconds below a minute and
 * whole minutes from there up.
 */
package com.lannotix.sbcapp.BaseItems;

import android.content.Context;

import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.ICatchWificamProperty;
import com.prinonex.remotecamera.R;

/**
 * The time between two time-lapse frames, held in seconds and shown as "off", "5s" or "1 minute".
 */
public class TimeLapseInterval extends IntProperty {
    private final Context context;

    public TimeLapseInterval(ICatchWificamProperty property, Context context) {
        super(property, CameraProperties.TIME_LAPSE_INTERVAL);
        this.context = context;
    }

    @Override
    String label(int value) {
        // Checked first so 0 shows the off text instead of "0s".
        if (value == 0) {
            return context.getString(R.string.off);
        }
        // Minutes use integer division: 90 seconds shows as 1 minute and 45 as "45s";
        // getCurrentValue returns this label, not the number.
        return value < 60 ? value + "s" : value / 60 + " " + context.getString(R.string.minute);
    }

    public String getCurrentValue() {
        return currentLabel();
    }

    public String[] getValueStringList() {
        return labels();
    }
}
