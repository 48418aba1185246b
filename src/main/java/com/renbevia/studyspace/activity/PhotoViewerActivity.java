/*
 * Shows one image in a zoomable PhotoView, taking its source from the launching intent, and closes
 * when the back control is tapped.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.view.View;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.util.ImageUtil;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_photo_viewer)
public class PhotoViewerActivity extends AbsBaseActivity {

    @ViewInject(R.id.photo_view)
    private PhotoView mPhotoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before mPhotoView is used below, since the annotated field is null
        // until then.
        x.view().inject(this);

        hideStatusBar();

        String path = getIntent().getStringExtra("com.studyspace.extra.PATH");
        String relPath = getIntent().getStringExtra("com.studyspace.extra.REL_PATH");
        String uri = getIntent().getStringExtra("com.studyspace.extra.URI");

        // The absolute path is checked first, then the relative path, then the URI. If none of the
        // three extras is set, the view is left blank.
        if (path != null) {
            ImageUtil.displayLocalSquare(mPhotoView, new File(path));
        } else if (relPath != null) {
            // The relative path is resolved against App.get().getMyDir(), so "a/b.jpg" becomes
            // a/b.jpg inside that directory.
            ImageUtil.displayLocalSquare(mPhotoView, new File(App.get().getMyDir(), relPath));
        } else if (uri != null) {
            ImageUtil.displaySquare(mPhotoView, uri);
        }
    }

    @Event({R.id.back})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
