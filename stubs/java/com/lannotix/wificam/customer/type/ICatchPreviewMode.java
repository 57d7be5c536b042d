package com.lannotix.wificam.customer.type;

/**
 * Stands in for the camera SDK's preview modes (see SimulatedCamera).
 */
public enum ICatchPreviewMode {
    ICH_VIDEO_PREVIEW_MODE, ICH_STILL_PREVIEW_MODE, ICH_TIMELAPSE_VIDEO_PREVIEW_MODE, ICH_TIMELAPSE_STILL_PREVIEW_MODE
}
