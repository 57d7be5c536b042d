/*
 * Each accessor looks up a client at call time and reads or writes one property code. Most use the
 * current camera's property client; the card, storage, zoom and recording figures use the control
 * client through CameraAction.control. The private getInt, setInt, getString and setString helpers
 * hold the no-camera answers in one place. getHex and setDecoded add the text form the settings
 * screen uses for switch-like properties, so that screen reads "0x01" and can write the same
 * string back. The constants are the property codes passed to the SDK.
 */
package com.lannotix.sbcapp.SdkApi;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamProperty;
import com.lannotix.wificam.customer.type.ICatchMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The current camera's settings and figures. Functions (hasFuction) are property codes the camera
 * reports as supported. Without a connected camera, reads give -1, "" or false.
 */
public class CameraProperties {
    /**
     * Also the property code that SDKEvent maps to message 0 when it is registered as a customize
     * event.
     */
    public static final int BATTERY_LEVEL = 0x5001;
    public static final int IMAGE_SIZE = 0x5003;
    public static final int DATE_TIME = 0x5011;
    public static final int CAPTURE_DELAY = 0x5012;
    public static final int VIDEO_SIZE = 0xD605;
    public static final int DATE_STAMP = 0xD607;
    public static final int SLOW_MOTION = 0xD615;
    public static final int TIME_LAPSE_INTERVAL = 0xD711;
    public static final int TIME_LAPSE_DURATION = 0xD712;
    public static final int EXPOSURE_COMPENSATION = 0xD723;
    public static final int VIDEO_FILE_LENGTH = 0xD725;
    public static final int CAPTURE_DELAY_MODE = 0xD7F0;
    public static final int PREVIEW_CACHE_TIME = 0xD7FE;
    public static final int STREAM_INFO = 0xD7FF;
    public static final int WIFI_MODE = 0xD802;
    public static final int AUDIO = 0xD803;
    public static final int PREVIEW_RATIO = 0xD804;
    public static final int EIS = 0xD805;
    public static final int DISTORTION_CORRECTION = 0xD806;
    public static final int RESET_SYSTEM = 0xD807;
    public static final int WIFI_SSID = 0xD83C;
    public static final int WIFI_PASSWORD = 0xD83D;

    private static final CameraProperties INSTANCE = new CameraProperties();

    public static CameraProperties getInstance() {
        return INSTANCE;
    }

    private static ICatchWificamProperty property() {
        MyCamera camera = GlobalInfo.getInstance().getCurrentCamera();
        return camera == null ? null : camera.getPropertyClient();
    }

    private static int getInt(int code) {
        ICatchWificamProperty property = property();
        // -1 is the no-camera answer, and getHex treats any negative value as no reading.
        return property == null ? -1 : property.getCurrentPropertyValue(code);
    }

    private static boolean setInt(int code, int value) {
        ICatchWificamProperty property = property();
        // False both without a camera and when the SDK refuses the value.
        return property != null && property.setPropertyValue(code, value);
    }

    private static String getString(int code) {
        ICatchWificamProperty property = property();
        return property == null ? null : property.getCurrentStringPropertyValue(code);
    }

    private static boolean setString(int code, String value) {
        ICatchWificamProperty property = property();
        return property != null && property.setStringPropertyValue(code, value);
    }

    /** A switch read as text, as the settings screen expects it ("0x01" on). */
    private static String getHex(int code) {
        int value = getInt(code);
        // At least two hex digits: 1 gives "0x01", 255 gives "0xff", and 256 gives "0x100". Any
        // negative value, including the no-camera -1, gives an empty string.
        return value < 0 ? "" : String.format(Locale.US, "0x%02x", value);
    }

    private static boolean setDecoded(int code, String value) {
        try {
            // Integer.decode accepts the form getHex writes as well as decimal and leading-zero
            // octal, so "0x01" and "1" both set 1. Text that doesn't parse returns false without
            // reaching the camera.
            return setInt(code, Integer.decode(value));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public boolean hasFuction(int code) {
        ICatchWificamProperty property = property();
        if (property == null) {
            return false;
        }
        // Asks the camera for its whole supported list on every call; a null list counts as
        // unsupported.
        List<Integer> supported = property.getSupportedProperties();
        return supported != null && supported.contains(code);
    }

    public boolean setCameraDate() {
        // Sends the phone's current local time as a string property, with the year, month and day,
        // a literal T, then hours, minutes and seconds. The fixed US locale keeps the digits ASCII
        // whatever the phone's language.
        return setString(DATE_TIME, new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date()));
    }

    public boolean setCaptureDelayMode(int mode) {
        return setInt(CAPTURE_DELAY_MODE, mode);
    }

    public boolean isSDCardExist() {
        ICatchWificamControl control = CameraAction.control();
        return control != null && control.isSDCardExist();
    }

    public int getRecordingRemainTime() {
        ICatchWificamControl control = CameraAction.control();
        // Unlike the property reads, these control-client figures answer 0 without a camera, so 0
        // alone can't tell no camera from nothing left.
        return control == null ? 0 : control.getRemainRecordingTime();
    }

    public int getRemainImageNum() {
        ICatchWificamControl control = CameraAction.control();
        return control == null ? 0 : control.getFreeSpaceInImages();
    }

    public int getCurrentTimeLapseInterval() {
        return getInt(TIME_LAPSE_INTERVAL);
    }

    public int getVideoRecordingTime() {
        ICatchWificamControl control = CameraAction.control();
        return control == null ? 0 : control.getVideoRecordingTime();
    }

    public String getCurrentStreamInfo() {
        return getString(STREAM_INFO);
    }

    public int getPreviewCacheTime() {
        return getInt(PREVIEW_CACHE_TIME);
    }

    public boolean cameraModeSupport(ICatchMode mode) {
        ICatchWificamControl control = CameraAction.control();
        return control != null && control.getSupportedModes().contains(mode);
    }

    public int getMaxZoomRatio() {
        ICatchWificamControl control = CameraAction.control();
        // -1 without a camera, matching the property reads rather than the other control-client
        // figures.
        return control == null ? -1 : control.getMaxZoomRatio();
    }

    public int getCurrentZoomRatio() {
        ICatchWificamControl control = CameraAction.control();
        return control == null ? -1 : control.getCurrentZoomRatio();
    }

    public boolean setCameraSsid(String ssid) {
        return setString(WIFI_SSID, ssid);
    }

    public boolean setCameraPassword(String password) {
        return setString(WIFI_PASSWORD, password);
    }

    public boolean setCameraResetSystem(String value) {
        return setString(RESET_SYSTEM, value);
    }

    public String getCameraSsid() {
        return getString(WIFI_SSID);
    }

    public String getCameraPassword() {
        return getString(WIFI_PASSWORD);
    }

    public String getCameraAudio() {
        // Read through getHex, so the audio switch comes back as text such as "0x01", which
        // setCameraAudio accepts back unchanged.
        return getHex(AUDIO);
    }

    public boolean setCameraAudio(String value) {
        return setDecoded(AUDIO, value);
    }

    public int getBatteryElectric() {
        return getInt(BATTERY_LEVEL);
    }

    public int getPreviewRatio() {
        return getInt(PREVIEW_RATIO);
    }

    public boolean setPreviewRatio(int ratio) {
        return setInt(PREVIEW_RATIO, ratio);
    }

    public int getCameraEIS() {
        return getInt(EIS);
    }

    public boolean setCameraEIS(int value) {
        return setInt(EIS, value);
    }

    public int getCameraIntDistortionCorrection() {
        return getInt(DISTORTION_CORRECTION);
    }

    public boolean setCameraDistortionCorrection(int value) {
        return setInt(DISTORTION_CORRECTION, value);
    }

    public String getCameraWifiMode() {
        // Same text form as the audio switch; setCameraWifiMode takes it back through setDecoded.
        return getHex(WIFI_MODE);
    }

    public boolean setCameraWifiMode(String value) {
        return setDecoded(WIFI_MODE, value);
    }
}
