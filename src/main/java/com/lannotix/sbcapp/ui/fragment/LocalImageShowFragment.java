/*
 * Lists the photos in the local photo folder as a selectable grid, and deletes the ticked ones or
 * opens one for editing. When the view is created, the file list is read, wrapped in
 * LocalCameraInfo items and handed to a LocalMediaAdapter. The select listener is attached
 * afterwards, because the adapter exists only once files were found. Taps flip the checked flag on
 * items in the shared list, and the adapter reports the checked ones back for delete and edit.
 * Deletion runs on a one-off worker thread that posts each refresh of the list and grid back
 * through the handler.
 */
package com.lannotix.sbcapp.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.lannotix.sbcapp.BaseItems.FileType;
import com.lannotix.sbcapp.Beans.LocalCameraInfo;
import com.lannotix.sbcapp.Tools.FileOpertion.MFileTools;
import com.lannotix.sbcapp.ui.adapter.LocalMediaAdapter;
import com.qiaomu.libvideo.utils.AppUtils;
import com.prinonex.remotecamera.view.RoundProgressDialog;
import com.prinonex.remotecamera.R;
import com.prinonex.remotecamera.activity.ImageEditActivity;
import com.prinonex.remotecamera.constants.FileConstants;
import com.prinonex.remotecamera.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class LocalImageShowFragment extends Fragment {
    private static final String TAG = "LocalImageShowFragment";


    /**
     * Backing list for the grid; it stays null when the folder yields no files.
     */
    private ArrayList<LocalCameraInfo> mLocalPhotoList;
    private GridView mGridView;
    private LocalMediaAdapter localMediaAdapter;

    private RelativeLayout rlNoMediaTips;

    private RoundProgressDialog mProgressDialog;

    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the fragment.
     * The delete task uses it only through post, so handleMessage adds nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public LocalImageShowFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initView must find the views before initData uses them, and initData must
        // create the adapter before initListener can attach to it.
        initView(view);
        initData();
        initListener();
    }

    private void initListener() {
        // With no files no adapter exists, so no select listener is attached.
        if (localMediaAdapter != null) {
            localMediaAdapter.setOnItemSelectListener(new LocalMediaAdapter.OnItemSelectListener() {
                @Override
                public void onItemSelect(int position) {
                    changeFileSelectState(position);
                }
            });
        }
    }

    private void changeFileSelectState(int position) {
        // Each call flips the checked flag of the item at position and redraws, so a first tap on
        // item 2 ticks it and a second tap unticks it.
        if (mLocalPhotoList.size() > 0) {
            boolean isSelect = mLocalPhotoList.get(position).isItemChecked();
            mLocalPhotoList.get(position).setItemChecked(!isSelect);
            localMediaAdapter.notifyDataSetChanged();
        }
    }


    private void initData() {
        getLocalFileList();
    }

    private ExecutorService executor;


    private void getLocalFileList() {
        String localPhotoPath = FileConstants.getLocalPhotoPath();
        Log.e(TAG, "getLocalFileList: localPhotoPath =" + localPhotoPath);
        // A null or empty result leads to the no-media tips below.
        List<File> folderList = MFileTools.getPhotosOrderByDate(localPhotoPath);
        showLocalFileList(folderList);
    }


    private void showLocalFileList(List<File> folderList) {
        if (folderList != null && folderList.size() > 0) {
            mLocalPhotoList = new ArrayList<>();

            for (File file : folderList) {
                LocalCameraInfo fileInfo = new LocalCameraInfo(file);
                mLocalPhotoList.add(fileInfo);
            }

            // The adapter outlives the view within this fragment instance, so it is built only on
            // the first list that has files.
            if (localMediaAdapter == null) {
                localMediaAdapter = new LocalMediaAdapter(getActivity(), mLocalPhotoList, null, FileType.FILE_PHOTO, null);
            } else {
                // A re-created view brings a new list, which the adapter takes.
                localMediaAdapter.updateData(mLocalPhotoList);
            }
            // Set on every pass, since initView finds a new grid each time the view is created.
            mGridView.setAdapter(localMediaAdapter);
        } else {
            //没有文件
            showNoMediaTips();
        }
    }

    private void showNoMediaTips() {
        rlNoMediaTips.setVisibility(View.VISIBLE);
    }


    private void initView(View view) {
        mGridView = view.findViewById(R.id.media_grid_view);
        //layout_no_media
        rlNoMediaTips = view.findViewById(R.id.layout_no_media);
    }


    /**
     * Works from the adapter's checked items and asks for confirmation first; it does nothing at
     * all when no adapter exists.
     */
    public void deleteSelectFile() {
        if (localMediaAdapter != null) {
            List<LocalCameraInfo> selectFileList = localMediaAdapter.getSelectFileList();
            if (selectFileList != null && selectFileList.size() > 0) {
                AppUtils.showAlertDialog(getActivity(), R.string.delete_the_file, R.string.ok, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            showTopPb();
                            // Each confirmed delete gets a fresh single-thread executor; calling
                            // shutdown right after submit lets the queued task finish and then
                            // ends the thread.
                            executor = Executors.newSingleThreadExecutor();
                            executor.submit(new DeleteFileThread(selectFileList), null);
                            executor.shutdown();
                        }
                    }
                });
            } else {
                CommonUtil.showToast(getActivity(), R.string.please_select_video_file);
            }
        }

    }

    private void showTopPb() {
        // Any exception from building or showing the dialog is printed and ignored, so the delete
        // still starts.
        try {
            // The dialog is made once and reused for later deletes; a touch outside it can dismiss
            // it before the task ends.
            if (mProgressDialog == null) {
                mProgressDialog = new RoundProgressDialog(getActivity());
                mProgressDialog.setCanceledOnTouchOutside(true);
            }
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideTopPb() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the given items one by one on a worker thread and sorts each into the succeeded or
     * failed list; only succeeded items leave the grid.
     */
    private class DeleteFileThread implements Runnable {
        private List<LocalCameraInfo> deleteSucceedList;
        private List<LocalCameraInfo> deleteFailedList;
        private List<LocalCameraInfo> deleteFileList;

        public DeleteFileThread(List<LocalCameraInfo> deleteFileList) {
            this.deleteFileList = deleteFileList;
            if (deleteFailedList == null) {
                deleteFailedList = new LinkedList<>();
            } else {
                deleteFailedList.clear();
            }
            if (deleteSucceedList == null) {
                // Read on the main thread while this task adds to it.
                deleteSucceedList = Collections.synchronizedList(new LinkedList<LocalCameraInfo>());
            } else {
                deleteSucceedList.clear();
            }
        }

        @Override
        public void run() {
            for (LocalCameraInfo file : deleteFileList) {
                if (file.getLocalFile().delete()) {
                    deleteSucceedList.add(file);
                } else {
                    deleteFailedList.add(file);
                }
                // After each file the loop waits 280 ms, then posts a refresh to the handler's
                // thread. The shared list and adapter are changed there, not on this worker
                // thread; the progress closes with the last file.
                try {
                    TimeUnit.MILLISECONDS.sleep(280);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Worked example: with 3 selected files the counts reach 1, 2 and 3 after each
                // pass, so only the third post hides the progress, whether or not any delete
                // failed.
                final boolean last = deleteSucceedList.size() + deleteFailedList.size() == deleteFileList.size();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (last)
                            hideTopPb();
                        // Each post removes every item deleted so far; items already removed by an
                        // earlier post are simply not found again.
                        mLocalPhotoList.removeAll(deleteSucceedList);
                        if (mLocalPhotoList.isEmpty()) {
                            showNoMediaTips();
                        }
                        localMediaAdapter.notifyDataSetChanged();

                    }
                });
            }
        }
    }


    /**
     * Allows exactly one checked photo. More than one shows a toast, none shows the select prompt,
     * and one opens ImageEditActivity with type 1 and the absolute path under imagePath.
     */
    public void editSelectFile() {
        if (localMediaAdapter != null) {
            List<LocalCameraInfo> selectFileList = localMediaAdapter.getSelectFileList();
            if (selectFileList != null && selectFileList.size() > 0) {
                if (selectFileList.size() > 1) {
                    CommonUtil.showToast(getActivity(), R.string.please_select_least_video_file);
                } else {
                    Intent intent =new Intent(getActivity(), ImageEditActivity.class);
                    intent.putExtra("type",1);
                    intent.putExtra("imagePath",selectFileList.get(0).getLocalFile().getAbsolutePath());
                    startActivity(intent);
                }
            } else {
                CommonUtil.showToast(getActivity(), R.string.please_select_video_file);
            }
        }

    }

}
