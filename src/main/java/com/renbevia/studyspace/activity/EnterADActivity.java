/*
 * Reads the server constant "show_ad" on ThreadPool, then on the main thread either starts the
 * interstitial ad or moves straight to SplashActivity and finishes.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.manager.ADManager;
import com.renbevia.studyspace.manager.HttpManager;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;

/**
 * 开屏广告的“中转”activity；
 * “show_ad”值为“T”时显示广告；其他状态直接跳入splash页
 */
public class EnterADActivity extends AbsBaseActivity {

	/**
	 * Set only when the ad branch runs; it stays null on the splash path.
	 */
	private UnifiedInterstitialAD mUnifiedInterstitialAD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_ad);
		hideStatusBar();

		ThreadPool.execute(() -> {
			String show_ad = HttpManager.get().getConstValue("show_ad");
			MainThreadHandler.post(() -> {
				if ("T".equals(show_ad)) {
					mUnifiedInterstitialAD = ADManager.get().showInterstitialFullAD(this);
				} else {
					startActivity(new Intent(this, SplashActivity.class));
					finish();
				}
			});
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check skips cleanup when no ad was created.
		if(mUnifiedInterstitialAD != null) {
			mUnifiedInterstitialAD.destroy();
		}
    }

}
