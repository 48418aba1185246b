package com.renbevia.studyspace.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.QQWXController;
import com.renbevia.studyspace.dlg.PointsGotDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.zconst.Enums;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 分享工具类
 */
public class ShareUtil {

	private static final String PREF_SHARE_DATE = "com.studyspace.pref.SHARE_DATE";

	/** 分享到微信时缩略图的尺寸 */
	private static final int WX_THUMB_SIZE = 100;

	/**
	 * 构造事务
	 * 
	 * @param type
	 * @return
	 */
	private static String buildTransaction(String type) {
		// Produces the type followed by the current milliseconds, or just the milliseconds when
		// type is null. Two calls with the same type in the same millisecond get the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 分享到QQ好友
	 * 
	 * @param activity
	 * @param title
	 * @param summary
	 * @param imageUrl
	 * @param targetUrl
	 */
	public static void shareToQQ(Activity activity, String title, String summary, String imageUrl, String targetUrl) {
		// QQ is initialised again before every QQ share.
		QQWXController.get().initQQ();
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		bundle.putString("imageUrl", imageUrl);
		// 这条分享消息被好友点击后的跳转URL
		bundle.putString("targetUrl", targetUrl);
		QQWXController.get().shareToQQ(activity, bundle);
	}

	/**
	 * 分享图片到QQ好友
	 * 
	 * @param activity
	 * @param file
	 */
	public static void shareToQQImage(Activity activity, File file) {
		QQWXController.get().initQQ();
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 5);
		bundle.putString("imageLocalUrl", file.getAbsolutePath());
		QQWXController.get().shareToQQ(activity, bundle);
	}

	/**
	 * 分享到QQ空间
	 * 
	 * @param activity
	 * @param title
	 * @param summary
	 * @param targetUrl
	 * @param list
	 */
	public static void shareToQZone(Activity activity, String title, String summary, String targetUrl, ArrayList<String> list) {
		QQWXController.get().initQQ();
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 1);
		bundle.putString("title", title);
		bundle.putString("summary", summary);
		// 这条分享消息被好友点击后的跳转URL
		bundle.putString("targetUrl", targetUrl);
		// 分享的图片列表
		bundle.putStringArrayList("imageUrl", list);
		QQWXController.get().shareToQZone(activity, bundle);
	}

	/**
	 * 发布到QQ空间
	 * 
	 * @param activity
	 * @param list
	 */
	public static void publishToQZoneImage(Activity activity, ArrayList<String> list) {
		QQWXController.get().initQQ();
		Bundle bundle = new Bundle();
		bundle.putInt("req_type", 3);
		// 设置图片在手机本地的地址列表
		bundle.putStringArrayList("imageUrl", list);
		QQWXController.get().publishToQZone(activity, bundle);
	}

	/**
	 * 分享文字到微信好友/朋友圈
	 * 
	 * @param content 分享文本
	 * @param scene 分享场景<br/>
	 *        <ul>
	 *        SendMessageToWX.Req.WXSceneSession 微信朋友
	 *        SendMessageToWX.Req.WXSceneTimeline 微信朋友圈
	 *        SendMessageToWX.Req.WXSceneFavorite 微信收藏
	 *        </ul>
	 */
	public static void shareToWXText(String content, int scene) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = content;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = content;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 用于唯一标识一个请求
		req.transaction = buildTransaction("wx_share_text");
		req.message = msg;
		req.scene = scene;
		QQWXController.get().shareToWXReq(req);
	}

	/**
	 * 分享位图到微信好友/朋友圈
	 * 
	 * @param image 图片
	 * @param scene 分享场景<br/>
	 *        <ul>
	 *        SendMessageToWX.Req.WXSceneSession 微信朋友
	 *        SendMessageToWX.Req.WXSceneTimeline 微信朋友圈
	 *        SendMessageToWX.Req.WXSceneFavorite 微信收藏
	 *        </ul>
	 */
	public static void shareToWXImage(Bitmap image, int scene) {
		// 用WXImageObject对象初始化一个WXMediaMessage对象
		WXImageObject imgObj = new WXImageObject(image);
		// 创建一个WXMediaMessage对象，用于封装各种消息对象，图片消息
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// 设置消息的缩略图
		Bitmap thumb = Bitmap.createScaledBitmap(image, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
		// The source bitmap is recycled as soon as the thumbnail exists. Callers must not draw or
		// reuse it after this call.
		image.recycle();
		msg.thumbData = BitmapUtil.bitmap2Bytes(thumb);
		// 生成对应WXMediaMessage的Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 用于唯一标识一个请求
		req.transaction = buildTransaction("wx_share_image");
		req.message = msg;
		req.scene = scene;
		QQWXController.get().shareToWXReq(req);
	}

	/**
	 * 分享指定文件（图片）到微信好友/朋友圈
	 * 
	 * @param file 图片文件
	 * @param scene 分享场景<br/>
	 *        <ul>
	 *        SendMessageToWX.Req.WXSceneSession 微信朋友
	 *        SendMessageToWX.Req.WXSceneTimeline 微信朋友圈
	 *        SendMessageToWX.Req.WXSceneFavorite 微信收藏
	 *        </ul>
	 */
	public static void shareToWXImage(File file, int scene) {
		// 用WXImageObject对象初始化一个WXMediaMessage对象
		WXImageObject imgObj = new WXImageObject();
		// The full image is sent by file path. Only the thumbnail is decoded into memory here.
		imgObj.setImagePath(file.getAbsolutePath());
		// 创建一个WXMediaMessage对象，用于封装各种消息对象，图片消息
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// 设置消息的缩略图
		Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
		// The decoded full bitmap exists only to build the thumbnail and is recycled on the next
		// line, unless it is already thumbnail size and so is the thumbnail itself.
		Bitmap thumb = Bitmap.createScaledBitmap(image, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
		if (thumb != image) image.recycle();
		msg.thumbData = BitmapUtil.bitmap2Bytes(thumb);
		// 生成对应WXMediaMessage的Req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 用于唯一标识一个请求
		req.transaction = buildTransaction("wx_share_image");
		req.message = msg;
		req.scene = scene;
		QQWXController.get().shareToWXReq(req);
	}

	/**
	 * 发送网页到微信好友/朋友圈
	 * 
	 * @param title 分享标题
	 * @param description 分享描述
	 * @param thumb 缩略图
	 * @param webpageUrl 目标页面URL
	 * @param scene 分享场景<br/>
	 *        <ul>
	 *        SendMessageToWX.Req.WXSceneSession 微信朋友
	 *        SendMessageToWX.Req.WXSceneTimeline 微信朋友圈
	 *        SendMessageToWX.Req.WXSceneFavorite 微信收藏
	 *        </ul>
	 */
	public static void shareToWXWeb(String title, String description, Bitmap thumb, String webpageUrl, int scene) {
		// 初始化一个 WXWebpageObject，填 url
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageUrl;
		// 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// The caller's thumb is compressed as given. It is neither scaled nor recycled here.
		msg.thumbData = BitmapUtil.bitmap2Bytes(thumb);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 用于唯一标识一个请求
		req.transaction = buildTransaction("wx_share_web");
		req.message = msg;
		req.scene = scene;
		QQWXController.get().shareToWXReq(req);
	}

	/**
	 * 调起系统分享
	 * 
	 * @param content
	 * @param file
	 */
	@SuppressWarnings({ "squid:S1149", "squid:S1199", "deprecation" })
	public static void shareSystem(String content, File file) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// With a file, the image goes in EXTRA_STREAM. EXTRA_TEXT is added in both cases.
		if (null != file) {
			// 分享图片
			shareIntent.setType("image/*");
			// 设置图片URI
			shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, FileUtil.getUriFromFile(file));
		} else {
			// 分享文本
			shareIntent.setType("text/plain");
		}
		// 分享邮件情况下，设置邮件的主题
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "选择分享方式");
		// 设置分享到的内容
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		// 在新任务中启动
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Starting an activity from the application context requires the FLAG_ACTIVITY_NEW_TASK
		// set above.
		App.get().startActivity(shareIntent);
	}

	/**
	 * 每日首次分享增加积分
	 * 
	 * @param activity
	 */
	public static void handleSharePoints(Activity activity) {
		String today = DateUtil.getTodayDatePart();
		// On the first share ever, this is null, which counts as not shared today.
		String date = PrefUtil.getPref(PREF_SHARE_DATE);
		// 已分享
		if (today.equals(date)) {
			// The activity finishes on both paths: immediately here, or when the points dialog is
			// dismissed.
			activity.finish();
		}
		// 未分享（增加积分并写入分享标记）
		else {
			// The 5 points shown in the dialog must match the 5 requested below.
			PointsGotDlg dialog = new PointsGotDlg(activity, 5);
			dialog.setOnDismissListener(dialog1 -> activity.finish());
			dialog.show();
			// The points request runs on a pool thread so the network call stays off the main
			// thread.
			ThreadPool.execute(() -> {
				HttpManager.get().increasePoints(5, Enums.PointsReasonType.SHARE.name());
			});
			// Today's date is saved right away, not after the request succeeds. A failed request
			// is therefore not retried the same day.
			PrefUtil.savePref(PREF_SHARE_DATE, today);
		}
	}
}
