/*
 * Maps the camera's date-stamp setting to fixed text labels by its numeric value, through
 * IntProperty.
 */
package com.lannotix.sbcapp.BaseItems;

import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.ICatchWificamProperty;

/**
 * The date printed on photos and videos: 0 off, 1 date, 2 date and time. The labels are the ones
 * CameraFunctionUtils.getDateStamp reads ("关闭" is off).
 */
public class DateStamp extends IntProperty {
    private static final String[] LABELS = {"关闭", "日期", "日期和时间"};

    public DateStamp(ICatchWificamProperty property) {
        super(property, CameraProperties.DATE_STAMP);
    }

    @Override
    String label(int value) {
        // Values outside 0 to 2 get an empty label instead of throwing, e.g. 3 gives "".
        return value >= 0 && value < LABELS.length ? LABELS[value] : "";
    }

    public String getCurrentUiStringInSetting() {
        return currentLabel();
    }
}
