/*
 * Shows one web page in an X5WebView built in code and placed in a container, with a looping
 * loading animation over it until the page finishes plus a delay read from the URL. The URL and
 * title come from intent extras. The bottom back and forward buttons, the hardware back key and
 * every page-finish callback move through the view's history or refresh the buttons' alpha from
 * it. A day/night toggle, an open-in-system-browser action and a system-browser fallback for
 * unsupported schemes sit alongside, and the web view is destroyed with the activity.
 */
package com.renbevia.studyspace.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.util.VerUtil;
import com.renbevia.studyspace.view.X5WebView;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.TbsVideo;
import com.tencent.smtt.sdk.WebViewClient;

public class QQBrowserActivity extends AbsBaseActivity implements View.OnClickListener {
    private String mWebUrl;
    /**
     * Seconds the loading cover stays after a page finishes; it stays 0 when the URL has no "?".
     */
    private int mDelaySeconds;

    private FrameLayout mWebViewContainer;
    private X5WebView mX5WebView;
    private View mLoadingView;
    private AnimationDrawable mLoadingAnim;
    private ImageView mDayNightIv;
    private TextView mTitleTv;
    private Button mBrowserBackBtn;
    private Button mBrowserForwardBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qqbrowser);
        // Created in code rather than inflated, so it is added to the container here and released
        // in onDestroy.
        mX5WebView = new X5WebView(this);
        mLoadingView = findViewById(R.id.loading_layout);
        ImageView loadingIv = (ImageView) findViewById(R.id.loading);
        // The loading image's background must be an AnimationDrawable, or this cast throws.
        mLoadingAnim = (AnimationDrawable) loadingIv.getBackground();
        mLoadingAnim.start();
        mTitleTv = (TextView) findViewById(R.id.title);
        mWebViewContainer = (FrameLayout) findViewById(R.id.webview_container);
        mWebViewContainer.addView(mX5WebView);
        mDayNightIv = (ImageView) findViewById(R.id.day_night);
        mBrowserBackBtn = (Button) findViewById(R.id.browser_back);
        mBrowserForwardBtn = (Button) findViewById(R.id.browser_forward);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.title_more).setOnClickListener(this);
        mDayNightIv.setOnClickListener(this);
        mBrowserBackBtn.setOnClickListener(this);
        mBrowserForwardBtn.setOnClickListener(this);

        String title = getIntent().getStringExtra("com.studyspace.extra.TITLE");
        mWebUrl = getIntent().getStringExtra("com.studyspace.extra.URL");
        // 链接末尾 "?" 后的数字为loading显示的秒数
        int index = mWebUrl.lastIndexOf("?");
        if (index != -1) {
            // For example, a URL ending in "?3" gives a 3-second delay; the text after the last
            // "?" must parse as an integer, or valueOf throws.
            mDelaySeconds = Integer.valueOf(mWebUrl.substring(index + 1));
        }
        if (TextUtils.isEmpty(title)) {
            mTitleTv.setText("");
        } else {
            CommUtil.setTypeface(mTitleTv, title);
        }

        // Nothing has loaded yet, so both buttons start out dimmed.
        updateBackForwardButton();

        mX5WebView.setOnRcvPageFinishedOrErrorListener(new X5WebView.OnRcvPageFinishedOrErrorListener() {
            @Override
            public void onPageFinish() {
                // A followed link adds to the history.
                updateBackForwardButton();
                // 让loading显示几秒
                MainThreadHandler.postDelayed(() -> {
                    // With mDelaySeconds at 3 this runs 3000 ms after the finish; at 0 it runs on
                    // the next main-thread pass.
                    mLoadingAnim.stop();
                    mLoadingView.setVisibility(View.GONE);
                }, mDelaySeconds * 1000);
            }

            @Override
            public void onError(WebResourceError error) {
                LogUtil.I("Web loadUrl error===========================", error.getErrorCode() + ">>>" + error.getDescription());
                // Only an unsupported-scheme error gets a response, and the starting URL, not the
                // failing one, is handed to the system browser; other errors are only logged.
                if (error.getErrorCode() == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                    ToastUtil.makeMyToast("请选择手机自带的浏览器打开^_^");
                    CommUtil.openNativeBrowser(mWebUrl);
                }
            }
        });

        // Loading starts only after the listener is set, so the first finish or error callback
        // reaches it.
        mX5WebView.loadUrl(mWebUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.day_night:
                // The tag is a two-state flag: null runs the first branch, which sets it, and the
                // next click runs the second, which clears it again.
                if (mDayNightIv.getTag() == null) {
                    mX5WebView.getSettingsExtension().setDayOrNight(false);
                    mDayNightIv.setBackgroundResource(R.mipmap.browser_day);
                    mDayNightIv.setTag(new Object());
                } else {
                    mX5WebView.getSettingsExtension().setDayOrNight(true);
                    mDayNightIv.setBackgroundResource(R.mipmap.browser_night);
                    mDayNightIv.setTag(null);
                }
                break;
            case R.id.title_more:
                // Opens the starting URL, not whatever page the user has navigated to since.
                CommUtil.openNativeBrowser(mWebUrl);
                break;
            case R.id.browser_back:
                if (mX5WebView.canGoBack()) {
                    mX5WebView.goBack();
                    // Refreshes both buttons' alpha right after the history move.
                    updateBackForwardButton();
                }
                break;
            case R.id.browser_forward:
                if (mX5WebView.canGoForward()) {
                    mX5WebView.goForward();
                    updateBackForwardButton();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Plays the path with the TBS player only when the SDK reports it usable; otherwise the call
     * does nothing.
     */
    private void playVideo(String path) {
        boolean useTbsPlayer = TbsVideo.canUseTbsPlayer(this);
        if (useTbsPlayer) {
            TbsVideo.openVideo(this, path);
        }
    }

    /**
     * Resets the SDK and starts a core download with a listener that only logs a failed download,
     * then asks whether the path can be opened and launches the file reader from that callback
     * only on a yes.
     */
    private void openFile(String path) {
        QbSdk.reset(this);
        TbsDownloader.startDownload(this);
        QbSdk.setTbsListener(new TbsListener() {
            @Override
            public void onDownloadFinish(int i) {
                if (i != TbsListener.ErrorCode.DOWNLOAD_SUCCESS) {
                    LogUtil.I("=====================", "失败失败失败!!!!!!!!!!!!!!!!!");
                }
            }

            @Override
            public void onInstallFinish(int i) {
            }

            @Override
            public void onDownloadProgress(int i) {
            }
        });

        QbSdk.canOpenFile(this, path, canOpen -> {
            if (canOpen) {
                QbSdk.openFileReader(mContext, path, null, null);
            }
        });
    }

    // 返回界面更新后退、前进按钮状态，仅供4.3及以上使用
    private void updateBackForwardButton() {
        // Below this version the buttons keep whatever alpha they already had.
        if (!VerUtil.isOverAndroid4_1_J()) {
            return;
        }

        if (mX5WebView.canGoBack()) {
            // Full opacity marks a direction that history allows, 0.2 one that it does not.
            mBrowserBackBtn.setAlpha(1.0f);
        } else {
            mBrowserBackBtn.setAlpha(0.2f);
        }

        if (mX5WebView.canGoForward()) {
            mBrowserForwardBtn.setAlpha(1.0f);
        } else {
            mBrowserForwardBtn.setAlpha(0.2f);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // The back key walks web history first and falls through to the default handling only
            // when there is no earlier page.
            if (mX5WebView.canGoBack()) {
                mX5WebView.goBack();
                updateBackForwardButton();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        if (mX5WebView != null) {
            // Releases the web view created in onCreate before the activity's own teardown runs.
            mX5WebView.destroy();
        }
        super.onDestroy();
    }

}
