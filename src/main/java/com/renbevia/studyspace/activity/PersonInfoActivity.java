/*
 * Shows another user's profile page, chosen by the uid in the INT extra, with a friendship action
 * and playback of the profile's voice clip. One ThreadPool task fetches the user, profile and
 * total seat time and posts the profile fields to the main thread. It then works out the
 * friendship state and posts the button setup, and finally fetches desk clothes and posts their
 * colour. A second task fetches recent seat records and groups them through StudyRecordController
 * to fill the list, or shows the empty view instead. mUserVo and mVoiceUri are written on the
 * worker and read later by posted runnables and the voice click.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.StudyRecordListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.AudioController;
import com.renbevia.studyspace.controller.ChatController;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.controller.StudyImageController;
import com.renbevia.studyspace.controller.StudyRecordController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.listener.AbsAudioPlayerCallBack;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.ClothesVo;
import com.renbevia.studyspace.svo.ProfileVo;
import com.renbevia.studyspace.svo.SeatRecordVo;
import com.renbevia.studyspace.svo.UserVo;
import com.renbevia.studyspace.util.BirthUtil;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.xmpp.XmppUtil;
import com.renbevia.studyspace.zconst.Enums;
import com.hss01248.mediaplayer.AudioPlayerManager;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_person_info)
public class PersonInfoActivity extends AbsBaseActivity {
    /**
     * Sets the length of the seat-record window: offsets from 1 - 15 = -14 through 0 give 15
     * offsets.
     */
    private static final int STUDY_LATEST_DAYS = 15;

    @ViewInject(R.id.title_bar_title)
    private TextView mTitleTv;
    @ViewInject(R.id.user_id)
    private TextView mUserIdTv;
    @ViewInject(R.id.avatar)
    private ImageView mAvatarIv;
    @ViewInject(R.id.nick)
    private TextView mNickTv;
    @ViewInject(R.id.gender)
    private ImageView mGenderIv;
    @ViewInject(R.id.age)
    private TextView mAgeTv;
    @ViewInject(R.id.zodiac)
    private TextView mZodiacTv;
    @ViewInject(R.id.constellation)
    private TextView mConstellationTv;
    @ViewInject(R.id.tag_signature_layout)
    private View mSignatureView;
    @ViewInject(R.id.signature)
    private TextView mSignatureTv;
    @ViewInject(R.id.voice_space)
    private View mVoiceSpaceView;
    @ViewInject(R.id.tag_voice_layout)
    private View mVoiceView;
    @ViewInject(R.id.during)
    private TextView mDuringTv;
    @ViewInject(R.id.voice_icon)
    private ImageView mVoiceIconIv;
    @ViewInject(R.id.study_total)
    private TextView mStudyTotalTv;
    @ViewInject(R.id.empty_view)
    private TextView mEmptyViewTv;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.person)
    private ImageView mPersonIv;
    @ViewInject(R.id.op)
    private Button mOpBtn;

    /**
     * Set by the first background task and read by the runnables it posts, which run after the
     * assignment.
     */
    private UserVo mUserVo;
    private StudyRecordListAdapter mAdapter;
    /**
     * Holds the profile voice URI. It stays null until the profile fetch finishes, and an empty
     * value keeps the voice row hidden.
     */
    private String mVoiceUri;
    /**
     * -1 when the INT extra is absent; the value is passed unchanged to every fetch.
     */
    private int mUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        mUID = getIntent().getIntExtra("com.studyspace.extra.INT", -1);

        final LoadingDlg dlg = new LoadingDlg(this, null);
        dlg.show();
        ThreadPool.execute(() -> {
            mUserVo = HttpManager.get().getUser(mUID);
            final ProfileVo profileVo = HttpManager.get().getProfile(mUID);
            final long seatTotalTime = HttpManager.get().getSeatTotalTime(mUID);

            // Stored before the posts, so the voice row and the later voice_icon click read the
            // same URI.
            mVoiceUri = profileVo.getVoice();

            MainThreadHandler.post(() -> {
                CommUtil.setTypeface(mTitleTv, mUserVo.getNick());

                // The displayed id is the uid appended to a fixed prefix; for example, uid 42
                // shows as 191942. The copy click builds the same string.
                mUserIdTv.setText("1919" + mUID);
                ImageUtil.displayCircular(mAvatarIv, mUserVo.getIcon());
                mNickTv.setText(mUserVo.getNick());
                // Only "M" gets the male icon and blue badge; any other value, null included, gets
                // the female ones.
                if ("M".equals(mUserVo.getGender())) {
                    mGenderIv.setImageResource(R.mipmap.male_rb);
                    mAgeTv.setBackgroundResource(R.drawable.bg_rrect_blue);
                } else {
                    mGenderIv.setImageResource(R.mipmap.female_rb);
                    mAgeTv.setBackgroundResource(R.drawable.bg_rrect_pink);
                }
                // The age is set from the birth value in every case. Zodiac and constellation
                // appear only when birth is non-empty: index 0 of the returned array is the zodiac
                // and index 1 the constellation.
                mAgeTv.setText(BirthUtil.getAgeByBirthday(mUserVo.getBirth()) + "");
                if (!TextUtils.isEmpty(mUserVo.getBirth())) {
                    final String[] zodiacConstellation = BirthUtil.getZodiacConstellation(mUserVo.getBirth());
                    mZodiacTv.setVisibility(View.VISIBLE);
                    mConstellationTv.setVisibility(View.VISIBLE);
                    mZodiacTv.setText("属" + zodiacConstellation[0]);
                    mConstellationTv.setText(zodiacConstellation[1]);
                }
                if (!TextUtils.isEmpty(profileVo.getSignature())) {
                    mSignatureView.setVisibility(View.VISIBLE);
                    mSignatureTv.setText(profileVo.getSignature());
                }
                if (!TextUtils.isEmpty(mVoiceUri)) {
                    mVoiceView.setVisibility(View.VISIBLE);
                    final int len = ChatController.get().getAudioLenFromUri(mVoiceUri);
                    // The spacer width is nine pixels per unit of len, so len 5 gives 45, and its
                    // height is 0.
                    final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            len * 9, 0);
                    mVoiceSpaceView.setLayoutParams(params);
                    mDuringTv.setText(len + "''");
                }
                mStudyTotalTv.setText(DateUtil.getStudyReadableTime(seatTotalTime));

                dlg.dismiss();
            });

            // The pronoun follows the same rule as the gender icon: "M" picks one form and
            // anything else picks the other.
            final String gender = "M".equals(mUserVo.getGender()) ? "他" : "她";
            // Read once on the worker; the label switch and the click listener both use this
            // captured value.
            final Enums.FriendshipType friendshipType = XmppUtil.getFriendshipType(mUID);
            MainThreadHandler.post(() -> {
                mOpBtn.setVisibility(View.VISIBLE);
                switch (friendshipType) {
                    case NONE:
                        mOpBtn.setText("加好友");
                        break;
                    case WAIT_MY_REPLY:
                        mOpBtn.setText("同意" + gender + "的好友请求");
                        break;
                    case WAIT_HIS_REPLY:
                        mOpBtn.setText("等待" + gender + "同意");
                        break;
                    case FRIEND:
                        mOpBtn.setText("发消息");
                        break;
                }
                mOpBtn.setOnClickListener(v -> {
                    switch (friendshipType) {
                        case NONE:
                            XmppUtil.addFriend(mUID);
                            mOpBtn.setText("等待" + gender + "同意");
                            // Now waiting for the reply: a tap does nothing, as with WAIT_HIS_REPLY.
                            mOpBtn.setOnClickListener(null);
                            break;
                        // Agrees to the request and then opens chat with the uid under the INT
                        // extra, the same way FRIEND does below.
                        case WAIT_MY_REPLY:
                            XmppUtil.agreeFriend(mUID);
                            ToastUtil.makeMyToast("你已与" + gender + "成为好友，发个消息问候吧^_^");
                            final Intent intent = new Intent(mContext, ChatActivity.class);
                            intent.putExtra("com.studyspace.extra.INT", mUID);
                            startActivity(intent);
                            break;
                        case FRIEND:
                            final Intent intent1 = new Intent(mContext, ChatActivity.class);
                            intent1.putExtra("com.studyspace.extra.INT", mUID);
                            startActivity(intent1);
                            break;
                    }
                });
            });

            // Fetched last in this task, after both earlier posts are queued. A null result passes
            // null clothes to setClothesColor.
            final ClothesVo deskClothesVo = HttpManager.get().getDeskClothes(mUID);
            MainThreadHandler.post(() -> StudyImageController.get().setClothesColor(
                    mPersonIv, "M".equals(mUserVo.getGender()),
                    deskClothesVo == null ? null : deskClothesVo.getClothes()));
        });

        // Runs on the main thread while the first task is in flight. Posted runnables cannot run
        // until onCreate returns, so the RecyclerView is set up before any adapter is attached.
        RecyclerViewController.get().initLinearView(this, mRecyclerView);
        RecyclerViewController.get().initLinearViewDivider(this, mRecyclerView);
        ThreadPool.execute(() -> {
            final List<SeatRecordVo> seatRecordVos =
                    HttpManager.get().getSeatRecordList(mUID, DateUtil.getDateByOffset(1 - STUDY_LATEST_DAYS),
                            DateUtil.getDateByOffset(0));
            // Null and empty lists are treated alike: only the empty view is shown and no adapter
            // is set.
            if (seatRecordVos == null || seatRecordVos.size() == 0) {
                MainThreadHandler.post(() -> mEmptyViewTv.setVisibility(View.VISIBLE));
                return;
            }
            // The adapter receives the grouped lines, not the raw records.
            final List weekLogicLines = StudyRecordController.get().getLogicLists(seatRecordVos);
            MainThreadHandler.post(() -> {
                mAdapter = new StudyRecordListAdapter(mContext, weekLogicLines);
                mRecyclerView.setAdapter(mAdapter);
            });
        });
    }

    @Event({R.id.title_bar_back, R.id.voice_icon, R.id.copy})
    private void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_back:
                finish();
                break;
            case R.id.copy:
                // Copies the same prefixed id string that mUserIdTv shows.
                CommUtil.copy("1919" + mUID);
                ToastUtil.makeMyToast("已复制");
                break;
            case R.id.voice_icon:
                // 录音动画
                final AnimationDrawable voiceAnim = (AnimationDrawable) mVoiceIconIv.getDrawable();
                voiceAnim.start();
                // 播放录音
                AudioController.get().playResUriAudio(mVoiceUri, new AbsAudioPlayerCallBack() {
                    @Override
                    public void onCompletion(Object o, AudioPlayerManager audioPlayerManager) {
                        // 停止动画
                        voiceAnim.stop();
                        // 停止播放
                        AudioController.get().stopPlayingAudio();
                    }
                });
                break;
        }
    }
}
