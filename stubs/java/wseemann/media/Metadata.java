package wseemann.media;

/**
 * Stand-in for wseemann.media.Metadata (FFmpegMediaMetadataRetriever's metadata set): the frame
 * rate, the one value the app reads.
 */
public class Metadata {
    private final String frameRate;

    Metadata(String frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * "framerate" as a whole number; 0 when the file does not tell it.
     */
    public long getLong(String key) {
        return "framerate".equals(key) && frameRate != null ? Long.parseLong(frameRate) : 0;
    }
}
