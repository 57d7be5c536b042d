/*
 * Shows FileItems in a RecyclerView as a list or a grid, inside a SwipeRefreshLayout, with an edit
 * bar for acting on selected items. init reads the style attributes, inflates the layout, wires
 * every listener and then builds a FileListAdapter over this view's items list. loadData runs the
 * ItemsLoader on a new thread, posts the result back to the UI thread, appends it to items and
 * updates the adapter's load state. Scrolling to the end calls loadData in refresh modes 2 and 3.
 * In edit mode, taps toggle selection in the adapter, and the edit bar buttons hand the adapter's
 * selected items to the EditBarListener.
 */
package com.pelnotix.libmediacomponent.components.filelist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnotix.libmediacomponent.R;

import logging.Logger;
import logutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

import files.FileItem;
import files.FileListAdapter;
import files.LoadMoreScrollListener;
import files.MultipleSelectionListener;
import files.OperationMode;
import files.RecyclerItemClickListener;

/**
 * 文件列表 This code is used to display a list or grid of selectable files.
 */
public class FileListView extends LinearLayout {
    /**
     * Each callback gets the item at the tapped position in items; taps at positions past the end
     * of items never reach it.
     */
    public interface ItemClickListener {
        void onItemClick(FileItem item, int position);

        void onItemLongClick(FileItem item, int position);
    }

    public interface DeleteCallback {
    }

    /**
     * Both callbacks receive the adapter's current selection when the bar button is tapped. Delete
     * also gets a DeleteCallback, which declares no methods.
     */
    public interface EditBarListener {

        void onDownloadClick(List<FileItem> item);

        void onDeleteClick(List<FileItem> item, DeleteCallback callback);
    }

    // 0不能下拉刷新 1下拉刷新 2上拉加载 3下拉刷新+上拉加载
    private int refreshMode = 0;
    /**
     * Read from the refresh_mode attribute and applied once in init through setRefreshMode.
     * refreshMode then holds the mode that onLoadMore checks.
     */
    private int defaultRefreshMode = 0;
    private Context context;
    private AttributeSet attributeSet;
    private List<FileItem> items = new ArrayList<>();
    private FileListAdapter adapter;
    private ItemClickListener itemClickListener;
    private ItemsLoader dataLoader;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout editLayout;
    private TextView selectedNumText;
    private OperationModeListener operationModeListener;
    private EditBarListener editBarListener;
    ImageButton selectAllButton;
    ImageButton deleteButton;
    ImageButton downloadButton;
    private OperationMode operationMode = OperationMode.MODE_BROWSE;
    private int selectAllIconRes = R.drawable.media_select;
    private int cancelAllIconRes = R.drawable.media_unselect;
    private int deleteIconRes = R.drawable.meida_delete_white_24dp;
    private int downloadIconRes = R.drawable.meida_file_download_white_24dp;
    /**
     * Value in dp; setEditBarHeight converts it to pixels.
     */
    private int editBarHeight = 45;
    /**
     * -1 means no background resource, and setEditBarbackground ignores ids that are not positive.
     */
    private int editBarBackgroundRes = -1;
    /**
     * 0 and 2 give a vertical list, and 1 gives a grid; setLayoutType maps them to adapter item
     * types 2, 3 and 1.
     */
    private int layoutType = 1;
    /**
     * Set to false when a load returns null or no items. Nothing in this class sets it back to
     * true.
     */
    private boolean hasMore = true;
    private int gridSpanCount = 3;

    public OperationMode getOperationMode() {
        return operationMode;
    }

    /**
     * The height is in dp; it is applied once the edit bar exists, and values not above 0 are only
     * stored.
     */
    public void setEditBarHeight(int editBarHeight) {
        this.editBarHeight = editBarHeight;
        if (this.editLayout != null && editBarHeight > 0) {
            ViewGroup.LayoutParams layoutParams = this.editLayout.getLayoutParams();
            // For example, 45 dp at density 2.0 becomes 90 px. The cast truncates any fraction.
            layoutParams.height = (int) (editBarHeight * getResources().getDisplayMetrics().density);
            this.editLayout.setLayoutParams(layoutParams);
        }
    }

    public void setEditBtnClickListener(EditBarListener editBarListener) {
        this.editBarListener = editBarListener;
    }

    /**
     * Only stores the id; the select-all button's image changes when the select-all button is next
     * tapped. Ids of 0 or less are ignored.
     */
    public void setEditSelectAllResId(int resId) {
        if (resId > 0) {
            this.selectAllIconRes = resId;
        }
    }

    /**
     * The count is used only when setLayoutType builds a GridLayoutManager, which happens once, at
     * the end of init. Setting it afterwards does not change the grid already shown.
     */
    public void setGridSpanCount(int gridSpanCount) {
        this.gridSpanCount = gridSpanCount;
    }

    public void setEditUnselectAllResId(int resId) {
        if (resId > 0) {
            this.cancelAllIconRes = resId;
        }
    }

    public void setItemContentClickListener(ItemClickListener itemContentClickListener) {
        this.itemClickListener = itemContentClickListener;
    }

    public void setOperationModeListener(OperationModeListener operationModeListener) {
        this.operationModeListener = operationModeListener;
    }

    /**
     * Values other than 0, 1 and 2 change nothing. The adapter's item type is set before the
     * layout manager is swapped.
     */
    private void setLayoutType(int layoutType) {
        if (layoutType == 0) {
            if (this.adapter != null) {
                this.adapter.setItemLayoutType(2);
            }
            setRecyclerViewLayoutManager(new LinearLayoutManager(context));
        } else if (layoutType == 1) {
            if (this.adapter != null) {
                this.adapter.setItemLayoutType(1);
            }
            setRecyclerViewLayoutManager(new GridLayoutManager(context, gridSpanCount));
        } else if (layoutType == 2) {
            if (this.adapter != null) {
                this.adapter.setItemLayoutType(3);
            }
            setRecyclerViewLayoutManager(new LinearLayoutManager(context));
        }
    }

    /**
     * editLayout must already exist, so this only works after init. notifyDataSetChanged rebinds
     * every row so each row redraws for the new mode.
     */
    private void setOperationMode(OperationMode operationMode) {
        this.operationMode = operationMode;
        this.editLayout.setVisibility(operationMode == OperationMode.MODE_BROWSE ? View.GONE : View.VISIBLE);
        if (this.adapter != null) {
            this.adapter.setOperationMode(operationMode);
            this.adapter.notifyDataSetChanged();
        }

    }

    private void setRecyclerViewAdapter(FileListAdapter adapter) {
        if (this.recyclerView != null) {
            this.recyclerView.setAdapter(adapter);
        }
    }

    private void setRecyclerViewLayoutManager(RecyclerView.LayoutManager manager) {
        if (this.recyclerView != null) {
            this.recyclerView.setLayoutManager(manager);
        }
    }

    /**
     * Returns null only while no adapter exists. init creates the adapter, so a constructed view
     * returns the adapter's selection.
     */
    public List<FileItem> getMultipleSelectionItems() {
        if (this.adapter != null) {
            return this.adapter.getSelectedItems();
        }
        return null;
    }

    /**
     * synchronized makes the check and set of the load state atomic for callers on this instance.
     * State 1, set below, makes further calls return early until the posted result sets state 2 or
     * 3.
     */
    public synchronized void loadData() {
        if (this.adapter == null) {
            return;
        }
        // load state: 1 loading, 2 loaded, 3 no more data
        if (this.adapter.getLoadState() == 1 || this.adapter.getLoadState() == 3) {
            return;
        }
        // Marking the load as running before the thread starts makes repeated scroll events return
        // at the state check instead of starting parallel loads.
        this.adapter.setLoadState(1);
        if (this.hasMore) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // loadItems runs off the UI thread. dataLoader must have been set through
                    // setRefreshListener before any load starts.
                    final List<FileItem> loadedItems = dataLoader.loadItems();

                    // Posting to the RecyclerView moves the result to the UI thread, so items and
                    // the adapter are changed only where the RecyclerView reads them.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // An empty or null result sets state 3, so every later loadData call
                            // returns at the state check. Only a non-empty result calls
                            // stopRefreshing.
                            if (loadedItems == null || loadedItems.size() == 0) {
                                adapter.setLoadState(3);
                                hasMore = false;
                            } else {
                                items.addAll(loadedItems);
                                adapter.setLoadState(2);
                                adapter.notifyDataSetChanged();
                                stopRefreshing();
                            }
                        }
                    });
                }
            }).start();
        } else {
            this.adapter.setLoadState(3);
        }
    }

    /**
     * Hides the spinner only if it is showing; safe to call when no refresh is in progress.
     */
    public void stopRefreshing() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Order matters here. The attributes are read first, and the buttons are found before the icon
     * setters use them. swipeRefreshLayout exists before setRefreshMode runs. The adapter is
     * created before setLayoutType, so that method also sets the adapter's item type.
     */
    private void init(Context context, AttributeSet attrs) {
        this.attributeSet = attrs;
        this.context = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FileListView);
        // Defaults to 1, the grid.
        this.layoutType = ta.getInt(R.styleable.FileListView_layout_type, 1);
        this.gridSpanCount = ta.getInteger(R.styleable.FileListView_grid_span_count, 3);
        // 0不能下拉刷新 1下拉刷新 2上拉加载 3下拉刷新+上拉加载
        this.defaultRefreshMode = ta.getInteger(R.styleable.FileListView_refresh_mode, 0);
        this.selectAllIconRes = ta.getResourceId(R.styleable.FileListView_edit_bar_select_all_icon, selectAllIconRes);
        this.cancelAllIconRes = ta.getResourceId(R.styleable.FileListView_edit_bar_cancel_all_icon, cancelAllIconRes);
        this.deleteIconRes = ta.getResourceId(R.styleable.FileListView_edit_bar_delete_icon, deleteIconRes);
        this.downloadIconRes = ta.getResourceId(R.styleable.FileListView_edit_bar_download_icon, downloadIconRes);

        // The height attribute is read as a plain integer in dp.
        this.editBarHeight = ta.getInteger(R.styleable.FileListView_edit_bar_height, editBarHeight);
        this.editBarBackgroundRes = ta.getResourceId(R.styleable.FileListView_edit_bar_background, -1);

        ta.recycle();
        LayoutInflater.from(context).inflate(R.layout.media_file_recycler_list_layout, this);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#4DB6AC"));
        editLayout = (LinearLayout) this.findViewById(R.id.edit_layout);
        selectedNumText = (TextView) this.findViewById(R.id.info_selected_num);
        selectAllButton = (ImageButton) findViewById(R.id.action_select);
        deleteButton = (ImageButton) findViewById(R.id.action_delete);
        downloadButton = (ImageButton) findViewById(R.id.action_download);
        setEditSelectAllResId(this.selectAllIconRes);
        setEditUnselectAllResId(this.cancelAllIconRes);
        setEditDeleteResId(this.deleteIconRes);
        setEditDownloadResId(this.downloadIconRes);
        setEditBarbackground(this.editBarBackgroundRes);
        setEditBarHeight(this.editBarHeight);
        // operationMode starts as MODE_BROWSE, so the edit bar starts hidden.
        this.editLayout.setVisibility(operationMode == OperationMode.MODE_BROWSE ? View.GONE : View.VISIBLE);

        recyclerView = (RecyclerView) this.findViewById(R.id.list_view);
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        // Turning off change animations keeps notifyItemChanged, used when toggling selection,
        // from cross-fading the row.
        itemAnimator.setSupportsChangeAnimations(false);

        setRefreshMode(this.defaultRefreshMode);

        // A pull only hides the spinner after 1000 ms; it does not reload items.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (swipeRefreshLayout != null) {
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }
                    }
                }, 1000);
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(recyclerView) {
            @Override
            public void onItemClick(int position, View itemView, RecyclerView.ViewHolder holder) {
                Logger.info("FileListView", "onItemClick position:" + position);
                // A position with no matching entry in items is ignored, so items.get below cannot
                // go out of range.
                if (position >= items.size()) {
                    return;
                }
                if (adapter != null) {
                    // In edit mode a tap flips that row's selection and redraws only that row. The
                    // item click listener is still called in both modes.
                    if (operationMode == OperationMode.MODE_EDIT) {
                        adapter.setItemSelected(position, !adapter.isItemSelected(position));
                        adapter.notifyItemChanged(position);
                    }
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(items.get(position), position);
                }

            }

            @Override
            public void onItemLongClick(int position, View view, RecyclerView.ViewHolder viewHolder) {
                Logger.info("FileListView", "onItemLongClick position:" + position);
                if (position >= items.size()) {
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemLongClick(items.get(position), position);
                }

            }
        });
        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {

            @Override
            public void onLoadMore() {
                // Only modes 2 and 3 load more data when scrolling reaches the end.
                if (refreshMode == 3 || refreshMode == 2) {
                    loadData();
                }
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editBarListener != null && adapter != null) {

                    editBarListener.onDeleteClick(adapter.getSelectedItems(), new DeleteCallback() {

                    });
                }
            }
        });
        downloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editBarListener != null && adapter != null) {
                    editBarListener.onDownloadClick(adapter.getSelectedItems());
                }
            }
        });
        selectAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    // If everything is already selected, a tap clears the selection; otherwise it
                    // selects all. The icon becomes selectAllIconRes after selecting all and
                    // cancelAllIconRes after clearing.
                    boolean selectAll = !adapter.isAllSelected();
                    adapter.setAllSelected(selectAll);
                    selectAllButton.setImageResource(selectAll ? selectAllIconRes : cancelAllIconRes);
                }
            }
        });
        LogUtil.info("FileListView", "init view");
        // The adapter gets this view's items list, which loadData appends to before notifying the
        // adapter.
        adapter = new FileListAdapter(this.context, this.items, this.attributeSet, this.operationMode);
        setLayoutType(this.layoutType);
        setRecyclerViewAdapter(adapter);

    }

    /**
     * @param mode 0不能下拉刷新 1下拉刷新 2上拉加载(不能下拉刷新) 3下拉刷新+上拉加载
     */
    public void setRefreshMode(int mode) {
        // The mode is stored even if it is outside 0 to 3; such values leave the swipe layout's
        // enabled state as it was. Mode 2 turns off pull-down but still loads on scroll.
        this.refreshMode = mode;
        switch (mode) {
            case 0: {
                swipeRefreshLayout.setEnabled(false);
            }
            break;
            case 1: {
                swipeRefreshLayout.setEnabled(true);
            }
            break;
            case 2: {
                swipeRefreshLayout.setEnabled(false);
            }
            break;
            case 3: {
                swipeRefreshLayout.setEnabled(true);
            }
            break;
        }
    }

    public FileListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public FileListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Despite the name, this stores the ItemsLoader that loadData calls on its worker thread.
     */
    public void setRefreshListener(ItemsLoader dataLoader) {
        this.dataLoader = dataLoader;
    }

    /**
     * Ids of 0 or less are ignored; a valid id is applied to the button at once if the button
     * exists.
     */
    public void setEditDeleteResId(int resid) {
        if (resid > 0) {
            this.deleteIconRes = resid;
            if (this.deleteButton != null) {
                this.deleteButton.setImageResource(this.deleteIconRes);
            }
        }
    }

    public void setEditDeleteVisibility(int visibility) {
        if (this.deleteButton != null) {
            this.deleteButton.setVisibility(visibility);
        }
    }

    public void setEditDownloadResId(int resid) {
        if (resid > 0) {
            this.downloadIconRes = resid;
            if (this.downloadButton != null) {
                this.downloadButton.setImageResource(downloadIconRes);
            }
        }
    }

    public void setEditDownloadVisibility(int visibility) {
        if (this.downloadButton != null) {
            this.downloadButton.setVisibility(visibility);
        }
    }

    /**
     * Ids of 0 or less are ignored, so the default of -1 keeps the background defined in the
     * layout.
     */
    public void setEditBarbackground(int resId) {
        if (resId > 0) {
            this.editBarBackgroundRes = resId;
            if (this.editLayout != null) {
                this.editLayout.setBackgroundResource(this.editBarBackgroundRes);
            }
        }
    }

    public void setRecyclerViewVisibility(int visibility) {
        if (this.recyclerView != null) {
            this.recyclerView.setVisibility(visibility);
        }
    }

    /**
     * The listener is passed to the adapter; it is dropped only if no adapter exists yet.
     */
    public void setMultipleSelectionListener(MultipleSelectionListener listener) {
        if (this.adapter != null) {
            this.adapter.setMultipleSelectionListener(listener);
        }
    }

    public interface ItemsLoader {
        List<FileItem> loadItems();
    }

    public interface OperationModeListener {
    }
}
