package com.lannotix.wificam.customer;

import java.util.List;

/**
 * Stands in for the camera SDK's property client: the camera's settings by property code, with
 * their supported values (see SimulatedCamera).
 */
public class ICatchWificamProperty {
    private final SimulatedCamera camera = SimulatedCamera.get();

    public List<Integer> getSupportedProperties() {
        return camera.supportedProperties();
    }

    public int getCurrentPropertyValue(int code) {
        return camera.intValue(code);
    }

    public List<Integer> getSupportedPropertyValues(int code) {
        return camera.intValues(code);
    }

    public boolean setPropertyValue(int code, int value) {
        return camera.isSessionOpen() && camera.setInt(code, value);
    }

    public String getCurrentStringPropertyValue(int code) {
        return camera.stringValue(code);
    }

    public List<String> getSupportedStringPropertyValues(int code) {
        return camera.stringValues(code);
    }

    public boolean setStringPropertyValue(int code, String value) {
        return camera.isSessionOpen() && camera.setString(code, value);
    }
}
