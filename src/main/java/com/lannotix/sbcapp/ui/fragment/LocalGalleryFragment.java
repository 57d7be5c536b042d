/*
 * Fills the shared tab frame with a different class for each page, so each command checks the
 * page's type before calling it.
 */
package com.lannotix.sbcapp.ui.fragment;

import androidx.fragment.app.Fragment;

/**
 * The phone gallery: a LocalImageShowFragment and a LocalVideoShowFragment page. The activity's
 * delete and edit calls go to the page on show.
 */
public class LocalGalleryFragment extends GalleryTabsFragment {

    @Override
    protected Fragment newPage(int position) {
        return position == 0 ? new LocalImageShowFragment() : new LocalVideoShowFragment();
    }

    public void deleteSelectFile() {
        Fragment page = currentPage();
        // instanceof is false for null, so nothing happens before the page exists.
        if (page instanceof LocalImageShowFragment) {
            ((LocalImageShowFragment) page).deleteSelectFile();
        } else if (page instanceof LocalVideoShowFragment) {
            ((LocalVideoShowFragment) page).deleteSelectFile();
        }
    }

    public void editSelectFile() {
        Fragment page = currentPage();
        if (page instanceof LocalImageShowFragment) {
            ((LocalImageShowFragment) page).editSelectFile();
        } else if (page instanceof LocalVideoShowFragment) {
            ((LocalVideoShowFragment) page).editSelectFile();
        }
    }
}
