/*
 * Collects the plain files directly inside one folder whose extension is in a fixed photo or video
 * list, then sorts them by last-modified time, latest first. Subfolders are not searched.
 */
package com.lannotix.sbcapp.Tools.FileOpertion;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the photos or videos of a folder, newest first.
 */
public class MFileTools {
    private static final List<String> PHOTO_TYPES = Arrays.asList("jpg", "jpeg", "png");
    private static final List<String> VIDEO_TYPES = Arrays.asList("mp4", "mov", "avi", "3gp");

    public static List<File> getPhotosOrderByDate(String dir) {
        return filesOrderByDate(dir, PHOTO_TYPES);
    }

    public static List<File> getVideosOrderByDate(String dir) {
        return filesOrderByDate(dir, VIDEO_TYPES);
    }

    private static List<File> filesOrderByDate(String dir, List<String> types) {
        List<File> result = new ArrayList<>();
        File[] files = new File(dir).listFiles();
        // listFiles gives null when the path is missing, is not a folder or can't be read, and the
        // caller then gets an empty list.
        if (files == null) {
            return result;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.US);
            // The name is lowered first, so "IMG.JPG" matches. A name with no dot is compared as a
            // whole, because lastIndexOf returns -1 and substring then starts at 0.
            if (file.isFile() && types.contains(name.substring(name.lastIndexOf('.') + 1))) {
                result.add(file);
            }
        }
        // Collections.sort is stable, so files with the same time keep the order listFiles gave
        // them.
        Collections.sort(result, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return result;
    }
}
