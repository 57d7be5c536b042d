package com.lannotix.wificam.customer.type;

/**
 * Stands in for the camera SDK's description of one file on the camera's card (see SimulatedCamera).
 */
public class ICatchFile {
    private final int fileHandle;
    private final ICatchFileType fileType;
    private final String fileName;
    private final long fileSize;
    private final String fileDate;
    private final int fileWidth;

    public ICatchFile(int fileHandle, ICatchFileType fileType, String fileName, long fileSize,
                      String fileDate, int fileWidth) {
        this.fileHandle = fileHandle;
        this.fileType = fileType;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.fileDate = fileDate;
        this.fileWidth = fileWidth;
    }

    public int getFileHandle() {
        return fileHandle;
    }

    public ICatchFileType getFileType() {
        return fileType;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFileDate() {
        return fileDate;
    }

    public int getFileWidth() {
        return fileWidth;
    }
}
