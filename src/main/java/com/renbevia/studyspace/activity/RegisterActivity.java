/*
 * Runs a phone sign-up screen that collects phone, password, nickname, gender, birthday and a
 * cropped avatar. It gets an SMS or voice code through SMSSDK and registers only after the SDK
 * reports the code as verified. Choices are marked by giving a view a non-null tag, and the
 * register click checks those tags. The SMS event handler set up in onCreate links the steps: the
 * register button submits the code, the handler's success callback runs goRegister on the main
 * thread, and onDestroy unregisters the handler. Registration, then login, run on ThreadPool with
 * a loading dialog around each.
 */
package com.renbevia.studyspace.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.DefaultThreadHandler;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.ImagePickerController;
import com.renbevia.studyspace.dlg.BirthWheelDlg;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.dlg.PermRemindDlg;
import com.renbevia.studyspace.dlg.PickImageDlg;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.ots.VercodeTimeCount;
import com.renbevia.studyspace.util.BitmapUtil;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.util.LubanUtil;
import com.renbevia.studyspace.util.PermUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.zconst.Const;
import com.renbevia.studyspace.zconst.Enums;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Layout is set by the xUtils annotation, and views are bound by field annotations instead of
 * findViewById.
 */
@ContentView(R.layout.activity_register)
public class RegisterActivity extends AbsBaseActivity {

    @ViewInject(R.id.bg)
    private ImageView mBgIv;
    @ViewInject(R.id.phone)
    private EditText mPhoneEt;
    @ViewInject(R.id.vercode_btn)
    private Button mVercodeBtn;
    @ViewInject(R.id.vercode)
    private EditText mVercodeEt;
    @ViewInject(R.id.pwd)
    private EditText mPwdEt;
    @ViewInject(R.id.eye)
    private ImageView mEyeIv;
    @ViewInject(R.id.nick)
    private EditText mNickEt;
    @ViewInject(R.id.male)
    private LinearLayout mMaleLayout;
    @ViewInject(R.id.female)
    private LinearLayout mFemaleLayout;
    @ViewInject(R.id.birthday)
    private TextView mBirthdayTv;
    @ViewInject(R.id.camera)
    private ImageView mCameraIv;
    @ViewInject(R.id.cb)
    private CheckBox mCb;
    @ViewInject(R.id.user_protocol)
    private TextView mProtocolTv;
    @ViewInject(R.id.privacy_policy)
    private TextView mPolicyTv;

    /**
     * Set only in the crop branch of onActivityResult, from the compressed, uncropped-to-circle
     * bitmap, and handed to register in goRegister; it stays null until a crop finishes.
     */
    private File mAvatarFile;

    /**
     * Drives the countdown on the code button; it is started only after a code request passes the
     * phone checks.
     */
    private VercodeTimeCount mTimeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handler; every field use below depends on
        // this running first, or the views are null.
        x.view().inject(this);

        ImageUtil.displaySquareWithScaleType(mBgIv,
                "/image/register_page_bg.jpg", ImageView.ScaleType.FIT_XY);

        mProtocolTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPolicyTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // The handler must be registered before any click can request or submit a code, or the SDK
        // results would have nowhere to go.
        initSMS();

        // Created here because it needs the injected button.
        mTimeCount = new VercodeTimeCount(mVercodeBtn);
    }

    /**
     * One handler serves every id listed here; a view whose id is not in this list never reaches
     * it.
     */
    @Event(value = {
            R.id.back, R.id.go_register, R.id.vercode_btn,
            R.id.eye, R.id.male, R.id.female, R.id.birthday,
            R.id.camera, R.id.user_protocol, R.id.privacy_policy,
            R.id.voice_vercode_btn
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;

            case R.id.go_register:
                // The agreement checkbox is checked first and returns before any field is read.
                if (!isAgreedPolicy()) {
                    return;
                }

                String phone = mPhoneEt.getText().toString();
                String vercode = mVercodeEt.getText().toString();
                String pwd = mPwdEt.getText().toString();
                String nick = mNickEt.getText().toString();

                // Checks run in a fixed order and only the first failure shows a toast; for
                // example, with no avatar and an empty phone, only the avatar message appears.
                if (mCameraIv.getTag() == null) {
                    ToastUtil.makeMyToast("\u8bf7\u9009\u62e9\u5934\u50cf~");
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtil.makeMyToast("\u8bf7\u8f93\u5165\u624b\u673a\u53f7~");
                } else if (!CommUtil.isPhoneFormatCorrect(phone)) {
                    ToastUtil.makeMyToast("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e~");
                } else if (TextUtils.isEmpty(vercode)) {
                    ToastUtil.makeMyToast("\u8bf7\u586b\u5199\u9a8c\u8bc1\u7801~");

                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtil.makeMyToast("\u8bf7\u8f93\u5165\u5bc6\u7801~");

                } else if (TextUtils.isEmpty(nick)) {
                    ToastUtil.makeMyToast("\u8bf7\u8f93\u5165\u6635\u79f0~");

                } else if (mMaleLayout.getTag() == null && mFemaleLayout.getTag() == null) {
                    ToastUtil.makeMyToast("\u8bf7\u9009\u62e9\u6027\u522b~");

                } else if (mBirthdayTv.getTag() == null) {
                    ToastUtil.makeMyToast("\u8bf7\u9009\u62e9\u751f\u65e5~");

                } else {
                    // Registration continues in the SMS callback once the code is verified
                    submitVerificationCode(phone, vercode);
                }
                break;

            case R.id.vercode_btn:
                String phoneStr = mPhoneEt.getText().toString();
                if (TextUtils.isEmpty(phoneStr)) {
                    ToastUtil.makeMyToast("\u8bf7\u586b\u5199\u624b\u673a\u53f7~");
                } else if (!CommUtil.isPhoneFormatCorrect(phoneStr)) {
                    ToastUtil.makeMyToast("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e~");
                } else {
                    // The countdown starts as soon as the request is made, whether or not the SDK
                    // later reports success.
                    getVerificationCode(phoneStr);
                    mTimeCount.start();
                }
                break;

            case R.id.voice_vercode_btn:
                // Voice requests are throttled to one per 60000 ms: a tap at 0 s sends, a tap at
                // 30 s only toasts, and taps from 60 s on may send again.
                if (!mVoiceBtnCanClick) {
                    ToastUtil.makeMyToast("\u8bf7\u4e0d\u8981\u9891\u7e41\u64cd\u4f5c\uff0c\u8bf7\u4e8e1\u5206\u949f\u540e\u91cd\u8bd5~");
                } else {
                    String phoneStrV = mPhoneEt.getText().toString();
                    if (TextUtils.isEmpty(phoneStrV)) {
                        ToastUtil.makeMyToast("\u8bf7\u586b\u5199\u624b\u673a\u53f7~");
                    } else if (!CommUtil.isPhoneFormatCorrect(phoneStrV)) {
                        ToastUtil.makeMyToast("\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u6b63\u786e~");
                    } else {
                        getVoiceVerifyCode(phoneStrV);
                        mVoiceBtnCanClick = false;
                        // Re-enables voice requests after 60 seconds; the flag is set false on the
                        // line before, so a second tap in between is refused.
                        DefaultThreadHandler.postDelayed(() -> mVoiceBtnCanClick = true, 60000L);
                    }
                }
                break;

            case R.id.eye:
                // A null tag means the password is hidden, so the first tap shows it and sets the
                // tag; the next tap hides it and clears the tag.
                if (mEyeIv.getTag() == null) {
                    mEyeIv.setImageResource(R.mipmap.eye_open);
                    mEyeIv.setTag(new Object());
                    mPwdEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEyeIv.setImageResource(R.mipmap.eye_close);
                    mEyeIv.setTag(null);
                    mPwdEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                CommUtil.endEtCursor(mPwdEt);
                break;

            case R.id.male:
                // Highlights the chosen layout, clears the other, and moves the tag so goRegister
                // can derive the gender from mMaleLayout alone.
                mMaleLayout.setBackgroundResource(R.drawable.bg_lime_btn);
                mFemaleLayout.setBackground(null);
                mMaleLayout.setTag(new Object());
                mFemaleLayout.setTag(null);
                break;

            case R.id.female:
                mFemaleLayout.setBackgroundResource(R.drawable.bg_lime_btn);
                mMaleLayout.setBackground(null);
                mFemaleLayout.setTag(new Object());
                mMaleLayout.setTag(null);
                break;

            case R.id.birthday:
                // The tag is set only in the confirm listener, so closing the dialog any other way
                // leaves the birthday unset; the text written here is what goRegister sends.
                BirthWheelDlg dlg = new BirthWheelDlg(this);
                dlg.setConfirmBtnListener(v -> {
                    mBirthdayTv.setText(dlg.getBirthday());
                    mBirthdayTv.setTag(new Object());
                });
                dlg.show();
                break;

            case R.id.camera:
                // The first listener picks from the gallery and the second takes a photo; the
                // photo path checks camera permission first.
                new PickImageDlg(
                        this,
                        v -> {
                            ImagePickerController.get().pickSingle(this);
                        },
                        v -> {
                            if (!PermUtil.isAlreadyGranted(this, Manifest.permission.CAMERA)) {
                                // Without permission, the reminder dialog's button only requests
                                // it, so the user must choose the camera option again after
                                // granting.
                                new PermRemindDlg(this, R.mipmap.perm_camera, "\u8bbf\u95ee\u624b\u673a\u6444\u50cf\u5934\u6743\u9650",
                                        "\u8bbe\u7f6e\u81ea\u5df1\u7684\u5934\u50cf\u7684\u56fe\u7247\u6765\u81ea\u6444\u50cf\u5934\u62cd\u7167",
                                        vv -> PermUtil.requestOnly(mContext, Manifest.permission.CAMERA)).show();
                            } else {
                                ImagePickerController.get().cameraShot(this);
                            }
                        }
                ).show();
                break;

            case R.id.user_protocol:
                // Both links open the same in-app browser activity and differ only in the title
                // and URL extras.
                Intent intent = new Intent(this, QQBrowserActivity.class);
                intent.putExtra("com.studyspace.extra.TITLE", "\u7528\u6237\u534f\u8bae");
                intent.putExtra("com.studyspace.extra.URL", Const.URL_USER_PROTOCOL);
                startActivity(intent);
                break;

            case R.id.privacy_policy:
                Intent intent2 = new Intent(this, QQBrowserActivity.class);
                intent2.putExtra("com.studyspace.extra.TITLE", "\u9690\u79c1\u653f\u7b56");
                intent2.putExtra("com.studyspace.extra.URL", Const.URL_PRIVACY_POLICY);
                startActivity(intent2);
                break;

            default:
                break;
        }
    }

    /**
     * Called only from the SMS callback after a successful code submission, so all field checks in
     * onClick have already passed; it reads the fields again at that moment.
     */
    private void goRegister() {
        String phone = mPhoneEt.getText().toString();
        String pwd = mPwdEt.getText().toString();
        String nick = mNickEt.getText().toString();
        // A null male tag can only mean female was chosen, because onClick requires one of the two
        // tags; e.g. tapping female clears the male tag and gives "F".
        String gender = mMaleLayout.getTag() == null ? "F" : "M";
        // Sends the displayed birthday text rather than the tag, which only marks that a date was
        // confirmed.
        String birthday = mBirthdayTv.getText().toString();

        LoadingDlg dlg = new LoadingDlg(this, "\u6ce8\u518c\u4e2d...");
        dlg.show();
        ThreadPool.execute(() -> {
            try {
                // An existing account stops the flow here: the dialog is dismissed and neither
                // register nor login is attempted.
                if (HttpManager.get().isAccountExists(Enums.AccType.Phone, phone)) {
                    dlg.dismiss();
                    ToastUtil.makeMyToast("\u6b64\u624b\u673a\u53f7\u5df2\u6ce8\u518c\uff0c\u8bf7\u76f4\u63a5\u767b\u5f55~");
                    return;
                }
                HttpManager.get().register(phone, null, null, pwd,
                        nick, gender, birthday, null, mAvatarFile);
            } catch (Exception e) {
                ToastUtil.makeMyToast("\u6ce8\u518c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
                LogUtil.E(e);
                dlg.dismiss();
                return;
            }
            // Reached only when register returns normally; each early exit above dismisses the
            // dialog itself.
            dlg.dismiss();

            // Log in right away with the newly registered account
            MainThreadHandler.post(() -> {
                // Posted to the main thread so the second dialog is created there; login then runs
                // on the pool with the same phone and password.
                LoadingDlg dlg2 = new LoadingDlg(this, "\u767b\u5f55\u4e2d...");
                dlg2.show();
                ThreadPool.execute(() -> {
                    try {
                        HttpManager.get().login(phone, null, null, pwd);
                        dlg2.dismiss();
                        // Opens MainActivity only when login returns without throwing; this
                        // activity is not finished here.
                        startActivity(new Intent(this, MainActivity.class));
                    } catch (Exception e) {
                        ToastUtil.makeMyToast("\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01");
                        LogUtil.E(e);
                        dlg2.dismiss();
                    }
                });
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and crops end here without changing the avatar.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 135: image picker result
        if (requestCode == ImagePickerController.PICK_IMAGE_REQ_CODE) {
            if (data == null) {
                return;
            }
            // Only the first selected path is used; cropping it starts UCrop, whose result returns
            // through the REQUEST_CROP branch below.
            List<String> images = data.getStringArrayListExtra("select_result");
            if (images.size() == 0) {
                return;
            }
            String path = images.get(0);
            ImagePickerController.get().cropImage(this, path);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // The crop output is read twice: once shaped to a circle for display, once kept square
            // for upload.
            final Uri resultUri = UCrop.getOutput(data);
            Bitmap bm = BitmapUtil.getBitmapFromUri(resultUri);
            Bitmap circleBm = BitmapUtil.toCircle(bm);
            mCameraIv.setImageBitmap(circleBm);
            // The tag is what onClick checks for an avatar, so the avatar counts as chosen once
            // the cropped image is shown.
            mCameraIv.setTag(new Object());

            // The square bitmap, not the circular one, is written to a file and compressed before
            // upload.
            mAvatarFile = LubanUtil.compress(BitmapUtil.bitmap2File(bm));
        }
    }

    /**
     * Kept so onDestroy can unregister the same instance that initSMS registered.
     */
    private EventHandler mEventHandler;

    private void initSMS() {
        SMSSDK.registerEventHandler(mEventHandler = new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                // -1: success, 0: error
                if (result == -1) {
                    // 3: code submitted, 2: code sent, 8: voice code sent
                    if (event == 3) {
                        // goRegister shows a dialog, so it is posted to the main thread rather
                        // than called from this callback.
                        MainThreadHandler.post(() -> {
                            goRegister();
                        });

                    } else if (event == 2) {
                        ToastUtil.makeMyToast("\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001");

                    } else if (event == 8) {
                        ToastUtil.makeMyToast("\u8bed\u97f3\u9a8c\u8bc1\u7801\u5df2\u53d1\u9001\uff0c\u8bf7\u6ce8\u610f\u3010\u63a5\u542c\u7535\u8bdd\u3011");

                    }
                } else if (result == 0) {
                    // Both failure branches treat data as a Throwable and show its message.
                    ToastUtil.makeMyToast(((Throwable) data).getMessage());

                } else {
                    ToastUtil.makeMyToast(((Throwable) data).getMessage());
                }
            }
        });
    }

    private void getVerificationCode(String phone) {
        // The three SDK calls pass the same first argument, so requesting, voice requesting and
        // submitting all use one prefix.
        SMSSDK.getVerificationCode("86", phone);
    }

    private void getVoiceVerifyCode(String phone) {
        SMSSDK.getVoiceVerifyCode("86", phone);
    }

    private void submitVerificationCode(String phone, String vercode) {
        SMSSDK.submitVerificationCode("86", phone, vercode);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no SDK result arrives for a destroyed activity.
        SMSSDK.unregisterEventHandler(mEventHandler);
        super.onDestroy();
    }

    /**
     * Starts true, is cleared when a voice code is requested, and is set back to true by the
     * delayed task 60 seconds later.
     */
    private boolean mVoiceBtnCanClick = true;

    /**
     * Returns whether the agreement checkbox is ticked; when it is not, it shows a toast and the
     * caller stops.
     */
    private boolean isAgreedPolicy() {
        if (mCb.isChecked()) {
            return true;
        }

        ToastUtil.makeMyToast("\u8bf7\u52fe\u9009\u9605\u8bfb\u5e76\u540c\u610f\u534f\u8bae\u548c\u653f\u7b56^_^");
        return false;
    }
}
