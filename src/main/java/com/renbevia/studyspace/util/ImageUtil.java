/*
 * Binds images into ImageViews through the xUtils image loader with preset display options:
 * circular, rounded corners, FIT_CENTER or a caller-chosen scale type. The URL variants treat any
 * string not starting with "http" as a path on the resource server and prefix
 * Config.getResServer(); the local variants bind a file's absolute path instead. Corner radii are
 * given in dp and converted to pixels with PixUtil.dp2px. AbsCommonCallback lets callers of
 * displayAsyncCircular override only the load events they need.
 */
package com.renbevia.studyspace.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.zconst.Config;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageUtil {

    /**
     * 圆形显示,传入网络图片url
     */
    public static void displayCircular(ImageView imageView, String url) {
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setCircular(true)
                .build();
        // url must be non-null. Any value not starting with "http" is taken as relative, e.g.
        // "img/a.png" becomes Config.getResServer() + "img/a.png".
        if (!url.startsWith("http") && !url.startsWith("https")) {
            url = Config.getResServer() + url;
        }
        x.image().bind(imageView, url, options);
    }

    /**
     * 圆形显示,传入本地图片文件
     */
    public static void displayLocalCircular(ImageView imageView, File localImgFile) {
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setCircular(true)
                .build();
        x.image().bind(imageView, localImgFile.getAbsolutePath(), options);
    }

    /**
     * 圆角矩形显示,传入网络图片url
     */
    public static void displayRoundRect(ImageView imageView, String url) {
        // Uses a default 16 dp radius.
        displayRoundRect(imageView, url, 16);
    }

    public static void displayRoundRect(ImageView imageView, String url, int roundRectSizeDp) {
        // The radius is passed in pixels, so the dp value is converted for the current screen
        // density.
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setRadius(PixUtil.dp2px(roundRectSizeDp))
                .build();
        if (!url.startsWith("http") && !url.startsWith("https")) {
            url = Config.getResServer() + url;
        }
        x.image().bind(imageView, url, options);
    }

    /**
     * 圆角矩形显示,传入本地图片文件
     */
    public static void displayLocalRoundRect(ImageView imageView, File localImgFile) {
        // Same fixed 16 dp radius as displayRoundRect(imageView, url).
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setRadius(PixUtil.dp2px(16))
                .build();
        x.image().bind(imageView, localImgFile.getAbsolutePath(), options);
    }

    public static void displayLocalRoundRect(ImageView imageView, File localImgFile, int roundRectSizeDp) {
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setRadius(PixUtil.dp2px(roundRectSizeDp))
                .build();
        x.image().bind(imageView, localImgFile.getAbsolutePath(), options);
    }


    /**
     * 聊天记录圆角矩形显示，传入本地文件名
     */
    public static void displayChatImage(ImageView img, String filename) {
        ImageOptions options = new ImageOptions.Builder().setFadeIn(true).setRadius(PixUtil.dp2px(16)).build();
        // filename is resolved inside App.get().getMyDir(), so only a bare name relative to that
        // directory is expected.
        x.image().bind(img, new File(App.get().getMyDir(), filename).getAbsolutePath(), options);
    }

    /**
     * 按FIT_CENTER显示正方形图片,传入本地图片文件
     */
    public static void displayLocalSquare(ImageView imageView, File localImgFile) {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER).setFadeIn(true).build();
        x.image().bind(imageView, localImgFile.getAbsolutePath(), options);
    }

    /**
     * 按FIT_CENTER显示正方形图片,传入网络图片路径
     */
    public static void displaySquare(ImageView imageView, String url) {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_CENTER).setFadeIn(true).build();
        if (!url.startsWith("http") && !url.startsWith("https")) {
            url = Config.getResServer() + url;
        }
        x.image().bind(imageView, url, options);
    }

    /**
     * 显示现有的正方形图片，根据指定的ScaleType，如FIT_CENTER、CENTER等
     */
    public static void displaySquareWithScaleType(ImageView imageView, String url, ImageView.ScaleType scaleType) {
        // Unlike displaySquare, no fade-in is set; only the scale type given by the caller
        // applies.
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(scaleType).build();
        if (!url.startsWith("http") && !url.startsWith("https")) {
            url = Config.getResServer() + url;
        }
        x.image().bind(imageView, url, options);
    }

    /**
     * 使用默认选项显示图片
     */
    public static void displaySquareSimple(ImageView imageView, String url) {
        if (!url.startsWith("http") && !url.startsWith("https")) {
            url = Config.getResServer() + url;
        }
        // No ImageOptions are passed, so the loader's defaults apply.
        x.image().bind(imageView, url);
    }

    /**
     * 圆形显示, 加载图片结束后再回调
     */
    public static void displayAsyncCircular(ImageView imageView, String url, AbsCommonCallback callback) {
        // Circular without fade-in; the callback is told when loading succeeds, fails, is
        // cancelled and finishes.
        ImageOptions options = new ImageOptions.Builder()
                .setCircular(true)
                .build();
        if (!url.startsWith("http") && !url.startsWith("https")) {
            url = Config.getResServer() + url;
        }
        x.image().bind(imageView, url, options, callback);
    }

    /**
     * No-op implementation of every callback method, so a caller subclasses it and overrides only
     * the events it cares about.
     */
    public static class AbsCommonCallback implements Callback.CommonCallback<Drawable> {
        @Override
        public void onSuccess(Drawable result) {
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }

}
