/*
 * Hosts a LocalGalleryFragment in the container frame and forwards the toolbar's delete and edit
 * taps to it, with the download control hidden. onCreate binds the views first. initData then
 * reuses or adds the fragment and registers this activity as its back listener, and initListener
 * wires the two buttons last. The fragment's back callback is routed to onBackPressed, which only
 * defers to the base activity.
 */
package com.lannotix.sbcapp.ui;

import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lannotix.sbcapp.ui.fragment.LocalGalleryFragment;
import com.prinonex.remotecamera.R;
import com.evsalor.basecomponent.activitymanager.BaseActivity;

public class LocalGalleryActivity extends BaseActivity implements LocalGalleryFragment.OnClickBackListener, View.OnClickListener {

    private FrameLayout mFrameContainer;
    private ImageButton mIBFileDelete;
    private TextView mTvFileDownload;
    private TextView mTvFileEdit;
    /**
     * Held so button taps can be forwarded. initData sets it either to the instance the fragment
     * manager restored or to a newly added one.
     */
    private LocalGalleryFragment localGalleryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_gallery);
        initView();
        initData();
        initListener();
    }

    private void initListener() {
        mIBFileDelete.setOnClickListener(this);
        mTvFileEdit.setOnClickListener(this);
    }


    private void initData() {
        // The shared layout's download control is hidden and the edit control shown.
        mTvFileDownload.setVisibility(View.GONE);
        mTvFileEdit.setVisibility(View.VISIBLE);
        // After a re-creation the fragment manager has brought the fragment back; only its
        // listener is set again.
        localGalleryFragment = (LocalGalleryFragment) getSupportFragmentManager().findFragmentById(R.id.activity_downloadfilelist_container);
        if (localGalleryFragment != null) {
            localGalleryFragment.setOnClickBackListener(this);
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        localGalleryFragment = new LocalGalleryFragment();
        localGalleryFragment.setOnClickBackListener(this);
        transaction.add(R.id.activity_downloadfilelist_container, localGalleryFragment);
        // commit schedules the add rather than running it at once. After a re-creation, the
        // findFragmentById call above will find this fragment instead of adding a second one.
        transaction.commit();
    }


    private void initView() {
        mFrameContainer = (FrameLayout) findViewById(R.id.activity_downloadfilelist_container);
        mIBFileDelete = (ImageButton) findViewById(R.id.activity_downloadfilelist_ib_delete);
        mTvFileDownload = (TextView) findViewById(R.id.activity_downloadfilelist_tv_download);
        mTvFileEdit = (TextView) findViewById(R.id.activity_downloadfilelist_tv_edit);
    }

    @Override
    public void onClickBack() {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Only the delete and edit controls are registered with this listener, so any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.activity_downloadfilelist_ib_delete:
                deleteSelectFile();
                break;
            case R.id.activity_downloadfilelist_tv_edit:
                editSelectFile();
                break;
        }
    }

    private void editSelectFile() {
        // Skipped while the fragment is null or detached from its activity; delete uses the same
        // guard.
        if (localGalleryFragment != null && !localGalleryFragment.isDetached()) {
            localGalleryFragment.editSelectFile();
        }
    }

    private void deleteSelectFile() {
        if (localGalleryFragment != null && !localGalleryFragment.isDetached()) {
            localGalleryFragment.deleteSelectFile();
        }
    }
}
