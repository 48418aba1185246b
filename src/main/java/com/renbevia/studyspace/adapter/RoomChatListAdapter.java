/*
 * Shows a chat room's records in a RecyclerView, picking one of two row layouts by whether the
 * current user sent the record. Each bind fills the time and avatar, then shows exactly one of the
 * text, image or voice views and hides the rest, because holders are reused across media types.
 * All voice rows share one field that remembers the animation last started, so tapping another
 * clip stops the earlier animation first. Avatars of other members come from the brief list passed
 * in; a miss starts a background fetch that later appends the brief and rebinds that row. Older
 * history is inserted at the top and new records at the bottom.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.PhotoViewerActivity;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.AudioController;
import com.renbevia.studyspace.controller.EmoticonController;
import com.renbevia.studyspace.controller.UserInfoController;
import com.renbevia.studyspace.entity.MucRecord;
import com.renbevia.studyspace.listener.AbsAudioPlayerCallBack;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.UserBriefVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.zconst.Enums;
import com.hss01248.mediaplayer.AudioPlayerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RoomChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list, changed in place: index 0 is the top row, insertHistItems prepends to it
     * and inserLastestItem appends to it.
     */
    private List<MucRecord> mDatas;
    /**
     * Cache of member briefs looked up by uid; may be null, and grows as fetched briefs arrive on
     * the main thread.
     */
    private List<UserBriefVo> mUserBriefs;
    private AnimationDrawable mPreviousVoiceAnimDrawable; //上一次正在播放的语音动画

    /**
     * View types are the ordinals, so TYPE_MEMBER_MSG is 0 and TYPE_ME_MSG is 1; creation and
     * binding both compare by ordinal, so the two stay in step.
     */
    enum ITEM_TYPE {
        TYPE_MEMBER_MSG, TYPE_ME_MSG;
    }

    public RoomChatListAdapter(Context context, List<MucRecord> mucRecords, List<UserBriefVo> userBriefs) {
        this.mContext = context;
        this.mDatas = mucRecords;
        this.mUserBriefs = userBriefs;
    }

    @Override
    public int getItemViewType(int position) {
        return (mDatas.get(position).mineSender) ? ITEM_TYPE.TYPE_ME_MSG.ordinal() : ITEM_TYPE.TYPE_MEMBER_MSG.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the "me" ordinal gets the other-member layout.
        if (viewType == ITEM_TYPE.TYPE_ME_MSG.ordinal()) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_list_me, parent, false);
            return new MeItemViewHolder(view);
        }
        else {
            //该房间其他成员发出的消息
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_chat_list_he, parent, false);
            return new HeItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MucRecord rec = mDatas.get(position);
        // The type is recomputed from the same record, so the cast matches the holder class that
        // onCreateViewHolder built for this type.
        if (getItemViewType(position) == ITEM_TYPE.TYPE_ME_MSG.ordinal()) {
            MeItemViewHolder meHolder = (MeItemViewHolder) holder;
            meHolder.timeTv.setText(DateUtil.getReadableTime(rec.t));
            // The sender's own avatar comes from the cached current user, not from the record,
            // while the click uses rec.uid.
            ImageUtil.displayCircular(meHolder.avatarIv, CacheTask.getMyUser().getIcon());
            meHolder.avatarIv.setOnClickListener((v) -> { UserInfoController.get().jumpToInfoPage(mContext, rec.uid); });
            // mediaType is compared with enum names; if it matches none of the three, no show
            // helper runs and the views keep whatever the recycled holder last showed.
            if (Enums.MultimediaType.TXT.name().equals(rec.mediaType)) {
                showMeTextContent(meHolder);
                meHolder.textContentTv.setText(EmoticonController.get().replaceToEmo(rec.data));
            }
            else if (Enums.MultimediaType.IMAGE.name().equals(rec.mediaType)) {
                showMeImageContent(meHolder);
                // For IMAGE, rec.data is a path used both by the image loader and as the REL_PATH
                // extra read by the photo viewer.
                ImageUtil.displayChatImage(meHolder.imageContentIv, rec.data);
                meHolder.imageContentIv.setOnClickListener((v) -> {
                    Intent intent = new Intent(mContext, PhotoViewerActivity.class);
                    intent.putExtra("com.studyspace.extra.REL_PATH", rec.data);
                    mContext.startActivity(intent);
                });
            }
            else if (Enums.MultimediaType.VOICE.name().equals(rec.mediaType)) {
                showMeVoiceContent(meHolder);
                // The spacer widens with clip length: 5 seconds gives 5 * 8 = 40 pixels.
                setVoiceSpaceLength(meHolder.voiceSpaceView, rec.audioLen);
                // Length shown with two apostrophes, e.g. 5 becomes "5''".
                meHolder.voiceLenTv.setText(rec.audioLen + "''");
                //语音播放动画并播放语音
                meHolder.voiceContentLayout.setOnClickListener((v) -> {
                    // Stopping the earlier animation first keeps only one row animating; if the
                    // same row is tapped again, its animation is stopped and then restarted.
                    if (mPreviousVoiceAnimDrawable != null) {
                        mPreviousVoiceAnimDrawable.stop();
                    }
                    // The voice icon's drawable must be an AnimationDrawable, or this cast throws
                    // when the row is tapped.
                    AnimationDrawable animationDrawable = (AnimationDrawable) (meHolder.voiceIconIv.getDrawable());
                    animationDrawable.start();
                    mPreviousVoiceAnimDrawable = animationDrawable;
                    // The clip is read from App's own directory, with rec.data as the file name
                    // relative to it.
                    AudioController.get().playAudio(new File(App.get().getMyDir(),rec.data), new AbsAudioPlayerCallBack() {
                        @Override
                        public void onCompletion(Object msg, AudioPlayerManager audioPlayerManager) {
                            // Only this row's animation is stopped here;
                            // mPreviousVoiceAnimDrawable still points at it, and a later stop on a
                            // stopped animation does nothing.
                            animationDrawable.stop();
                            AudioController.get().stopPlayingAudio();
                        }
                    });
                });
            }
        }
        else {
            HeItemViewHolder heHolder = (HeItemViewHolder) holder;
            heHolder.timeTv.setText(DateUtil.getReadableTime(rec.t));
            //获得对方的userbrief（注意判空）
            UserBriefVo userBrief = getUserBriefByMUid(rec.muid, position);
            if (userBrief == null) {
                // Setting the default image also clears an avatar left on a recycled holder.
                heHolder.avatarIv.setImageResource(R.mipmap.def_avatar);
            }
            else {
                ImageUtil.displayCircular(heHolder.avatarIv, userBrief.getIcon());
            }
            // Other members' avatars open the page for rec.muid, not rec.uid.
            heHolder.avatarIv.setOnClickListener((v) -> { UserInfoController.get().jumpToInfoPage(mContext, rec.muid); });
            if (Enums.MultimediaType.TXT.name().equals(rec.mediaType)) {
                showHeTextContent(heHolder);
                heHolder.textContentTv.setText(EmoticonController.get().replaceToEmo(rec.data));
            }
            else if (Enums.MultimediaType.IMAGE.name().equals(rec.mediaType)) {
                showHeImageContent(heHolder);
                ImageUtil.displayChatImage(heHolder.imageContentIv, rec.data);
                heHolder.imageContentIv.setOnClickListener((v) -> {
                    Intent intent = new Intent(mContext, PhotoViewerActivity.class);
                    intent.putExtra("com.studyspace.extra.REL_PATH", rec.data);
                    mContext.startActivity(intent);
                });
            }
            else if (Enums.MultimediaType.VOICE.name().equals(rec.mediaType)) {
                showHeVoiceContent(heHolder);
                setVoiceSpaceLength(heHolder.voiceSpaceView, rec.audioLen);
                heHolder.voiceLenTv.setText(rec.audioLen + "''");
                //语音播放动画并播放语音
                heHolder.voiceContentLayout.setOnClickListener((v) -> {
                    if (mPreviousVoiceAnimDrawable != null) {
                        mPreviousVoiceAnimDrawable.stop();
                    }
                    AnimationDrawable animationDrawable = (AnimationDrawable) (heHolder.voiceIconIv.getDrawable());
                    animationDrawable.start();
                    mPreviousVoiceAnimDrawable = animationDrawable;
                    AudioController.get().playAudio(new File(App.get().getMyDir(), rec.data), new AbsAudioPlayerCallBack() {
                        @Override
                        public void onCompletion(Object msg, AudioPlayerManager audioPlayerManager) {
                            animationDrawable.stop();
                            AudioController.get().stopPlayingAudio();
                        }
                    });
                });
            }
        }//end of he msg
    }

    /**
     * Returns the cached brief for muid, or null. muid must not be null. When the cache list is
     * null, nothing is fetched. On a miss, the brief is fetched on a pool thread, then added to the
     * list and the row at position rebound on the main thread, so the next lookup finds it.
     */
    private UserBriefVo getUserBriefByMUid(Integer muid, int position) {
        // With no cache list, every member shows the default avatar and nothing is ever fetched.
        if (mUserBriefs == null) {
            return null;
        }
        else {
            // Linear scan by uid, so the first matching brief wins.
            for (UserBriefVo userBrief : mUserBriefs) {
                if (muid.equals(userBrief.getUid())) {
                    return userBrief; //got
                }
            }
            //本地没有该成员信息，后台获取后刷新该条目
            ThreadPool.execute(() -> {
                UserBriefVo newUser = HttpManager.get().getBriefUser(muid);
                if (mUserBriefs == null) {
                    mUserBriefs = new ArrayList<>();
                }
                // The list is read by binds on the main thread, and notifyItemChanged must run
                // there too, hence the post. A member the server no longer has (null) keeps the
                // default avatar.
                MainThreadHandler.post(() -> {
                    if (newUser == null) return;
                    mUserBriefs.add(newUser);
                    notifyItemChanged(position);
                });
            });
            return null;
        }
    }

    /**
     * Existing rows move down by the number inserted: with 20 rows and 10 history records, old row
     * 0 becomes row 10.
     */
    public void insertHistItems(List<MucRecord> mucRecords) {
        mDatas.addAll(0, mucRecords);
        notifyItemRangeInserted(0, mucRecords.size());
    }

    /**
     * posi is read before the add, so it is the new row's index: with 20 rows, the record goes in
     * at 20.
     */
    public void inserLastestItem(MucRecord mucRecord) {
        int posi = getItemCount();
        mDatas.add(mucRecord);
        notifyItemInserted(posi);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Only the width carries meaning here; height 0 leaves the spacer flat inside its
     * LinearLayout.
     */
    private void setVoiceSpaceLength(View v, int len) {
        LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(len * 8, 0);
        v.setLayoutParams(rlp);
    }

    /**
     * Looks up the same view ids as MeItemViewHolder; only the inflated layout differs.
     */
    class HeItemViewHolder extends RecyclerView.ViewHolder {
        public TextView timeTv;
        public ImageView avatarIv;
        public TextView textContentTv;
        public ImageView imageContentIv;
        public LinearLayout voiceContentLayout;
        public ImageView voiceIconIv;
        public View voiceSpaceView;
        public TextView voiceLenTv;
        public HeItemViewHolder(@NonNull View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.time);
            avatarIv = itemView.findViewById(R.id.avatar);
            textContentTv = itemView.findViewById(R.id.text_content);
            imageContentIv = itemView.findViewById(R.id.image_content);
            voiceContentLayout = itemView.findViewById(R.id.voice_content);
            voiceIconIv = itemView.findViewById(R.id.voice_icon);
            voiceSpaceView = itemView.findViewById(R.id.voice_space);
            voiceLenTv = itemView.findViewById(R.id.voice_content_audio_len);
        }
    }

    class MeItemViewHolder extends RecyclerView.ViewHolder {
        public TextView timeTv;
        public ImageView avatarIv;
        public TextView textContentTv;
        public ImageView imageContentIv;
        public LinearLayout voiceContentLayout;
        public ImageView voiceIconIv;
        public View voiceSpaceView;
        public TextView voiceLenTv;
        public MeItemViewHolder(@NonNull View itemView) {
            super(itemView);
            timeTv = itemView.findViewById(R.id.time);
            avatarIv = itemView.findViewById(R.id.avatar);
            textContentTv = itemView.findViewById(R.id.text_content);
            imageContentIv = itemView.findViewById(R.id.image_content);
            voiceContentLayout = itemView.findViewById(R.id.voice_content);
            voiceIconIv = itemView.findViewById(R.id.voice_icon);
            voiceSpaceView = itemView.findViewById(R.id.voice_space);
            voiceLenTv = itemView.findViewById(R.id.voice_content_audio_len);
        }
    }

    /**
     * Each show helper makes one content view visible and hides the others; voiceLenTv is visible
     * only for voice, so a recycled voice row does not keep its length label.
     */
    private void showMeTextContent(MeItemViewHolder meHolder) {
        meHolder.textContentTv.setVisibility(View.VISIBLE);
        meHolder.imageContentIv.setVisibility(View.GONE);
        meHolder.voiceContentLayout.setVisibility(View.GONE);
        meHolder.voiceLenTv.setVisibility(View.GONE);
    }

    private void showHeTextContent(HeItemViewHolder heHolder) {
        heHolder.textContentTv.setVisibility(View.VISIBLE);
        heHolder.imageContentIv.setVisibility(View.GONE);
        heHolder.voiceContentLayout.setVisibility(View.GONE);
        heHolder.voiceLenTv.setVisibility(View.GONE);
    }

    private void showMeImageContent(MeItemViewHolder meHolder) {
        meHolder.imageContentIv.setVisibility(View.VISIBLE);
        meHolder.textContentTv.setVisibility(View.GONE);
        meHolder.voiceContentLayout.setVisibility(View.GONE);
        meHolder.voiceLenTv.setVisibility(View.GONE);
    }

    private void showHeImageContent(HeItemViewHolder heHolder) {
        heHolder.imageContentIv.setVisibility(View.VISIBLE);
        heHolder.textContentTv.setVisibility(View.GONE);
        heHolder.voiceContentLayout.setVisibility(View.GONE);
        heHolder.voiceLenTv.setVisibility(View.GONE);
    }

    private void showMeVoiceContent(MeItemViewHolder meHolder) {
        meHolder.voiceContentLayout.setVisibility(View.VISIBLE);
        meHolder.voiceLenTv.setVisibility(View.VISIBLE);
        meHolder.imageContentIv.setVisibility(View.GONE);
        meHolder.textContentTv.setVisibility(View.GONE);
    }

    private void showHeVoiceContent(HeItemViewHolder heHolder) {
        heHolder.voiceContentLayout.setVisibility(View.VISIBLE);
        heHolder.voiceLenTv.setVisibility(View.VISIBLE);
        heHolder.imageContentIv.setVisibility(View.GONE);
        heHolder.textContentTv.setVisibility(View.GONE);
    }

}
