/*
 * Shows the version name from the package info and sends the title-bar back, contact and
 * diagnostics buttons to their targets. xUtils inflates the layout from @ContentView, fills the
 * injected fields and binds the annotated handler, which switches on the clicked view's id.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.util.CommUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The version, and the ways to contact us and to see the diagnostics.
 */
@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends AbsBaseActivity {
    @ViewInject(R.id.version)
    private TextView mVersionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before mVersionTv is used, because the field stays null until inject fills
        // it.
        x.view().inject(this);
        mVersionTv.setText("版本 " + CommUtil.getPkgInfo().versionName);
    }

    /**
     * xUtils binds all three ids to this one private method, and an id outside the switch does
     * nothing.
     */
    @Event({R.id.title_bar_back, R.id.contact_us, R.id.debug})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.contact_us:
                startActivity(new Intent(this, ContactUsActivity.class));
                break;
            case R.id.debug:
                startActivity(new Intent(this, DebugActivity.class));
                break;
        }
    }
}
