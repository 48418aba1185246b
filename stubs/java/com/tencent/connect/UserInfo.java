// Stand-in for the QQ SDK's UserInfo: answers getUserInfo for the QQ user given by system properties
// qq.openid, qq.nickname (default QQ用户), qq.gender (男/女, default 男) and qq.figureurl (avatar URL).
// QQ's users always have a picture: without qq.figureurl the user gets one of the resource server's.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject json = new JSONObject();
        try {
            String openId = System.getProperty("qq.openid");
            if (mToken.getAccessToken() == null || openId == null || !openId.equals(mToken.getOpenId())) {
                json.put("ret", -1).put("msg", "client request's parameters are invalid, invalid openid");
            } else {
                json.put("ret", 0).put("msg", "")
                        .put("nickname", System.getProperty("qq.nickname", "QQ用户"))
                        .put("gender", System.getProperty("qq.gender", "男"))
                        .put("figureurl_qq_1", System.getProperty("qq.figureurl", "http://"
                                + System.getProperty("studyspace.server", "127.0.0.1") + ":8086/res/image/qq_figure.png"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(json));
    }
}
