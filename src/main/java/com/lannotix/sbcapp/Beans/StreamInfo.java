/*
 * Plain holder of a stream's codec type name, width, height, bitrate and frame rate; toString
 * renders every field on one line.
 */
package com.lannotix.sbcapp.Beans;

public class StreamInfo {
    public String mediaCodecType;
    public int width;
    public int height;
    public int bitrate;
    public int fps;
    @Override
    public String toString() {
        return "StreamInfo{" +
                "mediaCodecType='" + mediaCodecType + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", bitrate=" + bitrate +
                ", fps=" + fps +
                '}';
    }
}
