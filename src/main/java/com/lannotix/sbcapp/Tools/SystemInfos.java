/*
 * Android queries: StatFs for free storage and the system display metrics for a grid size.
 */
package com.lannotix.sbcapp.Tools;

import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

/**
 * Facts about the phone: free space for downloads and how many grid cells a screen shows.
 */
public class SystemInfos {

    /** Free bytes on the external storage, where downloads are kept. */
    public static long getSDFreeSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Counts only the bytes available to apps.
        return statFs.getAvailableBytes();
    }

    /** The most square cells of a grid with this many columns that one screen can show. */
    public static int getWindowVisibleCountMax(int columns) {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // Example: a 1080×1920 screen with 4 columns gives 270-pixel cells. max(1, …) keeps the
        // cell above zero when there are more columns than pixels on the short side. columns must
        // be above zero.
        int cell = Math.max(1, Math.min(dm.widthPixels, dm.heightPixels) / columns);
        // 1920 / 270 gives 7 full rows, plus 1 for a row cut at the edge, so 8 rows and 32 cells.
        int rows = Math.max(dm.widthPixels, dm.heightPixels) / cell + 1;
        return rows * columns;
    }
}
