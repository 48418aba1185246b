/*
 * Implements every IUiListener callback with an empty body, so subclasses override only the
 * outcomes they need.
 */
package com.renbevia.studyspace.listener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class AbsQQIUiListener implements IUiListener {
    @Override
    public void onComplete(Object o) {

    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onWarning(int i) {

    }
}
