/*
 * Plays a video file from a path extra with a MediaPlayer drawn on a SurfaceView. onCreate
 * prepares the player synchronously, sets the seek bar's range to the duration in milliseconds and
 * starts playback. play and pause switch the button icon and start or stop a 500 ms poll that
 * moves the seek bar, and the bar's listener turns each position into the elapsed time text. The
 * surface callbacks attach and detach the display, onPause pauses, and onDestroy stops polling and
 * releases the player.
 */
package com.lannotix.sbcapp.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsalor.basecomponent.activitymanager.BaseActivity;
import com.lannotix.sbcapp.Tools.ConvertTools;
import com.prinonex.remotecamera.R;
import com.prinonex.remotecamera.util.CommonUtil;

import java.io.File;
import java.io.IOException;

/**
 * Plays one video from the phone, named by its path in "curVideoPath": play and pause, a seek bar,
 * and the elapsed and total times.
 */
public class LocalVideoActivity extends BaseActivity implements SurfaceHolder.Callback {
    /**
     * Created on the main thread, so the poll runs there and may touch the views.
     */
    private final Handler handler = new Handler();
    private MediaPlayer player;
    private ImageView startPlay;
    private SeekBar seekBar;
    private TextView currentTime;

    /**
     * setProgress here reaches onProgressChanged with fromUser false, which updates the time text
     * without seeking.
     */
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            seekBar.setProgress(player.getCurrentPosition());
            handler.postDelayed(this, 500);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_play);
        String path = getIntent().getStringExtra("curVideoPath");
        startPlay = (ImageView) findViewById(R.id.iv_start);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        currentTime = (TextView) findViewById(R.id.tv_current_time);
        ((TextView) findViewById(R.id.tv_file_name)).setText(new File(path).getName());
        ((SurfaceView) findViewById(R.id.sv_video)).getHolder().addCallback(this);
        player = new MediaPlayer();
        // prepare blocks until the file is ready. On failure the player is released, a toast
        // shows, and the return keeps the rest of onCreate from using the null player.
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException | RuntimeException e) {
            player.release();
            player = null;
            CommonUtil.showToast(this, R.string.play_error);
            finish();
            return;
        }
        seekBar.setMax(player.getDuration());
        ((TextView) findViewById(R.id.tv_total_time)).setText(ConvertTools.secondsToMinuteOrHours(player.getDuration() / 1000));
        initListener();
        play();
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        startPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    pause();
                } else {
                    play();
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; seeking on every poll would send playback back to the
                // polled position.
                if (fromUser) {
                    player.seekTo(progress);
                }
                currentTime.setText(ConvertTools.secondsToMinuteOrHours(progress / 1000));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                pause();
                // The last poll can be up to 500 ms behind, so the bar is pushed to the end.
                seekBar.setProgress(seekBar.getMax());
            }
        });
    }

    private void play() {
        player.start();
        startPlay.setImageResource(R.drawable.ic_pause_white_36dp);
        // post runs the first poll at once, and the poll then reschedules itself.
        handler.post(progressUpdate);
    }

    private void pause() {
        // MediaPlayer.pause is only called while playing, but the icon and the poll are reset
        // either way.
        if (player.isPlaying()) {
            player.pause();
        }
        startPlay.setImageResource(R.drawable.ic_play_arrow_white_36dp);
        handler.removeCallbacks(progressUpdate);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Detaching stops the player from drawing on a surface that is gone.
        player.setDisplay(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Playback is not resumed by this class; a tap on the play button starts it again.
            pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removed before release, so no queued poll reads a released player.
        handler.removeCallbacks(progressUpdate);
        if (player != null) {
            player.release();
        }
    }
}
