/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the launching intent to
 * QQWXController.handleWXIntent with this activity as the event handler, and the SDK then reports
 * back through onResp. A successful auth response is handed to the controller's WeChat login
 * handling. A successful share shows a toast and awards share points through ShareUtil. Any failed
 * response is logged and the activity finishes.
 */
package com.renbevia.studyspace.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renbevia.studyspace.controller.QQWXController;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.util.ShareUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QQWXController.get().handleWXIntent(getIntent(), this);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new launch rather than
        // the one from onCreate.
        setIntent(intent);
        QQWXController.get().handleWXIntent(intent, this);
    }

    @Override public void onReq(BaseReq baseReq) {}

    @Override public void onResp(BaseResp baseResp) {
        // Only the failure branch finishes the activity here. Success branches leave it running.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                QQWXController.get().handleLoginWXData(this, baseResp);
            }
            if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                ToastUtil.makeMyToast("微信分享成功");
                ShareUtil.handleSharePoints(this);
            }
        } else {
            LogUtil.I("WX onResp============================", baseResp.errCode+":"+baseResp.errStr);
            finish();
        }
    }
}
