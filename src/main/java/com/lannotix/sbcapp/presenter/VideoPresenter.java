/*
 * Plays one video file stored on the camera, picked by position from the global video list, by
 * tying the SDK playback stream and camera events to a VideoInterface view. Camera listeners turn
 * caching state, cache progress and end-of-video events into messages on a Handler, and that
 * Handler applies them to the view. A mode of IDLE, PLAY or PAUSE decides what play() does and
 * which messages reach the view. setView supplies the view and starts playback;
 * removeEventListener unregisters the three listeners.
 */
package com.lannotix.sbcapp.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lannotix.sbcapp.ExtendComponent.MPreview;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Mode.VideoPbMode;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.CameraAction;
import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.sbcapp.SdkApi.VideoPlayback;
import com.lannotix.sbcapp.Tools.ConvertTools;
import com.lannotix.sbcapp.presenter.Interface.VideoInterface;
import com.lannotix.wificam.customer.ICatchWificamListener;
import com.lannotix.wificam.customer.type.ICatchEvent;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.prinonex.remotecamera.R;
import com.prinonex.remotecamera.util.CommonUtil;

import java.util.List;

public class VideoPresenter {
    private CacheStateChangedListener cacheStateChangedListener;
    private CacheProgressListener cacheProgressListener;
    private VideoIsEndListener videoIsEndListener;
    private Activity activity;
    private VideoInterface videoInterface;
    private VideoPlayback videoPlayback;
    private CameraAction cameraAction;
    private FileOperation fileOperation;
    private MyCamera myCamera;
    /**
     * Built with no Looper argument, so it runs messages on the looper of the thread that creates
     * the presenter.
     */
    private VideoHandler handler = new VideoHandler();
    private VideoPbMode videoPbMode = VideoPbMode.MODE_VIDEO_IDLE;
    /**
     * Cleared while the user drags the seek bar, so progress messages do not move the thumb under
     * the finger.
     */
    private boolean needUpdateSeekBar = true;
    private int videoDuration = 0;
    /**
     * Seek bar value, in hundredths of a second, saved when a drag starts and restored if the seek
     * is refused.
     */
    private int lastSeekBarPosition;
    /**
     * Set when a stream starts and cleared on the end event; caching messages are dropped while it
     * is false.
     */
    private boolean cacheFlag = false;
    /**
     * True while the stream is buffering; only then is the load percent shown.
     */
    private Boolean waitForCaching = false;
    private double currentTime = -1;
    private final List<ICatchFile> videoInfoList;
    private ICatchFile curVideoFile;
    private int curVideoPosition;

    /**
     * Reads the "curfilePosition" extra; it must be a valid index into the global list, or get
     * throws. initClient runs first because addEventListener needs cameraAction.
     */
    public VideoPresenter(Activity activity) {
        this.activity = activity;
        curVideoPosition = activity.getIntent().
                getExtras().getInt("curfilePosition");
        videoInfoList = GlobalInfo.getInstance().videoInfoList;
        curVideoFile = videoInfoList.get(curVideoPosition);
        initClient();
        addEventListener();
    }

    // SDK event ids: 70 caching state, 69 cache progress, 67 video end
    private void addEventListener() {
        cacheStateChangedListener = new CacheStateChangedListener();
        cacheProgressListener = new CacheProgressListener();
        videoIsEndListener = new VideoIsEndListener();
        cameraAction.addEventListener(70, cacheStateChangedListener);
        cameraAction.addEventListener(69, cacheProgressListener);
        cameraAction.addEventListener(67, videoIsEndListener);
    }

    private void initClient() {
        myCamera = GlobalInfo.getInstance().getCurrentCamera();
        videoPlayback = VideoPlayback.getInstance();
        cameraAction = CameraAction.getInstance();
        fileOperation = FileOperation.getInstance();
    }

    public void setView(VideoInterface videoInterface) {
        this.videoInterface = videoInterface;
        initView();
        play();
    }

    /**
     * Acts as a toggle: IDLE starts a stream, PAUSE resumes and PLAY pauses. Durations are in
     * hundredths of a second: a duration of 12345 sets the bar maximum to 12345 and the label to
     * secondsToMinuteOrHours(123), because integer division drops the 45.
     */
    public void play() {
        if (videoPbMode == VideoPbMode.MODE_VIDEO_IDLE) {
            if (!videoPlayback.startPlaybackStream(curVideoFile)) {
                CommonUtil.showToast(activity, R.string.play_error);
                // The mode stays IDLE, so the next tap tries to start again.
                return;
            }

            // The mode is set before the UI work because the handler ignores cache and progress
            // messages unless it is PLAY.
            videoPbMode = VideoPbMode.MODE_VIDEO_PLAY;
            startVideoPb();
            needUpdateSeekBar = true;
            int totalTime = videoPlayback.getVideoDuration();
            videoInterface.setSeekbarEnabled(true);
            videoInterface.setPlayBtnSrc(R.drawable.ic_pause_white_36dp);
            videoInterface.setTimeLapsedValue("00:00");
            videoInterface.setTimeDurationValue(ConvertTools.secondsToMinuteOrHours(totalTime / 100));
            videoInterface.setSeekBarMaxValue(totalTime);
            videoDuration = totalTime;
        } else if (videoPbMode == VideoPbMode.MODE_VIDEO_PAUSE) {
            resumeVideoPb();
        } else if (videoPbMode == VideoPbMode.MODE_VIDEO_PLAY) {
            pauseVideoPb();
        }
    }

    /**
     * If the pause fails the mode stays PLAY, and the button and overlay are left as they were.
     */
    private void pauseVideoPb() {
        if (!videoPlayback.pausePlayback()) {
            CommonUtil.showToast(activity, R.string.play_error);
            return;
        }
        videoPbMode = VideoPbMode.MODE_VIDEO_PAUSE;
        videoInterface.setPlayBtnSrc(R.drawable.ic_play_arrow_white_36dp);
        videoInterface.setPlayCircleImageViewVisibility(View.VISIBLE);
        videoInterface.showLoadingCircle(false);
    }

    private void resumeVideoPb() {
        if (!videoPlayback.resumePlayback()) {
            CommonUtil.showToast(activity, R.string.play_error);
            return;
        }
        videoPbMode = VideoPbMode.MODE_VIDEO_PLAY;
        // Lets progress updates move the bar again once playback resumes.
        needUpdateSeekBar = true;
        videoInterface.setPlayBtnSrc(R.drawable.ic_pause_white_36dp);
        videoInterface.setPlayCircleImageViewVisibility(View.GONE);
    }


    /**
     * Sets both caching flags so the loading circle stays up until a caching-state message with
     * arg1 == 2 clears it.
     */
    private void startVideoPb() {
        videoInterface.startMPreview(myCamera, MPreview.LAUNCH_PLAYBACK);
        cacheFlag = true;
        waitForCaching = true;
        videoInterface.setPlayCircleImageViewVisibility(View.GONE);
        videoInterface.showLoadingCircle(true);
    }

    /**
     * Keeps the text after the last '/'; a name with no slash gives lastIndexOf -1, so
     * substring(0) keeps the whole name.
     */
    private void initView() {
        String name = curVideoFile.getFileName();
        String vName = name.substring(name.lastIndexOf("/") + 1);
        videoInterface.setVideoNameTxv(vName);
    }


    private class VideoHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Caching state: arg1 1 shows the loading circle and 2 hides it; other values do
                // nothing. It only applies while playing a live stream.
                case 1537:
                    if (!cacheFlag)
                        return;
                    if (videoPbMode != VideoPbMode.MODE_VIDEO_PLAY)
                        return;
                    if (msg.arg1 == 1) {
                        videoInterface.showLoadingCircle(true);
                        waitForCaching = true;
                    } else if (msg.arg1 == 2) {
                        videoInterface.showLoadingCircle(false);
                        waitForCaching = false;
                    }
                    break;
                // Cache progress: arg1 is the load percent, shown only while buffering, and arg2
                // is the cached position in hundredths, shown as the secondary progress.
                case 1538:
                    if (!cacheFlag)
                        return;
                    if (videoPbMode == VideoPbMode.MODE_VIDEO_IDLE || videoPbMode == VideoPbMode.MODE_VIDEO_PAUSE)
                        return;
                    if (waitForCaching)//loadPercent
                        videoInterface.setLoadPercent(msg.arg1);
                    videoInterface.setSeekBarSecondProgress(msg.arg2);
                    break;
                // End of video: a reset happens only from PLAY or PAUSE, so a repeated end event
                // is ignored once the mode is IDLE.
                case 1539:
                    if (videoPbMode == VideoPbMode.MODE_VIDEO_PLAY || videoPbMode == VideoPbMode.MODE_VIDEO_PAUSE) {
                        cacheFlag = false;
                        stopVideoPb();
                        videoPbMode = VideoPbMode.MODE_VIDEO_IDLE;
                    }
                    break;
                // The mode and drag state are checked again here because they may change between
                // posting and handling.
                case 1540:
                    if (videoPbMode != VideoPbMode.MODE_VIDEO_PLAY || !needUpdateSeekBar)
                        return;
                    videoInterface.setSeekBarProgress(msg.arg1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns seconds into seek bar hundredths, cutting off the rest: 12.345 s becomes 1234. The
     * message is handled on the handler's thread.
     */
    public void updatePbSeekbar(double time) {
        if ((videoPbMode == VideoPbMode.MODE_VIDEO_PLAY) && needUpdateSeekBar) {
            currentTime = time;
            int pts = new Double(currentTime * 100).intValue();
            handler.obtainMessage(1540, pts, 0).sendToTarget();
        }
    }

    public class CacheStateChangedListener implements ICatchWificamListener {
        @Override
        public void eventNotify(ICatchEvent icatchEvent) {
            // The event's first int value is the caching state, passed on as arg1.
            handler.obtainMessage(1537, icatchEvent.getIntValue1(), 0).sendToTarget();
        }
    }

    public class CacheProgressListener implements ICatchWificamListener {
        @Override
        public void eventNotify(ICatchEvent icatchEvent) {
            // Cached position in seconds times 100, cut off; for example 3.5 s gives arg2 350.
            int cachedPts = new Double(icatchEvent.getDoubleValue1() * 100).intValue();
            handler.obtainMessage(1538, icatchEvent.getIntValue1(), cachedPts).sendToTarget();
        }
    }

    public class VideoIsEndListener implements ICatchWificamListener {

        @Override
        public void eventNotify(ICatchEvent event) {
            handler.obtainMessage(1539, 0, 0).sendToTarget();
        }

    }

    /**
     * true hides both bars and the play circle, but only while playing; false shows both bars,
     * plus the play circle when not playing.
     */
    public void showBar(boolean isShow) {
        if (isShow) {
            if (videoPbMode == VideoPbMode.MODE_VIDEO_PLAY) {
                videoInterface.setBottomBarVisibility(View.GONE);
                videoInterface.setTopBarVisibility(View.GONE);
                videoInterface.setPlayCircleImageViewVisibility(View.GONE);
            }
        } else {
            videoInterface.setBottomBarVisibility(View.VISIBLE);
            videoInterface.setTopBarVisibility(View.VISIBLE);
            if (videoPbMode != VideoPbMode.MODE_VIDEO_PLAY)
                videoInterface.setPlayCircleImageViewVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes the same listener instances under the same event ids used in addEventListener.
     */
    public void removeEventListener() {
        if (cacheStateChangedListener != null)
            cameraAction.delEventListener(70,
                    cacheStateChangedListener);
        if (cacheProgressListener != null)
            cameraAction.delEventListener(69,
                    cacheProgressListener);
        if (videoIsEndListener != null)
            cameraAction.delEventListener(67,
                    videoIsEndListener);
    }

    /**
     * surplus is in hundredths of a second: 6150 shows secondsToMinuteOrHours(61).
     */
    public void setTimeLapsedValue(int surplus) {
        videoInterface.setTimeLapsedValue(ConvertTools.secondsToMinuteOrHours(surplus / 100));
    }

    /**
     * Stops progress updates during the drag and remembers where the thumb started.
     */
    public void seekBarOnStartTrackingTouch() {
        needUpdateSeekBar = false;
        lastSeekBarPosition = videoInterface.getSeekBarProgress();
    }

    /**
     * The bar value in hundredths is sent as seconds: 4520 seeks to 45.2. needUpdateSeekBar is set
     * again whether or not the seek succeeds.
     */
    public void seekBarOnStopTrackingTouch() {
        int seekPosition = videoInterface.getSeekBarProgress();
        videoInterface.setTimeLapsedValue(ConvertTools.secondsToMinuteOrHours(seekPosition / 100));
        if (videoPlayback.videoSeek(seekPosition / 100.0)) {
            // A successful seek becomes the new fallback position; the thread then waits 500 ms
            // before progress updates start again.
            lastSeekBarPosition = seekPosition;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // A refused seek puts the bar and the time back where playback was when the drag began.
            videoInterface.setSeekBarProgress(lastSeekBarPosition);
            videoInterface.setTimeLapsedValue(ConvertTools.secondsToMinuteOrHours(lastSeekBarPosition / 100));
            CommonUtil.showToast(activity, R.string.play_error);
        }
        needUpdateSeekBar = true;
    }

    /**
     * Stops the stream and preview and puts every control back to its idle look. It is also called
     * when the end event arrives, and the handler clears cacheFlag before calling it.
     */
    public void stopVideoPb() {
        videoInterface.showLoadingCircle(false);
        videoInterface.setTimeLapsedValue("00:00");
        videoPlayback.stopPlaybackStream();
        videoInterface.stopMPreview();
        videoInterface.setPlayBtnSrc(R.drawable.ic_play_arrow_white_36dp);
        videoInterface.setSeekBarProgress(0);
        videoInterface.setSeekBarSecondProgress(0);
        videoInterface.setTopBarVisibility(View.VISIBLE);
        videoInterface.setBottomBarVisibility(View.VISIBLE);
        videoInterface.setPlayCircleImageViewVisibility(View.VISIBLE);
        videoInterface.setSeekbarEnabled(false);
        videoPbMode = VideoPbMode.MODE_VIDEO_IDLE;
    }
}
