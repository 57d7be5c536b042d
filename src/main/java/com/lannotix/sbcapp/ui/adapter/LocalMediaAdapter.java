/*
 * Binds locally stored photos or videos to grid cells, showing a check mark, size, modification
 * date and a thumbnail for each LocalCameraInfo in the list it is given. Photo thumbnails are
 * loaded by Glide straight from the file. Video thumbnails come from a shared LruCache keyed by
 * absolute path, and a cache miss asks the OnAddAsytaskListener to load that position. Tapping a
 * thumbnail opens a viewer chosen by file type and, for videos, by frame rate, while tapping the
 * check icon is passed on to the OnItemSelectListener. updateData swaps the list, and
 * getSelectFileList collects the checked entries.
 */
package com.lannotix.sbcapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lannotix.sbcapp.BaseItems.FileType;
import com.lannotix.sbcapp.Beans.LocalCameraInfo;
import com.lannotix.sbcapp.Listener.OnAddAsytaskListener;
import com.lannotix.sbcapp.Tools.ConvertTools;
import com.lannotix.sbcapp.ui.LocalImageActivity;
import com.lannotix.sbcapp.ui.LocalVideoActivity;
import com.prinonex.remotecamera.R;
import com.prinonex.remotecamera.view.RoundProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class LocalMediaAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemSelectListener mOnItemSelectListener;
    private List<LocalCameraInfo> mCameraFileList;
    /**
     * Reused buffer that each getSelectFileList call refills, so callers get the same list
     * instance every time.
     */
    private List<LocalCameraInfo> mSelectFileList=new ArrayList<>();
    /**
     * Shared with the caller and keyed by absolute file path; this adapter only reads from it.
     */
    private LruCache<String, Bitmap> mLruCache;
    /**
     * Fixed at construction: FILE_PHOTO selects Glide loading and the image viewer, FILE_VIDEO
     * selects the cache lookup and the frame-rate check.
     */
    private final FileType fileType;
    private OnAddAsytaskListener listener;

    public LocalMediaAdapter(Context context, List<LocalCameraInfo> cameraFileList, LruCache<String, Bitmap> lruCache, FileType fileType,OnAddAsytaskListener listener) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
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

        ViewHolder holder;

        // Holder reuse: a new cell is inflated and its child views are looked up once, then the
        // holder rides on the view's tag so recycled cells skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_gv_filelist, parent, false);
            holder.mIvContent = (ImageView) convertView.findViewById(R.id.item_rv_filelist_iv);
            holder.mIvSelectIcon = (ImageView) convertView.findViewById(R.id.item_rv_filelist_cb);

            holder.mRpLoad = (RoundProgressBar) convertView.findViewById(R.id.item_rv_filelist_rpb_download);

            holder.mTvFileTime = (TextView) convertView.findViewById(R.id.item_rv_filelist_tv_time);
            holder.mTvFileDate = (TextView) convertView.findViewById(R.id.item_rv_filelist_tv_date);
            holder.mTvFileSize = (TextView) convertView.findViewById(R.id.item_rv_filelist_tv_size);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LocalCameraInfo cameraInfo = mCameraFileList.get(position);
        if (cameraInfo != null) {
            if (cameraInfo.isItemChecked()) {
                holder.mIvSelectIcon.setImageResource(R.drawable.donw_check_yes);
            } else {
                holder.mIvSelectIcon.setImageResource(R.drawable.donw_check_no);
            }
        }



        String filePtah;
        File localFile = cameraInfo.getLocalFile();
        filePtah = localFile.getAbsolutePath();
        // Size and date are written only when the file exists; otherwise a recycled cell keeps the
        // text of the file it showed before.
        if (localFile != null && localFile.exists()) {

            String fileSizeStr = ConvertTools.ByteConversionGBMBKB(localFile.length());
            if (!TextUtils.isEmpty(fileSizeStr)) {
                holder.mTvFileSize.setText(fileSizeStr);
            }

            long date = localFile.lastModified();
            // The date is formatted as year-month-day with no time part and goes into the time
            // view; mTvFileDate is not written here.
            SimpleDateFormat simpleDateFormat=new  SimpleDateFormat("yyyy-MM-dd");
            String fileTimeStr = simpleDateFormat.format(new Date(date));
            if (!TextUtils.isEmpty(fileTimeStr)) {
                holder.mTvFileTime.setText(fileTimeStr);
            }
        }

        // Glide decodes and scales the image itself, showing the timg drawable while loading and
        // on error.
        if (fileType == FileType.FILE_PHOTO) {
            if (localFile != null && localFile.exists()) {
                Glide.with(mContext)
                        .load(localFile)
                        .crossFade()
                        .placeholder(R.drawable.timg)
                        .error(R.drawable.timg)
                        .into(holder.mIvContent);
            }
        } else if (fileType == FileType.FILE_VIDEO) {
            // The tag holds the same absolute path that is used as the cache key, marking which
            // file this ImageView currently stands for.
            holder.mIvContent.setTag(localFile.getAbsolutePath());

            if (mLruCache != null) {
                Bitmap mBitmap = mLruCache.get(localFile.getAbsolutePath());
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    holder.mIvContent.setImageBitmap(mBitmap);
                } else {
                    // A reused cell shows the placeholder until this file's thumbnail arrives.
                    holder.mIvContent.setImageResource(R.drawable.timg);
                    // On a miss the listener receives the position, not the path.
                    if(listener != null)
                        listener.addAsytask(position);
                }
            }

        }


        // Kept in a final local so the click listeners below, created on every bind, open this
        // position's file rather than the file from an earlier bind of the recycled cell.
        final String finaFilePtah = filePtah;
        holder.mIvSelectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemSelectListener != null) {
                    // Only the position is reported; this adapter does not change isItemChecked
                    // itself, and the next bind reads the flag back.
                    mOnItemSelectListener.onItemSelect(position);
                }
            }
        });

        holder.mIvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (fileType == FileType.FILE_VIDEO) {
                    // The frame rate is read on the UI thread at each tap. A value of exactly 120
                    // sends the file to an external player, and any other value opens
                    // LocalVideoActivity.
                    long frameRate = getFrameRate(finaFilePtah);
                    if (frameRate == 120) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = null;
                        // On API 23 and up, a content URI from the FileProvider with this
                        // authority is used, and the read-grant flag below lets the receiving app
                        // open it; older versions pass a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            uri = FileProvider.getUriForFile(mContext, "com.prinonex.remotecamera.fileprovider", new File(finaFilePtah));
                        } else {
                            uri = Uri.fromFile(new File(finaFilePtah));
                        }
                        // NEW_TASK allows starting from a non-Activity Context, and CLEAR_TASK
                        // with it clears the task the viewer is launched into.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "video/*");
                        mContext.startActivity(intent);
                    } else {
                        Intent mIntent = new Intent(mContext, LocalVideoActivity.class);
                        mIntent.putExtra("curVideoPath", finaFilePtah);
                        mContext.startActivity(mIntent);
                    }

                } else {
                    // Every non-video type, FILE_PHOTO included, opens LocalImageActivity with the
                    // path in the curImagePath extra.
                    Intent mIntent = new Intent(mContext, LocalImageActivity.class);
                    mIntent.putExtra("curImagePath", finaFilePtah);
                    mContext.startActivity(mIntent);
                }
            }
        });

        return convertView;
    }

    // Reads the "framerate" metadata value of the video file
    private long getFrameRate(String filePtah) {
        // Opens the file, reads the metadata map once and releases the retriever before returning
        // the value.
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        mmr.setDataSource(filePtah);
        long frameRate = mmr.getMetadata().getLong("framerate");
        mmr.release();

        Log.e("aLong", "frameCountStr: " + frameRate);
        return frameRate;
    }


    /**
     * Caches the child views of one cell; mTvFileDate and mRpLoad are looked up but not written by
     * this adapter.
     */
    public static class ViewHolder {
        public ImageView mIvContent;
        public ImageView mIvSelectIcon;
        public TextView mTvFileTime;
        public TextView mTvFileSize;
        public TextView mTvFileDate;
        public RoundProgressBar mRpLoad;
    }

    /**
     * Replaces the list reference without copying and redraws, so later getCount and getView calls
     * read the new list.
     */
    public void updateData(List<LocalCameraInfo> cameraFileList) {
        this.mCameraFileList = cameraFileList;
        notifyDataSetChanged();
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.mOnItemSelectListener = listener;
    }

    public interface OnItemSelectListener {
        public void onItemSelect(int position);
    }

    /**
     * Rebuilds the shared buffer from the isItemChecked flags in list order, e.g. five items with
     * the second and fourth checked give a two-element list. A null or empty source list returns
     * null, while a non-empty list with nothing checked returns an empty list.
     */
    public List<LocalCameraInfo> getSelectFileList() {
        mSelectFileList.clear();
        if (mCameraFileList != null && mCameraFileList.size() > 0) {
            for (LocalCameraInfo cameraInfo : mCameraFileList) {
                if (cameraInfo.isItemChecked()) {
                    mSelectFileList.add(cameraInfo);
                }
            }
            return mSelectFileList;
        }else{
            return null;
        }
    }
}
