/*
 * Logs in again from credentials saved in preferences, through one shared instance created on the
 * first get() call. login() reads the four saved values and picks one account type. It passes the
 * matching credential to HttpManager.login with the other slots null. It reports the outcome as an
 * Enums.LoginState and does not throw.
 */
package com.renbevia.studyspace.controller;

import android.text.TextUtils;

import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.util.PrefUtil;
import com.renbevia.studyspace.zconst.Enums;

public class LoginController {
    private static LoginController sInstance;

    private LoginController() {
    }

    public static LoginController get() {
        if (sInstance == null) {
            sInstance = new LoginController();
        }
        return sInstance;
    }

    /**
     * Priority is phone, then WeChat, then QQ. A phone number only counts when its password is
     * also saved, so a saved phone with an empty password plus a saved WeChat id logs in with
     * WeChat.
     */
    public Enums.LoginState login() {
        String phoneNum = PrefUtil.getPref("com.studyspace.pref.ACC_PHONE");
        String pwd = PrefUtil.getPref("com.studyspace.pref.ACC_PWD");
        String wxOpenId = PrefUtil.getPref("com.studyspace.pref.ACC_WX");
        String qqOpenId = PrefUtil.getPref("com.studyspace.pref.ACC_QQ");
        Enums.AccType type = null;
        if (!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(pwd)) {
            type = Enums.AccType.Phone;
        } else if (!TextUtils.isEmpty(wxOpenId)) {
            type = Enums.AccType.Wechat;
        } else if (!TextUtils.isEmpty(qqOpenId)) {
            type = Enums.AccType.QQ;
        }
        if (type == null) {
            return Enums.LoginState.NoSavedAccount;
        }
        // Any exception from the login call is logged and reported as ErrorOccur. Reaching the end
        // means the call returned normally, which is reported as SUCCESS.
        try {
            if (type == Enums.AccType.Phone) {
                HttpManager.get().login(phoneNum,
                        null, null, pwd);
            } else if (type == Enums.AccType.Wechat) {
                HttpManager.get().login(null,
                        wxOpenId, null, null);
            } else if (type == Enums.AccType.QQ) {
                HttpManager.get().login(null,
                        null, qqOpenId, null);
            }
        } catch (Exception e) {
            LogUtil.E(e);
            return Enums.LoginState.ErrorOccur;
        }
        return Enums.LoginState.SUCCESS;
    }
}
