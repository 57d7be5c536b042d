/*
 * Loads the photo from the intent's path into a CropImageView with a starting crop window. The
 * save button writes the cropped bitmap as a JPEG in the app's photo folder, hands it to the media
 * scanner and closes. A failed write leaves the screen open for another try.
 */
package com.prinonex.remotecamera.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.evsalor.basecomponent.activitymanager.BaseActivity;
import com.evsalor.basecomponent.customcomponent.CropImageView;
import com.lannotix.sbcapp.Tools.BitmapTools;
import com.prinonex.remotecamera.R;
import com.prinonex.remotecamera.constants.FileConstants;
import com.prinonex.remotecamera.util.CommonUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the photo named in "imagePath" and saves the crop as a new photo in the phone gallery.
 */
public class ImageEditActivity extends BaseActivity {
    /**
     * The crop window's starting size, in dp.
     */
    private static final int CROP_SIZE = 240;
    private CropImageView cropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_edit);
        cropView = (CropImageView) findViewById(R.id.crop_view);
        Bitmap bitmap = BitmapTools.getImageByPath(getIntent().getStringExtra("imagePath"), 1080, 720);
        cropView.setDrawable(new BitmapDrawable(getResources(), bitmap), CROP_SIZE, CROP_SIZE);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
    }

    private void saveCrop() {
        // A millisecond time stamp names the file, so a save overwrites an earlier edit only if
        // both fall in the same millisecond.
        String path = FileConstants.getPicPath("EDIT_" + System.currentTimeMillis() + ".jpg");
        // try-with-resources closes the stream on both the success and the failure path.
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG quality 95 on the 0 to 100 scale.
            cropView.getCropImage().compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            CommonUtil.showToast(this, R.string.image_save_failed);
            return;
        }
        // Reached only when the stream opened and closed without an IOException.
        FileConstants.sharePhotoToGallery(path);
        CommonUtil.showToast(this, R.string.image_saved);
        finish();
    }
}
