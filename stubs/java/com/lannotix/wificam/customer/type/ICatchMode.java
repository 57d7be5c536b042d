package com.lannotix.wificam.customer.type;

/**
 * Stands in for the camera SDK's camera modes (see SimulatedCamera).
 */
public enum ICatchMode {
    ICH_MODE_VIDEO, ICH_MODE_TIMELAPSE
}
