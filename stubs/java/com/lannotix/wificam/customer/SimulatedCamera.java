package com.lannotix.wificam.customer;

import com.lannotix.wificam.customer.type.ICatchEvent;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Stands in for the Wi-Fi camera itself, the device behind the camera SDK: one simulated camera in
 * the app's process. The SDK stand-ins of this package (ICatchWificam*) talk to it.
 *
 * Settings, system properties read each time they matter:
 * camera.sdcard (the folder that is its SD card; default java.io.tmpdir/camera-sdcard),
 * camera.sdcard.capacity (the card's size in bytes; default 32 GiB),
 * camera.off ("true": the camera is off and no session opens),
 * camera.product (the product name it reports; default EP8),
 * camera.firmware (the firmware version it reports; default 1.0.0).
 * Things that happen to the camera, each sending its event: setBatteryLevel, setCardInserted,
 * pressModeButton, updateFirmware. reset() gives a fresh camera: factory settings (as the camera's
 * own reset), card in, not recording.
 *
 * Photos are *.JPG files, videos *.MP4/*.MOV files of the folder. A photo takes at least PHOTO_BYTES
 * of the card, a video at least VIDEO_BYTES_PER_SECOND a second of its length; the card is full
 * when no photo fits any more. A recording stops by itself when it has filled the card. Video files
 * it writes are a line "SIMVIDEO <length in ms> <width>" (the width of the resolution recorded at)
 * and a JPEG frame. The preview streams 640x360 frames, 360x640 while its ratio is 9:16.
 */
public final class SimulatedCamera {
    // Events it sends (ids as the app's SDKEvent and VideoPresenter register them).
    static final int EVENT_BATTERY_LOW = 1;
    static final int EVENT_SDCARD_FULL = 17;
    static final int EVENT_SDCARD_IN_OUT = 19;
    static final int EVENT_VIDEO_OFF = 33;
    static final int EVENT_CAPTURE_START = 34;
    static final int EVENT_CAPTURE_COMPLETE = 35;
    static final int EVENT_VIDEO_ON = 36;
    static final int EVENT_PLAYBACK_END = 67;
    static final int EVENT_CACHE_PROGRESS = 69;
    static final int EVENT_CACHE_STATE = 70;
    static final int EVENT_TIMELAPSE_VIDEO_OFF = 81;
    static final int EVENT_FW_UPDATE_CHECK = 96;
    static final int EVENT_FW_UPDATE_COMPLETED = 97;
    static final int EVENT_FW_UPDATE_POWER_OFF = 98;
    static final int EVENT_FW_UPDATE_FAILED = 99;
    static final int EVENT_FILE_ADDED = 103;

    // Property codes.
    static final int CAMERA_MODE = 0x3701;
    static final int BATTERY_LEVEL = 0x5001;
    static final int IMAGE_SIZE = 0x5003;
    static final int DATE_TIME = 0x5011;
    static final int CAPTURE_DELAY = 0x5012;
    static final int DIGITAL_ZOOM = 0x5016;
    static final int VIDEO_SIZE = 0xD605;
    static final int DATE_STAMP = 0xD607;
    static final int SLOW_MOTION = 0xD615;
    static final int TIME_LAPSE_INTERVAL = 0xD711;
    static final int TIME_LAPSE_DURATION = 0xD712;
    static final int EXPOSURE = 0xD723;
    static final int VIDEO_FILE_LENGTH = 0xD725;
    static final int PREVIEW_CACHE_TIME = 0xD7FE;
    static final int STREAM_INFO = 0xD7FF;
    static final int WIFI_MODE = 0xD802;
    static final int AUDIO = 0xD803;
    static final int PREVIEW_RATIO = 0xD804;
    static final int EIS = 0xD805;
    static final int DISTORTION_CORRECTION = 0xD806;
    static final int RESET_SYSTEM = 0xD807;
    static final int WIFI_SSID = 0xD83C;
    static final int WIFI_PASSWORD = 0xD83D;

    public static final long PHOTO_BYTES = 4L << 20;
    static final long VIDEO_BYTES_PER_SECOND = 2L << 20;
    static final int MAX_ZOOM = 40;
    static final int PREVIEW_FPS = 15;
    static final String STREAM = "MJPG?W=%d&H=%d&BR=4000000&FPS=" + PREVIEW_FPS + "&";
    private static final String VIDEO_HEADER = "SIMVIDEO ";
    private static final List<String> VIDEO_SIZES = Arrays.asList(
            "3840x2160 30", "2704x1524 30", "1920x1080 60", "1920x1080 30", "1280x720 120");
    private static final List<String> TIME_LAPSE_VIDEO_SIZES = Arrays.asList(
            "3840x2160 30", "2704x1524 30", "1920x1080 60");

    private static final SimulatedCamera CAMERA = new SimulatedCamera();

    private final Map<Integer, Integer> ints = new ConcurrentHashMap<>();
    private final Map<Integer, List<Integer>> intValues = new HashMap<>();
    private final Map<Integer, String> strings = new ConcurrentHashMap<>();
    private final Map<Integer, List<String>> stringValues = new HashMap<>();
    private final Map<Integer, List<ICatchWificamListener>> listeners = new ConcurrentHashMap<>();
    private final Map<Integer, List<ICatchWificamListener>> propertyListeners = new ConcurrentHashMap<>();
    private final Map<String, Integer> handles = new ConcurrentHashMap<>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "simulated-camera");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, byte[][]> frames = new HashMap<>();
    private volatile boolean cardInserted = true;
    private volatile boolean sessionOpen;
    private volatile boolean streaming;
    private volatile boolean recording;
    private volatile boolean timeLapse;
    private volatile String firmware;
    private volatile ICatchPreviewMode previewMode = ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE;
    private long recordStart;
    private long streamStart;
    private ScheduledFuture<?> autoStop;

    static {
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
    }

    private SimulatedCamera() {
        defaults();
    }

    static SimulatedCamera get() {
        return CAMERA;
    }

    /** A fresh camera: factory settings, the card in, not recording. */
    public static void reset() {
        CAMERA.defaults();
        CAMERA.cardInserted = true;
        CAMERA.recording = false;
        CAMERA.cancelAutoStop();
        CAMERA.timeLapse = false;
        CAMERA.firmware = null;
    }

    /** Factory settings, zoom 1.0x, battery 80. */
    private synchronized void defaults() {
        intProperty(BATTERY_LEVEL, 80);
        intProperty(CAPTURE_DELAY, 0, 0, 2000, 5000, 10000);
        intProperty(DIGITAL_ZOOM, 10);
        intProperty(DATE_STAMP, 0, 0, 1, 2);
        intProperty(SLOW_MOTION, 0, 0, 1);
        intProperty(TIME_LAPSE_INTERVAL, 5, 0, 1, 2, 5, 10, 30, 60);
        intProperty(TIME_LAPSE_DURATION, 0xFFFF, 0xFFFF, 5, 10, 30, 60);
        intProperty(EXPOSURE, 0, -2000, -1000, 0, 1000, 2000);
        intProperty(VIDEO_FILE_LENGTH, 0, 0, 1, 3, 5);
        intProperty(PREVIEW_CACHE_TIME, 200);
        intProperty(WIFI_MODE, 0, 0, 1);
        intProperty(AUDIO, 1, 0, 1);
        intProperty(PREVIEW_RATIO, 0, 0, 1);
        intProperty(EIS, 0, 0, 1);
        intProperty(DISTORTION_CORRECTION, 0, 0, 1);
        intProperty(CAMERA_MODE, 0);
        stringProperty(IMAGE_SIZE, "4000x3000", "4000x3000", "4000x2250", "3264x2448", "640x480");
        stringProperty(VIDEO_SIZE, VIDEO_SIZES.get(0));
        stringProperty(DATE_TIME, "");
        stringProperty(STREAM_INFO, STREAM);
        stringProperty(RESET_SYSTEM, "");
        stringProperty(WIFI_SSID, "CAMERA-" + System.getProperty("camera.product", "EP8"));
        stringProperty(WIFI_PASSWORD, "12345678");
    }

    private void intProperty(int code, int value, int... supported) {
        ints.put(code, value);
        List<Integer> list = new ArrayList<>();
        for (int v : supported) {
            list.add(v);
        }
        intValues.put(code, list);
    }

    private void stringProperty(int code, String value, String... supported) {
        strings.put(code, value);
        stringValues.put(code, new ArrayList<>(Arrays.asList(supported)));
    }

    // ---- what happens to the camera ----

    /** The battery level changes (0-100; above 100 means on external power). */
    public static void setBatteryLevel(int level) {
        CAMERA.ints.put(BATTERY_LEVEL, level);
        CAMERA.sendProperty(BATTERY_LEVEL, level);
        if (level < 20) {
            CAMERA.send(EVENT_BATTERY_LOW, level, 0);
        }
    }

    /** The card is put in or taken out. Taking it out stops a running recording. */
    public static void setCardInserted(boolean inserted) {
        SimulatedCamera c = CAMERA;
        c.cardInserted = inserted;
        if (!inserted && c.recording) {
            c.cancelAutoStop();
            c.recording = false;
            c.send(EVENT_VIDEO_OFF, 0, 0);
        }
        if (!inserted && c.timeLapse) {
            c.cancelAutoStop();
            c.timeLapse = false;
            c.send(EVENT_TIMELAPSE_VIDEO_OFF, 0, 0);
        }
        c.send(EVENT_SDCARD_IN_OUT, inserted ? 1 : 0, 0);
    }

    /** The camera's own mode button: it goes back to still capture. */
    public static void pressModeButton() {
        CAMERA.previewMode = ICatchPreviewMode.ICH_STILL_PREVIEW_MODE;
        CAMERA.ints.put(CAMERA_MODE, 1);
        CAMERA.sendProperty(CAMERA_MODE, 1);
    }

    /**
     * The camera runs a firmware update: it is checked, then completed and the camera powers off,
     * reporting the new version from then on; or it fails.
     */
    public static void updateFirmware(String version, boolean ok) {
        CAMERA.send(EVENT_FW_UPDATE_CHECK, 0, 0);
        if (ok) {
            CAMERA.firmware = version;
            CAMERA.send(EVENT_FW_UPDATE_COMPLETED, 0, 0);
            CAMERA.send(EVENT_FW_UPDATE_POWER_OFF, 0, 0);
        } else {
            CAMERA.send(EVENT_FW_UPDATE_FAILED, 0, 0);
        }
    }

    // ---- session ----

    boolean isOn() {
        return !Boolean.getBoolean("camera.off");
    }

    boolean openSession() {
        sessionOpen = isOn();
        return sessionOpen;
    }

    boolean isSessionOpen() {
        return sessionOpen && isOn();
    }

    void closeSession() {
        sessionOpen = false;
        streaming = false;
    }

    String productName() {
        return System.getProperty("camera.product", "EP8");
    }

    String firmwareVersion() {
        return firmware != null ? firmware : System.getProperty("camera.firmware", "1.0.0");
    }

    // ---- events ----

    void addListener(boolean property, int id, ICatchWificamListener listener) {
        List<ICatchWificamListener> list = (property ? propertyListeners : listeners)
                .computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    void removeListener(boolean property, int id, ICatchWificamListener listener) {
        List<ICatchWificamListener> list = (property ? propertyListeners : listeners).get(id);
        if (list != null) {
            list.remove(listener);
        }
    }

    void send(int id, int intValue, double doubleValue) {
        List<ICatchWificamListener> list = listeners.get(id);
        if (list != null) {
            for (ICatchWificamListener l : list) {
                l.eventNotify(new ICatchEvent(id, intValue, doubleValue));
            }
        }
    }

    private void sendProperty(int code, int value) {
        List<ICatchWificamListener> list = propertyListeners.get(code);
        if (list != null) {
            for (ICatchWificamListener l : list) {
                l.eventNotify(new ICatchEvent(code, value, 0));
            }
        }
    }

    ScheduledFuture<?> schedule(Runnable task, long delayMs) {
        return timer.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    // ---- properties ----

    List<Integer> supportedProperties() {
        List<Integer> codes = new ArrayList<>(ints.keySet());
        codes.addAll(strings.keySet());
        return codes;
    }

    int intValue(int code) {
        Integer v = ints.get(code);
        return v == null ? -1 : v;
    }

    List<Integer> intValues(int code) {
        List<Integer> list = intValues.get(code);
        return list == null ? new ArrayList<Integer>() : new ArrayList<>(list);
    }

    boolean setInt(int code, int value) {
        List<Integer> list = intValues.get(code);
        if (!ints.containsKey(code) || (list != null && !list.isEmpty() && !list.contains(value))) {
            return false;
        }
        ints.put(code, value);
        if (code == DIGITAL_ZOOM) {
            ints.put(code, Math.max(10, Math.min(MAX_ZOOM, value)));
        }
        return true;
    }

    String stringValue(int code) {
        if (code == STREAM_INFO) {
            int[] size = previewSize();
            return String.format(STREAM, size[0], size[1]);
        }
        return strings.get(code);
    }

    List<String> stringValues(int code) {
        if (code == VIDEO_SIZE) {
            return new ArrayList<>(isTimeLapseMode() ? TIME_LAPSE_VIDEO_SIZES : VIDEO_SIZES);
        }
        List<String> list = stringValues.get(code);
        return list == null ? new ArrayList<String>() : new ArrayList<>(list);
    }

    boolean setString(int code, String value) {
        if (!strings.containsKey(code) || value == null) {
            return false;
        }
        if (code == RESET_SYSTEM) {
            int battery = intValue(BATTERY_LEVEL);
            defaults();
            ints.put(BATTERY_LEVEL, battery);
            return true;
        }
        List<String> list = stringValues(code);
        if (!list.isEmpty() && !list.contains(value)) {
            return false;
        }
        strings.put(code, value);
        return true;
    }

    private boolean isTimeLapseMode() {
        return previewMode == ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE
                || previewMode == ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE;
    }

    // ---- card ----

    File card() {
        String path = System.getProperty("camera.sdcard");
        return path != null ? new File(path) : new File(System.getProperty("java.io.tmpdir"), "camera-sdcard");
    }

    boolean isCardReady() {
        return cardInserted && (card().isDirectory() || card().mkdirs());
    }

    long freeSpace() {
        long used = 0;
        File[] all = card().listFiles();
        if (all != null) {
            for (File f : all) {
                ICatchFileType type = typeOf(f.getName());
                long least = type == ICatchFileType.ICH_TYPE_IMAGE ? PHOTO_BYTES
                        : type == ICatchFileType.ICH_TYPE_VIDEO ? (long) (videoLength(f) * VIDEO_BYTES_PER_SECOND) : 0;
                used += Math.max(least, f.length());
            }
        }
        return Math.max(0, Long.getLong("camera.sdcard.capacity", 32L << 30) - used);
    }

    int remainImages() {
        return isCardReady() ? (int) (freeSpace() / PHOTO_BYTES) : 0;
    }

    int remainRecordingSeconds() {
        return isCardReady() ? (int) (freeSpace() / VIDEO_BYTES_PER_SECOND) : 0;
    }

    boolean formatCard() {
        if (!isCardReady()) {
            return false;
        }
        File[] all = card().listFiles();
        if (all != null) {
            for (File f : all) {
                f.delete();
            }
        }
        return true;
    }

    static ICatchFileType typeOf(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return ICatchFileType.ICH_TYPE_IMAGE;
        }
        if (n.endsWith(".mp4") || n.endsWith(".mov")) {
            return ICatchFileType.ICH_TYPE_VIDEO;
        }
        return null;
    }

    /** The card's files of one type, newest first. */
    List<ICatchFile> listFiles(ICatchFileType type) {
        List<File> found = new ArrayList<>();
        File[] all = isCardReady() ? card().listFiles() : null;
        if (all != null) {
            for (File f : all) {
                if (f.isFile() && typeOf(f.getName()) == type) {
                    found.add(f);
                }
            }
        }
        found.sort((a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<ICatchFile> files = new ArrayList<>();
        for (File f : found) {
            Integer handle = handles.computeIfAbsent(f.getName(), k -> handles.size() + 1);
            files.add(new ICatchFile(handle, type, f.getName(), f.length(),
                    format.format(new Date(f.lastModified())), width(f, type)));
        }
        return files;
    }

    File fileOf(ICatchFile file) {
        File f = new File(card(), new File(file.getFileName()).getName());
        return cardInserted && f.isFile() ? f : null;
    }

    private File newFile(String prefix, String extension) {
        File f;
        int i = 1;
        do {
            f = new File(card(), String.format("%s%04d.%s", prefix, i++, extension));
        } while (f.exists());
        return f;
    }

    private void write(File f, byte[]... parts) {
        try (OutputStream out = new FileOutputStream(f)) {
            for (byte[] p : parts) {
                out.write(p);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(EVENT_FILE_ADDED, 0, 0);
    }

    // ---- capture and recording ----

    boolean capturePhoto() {
        if (!isSessionOpen() || remainImages() <= 0) {
            return false;
        }
        send(EVENT_CAPTURE_START, 0, 0);
        int delay = intValue(CAPTURE_DELAY);
        if (delay > 0) {
            schedule(this::takePhoto, delay);
        } else {
            takePhoto();
        }
        return true;
    }

    private void takePhoto() {
        write(newFile("IMG_", "JPG"), jpeg(640, 480, 0x3060A0, 1));
        send(EVENT_CAPTURE_COMPLETE, 0, 0);
        if (remainImages() <= 0) {
            send(EVENT_SDCARD_FULL, 0, 0);
        }
    }

    synchronized boolean startRecording(boolean timeLapseVideo) {
        if (!isSessionOpen() || recording || timeLapse || remainRecordingSeconds() <= 0) {
            return false;
        }
        recordStart = System.currentTimeMillis();
        // The camera stops by itself when the video fills the card, a time-lapse also at the end
        // of its duration.
        long stopInMs = remainRecordingSeconds() * 1000L;
        if (timeLapseVideo) {
            timeLapse = true;
            stopInMs *= 30L * Math.max(1, intValue(TIME_LAPSE_INTERVAL));
            int minutes = intValue(TIME_LAPSE_DURATION);
            if (minutes != 0xFFFF) {
                stopInMs = Math.min(stopInMs, minutes * 60000L);
            }
        } else {
            recording = true;
            send(EVENT_VIDEO_ON, 0, 0);
        }
        autoStop = schedule(() -> {
            if (stopRecording(timeLapseVideo)) {
                send(timeLapseVideo ? EVENT_TIMELAPSE_VIDEO_OFF : EVENT_VIDEO_OFF, 0, 0);
            }
        }, stopInMs);
        return true;
    }

    synchronized boolean stopRecording(boolean timeLapseVideo) {
        if (timeLapseVideo ? !timeLapse : !recording) {
            return false;
        }
        long elapsed = System.currentTimeMillis() - recordStart;
        cancelAutoStop();
        if (timeLapseVideo) {
            timeLapse = false;
            // One frame per interval, played at 30 frames a second.
            elapsed = Math.max(1000, elapsed / Math.max(1, intValue(TIME_LAPSE_INTERVAL)) / 30);
        } else {
            recording = false;
        }
        String width = strings.get(VIDEO_SIZE).split("x")[0];
        write(newFile("MOV_", "MP4"), (VIDEO_HEADER + elapsed + " " + width + "\n").getBytes(StandardCharsets.US_ASCII),
                jpeg(320, 180, 0xA03060, 2));
        if (remainImages() <= 0) {
            send(EVENT_SDCARD_FULL, 0, 0);
        }
        return true;
    }

    private void cancelAutoStop() {
        if (autoStop != null) {
            autoStop.cancel(false);
            autoStop = null;
        }
    }

    boolean isRecording() {
        return recording;
    }

    boolean isTimeLapseRecording() {
        return timeLapse;
    }

    int recordingSeconds() {
        return recording || timeLapse ? (int) ((System.currentTimeMillis() - recordStart) / 1000) : 0;
    }

    // ---- preview ----

    void setPreviewMode(ICatchPreviewMode mode) {
        previewMode = mode;
        if (!stringValues(VIDEO_SIZE).contains(strings.get(VIDEO_SIZE))) {
            strings.put(VIDEO_SIZE, stringValues(VIDEO_SIZE).get(0));
        }
    }

    boolean startStream(ICatchPreviewMode mode) {
        if (!isSessionOpen()) {
            return false;
        }
        setPreviewMode(mode);
        if (!streaming) {
            streamStart = System.currentTimeMillis();
            streaming = true;
        }
        return true;
    }

    boolean stopStream() {
        streaming = false;
        return isSessionOpen();
    }

    /** Waits for the next preview frame (PREVIEW_FPS a second); null when the stream is stopped. */
    byte[] nextPreviewFrame() {
        try {
            Thread.sleep(1000 / PREVIEW_FPS);
        } catch (InterruptedException e) {
            return null;
        }
        if (!streaming) {
            return null;
        }
        return frame((int) ((System.currentTimeMillis() - streamStart) * PREVIEW_FPS / 1000));
    }

    double streamSeconds() {
        return (System.currentTimeMillis() - streamStart) / 1000.0;
    }

    /** The preview's width and height: 9:16 while the preview-ratio property is 1, else 16:9. */
    private int[] previewSize() {
        return intValue(PREVIEW_RATIO) == 1 ? new int[] {360, 640} : new int[] {640, 360};
    }

    /** One of a few plain coloured frames of the preview's size, each with a bar at another place. */
    synchronized byte[] frame(int index) {
        int[] size = previewSize();
        byte[][] sized = frames.computeIfAbsent(size[0], k -> new byte[8][]);
        if (sized[0] == null) {
            for (int i = 0; i < sized.length; i++) {
                sized[i] = jpeg(size[0], size[1], Color.HSBtoRGB(i / 8f, 0.5f, 0.6f), i);
            }
        }
        return sized[index % sized.length];
    }

    static byte[] jpeg(int width, int height, int rgb, int bar) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect((bar % 8) * width / 8, height - height / 10, width / 8, height / 10);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    // ---- files ----

    byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** A photo's own bytes, or a video's frame. */
    byte[] thumbnail(ICatchFile file) {
        File f = fileOf(file);
        if (f == null) {
            return null;
        }
        byte[] data = read(f);
        if (data == null || file.getFileType() == ICatchFileType.ICH_TYPE_IMAGE) {
            return data;
        }
        String text = new String(data, 0, Math.min(data.length, 32), StandardCharsets.US_ASCII);
        if (text.startsWith(VIDEO_HEADER)) {
            int start = text.indexOf('\n') + 1;
            return Arrays.copyOfRange(data, start, data.length);
        }
        return frame(0);
    }

    double videoLength(ICatchFile file) {
        File f = fileOf(file);
        return f == null ? 0 : videoLength(f);
    }

    /** A video's length in seconds: from its header, else from its size. */
    private double videoLength(File f) {
        String[] header = videoHeader(f);
        return header != null ? Long.parseLong(header[1]) / 1000.0 : Math.max(1, f.length() / VIDEO_BYTES_PER_SECOND);
    }

    /** A photo's width from its JPEG, a video's from its header; 640 and 1920 where these have none. */
    private int width(File f, ICatchFileType type) {
        if (type == ICatchFileType.ICH_TYPE_IMAGE) {
            try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
                Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
                if (readers.hasNext()) {
                    ImageReader reader = readers.next();
                    reader.setInput(in);
                    return reader.getWidth(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return 640;
        }
        String[] header = videoHeader(f);
        return header != null && header.length > 2 ? Integer.parseInt(header[2]) : 1920;
    }

    /** The words of a video's header line ("SIMVIDEO", its length in ms, its width), or null without one. */
    private String[] videoHeader(File f) {
        byte[] head = new byte[32];
        int n = 0;
        try (InputStream in = new FileInputStream(f)) {
            n = Math.max(0, in.read(head));
        } catch (IOException e) {
            e.printStackTrace();
        }
        String text = new String(head, 0, n, StandardCharsets.US_ASCII);
        return text.startsWith(VIDEO_HEADER) && text.indexOf('\n') > 0
                ? text.substring(0, text.indexOf('\n')).split(" ") : null;
    }
}
