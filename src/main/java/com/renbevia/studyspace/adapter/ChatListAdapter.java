/*
 * Renders a chat conversation in a RecyclerView, choosing a "me" or "he" row layout from each
 * record's mineSender flag. Each row shows a time label and an avatar that opens a user info page.
 * A row then shows one of three kinds of content: text with emoticons replaced, an image that
 * opens PhotoViewerActivity, or a voice bar whose width grows with the audio length and which
 * plays the clip when tapped. One AnimationDrawable field is shared by all rows, so a tap stops
 * the previous voice animation before it starts a new one. Records live in the caller's list:
 * history is prepended and new messages appended, each followed by the matching notify call.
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
import com.renbevia.studyspace.controller.AudioController;
import com.renbevia.studyspace.controller.EmoticonController;
import com.renbevia.studyspace.controller.UserInfoController;
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.listener.AbsAudioPlayerCallBack;
import com.renbevia.studyspace.svo.UserVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.zconst.Enums;
import com.hss01248.mediaplayer.AudioPlayerManager;

import java.io.File;
import java.util.List;

/**
 * 聊天列表适配器
 */

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to inflate rows and to start activities from click listeners.
     */
    private Context mContext;
    /**
     * The caller's list, not a copy; insertHistItems and inserLastestItem change it in place, so
     * the caller sees those records too.
     */
    private List<ChatRecord> mDatas;
    /**
     * The other party in the chat; only its icon is read, and only for friend rows.
     */
    private UserVo mFUser;

    /**
     * View type codes are the ordinals of this enum: 0 for friend rows and 1 for own rows.
     */
    enum ITEM_TYPE{
        TYPE_FRIEND_MSG,
        TYPE_ME_MSG
    }

    public ChatListAdapter(Context context, List<ChatRecord> list, UserVo user) {
        this.mContext = context;
        this.mDatas = list;
        this.mFUser = user;
    }

    @Override
    public int getItemViewType(int position) {
        if(mDatas.get(position).mineSender){
            return ITEM_TYPE.TYPE_ME_MSG.ordinal();
        }
        return ITEM_TYPE.TYPE_FRIEND_MSG.ordinal();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any code other than the own-message ordinal falls through to the friend layout.
        if(viewType == ITEM_TYPE.TYPE_ME_MSG.ordinal()){
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_list_me, parent, false);
            return new MeItemViewHolder(itemView);
        }else{
            View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_list_he, parent, false);
            return new HeItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ChatRecord vo = mDatas.get(position);
        // The view type is recomputed here, so the cast below matches the holder created for that
        // type.
        if(getItemViewType(position) == ITEM_TYPE.TYPE_ME_MSG.ordinal()){
            MeItemViewHolder meItemViewHolder = (MeItemViewHolder) holder;
            // DateUtil.setChatTime is given the whole list and the position rather than a single
            // timestamp.
            DateUtil.setChatTime(meItemViewHolder.timeTv, mDatas, position);
            // The own avatar comes from the user cached by CacheTask, not from mFUser.
            ImageUtil.displayCircular(meItemViewHolder.avatarIv, CacheTask.getMyUser().getIcon());
            meItemViewHolder.avatarIv.setOnClickListener(v -> UserInfoController.get().jumpToInfoPage(mContext, vo.uid));
            // mediaType is compared with the enum constant names. If it matches none of the three,
            // no show method runs, and the content views keep the visibilities a recycled holder
            // last had.
            if(Enums.MultimediaType.TXT.name().equals(vo.mediaType)){
                // Visibilities are set before content because holders are reused across message
                // kinds.
                showMeTextContent(meItemViewHolder);
                meItemViewHolder.textContentTv.setText(EmoticonController.get().replaceToEmo(vo.data));  // 表情替换
            }else if(Enums.MultimediaType.IMAGE.name().equals(vo.mediaType)){
                showMeImageContent(meItemViewHolder);
                ImageUtil.displayChatImage(meItemViewHolder.imageContentIv, vo.data);
                meItemViewHolder.imageContentIv.setOnClickListener(view -> {
                    Intent intent = new Intent(mContext, PhotoViewerActivity.class);
                    // The viewer receives the same vo.data string that was used to display the
                    // thumbnail.
                    intent.putExtra("com.studyspace.extra.REL_PATH", vo.data);
                    mContext.startActivity(intent);
                });
            }else if(Enums.MultimediaType.VOICE.name().equals(vo.mediaType)){
                showMeVoiceContent(meItemViewHolder);
                // The width of the voice bar scales with audioLen; see setVoiceSpaceLength.
                setVoiceSpaceLength(meItemViewHolder.voiceSpaceView, vo.audioLen);
                // Length label gets two single quotes appended, e.g. audioLen 5 shows 5''.
                meItemViewHolder.voiceLenTv.setText(vo.audioLen + "''");
                meItemViewHolder.voiceContentLayout.setOnClickListener(view -> {
                    // Stops whatever row animated last, which may be an own row or a friend row,
                    // so only the tapped row animates.
                    if(mPreviousVoiceAnimDrawable != null){
                        mPreviousVoiceAnimDrawable.stop();
                    }
                    // The cast requires the voice icon's drawable to be an AnimationDrawable.
                    AnimationDrawable voiceAnim = (AnimationDrawable) meItemViewHolder.voiceIconIv.getDrawable();
                    voiceAnim.start();
                    mPreviousVoiceAnimDrawable = voiceAnim;
                    // vo.data is resolved as a file name relative to App's getMyDir directory.
                    AudioController.get().playAudio(new File(App.get().getMyDir(), vo.data), new AbsAudioPlayerCallBack() {
                        @Override
                        public void onCompletion(Object data, AudioPlayerManager playerManager) {
                            // On completion, this row's own animation stops and the controller is
                            // told to stop playback; mPreviousVoiceAnimDrawable is left pointing
                            // at it.
                            voiceAnim.stop();
                            AudioController.get().stopPlayingAudio();
                        }
                    });
                });
            }
        }else{
            final HeItemViewHolder heItemViewHolder = (HeItemViewHolder) holder;
            DateUtil.setChatTime(heItemViewHolder.timeTv, mDatas, position);
            // Friend rows use the partner's icon from mFUser.
            ImageUtil.displayCircular(heItemViewHolder.avatarIv, mFUser.getIcon());
            // Friend rows open the info page for vo.fuid, while own rows use vo.uid.
            heItemViewHolder.avatarIv.setOnClickListener(v -> UserInfoController.get().jumpToInfoPage(mContext, vo.fuid));
            if(Enums.MultimediaType.TXT.name().equals(vo.mediaType)){
                showHeTextContent(heItemViewHolder);
                heItemViewHolder.textContentTv.setText(EmoticonController.get().replaceToEmo(vo.data));
            }else if(Enums.MultimediaType.IMAGE.name().equals(vo.mediaType)){
                showHeImageContent(heItemViewHolder);
                ImageUtil.displayChatImage(heItemViewHolder.imageContentIv, vo.data);
                heItemViewHolder.imageContentIv.setOnClickListener(view -> {
                    Intent intent = new Intent(mContext, PhotoViewerActivity.class);
                    intent.putExtra("com.studyspace.extra.REL_PATH", vo.data);
                    mContext.startActivity(intent);
                });
            }else if(Enums.MultimediaType.VOICE.name().equals(vo.mediaType)){
                showHeVoiceContent(heItemViewHolder);
                setVoiceSpaceLength(heItemViewHolder.voiceSpaceView, vo.audioLen);
                heItemViewHolder.voiceLenTv.setText(vo.audioLen + "''");
                // Same play flow as own rows, sharing the same mPreviousVoiceAnimDrawable field.
                heItemViewHolder.voiceContentLayout.setOnClickListener(view -> {
                    if(mPreviousVoiceAnimDrawable != null){
                        mPreviousVoiceAnimDrawable.stop();
                    }
                    AnimationDrawable voiceAnim = (AnimationDrawable) heItemViewHolder.voiceIconIv.getDrawable();
                    voiceAnim.start();
                    mPreviousVoiceAnimDrawable = voiceAnim;
                    AudioController.get().playAudio(new File(App.get().getMyDir(), vo.data), new AbsAudioPlayerCallBack() {
                        @Override
                        public void onCompletion(Object data, AudioPlayerManager playerManager) {
                            voiceAnim.stop();
                            AudioController.get().stopPlayingAudio();
                        }
                    });
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    // 当前播放的语音控件
    private AnimationDrawable mPreviousVoiceAnimDrawable;

    /**
     * Own-message holder; it looks up the same view ids as HeItemViewHolder, so both layouts must
     * define all eight.
     */
    class MeItemViewHolder extends RecyclerView.ViewHolder{
        public TextView timeTv;
        public ImageView avatarIv;
        public TextView textContentTv;
        public ImageView imageContentIv;
        public LinearLayout voiceContentLayout;
        public ImageView voiceIconIv;
        public View voiceSpaceView;
        public TextView voiceLenTv;

        public MeItemViewHolder(View itemView) {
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

    class HeItemViewHolder extends RecyclerView.ViewHolder{
        public TextView timeTv;
        public ImageView avatarIv;
        public TextView textContentTv;
        public ImageView imageContentIv;
        public LinearLayout voiceContentLayout;
        public ImageView voiceIconIv;
        public View voiceSpaceView;
        public TextView voiceLenTv;

        public HeItemViewHolder(View itemView) {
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
     * 插入历史记录
     *
     * @param list
     */
    public void insertHistItems(List<ChatRecord> list) {
        // Prepends older records, which moves every existing row down. For example, with 20 rows
        // and 10 history records, the old first row ends up at position 10. An empty list adds
        // nothing and notifies a range of zero.
        mDatas.addAll(0, list);
        notifyItemRangeInserted(0, list.size());
    }

    /**
     * 新增最新记录
     *
     * @param vo
     */
    public void inserLastestItem(ChatRecord vo) {
        // The count taken before add equals the new record's index, e.g. 7 rows means the record
        // is inserted at 7.
        int i = getItemCount();
        mDatas.add(vo);
        notifyItemInserted(i);
    }

    /**
     * 设置音频看板长度
     *
     * @param view
     * @param audioLen
     */
    private void setVoiceSpaceLength(View view, int audioLen) {
        // Width is 8 px per unit of audioLen with height 0, e.g. audioLen 5 gives a 40 px wide
        // spacer; the params replace any that the layout set.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(8 * audioLen, 0);
        view.setLayoutParams(param);
    }

    /**
     * Each show method makes one content kind visible and hides the others; voiceLenTv is toggled
     * together with voiceContentLayout.
     */
    private void showMeTextContent(MeItemViewHolder meItemViewHolder) {
        meItemViewHolder.textContentTv.setVisibility(View.VISIBLE);
        meItemViewHolder.imageContentIv.setVisibility(View.GONE);
        meItemViewHolder.voiceContentLayout.setVisibility(View.GONE);
        meItemViewHolder.voiceLenTv.setVisibility(View.GONE);
    }

    private void showHeTextContent(HeItemViewHolder heItemViewHolder) {
        heItemViewHolder.textContentTv.setVisibility(View.VISIBLE);
        heItemViewHolder.imageContentIv.setVisibility(View.GONE);
        heItemViewHolder.voiceContentLayout.setVisibility(View.GONE);
        heItemViewHolder.voiceLenTv.setVisibility(View.GONE);
    }

    private void showMeImageContent(MeItemViewHolder meItemViewHolder) {
        meItemViewHolder.imageContentIv.setVisibility(View.VISIBLE);
        meItemViewHolder.textContentTv.setVisibility(View.GONE);
        meItemViewHolder.voiceContentLayout.setVisibility(View.GONE);
        meItemViewHolder.voiceLenTv.setVisibility(View.GONE);
    }

    private void showHeImageContent(HeItemViewHolder heItemViewHolder) {
        heItemViewHolder.imageContentIv.setVisibility(View.VISIBLE);
        heItemViewHolder.textContentTv.setVisibility(View.GONE);
        heItemViewHolder.voiceContentLayout.setVisibility(View.GONE);
        heItemViewHolder.voiceLenTv.setVisibility(View.GONE);
    }

    /**
     * Voice is the only kind that shows voiceLenTv.
     */
    private void showMeVoiceContent(MeItemViewHolder meItemViewHolder) {
        meItemViewHolder.voiceContentLayout.setVisibility(View.VISIBLE);
        meItemViewHolder.voiceLenTv.setVisibility(View.VISIBLE);
        meItemViewHolder.imageContentIv.setVisibility(View.GONE);
        meItemViewHolder.textContentTv.setVisibility(View.GONE);
    }

    private void showHeVoiceContent(HeItemViewHolder heItemViewHolder) {
        heItemViewHolder.voiceContentLayout.setVisibility(View.VISIBLE);
        heItemViewHolder.voiceLenTv.setVisibility(View.VISIBLE);
        heItemViewHolder.imageContentIv.setVisibility(View.GONE);
        heItemViewHolder.textContentTv.setVisibility(View.GONE);
    }

}
