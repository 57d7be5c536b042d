/*
 * Each method fetches the playback client of the camera GlobalInfo holds as current at call time
 * and forwards one card operation to it. With no client it answers an empty list, null or false.
 * The listing gives ICatchFile handles, which the thumbnail, quickview, download and delete calls
 * take back. A download either writes to a path on the phone or returns the whole file as a frame
 * buffer.
 */
package com.lannotix.sbcapp.SdkApi;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * The files on the current camera's card: list, thumbnails, download, delete.
 */
public class FileOperation {
    private static final FileOperation INSTANCE = new FileOperation();

    public static FileOperation getInstance() {
        return INSTANCE;
    }

    private static ICatchWificamPlayback playback() {
        MyCamera camera = GlobalInfo.getInstance().getCurrentCamera();
        return camera == null ? null : camera.getplaybackClient();
    }

    /** Empty without a camera. */
    public List<ICatchFile> getFileList(ICatchFileType type) {
        ICatchWificamPlayback playback = playback();
        // A new empty list each time, so a caller may add to it without affecting any other
        // caller.
        return playback == null ? new ArrayList<ICatchFile>() : playback.listFiles(type);
    }

    public ICatchFrameBuffer getThumbnail(ICatchFile file) {
        ICatchWificamPlayback playback = playback();
        return playback == null ? null : playback.getThumbnail(file);
    }

    public ICatchFrameBuffer getQuickview(ICatchFile file) {
        ICatchWificamPlayback playback = playback();
        return playback == null ? null : playback.getQuickview(file);
    }

    public boolean downloadFile(ICatchFile file, String path) {
        ICatchWificamPlayback playback = playback();
        return playback != null && playback.downloadFile(file, path);
    }

    /** The whole file in memory. */
    public ICatchFrameBuffer downloadFile(ICatchFile file) {
        ICatchWificamPlayback playback = playback();
        return playback == null ? null : playback.downloadFile(file);
    }

    /** For the transfers between openFileTransChannel and closeFileTransChannel. */
    public boolean downloadFileQuick(ICatchFile file, String path) {
        // Takes the same path as downloadFile and does nothing itself to open the transfer
        // channel, so the caller makes the open and close calls around it.
        return downloadFile(file, path);
    }

    public boolean openFileTransChannel() {
        ICatchWificamPlayback playback = playback();
        return playback != null && playback.openFileTransChannel();
    }

    public boolean closeFileTransChannel() {
        ICatchWificamPlayback playback = playback();
        return playback != null && playback.closeFileTransChannel();
    }

    public boolean cancelDownload() {
        return cancelDownload(playback());
    }

    /**
     * Takes a client explicitly, so it cancels on the client a download was started on rather than
     * on whichever camera is current now.
     */
    public boolean cancelDownload(ICatchWificamPlayback playback) {
        return playback != null && playback.cancelFileDownload();
    }

    public boolean deleteFile(ICatchFile file) {
        ICatchWificamPlayback playback = playback();
        return playback != null && playback.deleteFile(file);
    }
}
