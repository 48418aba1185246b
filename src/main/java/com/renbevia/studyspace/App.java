package com.renbevia.studyspace;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.renbevia.studyspace.controller.QQWXController;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.xmpp.XmppManager;

import org.xutils.x;

import java.io.File;

public class App extends Application {
    private static App sInstance;

    public static App get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        x.Ext.init(this);
        SDKInitializer.initialize(this);
        XmppManager.get().init();
        QQWXController.get().initTencent();

        // A crash is written to the log folder, where DebugActivity and FeedbackActivity read it.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            LogUtil.F("crash", e);
            if (handler != null) {
                handler.uncaughtException(thread, e);
            }
        });
    }

    /**
     * The root of the app's own files; FileStorage paths are relative to it.
     */
    public File getMyDir() {
        return getFilesDir();
    }
}
