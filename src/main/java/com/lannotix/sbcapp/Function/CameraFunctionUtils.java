/*
 * Drives a camera through the SDK wrapper singletons as one process-wide facade. It connects to
 * the camera, starts and stops the live preview stream, and switches between still, video and
 * time-lapse preview. It also takes photos and records, lists, downloads and deletes camera files,
 * and reads or writes camera settings. init must run before getInstance, and startAppPriview must
 * run before most preview and setting methods, because initData fills the wrapper fields and the
 * current camera they use. The integer curMode is the shared state: UI-facing methods check it to
 * refuse actions, changeCameraMode sets it once a stream start finishes, and myHandler changes it
 * on SDK events. Connect, mode-change and teardown work runs on a single-thread executor, so those
 * tasks execute in submission order and report back as message codes on caller-supplied Handlers.
 */
package com.lannotix.sbcapp.Function;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lannotix.sbcapp.AppInfo.AppInfo;
import com.lannotix.sbcapp.BaseItems.TimeLapseDuration;
import com.lannotix.sbcapp.BaseItems.TimeLapseInterval;
import com.lannotix.sbcapp.BaseItems.Tristate;
import com.lannotix.sbcapp.Beans.StreamInfo;
import com.lannotix.sbcapp.DataConvert.StreamInfoConvert;
import com.lannotix.sbcapp.ExtendComponent.MPreview;
import tracking.ActivityTracker;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Log.AppLog;
import com.lannotix.sbcapp.Model.Implement.SDKEvent;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.SdkApi.CameraAction;
import com.lannotix.sbcapp.SdkApi.CameraFixedInfo;
import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.sbcapp.SdkApi.CameraState;
import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.sbcapp.SdkApi.PreviewStream;
import com.lannotix.sbcapp.SdkApi.VideoPlayback;
import com.lannotix.sbcapp.ThumbnailGetting.ThumbnailOperation;
import com.lannotix.sbcapp.Tools.BitmapTools;
import com.lannotix.sbcapp.Tools.ConvertTools;
import com.lannotix.sbcapp.Tools.TimeTools;
import com.lannotix.wificam.customer.ICatchWificamConfig;
import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.lannotix.wificam.customer.ICatchWificamPreview;
import com.lannotix.wificam.customer.ICatchWificamSession;
import com.lannotix.wificam.customer.exception.IchInvalidPasswdException;
import com.lannotix.wificam.customer.exception.IchInvalidSessionException;
import com.lannotix.wificam.customer.exception.IchPtpInitFailedException;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.lannotix.wificam.customer.type.ICatchH264StreamParam;
import com.lannotix.wificam.customer.type.ICatchMJPGStreamParam;
import com.lannotix.wificam.customer.type.ICatchMode;
import com.lannotix.wificam.customer.type.ICatchPreviewMode;
import com.prinonex.remotecamera.view.RoundProgressDialog;
import com.prinonex.remotecamera.R;
import com.prinonex.remotecamera.util.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps one instance in mCameraOprate; both constructors are private, so init is the only place an
 * instance is created.
 */
public class CameraFunctionUtils {
	private Context mContext;
	private GlobalInfo mGlobalInfo;
	private CameraAction cameraAction;
	private CameraState cameraState;
	private CameraProperties cameraProperties;
	private PreviewStream previewStream;
	private ICatchWificamPreview cameraPreviewStreamClint;
	private FileOperation fileOperation;
	private boolean isAddListener;

	/**
	 * Operation state checked by nearly every public action. It is 0 until the first preview
	 * start. It is written from UI calls, from runnables that changeCameraMode posts to a handler,
	 * and from myHandler's event cases.
	 */
	private int curMode = 0;
	private MyCamera mCurrentCamera;

	private RoundProgressDialog mProgressDialog;

	/**
	 * Last stream start result, written by the executor task in changeCameraMode and by
	 * myHandler's capture-finished case.
	 */
	private Tristate mRet;
	/**
	 * Created lazily only by connectCamera, prepareSessionForGallery and initMyCameraInGallery.
	 * changeCameraMode, ExitAppPriview and destroyMyCameraInGallery submit to it without creating
	 * it, so one of the first three must have run before them.
	 */
	private ExecutorService mSingleThreadPool;
	/**
	 * Cleared when a stream start in changeCameraMode returns ABNORMAL or FALSE, and set again on
	 * NORMAL. pauseAppPriview stops the stream only while it is true.
	 */
	private Boolean supportStreaming = true;
	private static CameraFunctionUtils mCameraOprate;
	private MPreview mPreview;
	/**
	 * Time in milliseconds when startToRecord began a movie, used by stopRecording's two-second
	 * guard.
	 */
	private long lastRecodeTime;
	private MediaPlayer videoCaptureStartBeep;
	private MediaPlayer stillCaptureStartBeep;
	private MediaPlayer continuousCaptureBeep;
	private MediaPlayer modeSwitchBeep;
	private SDKEvent mSdkEvent;

	/**
	 * Separate gallery session from prepareSessionForGallery, independent of mCurrentCamera and
	 * its session.
	 */
	private ICatchWificamSession mICatchWificamSession;

	/**
	 * UI handler given to startAppPriview; myHandler forwards event results to it, so SDK events
	 * arriving before the first startAppPriview hit a null handler.
	 */
	private Handler previewHandler;
	private int curCacheTime = 0;
	/**
	 * Video size values in display order, built once by getVideoSupportResolutions and indexed by
	 * setCurrentVideoResolution.
	 */
	private List<String> mVideoSizeValueString;

	private CameraFunctionUtils(Context context) {
		this.mContext = context;
		this.mGlobalInfo = GlobalInfo.getInstance();
		this.isAddListener = false;

	}

	private CameraFunctionUtils() {
	}

	private static final String TAG = "CameraFunctionUtils";

	private boolean isFirst = true;
	/**
	 * Only the first call creates the instance; later calls keep the first context.
	 */
	public static void init(Context context) {
		if (mCameraOprate == null){
			mCameraOprate = new CameraFunctionUtils(context);
		}
	}

	/**
	 * Throws instead of creating an instance, so it cannot work before init.
	 */
	public static CameraFunctionUtils getInstance(){
		if (mCameraOprate == null){
			throw new RuntimeException("Must be init CameraFunctionUtils in application first!");
		}
		return mCameraOprate;
	}

	/**
	 * Writes the bitmap as a quality-100 JPEG named filename plus ".jpg" inside the given
	 * directory, replacing any existing file of that name.
	 */
	private void saveThumbnailImages(Bitmap bitmap, String filename,
			String mSaveThumbnailsDir) {
		File file = new File(mSaveThumbnailsDir, filename + ".jpg");
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

		try {
			outStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues the connection on the executor so the session work runs off the caller's thread and
	 * in order with later executor tasks.
	 */
	public void connectCamera(final String ipString, final Handler handler) {
		if(mSingleThreadPool == null) {
			mSingleThreadPool = Executors.newSingleThreadExecutor();
		}
		mSingleThreadPool.submit(new Runnable() {

			@Override
			public void run() {
				connectCameraInOtherThread(ipString, handler);
			}
		});
	}

	/**
	 * Replaces mCurrentCamera with a fresh MyCamera on every call. It sends message 3 when
	 * prepareSession fails and message 4 after setup succeeds.
	 */
	private void connectCameraInOtherThread(String ipString, Handler handler) {
		mCurrentCamera = new MyCamera(mContext);
		if (!mCurrentCamera.getSDKsession().prepareSession(ipString)) {
			handler.obtainMessage(3).sendToTarget();
			return;
		}
		// When the connection check fails, no message is sent at all, so the caller gets neither 3
		// nor 4.
		if (mCurrentCamera.getSDKsession().checkWifiConnection()) {
			mGlobalInfo.setCurrentCamera(mCurrentCamera);
			mCurrentCamera.initCamera();
			// The camera clock is set only when the camera reports the DATE_TIME property.
			if (CameraProperties.getInstance().hasFuction(CameraProperties.DATE_TIME)) {
				CameraProperties.getInstance().setCameraDate();
			}
			mCurrentCamera.setMyMode(1);
			handler.obtainMessage(4).sendToTarget();
		}
	}

	/**
	 * Looks the sounds up by resource name at run time. startToRecord, stopRecording and
	 * startPhotoCapture call start on these players without null checks, so this must run before
	 * them; only modeSwitchBeep is null-checked.
	 */
	public void initOperateCameraSound() {

		videoCaptureStartBeep = MediaPlayer.create(mContext, mContext
				.getResources().getIdentifier("camera_timer", "raw",
						mContext.getPackageName()));
		stillCaptureStartBeep = MediaPlayer.create(mContext, mContext
				.getResources().getIdentifier("captureshutter", "raw",
						mContext.getPackageName()));
		continuousCaptureBeep = MediaPlayer.create(mContext, mContext
				.getResources().getIdentifier("captureburst", "raw",
						mContext.getPackageName()));
		modeSwitchBeep = MediaPlayer.create(mContext, mContext.getResources()
				.getIdentifier("focusbeep", "raw", mContext.getPackageName()));
	}

	/**
	 * The order matters: initData fills the wrapper fields and mSdkEvent that initPreview and
	 * addEventListener use. It returns the mode value from initPreview.
	 */
	public int startAppPriview(Activity activity, MPreview mPreview,
			Handler previewHandler) {
		this.mPreview = mPreview;
		this.previewHandler = previewHandler;
		initData();
		submitAppInfo(activity);
		int mode = initPreview(previewHandler);
		GlobalInfo.getInstance().startConnectCheck();
		addEventListener();
		return mode;
	}

	/**
	 * Stops the view on the caller's thread, then queues listener removal, stream stop and camera
	 * destruction on the executor, so they run after any task already queued there.
	 */
	public void ExitAppPriview(Activity activity) {
		mPreview.stop();
		mSingleThreadPool.submit(new Runnable() {

			@Override
			public void run() {
				deleteEventListener();
				stopMediaStream();
				destroyCamera();
			}
		});
		ActivityTracker.getInstance().removeActivity(activity);
	}

	/**
	 * Unlike ExitAppPriview and stopAppPreview, this leaves the camera alive and also stops the
	 * connection check started in startAppPriview.
	 */
	public void stopAppPreviews() {
		if (mPreview != null) {
			mPreview.stop();
		}
		deleteEventListener();
		stopMediaStream();
		stopWifiCheck();
	}

	/**
	 * Caches the wrapper singletons and the current camera set by the connect step.
	 * getCurrentCamera must return non-null here, or the stream client lookup fails.
	 */
	private void initData() {

		this.cameraProperties = CameraProperties.getInstance();
		this.cameraAction = CameraAction.getInstance();
		this.cameraState = CameraState.getInstance();
		this.previewStream = PreviewStream.getInstance();
		this.fileOperation = FileOperation.getInstance();
		this.mCurrentCamera = GlobalInfo.getInstance().getCurrentCamera();
		this.cameraPreviewStreamClint = mCurrentCamera
				.getpreviewStreamClient();
		// Created once, so repeated preview starts keep the same event source bound to myHandler.
		if (mSdkEvent == null) {
			mSdkEvent = new SDKEvent(myHandler);
		}
		// Turns capture delay mode on only when the camera supports it, which selects
		// startPhotoCapture's delayed path.
		if (cameraProperties.hasFuction(CameraProperties.CAPTURE_DELAY_MODE)) {
			cameraProperties.setCaptureDelayMode(1);
		}

	}

	private void submitAppInfo(Activity activity) {
		mGlobalInfo.setCurrentApp(activity);

	}

	// ###### prepare for preview stream and show #######

	private int initPreview(final Handler handler) {
		// Chooses the preview to start from camera state first and curMode second. A movie in
		// progress forces 4, a running time-lapse video forces 5, otherwise the remembered curMode
		// is restored.
		if (cameraState.isMovieRecording()) {
			changeCameraMode(4,
					ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE,
					handler);
			curMode = 4;
			// Message 109 carries the camera's current recording time as its object for the
			// preview handler.
			Message message = handler.obtainMessage();
			message.what = 109;
			message.obj = cameraProperties.getVideoRecordingTime();
			handler.sendMessage(message);

		} else {
            if (cameraState.isTimeLapseVideoOn())
            {
				// Resets the time-lapse video size before the time-lapse preview mode is started.
				GlobalInfo.getInstance()
						.getCurrentCamera()
						.resetTimeLapseVideoSize();
                changeCameraMode(
                        5,
                        ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE, 
                        handler);
                curMode = 5;
                Message message = handler.obtainMessage();
                message.what = 109;
                message.obj = cameraProperties.getVideoRecordingTime();
                handler.sendMessage(message);
            }
            else
            {
                // On the first start, curMode is 0 and the target is 3 with video preview when the
                // camera supports video mode, else 1 with still preview. Values 2 and 6 match no
                // branch, so no stream is started for them.
                if (curMode == 0) {
                	if(cameraProperties.cameraModeSupport(ICatchMode.ICH_MODE_VIDEO)){
                		previewStream.changePreviewMode(
                        		cameraPreviewStreamClint,
                        		ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                		changeCameraMode(
	                			3,
	                			ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE,
	                			handler);
                	}
                	else{
                		changeCameraMode(
	                			1,
	                			ICatchPreviewMode.ICH_STILL_PREVIEW_MODE,
	                			handler);
                	}
                } else if (curMode == 3) {
                	previewStream.changePreviewMode(cameraPreviewStreamClint,
        				ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
                	changeCameraMode(curMode,
					ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE,
					handler);
                } else if (curMode == 1) {
                	changeCameraMode(curMode,
					ICatchPreviewMode.ICH_STILL_PREVIEW_MODE,
					handler);
                } else if (curMode == 7) {
                	mCurrentCamera.timeLapsePreviewMode = 1;
                	previewStream.changePreviewMode(
                    		cameraPreviewStreamClint,
                    		ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE);
                	changeCameraMode(curMode,
    						ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE,
    						handler);
                } else if (curMode == 8) {
                	previewStream.changePreviewMode(
                    		cameraPreviewStreamClint,
                    		ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE);
                	mCurrentCamera.timeLapsePreviewMode = 0;
                	changeCameraMode(curMode,
    						ICatchPreviewMode.ICH_TIMELAPSE_STILL_PREVIEW_MODE,
    						handler);
                }
            }
		}
		// Returns curMode as it is now, not as changeCameraMode will later set it. For example, a
		// first start returns 0, because curMode becomes 3 or 1 only in the handler runnable after
		// the stream starts.
		return curMode;
	}

	public void showTopPb() {
		try {
			// The dialog is built against the current app and reused until another app becomes
			// current. Exceptions are logged, not thrown.
			if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != GlobalInfo.getInstance().getCurrentApp()) {
				mProgressDialog = new RoundProgressDialog(
						GlobalInfo.getInstance().getCurrentApp());
				mProgressDialog.setOwnerActivity(GlobalInfo.getInstance().getCurrentApp());
				mProgressDialog.setCanceledOnTouchOutside(true);
			}
			mProgressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Errors are printed, not thrown, and calling it when no dialog was ever shown does nothing.
	 */
	public void hideTopPb() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the view as live preview, while startMPreviews starts the same view with
	 * LAUNCH_PLAYBACK.
	 */
	public void startMPreview() {
		mPreview.setVisibility(View.VISIBLE);
		mPreview.start(mCurrentCamera, MPreview.LAUNCH_PREVIEW);
	}

	private void startMPreviews() {
		mPreview.setVisibility(View.VISIBLE);
		mPreview.start(mCurrentCamera, MPreview.LAUNCH_PLAYBACK);
	}

	/**
	 * Reads the current stream description, sets the SDK preview cache and starts the stream with
	 * parameters for its codec. It returns FALSE for a codec other than MJPG or H264. The chosen
	 * cache time is kept in curCacheTime.
	 */
	public Tristate startMediaStream(ICatchPreviewMode previewMode) {
		AppLog.d(TAG,"start startMediaStream");
		Tristate ret = Tristate.FALSE;
		String streamUrl = cameraProperties.getCurrentStreamInfo();
		AppLog.d(TAG,"1123 start startMediaStream streamUrl=["+streamUrl+"]");
		// Without a stream description, a default MJPG parameter object is used and the result is
		// returned directly.
		if (streamUrl == null) {
			int cacheTime = cameraProperties.getPreviewCacheTime();
			// Values from 1 to 199 are raised to 200, while 0, negatives and 200 or more pass
			// through unchanged; for example, 150 becomes 200 and 350 stays 350.
			if (cacheTime>0&&cacheTime < 200) cacheTime = 200;
			AppLog.d(TAG,"start startMediaStream setCacheRet="
					+ ICatchWificamConfig.getInstance().setPreviewCacheParam(cacheTime,200)
					+" cacheTime="+cacheTime
			);
			curCacheTime = cacheTime;
			ICatchMJPGStreamParam para = new ICatchMJPGStreamParam();
			return previewStream.startMediaStream(
					cameraPreviewStreamClint,
					para,
					previewMode,
					AppInfo.disableAudio);
		}
		StreamInfo streamInfo = StreamInfoConvert
				.convertToStreamInfoBean(streamUrl);
		// The parsed frame rate is published globally before the stream starts, whichever codec
		// branch follows.
		GlobalInfo.curFps = streamInfo.fps;
		if (streamInfo.mediaCodecType.equals("MJPG")) {
			int cacheTime = cameraProperties.getPreviewCacheTime();
			if (cacheTime>0&&cacheTime < 200){
				cacheTime = 200;
			}
			ICatchWificamConfig.getInstance().setPreviewCacheParam(cacheTime, 200);
			AppLog.d(TAG,"start startMediaStream MJPG cacheTime="+cacheTime);
			curCacheTime = cacheTime;
			ICatchMJPGStreamParam para = new ICatchMJPGStreamParam(
					streamInfo.width, streamInfo.height, streamInfo.bitrate, 50);
			AppLog.i(TAG, "begin startMediaStream MJPG");
			ret = previewStream
					.startMediaStream(
							cameraPreviewStreamClint,
							para,
							previewMode,
							AppInfo.disableAudio);
		} else if (streamInfo.mediaCodecType.equals("H264")) {
			// For H264, a cache time from 1 to 199 is raised to 500 instead of 200; for example,
			// 150 becomes 500, while 0 stays 0.
			int cacheTime = cameraProperties.getPreviewCacheTime();
			if (cacheTime>0&&cacheTime < 200){
				cacheTime = 500;
			}
			ICatchWificamConfig.getInstance().setPreviewCacheParam(cacheTime,200);
			AppLog.d(TAG,"start startMediaStream start H264 startMediaStream cacheTime="+cacheTime);
			curCacheTime = cacheTime;
			ICatchH264StreamParam para = new ICatchH264StreamParam(
					streamInfo.width, streamInfo.height, streamInfo.bitrate,
					streamInfo.fps);
			ret = previewStream
					.startMediaStream(
							cameraPreviewStreamClint,
							para,
							previewMode,
							AppInfo.disableAudio);				
		}
		AppLog.i(TAG, "end startMediaStream ret = " + ret);
		return ret;
	}

	/**
	 * The flag makes repeated calls register once. The event set matches the one
	 * deleteEventListener removes: nine ordinary events plus two customized ones.
	 */
	public void addEventListener() {
		if (!isAddListener) {
			mSdkEvent.addEventListener(17);
			mSdkEvent.addEventListener(36);
			mSdkEvent.addEventListener(34);
			mSdkEvent.addEventListener(33);
			mSdkEvent.addEventListener(82);
			mSdkEvent.addEventListener(35);
			mSdkEvent.addEventListener(1);
			mSdkEvent.addEventListener(81);
			// customize event listener
			mSdkEvent.addCustomizeEvent(CameraProperties.BATTERY_LEVEL);
			mSdkEvent.addEventListener(103);

			mSdkEvent.addCustomizeEvent(14081);
			isAddListener = true;
		}
	}

	/**
	 * Removes exactly the events added above and clears the flag, so addEventListener can register
	 * them again.
	 */
	public void deleteEventListener() {
		if (isAddListener) {
			mSdkEvent.delEventListener(17);
			mSdkEvent.delEventListener(36);
			mSdkEvent.delEventListener(35);
			mSdkEvent.delEventListener(82);
			mSdkEvent.delEventListener(34);
			mSdkEvent.delEventListener(1);
			mSdkEvent.delEventListener(33);
			mSdkEvent.delEventListener(81);
			mSdkEvent.delCustomizeEventListener(CameraProperties.BATTERY_LEVEL);
			mSdkEvent.delEventListener(103);

			mSdkEvent.delCustomizeEventListener(14081);
			
			isAddListener = false;
		}
	}

	/**
	 * Stops the stream on the client cached by initData, so initData must have run first.
	 */
	private boolean stopMediaStream() {
		return previewStream
				.stopMediaStream(cameraPreviewStreamClint);
	}

	/**
	 * Returns false when no camera has been created yet.
	 */
	public boolean destroyCamera() {
		if(mCurrentCamera != null) {
			return mCurrentCamera.destroyCamera();
		}
		else {
			return false;
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that runs init. SDKEvent delivers camera events here by their event number.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
            case 0:
            	previewHandler.sendEmptyMessage(122);
                break;
            case 1:
            	// Ends the cycle that startToCapture began by setting curMode to 2. Unless the
            	// camera has property 55044, still preview is restarted first, and the view is
            	// restarted only on a NORMAL result.
            	if (curMode == 2){
            		if (!cameraProperties.hasFuction(55044)) {
            			mRet = startMediaStream(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
            			// On FALSE, it returns before hiding the progress dialog or leaving mode
            			// 2, so later captures stay blocked by the mode checks.
            			if (mRet == Tristate.FALSE) {
            				return;
            			}
            			else if (mRet == Tristate.NORMAL) {
            				startMPreview();
            			}
            		}
                		hideTopPb();
                		CommonUtil.showToast(mContext, R.string.taking_pictures_succ);
                		curMode = 1;
            	}
                break;

            case 4:
            	// Unregisters event 17 but leaves isAddListener set, so a later
            	// deleteEventListener still asks to remove it.
            	mSdkEvent.delEventListener(17);
            	CommonUtil.showToast(mContext, R.string.card_full);
                break;
                
            case 5:
            	// Applies the same transitions as a successful stopRecording: 4 goes to 3 and 5
            	// goes to 7, then message 106 goes to the preview handler.
            	if (curMode == 4 || curMode == 5) {
                	if (curMode == 4) {
                		curMode = 3;
                	}
                	else {
                		curMode = 7;
                	}
                	previewHandler.sendEmptyMessage(106);
                }
                break;

            case 9:
                // Moves 5 to 7 or 6 to 8 and sends 106. In any other mode it does nothing.
                if (curMode == 5) {
                	previewHandler.sendEmptyMessage(106);
                    curMode = 7;
                }
                else if (curMode == 6) {
                	previewHandler.sendEmptyMessage(106);
                	curMode = 8;
                }
                break;

            // Restarts still preview synchronously on this handler's thread and shows it, without
            // the progress dialog used by changeCameraMode.
            case 118:
                curMode = 1;
                CameraFunctionUtils.getInstance()
                		.startMediaStream(ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
                CameraFunctionUtils.getInstance().startMPreview();
                break;
                
            default:
                break;
			}
		};
	};

	/**
	 * Acts only in mode 3 (movie) or 7 (time-lapse) and ignores rapid repeated taps. Failures
	 * reply 102 for a missing card, 103 for no space, 105 for a rejected start, and 126 for a zero
	 * time-lapse interval. Success replies 104.
	 */
	public void startToRecord(final Handler handler) {
		if (TimeTools.isFastClick())
			return;
		if (curMode == 3) {

			// An exception from the card check is printed and recording proceeds as if a card were
			// present.
			try {
				if (!cameraProperties.isSDCardExist()) {
					handler.obtainMessage(102).sendToTarget();
					return;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
			int remainSpace = cameraProperties.getRecordingRemainTime();
			// The remaining-time limit is enforced only when loop recording reads as off; with any
			// loop length the start goes ahead even at 0 remaining.
			if (isNeedCheckSDCard(mContext) && remainSpace <= 0) {
				handler.obtainMessage(103).sendToTarget();
				return;
			}
			videoCaptureStartBeep.start();
			// Recorded before the start call, so the stop guard counts from the attempt, whether
			// or not it succeeded.
			lastRecodeTime = System.currentTimeMillis();
			boolean ret = cameraAction.startMovieRecord();
			if (ret) {
				curMode = 4;
				handler.obtainMessage(104).sendToTarget();
			} else {
				curMode = 3;
				handler.obtainMessage(105).sendToTarget();
			}
		}
		else if (curMode == 7) {
			if (!cameraProperties.isSDCardExist()) {
                handler.obtainMessage(102).sendToTarget();
                return;
			}

			int remainSpace = cameraProperties.getRecordingRemainTime();
			if (remainSpace <= 0) {
				handler.obtainMessage(103).sendToTarget();
				return;
			}
			   
			int timeInterval = cameraProperties.getCurrentTimeLapseInterval();
			if (timeInterval == 0) {
				handler.obtainMessage(126).sendToTarget();
				return;
			}
			
			videoCaptureStartBeep.start();

			boolean ret = cameraAction.startTimeLapse();
			if (!ret) {
				handler.obtainMessage(105).sendToTarget();
				return;
			}
			else {
				curMode = 5;
				handler.obtainMessage(104).sendToTarget();
			}
		}
	}

	/**
	 * Compares the loop length's UI string to the localized off string, ignoring case. With no
	 * camera it gets "--", which does not match, so no check is made.
	 */
	private boolean isNeedCheckSDCard(Context context) {
		return getCurrentLoopTime().equalsIgnoreCase(context.getResources().getString(R.string.off));

	}

    /**
     * Stops a movie in mode 4 or a time-lapse in mode 5. On success the mode falls back to 3 or 7
     * and 106 is sent; on failure 107 is sent and the mode is kept.
     */
    public void stopRecording(final Handler handler) {
        if (TimeTools.isFastClick()) {
            return;
        }
        if (curMode == 4) {
            long currentTime = System.currentTimeMillis();
            // Stop requests within 2000 ms of the start are dropped silently. For example, a start
            // at t and a stop at t+1500 do nothing, while a stop at t+2100 proceeds.
            if (currentTime - lastRecodeTime < 2000)
                return;
            videoCaptureStartBeep.start();
            boolean ret = cameraAction.stopVideoCapture();
            if (ret) {
                curMode = 3;
                handler.obtainMessage(106).sendToTarget();
            } else {
                curMode = 4;
                handler.obtainMessage(107).sendToTarget();
            }
        }
        else if (curMode == 5) {
        	videoCaptureStartBeep.start();
            boolean ret = cameraAction.stopTimeLapse();
            if (!ret) {
				handler.obtainMessage(107).sendToTarget();
				return;
			}
			else {
				curMode = 7;
				handler.obtainMessage(106).sendToTarget();
			}
        }
    }

	/**
	 * Works only in mode 1. After card and image-count checks it shows the progress dialog, sets
	 * mode 2, sends 113 and begins the capture; myHandler's case 1 later returns the mode to 1.
	 */
	public void startToCapture(final Handler handler) {
		if (TimeTools.isFastClick()) {
			return;
		}
		if (curMode == 1) {
			if (!cameraProperties.isSDCardExist()) {
				handler.obtainMessage(102).sendToTarget();
				return;
			}
			else if (cameraProperties.getRemainImageNum() <= 0) {
				handler.obtainMessage(103).sendToTarget();
				return;
			}
			showTopPb();
			curMode = 2;
			handler.obtainMessage(113).sendToTarget();
			startPhotoCapture();
	    }
	}

	private void startPhotoCapture() {
		// With CAPTURE_DELAY_MODE, the preview is stopped from PhotoCapture's callback. Otherwise it
		// is stopped here before capturePhoto. With 55044 the stream is left running in both
		// paths.
		if (cameraProperties.hasFuction(CameraProperties.CAPTURE_DELAY_MODE)) {
			PhotoCapture.getInstance().addOnStopPreviewListener(
					new PhotoCapture.OnStopPreviewListener() {
						@Override
						public void onStop() {
							if (!cameraProperties.hasFuction(55044)) {
								stopPreview();
								if (!stopMediaStream()) {
									return;
								}
							}
						}
					});
			PhotoCapture.getInstance().startCapture();
		} else {
			// Only the immediate path plays the shutter sound here.
			stillCaptureStartBeep.start();
			if (!cameraProperties.hasFuction(55044)) {
				stopPreview();
				if (!stopMediaStream()) {
					return;
				}
			}
			CameraAction.getInstance().capturePhoto();
		}
	}

	/**
	 * Requires startAppPriview to have set mPreview.
	 */
	public void stopPreview() {
		mPreview.stop();
	}

	/**
	 * Switches preview family by request code. 4098 ends in mode 3 with video preview, 4097 ends
	 * in mode 1 with still preview, and 4099 ends in mode 7 with time-lapse video preview. It
	 * refuses with a toast while capturing or recording, and returns true as soon as the
	 * asynchronous restart is queued.
	 */
	public boolean changeTheCameraMode(int mode, Handler handler) {
		if (modeSwitchBeep != null) {
			modeSwitchBeep.start();
		}
		if (mode == 4098) {
			if (curMode == 2
					|| curMode == 5
					|| curMode == 6) {
                if (curMode == 2
                        || curMode == 6) {
                    CommonUtil
                            .showLogToast(mContext, R.string.stream_error_capturing);
                } else if (curMode == 4
                		|| curMode == 5) {
                    CommonUtil
                            .showLogToast(mContext, R.string.stream_error_recording);
                }
                return false;
			}
			
			// The stream is stopped and the preview mode changed before changeCameraMode restarts
			// streaming, so the new stream starts in the new mode.
			if (curMode == 1
					|| curMode == 8
					|| curMode == 7) {
				mPreview.stop();
				stopMediaStream();
				mCurrentCamera.resetVideoSize();
				previewStream
						.changePreviewMode(cameraPreviewStreamClint,
								ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
				changeCameraMode(3,
						ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE, handler);
				return true;
			}
		} else if (mode == 4097) {
			if (curMode == 4
					|| curMode == 6
					|| curMode == 5) {
				if (curMode == 2 || curMode == 6) {
					CommonUtil
							.showLogToast(mContext, R.string.stream_error_capturing);
				} else if (curMode == 4 || curMode == 5) {
					CommonUtil
							.showLogToast(mContext, R.string.stream_error_recording);
				}
				return false;
			}
			if (curMode == 3
					|| curMode == 8
					|| curMode == 7) {
				mPreview.stop();
				stopMediaStream();
				previewStream.changePreviewMode(cameraPreviewStreamClint,
						ICatchPreviewMode.ICH_STILL_PREVIEW_MODE);
				changeCameraMode(1,
						ICatchPreviewMode.ICH_STILL_PREVIEW_MODE, handler);
				return true;
			}
		} else if (mode == 4099) {
				if (curMode == 2 || curMode == 4) {
					if (curMode == 2) {
						CommonUtil.showLogToast(mContext,
								R.string.stream_error_capturing);
					} else if (curMode == 4) {
						CommonUtil.showLogToast(mContext,
								R.string.stream_error_recording);
					}
					return false;
				}
				if (curMode == 1 || curMode == 3) {
					mPreview.stop();
					stopMediaStream();
					GlobalInfo
							.getInstance()
							.getCurrentCamera()
							.resetTimeLapseVideoSize();
					boolean res = previewStream
							.changePreviewMode(
									cameraPreviewStreamClint,
									ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE);
					Log.e(TAG, "changeTheCameraMode: --" + res);
					changeCameraMode(
							7,
							ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE, 
							handler);
					return true;
			}
		}
		// Reached when the request code is unknown or the current mode has no switch; nothing is
		// stopped or changed. For example, 4098 while already in mode 3 returns false.
		return false;
	}

	/**
	 * Refuses in mode 4 or 2 with a toast. In modes 1, 3, 7 or 8 it shows the progress dialog,
	 * stops the view and, while streaming is supported, stops the stream and removes listeners. It
	 * returns true only when that whole stop succeeds, and never hides the dialog itself.
	 */
	public boolean pauseAppPriview(Handler handler) {
		if (curMode == 4) {
			CommonUtil.showToast(mContext, R.string.stream_error_recording);
			return false;
		}
		if (curMode == 2) {
			CommonUtil.showToast(mContext, R.string.stream_error_capturing);
			return false;
		}
		if (curMode == 1 || curMode == 3
				|| curMode == 7
				|| curMode == 8) {
			showTopPb();
			stopPreview();
			if (supportStreaming) {
				if (!stopMediaStream()) {
					return false;
				}
				deleteEventListener();
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows progress and hides the view on the caller's thread, then starts the stream on the
	 * executor. The outcome is posted back to the given handler, so curMode changes only after the
	 * start finishes. Message 100 reports a shown preview and 101 a FALSE start.
	 */
	private void changeCameraMode(final int previewMode,
                final ICatchPreviewMode ichVideoPreviewMode, final Handler handler) {
    	showTopPb();
    	mRet = Tristate.FALSE;
		mPreview.setVisibility(View.GONE);
		mSingleThreadPool.submit(new Runnable() {

			@Override
			public void run() {
				// These remaining-count queries run before the stream starts; their results are
				// not used here.
				if (previewMode == 1
						|| previewMode == 2
						|| previewMode == 8
						|| previewMode == 6) {
					cameraProperties.getRemainImageNum();
				} else {
					cameraProperties.getRecordingRemainTime();
				}
				mRet = startMediaStream(ichVideoPreviewMode);
				// On NORMAL, the preview view is started and streaming is marked supported.
				if (mRet == Tristate.NORMAL) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							curMode = previewMode;
							startMPreview();
							supportStreaming = true;
			    			hideTopPb();
			    			handler.obtainMessage(100).sendToTarget();
						}
					});
				} else if (mRet == Tristate.ABNORMAL) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							curMode = previewMode;
							mPreview.setVisibility(View.GONE);
							supportStreaming = false;
							hideTopPb();
						}
					});
				} else if (mRet == Tristate.FALSE) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							curMode = previewMode;
							supportStreaming = false;
							hideTopPb();
							handler.obtainMessage(101).sendToTarget(); 
						}
					});
				}
			}

		});
	}
	
	  /**
	   * An empty IP is ignored. Sends 110 or 111 from the executor; a password or PTP exception
	   * is logged and sends 111.
	   */
	  public void prepareSessionForGallery(final String ipString,final Handler handler) {
			if(TextUtils.isEmpty(ipString))return;
			if(mSingleThreadPool == null) {
				mSingleThreadPool = Executors.newSingleThreadExecutor();
			}
			mSingleThreadPool.submit(new Runnable() {

				@Override
				public void run() {
					mICatchWificamSession = new ICatchWificamSession();
					try {
						if(mICatchWificamSession.prepareSession(ipString, "anonymous", "anonymous@camera.example")) {
							handler.sendEmptyMessage(110);
						}
						else{
							handler.sendEmptyMessage(111);
						}
					} catch (IchInvalidPasswdException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(111);
					} catch (IchPtpInitFailedException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(111);
					}
				}
			});
		}

		/**
		 * Exceptions are printed. The field keeps the destroyed session, so the list methods' null
		 * check still passes afterwards.
		 */
		public void destroySessionFromGallery() {
			try {
				if(mICatchWificamSession != null) {
					mICatchWificamSession.destroySession();
				}
			} catch (IchInvalidSessionException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Reuses an existing mCurrentCamera and registers a new one globally. It sends 112 only
		 * when session preparation and the connection check both succeed; failure sends nothing.
		 */
		public void initMyCameraInGallery(final Handler handler) {
			if(mSingleThreadPool == null) {
				mSingleThreadPool = Executors.newSingleThreadExecutor();
			}
			mSingleThreadPool.submit(new Runnable() {

				@Override
				public void run() {
					if(mCurrentCamera == null) {
						mCurrentCamera = new MyCamera(mContext);
						GlobalInfo.getInstance().setCurrentCamera(mCurrentCamera);
					}
					if (mCurrentCamera.getSDKsession().prepareSession()
							&& mCurrentCamera.getSDKsession().checkWifiConnection()) {
						
						mCurrentCamera.initCamera();
						
						handler.sendEmptyMessage(112);
					}
				}
			});

		}

		/**
		 * Uses the globally registered camera rather than the field, and destroys its session
		 * before the camera, on the executor.
		 */
		public void destroyMyCameraInGallery() {
			final MyCamera curCam = GlobalInfo.getInstance().getCurrentCamera();
			if(curCam != null) {
				mSingleThreadPool.submit(new Runnable() {
					
					@Override
					public void run() {
						curCam.getSDKsession().destroySession();
						curCam.destroyCamera();
					}
				});
			}
		}

		/**
		 * Throws when no gallery session exists, but returns null for any failure inside the
		 * listing, so callers must handle both.
		 */
		public List<ICatchFile> getCameraPhotosListWithNoConnected() throws Exception {
			if(mICatchWificamSession == null) {
				throw new Exception("must be prepareSessionForGallery() first");
			}
			try {
				return mICatchWificamSession.getPlaybackClient()
						.listFiles(ICatchFileType.ICH_TYPE_IMAGE);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		public List<ICatchFile> getCameraVideosListWithNoConnected() throws Exception {
			if(mICatchWificamSession == null) {
				throw new Exception("must be prepareSessionForGallery() first");
			}
			try {
				return mICatchWificamSession.getPlaybackClient()
						.listFiles(ICatchFileType.ICH_TYPE_VIDEO);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		/**
		 * Lists through the FileOperation wrapper on the camera already connected, not through the
		 * gallery session.
		 */
		public List<ICatchFile> getCameraPhotosListWithConnected() {
			return FileOperation.getInstance().getFileList(ICatchFileType.ICH_TYPE_IMAGE);
		}

		/**
		 * Runs the image listing on a new thread and discards the list.
		 */
		public void getCameraPhotosListsWithConnected() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					FileOperation.getInstance().getFileList(ICatchFileType.ICH_TYPE_IMAGE);
				}
			}).start();
		
		}
		
		public List<ICatchFile> getCameraVideosListWithConnected() {
			return FileOperation.getInstance().getFileList(ICatchFileType.ICH_TYPE_VIDEO);
		}

		/**
		 * Decodes only the first getFrameSize bytes of the buffer. It returns null when there is
		 * no buffer, the size is 0 or less, or the bytes do not decode.
		 */
		public Bitmap getCameraFileThumbnail(ICatchFile file) {
			ICatchFrameBuffer buffer = FileOperation.getInstance().getThumbnail(file);
			if(buffer == null) {
				return null;
			}
			int arraySize = buffer.getFrameSize();
			if (arraySize > 0) {
				return BitmapFactory.decodeByteArray(buffer.getBuffer(), 0,
						arraySize);
			} else {
				return null;
			}
		}

		public Bitmap getLocalVideoThumbnail(String filePath) {
			return ThumbnailOperation.getVideoThumbnail(filePath);
		}

		/**
		 * Passes 180 by 180 as the bounds for loading the local image.
		 */
		public Bitmap getLocalPhotoThumbnail(String filePath) {
			return BitmapTools.getImageByPath(filePath, 180, 180);
		}

		/**
		 * saveDir is joined to the remote name without a separator, so it must end with one for
		 * the file to land inside it. Names that resolve outside that folder are rejected, and a
		 * local file of equal length counts as already downloaded.
		 */
		public boolean downloadCameraFile(ICatchFile remoteFile,String saveDir) {
			String fileName = remoteFile.getFileName();
			File localFile = new File(saveDir + fileName);
			if (!isInSaveDir(saveDir, localFile)) {
				return false;
			}
			if (localFile.exists()) {
				if (localFile.length() == remoteFile.getFileSize()) {
					return true;
				}else{
					// A same-named local file of a different length is deleted so the download
					// writes a fresh copy.
					localFile.delete();
				}	
			}
			boolean ret = fileOperation.downloadFile(remoteFile, saveDir
					+ fileName);
			if (ret) {
				String[] filePaths = { saveDir + fileName };
				// Only a successful download is passed to the media scanner.
				MediaScannerConnection.scanFile(mContext, filePaths, null, null);
			}
			return ret;
		}

		/**
		 * Resolves both paths canonically and checks that the file lies under the base folder. For
		 * example, with base "/sdcard/DCIM/", the name "a.jpg" passes, but "../x.jpg" resolves to
		 * "/sdcard/x.jpg" and fails. IO errors count as outside.
		 */
		private static boolean isInSaveDir(String saveDir, File file) {
			try {
				File base = new File(saveDir.isEmpty() ? "." : saveDir).getCanonicalFile();
				// Without a trailing separator, the last segment is a name prefix, not a folder.
				// For "/sdcard/pre", the base becomes "/sdcard".
				if (!saveDir.isEmpty() && !saveDir.endsWith(File.separator)) {
					base = base.getParentFile();
				}
				if (base == null) {
					return false;
				}
				String basePath = base.getPath();
				// The trailing separator stops a sibling folder such as "/sdcard/DCIMX" from
				// matching the base "/sdcard/DCIM".
				if (!basePath.endsWith(File.separator)) {
					basePath = basePath + File.separator;
				}
				// If canonical resolution of the file itself fails, the IOException is caught
				// below and the result is false.
				return file.getCanonicalPath().startsWith(basePath);
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		public boolean cancelCurrentDownloadFile() {
			return fileOperation.cancelDownload();
		}

		public boolean deleteCameraFile(ICatchFile file) {
			return fileOperation.deleteFile(file);
		}

		/**
		 * When the first entry lacks "3840", the first two entries are swapped, both in the
		 * returned labels and once in the cached value list. That keeps a picked label's index
		 * pointing at the same value.
		 */
		public String[] getVideoSupportResolutions() {
			String[] valueArrayString = mCurrentCamera.getVideoSize()
					.getValueArrayString();
			if(mVideoSizeValueString == null) {
				mVideoSizeValueString = new ArrayList<>(mCurrentCamera.getVideoSize().getValueList());
				// The values are kept in the order shown below, so a picked index sets what was shown.
				if(!valueArrayString[0].contains("3840")) {
					Collections.swap(mVideoSizeValueString, 0, 1);
				}
				// Sets the global isEp7 flag once, from whether the first entry, before swapping,
				// contains "2704x1524".
				if(valueArrayString[0].contains("2704x1524")) {
					GlobalInfo.getInstance().isEp7 = false;
				}
				else {
					GlobalInfo.getInstance().isEp7 = true;
				}
			}
			// The loop acts only at index 0, then breaks, so at most one swap is made per call.
			for(int i = 0 ; i < valueArrayString.length ; i++) {
				if(i ==0 && !valueArrayString[i].contains("3840")){
					String str = valueArrayString[i];
					valueArrayString[i] = valueArrayString[i+1];
					valueArrayString[i+1] = str;
					break;
				}
			}
			return valueArrayString;
		}

		/**
		 * Shortens each label that does not contain "VGA" to its text before the first "M" plus
		 * "M". For example, "8M 3264x2448" becomes "8M", while labels containing "VGA" are kept
		 * whole.
		 */
		public String[] getPhotoSupportResolutions() {
			String[] valueArrayString = mCurrentCamera.getImageSize()
					.getValueArrayString();
			for(int i = 0 ; i < valueArrayString.length ; i++) {
				if(valueArrayString[i].contains("VGA")) {
					valueArrayString[i] = valueArrayString[i];
				}
				else {
					String[] strings = valueArrayString[i].split("M");
					valueArrayString[i] = strings[0]+"M";
				}
			}
			return valueArrayString;
		
		}

		/**
		 * Any failure reading the setting yields an empty string instead of an exception.
		 */
		public String getCurrentVideoResolution() {
			try {
				return mCurrentCamera.getVideoSize().getCurrentUiStringInSetting();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}

		}

		public String getCurrentPhotoResolution() {
			try {
				return mCurrentCamera.getImageSize().getCurrentUiStringInSetting();
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}

		/**
		 * The index refers to the cached, reordered list, so getVideoSupportResolutions must have
		 * run before this.
		 */
		public boolean setCurrentVideoResolution(int videoResolutionIndex) {
			return mCurrentCamera.getVideoSize().setValue(mVideoSizeValueString.get(videoResolutionIndex));
		}

		public boolean setCurrentPhotoResolution(int photoResolutionIndex) {
			return mCurrentCamera.getImageSize().setValueByPosition(photoResolutionIndex);
		}

		public boolean checkSdcardExist() {
			return CameraProperties.getInstance().isSDCardExist();
		}

		/**
		 * Sends 102 and returns false without a card; otherwise it returns the format result.
		 */
		public boolean formatSdcard(Handler handler) {
			if (!checkSdcardExist()) {
				handler.sendEmptyMessage(102);
				return false;
			}
			return CameraAction.getInstance().formatStorage();
		}

		public boolean setCameraWifiSsid(String name) {
			return CameraProperties.getInstance().setCameraSsid(name);
		}

		public boolean setCameraResetSystem(String value) {
			return CameraProperties.getInstance().setCameraResetSystem(value);
		}

		public boolean setCameraWifiPassword(String new_pwd) {
			return CameraProperties.getInstance().setCameraPassword(new_pwd);
		}

		public String getCameraName() {
			return CameraFixedInfo.getInstance().getCameraName();
		}

		public String getFWVersion() {
			return CameraFixedInfo.getInstance().getCameraVersion();
		}

		/**
		 * Returns the same value as getCameraName.
		 */
		public String getProductName() {
			return CameraFixedInfo.getInstance().getCameraName();
		}

		public int getMaxZoomRate() {
			return cameraProperties.getMaxZoomRatio();
		}

		/**
		 * A fixed lower bound; zoomOut refuses at or below it.
		 */
		public int getMinZoomRate() {
			return 10;
		
		}

		public int getCurrentZoomRatio() {
			return cameraProperties.getCurrentZoomRatio();
		}

		/**
		 * Refused in modes 2 and 6, and at the maximum ratio; zoomOut mirrors this against the
		 * minimum of 10.
		 */
		public boolean zoomIn() {
			if (curMode == 2 || curMode == 6) {
				return false;
			}
			if (getCurrentZoomRatio() >= getMaxZoomRate()) {
				return false;
			}
			return cameraAction.zoomIn();
		}

		public boolean zoomOut() {
			if (curMode == 2 || curMode == 6) {
				return false;
			}
			if (getCurrentZoomRatio() <= getMinZoomRate()) {
				return false;
			}
			return cameraAction.zoomOut();
		}
		
		public void addSDCardEventListener() {
			 GlobalInfo.getInstance().addEventListener(GlobalInfo.EVENT_SD_CARD, false);
		}
		
		public void delSDCardEventListener() {
		 	GlobalInfo.getInstance().delEventListener(GlobalInfo.EVENT_SD_CARD, false);
		}
		
		public void startWifiCheck() {
			GlobalInfo.getInstance().startConnectCheck();
		}
		
		public void stopWifiCheck() {
			GlobalInfo.getInstance().stopConnectCheck();
		}

		/**
		 * Tears down synchronously on the caller's thread, in the order stream, listeners, view,
		 * camera; ExitAppPriview does the camera part on the executor instead.
		 */
		public void stopAppPreview() {
			stopMediaStream();
			deleteEventListener();
			mPreview.stop();
			destroyCamera();
		}

		public void disConnectCamera() {
			destroyCamera();
		}
	
		/**
		 * Before initData has run, the property wrapper is null and this and the next two getters
		 * return the localized unknown string.
		 */
		public String getCameraWifiName(){
			if(cameraProperties != null){
				return cameraProperties.getCameraSsid();
			}
			return mContext.getString(R.string.unkonw);
		}
		
		public String getCameraWifiPassword(){
			if(cameraProperties != null){
				return cameraProperties.getCameraPassword();
			}
			return mContext.getString(R.string.unkonw);
		}
		
		public String getCameraSDCardState(){
			if(cameraProperties != null){
				if(cameraProperties.isSDCardExist()){
					return mContext.getString(R.string.insert);
				}
				else{
					return mContext.getString(R.string.removed);
				}
			}
			return mContext.getString(R.string.unkonw);
		}

		/**
		 * True when the date stamp's UI string is non-empty and does not contain the fixed literal
		 * below; an empty string counts as off.
		 */
		public boolean getDateStamp() {
			String str = mCurrentCamera.getDateStamp().getCurrentUiStringInSetting();
			if(!TextUtils.isEmpty(str)) {
				return !(str.contains("关闭"));
			}
			return false;
		}

		/**
		 * Modes 1, 2, 6 and 8 report the remaining image count. Any other mode reports remaining
		 * recording time, formatted by ConvertTools.
		 */
		public String getSdCardMemory() {
			String sdMemory = "";
			if (curMode == 2 || curMode == 1
					|| curMode == 8
					|| curMode == 6) {
				int remainImageNum = cameraProperties
						.getRemainImageNum();
				sdMemory = mContext.getString(R.string.remaining_imgs) + String.valueOf(remainImageNum);

			} else {
				int remainTime = cameraProperties.getRecordingRemainTime();
				sdMemory = mContext.getString(R.string.remaining_videos) + ConvertTools.secondsToMinuteOrHours(remainTime);

			}
			return sdMemory;
		}

		/**
		 * Acts only when the session reports OK. It cancels downloads, stops preview and playback
		 * streams, then destroys the camera, and prints any exception instead of throwing.
		 */
		public void exitCamera() {
			try {
				PreviewStream previewStreamInstance = PreviewStream.getInstance();
				FileOperation fileOprationInstance = FileOperation.getInstance();
				VideoPlayback videoPlaybackInstance = VideoPlayback.getInstance();
				if(mCurrentCamera != null && mCurrentCamera.getSDKsession().isSessionOK()) {
					fileOprationInstance.cancelDownload(mCurrentCamera.getplaybackClient());
					previewStreamInstance.stopMediaStream(mCurrentCamera.getpreviewStreamClient());
	                videoPlaybackInstance.stopPlaybackStream(mCurrentCamera.getVideoPlaybackClint());
					mCurrentCamera.destroyCamera();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}

		/**
		 * Uses binary units with one decimal. For example, 1536 gives "1.5KB" and 1048576 gives
		 * "1.0MB". Sizes under 1024 print as whole bytes, as in "512B", and zero or negative sizes
		 * give "0B".
		 */
		public String byteToString(long size) {
			StringBuffer buffer = new StringBuffer();
			DecimalFormat df = new DecimalFormat("###.0");
			if (size >= 1024 * 1024 * 1024) {
				double value = ((double) size) / (1024 * 1024 * 1024);
				buffer.append(df.format(value)).append("GB");
			} else if (size >= 1024 * 1024) {
				double value = ((double) size) / (1024 * 1024);
				buffer.append(df.format(value)).append("MB");
			} else if (size >= 1024) {
				double value = ((double) size) / 1024;
				buffer.append(df.format(value)).append("KB");
			} else if (size < 1024) {
				if (size <= 0)
					buffer.append("0B");
				else
					buffer.append((int) size).append("B");
			}
			return buffer.toString();
		}

		/**
		 * Writes position 2 to switch it on and position 0 to switch it off; nothing happens
		 * without a camera.
		 */
		public void setDateStamp(boolean isDateStampOpen) {
			if(mCurrentCamera != null) {
				if(isDateStampOpen) {
					mCurrentCamera.getDateStamp().setValueByPosition(2);
				}
				else {
					mCurrentCamera.getDateStamp().setValueByPosition(0);
				}
			}
			
		}
		
		public ICatchWificamPlayback getPlayBack(){
			if(mCurrentCamera != null) {
				return mCurrentCamera.getplaybackClient();
			}
			return null;
		}

		public String getCameraAudio() {
			if (cameraProperties != null) {
				return cameraProperties.getCameraAudio();
			}
			return "";
		}

		/**
		 * Sends the setting as the string "1" or "0".
		 */
		public void setCameraAudio(boolean open) {
			String value = open ? "1" : "0";
			if (cameraProperties != null) {
				cameraProperties.setCameraAudio(value);
			}
		}
		
		public String getCurrentExposure() {
			if (mCurrentCamera != null) {
				return mCurrentCamera.getExposureCompensation()
						.getCurrentUiStringInPreview();
			}
			return "--";
		}

		public String[] getSupportExposureList() {
			return mCurrentCamera.getExposureCompensation().getValueList();
		}

		public void setCameraExposure(int which) {
			if (mCurrentCamera != null) {
				mCurrentCamera.getExposureCompensation().setValueByPosition(which);
			}
		
		}

		public String getCameraDelayTimes() {
			if (mCurrentCamera != null) {
				return mCurrentCamera.getCaptureDelay()
						.getCurrentUiStringInPreview();
			}
			return "--";
		}

		public String[] getCameraDelayList() {
			if (mCurrentCamera != null) {
				return mCurrentCamera.getCaptureDelay().getValueList();
			}
			return null;
		}

		public void setCurrentDelayTime(int which) {
			if (mCurrentCamera != null) {
				mCurrentCamera.getCaptureDelay().setValueByPosition(which);
			}
			
		}

		/**
		 * Returns 0 when no camera is set, the same value a camera may report, so callers cannot
		 * tell them apart.
		 */
		public int getSlowVideo() {
			if (mCurrentCamera != null) {
				return mCurrentCamera.getSlowMotion().getCurrentValue();
			}
			return 0;
		
		}

		public boolean setSlowMotion(boolean enable) {
			if (mCurrentCamera != null) {
				return mCurrentCamera.getSlowMotion().setValueByPosition(
						enable ? 1 : 0);
			}
			return false;
		
		}

		/**
		 * This string also drives isNeedCheckSDCard, so the "--" fallback leaves that check off.
		 */
		public String getCurrentLoopTime() {
			if (mCurrentCamera != null) {
				return mCurrentCamera.getVideoFileLength()
						.getCurrentUiStringInPreview();
			}
			return "--";
		}
		
		/**
		 * Returns -1 without a camera, unlike the "--" of the string form.
		 */
		public int getCurrentIntLoopTime() {
			if (mCurrentCamera != null) {
				return mCurrentCamera.getVideoFileLength()
						.getCurrentValue();
			}
			return -1;
		}

		public String[] getSupportLoopRecordingTimes() {
			if (mCurrentCamera != null) {
				return mCurrentCamera.getVideoFileLength().getValueList();
			}
			return null;
		}

		public boolean setLoopRecording(int which) {
			if (mCurrentCamera != null) {
				return mCurrentCamera.getVideoFileLength().setValueByPosition(which);
			}
			return false;
		}

		public String getCameraTimeLapseInterval() {
            if (mCurrentCamera != null)
            {
				return mCurrentCamera.getTimeLapseInterval().getCurrentValue();
            }
            return "--";
		}
		
		public String getCameraTimeLapseDuration() {
            if (mCurrentCamera != null)
            {
                return mCurrentCamera.gettimeLapseDuration()
                		.getCurrentValue();
            }
            return "--";
		}
		
		/**
		 * Refused in modes 2 and 4. Otherwise it sets mode 7 whatever changePreviewMode returns,
		 * without stopping or restarting the stream or the view, unlike changeTheCameraMode with
		 * 4099.
		 */
		public boolean changeToTimeLapseMode() {
			if (curMode == 2 || curMode == 4) {
				if (curMode == 2) {
					CommonUtil.showLogToast(mContext, R.string.stream_error_capturing);

				} else if (curMode == 4) {
					CommonUtil.showLogToast(mContext, R.string.stream_error_recording);
				}
				return false;
			}
			GlobalInfo.getInstance().getCurrentCamera().resetTimeLapseVideoSize();
			boolean res = previewStream
                    .changePreviewMode(
                    		cameraPreviewStreamClint, 
                    		ICatchPreviewMode.ICH_TIMELAPSE_VIDEO_PREVIEW_MODE);
			Log.e(TAG, "changeToTimeLapseMode: " + res);
            curMode = 7;
			return true;
		}
		
		/**
		 * Moves modes 1, 7 and 8 to mode 3 with video preview, without restarting the stream. It
		 * refuses modes 2, 5 and 6 with a toast, and returns false for any other mode without a
		 * message.
		 */
		public boolean changeToNormalMode() {
			if (curMode == 2 || curMode == 5
					|| curMode == 6) {
				if (curMode == 2 || curMode == 6) {
					CommonUtil.showLogToast(mContext, R.string.stream_error_capturing);

				} else if (curMode == 4 || curMode == 5) {
					CommonUtil.showLogToast(mContext, R.string.stream_error_recording);
				}
				return false;
			}
			else if (curMode == 1
					|| curMode == 8
					|| curMode == 7) {
				mCurrentCamera.resetVideoSize();
				previewStream
						.changePreviewMode(cameraPreviewStreamClint,
								ICatchPreviewMode.ICH_VIDEO_PREVIEW_MODE);
		        curMode = 3;
		        return true;
			}
			return false;
		}
		
		/**
		 * True only when the camera supports time-lapse mode and curMode is 5, 6, 7 or 8.
		 */
		public boolean isTimeLapseMode() {
			if (cameraProperties.cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE)) {
				if (curMode == 6 ||
                        curMode == 8 ||
                        curMode == 5 ||
                        curMode == 7) {
                    return true;
                }
			}
			return false;
		}
		
		public String[] getSupportTimeLapseInterval() {
			if (mCurrentCamera != null) {
				TimeLapseInterval timeLapseInterval = mCurrentCamera.getTimeLapseInterval();
				if (timeLapseInterval != null) {
					return timeLapseInterval.getValueStringList();
				}
			}
			return null;
		}
		
		/**
		 * With onlyShowOn set, entries equal to "1 " followed by the localized minute word are
		 * replaced with the localized on string; other entries are left as they are.
		 */
		public String[] getSupportTimeLapseInterval(boolean onlyShowOn) {
			if (mCurrentCamera != null) {
				TimeLapseInterval timeLapseInterval = mCurrentCamera.getTimeLapseInterval();
				if (timeLapseInterval != null) {
					String values[] = timeLapseInterval.getValueStringList();
					if (onlyShowOn) {
						for (int t = 0; t < values.length; t++) {
							// Reads resources through the current app set by startAppPriview, so
							// that must have run first.
							if (values[t].equals("1 " + GlobalInfo.getInstance().getCurrentApp().getResources().getString(R.string.minute))) {
								values[t] = GlobalInfo.getInstance().getCurrentApp().getResources().getString(R.string.on);
							}
						}
					}
					return values;
				}
			}
			return null;
		}
		
		public String[] getSupportTimeLapseDuration() {
			if (mCurrentCamera != null) {
				TimeLapseDuration timeLapseDuration = mCurrentCamera.gettimeLapseDuration();
				if (timeLapseDuration != null) {
					return timeLapseDuration.getValueStringList();
				}
			}
			return null;
		}
		
		/**
		 * Returns false when there is no camera or the camera has no interval setting; otherwise
		 * it returns the result of setting the position.
		 */
		public boolean setTimeLapseInterval(int selection) {
			if (mCurrentCamera != null) {
				TimeLapseInterval timeLapseInterval = mCurrentCamera.getTimeLapseInterval();
				if (timeLapseInterval != null) {
					return timeLapseInterval.setValueByPosition(selection);
				}
			}
			return false;
		}	
		
		public boolean setTimeLapseDuration(int selection) {
			if (mCurrentCamera != null) {
				TimeLapseDuration timeLapseDuration = mCurrentCamera.gettimeLapseDuration();
				if (timeLapseDuration != null) {
					return timeLapseDuration.setValueByPosition(selection);
				}
			}
			return false;
		}
		

}
