/*
 * Thin wrappers over the keyboard visibility library: the listener methods report when the soft
 * keyboard opens or closes for an Activity, and the show and hide methods open it for an EditText,
 * including inside a Dialog, or close it. The overload taking a LifecycleOwner hands that owner to
 * the library as the listener's scope.
 */
package com.renbevia.studyspace.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.LifecycleOwner;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.util.UIUtil;

public class KeyboardUtil {

    // 监听键盘显示和隐藏事件
    public static void setKeyboardListener(Activity mainAct, KeyboardVisibilityEventListener listener) {
        KeyboardVisibilityEvent.setEventListener(mainAct, listener);
    }

    public static void setKeyboardListener(Activity mainAct, LifecycleOwner listenerScope, KeyboardVisibilityEventListener listener) {
        KeyboardVisibilityEvent.setEventListener(mainAct, listenerScope, listener);
    }

    // 主动弹出键盘
    public static void show(Context context, EditText edittext) {
        UIUtil.showKeyboard(context, edittext);
    }

    public static void showInDialog(Dialog dialog, EditText edittext) {
        UIUtil.showKeyboardInDialog(dialog, edittext);
    }

    // 主动收起键盘
    public static void hide(Activity act) {
        UIUtil.hideKeyboard(act);
    }

    public static void hide(Context context, View view) {
        UIUtil.hideKeyboard(context, view);
    }

}
