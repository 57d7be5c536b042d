/*
 * Shows one photo from GlobalInfo's photo list, chosen by the "curfilePosition" intent extra. A
 * negative position shows a fixed placeholder image. Otherwise an AsyncTask fetches the file
 * through FileOperation off the UI thread and decodes it to a bitmap. The progress wheel stays
 * visible until the task finishes. The back view closes the activity.
 */
package com.lannotix.sbcapp.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.sbcapp.Tools.BitmapTools;
import com.lannotix.sbcapp.ui.widget.ProgressWheel;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.prinonex.remotecamera.R;
import com.evsalor.basecomponent.activitymanager.BaseActivity;

public class CameraPhotoActivity extends BaseActivity {
    private ImageView mIvContent;
    private ProgressWheel mProgressWheel;
    private int curPhotoPosition;
    private LoadBitmapTask loadBitmapTask;
    private FileOperation fileOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_image_show);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras or this throws; if the key is absent, getInt returns 0 and
        // the first photo is loaded.
        curPhotoPosition  = extras.getInt("curfilePosition");
        loadImage();
    }

    private void loadImage() {
        // A negative position means there is no photo to load, so the placeholder is shown and no
        // task is started.
        if (curPhotoPosition < 0) {
            mIvContent.setImageResource(R.drawable.timg);
            return;
        } else {
            // fileOperation is assigned before the task starts, because doInBackground reads this
            // field.
            fileOperation = FileOperation.getInstance();
            // The position must be within photoInfoList, or get throws before the task is created.
            ICatchFile iCatchFile = GlobalInfo.getInstance().photoInfoList.get(curPhotoPosition);
            mProgressWheel.setVisibility(View.VISIBLE);
            loadBitmapTask = new LoadBitmapTask(iCatchFile);
            loadBitmapTask.execute();

        }
    }

    private void initView() {
        mIvContent = (ImageView) findViewById(R.id.iv_content);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    class LoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
        private ICatchFile iCatchFile;
        ICatchFrameBuffer buffer;
        private Bitmap bm;
        public LoadBitmapTask(ICatchFile iCatchFile) {
            this.iCatchFile = iCatchFile;
        }
        @Override
        protected Bitmap doInBackground(String... params) {
            fileOperation.getQuickview(iCatchFile);
            // A new task starts with buffer null, so this check passes and the full file is
            // downloaded.
            if ((buffer == null) || (buffer.getFrameSize() <= 0)) {
                buffer = fileOperation.downloadFile(iCatchFile);
            }
            // An empty or failed download yields null; onPostExecute then hides the wheel and
            // leaves the image unchanged.
            if ((buffer == null) || (buffer.getFrameSize() <= 0)) {
                return null;
            }
            // 1080 and 720 are passed to BitmapTools as the size arguments for decoding.
            bm = BitmapTools.decodeByteArray(buffer.getBuffer(), 1080, 720);
            return bm;


        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the UI thread after doInBackground, so the wheel is hidden whether or not a
            // bitmap came back.
            mProgressWheel.setVisibility(View.GONE);
            if (mIvContent != null && bitmap != null && !bitmap.isRecycled()) {
                mIvContent.setImageBitmap(bitmap);
            }

        }
    }
}
