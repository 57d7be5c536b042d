/*
 * Exposes the camera's slow-motion setting as a raw number; the label is just the value's digits.
 */
package com.lannotix.sbcapp.BaseItems;

import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.ICatchWificamProperty;

/**
 * Slow-motion video: off is 0, on is 1 (also the positions in the list).
 */
public class SlowMotion extends IntProperty {
    /**
     * The value meaning on; getCurrentValue returns it when the camera has slow motion enabled.
     */
    public static final int SLOW_MOTION_ON = 1;

    public SlowMotion(ICatchWificamProperty property) {
        super(property, CameraProperties.SLOW_MOTION);
    }

    @Override
    String label(int value) {
        return String.valueOf(value);
    }

    public int getCurrentValue() {
        return currentValue();
    }
}
