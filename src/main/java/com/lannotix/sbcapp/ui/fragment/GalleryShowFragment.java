/*
 * Shows the camera's photos or videos in a grid, lets the user select, download and delete them,
 * and loads thumbnails from the camera one at a time. Each time the page becomes visible, initData
 * builds a bitmap cache sized in bytes and shared through GlobalInfo, plus a fresh task queue. It
 * then reads the file list on a worker thread and hands it back through loadHandler to fill the
 * adapter or show the empty tip. The adapter asks for thumbnails through addAsytask, which queues
 * LoadBitmapTask objects; the first layout or a scroll stop starts one, and each finished task
 * starts the next. DeleteFileThread removes files on the camera and from GlobalInfo, then updates
 * the grid list. The grid and tip views found in onViewCreated must exist before the list comes
 * back, since showCameraFile and showNoFileTips use them.
 */
package com.lannotix.sbcapp.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.fragment.app.Fragment;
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
import com.lannotix.sbcapp.Beans.CameraFileInfo;
import com.lannotix.sbcapp.Function.CameraFunctionUtils;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Listener.OnAddAsytaskListener;
import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.sbcapp.Tools.SystemInfos;
import com.lannotix.sbcapp.ui.CameraPhotoActivity;
import com.lannotix.sbcapp.ui.CameraVideoActivity;
import com.lannotix.sbcapp.ui.adapter.MediaListAdapter;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFrameBuffer;
import com.qiaomu.libvideo.utils.AppUtils;
import com.prinonex.remotecamera.view.RoundProgressDialog;
import com.prinonex.remotecamera.R;
import com.prinonex.remotecamera.util.CommonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Grid page for one FileType, either photos or videos, chosen when the fragment is built.
 */
public class GalleryShowFragment extends Fragment {
    private static final String TAG = "GalleryShowFragment";
    /**
     * Built with no Looper argument, so it is bound to the Looper of the thread that creates the
     * fragment. Posts from the list-reading thread therefore reach the grid on that thread.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private RoundProgressDialog mProgressDialog;
    /**
     * Set when the view is inflated and cleared on every visibility change; nothing else in this
     * class reads it.
     */
    private boolean isInit = false;
    private List<CameraFileInfo> mCameraFileList;
    private MediaListAdapter mediaListAdapter;
    private RelativeLayout rlNoMediaTips;
    private GridView mGridView;
    /**
     * Same object as GlobalInfo's cache, replaced on each initData. Keys are camera file handles.
     */
    private LruCache<Integer, Bitmap> mLruCache;
    private boolean mIsVisibleToUser = false;
    /**
     * Pending thumbnail loads. Tasks are polled and started one at a time, so each task is
     * executed at most once.
     */
    private LimitQueue<LoadBitmapTask> loadTaskList;
    private boolean isLoadData = false;
    /**
     * Lets onScroll start the first queued task only once. It is set false only after a call that
     * sees at least one visible item.
     */
    private boolean isFirstLoad = true;
    /**
     * Selects which camera list is read and which viewer activity an item opens. It stays null if
     * the fragment is built without a type and without arguments.
     */
    private FileType mFileTye;

    /**
     * When the system re-creates the fragment it uses this constructor; onCreate takes the file
     * type back from the arguments.
     */
    public GalleryShowFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system re-creates comes through the empty constructor, so the type is
        // read back from the "fileType" argument written by the typed constructor.
        if (mFileTye == null && getArguments() != null) {
            mFileTye = (FileType) getArguments().getSerializable("fileType");
        }
    }

    /**
     * Builds the fragment for one file type; the type is also saved in the arguments so it
     * survives re-creation.
     */
    public static GalleryShowFragment newInstance(FileType fileTye) {
        return new GalleryShowFragment(fileTye);
    }

    /**
     * Keeps the type in the field for immediate use and in a Bundle under "fileType" for onCreate
     * after re-creation.
     */
    public GalleryShowFragment(FileType fileTye) {
        this.mFileTye = fileTye;
        Bundle arguments = new Bundle();
        arguments.putSerializable("fileType", fileTye);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isInit = true;
        return inflater.inflate(R.layout.fragment_list_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initListener();

    }


    /**
     * Every time the page becomes visible, initData replaces the cache and the queue and reads the
     * list from the camera again. Hiding the page only drops queued loads; a load already running
     * still finishes.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.mIsVisibleToUser = isVisibleToUser;
        isInit = false;

        if (!isVisibleToUser) {
            clearLoadBitmapTask();
        } else {
            initData();

        }
    }

    private void initListener() {

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The visible range is worked out here but only the scroll state decides whether a
                // load starts; for example, positions 4 to 15 give a count of 12.
                int firstVisibleItem = mGridView.getFirstVisiblePosition();
                int lastVisibleItem = mGridView.getLastVisiblePosition();
                int visibleCount = lastVisibleItem - firstVisibleItem + 1;
                if (mIsVisibleToUser)
                    loadThumbnails(scrollState, firstVisibleItem, visibleCount);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mIsVisibleToUser)
                    loadOnceThumbnails(firstVisibleItem, visibleItemCount);
            }
        });
    }

    /**
     * onScroll is also called after the grid first lays out its items, so this starts the chain of
     * loads without waiting for the user to scroll. Later loads are started by onPostExecute and
     * by scroll stops.
     */
    private void loadOnceThumbnails(int firstVisibleItem, int visibleItemCount) {
        if (isFirstLoad && visibleItemCount > 0) {
            if (loadTaskList != null && loadTaskList.size() > 0) {
                loadTaskList.poll().execute();
            }
            isFirstLoad = false;
        }
    }

    /**
     * Starts one task; when it finishes, its onPostExecute keeps pulling from the queue until the
     * queue is empty.
     */
    private void loadThumbnails(int scrollState, int firstVisibleItem, int visibleCount) {

        // Only start the next thumbnail load once scrolling has stopped
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            if (loadTaskList != null && loadTaskList.size() > 0) {
                loadTaskList.poll().execute();
            }
        }
    }

    /**
     * The cache must exist before the list arrives, because showCameraFile hands mLruCache to the
     * adapter.
     */
    private void initData() {
        initLruCache();
        // The queue's bound comes from SystemInfos, derived from the argument 4.
        loadTaskList = new LimitQueue<>(SystemInfos.getWindowVisibleCountMax(4));

        getCameraFileList();

    }

    private void getCameraFileList() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs on a worker thread and fills a new list, which replaces mCameraFileList
                // on loadHandler's thread, the one that constructed the fragment.
                final List<CameraFileInfo> fileList = new ArrayList<>();
                List<ICatchFile> query = null;
                // Photo and video lists are stored in GlobalInfo as read. A FileType other than
                // these two leaves query null, and the page shows the empty tip.
                if (mFileTye == FileType.FILE_VIDEO) {
                    query = CameraFunctionUtils.getInstance().getCameraVideosListWithConnected();
                    GlobalInfo.getInstance().videoInfoList = query;
                } else if (mFileTye == FileType.FILE_PHOTO) {
                    query = CameraFunctionUtils.getInstance().getCameraPhotosListWithConnected();
                    GlobalInfo.getInstance().photoInfoList = query;
                }

                // fileList keeps the order of the stored GlobalInfo list, since it is built by
                // walking query in order.
                if (query != null && query.size() > 0) {
                    for (ICatchFile iCatchFile : query) {
                        fileList.add(new CameraFileInfo(iCatchFile));
                    }

                    loadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCameraFileList = fileList;
                            showCameraFile();
                        }
                    });
                } else {
                    loadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCameraFileList = fileList;
                            showNoFileTips();
                        }
                    });
                }
            }
        }).start();


    }


    /**
     * Rebuilt on every initData, so thumbnails cached by an earlier visit are dropped with the old
     * cache.
     */
    private void initLruCache() {
        //获取当前进程的可用内存
        final int maxMemory = (int) Runtime.getRuntime().maxMemory();
        //缓存大小为当前进程可用大小的1/4
        final int cacheSize = maxMemory / 4;
        // Capacity is counted in bytes because sizeOf returns each bitmap's byte count. For
        // example, a 256 MB heap limit gives 64 MB of thumbnails.
        GlobalInfo.getInstance().mLruCache = new LruCache<Integer, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Integer key, Bitmap value) {
                return value.getByteCount();
            }

            @Override
            protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // An evicted thumbnail may still be on show in the grid, so it is left to the
                // garbage collector.
                if (oldValue != null && !evicted)
                    oldValue.recycle();
            }
        };
        mLruCache = GlobalInfo.getInstance().mLruCache;
    }

    /**
     * Runs on loadHandler's thread after each list read. The adapter is created once and gets the
     * new list on later reads.
     */
    private void showCameraFile() {
        if (mediaListAdapter == null) {
            // The adapter calls addAsytask with a grid position when it needs a thumbnail, and the
            // matching ICatchFile is queued for loading. The size check skips the call on an empty
            // list.
            mediaListAdapter = new MediaListAdapter(getActivity(), mLruCache, mCameraFileList, mFileTye, mGridView, new OnAddAsytaskListener() {
                        @Override
                        public void addAsytask(int position) {
                            if (mCameraFileList.size() > 0) {
                                ICatchFile iCatchFile = mCameraFileList.get(position).iCatchFile;
                                LoadBitmapTask loadBitmapTask = new LoadBitmapTask(iCatchFile);
                                loadTaskList.offer(loadBitmapTask);
                            }
                        }
                    }
            );
        } else {
            // Shown again: the grid takes the list just read from the camera.
            mediaListAdapter.updateData(mCameraFileList);
        }
        // The adapter is set again on every read, including when it already exists.
        mGridView.setAdapter(mediaListAdapter);
        if (mediaListAdapter != null)
            mediaListAdapter.setOnItemSelectListener(new MediaListAdapter.OnItemSelectListener() {
                @Override
                public void onItemSelect(final int position) {
                    Log.e(TAG, "onItemSelect: ");
                    changeFileSelectState(position);
                    //设置文件被选中的状态
                }

                // Queued loads are dropped before the viewer opens, so no further thumbnail
                // request starts after the current one. The position is passed as
                // "curfilePosition" for the viewer to use.
                @Override
                public void onEnterPlayBack(final int position, FileType mFileType) {
                    clearLoadBitmapTask();
                    if (mFileType == FileType.FILE_PHOTO) {
                        Intent intent = new Intent(getContext(), CameraPhotoActivity.class);
                        intent.putExtra("curfilePosition", position);
                        startActivity(intent);
                    } else if (mFileType == FileType.FILE_VIDEO) {

                        Intent intent = new Intent(getContext(), CameraVideoActivity.class);
                        intent.putExtra("curfilePosition", position);
                        startActivity(intent);
                    }
                }

            });
        if (mediaListAdapter != null) {
            mediaListAdapter.setOnDownloadStatusListener(new MediaListAdapter.OnDownloadStatusListener() {
                @Override
                public void onDownloadStatus(boolean isDownload, boolean downloadResult) {
                }
            });
        }

    }

    /**
     * Flips the checked flag of one item and redraws the grid so the change shows; nothing happens
     * while the list is null or empty.
     */
    private void changeFileSelectState(final int position) {
        if (mCameraFileList != null && mCameraFileList.size() > 0) {
            CameraFileInfo cameraFileInfo = mCameraFileList.get(position);
            cameraFileInfo.isItemChecked = !cameraFileInfo.isItemChecked;
            mediaListAdapter.notifyDataSetChanged();
        }

    }


    private void showNoFileTips() {
        rlNoMediaTips.setVisibility(View.VISIBLE);
    }

    private void initView(View view) {
        mGridView = (GridView) view.findViewById(R.id.media_grid_view);
        rlNoMediaTips = (RelativeLayout) view.findViewById(R.id.layout_no_media);
    }

    public void notifyShow() {
    }

    /**
     * Returns null until the first list has reached the grid, which callers must handle.
     */
    public List<CameraFileInfo> getSelectFileList() {
        if (mediaListAdapter != null)
            return mediaListAdapter.getSelectFileList();
        return null;
    }

    public void downloadSelectedFile() {
        if (mediaListAdapter != null)
            mediaListAdapter.downloadSelectedFile();
    }

    /**
     * A null or empty selection shows a toast instead of the dialog. Only the positive button
     * starts a deletion.
     */
    public void deleteSelectedFile() {
        final List<CameraFileInfo> selectFileList = getSelectFileList();
        if (selectFileList != null && selectFileList.size() > 0) {
            AppUtils.showAlertDialog(getActivity(), R.string.delete_the_file, R.string.ok, R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            showTopPb();
                            // The task is built here, so its handler posts back to this thread;
                            // the deletions run on a thread of their own.
                            new Thread(new DeleteFileThread(selectFileList, mFileTye)).start();

                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }

            });
        } else {
            CommonUtil.showToast(getActivity(), R.string.please_select_video_file);
        }
    }


    public void stopCurrentDownload() {
        if (mediaListAdapter != null)
            mediaListAdapter.stopCurrentDownload();
    }

    /**
     * Creates the dialog on first use and reuses it afterwards; exceptions from showing it, for
     * instance with no activity attached, are only printed.
     */
    private void showTopPb() {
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

    /**
     * Dismisses only a dialog that is showing, so calling it twice is harmless.
     */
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
     * Deletes the given files on the camera one by one. It then updates the grid list, after a 500
     * ms delay, on the thread where this object was created.
     */
    class DeleteFileThread implements Runnable {
        private LinkedList<CameraFileInfo> deleteFailedList;
        private LinkedList<CameraFileInfo> deleteSucceedList;
        private List<CameraFileInfo> deleteFileList;
        private Handler handler;
        private FileOperation fileOperation;
        private FileType fileType;

        /**
         * The Handler is made here and not in run, because run executes on a thread with no Looper
         * of its own.
         */
        public DeleteFileThread(List<CameraFileInfo> list, FileType fileType) {
            this.deleteFileList = list;
            this.fileType = fileType;
            handler = new Handler();
            fileOperation = FileOperation.getInstance();
        }

        @Override
        public void run() {
            // The result lists are created or cleared at the start, so running the same object
            // again starts from empty lists.
            if (deleteFailedList == null) {
                deleteFailedList = new LinkedList<CameraFileInfo>();
            } else {
                deleteFailedList.clear();
            }
            if (deleteSucceedList == null) {
                deleteSucceedList = new LinkedList<CameraFileInfo>();
            } else {
                deleteSucceedList.clear();
            }
            // Each file goes into exactly one result list. A success also removes its ICatchFile
            // from the GlobalInfo list chosen by the fragment's current type.
            for (CameraFileInfo cameraFile : deleteFileList) {
                if (!fileOperation.deleteFile(cameraFile.iCatchFile)) {
                    deleteFailedList.add(cameraFile);
                } else {
                    deleteSucceedList.add(cameraFile);
                    if (mFileTye == FileType.FILE_PHOTO) {
                        GlobalInfo.getInstance().photoInfoList.remove(cameraFile.iCatchFile);
                    } else {
                        GlobalInfo.getInstance().videoInfoList.remove(cameraFile.iCatchFile);
                    }
                }
            }
            // From here the code runs on the handler's thread, so it can change mCameraFileList
            // and the adapter.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (fileType == FileType.FILE_PHOTO) {
                        mCameraFileList.removeAll(deleteSucceedList);
                        mediaListAdapter.notifyDataSetChanged();
                        if (mCameraFileList.isEmpty()) {
                            showNoFileTips();
                        }

                    } else if (fileType == FileType.FILE_VIDEO) {
                        // Video entries are matched by file handle. After a removal, i is stepped
                        // back so the entry that moved into slot i is checked next: for handles
                        // [5,7,9] with 7 deleted, i=1 removes 7, i becomes 0, then 1, and 9 is
                        // checked.
                        int count = 0;
                        for (int i = 0; i < mCameraFileList.size(); i++) {
                            count = i;
                            int temp = mCameraFileList.get(i).getFileHandle();
                            boolean flag = false;
                            for (int j = 0; j < deleteSucceedList.size(); j++) {
                                int mediaId = deleteSucceedList.get(j).getFileHandle();
                                if (temp == mediaId) {
                                    mCameraFileList.remove(i);
                                    flag = true;
                                }
                            }
                            if (flag) {
                                i = count - 1;
                            }
                        }
                        // Both conditions test the same thing; either one shows the empty tip.
                        if (mCameraFileList.isEmpty() || mCameraFileList.size() == 0) {
                            showNoFileTips();
                        }
                        // The video branch hands the edited list back to the adapter, while the
                        // photo branch only notifies it.
                        mediaListAdapter.updateData(mCameraFileList);
                    }
                    hideTopPb();
                }
            }, 500);

        }

    }

    /**
     * Writes the bitmap as a quality-100 JPEG named fileName plus ".jpg" in a "SelfThumbnails"
     * folder under the external cache directory. The folder is created when missing, and nothing
     * is written once the fragment has no activity.
     */
    private void saveThumbnailImages(Bitmap bmp, String fileName) {

        if (getActivity() != null) {
            String thumbnailFolder = getActivity().getExternalCacheDir() + File.separator + "SelfThumbnails";
            File file = new File(thumbnailFolder);
            if (!file.exists()) {
                file.mkdirs();
            }
            File imageFile = new File(file, fileName + ".jpg");
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(imageFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            try {
                outStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                outStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores a bitmap only if none is cached under that handle, so an existing entry is never
     * replaced. A null bitmap or handle 0 is skipped.
     */
    private void addBitmapToLruCache(int fileHandle, Bitmap kBitmap) {
        if (getBitmapFromLruCache(fileHandle) == null) {
            if (kBitmap != null && fileHandle != 0) {
                mLruCache.put(fileHandle, kBitmap);
            }
        }
    }

    /**
     * Reads the cache current at call time; LoadBitmapTask calls this from its background thread.
     */
    public Bitmap getBitmapFromLruCache(int fileHandle) {
        return mLruCache.get(fileHandle);
    }

    /**
     * Loads one file's thumbnail, from the cache or from the camera, and puts it into the grid
     * cell tagged with the file's handle.
     */
    private class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {
        int fileHandle;
        ICatchFile iCatchFile;

        public LoadBitmapTask(ICatchFile iCatchFile) {
            super();
            // The handle is read once here and is used as the cache key and as the view tag to
            // look up.
            this.fileHandle = iCatchFile.getFileHandle();
            this.iCatchFile = iCatchFile;
        }


        @Override
        protected Bitmap doInBackground(String... params) {
            // A cache hit skips the camera request completely.
            Bitmap bmp = getBitmapFromLruCache(fileHandle);
            if (bmp != null) {
                return bmp;
            }

            ICatchFrameBuffer buffer = null;
            // A null frame buffer means no thumbnail, and the task finishes with null.
            buffer = FileOperation.getInstance().getThumbnail(iCatchFile);
            if (buffer == null) {
                return null;
            }
            // Only the first getFrameSize bytes are decoded, so a buffer larger than the frame
            // still decodes. A size of 0 leaves bmp null.
            int dataLen = buffer.getFrameSize();
            if (dataLen > 0) {
                byte[] bytes = buffer.getBuffer();
                bmp = BitmapFactory.decodeByteArray(bytes, 0, dataLen);
            }
            if (bmp != null) {
                addBitmapToLruCache(fileHandle, bmp);
            }
            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The handle is boxed to an Integer, so the cell must carry an equal Integer tag. If
            // the cell has scrolled out of view, nothing is set here, but the bitmap stays cached.
            ImageView iv = (ImageView) mGridView.findViewWithTag(fileHandle);
            if (iv != null && result != null && !result.isRecycled()) {
                iv.setImageBitmap(result);
            }

            // Thumbnails load one at a time: each finished task starts the next queued one, also
            // after a thumbnail that failed.
            if (loadTaskList != null && loadTaskList.size() > 0) {
                loadTaskList.poll().execute();
            }

        }
    }


    /**
     * Only queued tasks are removed; a task already started still runs and finds the queue empty
     * when it finishes.
     */
    public void clearLoadBitmapTask() {
        if (loadTaskList != null && loadTaskList.size() > 0) {
            loadTaskList.clear();
        }
    }

    /**
     * Drops queued loads so no new camera request starts after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearLoadBitmapTask();

    }
}
