/*
 * Loads the image file named by the launch intent's path extra into one ImageView and closes on
 * the back button. The bitmap is read once, on the main thread, in onCreate.
 */
package com.lannotix.sbcapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evsalor.basecomponent.activitymanager.BaseActivity;
import com.lannotix.sbcapp.Tools.BitmapTools;
import com.prinonex.remotecamera.R;

/**
 * Shows one photo from the phone, named by its path in "curImagePath".
 */
public class LocalImageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_image_show);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ImageView content = (ImageView) findViewById(R.id.iv_content);
        // The path goes to BitmapTools with 1080 and 720 as its other arguments. A missing extra
        // passes null on.
        content.setImageBitmap(BitmapTools.getImageByPath(getIntent().getStringExtra("curImagePath"), 1080, 720));
    }
}
