/*
 * Hosts an audio player UI: it inflates a fixed layout into itself, looks up the controls, and
 * creates its own player once the views are in place. The seek bar's listener drives playback:
 * every progress change refreshes the elapsed-time label, a drag start records the position and
 * marks a touch in progress, and a drag end reads the final position, shows it and seeks the
 * player there. The public setters are how outside code pushes player state (duration, progress,
 * buffer, play icon) back into the controls, and each one does nothing when its view is missing
 * from the layout.
 */
package com.pelnotix.libmediacomponent.components.media.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evsalor.basecomponent.customcomponent.MProgressWheel;
import com.pelnotix.libmediacomponent.R;

import player.AudioPlayer;
import player.AudioPlayerListener;
import player.DefaultAudioPlayer;
import utils.TimeFormatter;

public class AudioPlayerView extends FrameLayout {

    private static final String TAG = AudioPlayerView.class.getSimpleName();
    private TextView timeLapsedView;
    private TextView timeDurationView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton stopButton;
    private ImageView backIcon;
    private ImageView playCircleImage;
    private LinearLayout topBarLayout;
    private LinearLayout bottomLayout;
    private MProgressWheel progressSpinner;
    private TextView titleView;
    private TextView spaceView;
    private ImageView downloadIcon;
    private ImageView deleteIcon;
    private ImageView moreIcon;

    private ImageButton fullscreenButton;
    private AudioPlayer player;
    /**
     * Progress value read from the seek bar when a drag starts, overwritten with the final value
     * when it ends.
     */
    private int seekPosition;
    /**
     * Set to false between onSeekStarted and onSeekFinished, so it is false only while the user
     * holds the thumb.
     */
    private boolean notTrackingTouch = true;
    private String url;
    private boolean isAutoPlay = false;
    private Boolean isError = false;
    private double lastPosition = -1;
    private int lastProgress = 0;

    public AudioPlayerView(Context context, AttributeSet attrs) {
        // Passing 0 as defStyleAttr applies no default style attribute.
        this(context, attrs, 0);
    }

    public AudioPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initPlayer() {
        // A new player is built on every initViews call, so each view owns exactly one player.
        player = new DefaultAudioPlayer();

        // The anonymous listener overrides no callbacks, so player events cause no change in this
        // view.
        player.setPlayerListener(new AudioPlayerListener() {
        });
    }

    private void initViews(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's children directly to the FrameLayout,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.media_audio_player_view_layout, this);

        /** progress info view*/

        timeLapsedView = (TextView) findViewById(R.id.media_pb_time_lapsed);
        timeDurationView = (TextView) findViewById(R.id.media_pb_time_duration);
        seekBar = (SeekBar) findViewById(R.id.media_pb_seekBar);
        playButton = (ImageButton) findViewById(R.id.media_play_imgbtn);
        stopButton = (ImageButton) findViewById(R.id.media_stop_btn);
        backIcon = (ImageView) findViewById(R.id.media_top_bar_back);
        downloadIcon = (ImageView) findViewById(R.id.media_top_bar_download);
        deleteIcon = (ImageView) findViewById(R.id.media_top_bar_delete);
        moreIcon = (ImageView) findViewById(R.id.media_top_bar_more);
        topBarLayout = (LinearLayout) findViewById(R.id.media_top_bar_layout);
        bottomLayout = (LinearLayout) findViewById(R.id.media_play_bottom_layout);
        titleView = (TextView) findViewById(R.id.media_top_bar_title);
        spaceView = (TextView) findViewById(R.id.tv_space);

        fullscreenButton = (ImageButton) findViewById(R.id.media_fullscreen_imgbtn);
        /** big play circle icon*/
        playCircleImage = (ImageView) findViewById(R.id.media_play_imgv);

        progressSpinner = (MProgressWheel) findViewById(R.id.media_pb_spinner);
        // If the layout has no seek bar, no listener is attached and seeking can only happen
        // through direct calls to onSeekStarted and onSeekFinished.
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is ignored, so the label follows both drags and programmatic
                    // setSeekBarProgress calls.
                    updateTimeLapsed(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    onSeekStarted();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    onSeekFinished();
                }
            });
        }

        // Runs after the listener is attached, but touch callbacks only arrive after construction
        // returns, so the player already exists when onSeekFinished needs it.
        initPlayer();
    }

    /**
     * Completes a drag: reads the released position, shows it in the elapsed label and seeks the
     * player to that same value.
     */
    public void onSeekFinished() {
        seekPosition = getSeekBarProgress();
        setTimeLapsedValue(TimeFormatter.format(seekPosition));
        // No scaling happens here, so the seek bar's max and progress must already be in the units
        // seekTo takes; for example, with max 300 and release at 120, seekTo receives 120.
        player.seekTo(seekPosition);
        notTrackingTouch = true;
    }

    public void onSeekStarted() {
        notTrackingTouch = false;
        seekPosition = getSeekBarProgress();
    }

    /**
     * Returns 0 without a seek bar, so a direct call to onSeekFinished in that case seeks the
     * player to the start.
     */
    public int getSeekBarProgress() {
        if (seekBar == null) {
            return 0;
        }
        return seekBar.getProgress();
    }

    /**
     * resid is a drawable resource id.
     */
    public void setPlayBtnBackground(int resid) {
        if (playButton == null) {
            return;
        }
        playButton.setImageResource(resid);
    }

    public void setPlayCircleImageViewVisibility(int visibility) {
        if (playCircleImage == null) {
            return;
        }
        playCircleImage.setVisibility(visibility);
    }

    /**
     * Sets the upper bound of the progress scale; progress values are read and passed on in this
     * same scale.
     */
    public void setSeekBarMaxValue(int max) {
        if (seekBar == null) {
            return;
        }
        seekBar.setMax(max);
    }

    /**
     * Triggers onProgressChanged, which also rewrites the elapsed label with this value.
     */
    public void setSeekBarProgress(int progress) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(progress);
    }

    /**
     * Sets the secondary track that SeekBar draws behind the main progress, on the same scale as
     * max.
     */
    public void setSeekBarSecondProgress(int secondaryProgress) {
        if (seekBar == null) {
            return;
        }
        seekBar.setSecondaryProgress(secondaryProgress);
    }

    /**
     * Expects text already formatted by the caller; no conversion happens here.
     */
    public void setTimeDurationValue(String text) {
        if (timeDurationView == null) {
            return;
        }
        timeDurationView.setText(text);
    }

    public void setTimeLapsedValue(String text) {
        if (timeLapsedView == null) {
            return;
        }
        timeLapsedView.setText(text);
    }

    /**
     * Formats the raw progress value with TimeFormatter before showing it, which is how the seek
     * listener keeps the label in step.
     */
    public void updateTimeLapsed(int lapsed) {
        setTimeLapsedValue(TimeFormatter.format(lapsed));
    }

    /**
     * Only stores the address; it does not load or start the player.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
