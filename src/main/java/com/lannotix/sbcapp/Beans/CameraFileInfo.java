/*
 * Wraps a camera-side ICatchFile together with per-item list state: a checked flag, a download
 * progress value and a downloading flag, all cleared on construction. The handle, date and size
 * getters forward to the wrapped ICatchFile.
 */
package com.lannotix.sbcapp.Beans;

import com.lannotix.sbcapp.Tools.ConvertTools;
import com.lannotix.wificam.customer.type.ICatchFile;

public class CameraFileInfo {
    public ICatchFile iCatchFile;
    public boolean isItemChecked;
    public long downloadProgress;
    public boolean isDownloading;

    public CameraFileInfo(ICatchFile iCatchFile){
        this.iCatchFile = iCatchFile;
        this.isItemChecked = false;
        this.downloadProgress = 0;
        this.isDownloading = false;
    }
    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }



    public int getFileHandle(){
        return iCatchFile.getFileHandle();
    }

    public String getFileDate(){
        return iCatchFile.getFileDate();
    }

    /**
     * Returns text from ConvertTools.ByteConversionGBMBKB; getFileSizeLong gives the unconverted
     * number.
     */
    public String getFileSize(){
        return ConvertTools.ByteConversionGBMBKB(iCatchFile.getFileSize());
    }

    public long getFileSizeLong() { return iCatchFile.getFileSize();}






}
