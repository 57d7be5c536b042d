package com.lannotix.wificam.customer.type;

/**
 * Stands in for the camera SDK's file type (see SimulatedCamera).
 */
public enum ICatchFileType {
    ICH_TYPE_IMAGE, ICH_TYPE_VIDEO
}
