/*
 * Builds a settings list container: it reads row-styling attributes from XML into one ItemStyle,
 * then inflates a layout holding the list. The public setters write into that ItemStyle and touch
 * no views themselves. The three listener setters only keep references to CommonItemView's
 * callback types.
 */
package com.pelnotix.libmediacomponent.components.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelnotix.libmediacomponent.R;

import logging.Logger;
import style.ItemStyle;

public class CommonItemLayout extends LinearLayout {

    private Context context;
    /**
     * Default passed to every attribute read, so any attribute left out of the XML reaches
     * ItemStyle as -1.
     */
    private int defaultValue = -1;
    private ItemStyle itemStyle;
    private AttributeSet attributes;
    /**
     * Inflated only after all attributes are read and stored.
     */
    private int layoutRes = R.layout.common_setting_layout;
    private ListView listView;
    private CommonItemView.OnItemClickListener itemClickListener;
    private CommonItemView.OnArrowClickListener arrowClickListener;
    private CommonItemView.OnSwitchChangedListener switchChangedListener;

    public CommonItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before initAttributes, because every setter it calls writes into itemStyle and
        // would fail on a null reference.
        itemStyle = new ItemStyle();
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        this.attributes = attrs;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemLayout);

        // getInt takes the number as written, with no dp or sp conversion;
        // item_padding_top_bottom="16" reaches ItemStyle as 16.
        int paddingTopBottom = typedArray.getInt(R.styleable.CommonItemLayout_item_padding_top_bottom, defaultValue);
        int paddingLeftRight = typedArray.getInt(R.styleable.CommonItemLayout_item_padding_left_right, defaultValue);

        int iconPadding = typedArray.getInt(R.styleable.CommonItemLayout_icon_padding, defaultValue);
        int iconSize = typedArray.getInt(R.styleable.CommonItemLayout_icon_size, defaultValue);
        // Colour attributes are read as resource ids, not resolved colour values, so ItemStyle
        // receives the id of the colour resource.
        int dividerColor = typedArray.getResourceId(R.styleable.CommonItemLayout_divider_color, defaultValue);
        int dividerHigiht = typedArray.getInt(R.styleable.CommonItemLayout_divider_higiht, defaultValue);
        int titleSize = typedArray.getInt(R.styleable.CommonItemLayout_title_size, defaultValue);
        int titleColor = typedArray.getResourceId(R.styleable.CommonItemLayout_title_color, defaultValue);
        int rightTextSize = typedArray.getInt(R.styleable.CommonItemLayout_right_text_size, defaultValue);
        int rightTextColor = typedArray.getResourceId(R.styleable.CommonItemLayout_right_text_color, defaultValue);
        int rightSwitchColor = typedArray.getResourceId(R.styleable.CommonItemLayout_right_switch_color, defaultValue);
        Logger.log("CommonItemLayout", " titleColorResId:" + titleColor);
        setItemPaddingTopBottom(paddingTopBottom);
        setItemPaddingLeftRight(paddingLeftRight);
        setIconPadding(iconPadding);
        setIconSize(iconSize);
        setDividerColor(dividerColor);
        setDividerHigiht(dividerHigiht);
        setTitleSize(titleSize);
        setTitleColor(titleColor);
        setRightTextSize(rightTextSize);
        setRightTextColor(rightTextColor);
        setRightSwitchColor(rightSwitchColor);
        // Recycled only after the last read; the values already sit in locals, so later code never
        // touches the TypedArray.
        typedArray.recycle();
        // Inflating with this as root makes the list a child of this layout, so findViewById can
        // reach it.
        LayoutInflater.from(context).inflate(layoutRes, this);

        // Null if the inflated layout has no view with this id.
        listView = (ListView) findViewById(R.id.setting_listView);
    }

    /**
     * Like the other style setters, this only changes the stored ItemStyle and does not restyle
     * rows that already exist.
     */
    public void setDividerColor(int resid) {
        itemStyle.setDividerColor(resid);
    }

    public void setDividerHigiht(int hight) {
        itemStyle.setDividerHeight(hight);
    }

    public void setIconPadding(int padding) {
        itemStyle.setIconPadding(padding);
    }

    public void setIconSize(int size) {
        itemStyle.setIconSize(size);
    }

    public void setItemPaddingLeftRight(int paddingLeftRight) {
        itemStyle.setItemPaddingLeftRight(paddingLeftRight);
    }

    public void setItemPaddingTopBottom(int paddingTopBottom) {
        itemStyle.setItemPaddingTopBottom(paddingTopBottom);
    }

    /**
     * Stores the callback in a field; a later call replaces the earlier listener.
     */
    public void setOnArrowClickListener(CommonItemView.OnArrowClickListener onArrowClickListener) {
        arrowClickListener = onArrowClickListener;
    }

    public void setOnItemClickListener(CommonItemView.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setOnSwitchChangedListener(CommonItemView.OnSwitchChangedListener onSwitchChangedListener) {
        switchChangedListener = onSwitchChangedListener;
    }

    public void setRightSwitchColor(int resid) {
        itemStyle.setRightSwitchColor(resid);
    }

    public void setRightTextColor(int resid) {
        itemStyle.setRightTextColor(resid);
    }

    public void setRightTextSize(int size) {
        itemStyle.setRightTextSize(size);
    }

    public void setTitleColor(int resid) {
        itemStyle.setTitleColor(resid);
    }

    public void setTitleSize(int size) {
        itemStyle.setTitleSize(size);
    }
}
