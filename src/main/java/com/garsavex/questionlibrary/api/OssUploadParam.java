/*
 * Describes one upload by file path; the constructor sets only the path, so fileSize stays 0 until
 * assigned.
 */
package com.garsavex.questionlibrary.api;

/**
 * One file to upload: its path and its size in bytes.
 */
public class OssUploadParam {
    public String filePath;
    public long fileSize;

    public OssUploadParam(String filePath) {
        this.filePath = filePath;
    }
}
