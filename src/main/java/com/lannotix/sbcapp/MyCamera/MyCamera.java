/*
 * Holds one camera's SDK session and, once initCamera has run on a prepared session, the six SDK
 * clients taken from it and the setting objects built on the property client. The rest of the app
 * reaches the camera through the getters, which return null until initCamera succeeds and again
 * after destroyCamera. Calls go in this order: getSDKsession().prepareSession(...), then
 * initCamera, and destroyCamera at the end. destroyCamera stops the live and video streams, drops
 * the clients and closes the session.
 */
package com.lannotix.sbcapp.MyCamera;

import android.content.Context;

import com.lannotix.sbcapp.BaseItems.CaptureDelay;
import com.lannotix.sbcapp.BaseItems.DateStamp;
import com.lannotix.sbcapp.BaseItems.ExposureCompensation;
import com.lannotix.sbcapp.BaseItems.ImageSize;
import com.lannotix.sbcapp.BaseItems.SlowMotion;
import com.lannotix.sbcapp.BaseItems.TimeLapseDuration;
import com.lannotix.sbcapp.BaseItems.TimeLapseInterval;
import com.lannotix.sbcapp.BaseItems.VideoFileLength;
import com.lannotix.sbcapp.BaseItems.VideoSize;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Model.Implement.SDKSession;
import com.lannotix.sbcapp.Tools.SPUtils;
import com.lannotix.wificam.customer.ICatchWificamControl;
import com.lannotix.wificam.customer.ICatchWificamInfo;
import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.ICatchWificamProperty;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.ICatchWificamVideoPlayback;

/**
 * One connected camera: its session, after initCamera its SDK clients and its settings.
 */
public class MyCamera {
    // 1 time-lapse video, 0 time-lapse still.
    public int timeLapsePreviewMode;
    /**
     * Handed to the setting objects that take a context: capture delay, video file length,
     * time-lapse interval and time-lapse duration.
     */
    private final Context context;
    /**
     * Created with the camera and kept for its lifetime; destroyCamera closes its session but
     * keeps this object, and a later prepareSession on it opens a new session.
     */
    private final SDKSession sdkSession = new SDKSession();
    private int myMode;
    private ICatchWificamPreview previewStreamClient;
    private ICatchWificamPlayback playbackClient;
    private ICatchWificamVideoPlayback videoPlaybackClient;
    private ICatchWificamControl controlClient;
    private ICatchWificamProperty propertyClient;
    private ICatchWificamInfo infoClient;
    private VideoSize videoSize;
    private ImageSize imageSize;
    private DateStamp dateStamp;
    private ExposureCompensation exposureCompensation;
    private CaptureDelay captureDelay;
    private SlowMotion slowMotion;
    private VideoFileLength videoFileLength;
    private TimeLapseInterval timeLapseInterval;
    private TimeLapseDuration timeLapseDuration;

    public MyCamera(Context context) {
        this.context = context;
    }

    public SDKSession getSDKsession() {
        return sdkSession;
    }

    /**
     * Needs a prepared session. Also records what the app shows of the camera elsewhere: whether
     * its card is in, and its firmware version for the firmware screen.
     */
    public boolean initCamera() {
        ICatchWificamSession session = sdkSession.getSDKSession();
        // Returns false without touching any field when the session isn't prepared, so every
        // client and setting field stays as it was.
        if (!sdkSession.isSessionOK()) {
            return false;
        }
        previewStreamClient = session.getPreviewClient();
        playbackClient = session.getPlaybackClient();
        videoPlaybackClient = session.getVideoPlaybackClient();
        controlClient = session.getControlClient();
        propertyClient = session.getPropertyClient();
        infoClient = session.getInfoClient();
        // The setting objects are all built on the property client just taken, so each new session
        // needs a fresh initCamera to rebuild them.
        videoSize = new VideoSize(propertyClient);
        imageSize = new ImageSize(propertyClient);
        dateStamp = new DateStamp(propertyClient);
        exposureCompensation = new ExposureCompensation(propertyClient);
        captureDelay = new CaptureDelay(propertyClient, context);
        slowMotion = new SlowMotion(propertyClient);
        videoFileLength = new VideoFileLength(propertyClient, context);
        timeLapseInterval = new TimeLapseInterval(propertyClient, context);
        timeLapseDuration = new TimeLapseDuration(propertyClient, context);
        GlobalInfo.getInstance().isSDCardExists = controlClient.isSDCardExist();
        String version = infoClient.getCameraFWVersion();
        SPUtils.getInstance().put("camera_firmware_version", version);
        SPUtils.getInstance().put("camera_version_current", version);
        return true;
    }

    public void setMyMode(int mode) {
        this.myMode = mode;
    }

    /** Reads the video sizes again, as the camera offers them in normal video. */
    public void resetVideoSize() {
        videoSize = new VideoSize(propertyClient);
    }

    /** Reads the video sizes again, as the camera offers them in time-lapse. */
    public void resetTimeLapseVideoSize() {
        videoSize = new VideoSize(propertyClient);
    }

    /**
     * Stops the preview and video playback streams while their clients are still held. The setting
     * objects are left in place and keep the old property client. Returns the session's close
     * result, which is false when prepareSession was never called.
     */
    public boolean destroyCamera() {
        if (previewStreamClient != null) {
            previewStreamClient.stop();
        }
        if (videoPlaybackClient != null) {
            videoPlaybackClient.stop();
        }
        // Nulling the clients makes every SdkApi helper that reaches this camera give its
        // no-camera answer.
        previewStreamClient = null;
        playbackClient = null;
        videoPlaybackClient = null;
        controlClient = null;
        propertyClient = null;
        infoClient = null;
        return sdkSession.destroySession();
    }

    /**
     * Null before initCamera and after destroyCamera, like every client getter below.
     */
    public ICatchWificamPreview getpreviewStreamClient() {
        return previewStreamClient;
    }

    public ICatchWificamPlayback getplaybackClient() {
        return playbackClient;
    }

    public ICatchWificamVideoPlayback getVideoPlaybackClint() {
        return videoPlaybackClient;
    }

    public ICatchWificamControl getControlClient() {
        return controlClient;
    }

    public ICatchWificamProperty getPropertyClient() {
        return propertyClient;
    }

    public ICatchWificamInfo getInfoClient() {
        return infoClient;
    }

    /**
     * The two reset methods replace this object, so a caller that kept an older VideoSize still
     * holds the one read before.
     */
    public VideoSize getVideoSize() {
        return videoSize;
    }

    public ImageSize getImageSize() {
        return imageSize;
    }

    public DateStamp getDateStamp() {
        return dateStamp;
    }

    public ExposureCompensation getExposureCompensation() {
        return exposureCompensation;
    }

    public CaptureDelay getCaptureDelay() {
        return captureDelay;
    }

    public SlowMotion getSlowMotion() {
        return slowMotion;
    }

    public VideoFileLength getVideoFileLength() {
        return videoFileLength;
    }

    public TimeLapseInterval getTimeLapseInterval() {
        return timeLapseInterval;
    }

    public TimeLapseDuration gettimeLapseDuration() {
        return timeLapseDuration;
    }
}
