/*
 * Starts a polling loop on DefaultThreadHandler when created. Each run fetches session uids over
 * HTTP, reports their count to SessionUpdateListener and reposts itself one minute later. Every
 * twentieth run, including the first, it fetches a random message and shows it in the foreground
 * notification. mCount is the shared state that spaces out those refreshes. onDestroy drops the
 * foreground state and removes the runnable, which stops the loop.
 */
package com.renbevia.studyspace.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renbevia.studyspace.async.DefaultThreadHandler;
import com.renbevia.studyspace.listener.SessionUpdateListener;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.NotifyUtil;

import java.util.List;

/**
 * 前台服务（Foreground service）
 * 也用于定时获取sessions和random消息
 */
public class ForegroundService extends Service {

    /**
     * One minute, used as the delay between polls.
     */
    private static final int GET_SESSIONS_INTERVAL = 1000 * 60 * 1;

    /** 默认间隔20分钟（GET_SESSIONS_INTERVAL间隔下）更新一次通知栏 */
    private static final int REFRESH_NOTIFICATION_INTERVAL = 1000 * 60 * 20;

    /**
     * Runs remaining before the next notification refresh. It starts at 0, so the first run shows
     * the notification at once.
     */
    private int mCount;
    private Runnable mPoll;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //every GET_SESSIONS_INTERVAL ms to get the sessions' uids
        DefaultThreadHandler.post(mPoll = new Runnable() {
            @Override
            public void run() {
                List<Integer> uids = HttpManager.get().getAllSessionUids();
                SessionUpdateListener.get().triggerOnSessionUpdateListener(uids.size());

                if (mCount == 0) {
                    // 1200000 / 60000 = 20. The decrement below then leaves 19, so after the first
                    // run the count reaches 0 again at the end of run 20 and triggers a refresh on
                    // runs 1, 21, 41 and so on.
                    mCount = REFRESH_NOTIFICATION_INTERVAL / GET_SESSIONS_INTERVAL;
                    String msg = HttpManager.get().getConstRandomMsg();
                    NotifyUtil.startForegroundNotification(ForegroundService.this, "自习空间", msg, null);
                }
                mCount--;
                // Reposting from inside run is what keeps the loop alive until onDestroy removes
                // mPoll.
                DefaultThreadHandler.postDelayed(this, GET_SESSIONS_INTERVAL);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopForeground(true);
        // The poll ends: removed on its own thread, so that a run going on now has reposted itself first.
        DefaultThreadHandler.post(() -> DefaultThreadHandler.remove(mPoll));
    }
}
