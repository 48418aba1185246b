/*
 * Drives five ad formats through the com.qq.e ads SDK from one lazily created shared instance:
 * splash, reward video, full-screen interstitial, banner and native express. The splash and
 * interstitial flows end by starting SplashActivity and finishing the calling activity, so they
 * sit in front of that screen. The reward and interstitial flows keep the latest activity and ad
 * object in fields that their shared listeners read when callbacks arrive, so each show call
 * replaces the previous call's state. A reward grants 5 points, both in a dialog and through a
 * background call to HttpManager. Native ad views are collected so that destroyNativeADs can
 * release them together.
 */
package com.renbevia.studyspace.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.SplashActivity;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.dlg.PointsGotDlg;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.zconst.Enums;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ADManager {
    private static ADManager sInstance;

    private ADManager() {
    }

    public static ADManager get() {
        if (sInstance == null) {
            sInstance = new ADManager();
        }
        return sInstance;
    }

    //===========SPLASH=====================================================================
    public void showSplashAD(Activity activity, FrameLayout splashContainer) {
        // First splash attempt. Its present, click, tick, exposure and load callbacks only log.
        // Only dismissal moves on to SplashActivity, and "no ad" starts a second attempt in the
        // same container.
        SplashAD splashAD = new SplashAD(activity, "xxxx", new SplashADListener() {
            @Override
            public void onADPresent() {
                LogUtil.I("SplashAD=======================", "onADPresent");
            }

            @Override
            public void onADClicked() {
                LogUtil.I("SplashAD=======================", "onADClicked");
            }

            @Override
            public void onADTick(long l) {
                // The tick value is divided by 1000 with integer division, so 4500 is logged as
                // 4s.
                LogUtil.I("SplashAD=======================", "onADTick:" + (l / 1000) + "s");
            }

            @Override
            public void onADExposure() {
                LogUtil.I("SplashAD=======================", "onADExposure");
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.E("SplashAD-1=======================", "onNoAD>>>" + adError.getErrorCode() + ":" + adError.getErrorMsg());
                // Second and last attempt. Its listener acts only on its two exits, so the
                // activity still moves on to SplashActivity if this attempt also finds no ad,
                // rather than staying on an empty container.
                SplashAD splashAD1 = new SplashAD(activity, "xxxx", new SplashADListener() {
                    @Override
                    public void onNoAD(AdError adError) {
                        LogUtil.E("SplashAD-2=======================", "onNoAD>>>" + adError.getErrorCode() + ":" + adError.getErrorMsg());
                        activity.startActivity(new Intent(activity, SplashActivity.class));
                        activity.finish();
                    }

                    @Override
                    public void onADDismissed() {
                        activity.startActivity(new Intent(activity, SplashActivity.class));
                        activity.finish();
                    }

                    @Override
                    public void onADPresent() {

                    }

                    @Override
                    public void onADClicked() {

                    }

                    @Override
                    public void onADTick(long l) {

                    }

                    @Override
                    public void onADExposure() {

                    }

                    @Override
                    public void onADLoaded(long l) {

                    }
                });
                // As in the first attempt, the logo is set before fetchAndShowIn, which loads the
                // ad and displays it in the container in one call.
                splashAD1.setDeveloperLogo(R.mipmap.ic_launcher_rround);
                splashAD1.fetchAndShowIn(splashContainer);
            }

            @Override
            public void onADLoaded(long l) {
                LogUtil.I("SplashAD=======================", "onADLoaded:" + (l / 1000) + "s");
            }

            @Override
            public void onADDismissed() {
                LogUtil.I("SplashAD=======================", "onADDismissed");
                activity.startActivity(new Intent(activity, SplashActivity.class));
                activity.finish();
            }
        });
        // The call returns at once; navigation happens later, from the listener callbacks.
        splashAD.setDeveloperLogo(R.mipmap.ic_launcher_rround);
        splashAD.fetchAndShowIn(splashContainer);
    }

    //==============REWARD=======================================================================
    private RewardVideoAD mRewardVideoAD;
    /**
     * One listener serves every showRewardAD call. It reads mRewardVideoAD and mRewardADActivity
     * when each callback runs, so callbacks act on the most recently requested ad and activity.
     */
    private RewardVideoADListener mRewardVideoADListener = new RewardVideoADListener() {
        @Override
        public void onADShow() {
            LogUtil.I("RewardAD=============================", "onADShow");
        }

        @Override
        public void onADClick() {
            LogUtil.I("RewardAD=============================", "onADClick");
        }

        @Override
        public void onADLoad() {
            LogUtil.I("RewardAD=============================", "onADLoad");
            // Shows the ad as soon as it finishes loading, unless this ad object has already been
            // shown.
            if (!mRewardVideoAD.hasShown()) {
                mRewardVideoAD.showAD();
            }
        }

        @Override
        public void onReward(Map<String, Object> map) {
            LogUtil.I("RewardAD=============================", "onReward");
            // The dialog and the server grant both use 5 points. The dialog shows at once without
            // waiting for the server call, which runs on ThreadPool and whose outcome is not
            // checked here.
            new PointsGotDlg(mRewardADActivity, 5).show();
            ThreadPool.execute(()->{
                HttpManager.get().increasePoints(5, Enums.PointsReasonType.WATCH_REWARD_VIDEO.name());
            });
        }

        @Override
        public void onVideoCached() {
            LogUtil.I("RewardAD=============================", "onVideoCached");
        }

        @Override
        public void onVideoComplete() {
            LogUtil.I("RewardAD=============================", "onVideoComplete");
        }

        @Override
        public void onADExpose() {
            LogUtil.I("RewardAD=============================", "onADExpose");
        }

        @Override
        public void onADClose() {
            LogUtil.I("RewardAD=============================", "onADClose");
        }

        @Override
        public void onError(AdError adError) {
            // A load or play error only logs: no points are granted and the caller is not told.
            LogUtil.E("RewardAD=============================", "onError>>>" + adError.getErrorCode() + ":" + adError.getErrorMsg());
        }
    };
    /**
     * Set by showRewardAD before loading starts, because onReward builds its dialog on this
     * activity.
     */
    private Activity mRewardADActivity;

    /**
     * Only starts loading; showing happens in onADLoad. Calling this again before a reward arrives
     * redirects that reward's dialog to the newer activity.
     */
    public void showRewardAD(Activity activity) {
        mRewardADActivity = activity;
        mRewardVideoAD = new RewardVideoAD(activity, "REWARD_AD_POS_ID", mRewardVideoADListener, false);
        mRewardVideoAD.loadAD();
    }

    //==============INTERSTITIAL-FULL============================================================
    private Activity mInterstitialFullADActivity;
    /**
     * Both interstitial fields are overwritten by each showInterstitialFullAD call and read by the
     * shared listener below.
     */
    private UnifiedInterstitialAD mUnifiedInterstitialAD;

    /**
     * Every exit path (no ad, click, leaving the app, close, render failure) starts SplashActivity
     * and finishes the activity, once: leaving the app and closing after a click do nothing more. Callers therefore do not navigate on their own after calling
     * showInterstitialFullAD.
     */
    private UnifiedInterstitialADListener mUnifiedInterstitialADListener = new UnifiedInterstitialADListener() {
        @Override
        public void onADReceive() {
            LogUtil.I("InterstitialAD=============================", "onADReceive");
            // Displays full screen as soon as the ad arrives, over the activity stored by
            // showInterstitialFullAD.
            mUnifiedInterstitialAD.showFullScreenAD(mInterstitialFullADActivity);
        }

        @Override
        public void onVideoCached() {
            LogUtil.I("InterstitialAD=============================", "onVideoCached");
        }

        @Override
        public void onNoAD(AdError adError) {
            LogUtil.E("InterstitialAD=============================", "onNoAD>>>" + adError.getErrorCode() + ":" + adError.getErrorMsg());
            mInterstitialFullADActivity.startActivity(new Intent(mInterstitialFullADActivity, SplashActivity.class));
            mInterstitialFullADActivity.finish();
        }

        @Override
        public void onADOpened() {
            LogUtil.I("InterstitialAD=============================", "onADOpened");
        }

        @Override
        public void onADExposure() {
            LogUtil.I("InterstitialAD=============================", "onADExposure");
        }

        @Override
        public void onADClicked() {
            LogUtil.I("InterstitialAD=============================", "onADClicked");
            // Navigates immediately on a click, so the leave-app and close callbacks that may
            // follow see isFinishing and return.
            mInterstitialFullADActivity.startActivity(new Intent(mInterstitialFullADActivity, SplashActivity.class));
            mInterstitialFullADActivity.finish();
        }

        @Override
        public void onADLeftApplication() {
            LogUtil.I("InterstitialAD=============================", "onADLeftApplication");
            // After a click the activity has already gone on to SplashActivity.
            if (mInterstitialFullADActivity.isFinishing()) return;
            mInterstitialFullADActivity.startActivity(new Intent(mInterstitialFullADActivity, SplashActivity.class));
            mInterstitialFullADActivity.finish();
        }

        @Override
        public void onADClosed() {
            LogUtil.I("InterstitialAD=============================", "onADClosed");
            // After a click the activity has already gone on to SplashActivity.
            if (mInterstitialFullADActivity.isFinishing()) return;
            mInterstitialFullADActivity.startActivity(new Intent(mInterstitialFullADActivity, SplashActivity.class));
            mInterstitialFullADActivity.finish();
        }

        @Override
        public void onRenderSuccess() {
            LogUtil.I("InterstitialAD=============================", "onRenderSuccess");
        }

        @Override
        public void onRenderFail() {
            LogUtil.E("InterstitialAD=============================", "onRenderFail");
            mInterstitialFullADActivity.startActivity(new Intent(mInterstitialFullADActivity, SplashActivity.class));
            mInterstitialFullADActivity.finish();
        }
    };

    /**
     * The returned object is the same one held in mUnifiedInterstitialAD, which the next call
     * replaces.
     */
    public UnifiedInterstitialAD showInterstitialFullAD(Activity activity){
        mInterstitialFullADActivity = activity;
        mUnifiedInterstitialAD = new UnifiedInterstitialAD(activity, "INTERSTITIAL_AD_POS_ID", mUnifiedInterstitialADListener);
        mUnifiedInterstitialAD.loadFullScreenAD();
        return mUnifiedInterstitialAD;
    }

    //===========BANNER=======================================================================
    public UnifiedBannerView showBannerAD(Activity activity, FrameLayout bannerContainer){
        // Every banner callback only logs, so a banner with no ad leaves an empty view in the
        // container.
        UnifiedBannerView bannerView = new UnifiedBannerView(activity, "BANNER_AD_POS_ID", new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtil.E("BannerAD=============================", "onNoAD>>>" + adError.getErrorCode() + ":" + adError.getErrorMsg());
            }

            @Override
            public void onADReceive() {
                LogUtil.I("BannerAD=============================", "onADReceive");
            }

            @Override
            public void onADExposure() {
                LogUtil.I("BannerAD=============================", "onADExposure");
            }

            @Override
            public void onADClosed() {
                LogUtil.I("BannerAD=============================", "onADClosed");
            }

            @Override
            public void onADClicked() {
                LogUtil.I("BannerAD=============================", "onADClicked");
            }

            @Override
            public void onADLeftApplication() {
                LogUtil.I("BannerAD=============================", "onADLeftApplication");
            }
        });
        // Loading starts before the view is attached. The view is added to the container whether
        // or not an ad arrives, and is returned because this class keeps no reference to it.
        bannerView.loadAD();
        bannerContainer.addView(bannerView);
        return bannerView;
    }

    //===========NATIVE=======================================================================
    private List<NativeExpressADView> mNativeADViewShownList = new ArrayList<>();
    public void showNativeAD(Activity activity, FrameLayout nativeContainer){
        // Requests a view as wide as its parent, with height sized to the ad's content.
        NativeExpressAD adManager = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "xxxx", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError adError) {
                LogUtil.E("NativeAD=========================", "onNoAD>>>" + adError.getErrorCode() + ":" + adError.getErrorMsg());
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                LogUtil.I("NativeAD=========================", "onADLoaded");
                // Only the first view is used, matching loadAD(1). A null or empty list leaves the
                // container unchanged.
                if (list != null && list.size() > 0) {
                    NativeExpressADView adView = list.get(0);
                    // Rendering starts before the view is attached. Its success or failure only
                    // logs, and a view whose render failed stays in the container and in the list.
                    adView.render();
                    nativeContainer.addView(adView);
                    mNativeADViewShownList.add(adView);
                }
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                LogUtil.E("NativeAD=========================", "onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                LogUtil.I("NativeAD=========================", "onRenderSuccess");
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                LogUtil.I("NativeAD=========================", "onADExposure");
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                LogUtil.I("NativeAD=========================", "onADClicked");
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
                LogUtil.I("NativeAD=========================", "onADClosed");
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
                LogUtil.I("NativeAD=========================", "onADLeftApplication");
            }
        });
        adManager.loadAD(1);
    }

    /**
     * Destroys each tracked view, then empties the list so the next call does not destroy them
     * again. The views are not removed from their containers here.
     */
    public void destroyNativeADs(){
        for (NativeExpressADView adView : mNativeADViewShownList) {
            adView.destroy();
        }
        mNativeADViewShownList.clear();
    }
}
