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
 * The phone gallery: a back button and Photo | Video tabs over a LocalImageShowFragment and a
 * LocalVideoShowFragment page. The activity's delete and edit calls go to the page on show.
 */
public class LocalGalleryFragment extends Fragment implements View.OnClickListener {
    private LocalImageShowFragment imagePage;
    private LocalVideoShowFragment videoPage;
    private OnClickBackListener onClickBackListener;
    private ViewPager viewPager;
    private View[] tabs;

    public LocalGalleryFragment() {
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
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new LocalImageShowFragment() : new LocalVideoShowFragment();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Object page = super.instantiateItem(container, position);
                if (position == 0) {
                    imagePage = (LocalImageShowFragment) page;
                } else {
                    videoPage = (LocalVideoShowFragment) page;
                }
                return page;
            }

            @Override
            public int getCount() {
                return 2;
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

    private boolean onPhotoPage() {
        return viewPager.getCurrentItem() == 0;
    }

    public void deleteSelectFile() {
        if (viewPager == null) {
            return;
        }
        if (onPhotoPage() && imagePage != null) {
            imagePage.deleteSelectFile();
        } else if (!onPhotoPage() && videoPage != null) {
            videoPage.deleteSelectFile();
        }
    }

    public void editSelectFile() {
        if (viewPager == null) {
            return;
        }
        if (onPhotoPage() && imagePage != null) {
            imagePage.editSelectFile();
        } else if (!onPhotoPage() && videoPage != null) {
            videoPage.editSelectFile();
        }
    }

    public void setOnClickBackListener(OnClickBackListener listener) {
        this.onClickBackListener = listener;
    }

    public interface OnClickBackListener {
        void onClickBack();
    }
}
