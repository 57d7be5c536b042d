/*
 * Hosts a gallery fragment and passes it the delete and download button clicks; the listing,
 * downloading and deleting happen inside the fragment. Back presses from the system and from the
 * fragment's own back callback both go through onBackPressed. That method checks the shared
 * GlobalInfo download flag. While a download is running, back asks for confirmation instead of
 * leaving. Confirming clears the flag, tells the fragment to stop, and finishes the activity.
 */
package com.lannotix.sbcapp.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.ui.fragment.CameraGalleryFragment;
import com.prinonex.remotecamera.view.RoundProgressDialog;
import com.prinonex.remotecamera.R;
import com.evsalor.basecomponent.activitymanager.BaseActivity;

/**
 * Implementing OnClickBackListener lets the fragment send its back action into the same download
 * check as the system back key.
 */
public class CameraGalleryActivity extends BaseActivity implements View.OnClickListener,
        CameraGalleryFragment.OnClickBackListener {
    private FrameLayout mFrameContainer;
    private ImageButton mIBFileDelete;
    private TextView mTvFileDownload;
    private TextView mTvFileEdit;
    private CameraGalleryFragment cameraGalleryFragment;
    private RoundProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery);
        // initView must run before initListener and initData, because both use the views and the
        // container it looks up; changing the order would give null references.
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mIBFileDelete.setOnClickListener(this);
        mTvFileDownload.setOnClickListener(this);
    }

    private void initData() {
        FragmentManager fm = getSupportFragmentManager();
        // After a re-creation the fragment manager has brought the fragment back; only its
        // listener is set again.
        cameraGalleryFragment = (CameraGalleryFragment) fm.findFragmentById(R.id.activity_downloadfilelist_container);
        if (cameraGalleryFragment != null) {
            cameraGalleryFragment.setOnClickBackListener(this);
            return;
        }
        // First creation only: the listener is set before the commit, so the fragment has its back
        // callback as soon as it is attached.
        FragmentTransaction ft = fm.beginTransaction();
        cameraGalleryFragment = CameraGalleryFragment.newInstance();
        cameraGalleryFragment.setOnClickBackListener(this);
        ft.add(R.id.activity_downloadfilelist_container, cameraGalleryFragment);
        ft.commit();
    }

    private void initView() {
        mFrameContainer = (FrameLayout) findViewById(R.id.activity_downloadfilelist_container);
        mIBFileDelete = (ImageButton) findViewById(R.id.activity_downloadfilelist_ib_delete);
        mTvFileDownload = (TextView) findViewById(R.id.activity_downloadfilelist_tv_download);
        mTvFileEdit = (TextView) findViewById(R.id.activity_downloadfilelist_tv_edit);
    }

    @Override
    public void onClick(View v) {
        // Only the delete and download views get this listener; any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.activity_downloadfilelist_ib_delete:
                deleteSelectFile();
                break;
            case R.id.activity_downloadfilelist_tv_download:
                downloadSelectFile();
                break;
            default:
                break;
        }
    }

    private void downloadSelectFile() {
        // If the fragment is null or detached, the click is ignored rather than forwarded.
        if (cameraGalleryFragment != null && !cameraGalleryFragment.isDetached()) {
            cameraGalleryFragment.downloadSelectedFile();
        }
    }

    private void deleteSelectFile() {
        if (cameraGalleryFragment != null && !cameraGalleryFragment.isDetached()) {
            cameraGalleryFragment.deleteSelectFile();
        }
    }

    @Override
    public void onBackPressed() {
        // isDownloading lives on the GlobalInfo singleton, so any code that sets it changes how
        // back behaves here; while it is true, back only opens the confirmation dialog.
        if (GlobalInfo.getInstance().isDownloading) {
            stopCurrentDownload();
        } else {
            super.onBackPressed();
        }
    }

    private void showBackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.stop_download);
        builder.setPositiveButton(R.string.stop_back, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                try {
                    stopCurrentDownload();
                    dialog.dismiss();
                    GlobalInfo.getInstance().isDownloading = false;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void stopCurrentDownload() {
        // When the flag is already false, no dialog is shown and the activity stays open, so
        // callers must check the flag first to get normal back behaviour.
        if (GlobalInfo.getInstance().isDownloading) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.stop_download);
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Confirming clears the shared flag, stops the fragment's download and
                            // closes the activity; cancelling only dismisses the dialog and the
                            // download keeps running.
                            GlobalInfo.getInstance().isDownloading = false;
                            stopDownload();
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    private void stopDownload() {
        if (cameraGalleryFragment != null && !cameraGalleryFragment.isDetached()) {
            cameraGalleryFragment.stopCurrentDownload();
        }
    }

    @Override
    public void onClickBack() {
        onBackPressed();
    }
}
