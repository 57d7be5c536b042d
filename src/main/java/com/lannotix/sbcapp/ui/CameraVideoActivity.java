/*
 * Plays a camera video file as a passive view for VideoPresenter. The back arrow, play button,
 * seek bar, taps on the preview and frame timestamps from MPreview are all forwarded to the
 * presenter. The presenter drives the screen back through the VideoInterface setters. The
 * presenter is created in initData after initView, so the widgets those setters touch are already
 * bound. Playback is stopped and the presenter's event listener is removed on the back arrow, on
 * the back key and again in onDestroy.
 */
package com.lannotix.sbcapp.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannotix.sbcapp.ExtendComponent.MPreview;
import com.lannotix.sbcapp.Listener.VideoFramePtsChangedListener;
import com.lannotix.sbcapp.MyCamera.MyCamera;
import com.lannotix.sbcapp.presenter.Interface.VideoInterface;
import com.lannotix.sbcapp.presenter.VideoPresenter;
import com.lannotix.sbcapp.ui.widget.ProgressWheel;
import com.prinonex.remotecamera.R;
import com.evsalor.basecomponent.activitymanager.BaseActivity;

public class CameraVideoActivity extends BaseActivity implements VideoInterface {

    private ImageView startPlay;
    private SeekBar seekBar;
    private LinearLayout playTitle;
    private ImageView back;
    private TextView currentTime;
    private TextView totalTime;
    private TextView fileName;
    private RelativeLayout playBottom;
    private MPreview mPreview;
    private VideoPresenter videoPresenter;
    private ProgressWheel progressWheel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_video_play);
        initView();
        initData();
        initListener();
    }

    private void initData() {
        // Receives this activity as its context in the constructor and as its view through
        // setView.
        videoPresenter = new VideoPresenter(this);
        videoPresenter.setView(this);
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cleanup runs before finish; onDestroy later repeats the same two calls.
                    videoPresenter.stopVideoPb();
                    videoPresenter.removeEventListener();
                    finish();
                }
            });

        this.startPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoPresenter.play();
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Forwards every progress change, fromUser ignored, including changes made through
                // setSeekBarProgress.
                videoPresenter.setTimeLapsedValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                videoPresenter.seekBarOnStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                videoPresenter.seekBarOnStopTrackingTouch();

            }
        });
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whether the title bar is visible at this moment, and the presenter sets
                // both bars from it.
                videoPresenter.showBar(playTitle.getVisibility() == View.VISIBLE);
            }
        });

        mPreview.addVideoFramePtsChangedListener(new VideoFramePtsChangedListener() {
            @Override
            public void onFramePtsChanged(double pts) {
                // Each decoded frame's timestamp is handed to the presenter, which moves the seek
                // bar to match.
                videoPresenter.updatePbSeekbar(pts);
            }
        });
    }

    private void initView() {
        playTitle = (LinearLayout) this.findViewById(R.id.ll_play_title);
        back = (ImageView) this.findViewById(R.id.iv_back);
        fileName = (TextView) this.findViewById(R.id.tv_file_name);
        mPreview = (MPreview) findViewById(R.id.video_pb_view);

        playBottom = (RelativeLayout) this.findViewById(R.id.rl_play_bottom);
        startPlay = (ImageView) this.findViewById(R.id.iv_start);
        seekBar = (SeekBar) this.findViewById(R.id.seek_bar);
        progressWheel = (ProgressWheel) this.findViewById(R.id.video_pb_spinner);
        totalTime = (TextView) findViewById(R.id.tv_total_time);
        currentTime = (TextView) findViewById(R.id.tv_current_time);
    }


    @Override
    public void setTopBarVisibility(int visibility) {
        this.playTitle.setVisibility(visibility);
    }

    @Override
    public void setBottomBarVisibility(int visibility) {
        this.playBottom.setVisibility(visibility);
    }


    @Override
    public void setTimeLapsedValue(String videoTime) {
        this.currentTime.setText(videoTime);
    }

    @Override
    public void setTimeDurationValue(String totalTime) {
        this.totalTime.setText(totalTime);
    }

    @Override
    public void setSeekBarProgress(int value) {
        seekBar.setProgress(value);
    }

    @Override
    public void setSeekBarMaxValue(int value) {
        seekBar.setMax(value);
    }

    @Override
    public int getSeekBarProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void setSeekBarSecondProgress(int value) {
        seekBar.setSecondaryProgress(value);
    }

    @Override
    public void setPlayCircleImageViewVisibility(int visibility) {
    }

    @Override
    public void setPlayBtnSrc(int resId) {
        this.startPlay.setImageResource(resId);
    }

    @Override
    public void showLoadingCircle(boolean isShow) {
        // The text is reset to 0% each time the spinner appears; setLoadPercent then updates it,
        // so 42 shows as "42%".
        if (isShow) {
            this.progressWheel.setVisibility(View.VISIBLE);
            this.progressWheel.setText("0%");
            progressWheel.startSpinning();
        }
        else {
            this.progressWheel.stopSpinning();
            this.progressWheel.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoadPercent(int percent) {
        this.progressWheel.setText(percent + "%");
    }

    @Override
    public void setVideoNameTxv(String videoName) {
        fileName.setText(videoName);
    }

    @Override
    public void startMPreview(MyCamera mCamera, int fileHandle) {
        mPreview.start(mCamera, fileHandle);
    }

    @Override
    public void stopMPreview() {
        mPreview.stop();
    }

    @Override
    public void setSeekbarEnabled(boolean enable) {
        seekBar.setEnabled(enable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        videoPresenter.stopVideoPb();
        videoPresenter.removeEventListener();
    }

    @Override
    protected void onDestroy() {
        // Runs after the back arrow and the back key have already made the same calls, so these
        // two presenter calls happen again here.
        super.onDestroy();
        videoPresenter.stopVideoPb();
        videoPresenter.removeEventListener();
    }

}
