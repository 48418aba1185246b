/*
 * Shows short or long toasts on the application context, in one of two styles. The stock style
 * takes a resource id or text; the custom style inflates R.layout.view_toast and sets its
 * R.id.remark text. The custom variants do all their view work inside a task handed to
 * MainThreadHandler.post, while the plain variants run on the caller's thread.
 */
package com.renbevia.studyspace.util;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;

/**
 * Toast信息提示
 */
public class ToastUtil {

	/**
	 * 弹出短Toast信息提示框
	 * 
	 * @param resId
	 */
	public static void makeToast(int resId) {
		// Toast.makeText is called directly here, so the calling thread must have a Looper, as the
		// main thread does.
		Toast.makeText(App.get(), resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 弹出短Toast信息提示框
	 * 
	 * @param sequence
	 */
	public static void makeToast(CharSequence sequence) {
		Toast.makeText(App.get(), sequence, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 弹出长Toast信息提示框
	 * 
	 * @param resId
	 */
	public static void makeLongToast(int resId) {
		Toast.makeText(App.get(), resId, Toast.LENGTH_LONG).show();
	}

	/**
	 * 弹出长Toast信息提示框
	 * 
	 * @param sequence
	 */
	public static void makeLongToast(CharSequence sequence) {
		Toast.makeText(App.get(), sequence, Toast.LENGTH_LONG).show();
	}

	/**
	 * 弹出自定义长Toast信息提示框
	 * 
	 * @param remark 自定义文案
	 */
	public static void makeMyToast(String remark) {
		MainThreadHandler.post(() -> {
			// 加载Toast布局
			View toastRoot = CommUtil.inflate(R.layout.view_toast);
			// 添加Toast文本
			TextView textView = toastRoot.findViewById(R.id.remark);
			// The inflated layout must contain a TextView with id remark, or findViewById returns
			// null and setText throws.
			textView.setText(remark);
			// 弹出Toast长提示框
			Toast mToast = new Toast(App.get());
			// 设置Toast显示时间为长时间
			mToast.setDuration(Toast.LENGTH_LONG);
			// 设置Toast要显示的自定义View
			mToast.setView(toastRoot);
			// 显示Toast
			mToast.show();
		});
	}

	/**
	 * 弹出自定义短Toast信息提示框
	 * 
	 * @param remark 自定义文案
	 */
	public static void makeMyShortToast(String remark) {
		// Same as makeMyToast except that it uses LENGTH_SHORT.
		MainThreadHandler.post(() -> {
			// 加载Toast布局
			View toastRoot = CommUtil.inflate(R.layout.view_toast);
			// 添加Toast文本
			TextView textView = toastRoot.findViewById(R.id.remark);
			textView.setText(remark);
			// 弹出Toast短提示框
			Toast mToast = new Toast(App.get());
			// 设置Toast显示时间为短时间
			mToast.setDuration(Toast.LENGTH_SHORT);
			// 设置Toast要显示的自定义View
			mToast.setView(toastRoot);
			// 显示Toast
			mToast.show();
		});
	}
}
