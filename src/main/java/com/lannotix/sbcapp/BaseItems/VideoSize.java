/*
 * Wraps the camera's video-size setting as strings: unlike ImageSize it asks the camera for the
 * supported list on every call, and each label is the raw value with "fps" appended.
 */
package com.lannotix.sbcapp.BaseItems;

import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.ICatchWificamProperty;

import java.util.List;

/**
 * The video resolution. The camera's values are "3840x2160 30" (size and frames a second), shown as
 * "3840x2160 30fps"; the sizes offered depend on the camera's mode, so they are asked each time.
 */
public class VideoSize {
    private final ICatchWificamProperty property;

    public VideoSize(ICatchWificamProperty property) {
        this.property = property;
    }

    private static String label(String value) {
        // E.g. "1920x1080 60" becomes "1920x1080 60fps"; a null value gives an empty label.
        return value == null ? "" : value + "fps";
    }

    /** A new array on each call. */
    public String[] getValueArrayString() {
        List<String> values = getValueList();
        String[] labels = new String[values.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = label(values.get(i));
        }
        return labels;
    }

    public List<String> getValueList() {
        return property.getSupportedStringPropertyValues(CameraProperties.VIDEO_SIZE);
    }

    public String getCurrentUiStringInSetting() {
        return label(property.getCurrentStringPropertyValue(CameraProperties.VIDEO_SIZE));
    }

    /**
     * Takes a raw value, not a label, so callers pass an entry from getValueList rather than from
     * getValueArrayString.
     */
    public boolean setValue(String value) {
        return property.setStringPropertyValue(CameraProperties.VIDEO_SIZE, value);
    }
}
