package com.lannotix.wificam.customer.type;

/**
 * Stands in for the camera SDK's MJPG stream parameters (see SimulatedCamera).
 */
public class ICatchMJPGStreamParam extends ICatchStreamParam {
    public ICatchMJPGStreamParam() {
    }

    public ICatchMJPGStreamParam(int width, int height, int bitrate, int quality) {
    }
}
