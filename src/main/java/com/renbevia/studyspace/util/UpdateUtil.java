/*
 * Compares the installed versionCode with constants provided by the server. When the app is
 * outdated, it posts an UpdateDlg carrying the download url, message and force flag.
 */
package com.renbevia.studyspace.util;

import android.app.Activity;

import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.dlg.UpdateDlg;
import com.renbevia.studyspace.listener.MyClickListener;
import com.renbevia.studyspace.manager.HttpManager;

/**
 * APP升级工具类
 */
public class UpdateUtil {

	/**
	 * 开启APP升级检测
	 * 
	 * @param activity 当前上下文对象
	 * @param isCheckButton 是否为主动点击按钮检测
	 * @param listener 升级点击监听
	 * @return 当前是否为最新版本
	 */
	public static boolean check(Activity activity, boolean isCheckButton, MyClickListener.OnMyClickListener listener) {
		// A missing or non-numeric apk_latest_version makes Integer.valueOf throw
		// NumberFormatException to the caller.
		int newestVer = Integer.valueOf(HttpManager.get().getConstValue("apk_latest_version"));
		// Equal versions count as current, so 12 against 12 returns true.
		int currentVer = CommUtil.getPkgInfo().versionCode;
		// 当前为最新版本
		if (currentVer >= newestVer) {
			// The toast appears only for a button-triggered check; automatic checks stay silent.
			if (isCheckButton) {
				ToastUtil.makeMyToast("已是最新版本");
			}
			return true;
		}
		// 需要升级
		else {
			String url = HttpManager.get().getConstValue("apk_latest_url");
			String msg = HttpManager.get().getConstValue("apk_latest_msg");
			// 是否强制更新
			String forceUpdate = HttpManager.get().getConstValue("force_update");
			// Only the exact string "T" forces the update; null or any other value does not.
			boolean isForceUpdate = "T".equals(forceUpdate);
			MainThreadHandler.post(() -> new UpdateDlg(activity, msg, url, isForceUpdate, listener).show());
			return false;
		}
	}
}
