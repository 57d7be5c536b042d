/*
 * Builds paths under a RemoteCamera folder in the public DCIM directory, with Photo and Video
 * subfolders. It also asks the media scanner to index saved files so gallery apps find them.
 */
package com.prinonex.remotecamera.constants;

import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;

import tracking.ActivityTracker;

/**
 * Where downloaded and edited files live on the phone. The phone gallery lists the same folders.
 */
public class FileConstants {
    private static final String APP_FOLDER = "RemoteCamera";

    public static String getLocalPhotoPath() {
        return folder("Photo");
    }

    public static String getLocalVideoPath() {
        return folder("Video");
    }

    public static String getPicPath(String fileName) {
        // The file name is appended as given.
        return getLocalPhotoPath() + File.separator + fileName;
    }

    public static String getVideoPath(String fileName) {
        return getLocalVideoPath() + File.separator + fileName;
    }

    public static void sharePhotoToGallery(String path) {
        scan(path, "image/*");
    }

    public static void shareVideoToGallery(String path) {
        scan(path, "video/*");
    }

    private static String folder(String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), APP_FOLDER + File.separator + name);
        // Runs on every path request. mkdirs does nothing when the folder exists, and its result
        // is not checked.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    // The media scanner adds the file to the phone's MediaStore.
    private static void scan(String path, String mimeType) {
        // The scan needs a context. With no tracked activity, the file stays on disk but is not
        // indexed.
        if (ActivityTracker.getInstance().getCurrentActivity() != null) {
            MediaScannerConnection.scanFile(ActivityTracker.getInstance().getCurrentActivity().getApplicationContext(),
                    new String[]{path}, new String[]{mimeType}, null);
        }
    }
}
