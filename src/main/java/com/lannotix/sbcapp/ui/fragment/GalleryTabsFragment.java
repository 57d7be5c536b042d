/*
 * Lays out a back button, two tab views and a ViewPager whose two pages a subclass creates through
 * newPage. The adapter stores each page it instantiates in pages, so subclasses reach the page on
 * show through currentPage. Tabs and pager stay in step both ways: a tab click moves the pager,
 * and a page change highlights the tab. The back click goes to a listener the host sets.
 */
package com.lannotix.sbcapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.prinonex.remotecamera.R;

/**
 * What both galleries share: a back button and Photo | Video tabs over two pages.
 */
public abstract class GalleryTabsFragment extends Fragment implements View.OnClickListener {
    /**
     * An entry is null until the adapter instantiates that position, and the array's length is
     * also the page count.
     */
    protected final Fragment[] pages = new Fragment[2];
    private OnClickBackListener onClickBackListener;
    private ViewPager viewPager;
    private View[] tabs;

    /** The page at position 0 (photos) or 1 (videos). */
    protected abstract Fragment newPage(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_tabs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.iv_gallery_back).setOnClickListener(this);
        tabs = new View[]{view.findViewById(R.id.tv_tab_photo), view.findViewById(R.id.tv_tab_video)};
        tabs[0].setOnClickListener(this);
        tabs[1].setOnClickListener(this);
        viewPager = view.findViewById(R.id.vp_gallery);
        // The pages load in setUserVisibleHint(true), so the adapter keeps that legacy behaviour.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Called only when the child FragmentManager has no fragment for this position
                // yet.
                return newPage(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The super call returns the fragment already in the FragmentManager when there is
                // one, such as after recreation. So the stored reference is the live page, not a
                // fresh one from getItem.
                pages[position] = (Fragment) super.instantiateItem(container, position);
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The pager opens on position 0 and fires no onPageSelected for it, so the first tab is
        // marked here.
        selectTab(0);
    }

    private void selectTab(int position) {
        tabs[0].setSelected(position == 0);
        tabs[1].setSelected(position == 1);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_gallery_back) {
            if (onClickBackListener != null) {
                onClickBackListener.onClickBack();
            }
        } else {
            // Only the back button and the two tabs use this listener, so any id other than the
            // photo tab means the video tab.
            viewPager.setCurrentItem(id == R.id.tv_tab_photo ? 0 : 1);
        }
    }

    /** The page on show, or null before the pages exist. */
    protected Fragment currentPage() {
        // The entry can still be null while the page at the current position has not been
        // instantiated.
        return viewPager == null ? null : pages[viewPager.getCurrentItem()];
    }

    public void setOnClickBackListener(OnClickBackListener listener) {
        this.onClickBackListener = listener;
    }

    public interface OnClickBackListener {
        void onClickBack();
    }
}
