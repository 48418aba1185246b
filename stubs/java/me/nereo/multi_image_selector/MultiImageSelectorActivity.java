// Stand-in for multi_image_selector's MultiImageSelectorActivity: lists the image files of the folder
// given by the system property images.dir (else the MediaStore's images), and returns the chosen paths
// under "select_result". "拍照" (and camera-only mode) asks a camera app for a photo and returns it.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MultiImageSelectorActivity extends Activity {
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_COUNT = "max_select_count";
    static final String EXTRA_MULTI = "select_multi";
    static final String EXTRA_CAMERA_ONLY = "camera_only";
    private static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_CAMERA = 100;

    private final ArrayList<String> mPaths = new ArrayList<>();
    private boolean mCameraOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCameraOnly = getIntent().getBooleanExtra(EXTRA_CAMERA_ONLY, false);
        if (mCameraOnly) {
            takePhoto();
            return;
        }
        boolean showCamera = getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        boolean multi = getIntent().getBooleanExtra(EXTRA_MULTI, true);
        int count = getIntent().getIntExtra(EXTRA_COUNT, 9);

        if (showCamera) {
            mPaths.add(null);
        }
        listImages();
        ArrayList<String> labels = new ArrayList<>();
        for (String path : mPaths) {
            labels.add(path == null ? "拍照" : new File(path).getName());
        }

        // Shows a plain list of file names, where the library shows a grid of thumbnails grouped
        // by folder.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, labels));
        list.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (mPaths.get(position) == null) {
                list.setItemChecked(position, false);
                takePhoto();
            } else if (!multi) {
                finishWith(new ArrayList<>(mPaths.subList(position, position + 1)));
            } else if (list.getCheckedItemCount() > count) {
                list.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + count + "张图片", Toast.LENGTH_SHORT).show();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        if (multi) {
            Button done = new Button(this);
            done.setText("完成");
            done.setOnClickListener(v -> {
                ArrayList<String> chosen = new ArrayList<>();
                SparseBooleanArray checked = list.getCheckedItemPositions();
                for (int i = 0; i < mPaths.size(); i++) {
                    if (checked.get(i)) {
                        chosen.add(mPaths.get(i));
                    }
                }
                finishWith(chosen);
            });
            layout.addView(done);
        }
        setContentView(layout);
    }

    /**
     * The images.dir folder has no counterpart in the library, which lists images only from the
     * MediaStore.
     */
    private void listImages() {
        String dir = System.getProperty("images.dir");
        if (dir != null) {
            File[] files = new File(dir).listFiles((d, name) ->
                    name.toLowerCase().matches(".*\\.(jpe?g|png|webp|gif|bmp)"));
            if (files != null) {
                Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed());
                for (File file : files) {
                    mPaths.add(file.getAbsolutePath());
                }
            }
            return;
        }
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                mPaths.add(cursor.getString(0));
            }
        }
    }

    private void takePhoto() {
        // No EXTRA_OUTPUT file is given, so only the camera app's small thumbnail comes back in
        // the data extra; the library has the camera write a full-size photo to a file.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            if (mCameraOnly) {
                finish();
            }
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
        if (photo != null) {
            File file = new File(getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                ArrayList<String> chosen = new ArrayList<>();
                chosen.add(file.getAbsolutePath());
                finishWith(chosen);
                return;
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        if (mCameraOnly) {
            finish();
        }
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, paths));
        finish();
    }
}
