/*
 * Sends error text to Umeng analytics through MobclickAgent, tagged with a caller label, the
 * current user id and the device build.
 */
package com.renbevia.studyspace.util;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.task.CacheTask;
import com.umeng.analytics.MobclickAgent;

/**
 * 崩溃日志收集
 */
public class UmengUtil {

	/**
	 * 日志收集
	 *
	 * @param fromWhere
	 * @param error
	 */
	public static void reportSimpleError(String fromWhere, String error) {
		// Any exception while building or sending is only logged, so reporting never throws to the
		// caller.
		try {
			// 友盟记录日志
			String logInfo = fromWhere + "#" + CacheTask.getMyUID() + "#(" + DeviceUtil.getDeviceBuild() + ")>>>" + error;
			MobclickAgent.reportError(App.get(), logInfo);
		} catch(Exception e1) {
			LogUtil.E(e1);
		}
	}

	/**
	 * 日志收集
	 *
	 * @param fromWhere
	 * @param e
	 */
	public static void reportError(String fromWhere, Throwable e) {
		String error = CommUtil.getThrowableDetailMsg(e);
		reportSimpleError(fromWhere, error);
	}
}
