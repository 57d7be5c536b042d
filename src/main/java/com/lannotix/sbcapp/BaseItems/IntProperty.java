/*
 * Base for numeric camera settings: the supported values are fetched once in the constructor,
 * subclasses supply label, and the current value is always read fresh from the camera. labels and
 * setValueByPosition share the cached list, so a position picked from the labels maps to the same
 * value when set.
 */
package com.lannotix.sbcapp.BaseItems;

import com.lannotix.wificam.customer.ICatchWificamProperty;

import java.util.List;

/**
 * A camera setting held as a number: the values the camera supports, their labels, the current
 * value, and setting it by the position of a value in the list.
 */
abstract class IntProperty {
    private final ICatchWificamProperty property;
    private final int code;
    private final List<Integer> values;

    IntProperty(ICatchWificamProperty property, int code) {
        this.property = property;
        this.code = code;
        this.values = property.getSupportedPropertyValues(code);
    }

    abstract String label(int value);

    int currentValue() {
        return property.getCurrentPropertyValue(code);
    }

    String currentLabel() {
        return label(currentValue());
    }

    String[] labels() {
        String[] labels = new String[values.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = label(values.get(i));
        }
        return labels;
    }

    public boolean setValueByPosition(int position) {
        // An out-of-range position returns false without calling the camera.
        if (position < 0 || position >= values.size()) {
            return false;
        }
        return property.setPropertyValue(code, values.get(position));
    }
}
