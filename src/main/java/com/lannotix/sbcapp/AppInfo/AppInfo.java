package com.lannotix.sbcapp.AppInfo;

/**
 * App-wide switches for the camera streams.
 */
public class AppInfo {
    /** When true, the live preview is started without its audio track. */
    public static boolean disableAudio = false;
}
