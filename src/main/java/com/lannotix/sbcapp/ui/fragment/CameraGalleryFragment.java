package com.lannotix.sbcapp.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lannotix.sbcapp.BaseItems.FileType;
import com.prinonex.remotecamera.R;

/**
 * The camera gallery: a back button and Photo | Video tabs over two GalleryShowFragment pages.
 * The activity's delete, download and stop calls go to the page on show.
 */
public class CameraGalleryFragment extends Fragment implements View.OnClickListener {
    private final GalleryShowFragment[] pages = new GalleryShowFragment[2];
    private OnClickBackListener onClickBackListener;
    private ViewPager viewPager;
    private View[] tabs;

    public static CameraGalleryFragment newInstance() {
        return new CameraGalleryFragment();
    }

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
                return GalleryShowFragment.newInstance(position == 0 ? FileType.FILE_PHOTO : FileType.FILE_VIDEO);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                pages[position] = (GalleryShowFragment) super.instantiateItem(container, position);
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
            viewPager.setCurrentItem(id == R.id.tv_tab_photo ? 0 : 1);
        }
    }

    private GalleryShowFragment currentPage() {
        return viewPager == null ? null : pages[viewPager.getCurrentItem()];
    }

    public void downloadSelectedFile() {
        if (currentPage() != null) {
            currentPage().downloadSelectedFile();
        }
    }

    public void deleteSelectFile() {
        if (currentPage() != null) {
            currentPage().deleteSelectedFile();
        }
    }

    public void stopCurrentDownload() {
        if (currentPage() != null) {
            currentPage().stopCurrentDownload();
        }
    }

    public void setOnClickBackListener(OnClickBackListener listener) {
        this.onClickBackListener = listener;
    }

    public interface OnClickBackListener {
        void onClickBack();
    }
}
