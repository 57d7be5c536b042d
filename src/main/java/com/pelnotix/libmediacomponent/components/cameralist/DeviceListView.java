/*
 * Inflates a layout holding a pull-to-refresh ListView and sets it to refresh only when pulled
 * down from the start. It hides the row selection highlight and registers this view as the refresh
 * listener. The two refresh callbacks have empty bodies. The listener setters and the model and
 * item fields only store values; nothing else in this class reads them.
 */
package com.pelnotix.libmediacomponent.components.cameralist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnotix.libmediacomponent.R;

import cameras.CameraListModel;
import cameras.ItemContentClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @Class DeviceListView
 * @Description 设备列表
 */

public class DeviceListView extends LinearLayout implements PullToRefreshBase.OnRefreshListener2 {
    private Context context;
    private AttributeSet attributeSet;
    private PullToRefreshListView listView;
    private int refreshMode = 0;
    private ItemContentClickListener itemContentClickListener;
    private CameraListModel dataSource = new CameraListModel();
    private List<Object> items = new ArrayList<>();
    private RefreshListener refreshListener;

    public DeviceListView(Context context, AttributeSet attrs) {
        // The two-argument constructor passes defStyle 0 to the three-argument one, so init runs
        // on both paths.
        this(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs) {
        this.attributeSet = attrs;
        this.context = context;
        // The styled attributes are obtained and then recycled right away, without any value being
        // read from them.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.CameraListView);

        ta.recycle();
        // Passing this as the root attaches the inflated views as children, so findViewById can
        // find list_view on the next line.
        LayoutInflater.from(context).inflate(R.layout.meida_camera_list_layout,
                this);
        listView = (PullToRefreshListView) this.findViewById(R.id.list_view);
        // A transparent selector removes the pressed or selected highlight that the ListView would
        // otherwise draw behind rows.
        listView.getRefreshableView().setSelector(android.R.color.transparent);
        listView.setOnRefreshListener(this);
        // With PULL_FROM_START, only the pull-down gesture is enabled, so onPullDownToRefresh is
        // the callback that pulls trigger.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    public DeviceListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }

    public void setItemContentClickListener(ItemContentClickListener itemContentClickListener) {
        this.itemContentClickListener = itemContentClickListener;
    }
    public interface RefreshListener{

    }

    public void setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

}
