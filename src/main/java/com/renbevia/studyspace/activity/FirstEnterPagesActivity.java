/*
 * Shows the first-run guide as three swipeable fragment pages in a ViewPager2, with three dot
 * images that act as a page indicator. onCreate builds the fragments once and hands them to an
 * anonymous FragmentStateAdapter. A page-change callback recolours the dots so the selected page's
 * dot is orange and the other two are white.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.fragment.FirstEnterPage1Fragment;
import com.renbevia.studyspace.fragment.FirstEnterPage2Fragment;
import com.renbevia.studyspace.fragment.FirstEnterPage3Fragment;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类描述：首次进入的引导界面
 **/
@ContentView(R.layout.activity_first_enter_pages)
public class FirstEnterPagesActivity extends AbsBaseActivity {

    @ViewInject(R.id.view_pager)
    private ViewPager2 mViewPager;
    @ViewInject(R.id.page1)
    private ImageView mPage1Iv;
    @ViewInject(R.id.page2)
    private ImageView mPage2Iv;
    @ViewInject(R.id.page3)
    private ImageView mPage3Iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        hideStatusBar();
        // The order of this list sets the page order; dot images one to three match positions 0 to
        // 2.
        List<Fragment> fragments = new ArrayList<>();
        FirstEnterPage1Fragment page1 = new FirstEnterPage1Fragment();
        FirstEnterPage2Fragment page2 = new FirstEnterPage2Fragment();
        FirstEnterPage3Fragment page3 = new FirstEnterPage3Fragment();
        fragments.add(page1);
        fragments.add(page2);
        fragments.add(page3);
        FragmentStateAdapter adapter = new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Returns the prebuilt instance for the position instead of creating a new
                // fragment, so each position always maps to the same fragment object.
                return fragments.get(position);
            }

            @Override
            public int getItemCount() {
                return fragments.size();
            }
        };
        mViewPager.setAdapter(adapter);
        // The limit equals the page count, 3, so every page stays attached and none is recreated
        // while swiping.
        mViewPager.setOffscreenPageLimit(fragments.size());
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Positions outside 0 to 2 match no case and leave the dots as they are, so adding
                // a page also needs a new case and a new dot image.
                switch (position) {
                    case 0:
                        mPage1Iv.setImageResource(R.drawable.bg_orange_dot);
                        mPage2Iv.setImageResource(R.drawable.bg_white_dot);
                        mPage3Iv.setImageResource(R.drawable.bg_white_dot);
                        break;
                    case 1:
                        mPage1Iv.setImageResource(R.drawable.bg_white_dot);
                        mPage2Iv.setImageResource(R.drawable.bg_orange_dot);
                        mPage3Iv.setImageResource(R.drawable.bg_white_dot);
                        break;
                    case 2:
                        mPage1Iv.setImageResource(R.drawable.bg_white_dot);
                        mPage2Iv.setImageResource(R.drawable.bg_white_dot);
                        mPage3Iv.setImageResource(R.drawable.bg_orange_dot);
                        break;
                }
            }
        });
    }
}
