/*
 * Shows a file list with pull-to-refresh and an edit bar of select-all, delete and download
 * buttons. init reads styled attributes, inflates the layout, applies icons and bar size, and
 * wires list clicks and edit-bar buttons to a FileListAdapter and to listeners supplied by the
 * caller. It creates that adapter last. The operation mode decides whether the edit bar shows, and
 * setOperationMode forwards it to the adapter. The click handlers find files by indexing the
 * view's own items list, which is also passed to the adapter's constructor.
 */
package com.pelnotix.libmediacomponent.components.filelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnotix.libmediacomponent.R;

import java.util.ArrayList;
import java.util.List;

import filelistcore.FileItem;
import filelistcore.FileListAdapter;
import filelistcore.MultipleSelectionListener;
import filelistcore.OperationMode;

import logging.Logger;

/**
 * Implements the two-way refresh callback so init can register this view as the list's refresh
 * listener.
 */
public class FileListView2 extends LinearLayout implements PullToRefreshBase.OnRefreshListener2 {

    private int layoutType;
    private int gridSpanCount;
    /**
     * The 0 here is replaced in init, where an absent refresh_mode attribute gives 1 (pull from
     * start).
     */
    private int refreshMode = 0;
    private Context context;
    private AttributeSet attributeSet;

    /**
     * Click handlers index this list with the list position minus one, and the adapter is
     * constructed with it.
     */
    private List<FileItem> items = new ArrayList<>();
    private FileListAdapter adapter;
    private OperationMode operationMode = OperationMode.MODE_BROWSE;
    private LinearLayout editLayout;
    private PullToRefreshListView listView;
    private TextView selectedNumText;

    /**
     * Built-in icons, replaced in init by the matching styled attributes when they are set.
     */
    private int selectAllIconRes = R.drawable.media_select;
    private int cancelAllIconRes = R.drawable.media_unselect;
    private int deleteIconRes = R.drawable.meida_delete_white_24dp;
    private int downloadIconRes = R.drawable.meida_file_download_white_24dp;

    /**
     * Measured in dp; setEditBarHeight multiplies it by the screen density before applying it.
     */
    private  int editBarHeight = 45;
    /**
     * -1 means no background; setEditBarbackground ignores any value not above 0.
     */
    private int editBarBackgroundRes = -1;

    ImageButton selectAllButton;
    ImageButton deleteButton;
    ImageButton downloadButton;

    private ItemContentClickListener itemClickListener;

    private RefreshListener refreshListener;

    private OperationModeListener operationModeListener;

    private EditButtonListener editButtonListener;

    public FileListView2(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FileListView2(Context context, AttributeSet attributeSet, int defStyleAttributes) {
        super(context,attributeSet,defStyleAttributes);
        init(context,attributeSet);
    }

    private void init(Context context, AttributeSet attributeSet) {
        this.attributeSet = attributeSet;
        this.context = context;
        // 初始化View
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FileListView);
        layoutType = typedArray.getInt(R.styleable.FileListView_layout_type, 1);
        gridSpanCount = typedArray.getInteger(R.styleable.FileListView_grid_span_count, 3);
        refreshMode = typedArray.getInteger(R.styleable.FileListView_refresh_mode, 1);
        selectAllIconRes = typedArray.getResourceId(R.styleable.FileListView_edit_bar_select_all_icon,selectAllIconRes);
        cancelAllIconRes = typedArray.getResourceId(R.styleable.FileListView_edit_bar_cancel_all_icon,cancelAllIconRes);
        deleteIconRes = typedArray.getResourceId(R.styleable.FileListView_edit_bar_delete_icon,deleteIconRes);
        downloadIconRes = typedArray.getResourceId(R.styleable.FileListView_edit_bar_download_icon,downloadIconRes);
        // An absent attribute keeps the field's initial 45.
        editBarHeight = typedArray.getInteger(R.styleable.FileListView_edit_bar_height,editBarHeight);
        // The default -1 leaves the edit bar with the background from the inflated layout.
        editBarBackgroundRes = typedArray.getResourceId(R.styleable.FileListView_edit_bar_background,-1);
        // Every attribute is read before recycling, because the TypedArray must not be used
        // afterwards.
        typedArray.recycle();

        // Inflating with this view as parent attaches the layout's children, so the findViewById
        // calls below work.
        LayoutInflater.from(context).inflate(R.layout.file_list_layout, this);

        editLayout = findViewById(R.id.edit_layout);

        selectedNumText = findViewById(R.id.info_selected_num);

        selectAllButton = findViewById(R.id.action_select);
        deleteButton = findViewById(R.id.action_delete);
        downloadButton = findViewById(R.id.action_download);

        // These run after the buttons are found, so the delete and download setters can apply
        // their icons; the select-all and unselect setters only store ids.
        setEditSelectAllResId(selectAllIconRes);
        setEditUnselectAllResId(cancelAllIconRes);
        setEditDeleteResId(deleteIconRes);
        setEditDownloadResId(downloadIconRes);
        setEditBarbackground(editBarBackgroundRes);
        setEditBarHeight(editBarHeight);

        // operationMode still holds its initial MODE_BROWSE here, so the edit bar starts hidden.
        editLayout.setVisibility(operationMode == OperationMode.MODE_BROWSE?View.GONE:View.VISIBLE);

        listView = findViewById(R.id.list_view);

        // The pull-to-refresh wrapper holds an inner ListView, and the selector is set on that
        // inner list.
        ListView actualListView = listView.getRefreshableView();
        // 设置透明背景
        actualListView.setSelector(android.R.color.transparent);

        // 设置刷新监听器
        listView.setOnRefreshListener(this);

        // Must come after listView is assigned, because setRefreshMode calls listView.setMode.
        setRefreshMode(refreshMode);

        // 设置点击事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (adapter != null) {
                    // Position 0 is treated as a header row, so a tap on position 3 reaches items
                    // index 2.
                    adapter.onItemClick(i - 1,items.get(i - 1));
                    // 判断是否是编辑模式，如果是编辑模式，则切换选中状态
                    if (operationMode == OperationMode.MODE_EDIT) {
                        // In edit mode a tap flips the row's selection after the adapter has been
                        // told about the click.
                        adapter.setItemSelected(i - 1,!adapter.isItemSelected(i - 1));
                    }
                }
                // 内容点击监听器
                if (itemClickListener != null) {
                    // The caller's listener is notified in both modes, after the adapter has
                    // handled the tap.
                    itemClickListener.onItemClick2(items.get(i - 1));
                }
            }
        });

        // 设置长按监听逻辑
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // 内容长按监听器
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick2(items.get(i -1 ));
                }
                // Returning false tells the ListView the long press was not handled.
                return false;
            }
        });

        // 删除按钮设置
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editButtonListener != null && adapter != null) {
                    // Hands over the adapter's current selection together with an empty callback
                    // object.
                    editButtonListener.onDelete(adapter.getSelectedItems(),new DeleteCallback() {
                    });
                }
            }
        });

        // 下载按钮点击监听器
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editButtonListener != null &&  adapter != null) {
                    editButtonListener.onDownload(adapter.getSelectedItems());
                }
            }
        });

        // 全选按钮点击监听
        selectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // Works as a toggle: when every item is selected it clears them all, and
                    // otherwise it selects all; with selectAll true the button shows
                    // selectAllIconRes.
                    boolean selectAll = !adapter.isAllSelected();
                    adapter.setAllSelected(selectAll);
                    selectAllButton.setImageResource(selectAll?selectAllIconRes:cancelAllIconRes);
                }
            }
        });

        Logger.log("FileListView","init view");

        // Receives the current operationMode, which is still MODE_BROWSE unless changed before
        // this line.
        adapter = new FileListAdapter(this.context,items,attributeSet,operationMode);
        listView.setAdapter(adapter);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    /**
     * 获取编辑模式下选择的文件列表
     */
    public List<FileItem> getMultipleSelectionItems() {
        if (adapter != null) {
            return adapter.getSelectedItems();
        }
        // Only reached while the adapter is unset, so callers must handle null.
        return null;
    }

    /**
     * 设置操作栏背景
     */
    public void setEditBarbackground(int editBarBackgroundRes) {
        // Only positive resource ids are accepted, so the -1 from init keeps the layout's own
        // background.
        if (editBarBackgroundRes > 0) {
            this.editBarBackgroundRes = editBarBackgroundRes;
            if (editLayout != null) {
                editLayout.setBackgroundResource(editBarBackgroundRes);
            }
        }
    }

    /**
     * 设置编辑模式删除按钮图标
     */
    public void setEditDeleteResId(int deleteIcon) {
        if (deleteIcon > 0) {
            this.deleteIconRes = deleteIcon;
            if (deleteButton != null) {
                deleteButton.setImageResource(deleteIconRes);
            }
        }
    }

    /**
     * 设置下载按钮图标
     */
    public void setEditDownloadResId(int downloadIcon) {
        if (downloadIcon > 0) {
            this.downloadIconRes = downloadIcon;
            if (downloadButton != null) {
                downloadButton.setImageResource(downloadIcon);
            }
        }
    }

    /**
     * The listener is kept only by the adapter; a call made while the adapter is null is dropped.
     */
    public void setMultipleSelectionListener(MultipleSelectionListener listener) {
        if (adapter != null) {
            adapter.setMultipleSelectionListener(listener);
        }
    }

    public void setOperationMode(OperationMode mode) {
        this.operationMode = mode;
        // Any mode other than MODE_BROWSE shows the bar.
        editLayout.setVisibility(operationMode == OperationMode.MODE_BROWSE?View.GONE:View.VISIBLE);
        if (adapter != null) {
            adapter.setOperationMode(mode);
            // Redraws the rows so they reflect the new mode.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置刷新模式
     */
    public void setRefreshMode(int refreshMode) {
        // Values outside 0 to 4 keep this DISABLED default.
        PullToRefreshBase.Mode refresh_mode = PullToRefreshBase.Mode.DISABLED;
        switch (refreshMode) {
            // 禁用刷新
            case 0:
                refresh_mode = PullToRefreshBase.Mode.DISABLED;
                break;
            // 只支持从头部下拉刷新
            case 1:
                refresh_mode = PullToRefreshBase.Mode.PULL_FROM_START;
                break;
            // 只支持从结尾部上拉刷新
            case 2:
                refresh_mode = PullToRefreshBase.Mode.PULL_FROM_END;
                break;
            // 支持从头部刷新和尾部刷新
            case 3:
                refresh_mode = PullToRefreshBase.Mode.BOTH;
                break;
            // 只支持手动刷新
            case 4:
                // Falls through into default, which only breaks, so the result stays
                // MANUAL_REFRESH_ONLY.
                refresh_mode = PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY;
            default:
                break;
        }
        listView.setMode(refresh_mode);
    }

    public OperationMode getOperationMode() {
        return operationMode;
    }

    /**
     * The height is in dp; it is applied once the edit bar exists, and values not above 0 are only
     * stored.
     */
    public void setEditBarHeight(int height) {
        editBarHeight = height;
        if (editLayout != null && height > 0) {
            ViewGroup.LayoutParams layoutParams = editLayout.getLayoutParams();
            // Converts dp to pixels; for example, 45 dp at density 2.0 gives 90 px.
            layoutParams.height = (int) (height * getResources().getDisplayMetrics().density);
            editLayout.setLayoutParams(layoutParams);
        }
    }

    public void setEditBtnClickListener(EditButtonListener listener) {
        this.editButtonListener = listener;
    }

    /**
     * Only stores the id; the select-all button picks it up on its next click.
     */
    public void setEditSelectAllResId(int selectAllIcon) {
        if (selectAllIcon > 0) {
            selectAllIconRes = selectAllIcon;
        }
    }

    /**
     * Only stores the id; the select-all click handler shows it after it clears the selection.
     */
    public void setEditUnselectAllResId(int unselectAllIcon) {
        if (unselectAllIcon > 0) {
            cancelAllIconRes = unselectAllIcon;
        }
    }

    public void setItemContentClickListener(ItemContentClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOperationModeListener(OperationModeListener listener) {
        this.operationModeListener = listener;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    // 底部列表Item点击监听器
    public interface ItemContentClickListener {
        void onItemClick2(FileItem mediaItem);

        void onItemLongClick2(FileItem mediaItem);
    }

    // 操作模式改变时监听器
    public interface OperationModeListener{}

    // 刷新监听器
    public interface RefreshListener{

    }

    // 编辑模式按钮监听器
    public interface EditButtonListener{
        /**
         * Receives the adapter's selected items and a callback object created in the delete click
         * handler.
         */
        void onDelete(List<FileItem> itemList,DeleteCallback callback);
        void onDownload(List<FileItem> itemList);
    }

    public interface DeleteCallback {

    }

}
