/*
 * Binds a list of zone posts into RecyclerView rows, filling each row from a ZoneVo: avatar, nick,
 * text, images, a voice clip, address, time, stars and comments. Stars, comments and image URIs
 * arrive as JSON array strings and are parsed at every bind. The star and comment actions add a
 * row view at once, write the new entry back into the ZoneVo, then send it to the server on
 * ThreadPool and notify the post's owner through XmppUtil. mZoneList is the caller's list, mutated
 * in place by loadMoreItems and by the delete flow, which must then notify the adapter of the
 * change.
 */
package com.renbevia.studyspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.AlbumViewerActivity;
import com.renbevia.studyspace.activity.PersonInfoActivity;
import com.renbevia.studyspace.activity.PhotoViewerActivity;
import com.renbevia.studyspace.activity.ProfileSetActivity;
import com.renbevia.studyspace.activity.ZonePersonActivity;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.AudioController;
import com.renbevia.studyspace.controller.ChatController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.dlg.MsgDlg;
import com.renbevia.studyspace.dlg.ZoneCommentDlg;
import com.renbevia.studyspace.listener.AbsAudioPlayerCallBack;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.ZoneCommentVo;
import com.renbevia.studyspace.svo.ZoneVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.renbevia.studyspace.util.ImageUtil;
import com.renbevia.studyspace.util.JacksonUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.ZoneOpPopWindow;
import com.renbevia.studyspace.xmpp.XmppUtil;
import com.renbevia.studyspace.zconst.Enums;
import com.fasterxml.jackson.core.type.TypeReference;
import com.hss01248.mediaplayer.AudioPlayerManager;
import com.nex3z.flowlayout.FlowLayout;
import com.timqi.collapsibletextview.CollapsibleTextView;

import java.util.ArrayList;
import java.util.List;

public class ZoneListAdapter extends RecyclerView.Adapter<ZoneListAdapter.ItemViewHolder> {

    /**
     * Used for inflating rows, building dialogs and starting every activity this adapter opens.
     */
    private Context mContext;
    /**
     * Backing list held by reference, so removals and appends here change the caller's list too.
     */
    private List<ZoneVo> mZoneList;
    /**
     * When true, tapping an avatar or nick opens a profile screen instead of ZonePersonActivity;
     * see jumpActivity.
     */
    private boolean mIsZonePersonActivity;
    /**
     * Enables the delete action on every row.
     */
    private boolean mIsMe;

    public ZoneListAdapter(Context context, List<ZoneVo> zoneList,
                           boolean isZonePersonActivity, boolean isMe) {
        mContext = context;
        mZoneList = zoneList;
        mIsZonePersonActivity = isZonePersonActivity;
        mIsMe = isMe;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_zone_list,
                parent, false);
        return new ItemViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The vo captured here is reused by all click handlers below, so they act on the post
        // bound at this moment even if the row is later rebound.
        final ZoneVo vo = mZoneList.get(position);
        if (mIsMe) {
            holder.deleteTv.setVisibility(View.VISIBLE);
            holder.deleteTv.setOnClickListener((v) -> {
                MsgDlg msgDlg = new MsgDlg(mContext, "提示", "删除该条动态？");
                msgDlg.setConfirmBtnListener((b) -> {
                    LoadingDlg loadingDlg = new LoadingDlg(mContext, null);
                    loadingDlg.show();
                    ThreadPool.execute(() -> {
                        HttpManager.get().deleteZone(vo.getId());
                        loadingDlg.dismiss();
                        // The adapter change is posted to the main thread because the HTTP call
                        // ran on a worker thread. indexOf is used instead of the bound position
                        // because items may have shifted since binding; a negative index means the
                        // post is already gone, so nothing is removed.
                        MainThreadHandler.post(() -> {
                            // drop the deleted item from the backing list before notifying
                            int index = mZoneList.indexOf(vo);
                            if (index >= 0) {
                                mZoneList.remove(index);
                                notifyItemRemoved(index);
                            }
                        });
                    });
                });
                msgDlg.show();
            });
        }
        ImageUtil.displayCircular(holder.avatarIv, vo.getIcon());
        holder.avatarIv.setOnClickListener((v) -> jumpActivity(vo));
        holder.nickTv.setOnClickListener((v) -> jumpActivity(vo));
        holder.nickTv.setText(vo.getNick());
        if (!TextUtils.isEmpty(vo.getContent())) {
            holder.contentTv.setVisibility(View.VISIBLE);
            holder.contentTv.setFullString(vo.getContent());
        } else {
            holder.contentTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(vo.getImgs())) {
            holder.imgContainer.setVisibility(View.VISIBLE);
            // Kept as an ArrayList so addToImageContainer can pass the same list to
            // AlbumViewerActivity as an Intent extra.
            final ArrayList<String> imgList = (ArrayList<String>) JacksonUtil.json2List(vo.getImgs(),
                    new TypeReference<List<String>>() {
                    });
            // keep the first child (the single image view), drop the previously added thumbnails
            if (holder.imgContainer.getChildCount() > 1) {
                // Rows are recycled, so thumbnails from an earlier bind stay in the container;
                // child 0 is the single-image view and is kept. Example: with 4 children, 3 views
                // are removed starting at index 1.
                holder.imgContainer.removeViews(1, holder.imgContainer.getChildCount() - 1);
            }
            // One image is shown large and opens PhotoViewerActivity. Any other count, including
            // an empty array, hides it and adds one thumbnail per URI, which open the album at
            // that index.
            if (imgList.size() == 1) {
                holder.singleImgIv.setVisibility(View.VISIBLE);
                ImageUtil.displaySquareSimple(holder.singleImgIv, imgList.get(0));
                holder.singleImgIv.setOnClickListener((v) -> {
                    Intent photoIntent = new Intent(mContext, PhotoViewerActivity.class);
                    photoIntent.putExtra("com.studyspace.extra.URI", imgList.get(0));
                    mContext.startActivity(photoIntent);
                });
            } else {
                holder.singleImgIv.setVisibility(View.GONE);
                for (int i = 0; i < imgList.size(); i++) {
                    addToImageContainer(imgList.get(i), imgList, holder.imgContainer, i);
                }
            }
        } else {
            holder.singleImgIv.setVisibility(View.GONE);
            holder.imgContainer.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(vo.getAudio())) {
            holder.audioLayout.setVisibility(View.VISIBLE);
            // The bubble's spacer width grows with the clip length at 9 pixels per unit. Example:
            // a clip of length 5 gives a width of 45 and the label 5''.
            int audioLen = ChatController.get().getAudioLenFromUri(vo.getAudio());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    audioLen * 9, 0);
            holder.voiceSpaceView.setLayoutParams(layoutParams);
            holder.duringTv.setText(audioLen + "\'\'");
            holder.audioLayout.setOnClickListener((v) -> {
                // Assumes the voice icon's drawable is an AnimationDrawable. The animation runs
                // until playback completes, and then the player is stopped as well.
                final AnimationDrawable voiceAnim = (AnimationDrawable)
                        holder.voiceIconIv.getDrawable();
                voiceAnim.start();
                AudioController.get().playResUriAudio(vo.getAudio(), new AbsAudioPlayerCallBack() {
                    @Override
                    public void onCompletion(Object o, AudioPlayerManager audioPlayerManager) {
                        voiceAnim.stop();
                        AudioController.get().stopPlayingAudio();
                    }
                });
            });
        } else {
            holder.audioLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(vo.getAddr())) {
            holder.addrTv.setVisibility(View.VISIBLE);
            holder.addrTv.setText(vo.getAddr());
        } else {
            holder.addrTv.setVisibility(View.GONE);
        }
        holder.timeTv.setText(DateUtil.getReadableTime(vo.getT()));
        // The divider separating the post from its interactions shows when either stars or
        // comments exist.
        if (TextUtils.isEmpty(vo.getStar()) && TextUtils.isEmpty(vo.getComment())) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(vo.getStar())) {
            holder.starContainer.setVisibility(View.VISIBLE);
            List<String> starList = JacksonUtil.json2List(vo.getStar(),
                    new TypeReference<List<String>>() {
                    });
            // Cleared before refilling because a recycled row still holds the previous post's star
            // views.
            holder.starContainer.removeAllViews();
            for (String item : starList) {
                // Null uid and zoneId make this display only, so binding never resends existing
                // stars to the server.
                addToStarContainer(null, null, item, holder.starContainer);
            }
        } else {
            holder.starContainer.setVisibility(View.GONE);
            holder.starContainer.removeAllViews();
        }
        if (!TextUtils.isEmpty(vo.getComment())) {
            holder.commentContainer.setVisibility(View.VISIBLE);
            List<ZoneCommentVo> commentList = JacksonUtil.json2List(vo.getComment(),
                    new TypeReference<List<ZoneCommentVo>>() {
                    });
            holder.commentContainer.removeAllViews();
            for (ZoneCommentVo commentVo : commentList) {
                // Display only, as with stars: no server update or notification for comments
                // already stored.
                addToCommentContainer(null, null, commentVo.getNick(),
                        commentVo.getContent(), holder.commentContainer);
            }
        } else {
            holder.commentContainer.setVisibility(View.GONE);
            holder.commentContainer.removeAllViews();
        }
        holder.opIconIbtn.setOnClickListener((v) -> {
            // The popup reports the chosen action as an int in the bundle: 1 runs the star branch,
            // 2 opens the comment dialog.
            ZoneOpPopWindow opPopWindow = new ZoneOpPopWindow(holder.opIconIbtn, (b) -> {
                int type = b.getInt("com.studyspace.extra.INT");
                if (type == 1) {
                    // The duplicate check reads the nicks shown in the star views, not the ZoneVo,
                    // so it sees stars added since the last bind too.
                    if (isAlreadyStarred(holder.starContainer, CacheTask.getMyUser().getNick())) {
                        ToastUtil.makeMyToast("你已经点赞了哦~");
                        return;
                    }
                    holder.dividerView.setVisibility(View.VISIBLE);
                    holder.starContainer.setVisibility(View.VISIBLE);
                    addToStarContainer(vo.getUid(), vo.getId(),
                            CacheTask.getMyUser().getNick(), holder.starContainer);
                    // Writing the star back into vo makes a later rebind of this row show it,
                    // since binding rebuilds the star views from vo.getStar().
                    vo.setStar(appendToJsonList(vo.getStar(), CacheTask.getMyUser().getNick()));
                } else if (type == 2) {
                    ZoneCommentDlg commentDlg = new ZoneCommentDlg(mContext, (bundle -> {
                        holder.dividerView.setVisibility(View.VISIBLE);
                        holder.commentContainer.setVisibility(View.VISIBLE);
                        String comment = bundle.getString("com.studyspace.extra.STRING");
                        addToCommentContainer(vo.getUid(), vo.getId(),
                                CacheTask.getMyUser().getNick(), comment, holder.commentContainer);
                        ZoneCommentVo commentVo = new ZoneCommentVo();
                        commentVo.setNick(CacheTask.getMyUser().getNick());
                        commentVo.setContent(comment);
                        // The comment is stored in vo in the same JSON shape the bind code parses,
                        // with nick and content, so a rebind shows it.
                        vo.setComment(appendToJsonList(vo.getComment(), commentVo));
                    }));
                    commentDlg.show();
                }
            });
            opPopWindow.show();
        });
    }
    
    /**
     * Appends to the backing list and notifies only the new range. Example: 10 items plus 5 new
     * gives size 15, so the insert starts at 15 - 5 = 10 with count 5.
     */
    public void loadMoreItems(List<ZoneVo> newItems) {
        mZoneList.addAll(newItems);
        notifyItemRangeInserted(mZoneList.size() - newItems.size(), newItems.size());
    }

    private void addToImageContainer(String uri, final ArrayList<String> imgUris,
                                     LinearLayout container, int position) {
        // Each call inflates a new thumbnail view and appends it, so onBindViewHolder must clear
        // old thumbnails first.
        View convertView = CommUtil.inflate(R.layout.view_zone_img_item);
        ImageView imgIv = convertView.findViewById(R.id.img);
        ImageUtil.displayRoundRect(imgIv, uri);
        imgIv.setOnClickListener((v) -> {
            Intent albumIntent = new Intent(mContext, AlbumViewerActivity.class);
            // The clicked thumbnail's index and the full URI list let the album viewer open at the
            // tapped image.
            albumIntent.putExtra("com.studyspace.extra.INT", position);
            albumIntent.putExtra("com.studyspace.extra.ARRAYLIST", imgUris);
            mContext.startActivity(albumIntent);
        });
        container.addView(convertView);
    }

    /**
     * Adds a star entry; when zoneId is given, the star is also sent to the server.
     *
     * @param uid       ZoneVo's uid
     * @param zoneId    ZoneVo's id
     * @param nick      nick of the user who starred
     * @param container star container
     */
    private void addToStarContainer(Integer uid, Integer zoneId, String nick, FlowLayout container) {
        View starItem = CommUtil.inflate(R.layout.view_zone_star_item);
        TextView nickTv = starItem.findViewById(R.id.nick);
        nickTv.setText(nick);
        container.addView(starItem);
        // A null zoneId marks a display-only call made while binding; only user actions pass an id
        // and reach the server.
        if (zoneId == null) {
            return;
        }
        LoadingDlg loadingDlg = new LoadingDlg(mContext, null);
        loadingDlg.show();
        ThreadPool.execute(() -> {
            // A star is sent as the nick with a null comment argument. After the request returns,
            // the owner uid is notified of the interaction.
            HttpManager.get().updateZone(zoneId, nick, null);
            loadingDlg.dismiss();
            XmppUtil.notifyInteract(uid, Enums.InteractType.ZONE_STAR_COMMENT);
        });
    }

    private void addToCommentContainer(Integer uid, Integer zoneId, String nick, String content,
                                       LinearLayout container) {
        View commentItem = CommUtil.inflate(R.layout.view_zone_comment_item);
        TextView nickTv = commentItem.findViewById(R.id.nick);
        TextView contentTv = commentItem.findViewById(R.id.remark);
        nickTv.setText(nick);
        contentTv.setText(content);
        container.addView(commentItem);
        // Same display-only rule as addToStarContainer: without a zoneId nothing is sent.
        if (zoneId == null) {
            return;
        }
        LoadingDlg loadingDlg = new LoadingDlg(mContext, null);
        loadingDlg.show();
        ThreadPool.execute(() -> {
            ZoneCommentVo commentVo = new ZoneCommentVo();
            commentVo.setNick(nick);
            commentVo.setContent(content);
            // The comment goes to the server as a JSON object string holding nick and content,
            // with a null star argument.
            String commentStr = JacksonUtil.object2Json(commentVo);
            HttpManager.get().updateZone(zoneId, null, commentStr);
            loadingDlg.dismiss();
            XmppUtil.notifyInteract(uid, Enums.InteractType.ZONE_STAR_COMMENT);
        });
    }

    /**
     * The JSON array of a star or comment field with one more entry, so that the item shows it
     * again when it is bound anew.
     */
    private static String appendToJsonList(String json, Object entry) {
        // An empty or null field starts a new list. Example: a stars field of ["a"] with entry "b"
        // returns ["a","b"]. The result is re-serialized so the field stays a JSON array string.
        List<Object> list = TextUtils.isEmpty(json) ? new ArrayList<>()
                : JacksonUtil.json2List(json, new TypeReference<List<Object>>() {
                });
        list.add(entry);
        return JacksonUtil.object2Json(list);
    }

    /**
     * To avoid duplicate operations.
     */
    private boolean isAlreadyStarred(FlowLayout container, String nick) {
        // Checks every child of the container, and each child is expected to hold a view with id
        // nick. The first exact text match returns true.
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView starNickTv = container.getChildAt(i).findViewById(R.id.nick);
            if (starNickTv.getText().toString().equals(nick)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Outside ZonePersonActivity, this always opens ZonePersonActivity. Inside it, the user's own
     * post opens ProfileSetActivity and anyone else's opens PersonInfoActivity. In every case the
     * post's uid is passed as the INT extra.
     */
    private void jumpActivity(ZoneVo vo) {
        Intent intent = new Intent(mContext, ZonePersonActivity.class);
        if (mIsZonePersonActivity) {
            if (CacheTask.getMyUID().equals(vo.getUid())) {
                intent = new Intent(mContext, ProfileSetActivity.class);
            } else {
                intent = new Intent(mContext, PersonInfoActivity.class);
            }
        }
        intent.putExtra("com.studyspace.extra.INT", vo.getUid());
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return mZoneList.size();
    }

    /**
     * Looks up each child view once when the row is created, so binding only sets values and
     * listeners on these cached references.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarIv;
        public TextView nickTv;
        public CollapsibleTextView contentTv;
        public LinearLayout imgContainer;
        public ImageView singleImgIv;
        public LinearLayout audioLayout;
        public View voiceSpaceView;
        public ImageView voiceIconIv;
        public TextView duringTv;
        public TextView addrTv;
        public TextView timeTv;
        public ImageButton opIconIbtn;
        public View dividerView;
        public FlowLayout starContainer;
        public LinearLayout commentContainer;
        public TextView deleteTv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            avatarIv = itemView.findViewById(R.id.avatar);
            nickTv = itemView.findViewById(R.id.nick);
            contentTv = itemView.findViewById(R.id.content);
            imgContainer = itemView.findViewById(R.id.img_container);
            singleImgIv = itemView.findViewById(R.id.single_img);
            audioLayout = itemView.findViewById(R.id.audio_layout);
            voiceSpaceView = itemView.findViewById(R.id.voice_space);
            voiceIconIv = itemView.findViewById(R.id.voice_icon);
            duringTv = itemView.findViewById(R.id.during);
            addrTv = itemView.findViewById(R.id.addr);
            timeTv = itemView.findViewById(R.id.time);
            opIconIbtn = itemView.findViewById(R.id.op);
            dividerView = itemView.findViewById(R.id.divider);
            starContainer = itemView.findViewById(R.id.star_container);
            commentContainer = itemView.findViewById(R.id.comment_container);
            deleteTv = itemView.findViewById(R.id.delete);
        }
    }
}
