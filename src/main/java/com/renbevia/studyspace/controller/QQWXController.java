/*
 * Drives QQ and WeChat login, account binding and sharing through the Tencent SDKs, held in one
 * shared instance. initTencent must run first, because it creates mWXApi and mTencent, which every
 * later call uses. Login results come back asynchronously: WeChat through handleWXIntent and
 * handleLoginWXData, QQ through the activity-result handlers. Both paths end in registerOrLogin,
 * which registers the account when needed and then logs in through HttpManager. Server work runs
 * on ThreadPool, and mIsQQWXRegisterSuccess carries the result of the last registration attempt
 * between calls.
 */
package com.renbevia.studyspace.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.activity.BindPhoneActivity;
import com.renbevia.studyspace.activity.MainActivity;
import com.renbevia.studyspace.async.DefaultThreadHandler;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.listener.AbsQQIUiListener;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.receiver.WXAppReceiver;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.HttpUtil;
import com.renbevia.studyspace.util.JacksonUtil;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.util.ShareUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.zconst.Const;
import com.renbevia.studyspace.zconst.Enums;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQWXController {
    /**
     * Prefix for the WeChat request state. loginWX(WX_BIND_PHONE) produces a state that starts
     * with it, which makes handleLoginWXData bind the WeChat id to the current user instead of
     * logging in.
     */
    public static final String WX_BIND_PHONE = "WX_BIND_PHONE";
    /**获取Token URL*/
    private static final String URL_GET_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token";
    /**获取用户信息URL*/
    private static final String URL_GET_USERINFO = "https://api.weixin.qq.com/sns/userinfo";

    private static final int TRY_CNT = 15;//QQ尝试初始化最多次数

    private static QQWXController sInstance;
    /**
     * Set once the permission call in initQQ succeeds, after which later initQQ calls return at
     * once.
     */
    private boolean mTencentQQInitSuccess;
    /**
     * Failures counted by the initQQ retry loop; reset to 0 on success.
     */
    private int mHaveTryTimes = 0;
    private Tencent mTencent;
    private IWXAPI mWXApi;
    /**
     * Null until registerOrLogin first tries to register, true after a successful registration and
     * false after a failed one. A false value forces the next registerOrLogin to register again
     * even if the account already exists.
     */
    private Boolean mIsQQWXRegisterSuccess;

    private QQWXController() {
    }

    public static QQWXController get() {
        if (sInstance == null) {
            sInstance = new QQWXController();
        }
        return sInstance;
    }

    /**
     * Registers a receiver for the WeChat refresh broadcast, then creates and registers the WeChat
     * API. It then creates the QQ Tencent instance with the app's file provider authority.
     */
    public void initTencent() {
        initQQ();
        App.get().registerReceiver(new WXAppReceiver(),
                new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

        mWXApi = WXAPIFactory.createWXAPI(App.get(),
                "YOUR_WX_APP_ID");
        mWXApi.registerApp("YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", App.get(), Const.FILE_PROVIDER_AUTHORITY);
    }

    /**
     * Runs the permission call on DefaultThreadHandler and retries every 3000 ms when it throws.
     * With TRY_CNT 15, failures 1 to 14 each schedule another try and the 15th stops the loop, so
     * there are at most 15 attempts separated by about 42 seconds of delays.
     */
    public void initQQ() {
        if (mTencentQQInitSuccess) {
            return;
        }
        DefaultThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Tencent.setIsPermissionGranted(true, Build.MODEL);
                    mTencentQQInitSuccess = true;
                    mHaveTryTimes = 0;
                } catch (Throwable throwable) {
                    mHaveTryTimes++;
                    if (mHaveTryTimes == TRY_CNT) {
                        return;
                    }
                    DefaultThreadHandler.postDelayed(this,
                            3000);
                }
            }
        });
    }

    public void loginQQ(Activity activity) {
        // The result returns as an activity result, which this class handles under request code
        // 11101.
        mTencent.login(activity, "get_simple_userinfo", null);
    }

    public void loginWX(String additionalState) {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A null additionalState becomes empty, so loginWX(null) sends only the fixed suffix and
        // takes the login path. loginWX(WX_BIND_PHONE) takes the binding path.
        req.state = (additionalState == null ? "" : additionalState) + "wx_login_bit_cn";
        // sendReq returning false means the request could not be handed to WeChat, and the user
        // sees a toast.
        if (!mWXApi.sendReq(req)) {
            ToastUtil.makeMyToast("微信调起失败！请安装最新版微信！");
        }
    }

    public void handleWXIntent(Intent intent, IWXAPIEventHandler eventHandler) {
        try {
            // Throwables from handleIntent are logged and not passed on to the calling activity.
            mWXApi.handleIntent(intent, eventHandler);
        } catch (Throwable e) {
            LogUtil.E(e);
        }
    }

    public void handleLoginWXData(Activity activity, BaseResp resp) {
        // User cancel and denied authorization finish the activity silently. Any other error code
        // also shows a toast and logs the code, message and type. Every non-OK response finishes
        // the activity.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            if (resp.errCode != BaseResp.ErrCode.ERR_USER_CANCEL &&
                    resp.errCode != BaseResp.ErrCode.ERR_AUTH_DENIED) {
                ToastUtil.makeMyToast("出错了~_~");
                LogUtil.I("WX login onResp Error============================",
                        resp.errCode + ":" + resp.errStr + ":" + resp.getType());
            }
            activity.finish();
            return;
        }
        final SendAuth.Resp authResp = (SendAuth.Resp) resp;
        // The dialog cannot be cancelled, so it stays up until one of the background paths
        // dismisses it.
        LoadingDlg dlg = new LoadingDlg(activity, null);
        dlg.setCancelable(false);
        dlg.show();
        ThreadPool.execute(() -> {
            try {
                // Exchanges the one-time auth code, together with the app id and secret, for an
                // access token and open id.
                String tokenReturn = HttpUtil.getStringSync(URL_GET_TOKEN,
                        "appid",
                        "YOUR_WX_APP_ID",
                        "secret", "YOUR_WX_APP_SECRET",
                        "code", authResp.code,
                        "grant_type", "authorization_code");
                Map tokenMap = JacksonUtil.json2Object(tokenReturn, Map.class);

                String accessToken = (String) tokenMap.get("access_token");
                String openId = (String) tokenMap.get("openid");
                // Binding path: on server success the open id is stored on the cached user. In
                // either case the dialog is dismissed and the activity finished without a login.
                if (authResp.state.startsWith(WX_BIND_PHONE)) {
                    boolean isOk = HttpManager.get().bindUserAccount(null, openId, null);
                    if (isOk) {
                        CacheTask.getMyUser().setWx(openId);
                    } else {
                        ToastUtil.makeMyToast("要绑定的账号已经注册成单独账号\n无法完成绑定操作！");
                    }
                    dlg.dismiss();
                    activity.finish();
                    return;
                }

                // Login path: fetches the nickname, avatar URL and sex with the token, then hands
                // off to registerOrLogin.
                String returnStr = HttpUtil.getStringSync(URL_GET_USERINFO,
                        "access_token", accessToken,
                        "openid", openId);
                dlg.dismiss();
                Map returnMap = JacksonUtil.json2Object(returnStr, Map.class);
                String nickName = (String) returnMap.get("nickname");
                String imgUrl = (String) returnMap.get("headimgurl");
                // A sex value of 2 maps to "F", and any other value, such as 1 or 0, maps to "M".
                String gender = (Integer) returnMap.get("sex") == 2 ? "F" : "M";
                registerOrLogin(activity, Enums.AccType.Wechat,
                        openId, nickName, gender, imgUrl);
            } catch (Exception e) {
                dlg.dismiss();
                LogUtil.E(e);
            }
        });
    }

    public void handleQQActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                       AbsQQIUiListener listener) {
        // Lets the SDK consume the result first, then routes the data to the given listener.
        // Without a listener, a default one treats the result as a share.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        if (listener != null) {
            Tencent.handleResultData(data, listener);
        } else {
            Tencent.handleResultData(data, new AbsQQIUiListener() {
                @Override
                public void onComplete(Object o) {
                    JSONObject json = (JSONObject) o;
                    try {
                        // ret 0 means success. Request code 10103 or 10104 selects the toast, and
                        // any other code shows none. Share points are handled in all three cases.
                        if (json.getInt("ret") == 0) {
                            // 10103: QQ分享, 10104: QQ空间分享
                            if (requestCode == 10103) {
                                ToastUtil.makeMyToast("QQ分享成功！");
                            } else if (requestCode == 10104) {
                                ToastUtil.makeMyToast("QQ空间分享成功！");
                            }
                            ShareUtil.handleSharePoints(activity);
                        }
                    } catch (JSONException e) {
                        LogUtil.E(e);
                    }
                }
            });
        }
    }

    public void handleBindQQActivityResult(BindPhoneActivity activity, int requestCode, int resultCode, Intent data) {
        // 11101: QQ登录授权
        if (requestCode != 11101) {
            return;
        }
        handleQQActivityResult(activity, requestCode, resultCode, data, new AbsQQIUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject json = (JSONObject) o;
                try {
                    // The bind runs on ThreadPool. On success the QQ open id is saved on the
                    // cached user and activity.init() is posted to the main thread.
                    final String openId = json.getString("openid");
                    ThreadPool.execute(() -> {
                        boolean isOk = HttpManager.get().bindUserAccount(null, null, openId);
                        if (isOk) {
                            CacheTask.getMyUser().setQq(openId);
                            MainThreadHandler.post(() -> activity.init());
                        } else {
                            ToastUtil.makeMyToast("要绑定的账号已经注册成单独账号\n无法完成绑定操作！");
                        }
                    });
                } catch (JSONException e) {
                    LogUtil.E(e);
                }
            }
        });
    }

    public void handleLoginQQActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != 11101) {
            return;
        }
        handleQQActivityResult(activity, requestCode, resultCode, data, new AbsQQIUiListener() {
            @Override
            public void onComplete(Object o) {
                JSONObject json = (JSONObject) o;

                try {
                    // The token and open id are set on mTencent because UserInfo below reads them
                    // through mTencent.getQQToken(). A missing field is only logged, and the
                    // user-info request still goes ahead.
                    mTencent.setAccessToken(json.getString("access_token"), json.getString("expires_in"));
                    mTencent.setOpenId(json.getString("openid"));
                } catch (JSONException e) {
                    LogUtil.E(e);
                }
                ThreadPool.execute(() -> {
                    UserInfo userInfo = new UserInfo(activity, mTencent.getQQToken());
                    userInfo.getUserInfo(new AbsQQIUiListener() {
                        @Override
                        public void onComplete(Object o) {
                            JSONObject userJson = (JSONObject) o;
                            try {
                                // A negative ret shows the server's message. Otherwise the open id
                                // is taken from mTencent and the user goes on to registerOrLogin.
                                if (userJson.getInt("ret") < 0) {
                                    ToastUtil.makeMyToast(userJson.getString("msg"));
                                } else {
                                    String openId = mTencent.getOpenId();
                                    String nickName = userJson.getString("nickname");
                                    String gender = userJson.getString("gender");
                                    String imgUrl = userJson.getString("figureurl_qq_1");
                                    // Only the one gender value compared here becomes "F"; every
                                    // other value, including an empty one, becomes "M".
                                    gender = "女".equals(gender) ? "F" : "M";
                                    registerOrLogin(activity, Enums.AccType.QQ, openId, nickName, gender, imgUrl);
                                }
                            } catch (JSONException e) {
                                LogUtil.E(e);
                            }
                        }
                    });
                });
            }
        });
    }

    public void shareToQQ(Activity activity, Bundle params) {
        // Only onError is overridden: a failure shows a toast and logs the error code and message.
        mTencent.shareToQQ(activity, params, new AbsQQIUiListener() {
            @Override
            public void onError(UiError e) {
                ToastUtil.makeMyToast("出错了~_~");
                LogUtil.E("QQ Share Error", e.errorCode + ":" + e.errorMessage);
            }
        });
    }

    public void shareToQZone(Activity activity, Bundle params) {
        // Same error handling as shareToQQ, sent to QZone instead.
        mTencent.shareToQzone(activity, params, new AbsQQIUiListener() {
            @Override
            public void onError(UiError e) {
                ToastUtil.makeMyToast("出错了~_~");
                LogUtil.E("QZone Share Error", e.errorCode + ":" + e.errorMessage);
            }
        });
    }

    public void publishToQZone(Activity activity, Bundle params) {
        mTencent.publishToQzone(activity, params, new AbsQQIUiListener() {
            @Override
            public void onError(UiError e) {
                ToastUtil.makeMyToast("出错了~_~");
                LogUtil.E("QZone Share Error", e.errorCode + ":" + e.errorMessage);
            }
        });
    }

    public void shareToWXReq(SendMessageToWX.Req req) {
        // The result of sendReq is ignored here, unlike in loginWX.
        mWXApi.sendReq(req);
    }

    public void openWeChat() {
        mWXApi.openWXApp();
    }

    //账号不存在或上次注册失败时先注册，然后登录
    private void registerOrLogin(Activity activity, Enums.AccType type, String openId,
                                 String nickName, String gender, String imgUrl) {
        // The dialog is built and shown through MainThreadHandler, and the server calls then run
        // on ThreadPool.
        MainThreadHandler.post(() -> {
            LoadingDlg dlg = new LoadingDlg(activity, "登录中...");
            dlg.setCancelable(false);
            dlg.show();
            ThreadPool.execute(() -> {
                // Only the open id slot matching type is filled, so register and login receive it
                // in the WeChat or QQ position and null in the other.
                String wxOpenId = null, qqOpenId = null;
                if (type == Enums.AccType.Wechat) {
                    wxOpenId = openId;
                } else if (type == Enums.AccType.QQ) {
                    qqOpenId = openId;
                }
                boolean isAccountExists = HttpManager.get().isAccountExists(type, openId);
                // Registers when the account is missing, or when the last registration attempt on
                // this instance failed, even if the server now reports that the account exists.
                if (!isAccountExists || (mIsQQWXRegisterSuccess != null && !mIsQQWXRegisterSuccess)) {//注册账号
                    try {
                        HttpManager.get().register(null, wxOpenId,
                                qqOpenId, null, nickName, gender, null, imgUrl, null);
                        mIsQQWXRegisterSuccess = true;
                    } catch (Exception e) {
                        // Marks the failure so the next call registers again. The activity
                        // finishes 1000 ms later on DefaultThreadHandler.
                        mIsQQWXRegisterSuccess = false;
                        dlg.dismiss();
                        if (type == Enums.AccType.Wechat) {
                            ToastUtil.makeMyToast("微信注册失败,请重试~_~");
                        } else if (type == Enums.AccType.QQ) {
                            ToastUtil.makeMyToast("QQ注册失败,请重试~_~");
                        }
                        LogUtil.E(e);
                        DefaultThreadHandler.postDelayed(() -> activity.finish(),
                                1000);
                        return;
                    }
                }

                try {
                    // Login uses the same open id. Success opens MainActivity and finishes the
                    // current activity, while failure shows a toast and finishes it after 1000 ms.
                    HttpManager.get().login(null, wxOpenId, qqOpenId, null);
                    dlg.dismiss();
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                } catch (Exception e) {
                    dlg.dismiss();
                    if (type == Enums.AccType.Wechat) {
                        ToastUtil.makeMyToast("微信登录失败,请重试~_~");
                    } else if (type == Enums.AccType.QQ) {
                        ToastUtil.makeMyToast("QQ登录失败,请重试~_~");
                    }
                    LogUtil.E(e);
                    DefaultThreadHandler.postDelayed(() -> activity.finish(),
                            1000);
                }
            });
        });
    }

}
