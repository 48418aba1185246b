// Stand-in for the QQ SDK's QQToken: the signed-in user's open id and access token.
package com.tencent.connect.auth;

public class QQToken {
    private String mAccessToken;
    private long mExpireTime;
    private String mOpenId;

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpireTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public String getAccessToken() {
        return System.currentTimeMillis() < mExpireTime ? mAccessToken : null;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public String getOpenId() {
        return mOpenId;
    }
}
