/*
 * On each broadcast it receives, creates a WeChat API instance for the configured app ID and
 * registers that ID, then logs the registration.
 */
package com.renbevia.studyspace.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renbevia.studyspace.util.LogUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 用于向微信注册应用
 */
public class WXAppReceiver extends BroadcastReceiver {

    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 注册程序到微信
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, false);
        // Runs again on every delivery of the broadcast, so the app is registered again each time.
        wxapi.registerApp(WECHAT_APP_ID);

        LogUtil.I("WXAppReceiver===========================", "WeChat Registered App!");
    }
}
