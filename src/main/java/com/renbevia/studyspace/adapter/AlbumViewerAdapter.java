/*
 * Feeds a ViewPager with one zoomable PhotoView per image URI, so images are browsed full size one
 * page at a time. The pager calls instantiateItem to build and attach a page and destroyItem to
 * detach it. The page view itself is returned as the page key, which is why isViewFromObject
 * compares by identity.
 */
package com.renbevia.studyspace.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.renbevia.studyspace.util.ImageUtil;
import com.github.chrisbanes.photoview.PhotoView;

import java.util.List;

/**
 * 大图浏览适配器
 */

public class AlbumViewerAdapter extends PagerAdapter {

    private Activity mActivity;
    private List<String> mImageUris;

    public AlbumViewerAdapter(Activity activity, List<String> imageUris) {
        this.mActivity = activity;
        this.mImageUris = imageUris;
    }

    @Override
    public int getCount() {
        return mImageUris.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new PhotoView is built for every page that is instantiated, and the URI at the same
        // position as the page is loaded into it.
        PhotoView photoView = new PhotoView(mActivity);
        ImageUtil.displaySquare(photoView, mImageUris.get(position));
        container.addView(photoView);
        return photoView;
    }

}
