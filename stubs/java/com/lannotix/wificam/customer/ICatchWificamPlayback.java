package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Stands in for the camera SDK's file client: the files on the camera's card (see SimulatedCamera).
 */
public class ICatchWificamPlayback {
    private final SimulatedCamera camera = SimulatedCamera.get();
    private volatile boolean cancelled;

    public List<ICatchFile> listFiles(ICatchFileType type) {
        return camera.listFiles(type);
    }

    public ICatchFrameBuffer getThumbnail(ICatchFile file) {
        return buffer(camera.thumbnail(file));
    }

    public ICatchFrameBuffer getQuickview(ICatchFile file) {
        return buffer(camera.thumbnail(file));
    }

    /** The whole file in a buffer. */
    public ICatchFrameBuffer downloadFile(ICatchFile file) {
        File f = camera.fileOf(file);
        return f == null ? null : buffer(camera.read(f));
    }

    /** Copies the file to path; a cancel during the copy removes the part copied. */
    public boolean downloadFile(ICatchFile file, String path) {
        File source = camera.fileOf(file);
        if (source == null) {
            return false;
        }
        cancelled = false;
        File target = new File(path);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] chunk = new byte[64 * 1024];
            int n;
            while ((n = in.read(chunk)) > 0) {
                if (cancelled) {
                    break;
                }
                out.write(chunk, 0, n);
            }
        } catch (IOException e) {
            target.delete();
            return false;
        }
        if (cancelled) {
            target.delete();
            return false;
        }
        return true;
    }

    public boolean cancelFileDownload() {
        cancelled = true;
        return true;
    }

    public boolean deleteFile(ICatchFile file) {
        File f = camera.fileOf(file);
        return f != null && camera.isSessionOpen() && f.delete();
    }

    public boolean openFileTransChannel() {
        return camera.isSessionOpen();
    }

    public boolean closeFileTransChannel() {
        return true;
    }

    private static ICatchFrameBuffer buffer(byte[] data) {
        if (data == null) {
            return null;
        }
        ICatchFrameBuffer buffer = new ICatchFrameBuffer();
        buffer.setFrame(data, 0);
        return buffer;
    }
}
