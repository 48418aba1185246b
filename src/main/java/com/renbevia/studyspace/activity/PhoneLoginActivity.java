/*
 * Phone-and-password login screen that also links to registration, password recovery and
 * third-party login. A saved phone preference pre-fills the phone field. The login click validates
 * input on the main thread, then calls HttpManager.login on a ThreadPool worker, where a thrown
 * exception signals failure. The eye icon toggles password visibility and uses the view tag as its
 * state.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.util.PrefUtil;
import com.renbevia.studyspace.util.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_phone_login)
public class PhoneLoginActivity extends AbsBaseActivity {
    @ViewInject(R.id.bg)
    private ImageView mBgIv;
    @ViewInject(R.id.phone)
    private EditText mPhoneEt;
    @ViewInject(R.id.pwd)
    private EditText mPwdEt;
    @ViewInject(R.id.eye)
    private ImageView mEyeIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        ImageUtil.displaySquareWithScaleType(mBgIv, "/image/register_page_bg.jpg", ImageView.ScaleType.FIT_XY);

        // Only a non-empty saved value is written to the field, so an absent preference leaves the
        // layout's text.
        final String savedPhone = PrefUtil.getPref("com.studyspace.pref.ACC_PHONE");
        if (!TextUtils.isEmpty(savedPhone)) {
            mPhoneEt.setText(savedPhone);
        }
    }

    @Event({R.id.back, R.id.go_login, R.id.register, R.id.third_login, R.id.find_pwd, R.id.eye})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.third_login:
                startActivity(new Intent(this, LoginSelectActivity.class));
                break;
            case R.id.go_login:
                final String phone = mPhoneEt.getText().toString();
                final String pwd = mPwdEt.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.makeMyToast("请输入手机号~");
                    return;
                }
                // Checks for a leading "1" and an exact length of 11: "13800000000" passes, while
                // "23800000000" and the ten-character "1380000000" fail.
                if (!phone.startsWith("1") || phone.length() != 11) {
                    ToastUtil.makeMyToast("手机号格式不正确~");
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.makeMyToast("请输入密码~");
                    return;
                }

                final LoadingDlg dlg = new LoadingDlg(this, "登录中...");
                dlg.show();
                ThreadPool.execute(() -> {
                    try {
                        // The phone goes first and the password last, with the two middle
                        // arguments null; any exception lands in the catch.
                        HttpManager.get().login(phone, null, null, pwd);
                        dlg.dismiss();
                        // On success the dialog closes and MainActivity starts; this screen is not
                        // finished.
                        startActivity(new Intent(this, MainActivity.class));
                    } catch (Exception e) {
                        ToastUtil.makeMyToast("登录失败，请重试！");
                        LogUtil.E(e);
                        dlg.dismiss();
                    }
                });
                break;
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.find_pwd:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
            case R.id.eye:
                // A null tag means the password is masked. The first tap shows the password and
                // sets a non-null tag; the next tap masks it and clears the tag.
                if (mEyeIv.getTag() == null) {
                    mEyeIv.setImageResource(R.mipmap.eye_open);
                    mEyeIv.setTag(new Object());
                    mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEyeIv.setImageResource(R.mipmap.eye_close);
                    mEyeIv.setTag(null);
                    mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Runs after either branch, once the transformation has been swapped.
                CommUtil.endEtCursor(mPwdEt);
                break;
        }
    }
}
