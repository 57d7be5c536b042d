/*
 * Shows and edits a connected camera's settings on one screen. onCreate binds the views, then
 * initData reads each value from the CameraProperties and CameraFunctionUtils singletons into
 * labels, checkboxes and cached option lists, and only after that does initListener attach the
 * handlers. Each checkbox handler sends a command, and most of them then reread the camera to
 * correct the box. Each clickable label opens an AlertDialog that passes the tapped position to
 * the camera as an index, then refreshes the label through its loader and often the SD card space
 * as well. getFwVersion sets model flags from the product name, and several later loaders use
 * those flags to decide which rows to show.
 */
package com.lannotix.sbcapp.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannotix.sbcapp.BaseItems.SlowMotion;
import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.SdkApi.CameraAction;
import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.wificam.customer.type.ICatchMode;
import com.prinonex.remotecamera.view.RoundProgressDialog;
import com.prinonex.remotecamera.R;
import com.evsalor.basecomponent.activitymanager.BaseActivity;
import com.prinonex.remotecamera.util.CommonUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class CameraSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "CameraSettingActivity";
    // back button
    private ImageView mIvBack;
    // camera info ui
    private TextView mTvWifiName;
    private TextView mTvWifiPassword;

    // video setting UI
    private TextView mTvVideoSize;
    private CheckBox mCheckBoxAudio;
    private CheckBox mCheckDateStamp;
    private RelativeLayout mRlSlowVideo;
    private RelativeLayout mRlLoopRecording;
    private TextView mTvLoopRecording;
    private RelativeLayout mRlTimeLapse;
    private CheckBox mCheckTimeLapse;
    private RelativeLayout mRlTimeLapseInterval;
    private TextView mTvTimeLapseInterval;
    private RelativeLayout mRlTimeLapseDuration;
    private TextView mTvTimeLapseDuration;
    private CheckBox mCheckSlow;

    // photo setting UI;
    private TextView mTvPhotoSize;
    private RelativeLayout mRlDelayParent;
    private TextView mTvDelayCapture;

    // sd card UI
    private TextView mTvSdCardState;
    private TextView mTvSdCardMemory;
    private TextView mTvFormatSdCard;

    // system UI
    private TextView mTvFwVersion;
    private TextView mTvAppVersion;
    private Button mBtResetSystem;
    private RelativeLayout mRlExposure;
    private TextView mTvExposure;
    private RelativeLayout mRlWifiModeBg;
    private TextView mTvWifiMode;
    private RoundProgressDialog mProgressDialog;
    /**
     * Option lists cached by initData. A dialog shows each list in order, and the tapped position
     * becomes the index sent to the camera, so a list's order decides which setting each entry
     * selects.
     */
    private ArrayList<String> supportImageSizeList;
    private ArrayList<String> supportVideoResolutionList;
    private ArrayList<String> supportExposureList;
    private String supportDelayList[];

    private final static String WIFI_SIGNAL_2_4 = "0x0";
    private final static String WIFI_SIGNAL_5 = "0x1";

    /**
     * Set by getFwVersion from the product name and read by getCurrentTimeLapse, so getFwVersion
     * has to run before the time lapse row is loaded.
     */
    private boolean isEp6Device = false;

    /**
     * Loop recording labels shown by showLoopRecordingDialog. The tapped position is passed to
     * setLoopRecording as the loop index.
     */
    private String[] mSupportLoopRecordingTimes;
    /**
     * Label resources for the two wifi bands by position. showWifiModeDialog sends "0" for
     * position 0 and "1" for position 1, and getWifiMode maps a decoded 1 back to position 1.
     */
    private static final int[] WIFI_MODE_PARAMS = {R.string.wifi_2_4, R.string.wifi_5};
    /**
     * Created as a field while the activity is constructed, so it is bound to that thread's
     * looper. The format thread posts its UI refresh through it so that the views are touched on
     * the thread that owns them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Off and on labels by index. showDistortionCorrectionDialog sends the tapped index, 0 or 1,
     * as the setting value, and getDistortionCorrection shows index 1 only when the camera reads
     * back exactly 1.
     */
    private static final int[] DISTORTION_CORRECTION = {R.string.off, R.string.on};

    /**
     * Order matters here. The views must be bound before initData fills them. Listeners are
     * attached last, so the setChecked calls made while loading do not fire the handlers and send
     * the loaded values back to the camera.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icatch_camera_setting);
        initView();
        initData();
        initListener();
    }

    /**
     * getFwVersion runs first because it sets the model flags that getWifiMode,
     * getCurrentTimeLapse and getDistortionCorrection read. The support lists load after the
     * current values and are used only when their dialogs open.
     */
    private void initData() {
        getFwVersion();
        getWifiName();
        getWifiPassword();
        getWifiMode();
        getCurrentVideoResolution();
        getDateStamp();
        getCurrentAudio();
        getCurrentLoopRecording();
        getCurrentSlowVideo();
        getCurrentTimeLapse();
        getCurrentEis();
        getCurrentImageSize();
        getCurrentDelayTimes();
        getSdCardState();
        getSdCardMemory();
        getAppVersion();
        getCurrentExposure();
        getSupportImageSize();
        getSupportLoopRecordingTimes();
        getSupportDelayList();
        getSupportVideoResolution();
        getSupportExposureList();
        getDistortionCorrection();
    }

    /**
     * Shows the EIS row only when the global isEp6PlusDevice flag is set. Any nonzero reading
     * ticks the box, for example 1 or 2. setCameraEIS calls this again after a change so the box
     * shows what the camera actually reports.
     */
    private void getCurrentEis() {
        if (GlobalInfo.getInstance().isEp6PlusDevice) {
            mRlEIS.setVisibility(View.VISIBLE);
            int cameraEIS = CameraProperties.getInstance().getCameraEIS();
            Log.e(TAG, "getCurrentEis: " + cameraEIS);
            // 0 means EIS off
            if (cameraEIS == 0) {
                mCheckEIS.setChecked(false);
            } else {
                mCheckEIS.setChecked(true);
            }

        } else {
            mRlEIS.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when GlobalInfo flags the device as EP8, which getFwVersion sets, or as EP6 plus.
     * The label is first set to on and is then replaced by the reading: 1 shows on, and any other
     * value, for example 0 or 2, shows off.
     */
    private void getDistortionCorrection() {
        if (GlobalInfo.getInstance().isEp8Device || GlobalInfo.getInstance().isEp6PlusDevice) {
            mTvDistortionCorrection.setText(DISTORTION_CORRECTION[1]);

            mRlDistortionCorrectionBg.setVisibility(View.VISIBLE);
            int cameraDistortionCorrection = CameraProperties.getInstance().getCameraIntDistortionCorrection();
            Log.e(TAG, "cameraDistortionCorrection: " + cameraDistortionCorrection);

            // 1 means distortion correction on
            if (cameraDistortionCorrection == 1) {
                mTvDistortionCorrection.setText(DISTORTION_CORRECTION[1]);
            } else {
                mTvDistortionCorrection.setText(DISTORTION_CORRECTION[0]);
            }
        } else {
            mRlDistortionCorrectionBg.setVisibility(View.GONE);
        }

    }

    /**
     * The row is shown only on EP8 devices that report function WIFI_MODE; it is hidden otherwise.
     * Integer.decode accepts both "1" and "0x1". A decoded 1 shows WIFI_MODE_PARAMS[1], and any
     * other number shows index 0. An empty reading leaves the label unchanged.
     */
    private void getWifiMode() {
        boolean isSupportWifiMode = CameraProperties.getInstance()
                .hasFuction(CameraProperties.WIFI_MODE);
        Log.e(TAG, "isSupportWifiMode: " + isSupportWifiMode);
        // The model check comes before the support check, so a camera not flagged as EP8 hides the
        // row even when it reports WIFI_MODE.
        if (!GlobalInfo.getInstance().isEp8Device) {
            mRlWifiModeBg.setVisibility(View.GONE);
        } else if (isSupportWifiMode) {
            mRlWifiModeBg.setVisibility(View.VISIBLE);
            String cameraWifiMode = CameraProperties.getInstance().getCameraWifiMode();
            Log.e(TAG, "cameraWifiMode: " + cameraWifiMode);

            if (!TextUtils.isEmpty(cameraWifiMode)) {
                Integer decode = Integer.decode(cameraWifiMode);
                Log.e(TAG, "decode: " + decode);
                // decode is an Integer, and comparing it with 1 unboxes it, so the comparison is
                // by value. For example "0x1" and "1" both take the first branch, and "0x0" takes
                // the second.
                if (decode == 1) {
                    mTvWifiMode.setText(WIFI_MODE_PARAMS[1]);
                } else {
                    mTvWifiMode.setText(WIFI_MODE_PARAMS[0]);
                }
            }
        } else {
            mRlWifiModeBg.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the time lapse rows only when the camera supports ICH_MODE_TIMELAPSE and isEp6Device
     * is false. Otherwise this method leaves the rows' visibility as the layout defines it. The
     * box follows the camera's current mode, and the dialog handlers call this method again to
     * refresh the labels after a change.
     */
    private void getCurrentTimeLapse() {
        if (CameraProperties.getInstance().cameraModeSupport(ICatchMode.ICH_MODE_TIMELAPSE) && !isEp6Device) {
            mRlTimeLapse.setVisibility(View.VISIBLE);
            mRlTimeLapseInterval.setVisibility(View.VISIBLE);
            mRlTimeLapseDuration.setVisibility(View.VISIBLE);
            if (CameraFunctionUtils.getInstance().isTimeLapseMode()) {
                mCheckTimeLapse.setChecked(true);
            } else {
                mCheckTimeLapse.setChecked(false);
            }
            String timeLapseIntervalValue = CameraFunctionUtils.getInstance().getCameraTimeLapseInterval();
            String timeLapseDurationValue = CameraFunctionUtils.getInstance().getCameraTimeLapseDuration();

            // The interval and duration labels are filled even when time lapse mode is off. Their
            // dialogs still refuse to open until the mode is on.
            mTvTimeLapseInterval.setText(timeLapseIntervalValue);
            mTvTimeLapseDuration.setText(timeLapseDurationValue);
        }

    }

    /**
     * Uses the same VIDEO_FILE_LENGTH gate as getCurrentLoopRecording. The loop list stays null when
     * unsupported, and showLoopRecordingDialog then opens nothing.
     */
    private void getSupportLoopRecordingTimes() {
        if (CameraProperties.getInstance().hasFuction(CameraProperties.VIDEO_FILE_LENGTH)) {
            mSupportLoopRecordingTimes = CameraFunctionUtils.getInstance().getSupportLoopRecordingTimes();
        }
    }

    /**
     * The row appears only when function VIDEO_FILE_LENGTH is reported. The label shows the camera's current
     * loop time text.
     */
    private void getCurrentLoopRecording() {
        if (CameraProperties.getInstance().hasFuction(CameraProperties.VIDEO_FILE_LENGTH)) {
            mRlLoopRecording.setVisibility(View.VISIBLE);
            String loopRecordingTime = CameraFunctionUtils.getInstance().getCurrentLoopTime();
            mTvLoopRecording.setText(loopRecordingTime);
        }
    }

    /**
     * The row appears only when function SLOW_MOTION is reported. Only SLOW_MOTION_ON ticks the box.
     */
    private void getCurrentSlowVideo() {
        if (CameraProperties.getInstance().hasFuction(CameraProperties.SLOW_MOTION)) {
            mRlSlowVideo.setVisibility(View.VISIBLE);
            // Any value other than SLOW_MOTION_ON clears the box, including unknown readings.
            if (CameraFunctionUtils.getInstance().getSlowVideo() == SlowMotion.SLOW_MOTION_ON) {
                mCheckSlow.setChecked(true);
            } else {
                mCheckSlow.setChecked(false);
            }
        }
    }

    /**
     * Read without a support check, unlike the loop and exposure lists. showCaptureDelayDialog
     * guards against a null or empty result instead.
     */
    private void getSupportDelayList() {
        supportDelayList = CameraFunctionUtils.getInstance().getCameraDelayList();
    }

    /**
     * The row appears when function CAPTURE_DELAY is reported. An empty reading leaves the previous label
     * in place.
     */
    private void getCurrentDelayTimes() {
        if (CameraProperties.getInstance().hasFuction(CameraProperties.CAPTURE_DELAY)) {
            mRlDelayParent.setVisibility(View.VISIBLE);
            String delayTimes = CameraFunctionUtils.getInstance().getCameraDelayTimes();
            if (!TextUtils.isEmpty(delayTimes))
                mTvDelayCapture.setText(delayTimes);
        }
    }

    /**
     * Uses the same EXPOSURE_COMPENSATION gate as getCurrentExposure. Without support the list stays null and the
     * exposure row is hidden.
     */
    private void getSupportExposureList() {
        if (CameraProperties.getInstance().hasFuction(CameraProperties.EXPOSURE_COMPENSATION)) {
            String[] exposures = CameraFunctionUtils.getInstance().getSupportExposureList();
            supportExposureList = new ArrayList<String>(Arrays.asList(exposures));
        }
    }

    /**
     * Views for the EIS and distortion correction rows, declared here but bound in initView along
     * with the other fields.
     */
    private RelativeLayout mRlEIS;
    private CheckBox mCheckEIS;
    private RelativeLayout mRlDistortionCorrectionBg;
    private TextView mTvDistortionCorrection;

    /**
     * The exposure row is hidden when function EXPOSURE_COMPENSATION is missing. When supported, the row's
     * visibility is left as the layout defines it.
     */
    private void getCurrentExposure() {
        if (CameraProperties.getInstance().hasFuction(CameraProperties.EXPOSURE_COMPENSATION)) {
            String camExposure = CameraFunctionUtils.getInstance().getCurrentExposure();
            mTvExposure.setText(camExposure);
        } else {
            mRlExposure.setVisibility(View.GONE);
        }
    }

    /**
     * When the global isSDCardExists flag is false, the label shows the fixed text "0 GB" without
     * asking the camera. Dialog handlers call this after changes that can alter the remaining
     * space, and the format flow calls it through handler once formatting ends.
     */
    private void getSdCardMemory() {
        if (!GlobalInfo.getInstance().isSDCardExists) {
            mTvSdCardMemory.setText("0 GB");
        } else {
            String sdCardMemory = CameraFunctionUtils.getInstance().getSdCardMemory();
            mTvSdCardMemory.setText(sdCardMemory);
        }
    }

    /**
     * Shows the camera's SD card state text as returned, with no empty-value handling.
     */
    private void getSdCardState() {
        String sdCardState = CameraFunctionUtils.getInstance().getCameraSDCardState();
        mTvSdCardState.setText(sdCardState);
    }

    /**
     * A null or empty reading clears the label rather than leaving the previous value on screen.
     * TextUtils.isEmpty treats null and "" alike.
     */
    private void getCurrentImageSize() {
        String imageSizeValue = CameraFunctionUtils.getInstance().getCurrentPhotoResolution();
        if (!TextUtils.isEmpty(imageSizeValue)) {
            mTvPhotoSize.setText(imageSizeValue);
        } else {
            mTvPhotoSize.setText("");
        }
    }

    /**
     * Same rule as getCurrentImageSize, applied to the video resolution label. showVideoSizeDialog
     * calls this after each choice.
     */
    private void getCurrentVideoResolution() {
        String videoResolution = CameraFunctionUtils.getInstance().getCurrentVideoResolution();
        if (!TextUtils.isEmpty(videoResolution)) {
            mTvVideoSize.setText(videoResolution);
        } else {
            mTvVideoSize.setText("");
        }
    }

    /**
     * An empty reading shows a prompt resource instead of a blank. showCameraPwdDialog calls this
     * after a successful change to show the stored value.
     */
    private void getWifiPassword() {
        String wifiPassword = CameraFunctionUtils.getInstance().getCameraWifiPassword();
        if (TextUtils.isEmpty(wifiPassword)) {
            mTvWifiPassword.setText(R.string.press_set_wifi_pwd);
        } else {
            mTvWifiPassword.setText(wifiPassword);
        }
    }

    /**
     * An empty reading shows a prompt resource. showCameraSSIDDialog calls this after a successful
     * rename.
     */
    private void getWifiName() {
        String wifiName = CameraFunctionUtils.getInstance().getCameraWifiName();
        if (TextUtils.isEmpty(wifiName)) {
            mTvWifiName.setText(R.string.press_set_wifi_name);
        } else {
            mTvWifiName.setText(wifiName);
        }
    }

    /**
     * Ticks the box when the reading is empty or exactly the string "0x01". Any other text, such
     * as "0x00", clears it. The comparison is on the text itself, so "1" or "0x1" would also clear
     * the box.
     */
    private void getCurrentAudio() {
        String volume = CameraFunctionUtils.getInstance().getCameraAudio();
        if (TextUtils.isEmpty(volume) || volume.equals("0x01")) {
            mCheckBoxAudio.setChecked(true);
        } else {
            mCheckBoxAudio.setChecked(false);
        }
    }

    private void getDateStamp() {
        // No readback follows setCameraDateStamp, so this is the only place the box is synced with
        // the camera.
        if (CameraFunctionUtils.getInstance().getDateStamp()) {
            mCheckDateStamp.setChecked(true);
        } else {
            mCheckDateStamp.setChecked(false);
        }
    }

    /**
     * Besides filling the version label, this sets the model flags. A product name containing
     * "EP7" or "ep7" sets GlobalInfo.isEp7Device, EP8 works the same way for isEp8Device, and EP6
     * sets the local isEp6Device. A mixed-case name such as "Ep8" matches none of them. The checks
     * are independent, so a name containing both "EP6" and "EP8" sets both flags. Any exception,
     * for example a null product name, is printed, and the flags not yet reached keep their
     * earlier values.
     */
    private void getFwVersion() {
        try {
            String fwVersion = CameraFunctionUtils.getInstance().getFWVersion();
            String productName = CameraFunctionUtils.getInstance().getProductName();
            if ((productName.contains("EP7") || productName.contains("ep7"))) {
                GlobalInfo.getInstance().isEp7Device = true;
            } else {
                GlobalInfo.getInstance().isEp7Device = false;
            }
            if ((productName.contains("EP8") || productName.contains("ep8"))) {
                GlobalInfo.getInstance().isEp8Device = true;
            } else {
                GlobalInfo.getInstance().isEp8Device = false;
            }
            if ((productName.contains("EP6") || productName.contains("ep6"))) {
                isEp6Device = true;
            } else {
                isEp6Device = false;
            }
            // Product name and firmware version are shown on two lines in one label.
            mTvFwVersion.setText(productName + "\n" + fwVersion);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the version name with a "V" prefix, so "1.2" becomes "V1.2".
     */
    private void getAppVersion() {
        CommonUtil.getVersionCode(this);
        String versionName = CommonUtil.getVersionName(this);
        mTvAppVersion.setText("V" + versionName);
    }

    /**
     * Fetched without a support check. The resulting list feeds showPhotoSizeDialog in camera
     * order.
     */
    private void getSupportImageSize() {
        String[] imageSizes = CameraFunctionUtils.getInstance().getPhotoSupportResolutions();
        supportImageSizeList = new ArrayList<String>(Arrays.asList(imageSizes));
    }

    /**
     * The dialog shows this list as returned, but showVideoSizeDialog can remap the first two
     * positions before sending them.
     */
    private void getSupportVideoResolution() {
        String[] videoResolutions = CameraFunctionUtils.getInstance().getVideoSupportResolutions();
        supportVideoResolutionList = new ArrayList<String>(Arrays.asList(videoResolutions));
    }

    /**
     * Text rows use this activity's onClick, which dispatches by view id. Each checkbox gets its
     * own listener, and that listener fires both on user taps and on any later setChecked call
     * that changes the box's state.
     */
    private void initListener() {
        mIvBack.setOnClickListener(this);
        mTvWifiName.setOnClickListener(this);
        mTvWifiPassword.setOnClickListener(this);
        mTvWifiMode.setOnClickListener(this);
        mTvVideoSize.setOnClickListener(this);

        mCheckBoxAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCameraAudio(isChecked);
            }
        });
        mCheckDateStamp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCameraDateStamp(isChecked);
            }
        });
        mTvPhotoSize.setOnClickListener(this);

        mTvDelayCapture.setOnClickListener(this);
        mTvLoopRecording.setOnClickListener(this);
        mTvFormatSdCard.setOnClickListener(this);
        mBtResetSystem.setOnClickListener(this);
        mTvExposure.setOnClickListener(this);
        mCheckSlow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCameraSlow(isChecked);
            }
        });
        mCheckEIS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCameraEIS(isChecked);
            }
        });
        mCheckTimeLapse.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setCameraTimeLapse(isChecked);
            }
        });

        mTvTimeLapseInterval.setOnClickListener(this);
        mTvTimeLapseDuration.setOnClickListener(this);
        mTvDistortionCorrection.setOnClickListener(this);
        // The whole video size row is also clickable, and onClick handles its id the same way as
        // the label's id.
        findViewById(R.id.rl_camera_video_size).setOnClickListener(this);

    }

    /**
     * Sends 1 when checked and 0 otherwise, then rereads the camera through getCurrentEis. A
     * setChecked with the state already shown does not fire the listener again.
     */
    private void setCameraEIS(boolean checked) {
        CameraProperties.getInstance().setCameraEIS(checked ? 1 : 0);
        getCurrentEis();
    }

    /**
     * Time lapse cannot change while loop recording or slow motion is on. In that case the box is
     * flipped back and a toast names the mode to turn off. The loop check runs first, so when both
     * modes are on only the loop message appears. Each check runs only if the camera reports the
     * matching function.
     */
    private void setCameraTimeLapse(boolean isChecked) {
        if (CameraProperties.getInstance().hasFuction(CameraProperties.VIDEO_FILE_LENGTH)) {
            int loopMode = CameraFunctionUtils.getInstance().getCurrentIntLoopTime();
            // 0 means loop recording is off
            if (loopMode != 0) {
                mCheckTimeLapse.setChecked(!isChecked);
                CommonUtil.showToast(CameraSettingActivity.this, R.string.please_close_loop_mode);
                return;
            }
        }
        if (CameraProperties.getInstance().hasFuction(CameraProperties.SLOW_MOTION)) {
            if (CameraFunctionUtils.getInstance().getSlowVideo() == SlowMotion.SLOW_MOTION_ON) {
                mCheckTimeLapse.setChecked(!isChecked);
                CommonUtil.showToast(CameraSettingActivity.this, R.string.please_close_slow_motion);
                return;
            }

        }

        // On success the box stays as tapped. On failure it is set to the opposite fixed state
        // rather than being reread from the camera.
        if (isChecked) {
            boolean res = CameraFunctionUtils.getInstance().changeToTimeLapseMode();

            if (!res) {
                mCheckTimeLapse.setChecked(false);
            }
        } else {
            boolean res = CameraFunctionUtils.getInstance().changeToNormalMode();
            if (!res) {
                mCheckTimeLapse.setChecked(true);
            }
        }
    }

    /**
     * Slow motion is refused while time lapse mode is active. Otherwise the request is sent and
     * the camera is read back, and that reading sets the final box state: SLOW_MOTION_ON ticks it
     * and anything else clears it. If the user asked for on and the camera reports another value,
     * a toast says the current setting does not support slow motion.
     */
    private void setCameraSlow(boolean isChecked) {
        if (CameraFunctionUtils.getInstance().isTimeLapseMode()) {
            CommonUtil.showToast(CameraSettingActivity.this, R.string.please_close_time_lapse_mode);
            mCheckSlow.setChecked(!isChecked);
            return;
        }
        Log.e(TAG, "setCameraSlow: isChecked ?" + isChecked);
        boolean slowRet = CameraFunctionUtils.getInstance().setSlowMotion(isChecked);
        Log.e(TAG, "setCameraSlow: =" + slowRet);
        if (!slowRet) {
            mCheckSlow.setChecked(!isChecked);
        }

        int slowVideo = CameraFunctionUtils.getInstance().getSlowVideo();
        Log.e(TAG, "getCurrentSlowVideo: --->" + slowVideo);
        if (slowVideo == SlowMotion.SLOW_MOTION_ON) {
            mCheckSlow.setChecked(true);
        } else {
            if (isChecked)
                CommonUtil.showToast(CameraSettingActivity.this, R.string.current_not_support_slow_motion);
            mCheckSlow.setChecked(false);
        }

    }

    /**
     * Nothing is read back after this call, so the box keeps whatever the user tapped.
     */
    private void setCameraDateStamp(boolean isChecked) {
        CameraFunctionUtils.getInstance().setDateStamp(isChecked);
    }

    /**
     * getCurrentAudio rereads the camera after the command, so the box shows the camera's value
     * rather than the tap.
     */
    private void setCameraAudio(boolean isChecked) {
        CameraFunctionUtils.getInstance().setCameraAudio(isChecked);
        getCurrentAudio();

    }

    /**
     * Binds every view field from activity_icatch_camera_setting. initData and initListener both
     * use these fields, so this has to run first. Note that the slow motion checkbox is bound to
     * the id checkbox_delay.
     */
    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.back);
        mTvWifiName = (TextView) findViewById(R.id.textView_camera_info_SSID);
        mTvWifiPassword = (TextView) findViewById(R.id.textView_camera_info_pwd);
        mTvVideoSize = (TextView) findViewById(R.id.textView_record_info_recSize);
        mCheckBoxAudio = (CheckBox) findViewById(R.id.CheckBox_audio);
        mCheckDateStamp = (CheckBox) findViewById(R.id.CheckBox_time);
        mRlSlowVideo = (RelativeLayout) findViewById(R.id.rl_slow_video);
        mRlLoopRecording = (RelativeLayout) findViewById(R.id.rl_loop_recording);
        mTvLoopRecording = (TextView) findViewById(R.id.textView_record_info_cyclicRecord);
        mRlTimeLapse = (RelativeLayout) findViewById(R.id.rl_time_lapse_video);
        mCheckTimeLapse = (CheckBox) findViewById(R.id.checkbox_time_lapse);
        mRlTimeLapseInterval = (RelativeLayout) findViewById(R.id.rl_time_lapse_interval);
        mTvTimeLapseInterval = (TextView) findViewById(R.id.textView_time_lapse_interval_value);
        mRlTimeLapseDuration = (RelativeLayout) findViewById(R.id.rl_time_lapse_duration);
        mTvTimeLapseDuration = (TextView) findViewById(R.id.textView_time_lapse_duration_value);
        mCheckSlow = (CheckBox) findViewById(R.id.checkbox_delay);

        mTvPhotoSize = (TextView) findViewById(R.id.textView_photo_info_photoSize);
        mRlDelayParent = (RelativeLayout) findViewById(R.id.rl_delay_capture);
        mTvDelayCapture = (TextView) findViewById(R.id.textView_photo_delay);
        mTvSdCardState = (TextView) findViewById(R.id.textView_card_info_state);

        mTvSdCardMemory = (TextView) findViewById(R.id.textView_card_info_space);

        mTvFormatSdCard = (TextView) findViewById(R.id.textView_card_format);
        mTvFwVersion = (TextView) findViewById(R.id.textView_system_FW_version);
        mTvAppVersion = (TextView) findViewById(R.id.textView_system_APP_version);
        mBtResetSystem = (Button) findViewById(R.id.button_system_reset);
        mRlExposure = (RelativeLayout) findViewById(R.id.rl_exposure);
        mTvExposure = (TextView) findViewById(R.id.textView_system_exposure);
        mRlWifiModeBg = (RelativeLayout) findViewById(R.id.rl_wifi_mode_bg);
        mTvWifiMode = (TextView) findViewById(R.id.textView_wifi_mode);
        mRlDistortionCorrectionBg = (RelativeLayout) findViewById(R.id.rl_distortion_correction);
        mTvDistortionCorrection = (TextView) findViewById(R.id.textView_rl_distortion_correction);
        mRlEIS = (RelativeLayout) findViewById(R.id.rl_video_eis);
        mCheckEIS = (CheckBox) findViewById(R.id.checkBox_eis);
    }

    /**
     * Creates the progress dialog once and reuses it for later calls. Touching outside the dialog
     * dismisses it. Exceptions from show are only printed.
     */
    private void showTopPb() {
        try {
            if (mProgressDialog == null) {
                mProgressDialog = new RoundProgressDialog(this);
                mProgressDialog.setCanceledOnTouchOutside(true);
            }
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Dismisses the dialog only if it exists and is showing, so calling this twice or before
     * showTopPb does nothing.
     */
    private void hideTopPb() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The reset and format cases open confirmation dialogs, back closes the screen, and the
        // remaining cases open list or text-entry dialogs.
        switch (v.getId()) {
            case R.id.button_system_reset: // reset system
                showRestSystemDialog();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.rl_camera_video_size:
            case R.id.textView_record_info_recSize: // dialog set video size
                showVideoSizeDialog();
                break;
            case R.id.textView_camera_info_SSID: // dialog set camera ssid
                showCameraSSIDDialog();
                break;
            case R.id.textView_camera_info_pwd: // dialog set camera password
                showCameraPwdDialog();
                break;
            case R.id.textView_card_format: // dialog format card
                showSDCardFormatDialog();
                break;
            case R.id.textView_photo_delay: // dialog set photo delay time
                showCaptureDelayDialog();
                break;
            case R.id.textView_photo_info_photoSize: // dialog set photo size
                showPhotoSizeDialog();
                break;
            case R.id.textView_record_info_cyclicRecord: // dialog set cycle
                // record time
                showLoopRecordingDialog();
                break;
            case R.id.textView_rl_distortion_correction:
                showDistortionCorrectionDialog();
                break;
            case R.id.textView_system_exposure: // dialog set exposure
                showExposureDialog();
                break;
            case R.id.textView_time_lapse_duration_value:
                showTimeLapseDurationDialog();
                break;
            case R.id.textView_time_lapse_interval_value:
                showTimeLapseIntervalDialog();
                break;
            case R.id.textView_wifi_mode: // wifi model
                showWifiModeDialog();
            default:
                break;
        }
    }

    /**
     * Two fixed choices built from DISTORTION_CORRECTION. Position 0 sends 0 and position 1 sends
     * 1, and the row is then refreshed from the camera. This dialog shows no success or failure
     * message.
     */
    private void showDistortionCorrectionDialog() {
        String[] distortionCorrection = {this.getResources().getString(DISTORTION_CORRECTION[0]),
                this.getResources().getString(DISTORTION_CORRECTION[1])};

        if (distortionCorrection.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_list_item, distortionCorrection);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.distortion_correction);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        CameraProperties.getInstance().setCameraDistortionCorrection(0);
                    } else {
                        CameraProperties.getInstance().setCameraDistortionCorrection(1);
                    }
                    getDistortionCorrection();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Position 0 sends "0" and position 1 sends "1", and the result chooses a success or failure
     * toast. getWifiMode then reads the camera again, so the label follows the camera's value
     * whatever the outcome.
     */
    private void showWifiModeDialog() {
        String[] wifiModeParams = {this.getResources().getString(WIFI_MODE_PARAMS[0]),
                this.getResources().getString(WIFI_MODE_PARAMS[1])};

        if (wifiModeParams.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_list_item, wifiModeParams);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.wifi_mode_fbd);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean ret;
                    if (which == 0) {
                        ret = CameraProperties.getInstance().setCameraWifiMode("0");
                    } else {
                        ret = CameraProperties.getInstance().setCameraWifiMode("1");
                    }
                    if (ret) {
                        CommonUtil.showToast(CameraSettingActivity.this, R.string.set_success);
                    } else {
                        CommonUtil.showToast(CameraSettingActivity.this, R.string.set_failed);
                    }
                    getWifiMode();

                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Opens only while the camera is in time lapse mode; otherwise a toast asks for it to be
     * turned on. A null or empty duration list opens nothing and shows no message.
     */
    private void showTimeLapseDurationDialog() {
        if (CameraFunctionUtils.getInstance().isTimeLapseMode()) {
            String[] duration = CameraFunctionUtils.getInstance().getSupportTimeLapseDuration();
            if (duration != null && duration.length > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_list_item, duration);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.timeLapse_video_time);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The tapped position is sent as the duration index. Afterwards both the
                        // time lapse labels and the card space are reread, because the duration
                        // can change the remaining space.
                        boolean ret = CameraFunctionUtils.getInstance().setTimeLapseDuration(which);

                        if (!ret) {
                            CommonUtil.showToast(CameraSettingActivity.this, R.string.set_failed);
                        }
                        getCurrentTimeLapse();
                        getSdCardMemory();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            CommonUtil.showToast(CameraSettingActivity.this, R.string.please_open_time_lapse_mode);
        }
    }

    /**
     * Same flow as showTimeLapseDurationDialog, but it uses the interval list and
     * setTimeLapseInterval.
     */
    private void showTimeLapseIntervalDialog() {
        if (CameraFunctionUtils.getInstance().isTimeLapseMode()) {
            String[] interval = CameraFunctionUtils.getInstance().getSupportTimeLapseInterval();
            if (interval != null && interval.length > 0) {
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_list_item, interval);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.timeLapse_video_interval);
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        boolean ret = CameraFunctionUtils.getInstance().setTimeLapseInterval(which);

                        if (!ret) {
                            CommonUtil.showToast(CameraSettingActivity.this, R.string.set_failed);
                        }
                        getCurrentTimeLapse();
                        getSdCardMemory();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } else {
            CommonUtil.showToast(CameraSettingActivity.this, R.string.please_open_time_lapse_mode);
        }
    }

    /**
     * Blocked while time lapse is on, which mirrors how setCameraTimeLapse refuses while loop
     * recording is on. The list cached at startup is reused here, so support is not checked again.
     */
    private void showLoopRecordingDialog() {
        if (CameraFunctionUtils.getInstance().isTimeLapseMode()) {
            CommonUtil.showToast(CameraSettingActivity.this, R.string.please_close_time_lapse_mode);
            return;
        }
        if (mSupportLoopRecordingTimes != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_list_item,
                    mSupportLoopRecordingTimes);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.loop_recording);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped position is the loop index. A failure shows a toast, and the
                    // label is reread in either case, so it shows the camera's actual setting.
                    boolean ret = CameraFunctionUtils.getInstance().setLoopRecording(which);
                    if (!ret) {
                        CommonUtil.showToast(CameraSettingActivity.this, R.string.set_failed);
                    }
                    getCurrentLoopRecording();
                    getSdCardMemory();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    // reset system dialog
    private void showRestSystemDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.reset_system);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The reset runs only after the positive button. Cancel just dismisses the dialog.
        builder.setPositiveButton(R.string.btn_succ, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                resetCameraSystem();
            }
        });
        builder.create().show();
    }

    /**
     * Sends the reset command with the argument "0". On success it shows a toast and stops the
     * app's preview. Any exception is treated as a failure and shows the failure toast. The
     * screen's labels are not reread afterwards.
     */
    private void resetCameraSystem() {
        try {
            boolean isSuc = CameraFunctionUtils.getInstance().setCameraResetSystem("0");
            if (isSuc) {
                CommonUtil.showToast(CameraSettingActivity.this, R.string.set_success);
                CameraFunctionUtils.getInstance().stopAppPreview();
            } else {
                CommonUtil.showToast(CameraSettingActivity.this, R.string.set_failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtil.showToast(CameraSettingActivity.this, R.string.set_failed);
        }
    }

    // format dialog
    private void showSDCardFormatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.setting_format_desc);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.btn_succ, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The card check runs before formatting starts. If no card is found, only a toast
                // is shown and no thread is started.
                if (!CameraFunctionUtils.getInstance().checkSdcardExist()) {
                    CommonUtil.showToast(CameraSettingActivity.this, R.string.please_insert_card);
                } else {
                    showTopPb();
                    // Formatting runs on a new thread while the progress dialog spins. When it
                    // finishes, the label refresh and the dismissal are posted to handler so that
                    // the views are updated on the thread that owns them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (CameraAction.getInstance().formatStorage()) {
                                CommonUtil.showToast(CameraSettingActivity.this, R.string.format_success);
                            } else {
                                CommonUtil.showToast(CameraSettingActivity.this, R.string.format_failed);
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getSdCardMemory();
                                    hideTopPb();
                                }
                            });
                        }
                    }).start();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Accepts 8 to 16 characters inclusive. For example "abc12345" (8 characters) is sent, while
     * "abc1234" (7 characters) or a 17-character entry shows the length tip. An empty field has
     * its own message. On failure the label keeps its old value, and on success getWifiPassword
     * rereads it. The dialog closes after either button, so a rejected entry has to be typed
     * again.
     */
    private void showCameraPwdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set_wifi_pwd);
        final EditText editText = new EditText(this);
        builder.setView(editText);
        builder.setPositiveButton(R.string.btn_succ, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String wifiPwd = editText.getText().toString();
                if (TextUtils.isEmpty(wifiPwd)) {
                    CommonUtil.showToast(CameraSettingActivity.this, R.string.wifi_pwd_empty);
                } else if (wifiPwd.length() < 8 || wifiPwd.length() > 16) {
                    CommonUtil.showToast(CameraSettingActivity.this, R.string.length_tips);
                } else {
                    boolean ret = CameraFunctionUtils.getInstance().setCameraWifiPassword(wifiPwd);
                    if (ret) {
                        CommonUtil.showToast(CameraSettingActivity.this, R.string.set_success);
                        getWifiPassword();
                    } else {
                        CommonUtil.showToast(CameraSettingActivity.this, R.string.set_failed);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Same checks and flow as showCameraPwdDialog, applied to the network name. It uses its own
     * empty-field message and calls setCameraWifiSsid.
     */
    private void showCameraSSIDDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.set_wifi_name);
        final EditText editText = new EditText(this);
        builder.setView(editText);
        builder.setPositiveButton(R.string.btn_succ, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String wifiName = editText.getText().toString();
                if (TextUtils.isEmpty(wifiName)) {
                    CommonUtil.showToast(CameraSettingActivity.this, R.string.wifi_name_empty);
                } else if (wifiName.length() < 8 || wifiName.length() > 16) {
                    CommonUtil.showToast(CameraSettingActivity.this, R.string.length_tips);
                } else {
                    boolean ret = CameraFunctionUtils.getInstance().setCameraWifiSsid(wifiName);
                    if (ret) {
                        CommonUtil.showToast(CameraSettingActivity.this, R.string.set_success);
                        getWifiName();
                    } else {
                        CommonUtil.showToast(CameraSettingActivity.this, R.string.set_failed);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    /**
     * The tapped position is sent as the photo resolution index without checking the result. The
     * label and card space are then reread, so a change the camera ignores shows up as the old
     * value.
     */
    private void showPhotoSizeDialog() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_list_item, supportImageSizeList);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.photo_resolution);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CameraFunctionUtils.getInstance().setCurrentPhotoResolution(which);

                getCurrentImageSize();
                getSdCardMemory();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens nothing when the delay list is null or empty. The tapped position is the delay index.
     * getCurrentDelayTimes then reloads the label and keeps the old text if the reading comes back
     * empty.
     */
    private void showCaptureDelayDialog() {
        if (supportDelayList != null && supportDelayList.length > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_list_item, supportDelayList);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delay_photo);
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CameraFunctionUtils.getInstance().setCurrentDelayTime(which);
                    getCurrentDelayTimes();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Resolution cannot be changed while slow motion is on; the dialog does not open. The camera
     * check is skipped when function SLOW_MOTION is not reported.
     */
    private void showVideoSizeDialog() {
        if (CameraProperties.getInstance().hasFuction(CameraProperties.SLOW_MOTION)) {
            if (CameraFunctionUtils.getInstance().getSlowVideo() == SlowMotion.SLOW_MOTION_ON) {
                CommonUtil.showToast(CameraSettingActivity.this, R.string.please_close_slow_motion);
                return;
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_list_item, supportVideoResolutionList);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.video_resolution);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When GlobalInfo.isEp7 is set, the tapped position is sent unchanged. This reads
                // the isEp7 field as it stands, not the isEp7Device flag that getFwVersion writes.
                if (GlobalInfo.getInstance().isEp7) {
                    CameraFunctionUtils.getInstance().setCurrentVideoResolution(which);
                } else {
                    // the first two entries are swapped on non-EP7 devices
                    if (which == 0) {
                        // Example: tapping the first entry sends index 1, the second sends 0, and
                        // the third sends 2 unchanged.
                        CameraFunctionUtils.getInstance().setCurrentVideoResolution(1);
                    } else if (which == 1) {
                        CameraFunctionUtils.getInstance().setCurrentVideoResolution(0);
                    } else {
                        CameraFunctionUtils.getInstance().setCurrentVideoResolution(which);
                    }

                }
                // Rereading both labels shows what the camera accepted, and the new resolution can
                // change the remaining card space.
                getCurrentVideoResolution();
                getSdCardMemory();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * The exposure row is hidden when EXPOSURE_COMPENSATION is missing, and a hidden row cannot be
     * tapped, so this dialog normally opens only after the list has loaded. The tapped position is
     * the exposure index, and getCurrentExposure then rereads the label.
     */
    private void showExposureDialog() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.alert_list_item, supportExposureList);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.exposure);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CameraFunctionUtils.getInstance().setCameraExposure(which);
                getCurrentExposure();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
