package wseemann.media;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Stand-in for wseemann.media.FFmpegMediaMetadataRetriever (FFmpeg with native libraries the host
 * cannot load): the members the app calls, handed on to android.media.MediaMetadataRetriever.
 */
public class FFmpegMediaMetadataRetriever {
    public static final int OPTION_CLOSEST = MediaMetadataRetriever.OPTION_CLOSEST;

    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();

    public void setDataSource(String path) {
        retriever.setDataSource(path);
    }

    /**
     * Keys by name, as FFmpeg names them: "album", "artist"; others give null.
     */
    public String extractMetadata(String key) {
        // Unlike FFmpegMediaMetadataRetriever, which also answers keys such as "title" and
        // "duration", this stub gives null for every key but "album" and "artist".
        switch (key) {
            case "album":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            case "artist":
                return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            default:
                return null;
        }
    }

    public Bitmap getFrameAtTime(long timeUs, int option) {
        return retriever.getFrameAtTime(timeUs, option);
    }

    public Metadata getMetadata() {
        return new Metadata(frameRate());
    }

    public void release() {
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Frames per second, whole: the capture rate when the file has one, else frames / duration.
     */
    private String frameRate() {
        String capture = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
        if (capture != null) {
            return String.valueOf(Math.round(Double.parseDouble(capture)));
        }
        String frames = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (frames == null || duration == null || Long.parseLong(duration) == 0) {
            return null;
        }
        return String.valueOf(Math.round(Long.parseLong(frames) * 1000.0 / Long.parseLong(duration)));
    }
}
