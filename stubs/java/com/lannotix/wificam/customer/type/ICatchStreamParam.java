package com.lannotix.wificam.customer.type;

/**
 * Stands in for the camera SDK's preview stream parameters, the common type of the MJPG and H264
 * ones. The simulated camera sends the same JPEG frames whatever is asked (see SimulatedCamera).
 */
public abstract class ICatchStreamParam {
}
