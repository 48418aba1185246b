/*
 * Keeps the signed-in user, their id and the city address list in static fields so other classes
 * can read them without reloading. The cache methods fill missing values on the thread pool,
 * reading the saved id from preferences and fetching data over HTTP. The getters kill the app and
 * return a placeholder while a value is still null, so the matching cache call must have finished
 * first. keepConnected starts a background login when the XMPP connection is missing or closed.
 */
package com.renbevia.studyspace.task;

import com.renbevia.studyspace.AppManager;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.LoginController;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.CityAddrVo;
import com.renbevia.studyspace.svo.UserVo;
import com.renbevia.studyspace.util.PrefUtil;
import com.renbevia.studyspace.xmpp.XmppManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 存储CUR_USER和CUR_UID，让其他有需要的类取
 */
public class CacheTask {
    public static UserVo CUR_USER;
    private static Integer CUR_UID;
    private static List<CityAddrVo> CITY_ADDR_LIST;

    public static void setMyUser(UserVo me) {
        CUR_USER = me;
    }

    public static void setMyUID(Integer myuid) {
        CUR_UID = myuid;
    }

    public static void setCityAddrList(List<CityAddrVo> cityAddrs) {
        CITY_ADDR_LIST = cityAddrs;
    }

    public static UserVo getMyUser() {
        // A null value means the cache was never filled or was cleared; the app is killed and an
        // empty placeholder returned instead of null.
        if (CUR_USER == null) {
            AppManager.killApp();
            return new UserVo();
        }

        return CUR_USER;
    }

    public static Integer getMyUID() {
        if (CUR_UID == null) {
            AppManager.killApp();
            return 0;
        }

        return CUR_UID;
    }

    public static List<CityAddrVo> getCityAddrList() {
        if (CITY_ADDR_LIST == null) {
            AppManager.killApp();
            return new ArrayList<>();
        }

        return CITY_ADDR_LIST;
    }

    /**
     * 缓存当前user
     */
    public static void cacheCurUser() {
        // Either value missing reloads both, since the user is fetched by the id just read from
        // preferences.
        if (CUR_USER == null || CUR_UID == null) {
            ThreadPool.execute(() -> {
                CUR_UID = PrefUtil.getIntPref("com.studyspace.pref.UID");
                CUR_USER = HttpManager.get().getUser(CUR_UID);
            });
        }
    }

    /**
     * 缓存所有的城市名称
     */
    public static void cacheCityAddrs() {
        if (CITY_ADDR_LIST == null) {
            ThreadPool.execute(() -> CITY_ADDR_LIST = HttpManager.get().getAllCityAddrs());
        }
    }

    /**
     * 保持XMPP TCP连接
     */
    public static void keepConnected() {
        XmppManager.IXmppManager manager = XmppManager.get();
        XMPPTCPConnection connection = manager.getConnection();
        if (connection == null || !connection.isConnected()) {
            ThreadPool.execute(() -> LoginController.get().login());
        }
    }
}
