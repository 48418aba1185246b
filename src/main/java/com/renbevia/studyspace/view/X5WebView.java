/*
 * A Tencent X5 WebView set up entirely in its constructor. It turns on hardware acceleration and a
 * translucent pixel format on the hosting activity's window. It loads http and https links inside
 * itself and reports page finishes and load errors to a single optional listener. Its settings
 * enable JavaScript, zoom, DOM storage and geolocation, turn off file access, and keep cache and
 * database stores under app-private directories.
 */
package com.renbevia.studyspace.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.util.VerUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class X5WebView extends WebView {
    private OnRcvPageFinishedOrErrorListener mListener;

    public X5WebView(Activity activity) {
        super(activity);

        try {
            // The flag is set on the activity window, so it applies to the whole activity, not
            // just this view. Any Throwable is swallowed, and construction then goes on without
            // it.
            if (VerUtil.isOverAndroid3_0_H()) {
                activity.getWindow()
                        .setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Throwable ignored) {
        }

        // This runs outside the try and unconditionally, so every activity hosting this view gets
        // a translucent window format.
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, final String url) {
                // "https" already starts with "http", so the first test covers both: such a link is
                // loaded here, and true keeps the WebView from loading it a second time. Any other
                // scheme returns true, and the WebView does not load it.
                if (url.startsWith("http") || url.startsWith("https")) {
                    webView.loadUrl(url);
                    return true;
                }
                // 处理非http非https协议

                return true;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                // The super call runs before the listener. The listener receives only the error,
                // not the request, so it cannot tell which URL failed.
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                if (mListener != null) {
                    mListener.onError(webResourceError);
                }
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // With no listener set, finish and error events are simply dropped.
                super.onPageFinished(webView, url);
                if (mListener != null) {
                    mListener.onPageFinish();
                }
            }
        });

        // The chrome client is an anonymous subclass that overrides nothing, so every chrome
        // callback keeps its default behaviour.
        setWebChromeClient(new WebChromeClient() {});

        initWebViewSettings();
        this.getView().setClickable(true);
    }

    private void initWebViewSettings() {
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        // File access is off. Cache mode below is LOAD_NO_CACHE, so pages are fetched from the
        // network even though the app cache is enabled.
        webSetting.setAllowFileAccess(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);

        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Long.MAX_VALUE lifts any size cap on the app cache.
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // MODE_PRIVATE keeps the cache, database and geolocation stores in app-private
        // directories.
        webSetting.setAppCachePath(App.get().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(App.get().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(App.get().getDir("geolocation", Context.MODE_PRIVATE).getPath());

        // Remove the built-in JS bridges that expose Java objects to page scripts
        this.removeJavascriptInterface("searchBoxJavaBridge_");
        this.removeJavascriptInterface("accessibility");
        this.removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Only one listener is held: a new one replaces the old, and null stops notifications.
     */
    public void setOnRcvPageFinishedOrErrorListener(OnRcvPageFinishedOrErrorListener listener) {
        mListener = listener;
    }

    /**
     * onPageFinish is called from onPageFinished, and onError from onReceivedError, in the
     * WebViewClient set in the constructor.
     */
    public interface OnRcvPageFinishedOrErrorListener {
        void onPageFinish();
        void onError(WebResourceError error);
    }
}
