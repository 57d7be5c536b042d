/*
 * Adds a setter that takes a long over ImageProgressView's int progress.
 */
package com.prinonex.remotecamera.view;

import android.content.Context;
import android.util.AttributeSet;

import com.evsalor.basecomponent.customcomponent.ImageProgressView;

/**
 * The download ring of a gallery cell: the round ImageProgressView, fed with a percentage.
 */
public class RoundProgressBar extends ImageProgressView {

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(long progress) {
        // The value is cast to int, so it must stay within int range, which a 0 to 100 percentage
        // does.
        setCurrentProgress((int) progress);
    }
}
