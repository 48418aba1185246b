/*
 * Shows a library room as a grid of desks and keeps it in step with other users: each SeatVo in
 * mDatas is one desk, and a null gender marks it empty. The constructor registers listeners for
 * seat taken, seat left and clothes changed; each updates entries for this city and posts
 * notifyItemChanged to the main thread. initSeated loads the current occupants. Tapping an empty
 * desk opens StudyTargetInputDlg, whose result reaches meSeated, which marks the desk locally,
 * records mMeSeatedPosition, then reports to the server. refreshMyClothesAndNotify redraws my desk
 * and pushes the new clothes to everyone seated.
 */
package com.renbevia.studyspace.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.LibraryRoomActivity;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.StudyImageController;
import com.renbevia.studyspace.controller.UserInfoController;
import com.renbevia.studyspace.dlg.StudyTargetInputDlg;
import com.renbevia.studyspace.listener.BroadcastListener;
import com.renbevia.studyspace.listener.IQExtRcvListener;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.ClothesVo;
import com.renbevia.studyspace.svo.SeatVo;
import com.renbevia.studyspace.svo.vo.IQExtSeatVo;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.JacksonUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.xmpp.XmppUtil;

import java.util.List;

public class SeatGridViewAdapter extends RecyclerView.Adapter<SeatGridViewAdapter.ItemViewHolder> {

    /**
     * Typed as LibraryRoomActivity rather than Context because the listeners and the dialog
     * callback call its person counter and timer methods.
     */
    private LibraryRoomActivity mContext;
    /**
     * Broadcasts whose city differs from this value are ignored; mCityId is only passed on in the
     * server call of meSeated.
     */
    private String mCity;
    private int mCityId;
    /**
     * Index equals desk position: broadcasts, initSeated and meSeated index straight into it, so
     * every incoming position must lie within its size.
     */
    private List<SeatVo> mDatas;
    /**
     * This is null until meSeated picks a seat, or initSeated finds my seat.
     * isMeSeated and getMySeatPosition depend on that.
     */
    private Integer mMeSeatedPosition;
    /**
     * Last clothes given to refreshMyClothesAndNotify; meSeated uses them when set, otherwise it
     * keeps the desk's current clothes.
     */
    private String mMeClothes;
    /**
     * Dialog result split into fields: 0 goal, 1 target time, 2 study minutes, 3 label, 4 rest
     * minutes.
     */
    private String[] mTimeArr;

    public SeatGridViewAdapter(LibraryRoomActivity context, String city, int cityId, List<SeatVo> datas) {
        mContext = context;
        mCity = city;
        mCityId = cityId;
        mDatas = datas;
        BroadcastListener.get().setOnLibSeatCreateAndLeaveListener(new BroadcastListener.AbsOnBroadcastListener() {    // 入座广播
                                                                       @Override
                                                                       public void onBroadcast(String buff) {
                                                                           IQExtSeatVo seatVo = JacksonUtil.json2Object(buff, IQExtSeatVo.class);    // 含 uid, gender, city, position
                                                                           if (!mCity.equals(seatVo.getCity())) return;    // 其他图书馆有人入座，不用处理

                                                                           // The existing SeatVo is updated in place, so the
                                                                           // background clothes lookup below writes into the
                                                                           // same object that the grid draws.
                                                                           SeatVo currSeatVo = mDatas.get(seatVo.getPosition());
                                                                           currSeatVo.setUid(seatVo.getUid());
                                                                           currSeatVo.setPosition(seatVo.getPosition());
                                                                           currSeatVo.setGender(seatVo.getGender());

                                                                           // The clothes request runs off the main thread; the
                                                                           // redraw and the person count change are posted
                                                                           // back, because RecyclerView updates must happen on
                                                                           // the main thread.
                                                                           ThreadPool.execute(() -> {
                                                                               // 获取衣服
                                                                               ClothesVo clothesVo = HttpManager.get().getDeskClothes(seatVo.getUid());
                                                                               currSeatVo.setClothes(clothesVo == null ? null : clothesVo.getClothes());

                                                                               MainThreadHandler.post(() -> {
                                                                                   notifyItemChanged(seatVo.getPosition());    // 通知刷新
                                                                                   mContext.increasePersonNum();
                                                                               });
                                                                           });
                                                                       }
                                                                   },
                new BroadcastListener.AbsOnBroadcastListener() {    // 离座广播
                    @Override
                    public void onBroadcast(String data) {
                        IQExtSeatVo seatVo = JacksonUtil.json2Object(data, IQExtSeatVo.class);
                        if (!mCity.equals(seatVo.getCity())) return;    // 不是当前图书馆的离座，不用处理

                        // A fresh SeatVo has a null gender, so the desk is drawn empty and
                        // getSeatedByUid no longer finds the departed uid there.
                        mDatas.set(seatVo.getPosition(), new SeatVo());    // 修复数据

                        MainThreadHandler.post(() -> {
                            notifyItemChanged(seatVo.getPosition());    // 通知刷新
                            mContext.decreasePersonNum();
                        });
                    }
                });
        // Applies clothes changes announced by other users; the sender check drops echoes of this
        // user's own refreshMyClothesAndNotify.
        IQExtRcvListener.get().setOnRoomClothesUpdateListener(seatVo -> {
            if (seatVo.sender.equals(CacheTask.getMyUID())) return;    // 自己发出的，不响应
            if (!seatVo.updateRoomClothes) return;
            // 获取已广播的uid和新衣服信息
            String[] uidAndClothes = CommUtil.separatorSplit(seatVo.uid_clothes);
            // The first split part must be a numeric uid, otherwise Integer.valueOf throws; the
            // second part is the clothes value.
            int uid = Integer.valueOf(uidAndClothes[0]);
            String clothes = uidAndClothes[1];
            // 找到该uid的人,替换衣服
            SeatVo target = getSeatedByUid(uid);
            // A uid not seated in this room, or a desk with no gender, gets no clothes.
            if (target == null || target.getGender() == null) return;
            target.setClothes(clothes);
            // 通知刷新
            MainThreadHandler.post(() -> notifyItemChanged(target.getPosition()));
        });
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(mContext).inflate(R.layout.item_seat_grid, parent, false);
        return new ItemViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        SeatVo seatVo = mDatas.get(position);

        // Every branch sets both images, so a recycled holder never keeps the previous desk's
        // state.
        if (seatVo.getGender() == null) {    // 未坐人
            holder.desktopIv.setImageResource(R.mipmap.desktop_normal);
            holder.personIv.setVisibility(View.GONE);
        } else {    // 已坐人
            if (CacheTask.getMyUID().equals(seatVo.getUid())) {    // 自己坐着
                holder.desktopIv.setImageResource(R.mipmap.desktop_focus);
                holder.personIv.setVisibility(View.VISIBLE);
            } else {    // 别人坐着
                holder.desktopIv.setImageResource(R.mipmap.desktop_normal);
                holder.personIv.setVisibility(View.VISIBLE);
            }
        }
        // 图片不论是否可见，都要赋值着色，因为recyclerview是复用的
        boolean isMale = "M".equals(seatVo.getGender());
        // With an empty desk the gender is null and isMale is simply false, since the equals call
        // is made on the literal.
        StudyImageController.get().setClothesColor(holder.personIv, isMale, seatVo.getClothes());

        // 桌子点击事件
        holder.desktopIv.setOnClickListener(v -> {
            // Occupancy is read when the desk is tapped: an occupied desk opens that user's info
            // page instead of seating.
            if (seatVo.getGender() != null) {    // 已坐人
                UserInfoController.get().jumpToInfoPage(mContext, seatVo.getUid());
            } else {    // 未坐人
                // One desk per user: once mMeSeatedPosition is set, further empty desks only show
                // two toasts.
                if (isMeSeated()) {
                    ToastUtil.makeMyToast("你已经选好了座位哦~");
                    ToastUtil.makeMyToast("安下心自习吧，加油↖(^ω^)↗");
                    return;
                }

                new StudyTargetInputDlg(mContext, bundle -> {
                    mTimeArr = CommUtil.separatorSplit(bundle.getString("com.studyspace.extra.STRING"));
                    ThreadPool.execute(() -> {
                        String goal = mTimeArr[0], targettime = mTimeArr[1], label = mTimeArr[3];
                        MainThreadHandler.post(() -> {
                            // Study and rest durations arrive in minutes and are turned into
                            // milliseconds, e.g. 45 becomes 45 × 60 × 1000 = 2,700,000.
                            mContext.initStudyAndRestLeftTime(Integer.valueOf(mTimeArr[2]) * 60 * 1000L, label, Integer.valueOf(mTimeArr[4]) * 60 * 1000L);
                            // position is the one captured when this holder was bound.
                            meSeated(position, goal, targettime, label);
                        });
                    });
                }).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Copies each listed occupant into the desk at its position, records my own desk if my uid is
     * among them, and redraws each changed desk one by one.
     */
    public void initSeated(List<SeatVo> list) {
        for (SeatVo curr : list) {
            SeatVo target = mDatas.get(curr.getPosition());
            target.setUid(curr.getUid());
            target.setPosition(curr.getPosition());
            target.setGender(curr.getGender());
            target.setClothes(curr.getClothes());
            if (CacheTask.getMyUID().equals(curr.getUid())) mMeSeatedPosition = curr.getPosition();    // 自己坐着

            notifyItemChanged(curr.getPosition());
        }
    }

    /**
     * Linear scan returning the first desk with this uid, or null; calling equals on the argument
     * means empty desks with a null uid do not throw.
     */
    private SeatVo getSeatedByUid(Integer uid) {
        for (SeatVo itr : mDatas) {
            if (uid.equals(itr.getUid())) return itr;
        }
        return null;
    }

    public void refreshMyClothesAndNotify(String newClothes) {
        mMeClothes = newClothes;
        // The clothes are kept even when not seated, so a later meSeated applies them to the new
        // desk.
        if (!isMeSeated()) return;    // 还没就坐，不用通知
        // Rewrites uid, position and gender as well as clothes, so the desk is fully described
        // before the redraw.
        SeatVo currSeatVo = mDatas.get(mMeSeatedPosition);
        currSeatVo.setUid(CacheTask.getMyUID());
        currSeatVo.setPosition(mMeSeatedPosition);
        currSeatVo.setGender(CacheTask.getMyUser().getGender());
        currSeatVo.setClothes(newClothes);
        notifyItemChanged(mMeSeatedPosition);    // 刷新自己的衣服

        // 通知其他人
        ThreadPool.execute(() -> {
            List<Integer> seatedUidList = HttpManager.get().getAllSeatedUids(mCity);
            // A null or empty uid list means there is no one to notify, so no message is sent.
            if (seatedUidList == null || seatedUidList.size() == 0) return;
            XmppUtil.notifyDeskClothes(seatedUidList, newClothes);
        });
    }

    /**
     * The grid and mMeSeatedPosition are updated locally before the server call, so a second tap
     * meanwhile finds me seated.
     */
    private void meSeated(final int position, String goal, String targettime, String label) {
        SeatVo currSeatVo = mDatas.get(position);
        currSeatVo.setUid(CacheTask.getMyUID());
        currSeatVo.setPosition(position);
        currSeatVo.setGender(CacheTask.getMyUser().getGender());
        // Falls back to the desk's existing clothes when refreshMyClothesAndNotify has not been
        // called yet.
        currSeatVo.setClothes(mMeClothes == null ? currSeatVo.getClothes() : mMeClothes);

        notifyItemChanged(position);    // 通知刷新
        mMeSeatedPosition = position;

        ThreadPool.execute(() -> {
            // Runs on the pool thread; the local grid state is not rolled back if this call fails.
            HttpManager.get().createSeatAndStartRecordAndBroadcast(mCity, mCityId, position, goal, targettime, label);
        });
    }

    public boolean isMeSeated() {
        return mMeSeatedPosition != null;
    }

    /**
     * Call only when isMeSeated is true: unboxing a null mMeSeatedPosition throws
     * NullPointerException.
     */
    public int getMySeatPosition() {
        return mMeSeatedPosition;
    }

    /**
     * Caches the desk and person image views so binding does not look them up again.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView desktopIv, personIv;

        public ItemViewHolder(View itemView) {
            super(itemView);

            desktopIv = itemView.findViewById(R.id.desktop);
            personIv = itemView.findViewById(R.id.person);
        }
    }
}
