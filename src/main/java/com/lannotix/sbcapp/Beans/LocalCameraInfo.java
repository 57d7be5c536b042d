/*
 * Pairs a local File with a checked flag that starts false, for selecting local files; both can be
 * read and replaced through getters and setters.
 */
package com.lannotix.sbcapp.Beans;

import java.io.File;

public class LocalCameraInfo {
    private File localFile;
    private boolean isItemChecked;

    public boolean isItemChecked() {
        return isItemChecked;
    }

    public void setItemChecked(boolean itemChecked) {
        isItemChecked = itemChecked;
    }


    public File getLocalFile() {
        return localFile;
    }

    public void setLocalFile(File localFile) {
        this.localFile = localFile;
    }


    public LocalCameraInfo(File localFile){
        this.localFile = localFile;
        this.isItemChecked = false;
    }
}
