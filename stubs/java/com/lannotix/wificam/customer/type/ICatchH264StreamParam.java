package com.lannotix.wificam.customer.type;

/**
 * Stands in for the camera SDK's H264 stream parameters (see SimulatedCamera).
 */
public class ICatchH264StreamParam extends ICatchStreamParam {
    public ICatchH264StreamParam(int width, int height, int bitrate, int fps) {
    }
}
