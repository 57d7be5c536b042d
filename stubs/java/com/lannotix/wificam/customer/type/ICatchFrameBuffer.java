package com.lannotix.wificam.customer.type;

/**
 * Stands in for the camera SDK's frame buffer: JPEG bytes, their size and the frame's time in
 * seconds (see SimulatedCamera).
 */
public class ICatchFrameBuffer {
    private byte[] buffer;
    private int frameSize;
    private double presentationTime;

    public ICatchFrameBuffer() {
        this.buffer = new byte[0];
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public double getPresentationTime() {
        return presentationTime;
    }

    public void setFrame(byte[] data, double presentationTime) {
        this.buffer = data;
        this.frameSize = data.length;
        this.presentationTime = presentationTime;
    }
}
