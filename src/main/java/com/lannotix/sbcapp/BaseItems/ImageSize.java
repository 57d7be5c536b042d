/*
 * Reads the camera's supported image sizes once, at construction, and turns each "WxH" string into
 * a megapixel count plus a reduced aspect ratio. Positions in the label array match the cached
 * value list, so setValueByPosition writes the string the user picked.
 */
package com.lannotix.sbcapp.BaseItems;

import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.ICatchWificamProperty;

import java.util.List;

/**
 * The photo resolution. The camera's values are "4000x3000", shown as megapixels and aspect ratio
 * ("12M 4:3"); 640x480 is shown as "VGA".
 */
public class ImageSize {
    private final ICatchWificamProperty property;
    /**
     * Fixed at construction; a later change in what the camera supports is not seen here.
     */
    private final List<String> values;

    public ImageSize(ICatchWificamProperty property) {
        this.property = property;
        this.values = property.getSupportedStringPropertyValues(CameraProperties.IMAGE_SIZE);
    }

    static String label(String value) {
        if (value == null || !value.contains("x")) {
            return "";
        }
        String[] size = value.split("x");
        int width = Integer.parseInt(size[0].trim());
        int height = Integer.parseInt(size[1].trim());
        // Without this case 640x480 would show as "0M 4:3", since 0.3 megapixels rounds to 0.
        if (width == 640 && height == 480) {
            return "VGA";
        }
        int divisor = gcd(width, height);
        // E.g. 4000x3000: 12,000,000 pixels round to 12M and gcd 1000 reduces it to 4:3; 1920x1080
        // gives 2M 16:9.
        return Math.round(width * (double) height / 1000000) + "M " + width / divisor + ":" + height / divisor;
    }

    private static int gcd(int a, int b) {
        return b == 0 ? a : gcd(b, a % b);
    }

    public String[] getValueArrayString() {
        String[] labels = new String[values.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = label(values.get(i));
        }
        return labels;
    }

    public String getCurrentUiStringInSetting() {
        return label(property.getCurrentStringPropertyValue(CameraProperties.IMAGE_SIZE));
    }

    public boolean setValueByPosition(int position) {
        if (position < 0 || position >= values.size()) {
            return false;
        }
        return property.setStringPropertyValue(CameraProperties.IMAGE_SIZE, values.get(position));
    }
}
