package com.lannotix.sbcapp.Tools;

import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

/**
 * Facts about the phone: free storage and screen size.
 */
public class SystemInfos {

    /**
     * Bytes free on the volume that takes the downloads.
     */
    public static long getSDFreeSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }

    /**
     * The most grid cells the screen can show at once with the given number of square columns:
     * the full rows plus the two partly visible ones.
     */
    public static int getWindowVisibleCountMax(int columns) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int cellSide = Math.max(1, metrics.widthPixels / columns);
        return (metrics.heightPixels / cellSide + 2) * columns;
    }
}
