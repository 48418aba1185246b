// Stand-in for the QQ SDK's Tencent: answers login and share requests as the QQ app would, by
// handing a result to the calling activity's onActivityResult (on the main looper). The QQ user is
// given by the system property qq.openid (see UserInfo for the profile); without it the user cancels.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;
    private static final String KEY_RESPONSE = "key_response";
    private static final long EXPIRES_IN = 7776000;
    /** Listeners given with a request, by request code, for onActivityResultData. */
    private static final Map<Integer, IUiListener> sListeners = new HashMap<>();

    private final QQToken mToken = new QQToken();

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent();
    }

    /**
     * This stub has an empty body, so the permission flag that the QQ SDK keeps is never set.
     */
    public static void setIsPermissionGranted(boolean granted, String model) {
    }

    /**
     * Unlike the QQ SDK, this stub opens neither QQ nor a web login page and ignores the scope.
     * The answer is posted straight back to the activity, and the method always returns 0.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = System.getProperty("qq.openid");
        JSONObject response = null;
        if (openId != null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) {
                token.append(String.format("%02X", b));
            }
            try {
                response = new JSONObject().put("ret", 0).put("openid", openId)
                        .put("access_token", token.toString()).put("expires_in", EXPIRES_IN);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        answer(activity, REQUEST_LOGIN, listener, response);
        return 0;
    }

    /**
     * The QQ SDK builds the share from the params bundle. This stub ignores the bundle and reports
     * success with only ret 0.
     */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, REQUEST_QQ_SHARE, listener, shared());
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, REQUEST_QZONE_SHARE, listener, shared());
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, REQUEST_QZONE_SHARE, listener, shared());
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        mToken.setOpenId(openId);
    }

    public String getOpenId() {
        return mToken.getOpenId();
    }

    public QQToken getQQToken() {
        return mToken;
    }

    /** Passes a result to the listener given here, or else to the one given with the request. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        IUiListener target = sListeners.remove(requestCode);
        if (listener != null) {
            target = listener;
        }
        return target != null && handleResultData(data, target);
    }

    /** Reads a QQ answer from a result intent: onComplete with its JSONObject, onCancel without one. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
        if (response == null) {
            listener.onCancel();
            return false;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), response));
        }
        return true;
    }

    private static JSONObject shared() {
        try {
            return new JSONObject().put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(Activity activity, int requestCode, IUiListener listener, JSONObject response) {
        if (listener != null) {
            sListeners.put(requestCode, listener);
        }
        Intent data = response == null ? null : new Intent().putExtra(KEY_RESPONSE, response.toString());
        int resultCode = response == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method onResult = Activity.class.getDeclaredMethod("onActivityResult",
                        int.class, int.class, Intent.class);
                onResult.setAccessible(true);
                onResult.invoke(activity, requestCode, resultCode, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
