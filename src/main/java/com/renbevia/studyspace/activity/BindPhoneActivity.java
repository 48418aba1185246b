/*
 * Shows which of phone, WeChat and QQ are linked to the cached user and starts linking for the
 * ones that are not. onResume runs init each time, so the labels are refreshed after returning
 * from a binding screen. A linked entry is disabled, and onClick checks isEnabled, so tapping a
 * linked entry does nothing. QQ linking returns through onActivityResult, which hands the result
 * to QQWXController.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.controller.QQWXController;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 第三方账号绑定的Activity
 */
@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends AbsBaseActivity {
    @ViewInject(R.id.title_bar_title)
    private TextView mTitleTv;
    @ViewInject(R.id.bind_phone)
    private TextView mBindPhoneTv;
    @ViewInject(R.id.bind_wx)
    private TextView mBindWXTv;
    @ViewInject(R.id.bind_qq)
    private TextView mBindQQTv;
    @ViewInject(R.id.loudspeaker)
    private TextView mLoudSpeakerTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        CommUtil.setTypeface(mTitleTv, "第三方账号绑定");
        mLoudSpeakerTv.setText("绑定后，手机号/微信/QQ登录是同一账号；否则每个登录账号都是单独的。");
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
    }

    /**
     * Only marks entries as linked and never re-enables one, so an entry disabled here stays
     * disabled for the life of this screen. Each flag is true when the cached user's field is
     * non-empty.
     */
    public void init() {
        boolean isBindPhone = !TextUtils.isEmpty(CacheTask.getMyUser().getPhone());
        boolean isBindWX = !TextUtils.isEmpty(CacheTask.getMyUser().getWx());
        boolean isBindQQ = !TextUtils.isEmpty(CacheTask.getMyUser().getQq());

        //已绑定手机、微信、QQ的实现
        if(isBindPhone) {
            // Keeps the first three and last characters from index 7: "13800001111" becomes
            // "138****1111".
            String _phone = CacheTask.getMyUser().getPhone().substring(0, 3)
                    + "****" + CacheTask.getMyUser().getPhone().substring(7);
            mBindPhoneTv.setText(_phone);
            mBindPhoneTv.setEnabled(false);
        }
        if(isBindWX) {
            mBindWXTv.setText("√已绑定");
            mBindWXTv.setTextColor(App.get().getColor(R.color.grey4));
            mBindWXTv.setEnabled(false);
        }
        if(isBindQQ) {
            mBindQQTv.setText("√已绑定");
            mBindQQTv.setTextColor(App.get().getColor(R.color.grey4));
            mBindQQTv.setEnabled(false);
        }
    }

    /**
     * Back closes the screen. Phone opens FindPwdActivity with a binding title. WeChat and QQ
     * start their login flows through QQWXController.
     */
    @Event({R.id.title_bar_back, R.id.bind_phone, R.id.bind_wx, R.id.bind_qq})
    private void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.bind_phone:
                if(mBindPhoneTv.isEnabled()) {
                    intent = new Intent(this, FindPwdActivity.class);
                    intent.putExtra("com.studyspace.extra.TITLE", "绑定手机号");
                    startActivity(intent);
                }
                break;
            case R.id.bind_wx:
                if(mBindWXTv.isEnabled()) {
                    QQWXController.get().loginWX("WX_BIND_PHONE");
                }
                break;
            case R.id.bind_qq:
                if(mBindQQTv.isEnabled()) {
                    QQWXController.get().loginQQ(this);
                }
                break;
        }
    }

    //QQ绑定跳转
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The QQ login started in onClick reports back here, so the result goes to the controller
        // before the base class sees it.
        QQWXController.get().handleBindQQActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
