/*
 * Runs the live camera preview screen. On create it binds the views, reads the battery level, zoom
 * support and product name through the camera singletons, and routes the buttons to onClick.
 * onResume starts the preview through CameraFunctionUtils. previewHandler is passed into every
 * camera call, and the numbered messages it receives become toasts, icon changes and the recording
 * indicator. currentCameraMode, isRecording and defaultPreviewRatio are shared by the click
 * handlers and the message handler. Settings and the galleries open only after the preview is
 * paused, and onDestroy stops the preview and disconnects the camera.
 */
package com.lannotix.sbcapp.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannotix.sbcapp.ExtendComponent.MPreview;
import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.SdkApi.CameraProperties;
import com.lannotix.sbcapp.Tools.ConvertTools;
import com.prinonex.remotecamera.R;
import com.evsalor.basecomponent.activitymanager.BaseActivity;
import com.prinonex.remotecamera.util.CommonUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CameraPreviewActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CameraPreviewActivity";
    private static final String PREVIEW_RATIO_9_16 = "0x1";
    private ImageView mIvCameraSettings;
    private ImageView mIvCameraBattery;
    private MPreview mPreview;
    private ImageView mIvCameraOperate ;
    private ImageView mIvCameraVideoMode;
    private ImageView mIvCameraPhotoMode;
    // 0 = video mode, 1 = photo mode
    private int currentCameraMode = 0;
    private TextView mTvREC;
    private ImageView mIvSetting;
    private TextView mTVRecordTime;
    private TextView mTvCameraData;
    private RelativeLayout mLlCameraDevice;
    private RelativeLayout mLlLocalDownload;
    private LinearLayout mParentZoom;
    private ImageView mIvZoomIn;
    private ImageView mIvZoomOut;
    /**
     * Kept so that showPreviewTips can cancel a countdown that is still running before it starts a
     * new one.
     */
    private CountDownTimer previewTimer;
    private TextView mTvPreviewTips;
    /**
     * Ticks the REC blink and the elapsed time once a second while recording. Each
     * showRecordAnimation call replaces it, and stopRecordAnimation and onDestroy cancel it.
     */
    private Timer recordTimer;
    private ScaleAnimation takePhotoAnimation;
    /**
     * Chooses whether the operate button stops or starts recording. Only previewHandler messages
     * change it, not the click that sends the request.
     */
    private boolean isRecording = false;
    private ImageView mIvRatio;
    private ImageView mIvPreviewExpand;
    /**
     * True while the camera ratio is anything but 1. setPreviewRatio reads it to choose the next
     * ratio, so the ratio button alternates between 1 and 0.
     */
    private boolean defaultPreviewRatio = true;
    /**
     * Toggled by expandPreview; orientation changes show or hide the same bars without updating
     * it.
     */
    private boolean isExpand = false;
    private RelativeLayout mRlTitleBar;
    /**
     * Created while the activity is constructed, so it binds to that thread's looper. Message
     * codes not listed below are ignored.
     */
    private Handler previewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 113:
                    mIvCameraOperate.startAnimation(takePhotoAnimation);
                    break;
                case 122:
                    // Re-reads the battery level each time this message arrives, outside the
                    // try/catch the other callers use.
                    int icon = getBatteryLevelIcon();
                    mIvCameraBattery.setImageResource(icon);
                    break;
                case 103:
                    CommonUtil.showToast(CameraPreviewActivity.this,R.string.card_full);
                    break;
                case 104:
                    // The flag flips only here, on the result message, so the next tap on the
                    // operate button sends a stop request.
                    isRecording = true;
                    CommonUtil.showToast(CameraPreviewActivity.this,R.string.start_pictures_succ);
                    mIvCameraOperate.setImageResource(R.mipmap.record_stop);
                    showRecordAnimation();
                    break;
                case 105:
                    CommonUtil.showToast(CameraPreviewActivity.this,R.string.start_pictures_err);
                    break;
                case 107:
                    CommonUtil.showToast(CameraPreviewActivity.this,R.string.end_pictures_err);
                    break;
                case 106:
                    isRecording = false;
                    CommonUtil.showToast(CameraPreviewActivity.this,R.string.end_pictures_succ);
                    mIvCameraOperate.setImageResource(R.mipmap.record_start);
                    stopRecordAnimation();
                    break;
                case 102:
                    CommonUtil.showToast(CameraPreviewActivity.this,R.string.please_insert_card);
                    break;
                // Picks up a recording that is already running. It forces video mode and resumes
                // the timer from the count carried in msg.obj. The isRecording guard stops a
                // repeated message from starting a second timer.
                case 109:
                    if(!isRecording){
                        currentCameraMode = 0;
                        lastRecordTime = (Integer) msg.obj;
                        isRecording = true;
                        mIvCameraOperate.setImageResource(R.mipmap.record_stop);
                        showRecordAnimation();
                    }
                    break;
                case 126:
                    CommonUtil.showToast(CameraPreviewActivity.this,R.string.timeLapse_not_allow);
                    break;
                case 108:
                    CommonUtil.showToast(CameraPreviewActivity.this,R.string.taking_pictures_succ);
                    CameraFunctionUtils.getInstance().hideTopPb();
                    break;
            }
        }
    };
    private boolean videoRecordAnimationFlag = true;
    private int lastRecordTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_icatch_camera);
        // initView must run before initData, because initData writes to the battery icon and the
        // zoom container.
        initView();
        initData();
        initAnimation();
        initListener();
    }

    private void initAnimation() {
        // Scales from 110% to 100% around the view's centre in 150 ms. setFillAfter keeps the
        // final, normal size once the animation ends.
        takePhotoAnimation = new ScaleAnimation(1.1f,1.0f,1.1f,1.0f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        takePhotoAnimation.setDuration(150);
        takePhotoAnimation.setFillAfter(true);
    }

    private void initData() {
        // Any exception is printed and swallowed, so the screen still opens. For example, a failed
        // battery read also skips the zoom check and getDeviceVersion.
        try{
            CameraFunctionUtils.getInstance().initOperateCameraSound();
            int icon = getBatteryLevelIcon();
            mIvCameraBattery.setImageResource(icon);
            //check whether support zoom function
            if(CameraProperties.getInstance().hasFuction(20502) ){
                mParentZoom.setVisibility(View.VISIBLE);
            }
            getDeviceVersion();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getDeviceVersion() {
        try{
            String deviceName = CameraFunctionUtils.getInstance().getProductName();
            // The device family is matched by substring in only two casings, so "Ep8" matches
            // neither. A name that contains both markers sets both flags.
            if(deviceName.contains("EP6Plus") || deviceName.contains("ep6plus")){
                GlobalInfo.getInstance().isEp6PlusDevice = true;
            }else{
                GlobalInfo.getInstance().isEp6PlusDevice = false;
            }
            if(deviceName.contains("EP8") || deviceName.contains("ep8")){
                GlobalInfo.getInstance().isEp8Device  = true;
            }else{
                GlobalInfo.getInstance().isEp8Device = false;
            }
            // The ratio button is shown only for these two families; for other devices its
            // visibility is left as it was.
            if(GlobalInfo.getInstance().isEp8Device || GlobalInfo.getInstance().isEp6PlusDevice){
                mIvRatio.setVisibility(View.VISIBLE);
                int previewRatio = CameraProperties.getInstance().getPreviewRatio();
                updatePreviewStatusUI(previewRatio);
                Log.e(TAG, "previewRatio: "+previewRatio );
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Ratio 1 in video mode shows the alternate icon and the expand button and locks portrait. Any
     * other value restores the default icon, hides expand and lets the sensor choose orientation.
     * In photo mode, ratio 1 only clears defaultPreviewRatio, and changeToVideoMode applies the
     * rest later.
     */
    private void updatePreviewStatusUI(int previewRatio)  {
            if(previewRatio == 1){
                if(currentCameraMode == 0){
                    mIvRatio.setImageResource(R.mipmap.sp);
                    mIvPreviewExpand.setVisibility(View.VISIBLE);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                defaultPreviewRatio = false;
            }else{
                mIvRatio.setImageResource(R.mipmap.hp);
                defaultPreviewRatio = true;
                mIvPreviewExpand.setVisibility(View.GONE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
    }

    /**
     * 0–65 give ic_battery1, 66–99 ic_battery2, exactly 100 ic_battery3 and above 100
     * ic_battery4. Any other value returns -1.
     */
    private int getBatteryLevelIcon() {
        int icon = -1;
        int batteryElectric = CameraProperties.getInstance().getBatteryElectric();
        if(batteryElectric >= 0 && batteryElectric < 66){
            icon =  R.drawable.ic_battery1;
        }else if(batteryElectric >= 66 && batteryElectric < 100){
            icon =  R.drawable.ic_battery2;
        }else if(batteryElectric == 100){
            icon =  R.drawable.ic_battery3;
        }else if(batteryElectric >100){
            icon =  R.drawable.ic_battery4;
        }
        return icon;
    }

    private void initListener() {
        mIvCameraSettings.setOnClickListener(this);
        mIvCameraOperate.setOnClickListener(this);
        mIvCameraVideoMode.setOnClickListener(this);
        mIvCameraPhotoMode.setOnClickListener(this);
        mIvSetting.setOnClickListener(this);
        mLlCameraDevice.setOnClickListener(this);
        mLlLocalDownload.setOnClickListener(this);
        mIvZoomIn.setOnClickListener(this);
        mIvZoomOut.setOnClickListener(this);
        mIvRatio.setOnClickListener(this);
        mIvPreviewExpand.setOnClickListener(this);
    }

    /**
     * mIvCameraSettings and mIvSetting are both looked up with R.id.setting, so they refer to the
     * same view.
     */
    private void initView() {
        mRlTitleBar = (RelativeLayout) findViewById(R.id.titleBar);
        mIvCameraSettings = (ImageView) findViewById(R.id.setting);
        mIvCameraBattery = (ImageView) findViewById(R.id.battery);
        mPreview = (MPreview) findViewById(R.id.camera_sv);
        mIvCameraOperate = (ImageView) findViewById(R.id.iv_camera_operate);
        mIvCameraVideoMode = (ImageView) findViewById(R.id.camera_ib_video);
        mIvCameraPhotoMode = (ImageView) findViewById(R.id.camera_ib_camera);
        mTvREC = (TextView) findViewById(R.id.camera_tv_isvideo);
        mIvSetting = (ImageView) findViewById(R.id.setting);
        mTVRecordTime = (TextView) findViewById(R.id.tv_record_time);
        mTvCameraData = (TextView) findViewById(R.id.tv_camera_data);
        mTvPreviewTips = (TextView) findViewById(R.id.tv_preview_tips);
        mLlCameraDevice = (RelativeLayout) findViewById(R.id.camera_ib_device);
        mLlLocalDownload = (RelativeLayout) findViewById(R.id.camera_ib_download);
        mParentZoom = (LinearLayout) findViewById(R.id.ll_parent_zoom);
        mIvZoomIn = (ImageView) findViewById(R.id.iv_zoom_in);
        mIvZoomOut = (ImageView) findViewById(R.id.iv_zoom_out);
        mIvRatio = (ImageView) findViewById(R.id.iv_ratio);
        mIvPreviewExpand = (ImageView) findViewById(R.id.iv_expand);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            mLlCameraDevice.setVisibility(View.VISIBLE);
            mLlLocalDownload.setVisibility(View.VISIBLE);
            mRlTitleBar.setVisibility(View.VISIBLE);
        }else{
            mLlCameraDevice.setVisibility(View.GONE);
            mLlLocalDownload.setVisibility(View.GONE);
            mRlTitleBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preview restarts on every resume, including returns from settings and the galleries,
        // which pause it before they open.
        CameraFunctionUtils.getInstance().startAppPriview(this , mPreview, previewHandler);
        try{
            int icon = getBatteryLevelIcon();
            mIvCameraBattery.setImageResource(icon);
        }catch (Exception e){
            e.printStackTrace();
        }
        //update resolution
        if(currentCameraMode == 0){
            mTvCameraData.setText(CameraFunctionUtils.getInstance().getCurrentVideoResolution());
        }else{
            mTvCameraData.setText(CameraFunctionUtils.getInstance().getCurrentPhotoResolution());
        }
        showPreviewTips();
        //update GlobalInfo device flags
        getDeviceVersion();
    }

    /**
     * Shows the tip for 5.2 s. The 1 s ticks do nothing, and only onFinish hides the view. Any
     * earlier countdown is cancelled first so it cannot hide the new tip early.
     */
    private void showPreviewTips() {
        mTvPreviewTips.setVisibility(View.VISIBLE);
        if(previewTimer != null){
            previewTimer.cancel();
        }
        previewTimer = new CountDownTimer(5200,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                mTvPreviewTips.setVisibility(View.GONE);
            }
        };
        previewTimer.start();
    }

    @Override
    protected void onDestroy() {
        // The recording timer is cancelled before the preview stops and the camera disconnects.
        super.onDestroy();
        if (recordTimer != null)
            recordTimer.cancel();
        CameraFunctionUtils.getInstance().stopAppPreviews();
        CameraFunctionUtils.getInstance().disConnectCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting:
                loadCameraSettings();
                break;
            case R.id.camera_ib_camera:
                changeToPhotoMode();
                break;
            case R.id.camera_ib_video:
                changeToVideoMode();
                break;
            case R.id.iv_camera_operate:
                takePhotoOrVideo();
                break;
            case R.id.camera_ib_device:
                loadCameraGallery();
                break;
            case R.id.camera_ib_download:
                loadDownloadGallery();
                break;
            case R.id.iv_zoom_out:
                zoomOut();
                break;
            case R.id.iv_zoom_in:
                zoomIn();
                break;
            case R.id.iv_ratio:
                setPreviewRatio();
                break;
            case R.id.iv_expand:
                expandPreview();
                break;
        }
    }

    /**
     * First tap hides the title bar and both gallery entries, the next shows them again.
     */
    private void expandPreview() {
            if(!isExpand) {
                mLlCameraDevice.setVisibility(View.GONE);
                mLlLocalDownload.setVisibility(View.GONE);
                mRlTitleBar.setVisibility(View.GONE);
            }else{
                mLlCameraDevice.setVisibility(View.VISIBLE);
                mLlLocalDownload.setVisibility(View.VISIBLE);
                mRlTitleBar.setVisibility(View.VISIBLE);
            }
        isExpand = !isExpand;
    }

    /**
     * Does nothing in photo mode. At 588 ms it sends ratio 1 if the default ratio is active,
     * otherwise 0 (restoring the bars), then refreshes the UI through getDeviceVersion. At 800 ms
     * it restarts the preview and the resolution text. Both runnables share one handler, so the
     * delays fix their order. The restart runs even when the pause failed, but the ratio change
     * does not.
     */
    private void setPreviewRatio() {
        if(currentCameraMode == 1){
                return;
        }
        final boolean isPause = CameraFunctionUtils.getInstance().pauseAppPriview(previewHandler);
        previewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPause) {
                    if(defaultPreviewRatio){
                        CameraProperties.getInstance().setPreviewRatio(1);
                    }else{
                        CameraProperties.getInstance().setPreviewRatio(0);
                        mLlCameraDevice.setVisibility(View.VISIBLE);
                        mLlLocalDownload.setVisibility(View.VISIBLE);
                        mRlTitleBar.setVisibility(View.VISIBLE);
                    }
                    getDeviceVersion();
                }
            }
        },588);
        previewHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CameraFunctionUtils.getInstance().startAppPriview(CameraPreviewActivity.this, mPreview, previewHandler);
                if( currentCameraMode == 0){
                    mTvCameraData.setText(CameraFunctionUtils.getInstance().getCurrentVideoResolution());
                }else{
                    mTvCameraData.setText(CameraFunctionUtils.getInstance().getCurrentPhotoResolution());
                }
            }
        },800);
    }

    private void zoomOut() {
        CameraFunctionUtils.getInstance().zoomOut();
    }

    private void zoomIn() {
        CameraFunctionUtils.getInstance().zoomIn();
    }

    /**
     * Opens the local gallery only if pausing the preview succeeds; otherwise the tap has no
     * effect.
     */
    private void loadDownloadGallery() {
        boolean  isPause = CameraFunctionUtils.getInstance().pauseAppPriview(previewHandler);
        if(isPause) {
            Intent galleryIntent = new Intent(this, LocalGalleryActivity.class);
            startActivity(galleryIntent);
        }
    }

    /**
     * The pause result is captured now, but the camera gallery opens 800 ms later, and only if
     * that pause succeeded.
     */
    private void loadCameraGallery() {
        final boolean isPause = CameraFunctionUtils.getInstance().pauseAppPriview(previewHandler);
        previewHandler.postDelayed(new Runnable() {
            @Override

            public void run() {
                if(isPause)
                {
                    Intent galleryIntent = new Intent(CameraPreviewActivity.this,CameraGalleryActivity.class);
                    startActivity(galleryIntent);
                }
            }
        },800);
    }

    private void changeToPhotoMode() {
        // UI changes only when changeTheCameraMode returns true. Photo mode always shows the
        // default ratio icon, hides expand and unlocks orientation. defaultPreviewRatio is kept so
        // that switching back to video can restore the alternate layout.
        if (CameraFunctionUtils.getInstance().changeTheCameraMode(4097, previewHandler)){
            currentCameraMode=1;
            mIvCameraOperate.setImageResource(R.mipmap.capture_icon);
            mTvCameraData.setText(CameraFunctionUtils.getInstance().getCurrentPhotoResolution());
            mIvPreviewExpand.setVisibility(View.GONE);
            mIvRatio.setImageResource(R.mipmap.hp);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    private void changeToVideoMode() {
        // The alternate ratio layout is restored only when the camera was last found at ratio 1.
        if (CameraFunctionUtils.getInstance().changeTheCameraMode(4098, previewHandler)) {
            currentCameraMode=0;
            mIvCameraOperate.setImageResource(R.mipmap.record_start);
            mTvCameraData.setText(CameraFunctionUtils.getInstance().getCurrentVideoResolution());
            if(!defaultPreviewRatio) {
                mIvRatio.setImageResource(R.mipmap.sp);
                mIvPreviewExpand.setVisibility(View.VISIBLE);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * In video mode, isRecording chooses stop or start. The flag changes only when the result
     * message reaches previewHandler.
     */
    private void takePhotoOrVideo() {
        if(currentCameraMode == 0)
        {
            if(isRecording) {
                CameraFunctionUtils.getInstance().stopRecording(previewHandler);
            }else {
                CameraFunctionUtils.getInstance().startToRecord(previewHandler);
            }
        }
        else
        {
            CameraFunctionUtils.getInstance().startToCapture(previewHandler);
        }
    }

    private void loadCameraSettings() {
        boolean  isPause = CameraFunctionUtils.getInstance().pauseAppPriview(previewHandler);
        if(isPause) {
            Intent intent = new Intent(this, CameraSettingActivity.class);
            startActivity(intent);
        }

    }

    /**
     * Resets the blink phase and the counter so the next recording starts at zero, with REC shown
     * on its first tick.
     */
    private void stopRecordAnimation() {
        if(recordTimer != null)
            recordTimer.cancel();
        videoRecordAnimationFlag  = true;
        lastRecordTime = 0;
        mTVRecordTime.setText("");
        mTvREC.setVisibility(View.GONE);
    }

    private void showRecordAnimation() {
        // A daemon timer thread must not touch views, so each tick posts to previewHandler. The
        // first tick fires at once, then one each second.
        recordTimer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                previewHandler.post(new Runnable() {
                    public void run() {
                        if (videoRecordAnimationFlag == true) {
                            mTvREC.setVisibility(View.VISIBLE);
                        } else {
                            mTvREC.setVisibility(View.INVISIBLE);
                        }
                        // Visibility alternates every tick, so REC blinks on a two-second cycle.
                        videoRecordAnimationFlag = !videoRecordAnimationFlag;
                        /*** 录影时间显示   */
                        String time = ConvertTools.secondsToHours(lastRecordTime++);
                        mTVRecordTime.setText(time);
                    }
                });
            }
        };
        recordTimer.schedule(task, 0, 1000);
    }
}
