/*
 * Shows the camera's exposure compensation, stored in thousandths of a stop, as a signed number
 * with one decimal.
 */
package com.lannotix.sbcapp.BaseItems;

import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.ICatchWificamProperty;

import java.util.Locale;

/**
 * Exposure compensation, held in thousandths of a stop and shown in stops ("-1.0", "0", "+1.0").
 */
public class ExposureCompensation extends IntProperty {
    public ExposureCompensation(ICatchWificamProperty property) {
        super(property, CameraProperties.EXPOSURE_COMPENSATION);
    }

    @Override
    String label(int value) {
        // E.g. -1000 gives "-1.0" and 333 gives "+0.3"; zero is special-cased to "0" so it carries
        // no sign, and Locale.US keeps the decimal point a dot.
        return value == 0 ? "0" : String.format(Locale.US, "%+.1f", value / 1000.0);
    }

    public String getCurrentUiStringInPreview() {
        return currentLabel();
    }

    public String[] getValueList() {
        return labels();
    }
}
