/*
 * Sets the activity_privacy layout and ends the activity when the back button is clicked. Nothing
 * else is loaded or kept.
 */
package com.lannotix.sbcapp.ui;

import android.os.Bundle;
import android.view.View;

import com.evsalor.basecomponent.activitymanager.BaseActivity;
import com.prinonex.remotecamera.R;

/**
 * Shows the privacy policy; the back button returns to the screen that opened it.
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
