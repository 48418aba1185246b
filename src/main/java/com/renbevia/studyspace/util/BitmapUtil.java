/*
 * Converts images between files, byte arrays, views, drawables, content Uris and URLs, and
 * reshapes bitmaps by scaling, fitting to the screen or clipping to a circle or rounded corners.
 * Most loaders log failures and return null rather than throw. Files, resources and the content
 * resolver come from the application object, and the fit-to-screen step reuses zoomImage for its
 * scaling.
 */
package com.renbevia.studyspace.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.FileStorage;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtil {
    /**
     * 将file转成bitmap
     */
    public static Bitmap file2Bitmap(File file) {
        Bitmap bitmap = null;
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(file.getAbsolutePath());
            // decodeStream returns null for data it cannot decode, so callers get null both for a
            // missing file and for unreadable content.
            bitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (FileNotFoundException e) {
            LogUtil.E(e);
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    LogUtil.E(e);
                }
            }
        }

        return bitmap;
    }

    /**
     * 将bitmap转成file
     */
    public static File bitmap2File(Bitmap bitmap) {
        FileOutputStream fileOutputStream = null;
        File res = null;

        try {
            // The millisecond timestamp gives each call its own file name; the file is returned
            // only when compress reports success.
            File outFile = new File(App.get().getMyDir(), FileStorage.buildCachePath("tmp_" + System.currentTimeMillis() + ".jpg"));
            fileOutputStream = new FileOutputStream(outFile);
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                res = outFile;
            }
        } catch (FileNotFoundException e) {
            LogUtil.E(e);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    LogUtil.E(e);
                }
            }
        }

        return res;
    }

    /**
     * 将bytes转成bitmap
     */
    public static Bitmap bytes2Bitmap(byte[] bytes) {
        Bitmap bitmap = null;

        // Null or empty input returns null without calling the decoder.
        if (bytes != null && bytes.length != 0) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }

        return bitmap;
    }

    /**
     * 将bitmap转成bytes
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        byte[] bytes = outputStream.toByteArray();
        try {
            outputStream.close();
        } catch (IOException e) {
            LogUtil.E(e);
        }

        return bytes;
    }

    /**
     * 将View转为Bitmap
     */
    public static Bitmap view2Bitmap(View v) {
        v.destroyDrawingCache();
        // Measuring with UNSPECIFIED lets the view take its natural size, so a view never laid out
        // on screen still gets a non-empty drawing cache; destroying the old cache first avoids
        // returning a stale image.
        v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        v.setDrawingCacheEnabled(true);

        return v.getDrawingCache(true);
    }

    /**
     * 将Drawable转为Bitmap
     */
    public static Bitmap drawable2Bitamp(Drawable drawable) {
        // Works only for BitmapDrawable; any other Drawable type throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * Uri转Bitmap
     */
    public static Bitmap getBitmapFromUri(Uri uri) {
        Bitmap bitmap = null;

        ContentResolver contentResolver = App.get().getContentResolver();
        try {
            bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri);
        } catch (Exception e) {
            LogUtil.E(e);
        }

        return bitmap;
    }

    /**
     * 根据url加载图片
     */
    public static Bitmap getBitmapFromUrl(String url) {
        Bitmap bitmap = null;

        // A bad URL, network failure or other exception is logged and null returned.
        try {
            URLConnection conn = new URL(url).openConnection();
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            // Returns -1 when the server sends no length, which the buffer choice below handles.
            int length = httpConn.getContentLength();
            conn.connect();

            InputStream inputStream = conn.getInputStream();
            // 未知长度时使用默认缓冲区大小
            BufferedInputStream buffInputStream = length > 0
                    ? new BufferedInputStream(inputStream, length)
                    : new BufferedInputStream(inputStream);

            bitmap = BitmapFactory.decodeStream(buffInputStream);
            try {
                httpConn.disconnect();
                buffInputStream.close();
                inputStream.close();
            } catch (IOException e) {
                LogUtil.E(e);
            }
        } catch (Exception e) {
            LogUtil.E(e);
        }

        return bitmap;
    }

    /**
     * 放大缩小图片
     */
    public static Bitmap zoomImage(Bitmap bitmap, float scale) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        Matrix matrix = new Matrix();
        // The same factor on both axes keeps the aspect ratio: a 200x100 bitmap at 0.5 becomes
        // 100x50; the final true enables filtering.
        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bitmap, 0, 0, (int) width, (int) height, matrix, true);
    }

    /**
     * 适应当前屏幕
     */
    public static Bitmap getFitScreenBitmap(Bitmap bitmap) {
        int imgWidth = bitmap.getWidth();
        int imgHeight = bitmap.getHeight();

        int screenWidth = App.get().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = App.get().getResources().getDisplayMetrics().heightPixels;

        // The width ratio comes first: screen 1080x1920 and image 540x1200 give 2.0, but
        // 1200x2.0=2400 exceeds 1920, so 1920/1200=1.6 is used.
        float radio = (float) screenWidth / imgWidth;

        float ratio;
        // Both halves test the same height overflow, so the width ratio wins unless the scaled
        // height exceeds the screen.
        if (radio <= 1 && imgHeight * radio > screenHeight || radio > 1 && imgHeight * radio > screenHeight) {
            ratio = (float) screenHeight / imgHeight;
        } else {
            ratio = radio;
        }

        return zoomImage(bitmap, ratio);
    }

    /**
     * 根据id加载图片
     */
    public static Bitmap getBitmapByResId(int resId) {
        return BitmapFactory.decodeResource(App.get().getResources(), resId);
    }

    /**
     * 转换为圆形图片(只能获取正方形图片)
     */
    public static Bitmap toCircle(Bitmap b) {
        int w = b.getWidth();
        int h = b.getHeight();
        // The output side is the smaller dimension and the bitmap is drawn at the origin, so for
        // non-square input only the top-left square is kept.
        if (w > h) {
            w = h;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap res = null;
        try {
            res = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(res);
            // SRC_IN after the opaque circle keeps bitmap pixels only inside it, leaving the
            // corners transparent.
            canvas.drawCircle(w / 2, w / 2, w / 2, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(b, 0, 0, paint);
        } catch (OutOfMemoryError e) {
            LogUtil.E(e);
        }
        return res;
    }

    /**
     * 转换成圆角图片
     */
    public static Bitmap toRoundConer(Bitmap bitmap, int pixels) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap paintingBoard = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(paintingBoard);
        // pixels is the corner radius on both axes; SRC_IN clips the bitmap to the rounded
        // rectangle at full size.
        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap
                .getHeight()), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return paintingBoard;
    }
}
