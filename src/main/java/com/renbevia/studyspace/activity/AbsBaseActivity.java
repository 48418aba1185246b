/*
 * Records each activity in AppManager from creation to destruction, keeps it in mContext for
 * subclasses, and gives them a full-screen helper.
 */
package com.renbevia.studyspace.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.renbevia.studyspace.AppManager;

/**
 * Base of the app's activities: registers each with AppManager. Subclasses inject their own views.
 */
public class AbsBaseActivity extends AppCompatActivity {
    protected Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        super.onCreate(savedInstanceState);
        AppManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // This pairs with addActivity in onCreate, so AppManager holds only activities that have
        // not been destroyed.
        AppManager.removeActivity(this);
        super.onDestroy();
    }

    protected void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
