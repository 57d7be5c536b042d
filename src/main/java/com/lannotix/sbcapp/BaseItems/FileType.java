/*
 * Distinguishes photo files from video files; there is no other kind.
 */
package com.lannotix.sbcapp.BaseItems;

/**
 * Which kind of file a gallery page or list holds.
 */
public enum FileType {
    FILE_PHOTO, FILE_VIDEO
}
