/*
 * Both decoders make two passes over the same source. The first pass only reads the picture's
 * dimensions, sampleSize turns those and the wanted size into a power-of-two step, and the second
 * pass decodes at that step.
 */
package com.lannotix.sbcapp.Tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes pictures at about the size they are shown, so that large photos don't fill the memory.
 */
public class BitmapTools {

    public static Bitmap getImageByPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode returns no bitmap; it fills outWidth and outHeight for sampleSize.
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeByteArray(byte[] data, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** The largest power of two that keeps both sides at least as large as asked. */
    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        // Doubles for as long as halving once more still keeps both sides at or above the request.
        // A 4000x3000 picture asked for at 1000x750 goes 1, 2, 4 and stops at 4, since 4000/8 =
        // 500 < 1000, so it decodes at 1000x750. A zero or negative request leaves 1, the full
        // size.
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sample * 2) >= reqWidth
                && options.outHeight / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }
}
