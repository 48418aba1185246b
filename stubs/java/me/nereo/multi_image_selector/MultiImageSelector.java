// Stand-in for multi_image_selector's MultiImageSelector: starts MultiImageSelectorActivity, whose
// result carries the chosen paths under "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class MultiImageSelector {
    private boolean mShowCamera;
    private int mCount = 9;
    private boolean mMulti = true;

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    public MultiImageSelector showCamera(boolean show) {
        mShowCamera = show;
        return this;
    }

    public MultiImageSelector count(int count) {
        mCount = count;
        return this;
    }

    public MultiImageSelector single() {
        mMulti = false;
        return this;
    }

    public MultiImageSelector multi() {
        mMulti = true;
        return this;
    }

    /**
     * Starts the picker without checking storage permission; the library's start shows a
     * no-permission toast instead when that permission is missing.
     */
    public void start(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity), requestCode);
    }

    public void start(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireContext()), requestCode);
    }

    public void cameraShot(Activity activity, int requestCode) {
        activity.startActivityForResult(intent(activity)
                .putExtra(MultiImageSelectorActivity.EXTRA_CAMERA_ONLY, true), requestCode);
    }

    private Intent intent(Context context) {
        return new Intent(context, MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, mShowCamera)
                .putExtra(MultiImageSelectorActivity.EXTRA_COUNT, mCount)
                .putExtra(MultiImageSelectorActivity.EXTRA_MULTI, mMulti);
    }
}
