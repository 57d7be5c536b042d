/*
 * Callbacks a presenter uses to set a playback screen's bars, times, seek bar, play button,
 * loading state and preview. getSeekBarProgress is the only method that reads a value back.
 */
package com.lannotix.sbcapp.presenter.Interface;

import com.lannotix.sbcapp.MyCamera.MyCamera;

/**
 * The video playback screen as VideoPresenter drives it.
 */
public interface VideoInterface {
    void setTopBarVisibility(int visibility);

    void setBottomBarVisibility(int visibility);

    void setTimeLapsedValue(String value);

    void setTimeDurationValue(String value);

    void setSeekBarProgress(int value);

    void setSeekBarMaxValue(int value);

    int getSeekBarProgress();

    void setSeekBarSecondProgress(int value);

    void setPlayCircleImageViewVisibility(int visibility);

    /**
     * Takes a drawable resource id for the play button image.
     */
    void setPlayBtnSrc(int resid);

    void showLoadingCircle(boolean isShow);

    void setLoadPercent(int value);

    void setVideoNameTxv(String value);

    /** launchMode as MPreview.start takes it: 1 = file playback. */
    void startMPreview(MyCamera myCamera, int launchMode);

    void stopMPreview();

    void setSeekbarEnabled(boolean enabled);
}
