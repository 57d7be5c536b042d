/*
 * Draws one settings row: an optional left icon, a title, right-side text, a switch, an arrow
 * icon, and top and bottom dividers. Construction reads the XML attributes into locals, inflates
 * the row layout, finds the child views, then applies every value through the same public setters
 * that outside code uses. Each setter does nothing when its view is absent, and the content
 * setters skip ids that are not positive and null strings. As a result, attributes left out of the
 * XML (which read as -1) keep the layout's own icon and text.
 */
package com.pelnotix.libmediacomponent.components.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotix.libmediacomponent.R;

public class CommonItemView extends LinearLayout {

    private Context context;
    /**
     * -1 means no icon; setIcon skips it through its positive-id check.
     */
    private int defaultIcon = -1;
    private View topDivider;
    private View bottomDivider;
    private ImageView leftIcon;
    private TextView titleView;
    private TextView rightTextView;
    private ImageView rightIcon;
    private Switch rightSwitch;
    private LinearLayout rootLayout;
    private int layoutRes = R.layout.common_item_layout;

    public CommonItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommonItemView);
        int iconRes = typedArray.getResourceId(R.styleable.CommonItemView_item_icon, defaultIcon);
        // When these flags are left out of the XML, the bottom divider and right text are shown,
        // while the icon, arrow, top divider and switch stay hidden.
        boolean showIcon = typedArray.getBoolean(R.styleable.CommonItemView_show_icon, false);
        boolean showArrowRight = typedArray.getBoolean(R.styleable.CommonItemView_show_arrow_right, false);
        boolean showDividerTop = typedArray.getBoolean(R.styleable.CommonItemView_show_divider_top, false);
        boolean showDividerBottom = typedArray.getBoolean(R.styleable.CommonItemView_show_divider_bottom, true);
        int textContentRes = typedArray.getResourceId(R.styleable.CommonItemView_text_content, -1);
        int rightTextContentRes = typedArray.getResourceId(R.styleable.CommonItemView_right_text_content, -1);
        int rightTextBackgroundRes = typedArray.getResourceId(R.styleable.CommonItemView_right_text_background, -1);
        boolean showRightText = typedArray.getBoolean(R.styleable.CommonItemView_show_right_text, true);
        boolean showRightSwitch = typedArray.getBoolean(R.styleable.CommonItemView_show_right_switch, false);
        // Recycled before inflation because every needed value has already been copied into
        // locals.
        typedArray.recycle();
        LayoutInflater.from(context).inflate(layoutRes, this);

        topDivider = findViewById(R.id.divider_top);
        bottomDivider = findViewById(R.id.divider_bottom);
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        titleView = (TextView) findViewById(R.id.title_content_txv);
        rightTextView = (TextView) findViewById(R.id.right_text_txv);
        rightSwitch = (Switch) findViewById(R.id.right_switch);
        rightIcon = (ImageView) findViewById(R.id.right_icon_imv);

        // These calls must come after the findViewById lookups; otherwise every field is still
        // null and each setter silently does nothing.
        setIcon(iconRes);
        setLeftIconVisible(showIcon);
        setRightIconVisible(showArrowRight);
        setTopDividerVisible(showDividerTop);
        setBottomDividerVisible(showDividerBottom);
        setTitlecontent(textContentRes);
        setRightTextContent(rightTextContentRes);
        setRightTextBackground(rightTextBackgroundRes);
        setRightTextVisible(showRightText);
        setRightSwitchVisible(showRightSwitch);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view also gives up its space in the row.
     */
    public void setRightIconVisible(boolean visible) {
        if (rightIcon != null) {
            rightIcon.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setBottomDividerVisible(boolean visible) {
        if (bottomDivider != null) {
            bottomDivider.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setTopDividerVisible(boolean visible) {
        if (topDivider != null) {
            topDivider.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setLeftIconVisible(boolean visible) {
        if (leftIcon != null) {
            leftIcon.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setRightSwitchVisible(boolean visible) {
        if (rightSwitch != null) {
            rightSwitch.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setRightTextVisible(boolean visible) {
        if (rightTextView != null) {
            rightTextView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Applies the same background resource to both dividers.
     */
    public void setDividerColor(int resid) {
        if (topDivider != null) {
            topDivider.setBackgroundResource(resid);
        }
        if (bottomDivider != null) {
            bottomDivider.setBackgroundResource(resid);
        }
    }

    /**
     * Height is in pixels and applies to both dividers, replacing whatever height the layout gave
     * them.
     */
    public void setDividerHigiht(int hight) {
        if (topDivider != null) {
            ViewGroup.LayoutParams layoutParams = topDivider.getLayoutParams();
            layoutParams.height = hight;
            topDivider.setLayoutParams(layoutParams);
        }
        if (bottomDivider != null) {
            ViewGroup.LayoutParams layoutParams = bottomDivider.getLayoutParams();
            layoutParams.height = hight;
            bottomDivider.setLayoutParams(layoutParams);
        }
    }

    public void setIcon(int resId) {
        // Ids of 0 or -1 are ignored, leaving the icon the layout already shows.
        if (resId > 0 && leftIcon != null) {
            leftIcon.setImageResource(resId);
        }
    }

    /**
     * Applies the same pixel padding to all four sides of the icon.
     */
    public void setIconPadding(int padding) {
        if (leftIcon != null) {
            leftIcon.setPadding(padding, padding, padding, padding);
        }
    }

    /**
     * LayoutParams sizes are in pixels, and width and height are set equal.
     */
    public void setIconSize(int size) {
        // A square icon: for example, 48 sets both width and height to 48 pixels.
        if (leftIcon != null) {
            ViewGroup.LayoutParams layoutParams = leftIcon.getLayoutParams();
            layoutParams.width = size;
            layoutParams.height = size;
            leftIcon.setLayoutParams(layoutParams);
        }
    }

    /**
     * Keeps the current top and bottom padding; for example, with top and bottom at 8, a call with
     * 20 gives padding (20, 8, 20, 8).
     */
    public void setItemPaddingLeftRight(int padding) {
        if (rootLayout != null) {
            int paddingBottom = rootLayout.getPaddingBottom();
            int paddingTop = rootLayout.getPaddingTop();
            rootLayout.setPadding(padding, paddingTop, padding, paddingBottom);
        }
    }

    /**
     * The mirror of setItemPaddingLeftRight: left and right padding are kept, and top and bottom
     * are both set to padding.
     */
    public void setItemPaddingTopBottom(int padding) {
        if (rootLayout != null) {
            int paddingLeft = rootLayout.getPaddingLeft();
            int paddingRight = rootLayout.getPaddingRight();
            rootLayout.setPadding(paddingLeft, padding, paddingRight, padding);
        }
    }

    public void setRightSwitchChecked(boolean checked) {
        if (rightSwitch != null) {
            rightSwitch.setChecked(checked);
        }
    }

    public void setRightSwitchColor(int resid) {
    }

    /**
     * Ignores ids that are not positive, keeping the current background.
     */
    public void setRightTextBackground(int resid) {
        if (resid > 0 && rightTextView != null) {
            rightTextView.setBackgroundResource(resid);
        }
    }

    /**
     * colorRes must name an existing colour resource, since Context.getColor resolves it here with
     * no guard for -1; that call needs API level 23 or higher.
     */
    public void setRightTextColor(int colorRes) {
        if (rightTextView != null) {
            rightTextView.setTextColor(context.getColor(colorRes));
        }
    }

    /**
     * Resource-id overload; ids that are not positive leave the current text.
     */
    public void setRightTextContent(int resid) {
        if (resid > 0 && rightTextView != null) {
            rightTextView.setText(resid);
        }
    }

    /**
     * Null leaves the current text, while an empty string clears it.
     */
    public void setRightTextContent(String content) {
        if (content != null && rightTextView != null) {
            rightTextView.setText(content);
        }
    }

    /**
     * TextView.setTextSize(float) reads the value as sp, so 14 gives 14sp text.
     */
    public void setRightTextSize(int size) {
        if (rightTextView != null) {
            rightTextView.setTextSize(size);
        }
    }

    /**
     * Resolves colorRes the same way setRightTextColor does, with the same requirement that it be
     * a valid colour resource.
     */
    public void setTitleColor(int colorRes) {
        if (titleView != null) {
            titleView.setTextColor(context.getColor(colorRes));
        }
    }

    public void setTitleSize(int size) {
        if (titleView != null) {
            titleView.setTextSize(size);
        }
    }

    /**
     * Ids that are not positive are skipped, so an absent text_content attribute keeps the
     * layout's title.
     */
    public void setTitlecontent(int resId) {
        if (resId > 0 && titleView != null) {
            titleView.setText(resId);
        }
    }

    /**
     * 设置标题内容
     */
    public void setTitlecontent(String content) {
        // Null leaves the title unchanged.
        if (content != null && titleView != null) {
            titleView.setText(content);
        }
    }

    /**
     * These interfaces declare no methods; CommonItemLayout's listener setters accept them as
     * types.
     */
    public interface OnArrowClickListener {

    }

    public interface OnItemClickListener {

    }

    public interface OnSwitchChangedListener {

    }

}
