/*
 * A static screen that sets its title bar text in the app typeface through CommUtil and closes
 * when its back control is tapped.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.util.CommUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_points_logic)
public class PointsLogicActivity extends AbsBaseActivity {

    @ViewInject(R.id.title_bar_title)
    private TextView mTitleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before setTypeface, because mTitleTv is null until then.
        x.view().inject(this);

        CommUtil.setTypeface(mTitleTv, "自习币规则");
    }

    /**
     * Only the title bar's back control is bound here. Tapping it finishes this activity and
     * returns to the screen that opened it.
     */
    @Event({R.id.title_bar_back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
        }
    }
}
