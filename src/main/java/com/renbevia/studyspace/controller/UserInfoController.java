/*
 * Opens a user's profile screen: ProfileSetActivity when the ID equals the value from
 * CacheTask.getMyUID, and PersonInfoActivity for any other ID.
 */
package com.renbevia.studyspace.controller;

import android.content.Context;
import android.content.Intent;

import com.renbevia.studyspace.activity.PersonInfoActivity;
import com.renbevia.studyspace.activity.ProfileSetActivity;
import com.renbevia.studyspace.task.CacheTask;

public class UserInfoController {
    private static UserInfoController sInstance;

    private UserInfoController() {
    }

    /**
     * Creates the single shared instance on the first call and returns it on every later call.
     */
    public static UserInfoController get() {
        if (sInstance == null) {
            sInstance = new UserInfoController();
        }
        return sInstance;
    }

    /**
     * 跳转到用户的资料页
     *
     * @param uid 用户ID
     */
    public void jumpToInfoPage(Context context, int uid) {
        Intent intent;
        if (CacheTask.getMyUID().equals(uid)) {
            intent = new Intent(context, ProfileSetActivity.class);
        } else {
            intent = new Intent(context, PersonInfoActivity.class);
        }
        // Both target screens receive the user ID under the same int extra key.
        intent.putExtra("com.studyspace.extra.INT", uid);
        context.startActivity(intent);
    }
}
