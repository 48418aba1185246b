/*
 * Shows a notice page. The title and content are read from the bundle under the BUNDLE extra and
 * passed through CommUtil.turnUnicode before display. The close button is the only way out, since
 * back presses do nothing.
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

@ContentView(R.layout.activity_tongzhi)
public class TongzhiActivity extends AbsBaseActivity {

    // UI
    @ViewInject(R.id.title)
    private TextView mTitleTv;
    @ViewInject(R.id.content)
    private TextView mContentTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        hideStatusBar();

        // data
        Intent intent = getIntent();
        // The caller must supply this bundle, because getString is called on it without a check. A
        // missing TITLE or CONTENT key gives null.
        Bundle bundle = intent.getBundleExtra("com.studyspace.extra.BUNDLE");
        String title = bundle.getString("com.studyspace.extra.TITLE");
        String content = bundle.getString("com.studyspace.extra.CONTENT");

        mTitleTv.setText(CommUtil.turnUnicode(title));
        mContentTv.setText(CommUtil.turnUnicode(content));
    }

    @Event(value={
            R.id.close,
    })
    private void onClick(View v){
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
        }
    }

    /**
     * The empty override swallows the back key, so finish runs only from the close handler.
     */
    @Override
    public void onBackPressed() {
        // back press is ignored; the page is closed via the close button
    }
}
