/*
 * Lets the user reset a password, or bind a phone number and then set a password when the
 * launching intent carries a title extra, after proving they own the phone with an SMSSDK code.
 * Button clicks check the form and ask SMSSDK to send a text or voice code or to verify the
 * entered code. Results arrive later in the EventHandler registered in onCreate. Only a successful
 * submit event leads to goChangePwd, which makes the server calls on ThreadPool and closes the
 * screen one second later. onDestroy unregisters that same handler.
 */
package com.renbevia.studyspace.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.DefaultThreadHandler;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.ots.VercodeTimeCount;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ToastUtil;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类描述：忘记密码界面
 **/
@ContentView(R.layout.activity_find_pwd)
public class FindPwdActivity extends AbsBaseActivity {

    @ViewInject(R.id.title_bar_title)
    private TextView mTitleTv;
    @ViewInject(R.id.phone)
    private EditText mPhoneEt;
    @ViewInject(R.id.vercode)
    private EditText mVercodeEt;
    @ViewInject(R.id.new_pwd)
    private EditText mNewPwdEt;
    @ViewInject(R.id.re_pwd)
    private EditText mRePwdEt;
    @ViewInject(R.id.vercode_btn)
    private Button mVercodeBtn;
    /**
     * Created in onCreate with the text-code button and started after each text-code request.
     */
    private VercodeTimeCount mTimeCount;
    /**
     * Kept in a field so onDestroy can unregister the same instance that initSMS registered.
     */
    private EventHandler mEventHandler;
    private boolean mIsBindPhone;//是否是绑定手机号
    /**
     * Cleared after each voice-code request and set back 60 s later, so voice requests are limited
     * apart from the text-code button.
     */
    private boolean mVoiceBtnCanClick = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        String title = getIntent().getStringExtra("com.studyspace.extra.TITLE");
        // Any non-null title extra switches the screen to binding mode; without one, the default
        // title is shown.
        mIsBindPhone = title != null;
        CommUtil.setTypeface(mTitleTv, title == null ? "找回密码" : title);
        // Registers the SMS callback before any button can start a request.
        initSMS();
        mTimeCount = new VercodeTimeCount(mVercodeBtn);
    }

    @Event({R.id.title_bar_back, R.id.vercode_btn, R.id.voice_vercode_btn, R.id.done})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.vercode_btn:
                String phone = mPhoneEt.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.makeMyToast("请填写手机号~");
                    return;
                }
                if (!CommUtil.isPhoneFormatCorrect(phone)) {
                    ToastUtil.makeMyToast("手机号格式不正确~");
                    return;
                }
                getVerificationCode(phone);
                // The countdown starts as soon as the request is sent, even if SMSSDK later
                // reports a failure through afterEvent.
                mTimeCount.start();
                break;
            case R.id.voice_vercode_btn:
                if (!mVoiceBtnCanClick) {
                    ToastUtil.makeMyToast("请不要频繁操作，请于1分钟后重试~");
                    return;
                }
                String phone2 = mPhoneEt.getText().toString();
                if (TextUtils.isEmpty(phone2)) {
                    ToastUtil.makeMyToast("请填写手机号~");
                    return;
                }
                if (!CommUtil.isPhoneFormatCorrect(phone2)) {
                    ToastUtil.makeMyToast("手机号格式不正确~");
                    return;
                }
                getVoiceVerifyCode(phone2);
                // The flag is cleared before the request's result is known, so a failed request
                // still blocks the voice button for the full delay.
                mVoiceBtnCanClick = false;
                DefaultThreadHandler.postDelayed(() -> mVoiceBtnCanClick = true, 60000L);//一分钟之后才可以再发送语音验证码
                break;
            case R.id.done:
                String phone3 = mPhoneEt.getText().toString();
                String vercode = mVercodeEt.getText().toString();
                String newPwd = mNewPwdEt.getText().toString();
                String rePwd = mRePwdEt.getText().toString();
                if (TextUtils.isEmpty(phone3)) {
                    ToastUtil.makeMyToast("请输入手机号~");
                    return;
                }
                if (!CommUtil.isPhoneFormatCorrect(phone3)) {
                    ToastUtil.makeMyToast("手机号格式不正确~");
                    return;
                }
                if (TextUtils.isEmpty(vercode)) {
                    ToastUtil.makeMyToast("请输入验证码~");
                    return;
                }
                if (TextUtils.isEmpty(newPwd)) {
                    ToastUtil.makeMyToast("请输入新密码~");
                    return;
                }
                // This also catches a filled new password with an empty confirmation, since the
                // confirmation field is not checked on its own.
                if (!TextUtils.equals(newPwd, rePwd)) {
                    ToastUtil.makeMyToast("两次输入密码不一致！");
                    return;
                }
                // Only asks SMSSDK to check the code; the password changes later, when afterEvent
                // receives a successful submit event.
                submitVerificationCode(phone3, vercode);
                break;
            default:
                break;
        }
    }

    /**
     * 绑定手机号（如需要）并修改密码
     */
    private void goChangePwd() {
        // Created on the main thread, because afterEvent reaches goChangePwd through
        // MainThreadHandler.
        LoadingDlg dlg = new LoadingDlg(FindPwdActivity.this, null);
        dlg.show();
        ThreadPool.execute(() -> {
            String phone = mPhoneEt.getText().toString();
            // The confirmation field is used as the password; onClick already required it to equal
            // the new-password field.
            String pwd = mRePwdEt.getText().toString();
            if (mIsBindPhone) {//说明处于绑定手机界面
                // A false result means the phone is already registered as a separate account, and
                // the screen closes without changing the password.
                boolean bFlag = HttpManager.get().bindUserAccount(phone, null, null);
                if (!bFlag) {
                    dlg.dismiss();
                    ToastUtil.makeMyToast("要绑定的账号已经注册成单独账号\n无法完成绑定操作！");
                    DefaultThreadHandler.postDelayed(() -> finish(), 1000L);
                } else {//绑定成功
                    // The cached user gets the new phone number before the password update is
                    // sent.
                    CacheTask.getMyUser().setPhone(phone);
                    HttpManager.get().updatePwd(phone, pwd);
                    dlg.dismiss();
                    ToastUtil.makeMyToast("手机号绑定成功^_^");
                    DefaultThreadHandler.postDelayed(() -> finish(), 1000L);
                }
                return;
            }
            HttpManager.get().updatePwd(phone, pwd);
            dlg.dismiss();
            ToastUtil.makeMyToast("密码修改成功^_^");
            DefaultThreadHandler.postDelayed(() -> finish(), 1000L);
        });
    }


    /**
     * 初始化SMSDK插件
     */
    private void initSMS() {
        mEventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                if (result == -1) {//回调完成
                    if (event == 3) {//提交验证码
                        //验证通过，修改密码
                        MainThreadHandler.post(() -> goChangePwd());
                    } else if (event == 2) {//获取验证码
                        ToastUtil.makeMyToast("验证码已发送");
                    } else if (event == 8) {//获取语音验证码
                        ToastUtil.makeMyToast("语音验证码已发送，请注意【接听电话】");
                    }
                } else {
                    // Any result other than the completed value is treated as a failure: data is
                    // cast to Throwable and its message is shown to the user.
                    ToastUtil.makeMyToast(((Throwable) data).getMessage());
                }
            }
        };
        SMSSDK.registerEventHandler(mEventHandler); //注册短信回调
    }

    /**
     * 获取验证码
     *
     * @param phone
     */
    private void getVerificationCode(String phone) {
        // Nothing comes back here; the outcome arrives later in afterEvent as the get-code event.
        SMSSDK.getVerificationCode("86", phone);
    }

    /**
     * 获取语音验证码
     *
     * @param phone
     */
    private void getVoiceVerifyCode(String phone) {
        SMSSDK.getVoiceVerifyCode("86", phone);
    }

    /**
     * 输入验证码校验
     *
     * @param phone
     * @param vercode
     */
    private void submitVerificationCode(String phone, String vercode) {
        // The outcome arrives later in afterEvent; only a successful submit event goes on to
        // goChangePwd.
        SMSSDK.submitVerificationCode("86", phone, vercode);
    }

    @Override
    protected void onDestroy() {
        // 销毁短信回调接口
        SMSSDK.unregisterEventHandler(mEventHandler);
        super.onDestroy();
    }
}
