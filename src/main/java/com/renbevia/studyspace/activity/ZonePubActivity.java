/*
 * Composes a zone post from optional text, a location, up to IMAGE_LIMITS images and one voice
 * clip, then uploads it. The location comes back from LocationSelectActivity through a result
 * launcher, and images come back from ImagePickerController through onActivityResult; each image
 * becomes a child of mImgContainer that carries its path as its tag. The voice clip is recorded
 * while the button is held, with a main-thread ticker counting seconds and stopping itself at 60.
 * View tags carry state: a non-null tag on the address label means a location was chosen, and a
 * null tag on the record button means cancel. Publishing compresses the images, uploads everything
 * on a worker thread, returns REFRESH=true to the caller and finishes.
 */
package com.renbevia.studyspace.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.AudioController;
import com.renbevia.studyspace.controller.ImagePickerController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.dlg.PermRemindDlg;
import com.renbevia.studyspace.listener.AbsAudioPlayerCallBack;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.LubanUtil;
import com.renbevia.studyspace.util.PermUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.hss01248.mediaplayer.AudioPlayerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_zone_pub)
public class ZonePubActivity extends AbsBaseActivity {

    /**
     * The picker is allowed this many minus the images already shown, and the add button hides
     * when the count reaches it.
     */
    private static final int IMAGE_LIMITS = 4;

    @ViewInject(R.id.address) private TextView mAddressTv;
    @ViewInject(R.id.txt) private EditText mTxtEt;
    @ViewInject(R.id.img_container) private LinearLayout mImgContainer;
    @ViewInject(R.id.add_image) private ImageView mAddImageIv;
    @ViewInject(R.id.record_audio) private Button mRecordAudioBtn;
    @ViewInject(R.id.audio_layout) private LinearLayout mAudioLayout;
    @ViewInject(R.id.voice_icon) private ImageView mVoiceIconIv;
    @ViewInject(R.id.during) private TextView mDuringTv;
    @ViewInject(R.id.voice_space) private View mVoiceSpaceView;

    /**
     * Current clip and its length in seconds; both are null when there is no clip, and that null
     * is what pub sends.
     */
    private File mAudioFile;
    private Integer mAudioDuring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        hideStatusBar();
    }

    /**
     * Input is ignored; the result is the chosen address, or null when no intent comes back.
     */
    private ActivityResultLauncher mActResLauncher = registerForActivityResult(new ActivityResultContract<Boolean, String>() {
        @Override
        public Intent createIntent(Context context, Boolean bool) {
            return new Intent(ZonePubActivity.this, LocationSelectActivity.class);
        }

        @Override
        public String parseResult(int resultCode, Intent intent) {
            if (intent == null) {
                return null;
            } else {
                return intent.getStringExtra("com.studyspace.extra.STRING");
            }
        }
    }, new ActivityResultCallback<String>() {
        @Override
        public void onActivityResult(String address) {
            // A null result restores the placeholder and clears the tag, which is how pub tells a
            // chosen address from the placeholder text.
            if (address == null) {
                mAddressTv.setTextColor(Color.BLACK);
                mAddressTv.setText("所在位置");
                mAddressTv.setTag(null);
            } else {
                mAddressTv.setTextColor(Color.BLUE);
                mAddressTv.setText(address);
                mAddressTv.setTag(new Object());
            }
        }
    });

    @Event(value = {R.id.back, R.id.location, R.id.add_image, R.id.pub, R.id.delete_audio, R.id.audio_layout})
    private void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.location:
                mActResLauncher.launch(true);
                break;
            case R.id.add_image:
                // Without camera permission this click only shows the reminder whose callback
                // requests it; the picker opens on a later tap.
                if (!PermUtil.isAlreadyGranted(this, Manifest.permission.CAMERA)) {
                    new PermRemindDlg(this, R.mipmap.perm_camera, "访问手机摄像头权限", "用于发布图片时通过相机拍照选择图片",
                            result -> PermUtil.requestOnly(mContext, Manifest.permission.CAMERA)).show();
                    return;
                }
                // Example: with 1 image already shown, the picker may return up to 3.
                int pic_limit = IMAGE_LIMITS - mImgContainer.getChildCount();
                ImagePickerController.get().pickMulti(this, pic_limit);
                break;
            case R.id.audio_layout:
                // The voice icon's drawable is cast to an AnimationDrawable, animated during
                // playback and stopped when playback completes.
                AnimationDrawable anim = (AnimationDrawable) mVoiceIconIv.getDrawable();
                anim.start();
                AudioController.get().playAudio(mAudioFile, new AbsAudioPlayerCallBack() {
                    @Override
                    public void onCompletion(Object o, AudioPlayerManager audioPlayerManager) {
                        anim.stop();
                        AudioController.get().stopPlayingAudio();
                    }
                });
                break;
            // Clears the clip so that pub no longer sends audio.
            case R.id.delete_audio:
                mAudioFile = null;
                mAudioDuring = null;
                mAudioLayout.setVisibility(View.GONE);
                break;
            case R.id.pub:
                LoadingDlg loadingDlg = new LoadingDlg(this, "发布中...");
                loadingDlg.show();
                // Empty text becomes null so that the all-empty check below can detect it.
                String txt = mTxtEt.getText().toString();
                if (TextUtils.isEmpty(txt)) {
                    txt = null;
                }
                // Only a location picked from the selector is sent, never the placeholder text.
                String address = mAddressTv.getTag() != null ? mAddressTv.getText().toString() : null;
                List<File> images = null;
                // images stays null when the container has no children; otherwise each tagged path
                // is compressed by LubanUtil synchronously within this click.
                for (int i = 0; i < mImgContainer.getChildCount(); i++) {
                    if (images == null) {
                        images = new ArrayList<>();
                    }
                    String path = mImgContainer.getChildAt(i).getTag().toString();
                    images.add(LubanUtil.compress(path));
                }
                // With nothing to send, the dialog closes and the screen stays open.
                if (txt == null && address == null && images == null && mAudioFile == null) {
                    ToastUtil.makeMyToast("你没有写任何内容哦~");
                    loadingDlg.dismiss();
                    return;
                }

                // Effectively final copies are needed for the lambda, because txt and images were
                // reassigned above.
                String finalTxt = txt;
                String finalAddress = address;
                List<File> finalImages = images;
                // The upload runs off the main thread; afterwards retResult sets the refresh
                // result and closes this screen.
                ThreadPool.execute(() -> {
                    HttpManager.get().pubToZone(finalTxt, finalAddress, finalImages, mAudioFile, mAudioDuring);
                    loadingDlg.dismiss();
                    retResult();
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == ImagePickerController.PICK_IMAGE_REQ_CODE) {
            if (data == null) {
                return;
            }

            // Paths of the selected images.
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            if (images.size() == 0) {
                return;
            }

            // Hides the add button when this batch brings the total to exactly the limit, for
            // example 2 shown plus 2 picked.
            if (mImgContainer.getChildCount() + images.size() == IMAGE_LIMITS) {
                mAddImageIv.setVisibility(View.GONE);
            }

            for (String path : images) {
                addImageItem(path);
            }
        }
    }

    @Event(type = View.OnTouchListener.class, value = R.id.record_audio)
    private boolean onTouch(View v, MotionEvent event) {
        // A null tag on the button marks the recording as cancelled
        if (event.getY() < 0) {
            // A negative y means the finger is above the button's top edge, which puts the gesture
            // in cancel mode; this is re-evaluated on every event, so the tag reflects the
            // finger's last position.
            AudioController.get().setNotifyText("松开 取消", Color.RED);
            mRecordAudioBtn.setText("松开 取消");
            mRecordAudioBtn.setTag(null);
        }else {
            AudioController.get().setNotifyText("上滑 取消", Color.WHITE);
            mRecordAudioBtn.setText("松开 结束");
            mRecordAudioBtn.setTag(new Object());
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Reset on each press, so only a press that showed the permission dialog is
                // ignored at release.
                mIsPermAudioDlgShown = false;
                if (!PermUtil.isAlreadyGranted(this, Manifest.permission.RECORD_AUDIO)) {
                    new PermRemindDlg(this, R.mipmap.perm_audio, "访问手机麦克风权限", "用于发布语音时录制语音",
                            result -> PermUtil.requestOnly(mContext, Manifest.permission.RECORD_AUDIO)).show();
                    mIsPermAudioDlgShown = true;
                    // Returns before recording starts; the flag set above makes the matching
                    // release do nothing.
                    return true;
                }

                AudioController.get().startRecording(mRecordAudioBtn);
                // Starts at -1 because the ticker's first run increments at once, so after one
                // more second it reads 1, and it counts whole elapsed seconds.
                mVoiceRecordSeconds = -1;
                mStopVoiceRecord = false;
                // The ticker is stored in mVoiceTicker so that a ticker from an earlier press can
                // see it is no longer current.
                MainThreadHandler.post(mVoiceTicker = new Runnable() {
                    @Override
                    public void run() {
                        // A tick left over from an earlier press returns as well.
                        if (mStopVoiceRecord || mVoiceTicker != this) {
                            return;
                        }
                        mVoiceRecordSeconds++;
                        // At 60 the ticker stops the recording itself and shows the clip; the flag
                        // makes the release skip stopping it again and makes the next tick return.
                        if (mVoiceRecordSeconds >= 60) {
                            mStopVoiceRecord = true;
                            File file = AudioController.get().stopRecordAndRetFile();
                            showVoice(file, 60);
                        }
                        // Reschedules itself each second until the flag is set or a newer ticker
                        // replaces it.
                        MainThreadHandler.postDelayed(this, 1000);
                    }
                });
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken by the system or a parent ends the recording as a release
                // above the button does: the clip is discarded.
                mRecordAudioBtn.setTag(null);
            case MotionEvent.ACTION_UP:
                // This press never started a recording.
                if (mIsPermAudioDlgShown) {
                    return true;
                }
                // At 60 seconds the tick has already stopped the recording and shown the clip.
                if (mStopVoiceRecord) {
                    mRecordAudioBtn.setText("按住 录制");
                    break;
                }

                // Setting the flag makes the ticker return on its next run.
                mStopVoiceRecord = true;
                File file = AudioController.get().stopRecordAndRetFile();
                mRecordAudioBtn.setText("按住 录制");
                // A release above the button, or a cancelled gesture, discards the recorded file
                // and shows no clip.
                if (mRecordAudioBtn.getTag() == null) {
                    file.delete();
                    return true;
                }

                // Example: a release after half a second leaves mVoiceRecordSeconds at 0, so the
                // clip is rejected, its popup dismissed and the file deleted.
                if (mVoiceRecordSeconds < 1) {
                    ToastUtil.makeMyToast("时间太短，小于1秒哦~_~");
                    AudioController.get().dismissPopWindow();
                    file.delete();
                } else {
                    showVoice(file, mVoiceRecordSeconds);
                }
                break;
        }
        return true;
    }

    /**
     * Stores the clip for pub; the spacer is 9 pixels wide per second, so a 10-second clip gives a
     * width of 90 and the label 10''.
     */
    private void showVoice(File file, int during) {
        mAudioFile = file;
        mAudioDuring = during;
        MainThreadHandler.post(() -> {
            mAudioLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(during * 9, 0);
            mVoiceSpaceView.setLayoutParams(params);
            mDuringTv.setText(during + "''");
        });
    }

    /**
     * The path stored in the view's tag is what pub reads back for compression. Tapping the image
     * opens it in PhotoViewerActivity, and deleting it removes the view and shows the add button
     * again.
     */
    private void addImageItem(final String path){
        View view = CommUtil.inflate(R.layout.view_zone_img_pub_item);
        ImageView img = view.findViewById(R.id.pub_img);
        ImageUtil.displayLocalRoundRect(img, new File(path), 20);
        view.setTag(path);
        img.setOnClickListener(v -> {
            Intent intent = new Intent(this, PhotoViewerActivity.class);
            intent.putExtra("com.studyspace.extra.PATH", path);
            startActivity(intent);
        });
        view.findViewById(R.id.pub_del).setOnClickListener(v -> {
            mImgContainer.removeView(view);
            mAddImageIv.setVisibility(View.VISIBLE);
        });
        mImgContainer.addView(view);
    }

    /**
     * The REFRESH extra set here is what ZonePersonActivity's contract parses to decide whether to
     * reload.
     */
    private void retResult() {
        Intent intent = new Intent();
        intent.putExtra("com.studyspace.extra.REFRESH", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Recording state shared between onTouch and the ticker runnable; the ticker and the touch
     * events both run on the main thread.
     */
    private boolean mStopVoiceRecord;
    private Runnable mVoiceTicker;
    private boolean mIsPermAudioDlgShown;
    private int mVoiceRecordSeconds;
}
