/*
 * Uses the platform's ThumbnailUtils at MINI_KIND size and never talks to the camera, so it works
 * without a connection.
 */
package com.lannotix.sbcapp.ThumbnailGetting;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Thumbnails of the phone's own files.
 */
public class ThumbnailOperation {

    /** A frame of the video as a small picture, or null when it can't be read. */
    public static Bitmap getVideoThumbnail(String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
