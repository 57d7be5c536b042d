/*
 * Lists the videos in the local video folder as a selectable grid with frame thumbnails, and
 * deletes the ticked ones or sends one to trimming. On view creation a thumbnail cache and a
 * bounded queue of load tasks are set up before the file list is read. That order matters because
 * the adapter is handed the cache and a callback that queues a LoadBitmapTask per path. Queued
 * loads start one at a time: the first on an early scroll callback, later ones when scrolling
 * stops and after each load finishes. Deletion posts list and grid refreshes back through the
 * handler, and onDestroy drops pending loads and the cache.
 */
package com.lannotix.sbcapp.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannotix.sbcapp.BaseItems.FileType;
import com.lannotix.sbcapp.BaseItems.LimitQueue;
import com.lannotix.sbcapp.Beans.LocalCameraInfo;
import com.lannotix.sbcapp.Listener.OnAddAsytaskListener;
import com.lannotix.sbcapp.Model.Implement.SDKSession;
import com.lannotix.sbcapp.Tools.BitmapTools;
import com.lannotix.sbcapp.Tools.FileOpertion.MFileTools;
import com.lannotix.sbcapp.Tools.SystemInfos;
import com.lannotix.sbcapp.ui.adapter.LocalMediaAdapter;
import com.lannotix.wificam.customer.ICatchWificamPlayback;
import com.qiaomu.libvideo.VideoTrimActivity;
import com.qiaomu.libvideo.utils.AppUtils;
import com.prinonex.remotecamera.view.RoundProgressDialog;
import com.prinonex.remotecamera.R;
import com.prinonex.remotecamera.constants.FileConstants;
import com.prinonex.remotecamera.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class LocalVideoShowFragment extends Fragment {

    private static final String TAG = "LocalVideoShowFragment";

    private SDKSession sdkSession;
    private ArrayList<LocalCameraInfo> mLocalVideoList;
    private GridView mGridView;
    private LocalMediaAdapter localMediaAdapter;

    /**
     * Pending thumbnail loads, filled by the adapter callback and drained with poll; the capacity
     * comes from SystemInfos.getWindowVisibleCountMax(4).
     */
    private LimitQueue<LoadBitmapTask> loadBitmapTasks;

    /**
     * Thumbnails keyed by absolute file path and sized in bytes.
     */
    private LruCache<String, Bitmap> mLruCache;

    private ICatchWificamPlayback iCatchCameraPlayback;

    private RelativeLayout rlNoMediaTips;
    /**
     * Lets onScroll start the chain only once; after that, idle scrolls and finished loads keep it
     * going.
     */
    private boolean isFirstEnter = true;

    private RoundProgressDialog mProgressDialog;
    /**
     * One retriever is shared by all loads. AsyncTask.execute runs them on the serial executor, so
     * two loads never use it at the same time.
     */
    private FFmpegMediaMetadataRetriever mmr;
    /**
     * Built with no Looper argument, so it is bound to the thread that constructs the fragment;
     * the delete task posts its refreshes here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public LocalVideoShowFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // initData must run before initListener, because it builds the task queue the scroll
        // listener polls and the adapter the select listener attaches to.
        initData();
        initListener();
    }

    private void initListener() {
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops, one queued load starts; with none queued nothing happens.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //停止滚动
                    if (loadBitmapTasks != null && loadBitmapTasks.size() > 0) {
                        loadBitmapTasks.poll().execute();
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Runs once, on the first scroll callback that has visible items and queued loads,
                // to start the chain.
                if (isFirstEnter && visibleItemCount > 0 && loadBitmapTasks != null && loadBitmapTasks.size() > 0) {
                    loadBitmapTasks.poll().execute();
                    isFirstEnter = false;
                }
            }
        });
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
        // Each call flips the checked flag of the item at position and redraws, so a first tap
        // ticks it and a second tap unticks it.
        if (mLocalVideoList.size() > 0) {
            boolean isSelect = mLocalVideoList.get(position).isItemChecked();
            mLocalVideoList.get(position).setItemChecked(!isSelect);
            localMediaAdapter.notifyDataSetChanged();
        }
    }


    private void initData() {
        initLruCache();
        getLocalFileList();
    }

    private void initLruCache() {
        int maxPreviewSize = SystemInfos.getWindowVisibleCountMax(4);
        loadBitmapTasks = new LimitQueue<>(maxPreviewSize);

        // The cache budget is one eighth of the heap limit in bytes: with a 256 MB limit,
        // 268435456 / 8 gives 33554432 bytes, about 32 MB of thumbnails.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        int cacheSize = maxMemory / 8;

        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Measures entries in bytes to match the byte budget; by default LruCache would
                // count each bitmap as 1.
                return value.getByteCount();
            }

            // An evicted thumbnail, also on evictAll, may still be on show in the grid, so it is
            // left to the garbage collector; a replaced one is recycled.
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (oldValue != null && !evicted) {
                    oldValue.recycle();
                }
            }
        };
    }

    private ExecutorService executor;


    private void getLocalFileList() {
        String localVideoPath = FileConstants.getLocalVideoPath();
        Log.e(TAG, "getLocalFileList: localVideoPath =" + localVideoPath);
        List<File> folderList = MFileTools.getVideosOrderByDate(localVideoPath);
        showLocalFileList(folderList);
    }


    private void showLocalFileList(List<File> folderList) {
        if (folderList != null && folderList.size() > 0) {
            mLocalVideoList = new ArrayList<>();

            for (File file : folderList) {
                LocalCameraInfo fileInfo = new LocalCameraInfo(file);
                mLocalVideoList.add(fileInfo);
            }

            if (localMediaAdapter == null) {
                // Called for each position the adapter asks for. It only queues a load; the scroll
                // and completion chain decides when the load starts.
                localMediaAdapter = new LocalMediaAdapter(getActivity(), mLocalVideoList, mLruCache, FileType.FILE_VIDEO, new OnAddAsytaskListener() {
                    @Override
                    public void addAsytask(int position) {
                        // The absolute path is the cache key, and also the tag that onPostExecute
                        // looks for in the grid.
                        String file = mLocalVideoList.get(position).getLocalFile().getAbsolutePath();
                        LoadBitmapTask loadBitmapTask = new LoadBitmapTask(file);
                        loadBitmapTasks.offer(loadBitmapTask);
                    }
                });
            } else {
                // A re-created view brings a new list, which the adapter takes.
                localMediaAdapter.updateData(mLocalVideoList);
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
                // pass, so only the third post hides the progress, even if a delete failed.
                final boolean last = deleteSucceedList.size() + deleteFailedList.size() == deleteFileList.size();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (last)
                            hideTopPb();
                        // Each post removes every item deleted so far; items already removed by an
                        // earlier post are simply not found again.
                        mLocalVideoList.removeAll(deleteSucceedList);
                        if (mLocalVideoList.isEmpty()) {
                            showNoMediaTips();
                        }
                        localMediaAdapter.notifyDataSetChanged();

                    }
                });
            }
        }
    }


    public void editSelectFile() {
        if (localMediaAdapter != null) {
            List<LocalCameraInfo> selectFileList = localMediaAdapter.getSelectFileList();
            if (selectFileList != null && selectFileList.size() > 0) {
                // Exactly one checked video is needed; more than one shows a toast, and none shows
                // the select prompt.
                if (selectFileList.size() > 1) {
                    CommonUtil.showToast(getActivity(), R.string.please_select_least_video_file);
                } else {
                    // Reads only the width and height, as strings, from the file's metadata.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    String filePath = selectFileList.get(0).getLocalFile().getAbsolutePath();
                    String height = null;
                    String width = null;
                    // A file that can't be read has no width, and is refused below.
                    try {
                        media.setDataSource(filePath);
                        height = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        width = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        media.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.e("test", "width: " + width + "height :" + height);
                    // A null or empty width, or a width of exactly 3840, shows the not-supported
                    // toast. For example, width 1920 opens the trim screen and width 3840 does
                    // not.
                    if (!TextUtils.isEmpty(width) && !width.equals("3840")) {
                        VideoTrimActivity.startTrimActivity(getActivity(), filePath);
                    } else {
                        CommonUtil.showToast(getActivity(), R.string.high_not_support_edit);
                    }

                }
            } else {
                CommonUtil.showToast(getActivity(), R.string.please_select_video_file);
            }
        }

    }


    /**
     * Loads one thumbnail for filePath. It is started only through the queue chain, and each
     * finished task starts the next queued one.
     */
    public class LoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
        String filePath;

        public LoadBitmapTask(String filePath) {
            this.filePath = filePath;
        }

        @Override
        protected Bitmap doInBackground(String... arg0) {
            Bitmap thumbnail = null;
            // A cached thumbnail is returned at once, skipping the retriever.
            thumbnail = getBitmapFromLruCache(filePath);
            if (thumbnail != null) {
                return thumbnail;
            }
            try {
                if (mmr == null) {
                    mmr = new FFmpegMediaMetadataRetriever();
                }

                // Reuses the shared retriever and points it at this file on every load.
                mmr.setDataSource(filePath);

                String album = mmr.extractMetadata("album");
                String artist = mmr.extractMetadata("artist");

                // Grabs the frame closest to 800000 microseconds, that is, 0.8 s into the video; a
                // null frame makes compress throw, and the catch leaves the result null.
                thumbnail = mmr.getFrameAtTime(800000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST);
                // The frame is encoded as JPEG at quality 80 and decoded again through BitmapTools
                // with 320 and 160. The cache keeps that decoded copy, while this call returns the
                // frame itself.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                byte[] data = baos.toByteArray();
                int photoW = 320;
                int photoH = 160;
                Bitmap target = BitmapTools.decodeByteArray(data, photoW, photoH);
                addBitmapToLruCache(filePath, target);
            } catch (Exception e) {
                Log.e("doInBackground: ", e.toString());
                e.printStackTrace();
            }
            return thumbnail;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null result shows nothing, and the chain goes on with the next load.
            try {
                // Finds the cell whose tag equals this path; a cell that now holds another file
                // has another tag, so it is left alone.
                ImageView img = mGridView.findViewWithTag(filePath);
                if (img != null && bitmap != null) {
                    // Checked because a replaced cache entry is recycled in entryRemoved.
                    if (!bitmap.isRecycled()) {
                        img.setImageBitmap(bitmap);
                    }
                }
                // Starting the next load here keeps the chain running, even after a load that
                // failed.
                if (loadBitmapTasks != null && loadBitmapTasks.size() > 0) {
                    loadBitmapTasks.poll().execute();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    private void addBitmapToLruCache(String entry, Bitmap bitmap) {
        // Puts only when nothing is cached for the key and both values are non-null, so an
        // existing entry is never overwritten from here.
        if (getBitmapFromLruCache(entry) == null) {
            if (bitmap != null && entry != null) {
                mLruCache.put(entry, bitmap);
            }
        }
    }

    private Bitmap getBitmapFromLruCache(String entry) {
        // LruCache.get also marks the entry as recently used, which delays its eviction.
        return mLruCache.get(entry);
    }


    /**
     * Drops pending loads, empties the thumbnail cache through evictAll, and releases the shared
     * retriever after the load that may be running, on the loads' own serial executor.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearLoadBitmapTasks();
        clearLruCache();
        if (mmr != null) {
            AsyncTask.SERIAL_EXECUTOR.execute(mmr::release);
        }


    }

    private void clearLoadBitmapTasks() {
        // Clearing drops loads that have not started; a running load still finishes, and its
        // onPostExecute then finds the queue empty.
        if (loadBitmapTasks != null && loadBitmapTasks.size() > 0) {
            loadBitmapTasks.clear();
        }

    }

    private void clearLruCache() {
        // evictAll removes entries as evicted, so entryRemoved does not recycle them.
        mLruCache.evictAll();
    }

    private void initClient() {

    }
}
