/*
 * Static helpers for the app, all reaching the platform through App.get() rather than a passed
 * Context, so they need the application object to exist first. They cover error-text and log-file
 * output, package and manifest lookups, view inflation and measurement, asset copying, fonts,
 * clipboard, intent launching (installer, app market, browser, mail, services) and joining or
 * splitting strings around the "_xYz_" separator. Most intent launchers add
 * FLAG_ACTIVITY_NEW_TASK, because they start activities from the application context, and they
 * catch and log launch failures instead of throwing. justDownloadAndInstall chains HttpUtil's
 * download into install.
 */
package com.renbevia.studyspace.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.FileStorage;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;

/**
 * 通用工具类
 */
public class CommUtil
{
	/**
	 * 获取Throwable的详细错误信息
	 *
	 * @param e 异常
	 * @return 包含堆栈信息的细节字串
	 */
	public static String getThrowableDetailMsg(Throwable e)
	{
		// printStackTrace writes the whole trace into the in-memory writer, including each "Caused
		// by" section, so the result is the same text that would go to stderr.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		String result = sw.toString();
		pw.close();
		return result;
	}

	/**
	 * 将字串追加写入以名字和当前时间命名的日志文件
	 *
	 * @param name 日志存放的文件名
	 * @param msg  日志内容
	 */
	public static synchronized void writeStr(String name, String msg)
	{
		// The timestamp has one-second resolution, so the file is name_yyyyMMdd-HHmmss.txt.
		// Appending only merges messages written with the same name within the same second; the
		// synchronized method keeps such writes from interleaving.
		DateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
		PrintWriter pw = null;
		try
		{
			File file = new File(App.get().getMyDir(), FileStorage.buildLogPath(name + "_" + df.format(new Date()) + ".txt"));
			pw = new PrintWriter(new FileWriter(file, true));
			pw.println(msg);
			pw.flush();
		} catch (IOException e)
		{
			LogUtil.E(e);
		} finally
		{
			if (pw != null)
			{
				pw.close();
			}
		}
	}


	/**
	 * 获取包信息类
	 *
	 * @return 包信息，获取失败时为null
	 */
	public static PackageInfo getPkgInfo()
	{
		PackageInfo packageInfo = null;
		String pkgName = App.get().getPackageName();
		PackageManager pm = App.get().getPackageManager();
		try
		{
			// Any exception, not only NameNotFoundException, makes the method return null, so
			// callers must check for null.
			packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e)
		{
			return null;
		}
		return packageInfo;
	}

	/**
	 * 将Xml布局转换为View
	 *
	 * @param id 布局文件id
	 * @return 返回转换的View
	 */
	public static View inflate(int id)
	{
		LayoutInflater factory = LayoutInflater.from(App.get());
		// With a null root, the layout parameters of the inflated root element are not applied;
		// the caller sets them when it adds the view to a parent.
		return factory.inflate(id, null);
	}

	/**
	 * 获取屏幕的密度等像素信息
	 *
	 * @return 返回密度信息
	 */
	public static DisplayMetrics getDisplayMetrics()
	{
		return App.get().getResources().getDisplayMetrics();
	}

	/**
	 * 将EditText文本框的光标归位到文字最后
	 *
	 * @param editText 那个EditText文本框
	 */
	public static void endEtCursor(EditText editText)
	{
		Editable text = editText.getText();
		// Collapses the selection to a single caret at the text length; empty text puts it at 0.
		Selection.setSelection(text, text.length());
	}

	/**
	 * 将assets中的文件复制到应用私有目录，返回复制后的文件路径
	 */
	public static String getCustomStyleFilePath(String assetsFileName)
	{
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		String datadir = null;
		try
		{
			is = App.get().getAssets().open(assetsFileName);
			// 获取文件的字节数
			int lenght = is.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			is.read(buffer);
			// The asset's bytes are already in memory here; the copy goes under getFilesDir() with
			// the same relative name, replacing any older copy.
			datadir = App.get().getFilesDir().getAbsolutePath();
			File file = new File(datadir + "/" + assetsFileName);
			if (file.exists())
			{
				file.delete();
			}
			file.createNewFile();
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(buffer);
		} catch (IOException e)
		{
			LogUtil.E(e);
		} finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}

				if (fileOutputStream != null)
				{
					fileOutputStream.close();
				}
			} catch (IOException e)
			{
				LogUtil.E(e);
				return null;
			}
		}

		// The path is built from datadir, so it is "null/..." if opening the asset threw before
		// datadir was set; only a failure while closing returns null.
		return datadir + "/" + assetsFileName;
	}


	/**
	 * 将double保留特定数目的小数
	 *
	 * @param ld                 那个double
	 * @param decimalDigitsCount 需要保留的小数数目
	 * @return 得到结果
	 */
	public static double toWantedDecimal(double ld, int decimalDigitsCount)
	{
		// new BigDecimal(double) keeps the exact binary value, so the half-up rounding sees it.
		// For example, 2.675 is stored as slightly less and rounds to 2.67 with two digits, while
		// 2.5 rounds to 3 with zero digits.
		BigDecimal mb = new BigDecimal(ld);
		return mb.setScale(decimalDigitsCount, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 获取控件在屏幕上的绝对坐标
	 *
	 * @param view 那个控件
	 * @return 0为X坐标，1为Y坐标
	 */
	public static int[] getAbsolutePosition(View view)
	{
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return location;
	}

	/**
	 * 测量控件的宽高
	 *
	 * @param view 那个控件
	 * @return 0为宽，1为高
	 */
	public static int[] getViewMeasure(View view)
	{
		// UNSPECIFIED specs with size 0 let the view report its own wanted size. This overwrites
		// any earlier measured size, so it can be used on views not yet laid out.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
	}

	/**
	 * 获取控件居中显示在屏幕上时的位置
	 *
	 * @param view 那个控件
	 * @return 依次为左、上、右、下
	 */
	public static int[] getWindowPosition(View view)
	{
		// Index 0 is left, 1 top, 2 right, 3 bottom. For a 1080x1920 screen and a 300x200 view:
		// centre 540/960, left 390, right 690, top 860, bottom 1060. With odd sizes, integer
		// halving makes right minus left one less than the width.
		int[] position = new int[4];
		int screenWidth = getDisplayMetrics().widthPixels;
		int screenHeight = getDisplayMetrics().heightPixels;
		int[] measure = getViewMeasure(view);
		int centerX = screenWidth / 2;
		position[0] = centerX - measure[0] / 2;
		position[2] = centerX + measure[0] / 2;
		int centerY = screenHeight / 2;
		position[1] = centerY - measure[1] / 2;
		position[3] = centerY + measure[1] / 2;
		return position;
	}

	/**
	 * Moves the task to the back at once, then again after 500 ms through MainThreadHandler. Each
	 * attempt catches and logs its own Throwable, so a failed first call does not stop the delayed
	 * one.
	 */
	public static void moveTaskToBack(Activity UI)
	{
		try
		{
			UI.moveTaskToBack(true);
		} catch (Throwable e)
		{
			LogUtil.E(e);
		}
		MainThreadHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					UI.moveTaskToBack(true);
				} catch (Throwable e)
				{
					LogUtil.E(e);
				}
			}
		}, 500);
	}

	public static String[] splitMyString(String s)
	{
		// "_xYz_" has no regex metacharacters, so it splits on the literal separator; String.split
		// drops trailing empty strings, so "a_xYz_" gives ["a"].
		return s.split("_xYz_");
	}

	/**
	 * @param values 写入的东西
	 * @return 用分隔符拼接后的字串
	 */
	public static String concatMyStrings(String... values)
	{
		// GHIJMNO_xYz_LMNOPQ_xYz_lkjhgf_xYz_LKJASDS_xYz_Sf
		String value = "";
		// Each value is followed by the separator, and the last one is cut off below: ("a","b")
		// gives "a_xYz_b_xYz_", then "a_xYz_b". A null element becomes "null". With no arguments
		// lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
		for (String val : values)
		{
			value += val + "_xYz_";
		}
		value = value.substring(0, value.lastIndexOf("_xYz_"));
		return value;
	}

	public static void install(File file)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// From Android 7 the URI from FileUtil is granted for reading to the receiving installer
		// through this flag; on older versions it is not added.
		if (VerUtil.isOverAndroid7_N())
		{
			// 注意加入读权限
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(FileUtil.getUriFromFile(file), "application/vnd.android.package-archive");
		try
		{
			// A missing handler or any other launch exception is logged, not rethrown.
			App.get().startActivity(intent);
		} catch (Exception e)
		{
			LogUtil.E(e);
		}
	}

	/**
	 * 对List进行浅拷贝
	 *
	 * @param ts 要复制的List
	 * @return 得到一个复制的List
	 */
	public static <T> List<T> getListCopy(List<T> ts)
	{
		// A null list gives null, not an empty list; the copy shares element objects with the
		// source.
		if (ts == null)
		{
			return null;
		}
		List<T> ret = new ArrayList<>();
		for (T t : ts)
		{
			ret.add(t);
		}
		return ret;
	}


	/**
	 * 跳转到应用市场
	 */
	public static void jumpToAppMarket()
	{
		// The market scheme with the app's own package id opens its store page; if no store app
		// handles it, the error is only logged.
		Uri mUri = Uri.parse("market://details?id=" + App.get().getPackageName());
		Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
		try
		{
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.get().startActivity(mIntent);
		} catch (Exception e)
		{
			LogUtil.E(e);
		}
	}

	public static List<Integer> getResourceArraysIDs(int resourceId)
	{
		TypedArray ta = App.get().getResources().obtainTypedArray(resourceId);
		List<Integer> ret = new ArrayList<>();
		for (int i = 0; i < ta.length(); i++)
		{
			// An entry that is not a resource reference yields -1, keeping list positions aligned
			// with the array.
			ret.add(ta.getResourceId(i, -1));
		}
		return ret;
	}

	public static List<String> getResourceArraysStrings(int resourceId)
	{
		// Arrays.asList returns a fixed-size list, so add or remove on it throws
		// UnsupportedOperationException.
		return Arrays.asList(App.get().getResources().getStringArray(resourceId));
	}

	/**
	 * 设置TextView使用字体库的
	 *
	 * @param textView 想设置的TextView
	 */
	public static void setTypeface(TextView textView)
	{
		// Every overload loads the same bundled font asset with Typeface.createFromAsset on each
		// call; the text overloads also set the text afterwards.
		Typeface typeface = Typeface.createFromAsset(App.get().getAssets(), "font/mrkxgdt.ttf");
		textView.setTypeface(typeface);
	}

	public static void setTypeface(TextView textView, String text)
	{
		Typeface typeface = Typeface.createFromAsset(App.get().getAssets(), "font/mrkxgdt.ttf");
		textView.setTypeface(typeface);
		textView.setText(text);
	}

	/**
	 * 设置Button使用字体库的
	 *
	 * @param button 想设置的Button
	 */
	public static void setTypeface(Button button)
	{
		Typeface typeface = Typeface.createFromAsset(App.get().getAssets(), "font/mrkxgdt.ttf");
		button.setTypeface(typeface);
	}

	public static void setTypeface(Button button, String text)
	{
		Typeface typeface = Typeface.createFromAsset(App.get().getAssets(), "font/mrkxgdt.ttf");
		button.setTypeface(typeface);
		button.setText(text);
	}

	public static int getColor(int id)
	{
		// The two-argument getColor with a null theme needs API 23 or later.
		return App.get().getResources().getColor(id, null);
	}

	public static String[] separatorSplit(String s)
	{
		return s.split("_xYz_");
	}

	public static String separatorConcat(Object... objects)
	{
		// GHIJMNO_xYz_LMNOPQ_xYz_lkjhgf_xYz_LKJASDS_xYz_Sf
		String value = "";
		for (Object obj : objects)
		{
			// Same join as concatMyStrings, but each object goes through string concatenation, so
			// numbers and nulls become their text forms; zero arguments throw the same way.
			value += obj + "_xYz_";
		}
		value = value.substring(0, value.lastIndexOf("_xYz_"));
		return value;
	}

	public static void activityExitAnim(Activity activity)
	{
		// overridePendingTransition only takes effect when called right after finish() or
		// startActivity(); 0 means no animation for the other side.
		activity.overridePendingTransition(0, R.anim.activity_exit);
	}

	public static void activityEnterAnim(Activity activity)
	{
		activity.overridePendingTransition(R.anim.activity_enter, 0);
	}


	/**
	 * 复制内容到剪切板
	 *
	 * @param content 要复制的内容
	 */
	public static void copy(CharSequence content)
	{
		// "text/plain" is passed as the clip's user-visible label, not as a MIME type.
		ClipboardManager cm = (ClipboardManager) App.get().getSystemService(Context.CLIPBOARD_SERVICE);
		// 将文本内容放到系统剪贴板里。
		cm.setPrimaryClip(ClipData.newPlainText("text/plain", content));
	}

	/**
	 * 读取剪切板的内容
	 */
	public static void paste()
	{
		ClipboardManager cm = (ClipboardManager) App.get().getSystemService(Context.CLIPBOARD_SERVICE);
		// 从剪切板获取数据。
		ClipData clipData = cm.getPrimaryClip();
		if (clipData != null && clipData.getItemCount() > 0)
		{
			ClipData.Item item = clipData.getItemAt(0);
			CharSequence text = item.getText();

		}
	}

	// 将字串中"U+XXXXX"形式的编码转换为对应的字符
	public static String turnUnicode(String uniCode)
	{
		StringBuilder builder = new StringBuilder(uniCode);
		for (int i = 0; i < builder.length(); i++)
		{
			char c = builder.charAt(i);
			// A match needs 'U', '+', then exactly five hex digits. "U+1F600" becomes one code
			// point (two chars as a surrogate pair), and "U+00041" becomes "A". A four-digit form
			// like "U+0041" is only converted if a fifth hex digit follows.
			if (c == 'U')
			{
				if (i + 1 < builder.length())
				{
					char next = builder.charAt(i + 1);
					if (next == '+' && i + 7 <= builder.length() && builder.substring(i + 2, i + 7).matches("[0-9A-Fa-f]{5}"))
					{
						String substring = builder.substring(i + 2, i + 7);
						String s = new String(Character.toChars(Integer.parseInt(substring, 16)));
						// The seven matched chars are replaced in place and the loop goes on from
						// i + 1, so a converted 'U' is not parsed again.
						builder.replace(i, i + 7, s);
					}
				}
			}
		}
		return builder.toString();
	}

	/**
	 * 发起添加QQ群流程
	 *
	 * @param key 群的key
	 * @return 调起手Q是否成功
	 */
	public static boolean joinQQGroup(String key)
	{
		String url;
		url = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key;

		Intent intent = new Intent();
		intent.setData(Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			// true only means the intent for the key's custom-scheme URL was accepted; any
			// exception shows a toast and returns false.
			App.get().startActivity(intent);
			return true;
		} catch (Exception e)
		{
			// 未安装手Q或安装的版本不支持
			ToastUtil.makeMyToast("未安装手机QQ或安装的版本不支持~_~");
			return false;
		}
	}

	/**
	 * 弹出系统的邮件编辑框，需要手机上有邮件APP
	 *
	 * @param emailAddress 收件地址
	 */
	public static void sendEmailSys(String emailAddress)
	{
		try
		{
			// ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle that scheme;
			// subject and body are fixed strings.
			Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
			intent.setData(Uri.parse("mailto:" + emailAddress));
			intent.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
			intent.putExtra(Intent.EXTRA_TEXT, "这是内容");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Only ActivityNotFoundException is caught here; other exceptions propagate to the
			// caller.
			App.get().startActivity(intent);
		} catch (ActivityNotFoundException e)
		{ // 其它异常可以不捕获
			ToastUtil.makeMyToast("手机没有安装邮件APP哦~");
			LogUtil.E(e);
		}
	}

	/**
	 * 获取在AndroidManifest中注册的元数据信息
	 *
	 * @param metaName meta-data中name的值
	 */
	public static String getManifestMetaValue(String metaName)
	{
		try
		{
			ApplicationInfo appInfo = App.get().getPackageManager().getApplicationInfo(App.get().getPackageName(), PackageManager.GET_META_DATA);
			// Only NameNotFoundException is caught and turned into null; a name absent from the
			// meta-data also gives null through Bundle.getString.
			return appInfo.metaData.getString(metaName);
		} catch (PackageManager.NameNotFoundException e)
		{
			LogUtil.E(e);
		}
		return null;
	}

	/**
	 * 获取当前进程名
	 */
	public static String getCurrentProcessName()
	{
		ActivityManager am = (ActivityManager) App.get().getSystemService(Context.ACTIVITY_SERVICE);
		int pid = android.os.Process.myPid();
		// Matches this process's pid against the running processes the system reports; null if
		// none matches.
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses())
		{
			if (info.pid == pid)
			{
				return info.processName;
			}
		}
		return null;
	}

	/**
	 * 简单判断手机号是否正确
	 *
	 * @param cellphone 要检测的手机号
	 * @return 手机号是否正确
	 */
	public static boolean isPhoneFormatCorrect(String cellphone)
	{
		if (TextUtils.isEmpty(cellphone))
		{
			return false;
		}
		// Only length and the leading "1" are checked: "13800000000" passes, "23800000000" fails,
		// and other characters are not checked for being digits.
		if (cellphone.length() != 11)
		{
			return false;
		}
		if (!cellphone.startsWith("1"))
		{
			return false;
		}
		return true;
	}

	/**
	 * 开始一个服务
	 */
	public static void startMyService(Class<?> serviceClass)
	{
		Intent intent = new Intent(App.get(), serviceClass);
		try
		{
			App.get().startService(intent);
		} catch (Exception e)
		{
			LogUtil.E(e);
		}
	}

	/**
	 * 开始一个前台服务(Android8.0)
	 */
	public static void startForegroundService(Class<?> serviceClass, String data)
	{
		Intent intent = new Intent(App.get(), serviceClass);
		if (data != null)
		{
			// The string travels under the extra "com.studyspace.extra.STRING", so the service
			// must read that exact key.
			intent.putExtra("com.studyspace.extra.STRING", data);
		}
		try
		{
			if (VerUtil.isOverAndroid8_O())
			{
				// From Android 8, startForegroundService requires the started service to call
				// startForeground soon after starting; launch failures are logged only.
				App.get().startForegroundService(intent);
			} else
			{
				App.get().startService(intent);
			}
		} catch (Exception e)
		{
			LogUtil.E(e);
		}
	}

	/**
	 * 在浏览器中打开网页
	 *
	 * @param string 网址链接
	 */
	public static void openNativeBrowser(String string)
	{
		Uri uri = Uri.parse(string);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			// Only ActivityNotFoundException is caught; a string with no browser handler is just
			// logged.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			App.get().startActivity(intent);
		} catch (ActivityNotFoundException e)
		{
			LogUtil.E(e);
		}
	}

	/**
	 * 下载File，下载完成弹出安装窗口
	 *
	 * @param context 使用方的活动
	 * @param url     下载的APK链接
	 */
	public static void justDownloadAndInstall(final Activity context, String url)
	{
		// The file name is the MD5 of the URL, so downloading the same URL again targets the same
		// APK path.
		String md5FileName = MD5.md5(url);
		final File apkDestFile = new File(App.get().getMyDir(), FileStorage.buildApkPath(md5FileName));
		HttpUtil.downloadFile(url, apkDestFile.getAbsolutePath(), new Callback.ProgressCallback<File>()
		{

			@Override
			public void onSuccess(File o)
			{
				// 申请安装权限后弹出安装界面
				PermUtil.requestOnly(context, Manifest.permission.REQUEST_INSTALL_PACKAGES);
				CommUtil.install(apkDestFile);
			}

			@Override
			public void onError(Throwable throwable, boolean b)
			{

			}

			@Override
			public void onCancelled(Callback.CancelledException e)
			{

			}

			@Override
			public void onFinished()
			{
				Toast.makeText(context, "下载完成！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onWaiting()
			{

			}

			@Override
			public void onStarted()
			{
				Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onLoading(long l, long l1, boolean b)
			{

			}
		});
	}
}
