/*
 * Fills the shared tab frame with two gallery pages of one class that differ only by file type,
 * and forwards the host's commands to them.
 */
package com.lannotix.sbcapp.ui.fragment;

import androidx.fragment.app.Fragment;

import com.lannotix.sbcapp.BaseItems.FileType;

/**
 * The camera gallery: two GalleryShowFragment pages, photos and videos. The activity's delete and
 * download calls go to the page on show; stop goes to both, as the download may run on the other.
 */
public class CameraGalleryFragment extends GalleryTabsFragment {

    public static CameraGalleryFragment newInstance() {
        return new CameraGalleryFragment();
    }

    @Override
    protected Fragment newPage(int position) {
        // Position 0 is the photo page, and any other position is the video page.
        return GalleryShowFragment.newInstance(position == 0 ? FileType.FILE_PHOTO : FileType.FILE_VIDEO);
    }

    private GalleryShowFragment page() {
        return (GalleryShowFragment) currentPage();
    }

    public void downloadSelectedFile() {
        // page() is null before the pager has a page on show, and the call is then dropped.
        if (page() != null) {
            page().downloadSelectedFile();
        }
    }

    public void deleteSelectFile() {
        if (page() != null) {
            page().deleteSelectedFile();
        }
    }

    public void stopCurrentDownload() {
        // Pages never instantiated stay null and are skipped.
        for (Fragment page : pages) {
            if (page != null) {
                ((GalleryShowFragment) page).stopCurrentDownload();
            }
        }
    }
}
