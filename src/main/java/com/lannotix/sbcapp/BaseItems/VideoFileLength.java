/*
 * Labels the camera's loop-recording file lengths in minutes through IntProperty, with 0 shown as
 * the app's off text; getCurrentValue gives the raw number while getCurrentUiStringInPreview gives
 * the label.
 */
package com.lannotix.sbcapp.BaseItems;

import android.content.Context;

import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.ICatchWificamProperty;
import com.prinonex.remotecamera.R;

/**
 * Loop recording: the length of each video file in minutes, 0 when loop recording is off (shown
 * as the app's "off" text, which CameraFunctionUtils compares with).
 */
public class VideoFileLength extends IntProperty {
    private final Context context;

    public VideoFileLength(ICatchWificamProperty property, Context context) {
        super(property, CameraProperties.VIDEO_FILE_LENGTH);
        this.context = context;
    }

    @Override
    String label(int value) {
        // E.g. 3 gives "3 " plus the minute text; callers comparing with the off text rely on 0
        // mapping to exactly R.string.off.
        return value == 0 ? context.getString(R.string.off) : value + " " + context.getString(R.string.minute);
    }

    public String getCurrentUiStringInPreview() {
        return currentLabel();
    }

    public int getCurrentValue() {
        return currentValue();
    }

    public String[] getValueList() {
        return labels();
    }
}
