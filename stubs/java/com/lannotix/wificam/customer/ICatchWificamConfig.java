package com.lannotix.wificam.customer;

/**
 * Stands in for the camera SDK's settings of the phone side (see SimulatedCamera); the simulated
 * stream needs no cache, so the cache setting is only accepted.
 */
public class ICatchWificamConfig {
    private static final ICatchWificamConfig INSTANCE = new ICatchWificamConfig();

    public static ICatchWificamConfig getInstance() {
        return INSTANCE;
    }

    public boolean setPreviewCacheParam(int cacheTimeMs, int param) {
        return cacheTimeMs >= 0;
    }
}
