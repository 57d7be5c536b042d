package com.lannotix.wificam.customer;

/**
 * Stands in for the camera SDK's client for the camera's fixed facts (see SimulatedCamera).
 */
public class ICatchWificamInfo {
    public String getCameraProductName() {
        return SimulatedCamera.get().productName();
    }

    public String getCameraFWVersion() {
        return SimulatedCamera.get().firmwareVersion();
    }
}
