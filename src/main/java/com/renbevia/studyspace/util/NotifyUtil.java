/*
 * Posts Android notifications for chat messages, friend requests, general and system notices, and
 * builds the ongoing notification for a foreground service. The chat and friend-request helpers
 * run on ThreadPool because they fetch the sender through HttpManager and download an avatar
 * before posting. All posting goes through notifyTxtMsg, which builds the tap intent and then uses
 * NotificationCompat below Android 8 or a created channel on 8 and later. Notice ids decide
 * replacement: a new post with the same id replaces the one already shown.
 */
package com.renbevia.studyspace.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.ChatActivity;
import com.renbevia.studyspace.activity.PersonInfoActivity;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.zconst.Config;
import com.renbevia.studyspace.zconst.Enums;

public class NotifyUtil {

    /**
     * Fixed ids, so each new general or system notice replaces the previous one of that kind; chat
     * messages use the sender's id instead.
     */
    private static final int NORMAL_NOTICE_ID = 11001;
    private static final int SYSTEM_NOTICE_ID = 11002;
    private static final int FOREGROUND_NOTICE_ID = 11003;

    /**
     * On Android 8 and later each id becomes a channel the user sees under the paired name.
     */
    private static final String CHAT_MSG_CHANNEL_ID = "chat_msg_id";
    private static final String CHAT_MSG_CHANNEL_NAME = "聊天消息";
    private static final String NORMAL_NOTICE_CHANNEL_ID = "normal_notice_id";
    private static final String NORMAL_NOTICE_CHANNEL_NAME = "一般通知";
    private static final String SYSTEM_NOTICE_CHANNEL_ID = "sys_notice_id";
    private static final String SYSTEM_NOTICE_CHANNEL_NAME = "系统通知";
    private static final String FOREGROUND_CHANNEL_ID = "foreground_id";
    private static final String FOREGROUND_CHANNEL_NAME = "前台通知栏";

    /**
     * Obtained once when the class is first used, so App.get() must already be set up.
     */
    private static final NotificationManager NOTIFY_MGR = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);

    public static void notifyComingChatMsg(ChatRecord msg) {
        ThreadPool.execute(() -> {
            // If the sender cannot be fetched, the message produces no notification.
            UserBriefVo user = HttpManager.get().getBriefUser(msg.fuid);
            if (user == null) {
                return;
            }
            // Falls back to the launcher icon whenever the circular avatar comes back null.
            Bitmap icon = BitmapUtil.toCircle(getBitmapFromUrl(user.getIcon()));
            if (icon == null) {
                icon = BitmapUtil.getBitmapByResId(R.mipmap.ic_launcher_rround);
            }

            String nick = user.getNick();
            String content = "";
            // valueOf throws if mediaType is not a constant name; types other than these three
            // leave the content empty.
            switch (Enums.MultimediaType.valueOf(msg.mediaType)) {
                case TXT:
                    content = msg.data;
                    break;
                case IMAGE:
                    content = "[图片]";
                    break;
                case VOICE:
                    content = "[语音]";
                    break;
            }

            // The sender id serves as both notice id and intent extra, so each sender keeps one
            // notification, replaced by newer messages, and tapping it opens ChatActivity for that
            // sender.
            notifyChatMsg(msg.fuid, icon, nick, content, ChatActivity.class, msg.fuid);
        });
    }

    public static void notifyFriendRequestMsg(Integer posterUserId) {
        ThreadPool.execute(() -> {
            UserBriefVo poster = HttpManager.get().getBriefUser(posterUserId);
            if (poster == null) {
                return;
            }
            Bitmap icon = BitmapUtil.toCircle(getBitmapFromUrl(poster.getIcon()));
            if (icon == null) {
                icon = BitmapUtil.getBitmapByResId(R.mipmap.ic_launcher_rround);
            }
            // 这里发起人的userId方便点击后好友信息页面展示信息
            notifyNormalNoticeMsg(icon, "请求添加你为好友", poster.getNick(), PersonInfoActivity.class, posterUserId);
        });
    }

    /**
     * icon may be a full URL or a resource-server path; a null icon or a failed download both fall
     * back to the launcher icon.
     */
    public static void notifyNormalNoticeIconMsg(String icon, String title, String content, Class<?> cls, Integer notifyObjId) {
        ThreadPool.execute(() -> {

            Bitmap iconBmp = null;
            if (icon != null) {
                iconBmp = getBitmapFromUrl(icon);
            }

            if (icon == null || iconBmp == null) {
                iconBmp = BitmapUtil.getBitmapByResId(R.mipmap.ic_launcher_rround);
            }

            notifyNormalNoticeMsg(iconBmp, title, content, cls, notifyObjId);
        });
    }

    /**
     * 发布普通通知
     */
    public static void notifyNormalNoticeMsg(Bitmap icon, String title, String content, Class<?> cls, Integer notifyObjId) {
        notifyTxtMsg(NORMAL_NOTICE_ID, NORMAL_NOTICE_CHANNEL_ID, NORMAL_NOTICE_CHANNEL_NAME, icon, title, content, cls, notifyObjId);
    }

    /**
     * 发布系统通知
     */
    public static void notifySystemNoticeMsg(String title, String content, Class<?> cls, Integer notifyObjId) {
        // Always shows the launcher icon as the large icon.
        notifyTxtMsg(SYSTEM_NOTICE_ID, SYSTEM_NOTICE_CHANNEL_ID, SYSTEM_NOTICE_CHANNEL_NAME, BitmapUtil.getBitmapByResId(R.mipmap.ic_launcher_rround), title, content, cls, notifyObjId);
    }

    public static void startForegroundNotification(Service service, String title, String content, Class<?> cls) {
        // Must be called from the service being promoted; the notification uses
        // FOREGROUND_NOTICE_ID.
        service.startForeground(FOREGROUND_NOTICE_ID, genForegroundNotification(title, content, cls));
    }

    public static void cancel(int noticeId) {
        NOTIFY_MGR.cancel(noticeId);
    }

    public static void cancelAll() {
        NOTIFY_MGR.cancelAll();
    }

    /**
     * Builds an ongoing, not auto-cancelled notification; a null cls gives an intent with no
     * target.
     */
    private static Notification genForegroundNotification(String title, String content, Class<?> cls) {
        Intent intent = new Intent();
        if (cls != null) {
            intent = new Intent(App.get(), cls);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(App.get(), RandomUtil.nextInt(1, 10000),
                intent, PendingIntent.FLAG_IMMUTABLE);

        // Below Android 8 the compat builder is used; channels only exist from 8 on.
        if (!VerUtil.isOverAndroid8_O()) {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(App.get(), FOREGROUND_CHANNEL_ID);
            return builder.setWhen(System.currentTimeMillis())
                    .setContentText(content)
                    .setContentTitle(title)
                    .setSmallIcon(R.mipmap.notification_small_icon)
                    .setLargeIcon(BitmapUtil.getBitmapByResId(R.mipmap.ic_launcher_rround))
                    .setTicker(title + ":" + content)
                    .setOngoing(true).setAutoCancel(false)
                    .setContentIntent(pendingIntent).build();
        } else {
            // This channel is created with high importance, while the notice channels in
            // notifyTxtMsg use default importance.
            NotificationChannel notificationChannel = new NotificationChannel(FOREGROUND_CHANNEL_ID,
                    FOREGROUND_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            NOTIFY_MGR.createNotificationChannel(notificationChannel);
            Notification.Builder notificationBuilder =
                    new Notification.Builder(App.get(), FOREGROUND_CHANNEL_ID);
            return notificationBuilder
                    .setWhen(System.currentTimeMillis())
                    .setContentText(content)
                    .setContentTitle(title)
                    .setSmallIcon(R.mipmap.notification_small_icon)
                    .setLargeIcon(BitmapUtil.getBitmapByResId(R.mipmap.ic_launcher_rround))
                    .setTicker(title + ":" + content)
                    .setOngoing(true).setAutoCancel(false)
                    .setContentIntent(pendingIntent).build();
        }
    }

    private static void notifyChatMsg(int noticeId, Bitmap icon, String title, String content, Class<?> destClass, Integer notifyObjId) {
        notifyTxtMsg(noticeId, CHAT_MSG_CHANNEL_ID, CHAT_MSG_CHANNEL_NAME, icon, title, content, destClass, notifyObjId);
    }

    /**
     * Shared poster for every non-foreground notification; notifyObjId is only attached when cls
     * is given, under the "com.studyspace.extra.INT" key that the target activity reads.
     */
    private static void notifyTxtMsg(int noticeId, String channelId, String channelName, Bitmap icon, String title, String content, Class<?> cls, Integer notifyObjId) {
        Intent intent = new Intent();
        if (cls != null) {
            intent = new Intent(App.get(), cls);
            if (notifyObjId != null) {
                intent.putExtra("com.studyspace.extra.INT", notifyObjId);
            }
        }
        // Intent matching ignores extras, so a distinct request code keeps each notification's
        // PendingIntent apart instead of reusing one created for another target id.
        int requestCode = RandomUtil.nextInt(1, 10000);
        PendingIntent pendingIntent = PendingIntent.getActivity(App.get(), requestCode,
                intent, PendingIntent.FLAG_IMMUTABLE);

        if (!VerUtil.isOverAndroid8_O()) {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(App.get(), channelId);
            builder.setSmallIcon(R.mipmap.notification_small_icon);
            builder.setLargeIcon(icon);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setTicker(title + ":" + content);
            builder.setAutoCancel(true);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(pendingIntent);
            NOTIFY_MGR.notify(noticeId, builder.build());
        } else {
            // The channel is recreated on every post; creating an existing id again does not
            // change its importance.
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, channelName,
                            NotificationManager.IMPORTANCE_DEFAULT);
            NOTIFY_MGR.createNotificationChannel(notificationChannel);
            Notification.Builder notificationBuilder =
                    new Notification.Builder(App.get(), channelId);
            notificationBuilder.setSmallIcon(R.mipmap.notification_small_icon);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(content);
            notificationBuilder.setTicker(title + ":" + content);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setWhen(System.currentTimeMillis());
            notificationBuilder.setContentIntent(pendingIntent);
            NOTIFY_MGR.notify(noticeId, notificationBuilder.build());
        }
    }

    /**
     * icon的路径可能是完整url，也可能是资源服务器上的相对路径
     */
    private static Bitmap getBitmapFromUrl(String iconPath) {
        // Any path containing "http" anywhere is taken as a full URL; all others get the resource
        // server prefix.
        if (iconPath.contains("http")) {
            return BitmapUtil.getBitmapFromUrl(iconPath);
        } else {
            return BitmapUtil.getBitmapFromUrl(Config.getResServer() + iconPath);
        }
    }

}
