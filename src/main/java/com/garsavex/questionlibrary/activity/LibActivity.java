/*
 * Shows the activity_lib layout and has no other state or behavior beyond setting its content
 * view.
 */
package com.garsavex.questionlibrary.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garsavex.questionlibrary.R;

public class LibActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lib);
    }
}
