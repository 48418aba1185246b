/*
 * Singleton that opens MultiImageSelector for a camera shot or for picking one or several images,
 * and opens UCrop to cut an image to a small square. All selector calls share one request code, so
 * the caller's activity or fragment handles their results in one place. The crop result goes to a
 * new file in the cache area.
 */
package com.renbevia.studyspace.controller;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.FileStorage;
import com.renbevia.studyspace.util.FileUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import me.nereo.multi_image_selector.MultiImageSelector;

public class ImagePickerController {
    private static ImagePickerController sInstance;

    /**
     * The code is shared by camera, single and multi picks, so a result with this code does not
     * tell which mode produced it.
     */
    public static final int PICK_IMAGE_REQ_CODE = 135;

    private ImagePickerController() {
    }

    public static ImagePickerController get() {
        if (sInstance == null) {
            sInstance = new ImagePickerController();
        }
        return sInstance;
    }

    /**
     * just camera shot
     */
    public void cameraShot(Activity activity) {
        MultiImageSelector.create().cameraShot(activity, PICK_IMAGE_REQ_CODE);
    }

    /**
     * just pick single
     */
    public void pickSingle(Activity activity) {
        MultiImageSelector.create()
                .showCamera(true)
                .count(1)
                .single()
                .start(activity, PICK_IMAGE_REQ_CODE);
    }

    /**
     * Same as the activity version, except that the result goes to the fragment.
     */
    public void pickSingle(Fragment fragment) {
        MultiImageSelector.create()
                .showCamera(true)
                .count(1)
                .single()
                .start(fragment, PICK_IMAGE_REQ_CODE);
    }

    /**
     * just pick multi
     * @param count max selected count
     */
    public void pickMulti(Activity activity, int count) {
        MultiImageSelector.create()
                .showCamera(true)
                .count(count)
                .multi()
                .start(activity, PICK_IMAGE_REQ_CODE);
    }

    /**
     * crop image
     */
    public void cropImage(Activity activity, String imgPath) {
        // The output name uses the current time in milliseconds, so each crop writes a new file
        // instead of replacing the last one.
        File cropOutput = new File(App.get().getMyDir(),
                FileStorage.buildCachePath(System.currentTimeMillis() + "_crop.jpg"));

        // The crop is held to a 1:1 ratio and the result is at most 96 by 96 pixels. The result
        // comes back with UCrop's own request code, not PICK_IMAGE_REQ_CODE.
        UCrop.of(FileUtil.getUriFromFile(new File(imgPath)), FileUtil.getUriFromFile(cropOutput))
                .withAspectRatio(1, 1)
                .withMaxResultSize(96, 96)
                .start(activity);
    }
}
