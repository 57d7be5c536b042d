/*
 * Shows files listed from a camera in a grid and downloads the checked ones to the phone one after
 * another. getView binds each CameraFileInfo to a layout kept per position in viewHashMap, takes
 * thumbnails from an LruCache keyed by file handle and passes cache misses to
 * OnAddAsytaskListener. downloadSelectedFile checks free space, then startDownloadSelectFile opens
 * the transfer channel, queues the selection and starts a DownloadAsytask. Each task's
 * onPostExecute removes its file and starts the next one until the queue is empty, when the
 * channel is closed. Meanwhile a Timer compares the growing file on disk with the expected size
 * and posts progress redraws.
 */
package com.lannotix.sbcapp.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannotix.sbcapp.BaseItems.FileType;
import com.lannotix.sbcapp.Beans.CameraFileInfo;
import com.lannotix.sbcapp.GlobalApp.GlobalInfo;
import com.lannotix.sbcapp.Listener.OnAddAsytaskListener;
import com.lannotix.sbcapp.SdkApi.FileOperation;
import com.lannotix.sbcapp.Tools.SystemInfos;
import com.lannotix.wificam.customer.type.ICatchFile;
import com.lannotix.wificam.customer.type.ICatchFileType;
import com.prinonex.remotecamera.R;
import com.prinonex.remotecamera.constants.FileConstants;
import com.prinonex.remotecamera.util.CommonUtil;
import com.prinonex.remotecamera.view.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MediaListAdapter extends BaseAdapter {
    private List<CameraFileInfo> mCameraFileList;
    private List<CameraFileInfo> mSelectFileList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    private LruCache<Integer, Bitmap> mLruCache;
    private OnItemSelectListener mOnItemSelectListener;
    private GridView mGridView;
    private FileType fileType;
    private ExecutorService executor;
    private FileOperation fileOperation;
    /**
     * Pending downloads in order; the head is the file being transferred and is removed in
     * onPostExecute once its task ends.
     */
    private LinkedList<CameraFileInfo> downloadTaskList;
    /**
     * Latest percentage computed by the timer, also copied into the head file's downloadProgress.
     */
    private long downloadProgress;
    private CameraFileInfo currentDownloadFile;

    private Timer downloadProgressTimer;
    /**
     * Target path of the running task, set in doInBackground and read on the timer thread to
     * measure progress; it is null before the first task and after completion.
     */
    private String curFilePath;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the adapter; the timer uses it to get off its own thread.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    private OnAddAsytaskListener listener;
    /**
     * Inflated layouts kept per list position instead of recycling convertView, so each position
     * owns one view until releaseViews drops it.
     */
    private HashMap<Integer, View> viewHashMap = new HashMap<>();
    /**
     * Per-batch counters that showDownloadCompleteTips reports and then resets.
     */
    private int downloadSucceed = 0;
    private int downloadFailed = 0;
    private OnDownloadStatusListener mOnDownloadStatusListener;

    public MediaListAdapter(Context context, LruCache<Integer, Bitmap> lruCache, List<CameraFileInfo> cameraFileList, FileType fileType, GridView gridView, OnAddAsytaskListener listener) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.mGridView = gridView;
        this.mCameraFileList = cameraFileList;
        this.mLruCache = lruCache;
        this.fileType = fileType;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return mCameraFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCameraFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View layout;

        final ViewHolder holder;
        final CameraFileInfo cameraInfo;

        // A cached layout for this position is reused with its holder; otherwise a new one is
        // inflated, stored under the position, and old entries are trimmed. The convertView
        // argument is ignored.
        if (viewHashMap.containsKey(position) && viewHashMap.get(position) != null) {
            layout = viewHashMap.get(position);
            holder = (ViewHolder) layout.getTag();
        } else {
            holder = new ViewHolder();

            layout = mInflater.inflate(R.layout.item_gv_filelist, parent, false);

            holder.mIvContent = (ImageView) layout.findViewById(R.id.item_rv_filelist_iv);
            holder.mIvSelectIcon = (ImageView) layout.findViewById(R.id.item_rv_filelist_cb);

            holder.mRpLoad = (RoundProgressBar) layout.findViewById(R.id.item_rv_filelist_rpb_download);

            holder.mTvFileTime = (TextView) layout.findViewById(R.id.item_rv_filelist_tv_time);
            holder.mTvFileDate = (TextView) layout.findViewById(R.id.item_rv_filelist_tv_date);
            holder.mTvFileSize = (TextView) layout.findViewById(R.id.item_rv_filelist_tv_size);

            layout.setTag(holder);

            viewHashMap.put(position, layout);

            releaseViews();
        }

        // The handle serves as both the thumbnail cache key and the ImageView tag below.
        final int fileHandle = mCameraFileList.get(position).getFileHandle();

        cameraInfo = mCameraFileList.get(position);
        if (cameraInfo != null) {
            if (cameraInfo.isItemChecked) {
                holder.mIvSelectIcon.setImageResource(R.drawable.donw_check_yes);
            } else {
                holder.mIvSelectIcon.setImageResource(R.drawable.donw_check_no);
            }

            String fileTime = cameraInfo.getFileDate();
            String fileSize = cameraInfo.getFileSize();
            if (!TextUtils.isEmpty(fileTime)) {
                holder.mTvFileTime.setText(fileTime);
            }

            // Size text is shown only for a positive byte count, so a zero-length entry keeps
            // whatever text the layout already has.
            if (cameraInfo.getFileSizeLong() > 0 && !TextUtils.isEmpty(fileSize)) {
                holder.mTvFileSize.setText(fileSize);
            }

            // The ring is shown only for 1 to 99, e.g. a timer reading of 37 shows it set to 37.
            // At 100 or more it is hidden, and at 0 it is left as it was.
            if (cameraInfo.isDownloading) {
                long progress = cameraInfo.downloadProgress;
                if (progress > 0 && progress < 100) {
                    holder.mRpLoad.setVisibility(View.VISIBLE);
                    holder.mRpLoad.setProgress(progress);
                } else if (progress >= 100) {
                    holder.mRpLoad.setVisibility(View.GONE);
                }
            }


        }


        holder.mIvSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped on the item itself and the whole grid is redrawn;
                // onItemSelect is not called from here, and getSelectFileList later reads these
                // flags.
                cameraInfo.isItemChecked = !cameraInfo.isItemChecked;
                notifyDataSetChanged();
            }
        });

        holder.mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Videos whose width is exactly 3840 only show the high_download toast; other
                // videos and all photos go to onEnterPlayBack with the position and type.
                // Exceptions thrown inside the try are caught and printed.
                long fileWidth = cameraInfo.iCatchFile.getFileWidth();
                try {
                    if (fileType == FileType.FILE_VIDEO) {
                        if (fileWidth == 3840) {
                            CommonUtil.showToast(mContext, R.string.high_download);
                        } else {
                            if (mOnItemSelectListener != null) {
                                mOnItemSelectListener.onEnterPlayBack(position, fileType);
                            }
                        }
                    } else if (fileType == FileType.FILE_PHOTO) {
                        if (mOnItemSelectListener != null) {
                            mOnItemSelectListener.onEnterPlayBack(position, fileType);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        holder.mIvContent.setTag(fileHandle);
        // A cache miss sets no placeholder and asks the listener to load this position's
        // thumbnail.
        Bitmap bitmap = mLruCache.get(fileHandle);
        if (bitmap != null && !bitmap.isRecycled()) {
            holder.mIvContent.setImageBitmap(bitmap);
        } else {
            if (listener != null)
                listener.addAsytask(position);
        }

        return layout;
    }

    /**
     * Acts only when more than 20 layouts are held, and then removes positions more than three
     * outside the visible range. Example: with positions 30 to 41 visible, it removes 1 to 26 and
     * 44 up to the end of the list.
     */
    private void releaseViews() {
        synchronized (viewHashMap) {
            if (viewHashMap.size() > 20) {
                for (int pos = 1; pos < mGridView.getFirstVisiblePosition() - 3; pos++) {
                    viewHashMap.remove(pos);// 删除不可见item的数据
                }
                for (int pos = mGridView.getLastVisiblePosition() + 3; pos < mCameraFileList.size(); pos++) {
                    viewHashMap.remove(pos);// 删除不可见item的数据
                }
            }
        }
    }


    public static class ViewHolder {
        public ImageView mIvContent;
        public ImageView mIvSelectIcon;
        public TextView mTvFileTime;
        public TextView mTvFileSize;
        public TextView mTvFileDate;
        public RoundProgressBar mRpLoad;
    }


    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.mOnItemSelectListener = listener;
    }

    public interface OnItemSelectListener {
        void onItemSelect(int position);

        void onEnterPlayBack(int position, FileType fileType);
    }


    /**
     * Refills the shared buffer with checked items in list order. It returns null when the source
     * list is null or empty, and an empty list when nothing is checked.
     */
    public List<CameraFileInfo> getSelectFileList() {
        mSelectFileList.clear();
        if (mCameraFileList != null && mCameraFileList.size() > 0) {
            for (CameraFileInfo cameraInfo : mCameraFileList) {
                if (cameraInfo.isItemChecked) {
                    mSelectFileList.add(cameraInfo);
                }
            }
            return mSelectFileList;
        } else {
            return null;
        }
    }

    /**
     * Only the list reference changes; layouts cached in viewHashMap stay keyed by position.
     */
    public void updateData(List<CameraFileInfo> mCameraFileList) {
        this.mCameraFileList = mCameraFileList;
        notifyDataSetChanged();
    }

    public void downloadSelectedFile() {
        List<CameraFileInfo> selectFileList = getSelectFileList();
        if (selectFileList != null && selectFileList.size() > 0) {
            // This sums the sizes of all selected files, which is then compared
            // with free space. A null or empty selection only shows a toast.
            long selectedSize = 0;
            for (CameraFileInfo cameraFileInfo : selectFileList) {
                selectedSize += cameraFileInfo.iCatchFile.getFileSize();
            }

            // Example: two files of sizes 300 and 500 sum to 800, and the download starts only if
            // getSDFreeSize returns at least 800.
            if (SystemInfos.getSDFreeSize() < selectedSize) {
                CommonUtil.showToast(mContext, R.string.phone_memory_shortage);
            } else {
                startDownloadSelectFile(selectFileList);
            }
        } else {
            CommonUtil.showToast(mContext, R.string.down_select_file);
        }
    }

    /**
     * Each call builds a fresh queue and executor and opens the transfer channel before any task
     * runs. The selection is copied into the queue because getSelectFileList refills the same
     * buffer on its next call.
     */
    private void startDownloadSelectFile(List<CameraFileInfo> selectFileList) {
        downloadTaskList = new LinkedList<>();
        executor = Executors.newSingleThreadExecutor();
        fileOperation = FileOperation.getInstance();
        fileOperation.openFileTransChannel();

        for (CameraFileInfo cameraInfo : selectFileList) {
            downloadTaskList.add(cameraInfo);
        }
        // Only the head is started here; the remaining files run one at a time from onPostExecute.
        currentDownloadFile = downloadTaskList.getFirst();
        //执行下载任务
        new DownloadAsytask(currentDownloadFile).execute();

        downloadProgressTimer = new Timer();
        // Polls at once and then every 400 ms on the Timer's own thread until
        // showDownloadCompleteTips or stopCurrentDownload cancels it.
        downloadProgressTimer.schedule(new DownloadProgressTask(), 0, 400);
    }

    class DownloadProgressTask extends TimerTask {
        @Override
        public void run() {
            //任务列表为空时，直接退出
            if (downloadTaskList.isEmpty())
                return;

            // Progress is measured from the file growing on disk, not from the transfer API;
            // curFilePath stays empty until the first doInBackground sets it.
            if (!TextUtils.isEmpty(curFilePath)) {
                File downloadFile = new File(curFilePath);
                // The main thread may empty the queue after the check above; peekFirst then
                // answers null instead of throwing.
                CameraFileInfo cameraFile = downloadTaskList.peekFirst();
                if (downloadFile.exists() && cameraFile != null) {
                    // Integer percentage with the multiplication done first, so small ratios do
                    // not truncate to zero: 12,500,000 of 50,000,000 bytes gives 1,250,000,000 /
                    // 50,000,000 = 25. A file that has reached full size is pinned to exactly 100.
                    if (downloadFile.length() == cameraFile.getFileSizeLong())
                        MediaListAdapter.this.downloadProgress = 100;
                    else
                        MediaListAdapter.this.downloadProgress = downloadFile.length() * 100 / cameraFile.getFileSizeLong();
                    cameraFile.downloadProgress = MediaListAdapter.this.downloadProgress;
                    // Posted to downloadHandler so notifyDataSetChanged runs on the thread that
                    // created the adapter rather than on the Timer thread.
                    downloadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }


    /**
     * Transfers one camera file in the background, then in onPostExecute on the UI thread records
     * the result and starts the task for the next queued file.
     */
    class DownloadAsytask extends AsyncTask<String, Integer, Boolean> {
        private static final String TAG = "DownloadAsytask";
        private ICatchFile downloadFile;
        private String fileName;
        private String downloadFileType;

        public DownloadAsytask(CameraFileInfo camerafile) {
            downloadFile = camerafile.iCatchFile;
            // Marks the item as downloading at construction, so getView starts showing its
            // downloadProgress.
            camerafile.setDownloading(true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            fileName = downloadFile.getFileName();
            // The local path depends on the camera's file type; types other than video and image
            // leave curFilePath at its previous value.
            if (downloadFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
                curFilePath = FileConstants.getVideoPath(fileName);
            } else if (downloadFile.getFileType() == ICatchFileType.ICH_TYPE_IMAGE) {
                curFilePath = FileConstants.getPicPath(fileName);
            }
            Log.e("DownloadAsytask", "curFilePath: " + curFilePath);

            File f = new File(curFilePath);
            // A local file of exactly the camera's size counts as already downloaded: a toast is
            // shown and true is returned without any transfer, so it is tallied as a success.
            if (f.exists() && f.length() == downloadFile.getFileSize()) {
                CommonUtil.showToast(mContext, R.string.downloaded);
                return true;
            } else {
                // The global isDownloading flag is raised for the whole batch and lowered only in
                // showDownloadCompleteTips.
                GlobalInfo.getInstance().isDownloading = true;
                boolean downloadFileQuick = fileOperation.downloadFileQuick(downloadFile, curFilePath);
                // On success the file is registered with the gallery. For videos, downloadFileType
                // is derived from the name: .mov or .MOV gives video/mov, and anything else gives
                // video/mp4.
                if (downloadFileQuick) {
                        if (downloadFile.getFileType() == ICatchFileType.ICH_TYPE_VIDEO) {
                            if (fileName.endsWith(".mov") || fileName.endsWith(".MOV")) {
                                downloadFileType = "video/mov";
                            } else {
                                downloadFileType = "video/mp4";
                            }
                            FileConstants.shareVideoToGallery(curFilePath);
                        } else if (downloadFile.getFileType() == ICatchFileType.ICH_TYPE_IMAGE) {
                            FileConstants.sharePhotoToGallery(curFilePath);
                        }
                }
                try {
                    // The pause is longer than the 400 ms timer period, giving the timer another
                    // reading of this file before the next task replaces curFilePath.
                    TimeUnit.MILLISECONDS.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return downloadFileQuick;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Both branches lead to the same queue handling, so one failure does not stop the
            // batch.
            if (result == false) {
                downloadFailed++;
            } else {
                downloadSucceed++;
            }
            // The finished file leaves the queue. If files remain, listeners get (true, false) and
            // the new head starts; otherwise the batch ends and the channel opened in
            // startDownloadSelectFile is closed.
            downloadTaskList.remove(currentDownloadFile);
            if (downloadTaskList.size() > 0) {
                if (mOnDownloadStatusListener != null) {
                    mOnDownloadStatusListener.onDownloadStatus(true, false);
                }
                currentDownloadFile = downloadTaskList.getFirst();
                new DownloadAsytask(currentDownloadFile).execute();
            } else {
                showDownloadCompleteTips();
                fileOperation.closeFileTransChannel();
            }
        }
    }

    /**
     * Ends a batch: stops the timer, reports (true, true) and clears curFilePath. It then shows a
     * toast with $1$ replaced by the success count and $2$ by the failure count (e.g. 3 and 1),
     * zeroes both counters for the next batch and lowers the global flag.
     */
    private void showDownloadCompleteTips() {
            if (downloadProgressTimer != null)
                downloadProgressTimer.cancel();
            if (mOnDownloadStatusListener != null) {
                mOnDownloadStatusListener.onDownloadStatus(true, true);
            }
        curFilePath = null;
            String tips = mContext.getResources().getString(R.string.donwload_complete).replace("$1$", String.valueOf(downloadSucceed)).replace("$2$", String.valueOf(downloadFailed));
            CommonUtil.showToast(mContext, tips);
            downloadSucceed = 0;
            downloadFailed = 0;
            GlobalInfo.getInstance().isDownloading = false;
    }

    public void setOnDownloadStatusListener(OnDownloadStatusListener onDownloadStatusListener) {
        this.mOnDownloadStatusListener = onDownloadStatusListener;
    }

    /**
     * succeed is true in every call made here; finish is false between files and true once the
     * queue is empty.
     */
    public interface OnDownloadStatusListener {
        void onDownloadStatus(boolean succeed, boolean finish);
    }

    /**
     * Any file already written at curFilePath, partial or complete, is deleted. If no task has set
     * a path yet, clearing the queue is the only effect.
     */
    public void stopCurrentDownload() {
        try {
            // Clearing the queue first means the next onPostExecute finds it empty and takes the
            // completion path. The transfer is cancelled and the timer stopped whether or not the
            // file exists yet.
            downloadTaskList.clear();
            if (curFilePath != null) {
                File file = new File(curFilePath);
                if (file.exists())
                    file.delete();
                fileOperation.cancelDownload();

                if (downloadProgressTimer != null)
                    downloadProgressTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
