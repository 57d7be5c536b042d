/*
 * Parses the camera's stream description into a StreamInfo: the text before '?' is the codec, then
 * W, H, BR and FPS pairs fill width, height, bitrate and fps.
 */
package com.lannotix.sbcapp.DataConvert;

import com.lannotix.sbcapp.Beans.StreamInfo;

/**
 * Reads the camera's stream description, the codec then its parameters:
 * "MJPG?W=640&H=360&BR=4000000&FPS=15&".
 */
public class StreamInfoConvert {

    public static StreamInfo convertToStreamInfoBean(String streamInfo) {
        StreamInfo info = new StreamInfo();
        int query = streamInfo.indexOf('?');
        info.mediaCodecType = (query < 0 ? streamInfo : streamInfo.substring(0, query)).trim();
        // Without a '?' the whole text is the codec and the other fields keep StreamInfo's
        // defaults.
        if (query < 0) {
            return info;
        }
        // Pairs without '=', with non-integer values or with unknown keys are skipped, and keys
        // match in any case; e.g. "W=640" sets width 640 while "BR=abc" is ignored.
        for (String pair : streamInfo.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq).trim();
            int value;
            try {
                value = Integer.parseInt(pair.substring(eq + 1).trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (key.equalsIgnoreCase("W")) {
                info.width = value;
            } else if (key.equalsIgnoreCase("H")) {
                info.height = value;
            } else if (key.equalsIgnoreCase("BR")) {
                info.bitrate = value;
            } else if (key.equalsIgnoreCase("FPS")) {
                info.fps = value;
            }
        }
        return info;
    }
}
