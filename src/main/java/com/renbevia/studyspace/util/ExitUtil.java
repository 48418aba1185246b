/*
 * Groups the app's exit steps. beforeExitShouldDo runs RoomController's checkNormalSeatExit,
 * disconnects XMPP, stops ForegroundService, reports process end to Umeng analytics and clears
 * notifications. The other two methods pass straight through to AppManager.
 */
package com.renbevia.studyspace.util;

import android.content.Intent;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.AppManager;
import com.renbevia.studyspace.controller.RoomController;
import com.renbevia.studyspace.service.ForegroundService;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.umeng.analytics.MobclickAgent;

public class ExitUtil {
    // 准备退出前应该执行的操作
    public static void beforeExitShouldDo() {
        RoomController.get().checkNormalSeatExit();
        XmppManager.get().disconnect();
        Intent service = new Intent(App.get(), ForegroundService.class);
        App.get().stopService(service);
        MobclickAgent.onKillProcess(App.get());

        // Notifications are cleared last, after the service that may have posted them has been
        // asked to stop.
        NotifyUtil.cancelAll();
    }

    public static void finishAllActivityExcept(Class<?> exceptActivityCls) {
        AppManager.finishAllActivityExcept(exceptActivityCls);
    }

    public static void killApp() {
        AppManager.killApp();
    }

}
