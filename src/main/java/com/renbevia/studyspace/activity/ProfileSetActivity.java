/*
 * Shows and edits the current user's profile. Avatar, nick, gender and birthday come at once from
 * the cached user. The other fields and a voice clip come from a profile fetched on a worker
 * thread and applied on the main thread. Each edit dialog updates its row right away and sends the
 * change to the server in the background; a row that starts empty shows a points badge, and
 * filling it hides the badge, shows a reward dialog and requests 6 points. A press-and-hold button
 * records a voice clip of up to 60 seconds, which is uploaded and shown as a bar sized by its
 * length. A picked or shot avatar goes through cropping, circular display, compression and upload.
 */
package com.renbevia.studyspace.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.AudioController;
import com.renbevia.studyspace.controller.ChatController;
import com.renbevia.studyspace.controller.CityPickerController;
import com.renbevia.studyspace.controller.ImagePickerController;
import com.renbevia.studyspace.dlg.BirthWheelDlg;
import com.renbevia.studyspace.dlg.GenderDlg;
import com.renbevia.studyspace.dlg.InputDlg;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.dlg.PermRemindDlg;
import com.renbevia.studyspace.dlg.PickImageDlg;
import com.renbevia.studyspace.dlg.PointsGotDlg;
import com.renbevia.studyspace.dlg.RadioDlg;
import com.renbevia.studyspace.listener.AbsAudioPlayerCallBack;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.ProfileVo;
import com.renbevia.studyspace.svo.UserVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.BitmapUtil;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.LubanUtil;
import com.renbevia.studyspace.util.PermUtil;
import com.renbevia.studyspace.util.PrefUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.ClickItemProfileView;
import com.renbevia.studyspace.view.PageTopLoudspeakerView;
import com.renbevia.studyspace.zconst.Enums;
import com.hss01248.mediaplayer.AudioPlayerManager;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 完善资料界面
 */
@ContentView(R.layout.activity_profile_set)
public class ProfileSetActivity extends AbsBaseActivity {
    @ViewInject(R.id.title)
    private TextView mTitleTv;
    @ViewInject(R.id.top_loudspeaker)
    private PageTopLoudspeakerView mTopLoudspeakerView;
    @ViewInject(R.id.avatar_text)
    private TextView mAvatarTextTv;
    @ViewInject(R.id.avatar)
    private ImageView mAvatarIv;
    @ViewInject(R.id.user_id_text)
    private TextView mUserIdTextTv;
    @ViewInject(R.id.user_id)
    private TextView mUserIdTv;
    @ViewInject(R.id.nick)
    private ClickItemProfileView mNickView;
    @ViewInject(R.id.gender)
    private ClickItemProfileView mGenderView;
    @ViewInject(R.id.birthday)
    private ClickItemProfileView mBirthdayView;
    @ViewInject(R.id.signature)
    private ClickItemProfileView mSignatureView;
    @ViewInject(R.id.hometown)
    private ClickItemProfileView mHometownView;
    @ViewInject(R.id.education)
    private ClickItemProfileView mEducationView;
    @ViewInject(R.id.emotion)
    private ClickItemProfileView mEmotionView;
    @ViewInject(R.id.career)
    private ClickItemProfileView mCareerView;
    @ViewInject(R.id.audio_layout)
    private LinearLayout mAudioLayout;
    @ViewInject(R.id.audio_text)
    private TextView mAudioTextTv;
    @ViewInject(R.id.voice_icon)
    private ImageView mVoiceIconIv;
    @ViewInject(R.id.during)
    private TextView mDuringTv;
    @ViewInject(R.id.voice_space)
    private View mVoiceSpaceView;
    @ViewInject(R.id.record_audio)
    private Button mRecordAudioBtn;
    @ViewInject(R.id.voice_points_layout)
    private View mVoicePointsView;
    @ViewInject(R.id.voice_points_num)
    private TextView mVoicePointsNumTv;
    /**
     * Resource URI of the current voice clip, taken from the loaded profile or the latest upload;
     * the play and delete clicks do nothing while it is null.
     */
    private String mVoiceResUri;
    /**
     * Seconds counted by the recording tick. It starts at -1 so the immediate first tick makes it
     * 0; a press released before the next tick, one second later, still reads 0 and is rejected as
     * too short.
     */
    private int mVoiceRecordSeconds;
    /**
     * Set once a recording has ended, by release or by the 60 second auto-stop; the tick stops on
     * it and the release handler uses it to avoid stopping the recorder a second time.
     */
    private boolean mStopVoiceRecord;
    /**
     * Tick runnable of the current press; each press replaces it, so a tick that is no longer this
     * instance stops posting itself.
     */
    private Runnable mVoiceTicker;
    /**
     * True when the press that began the gesture only showed the microphone permission dialog, so
     * the matching release must not stop a recording that never started.
     */
    private boolean mIsPermAudioDlgShown;
    /**
     * Profile loaded in initData; it stays null until the fetch returns, and for good if the fetch
     * fails.
     */
    private ProfileVo mProfileVo;
    /**
     * Set when any row shows a points badge or the voice reward is offered; read once, after the
     * profile is applied, to show the top loudspeaker view.
     */
    private boolean mShouldShowTopLoudspeaker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the @ViewInject fields and the @Event handlers; every view access below needs this
        // to have run.
        x.view().inject(this);

        CommUtil.setTypeface(mTitleTv);
        CommUtil.setTypeface(mAvatarTextTv);
        CommUtil.setTypeface(mUserIdTextTv);
        CommUtil.setTypeface(mAudioTextTv);

        // The shown ID is the cached UID with a fixed four-digit prefix in front.
        mUserIdTv.setText("1919" + CacheTask.getMyUID());
        initData();
    }

    /**
     * The four cached rows are filled synchronously. Of them only the birthday gets a badge when
     * empty; nick and gender are left blank without one. If the fetch fails, the remaining rows
     * stay blank with no badges, and the loudspeaker view stays hidden even when the birthday
     * badge set the flag.
     */
    private void initData() {
        UserVo userVo = CacheTask.getMyUser();
        if (!TextUtils.isEmpty(userVo.getIcon())) {
            ImageUtil.displayCircular(mAvatarIv, userVo.getIcon());
        }
        if (!TextUtils.isEmpty(userVo.getNick())) {
            mNickView.setTxt(userVo.getNick());
        }
        if (!TextUtils.isEmpty(userVo.getGender())) {
            // Any gender value other than "M", for example "F", shows the second label.
            mGenderView.setTxt("M".equals(userVo.getGender()) ? "男" : "女");
        }
        if (!TextUtils.isEmpty(userVo.getBirth())) {
            mBirthdayView.setTxt(userVo.getBirth());
        } else {
            // An empty birthday shows a 6 point badge, and the helper also marks the loudspeaker
            // for showing.
            setPointsViewVisibility(mBirthdayView, View.VISIBLE, 6);
        }

        final LoadingDlg dlg = new LoadingDlg(this, null);
        dlg.show();
        // The network fetch runs off the main thread; the loading dialog covers the wait.
        ThreadPool.execute(() -> {
            mProfileVo = HttpManager.get().getProfile(null);
            if (mProfileVo == null) {
                dlg.dismiss();
                ToastUtil.makeMyToast("网络不稳定~_~");
                return;
            }

            // Each of the five profile rows gets either its text or a 6 point badge.
            MainThreadHandler.post(() -> {
                if (!TextUtils.isEmpty(mProfileVo.getSignature())) {
                    mSignatureView.setTxt(mProfileVo.getSignature());
                } else {
                    setPointsViewVisibility(mSignatureView, View.VISIBLE, 6);
                }
                if (!TextUtils.isEmpty(mProfileVo.getHometown())) {
                    mHometownView.setTxt(mProfileVo.getHometown());
                } else {
                    setPointsViewVisibility(mHometownView, View.VISIBLE, 6);
                }
                if (!TextUtils.isEmpty(mProfileVo.getEducation())) {
                    mEducationView.setTxt(mProfileVo.getEducation());
                } else {
                    setPointsViewVisibility(mEducationView, View.VISIBLE, 6);
                }
                if (!TextUtils.isEmpty(mProfileVo.getEmotion())) {
                    mEmotionView.setTxt(mProfileVo.getEmotion());
                } else {
                    setPointsViewVisibility(mEmotionView, View.VISIBLE, 6);
                }
                if (!TextUtils.isEmpty(mProfileVo.getCareer())) {
                    mCareerView.setTxt(mProfileVo.getCareer());
                } else {
                    setPointsViewVisibility(mCareerView, View.VISIBLE, 6);
                }

                mVoiceResUri = mProfileVo.getVoice();
                if (!TextUtils.isEmpty(mVoiceResUri)) {
                    // The clip length is read from the URI itself and sizes the voice bar.
                    int during = ChatController.get().getAudioLenFromUri(mProfileVo.getVoice());
                    showVoice(during);
                } else {
                    // With no voice clip, the +10 badge appears only while the preference flag set
                    // by the first successful upload is still false.
                    if (!PrefUtil.getBooleanPref("com.studyspace.pref.IS_PROFILE_VOICE_HAVE_SET_BEFORE")) {
                        mVoicePointsView.setVisibility(View.VISIBLE);
                        mVoicePointsNumTv.setText("+10");
                        mShouldShowTopLoudspeaker = true;
                    }
                }

                // Checked after every row is decided, so a single badge or the voice reward is
                // enough to show the loudspeaker.
                if (mShouldShowTopLoudspeaker) {
                    mTopLoudspeakerView.setVisibility(View.VISIBLE);
                }
                dlg.dismiss();
            });
        });
    }

    /**
     * Dialog cases share one pattern: the row text changes at once; if that row's badge was
     * visible it is hidden, a reward dialog shows and 6 points are requested on a worker; then the
     * field update is sent on a worker. Nick and gender skip the badge step. Profile updates send
     * a new ProfileVo holding just the one field.
     */
    @Event({R.id.back, R.id.study_image_set, R.id.avatar_layout, R.id.nick, R.id.gender, R.id.birthday,
            R.id.signature, R.id.hometown, R.id.education, R.id.emotion, R.id.career, R.id.audio_layout,
            R.id.delete_audio})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.study_image_set:
                startActivity(new Intent(this, StudyShapeSetActivity.class));
                break;
            case R.id.avatar_layout:
                // The first callback opens the gallery picker and the second the camera. Without
                // camera permission the second only shows a reminder whose confirm requests the
                // permission, so the user must tap again after granting it.
                PickImageDlg pickImageDlg = new PickImageDlg(this,
                        bundle -> ImagePickerController.get().pickSingle(this),
                        bundle -> {
                            if (!PermUtil.isAlreadyGranted(this, Manifest.permission.CAMERA)) {
                                new PermRemindDlg(this, R.mipmap.perm_camera, "访问手机摄像头权限",
                                        "设置自己的头像的图片来自摄像头拍照",
                                        bundle1 -> PermUtil.requestOnly(mContext, Manifest.permission.CAMERA)).show();
                                return;
                            }

                            ImagePickerController.get().cameraShot(this);
                        });
                pickImageDlg.show();
                break;
            case R.id.nick:
                InputDlg inputDlg = new InputDlg(this, "昵称", 2, 10,
                        CacheTask.getMyUser().getNick(), bundle -> {
                    final String nick = bundle.getString("com.studyspace.extra.STRING");
                    mNickView.setTxt(nick);
                    ThreadPool.execute(() -> {
                        // updateUser takes six positional values: nick first, gender second, birth
                        // third; null is passed for the ones left unchanged.
                        HttpManager.get().updateUser(nick,null, null, null, null, null);
                        CacheTask.getMyUser().setNick(nick);
                    });
                });
                inputDlg.show();
                break;
            case R.id.gender:
                GenderDlg genderDlg = new GenderDlg(this, CacheTask.getMyUser().getGender(), bundle -> {
                    final String gender = bundle.getString("com.studyspace.extra.STRING");
                    // The row label follows the same "M" rule as in initData.
                    mGenderView.setTxt("M".equals(gender) ? "男" : "女");
                    ThreadPool.execute(() -> {
                        HttpManager.get().updateUser(null, gender, null, null, null, null);
                        CacheTask.getMyUser().setGender(gender);
                    });
                });
                genderDlg.show();
                break;
            case R.id.birthday:
                // The confirm listener reads the chosen date from the dialog instance, not from
                // the bundle it receives.
                BirthWheelDlg birthDlg = new BirthWheelDlg(this);
                birthDlg.setConfirmBtnListener(bundle -> {
                    final String birth = birthDlg.getBirthday();
                    mBirthdayView.setTxt(birth);
                    if (mBirthdayView.isPointsViewVisible()) {
                        mBirthdayView.setPointsViewVisibility(View.GONE, null);
                        new PointsGotDlg(ProfileSetActivity.this, 6).show();
                        ThreadPool.execute(() -> HttpManager.get().increasePoints(6, Enums
                                .PointsReasonType.FILL_PROFILE.name()));
                    }

                    ThreadPool.execute(() -> {
                        HttpManager.get().updateUser(null, null, birth, null, null, null);
                        CacheTask.getMyUser().setBirth(birth);
                    });
                });
                birthDlg.show();
                break;
            case R.id.signature:
                inputDlg = new InputDlg(this, "签名", 2, 30,
                        mProfileVo != null ? mProfileVo.getSignature() : null, bundle -> {
                    final String signature = bundle.getString("com.studyspace.extra.STRING");
                    mSignatureView.setTxt(signature);
                    if (mSignatureView.isPointsViewVisible()) {
                        mSignatureView.setPointsViewVisibility(View.GONE, null);
                        new PointsGotDlg(ProfileSetActivity.this, 6).show();
                        ThreadPool.execute(() -> HttpManager.get().increasePoints(6, Enums
                                .PointsReasonType.FILL_PROFILE.name()));
                    }

                    ThreadPool.execute(() -> {
                        ProfileVo profileVo = new ProfileVo();
                        profileVo.setSignature(signature);
                        HttpManager.get().updateProfile(profileVo);
                        // the profile may not have loaded
                        if (mProfileVo != null) {
                            mProfileVo.setSignature(signature);
                        }
                    });
                });
                inputDlg.show();
                break;
            case R.id.hometown:
                // City data is preloaded on every click, before the picker is shown.
                CityPickerController.get().preLoadData(this);
                CityPickerController.get().show((pro, city, dis) -> {
                    // The three picked parts are joined with hyphens, so "A", "B" and "C" become
                    // "A-B-C"; the same string is sent to the server.
                    mHometownView.setTxt(pro + "-" + city + "-" + dis);
                    if (mHometownView.isPointsViewVisible()) {
                        mHometownView.setPointsViewVisibility(View.GONE, null);
                        new PointsGotDlg(ProfileSetActivity.this, 6).show();
                        ThreadPool.execute(() -> HttpManager.get().increasePoints(6, Enums
                                .PointsReasonType.FILL_PROFILE.name()));
                    }

                    // Unlike the signature case, the loaded mProfileVo is not updated here, nor in
                    // the education, emotion and career cases.
                    ThreadPool.execute(() -> {
                        ProfileVo profileVo = new ProfileVo();
                        profileVo.setHometown(pro + "-" + city + "-" + dis);
                        HttpManager.get().updateProfile(profileVo);
                    });
                });
                break;
            case R.id.education:
                // The option text chosen in RadioDlg is sent to the server exactly as listed.
                List<String> educes = new ArrayList<>();
                educes.add("高中及以下");
                educes.add("专科");
                educes.add("本科");
                educes.add("研究生");
                educes.add("研究生以上");
                RadioDlg eduDlg = new RadioDlg(this, "学历", educes, bundle -> {
                    final String education = bundle.getString("com.studyspace.extra.STRING");
                    mEducationView.setTxt(education);

                    if (mEducationView.isPointsViewVisible()) {
                        mEducationView.setPointsViewVisibility(View.GONE, null);
                        new PointsGotDlg(ProfileSetActivity.this, 6).show();
                        ThreadPool.execute(() -> HttpManager.get().increasePoints(6, Enums
                                .PointsReasonType.FILL_PROFILE.name()));
                    }

                    ThreadPool.execute(() -> {
                        ProfileVo profileVo = new ProfileVo();
                        profileVo.setEducation(education);
                        HttpManager.get().updateProfile(profileVo);
                    });
                });
                eduDlg.show();
                break;
            case R.id.emotion:
                List<String> emotions = new ArrayList<>();
                emotions.add("单身");
                emotions.add("恋爱");
                emotions.add("有娃");
                emotions.add("保密");
                RadioDlg emoDlg = new RadioDlg(this, "情感状态", emotions, bundle -> {
                    final String emotion = bundle.getString("com.studyspace.extra.STRING");
                    mEmotionView.setTxt(emotion);

                    if (mEmotionView.isPointsViewVisible()) {
                        mEmotionView.setPointsViewVisibility(View.GONE, null);
                        new PointsGotDlg(ProfileSetActivity.this, 6).show();
                        ThreadPool.execute(() -> HttpManager.get().increasePoints(6, Enums
                                .PointsReasonType.FILL_PROFILE.name()));
                    }

                    ThreadPool.execute(() -> {
                        ProfileVo profileVo = new ProfileVo();
                        profileVo.setEmotion(emotion);
                        HttpManager.get().updateProfile(profileVo);
                    });
                });
                emoDlg.show();
                break;
            case R.id.career:
                List<String> careers = new ArrayList<>();
                careers.add("未毕业");
                careers.add("互联网/IT");
                careers.add("服务业");
                careers.add("制造业");
                careers.add("金融");
                careers.add("教育");
                careers.add("医药医疗");
                careers.add("建筑房地产");
                careers.add("传媒");
                careers.add("政府机关");
                RadioDlg caDlg = new RadioDlg(this, "职业", careers, bundle -> {
                    final String career = bundle.getString("com.studyspace.extra.STRING");
                    mCareerView.setTxt(career);

                    if (mCareerView.isPointsViewVisible()) {
                        mCareerView.setPointsViewVisibility(View.GONE, null);
                        new PointsGotDlg(ProfileSetActivity.this, 6).show();
                        ThreadPool.execute(() -> HttpManager.get().increasePoints(6, Enums
                                .PointsReasonType.FILL_PROFILE.name()));
                    }

                    ThreadPool.execute(() -> {
                        ProfileVo profileVo = new ProfileVo();
                        profileVo.setCareer(career);
                        HttpManager.get().updateProfile(profileVo);
                    });
                });
                caDlg.show();
                break;
            case R.id.audio_layout:
                if (mVoiceResUri == null) {
                    return;
                }

                // The icon's drawable is cast to AnimationDrawable; the animation runs from the
                // start of playback until the completion callback stops it along with the player.
                final AnimationDrawable voiceAnim = (AnimationDrawable) mVoiceIconIv.getDrawable();
                voiceAnim.start();
                AudioController.get().playResUriAudio(mVoiceResUri, new AbsAudioPlayerCallBack() {
                    @Override
                    public void onCompletion(Object data, AudioPlayerManager manager) {
                        voiceAnim.stop();
                        AudioController.get().stopPlayingAudio();
                    }
                });
                break;
            case R.id.delete_audio:
                if (mVoiceResUri == null) {
                    return;
                }

                final LoadingDlg dlg = new LoadingDlg(this,null);
                dlg.show();
                // The delete runs on a worker, while the voice layout below is hidden at once
                // without waiting for it.
                ThreadPool.execute(() -> {
                    HttpManager.get().delFileByResUri(mVoiceResUri);
                    dlg.dismiss();
                });

                mAudioLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Event(type = View.OnTouchListener.class, value = {R.id.record_audio})
    private boolean onTouch(View v, MotionEvent event) {
        // The finger position is checked on every event before the action. A negative y means the
        // finger is above the button's top edge: a null tag marks the clip to discard and a
        // non-null tag marks it to keep. Release reads the tag left by its own event, so an
        // ACTION_UP at y = -20 deletes the file.
        if (event.getY() < 0) {
            AudioController.get().setNotifyText("松开 取消", Color.RED);
            mRecordAudioBtn.setText("松开 取消");
            mRecordAudioBtn.setTag(null);
        } else {
            AudioController.get().setNotifyText("上滑 取消", Color.WHITE);
            mRecordAudioBtn.setText("松开 结束");
            mRecordAudioBtn.setTag(new Object());
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsPermAudioDlgShown = false;
                // Returning true after the reminder keeps the gesture's later events coming, so
                // the release can see the flag and bail out.
                if (!PermUtil.isAlreadyGranted(this, Manifest.permission.RECORD_AUDIO)) {
                    new PermRemindDlg(this, R.mipmap.perm_audio, "访问手机麦克风权限",
                            "用于录制自己的个性语音",
                            bundle -> PermUtil.requestOnly(mContext, Manifest.permission.RECORD_AUDIO)).show();
                    mIsPermAudioDlgShown = true;
                    return true;
                }

                AudioController.get().startRecording(mRecordAudioBtn);
                // Counter, stop flag and ticker are reset together before the first tick is
                // posted, so a tick from an earlier press cannot count toward this one.
                mVoiceRecordSeconds = -1;
                mStopVoiceRecord = false;
                MainThreadHandler.post(mVoiceTicker = new Runnable() {
                    @Override
                    public void run() {
                        // A tick left over from an earlier press returns as well.
                        if (mStopVoiceRecord || mVoiceTicker != this) {
                            return;
                        }
                        // The first run makes the counter 0, and each later run, one second apart,
                        // adds one; the 61st run reaches 60 and stops and uploads.
                        mVoiceRecordSeconds++;

                        if (mVoiceRecordSeconds >= 60) {
                            mStopVoiceRecord = true;
                            File voice = AudioController.get().stopRecordAndRetFile();
                            uploadAndShow(voice, 60);
                        }

                        // After the auto-stop this still posts once more, but that run returns at
                        // the stop check.
                        MainThreadHandler.postDelayed(this, 1000);
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken by the system or a parent ends the recording as a release
                // above the button does: the clip is discarded.
                mRecordAudioBtn.setTag(null);
            case MotionEvent.ACTION_UP:
                // The press only showed the permission dialog, so there is no recording to stop.
                if (mIsPermAudioDlgShown) {
                    return true;
                }
                // At 60 seconds the tick has already stopped and uploaded the recording.
                if (mStopVoiceRecord) {
                    mRecordAudioBtn.setText("按住 录制");
                    break;
                }
                mStopVoiceRecord = true;
                File voice = AudioController.get().stopRecordAndRetFile();
                mRecordAudioBtn.setText("按住 录制");
                // Three outcomes: a null tag deletes the clip; fewer than one counted second shows
                // a toast, closes the popup and deletes it; otherwise it is uploaded. For example,
                // a release after 3.4 seconds reads 3 and uploads as 3 seconds.
                if (mRecordAudioBtn.getTag() == null) {
                    voice.delete();
                } else if (mVoiceRecordSeconds < 1) {
                    ToastUtil.makeMyToast("时间太短，小于1秒哦~_~");
                    AudioController.get().dismissPopWindow();
                    voice.delete();
                } else {
                    uploadAndShow(voice, mVoiceRecordSeconds);
                }
                break;
            default:
                break;
        }

        // Every event is consumed, so the button keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * The upload and the shown length use the seconds passed in, which is 60 on auto-stop. The
     * upload runs on a worker thread, and showVoice posts back to the main thread itself.
     */
    private void uploadAndShow(File voice, int seconds) {
        if (mVoicePointsView.getVisibility() == View.VISIBLE) {
            // The +10 voice badge is hidden as soon as an upload starts, whatever its result.
            mVoicePointsView.setVisibility(View.GONE);
        }
        LoadingDlg loadingDlg = new LoadingDlg(ProfileSetActivity.this, "上传中...");
        loadingDlg.show();
        ThreadPool.execute(() -> {
            // The field takes the upload result directly; on failure it becomes null, so the play
            // and delete clicks do nothing afterwards.
            mVoiceResUri = HttpManager.get().uploadAudio(voice, seconds);
            if (mVoiceResUri == null) {
                ToastUtil.makeMyToast("网络不畅，请重试~_~");
                loadingDlg.dismiss();
                return;
            }

            // The first successful upload sets the flag, requests 10 points and posts a reward
            // dialog to the main thread; later uploads only dismiss the loading dialog.
            if (PrefUtil.getBooleanPref("com.studyspace.pref.IS_PROFILE_VOICE_HAVE_SET_BEFORE")) {
                loadingDlg.dismiss();
            } else {
                PrefUtil.savePref("com.studyspace.pref.IS_PROFILE_VOICE_HAVE_SET_BEFORE", true);
                HttpManager.get().increasePoints(10, Enums
                        .PointsReasonType.FILL_PROFILE_VOICE.name());
                MainThreadHandler.post(() -> new PointsGotDlg(mContext, 10).show());
                loadingDlg.dismiss();
            }

            showVoice(seconds);
        });
    }

    private void showVoice(int during) {
        // The post makes this callable from the fetch callback and from worker threads alike.
        MainThreadHandler.post(() -> {
            mAudioLayout.setVisibility(View.VISIBLE);
            // Width is 9 pixels per second with zero height, so a 12 second clip gives a 108 pixel
            // spacer and the label 12''.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(during * 9, 0);
            mVoiceSpaceView.setLayoutParams(params);
            mDuringTv.setText(during + "''");
        });
    }

    private void setPointsViewVisibility(ClickItemProfileView view, int v, Integer points) {
        // Forwards to the row view; showing any badge also marks the loudspeaker view for showing.
        view.setPointsViewVisibility(v, points);
        if (v == View.VISIBLE) {
            mShouldShowTopLoudspeaker = true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from the picker and the cropper are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == ImagePickerController.PICK_IMAGE_REQ_CODE) {
            if (data == null) {
                return;
            }
            final List<String> imgPaths = data.getStringArrayListExtra("select_result");
            // The picker returns a list of paths under "select_result"; only the first is passed
            // on to cropping.
            if (imgPaths.size() == 0) {
                return;
            }
            String src = imgPaths.get(0);
            ImagePickerController.get().cropImage(this, src);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            Uri resultUri = UCrop.getOutput(data);
            // The cropped image is read back from UCrop's output URI; the circular copy is only
            // for display.
            Bitmap bitmap = BitmapUtil.getBitmapFromUri(resultUri);
            Bitmap circleBitmap = BitmapUtil.toCircle(bitmap);
            mAvatarIv.setImageBitmap(circleBitmap);

            // The uncropped-to-circle bitmap is what gets saved, then compressed by LubanUtil
            // before upload.
            File file = BitmapUtil.bitmap2File(bitmap);
            file = LubanUtil.compress(file);

            final LoadingDlg dlg = new LoadingDlg(this,null);
            dlg.show();
            final File result = file;
            ThreadPool.execute(() -> {
                // The avatar is already shown before the upload; on failure only a toast appears,
                // and the cached icon changes only on success.
                String url = HttpManager.get().uploadAvatar(result);
                if (url == null) {
                    ToastUtil.makeMyToast("更新出错了~_~");
                } else {
                    CacheTask.getMyUser().setIcon(url);
                }
                dlg.dismiss();
            });
        }
    }
}
