package com.qiaomu.libvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for com.qiaomu.libvideo.VideoTrimActivity (an in-house video trimming screen, not
 * served): a plain screen that names the video it was asked to trim.
 */
public class VideoTrimActivity extends AppCompatActivity {
    private static final String EXTRA_PATH = "videoPath";

    public static void startTrimActivity(Activity activity, String path) {
        Intent intent = new Intent(activity, VideoTrimActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(getIntent().getStringExtra(EXTRA_PATH));
        setContentView(textView);
    }
}
