/*
 * Shows the image strings passed in the intent as full-screen pages and opens at the passed index.
 * xUtils injects the pager and routes the back button to finish.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.AlbumViewerAdapter;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The images of a post, one page each, opened at the tapped one.
 */
@ContentView(R.layout.activity_album_viewer)
public class AlbumViewerActivity extends AbsBaseActivity {
    @ViewInject(R.id.view_pager)
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        hideStatusBar();
        mViewPager.setAdapter(new AlbumViewerAdapter(this,
                getIntent().getStringArrayListExtra("com.studyspace.extra.ARRAYLIST")));
        // A missing index extra falls back to 0, the first image. setCurrentItem comes after
        // setAdapter so the pager already knows how many pages there are.
        mViewPager.setCurrentItem(getIntent().getIntExtra("com.studyspace.extra.INT", 0));
    }

    @Event(R.id.back)
    private void onClick(View v) {
        finish();
    }
}
