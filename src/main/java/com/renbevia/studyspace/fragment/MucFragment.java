/*
 * Runs a study room's group chat screen. Nothing is set up until LibRoomInitListener delivers the
 * room name and id. That callback sets the title and loads the newest stored messages and the
 * room's occupants on ThreadPool, then builds the adapter on the main thread and starts listening
 * for group messages. Text, image and voice sends go through ChatController.sendAndSaveMessage,
 * and each returned record is appended through addNewMsg. The voice, emoticon and more panels keep
 * their open state in view tags, pulling down pages older history from DBManager, and onDestroy
 * leaves the room and drops the listener.
 */
package com.renbevia.studyspace.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.FileStorage;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.activity.ComplaintsActivity;
import com.renbevia.studyspace.activity.RoomInfoActivity;
import com.renbevia.studyspace.adapter.RoomChatListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.AudioController;
import com.renbevia.studyspace.controller.ChatController;
import com.renbevia.studyspace.controller.EmoticonController;
import com.renbevia.studyspace.controller.ImagePickerController;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.dlg.NotifyMsgDlg;
import com.renbevia.studyspace.dlg.PermRemindDlg;
import com.renbevia.studyspace.entity.MucRecord;
import com.renbevia.studyspace.listener.ChatMessageRcvListener;
import com.renbevia.studyspace.listener.LibRoomInitListener;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.KeyboardUtil;
import com.renbevia.studyspace.util.LubanUtil;
import com.renbevia.studyspace.util.PermUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.SwipeRefreshLayout;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.zconst.Enums;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MucFragment extends Fragment {
    @ViewInject(R.id.recycler_view) private RecyclerView mRecyclerView;
    @ViewInject(R.id.refresh_layout) private SwipeRefreshLayout mRefreshLayout;
    @ViewInject(R.id.title) private TextView mTitleTv;

    @ViewInject(R.id.chat_more) private ImageButton mChatMoreIbtn;
    @ViewInject(R.id.chat_more_widgets) private LinearLayout mChatMoreWidgetsLayout;
    @ViewInject(R.id.chat_et) private EditText mChatEt;
    @ViewInject(R.id.chat_voice) private ImageButton mChatVoiceIbtn;
    @ViewInject(R.id.chat_voice_touch) private Button mChatVoiceTouchBtn;
    @ViewInject(R.id.chat_face) private ImageButton mChatFaceIbtn;
    @ViewInject(R.id.emotion_recycler_view) private RecyclerView mEmoRecyclerView;

    private RoomChatListAdapter mAdapter;
    /**
     * Page size for history: the first load and each pull-down fetch this many records.
     */
    private static final int HIST_INTERVAL = 20;
    /**
     * Stored message count for the room, read once in the background load; pull-down paging counts
     * back from it. Being static, it is shared by every instance of this fragment.
     */
    private static int HIST_TOTAL_SIZE;

    /**
     * Room id from the init callback, used by every query and send and when leaving the room.
     */
    private int mRoom;

    // 语音录制状态
    private int mVoiceRecordSeconds; // 已录制的秒数
    private boolean mStopVoiceRecord; // 录制异步任务是否已经被终止
    private Runnable mVoiceTicker; // 本次按下的计时任务
    private boolean mIsPermAudioDlgShown; // 录音权限提示框是否已弹出

    // 消息监听回调
    private ChatMessageRcvListener.OnChatMsgRcvListener mChatMsgRcvListener = (chatRecord, mucRecord) -> {
        // A callback that carries no group record is ignored here.
        if (null != mucRecord) addNewMsg(mucRecord);};

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_muc, container, false);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All screen setup waits for this callback; until it fires there is no text watcher, list,
        // paging or message listener, and mRoom stays 0.
        LibRoomInitListener.get().setOnLibRoomInitListener((name,room)->{
            // 消息列表
            mRoom = room;
            CommUtil.setTypeface(mTitleTv, name + "の自习群");
            mChatEt.addTextChangedListener(mTextWatcher);
            // Scrolling when the keyboard opens keeps the last message visible above it.
            KeyboardUtil.setKeyboardListener(getActivity(), getViewLifecycleOwner(), show -> {
                if (show) scrollToBottom();
            });
            RecyclerViewController.get().initLinearView(getActivity(), mRecyclerView);
            mRefreshLayout.addHeaderAndFooterView("加载中...", null);
            LoadingDlg dlg = new LoadingDlg(getActivity(), null);
            dlg.show();
            ThreadPool.execute(()->{
                // Example: with 45 stored records the first page asks for start 25 and count 20,
                // the newest twenty.
                HIST_TOTAL_SIZE = DBManager.get().getMucRecordNum(mRoom);
                List<MucRecord> list = DBManager.get().getMucRangeRecords(mRoom, HIST_TOTAL_SIZE - HIST_INTERVAL, HIST_INTERVAL);
                // Occupant ids come over HTTP and are resolved to brief user records, which the
                // adapter receives together with the messages.
                List<Integer> occupants = HttpManager.get().getMucRoomOccupantUids(mRoom);
                List users = HttpManager.get().getMultiBriefUsers(occupants);
                // The adapter is created only here, so until this runs mAdapter is null and
                // addNewMsg and scrollToBottom do nothing.
                MainThreadHandler.post(()->{
                    mAdapter = new RoomChatListAdapter(getActivity(), list, users);
                    mRecyclerView.setAdapter(mAdapter);
                    scrollToBottom();
                    dlg.dismiss();
                });
            });
            mRefreshLayout.setOnPullPushListener(new SwipeRefreshLayout.AbsPullPushListener() {
                // Starts at 2 because page 1 was the initial load; page n starts at
                // HIST_TOTAL_SIZE minus n times HIST_INTERVAL.
                private int refreshCount = 2;
                private boolean hasNoHistData = false;
                @Override
                public void onRefresh() {
                    // With 20 or fewer records the initial load already covered the whole history.
                    if(HIST_TOTAL_SIZE <= HIST_INTERVAL) hasNoHistData = true;
                    if (hasNoHistData) {
                        mRefreshLayout.setRefreshing(false);
                        ToastUtil.makeMyToast("已经没有更多记录了^~^");
                        return;
                    }
                    // Example with 45 records: the first pull gives start 5, count 20; the second
                    // gives start -15, so count becomes 5, start becomes 0 and hasNoHistData
                    // blocks any further pull.
                    int start = HIST_TOTAL_SIZE - refreshCount * HIST_INTERVAL;
                    int num = HIST_INTERVAL;
                    if (start < 0) {
                        num = HIST_INTERVAL + start;
                        start = 0;
                        hasNoHistData = true;
                    }
                    List<MucRecord> recods = DBManager.get().getMucRangeRecords(mRoom, start, num);
                    // An empty result ends the refresh without advancing refreshCount.
                    if (null == recods || recods.size() == 0) {
                        mRefreshLayout.setRefreshing(false);
                        ToastUtil.makeMyToast("已经没有更多记录了^~^");
                        return;
                    }
                    // Older records go in ahead of those already listed.
                    mAdapter.insertHistItems(recods);
                    refreshCount++;
                    mRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onLoadMore() {
                    // Bottom load-more is not used; the footer is simply closed.
                    mRefreshLayout.setLoadMore(false);
                }
            });
            // 实现消息监听
            ChatMessageRcvListener.get().addOnChatMsgRcvListener(mChatMsgRcvListener);
        });
    }

    @Event(value = {R.id.info, R.id.chat_more, R.id.chat_voice, R.id.chat_image,
            R.id.chat_face, R.id.im_complaints})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.info:
                Intent intent = new Intent(getActivity(), RoomInfoActivity.class);
                // The room id travels as an int extra to the room info screen.
                intent.putExtra("com.studyspace.extra.INT", mRoom);
                startActivity(intent);
                break;
            case R.id.chat_more:
                // 当进行回话的文本框为空时 切换 发送按钮/更多按钮 无其他非处理
                String data = mChatEt.getText().toString();
                if (!TextUtils.isEmpty(data)) {
                    MucRecord chatRecord = ChatController.get().sendAndSaveMessage(
                            MucRecord.class, mRoom, null, Enums.MultimediaType.TXT, data, null, null);
                    // A null record from the send breaks before the box is cleared, so the typed
                    // text stays.
                    if (null == chatRecord) break;
                    addNewMsg(chatRecord);
                    mChatEt.setText("");
                } else {
                    handleMoreBtn(null);
                    handleFaceBtn(false);
                    scrollToBottom();
                }
                break;
            case R.id.im_complaints:
                // Confirming the report dialog opens the complaints screen.
                NotifyMsgDlg notifyDlg = new NotifyMsgDlg(getActivity(),
                        "发现用户发布的消息不合规，请举报！",false,b-> startActivity(new Intent(getActivity(), ComplaintsActivity.class)));
                notifyDlg.setConfirmBtnName("举报");
                notifyDlg.show();
                break;
            case R.id.chat_voice:
                // Toggling voice input closes the emoticon and more panels, so only one input mode
                // is open at a time.
                handleVoiceBtn(null);
                handleFaceBtn(false);
                handleMoreBtn(false);
                break;
            case R.id.chat_image:
                // Without camera permission only a reminder is shown, whose button requests the
                // permission; the picker is not opened, so the user taps again after granting.
                if (!PermUtil.isAlreadyGranted(getActivity(), "android.permission.CAMERA")) {
                    PermRemindDlg remindDlg = new PermRemindDlg(getActivity(), R.mipmap.perm_camera, "访问手机摄像头权限", "用于聊天发送的图片来自摄像头拍照", b-> PermUtil.requestOnly(getActivity(), "android.permission.CAMERA"));
                    remindDlg.show();
                    return;
                }
                handleMoreBtn(false);
                // The picked image comes back in onActivityResult with PICK_IMAGE_REQ_CODE.
                ImagePickerController.get().pickSingle(this);
                break;
            case R.id.chat_face:
                // Toggling emoticons closes the voice and more panels.
                handleFaceBtn(null);
                handleVoiceBtn(false);
                handleMoreBtn(false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ImagePickerController.PICK_IMAGE_REQ_CODE) {
            if (null == data) return; // 用户取消选择
            ArrayList<String> list = data.getStringArrayListExtra("select_result");
            if (list.size() == 0) return; // 用户不选择照片
            // Only the first selected path is used: it is compressed into the chat image directory
            // under the app's directory, and the resulting file is sent as an IMAGE message.
            File file = LubanUtil.compressTargetRelPath(list.get(0), new File(App.get().getMyDir(), FileStorage.buildChatImgPath("")).getAbsolutePath());
            addNewMsg(ChatController.get().sendAndSaveMessage(MucRecord.class, mRoom, null, Enums.MultimediaType.IMAGE, null, file, null));
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Event(value = R.id.chat_voice_touch, type = View.OnTouchListener.class)
    private boolean onTouch(View v, MotionEvent event) {
        // 语音录制控制UI
        if (event.getY() < 0){
            // A negative Y means the finger is above the top of the hold-to-talk button. The null
            // tag marks the clip to be discarded on release, and sliding back down sets the tag
            // again.
            AudioController.get().setNotifyText("松开手指 取消发送", Color.RED);
            mChatVoiceTouchBtn.setText("松开手指 取消发送");
            mChatVoiceTouchBtn.setTag(null); // 标识将放弃录音
        } else {
            AudioController.get().setNotifyText("手指上滑 取消发送", Color.WHITE);
            mChatVoiceTouchBtn.setText("松开 结束");
            mChatVoiceTouchBtn.setTag(new Object());
        }

        // 语音录制、发送逻辑
        switch (event.getAction()) {
            // Only ACTION_DOWN, ACTION_UP and ACTION_CANCEL act here; move events only update the
            // cancel text and tag above.
            case MotionEvent.ACTION_DOWN: {
                // Reset on each press. If the permission dialog is shown instead of recording, the
                // matching release returns early, so nothing tries to stop a recording that never
                // started.
                mIsPermAudioDlgShown = false;
                if (!PermUtil.isAlreadyGranted(getActivity(), "android.permission.RECORD_AUDIO")) {
                    PermRemindDlg remindDlg = new PermRemindDlg(getActivity(), R.mipmap.perm_audio,
                            "访问手机麦克风权限", "用于群聊时发送语音消息",unused-> PermUtil.requestOnly(getActivity(), "android.permission.RECORD_AUDIO"));
                    remindDlg.show();
                    mIsPermAudioDlgShown = true;
                    return true;
                }
                AudioController.get().startRecording(mChatVoiceTouchBtn);
                // Starts at -1 because the first tick runs at once and raises it to 0; after that
                // it rises once a second, so a release within the first second leaves 0 and is
                // rejected as too short.
                mVoiceRecordSeconds = -1;
                mStopVoiceRecord = false;
                // Keeping the runnable in mVoiceTicker lets a tick from an earlier press see that
                // it is stale.
                MainThreadHandler.post(mVoiceTicker = new Runnable() {
                    @Override
                    public void run() {
                        // ACTION_UP or the 60-second auto-send sets this flag, and the next tick
                        // ends the loop. A tick left over from an earlier press returns as well.
                        if (mStopVoiceRecord || mVoiceTicker != this) return;
                        mVoiceRecordSeconds++;
                        if (mVoiceRecordSeconds >= 60) { // 最大时长为60秒
                            mStopVoiceRecord = true;
                            // This send uses a fixed duration of 60; the release that follows
                            // finds mStopVoiceRecord set and only resets the button label.
                            File file = AudioController.get().stopRecordAndRetFile();
                            MucRecord chatRecord = ChatController.get()
                                    .sendAndSaveMessage(MucRecord.class, mRoom, null, Enums.MultimediaType.VOICE, null, file, 60);
                            addNewMsg(chatRecord);
                        }
                        MainThreadHandler.postDelayed(this, 1000);
                    }
                });
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken by the system or a parent ends the recording as a release
                // above the button does: the clip is discarded.
                mChatVoiceTouchBtn.setTag(null);
            case MotionEvent.ACTION_UP: {
                if(mIsPermAudioDlgShown) return true;
                // At 60 seconds the tick has already stopped and sent the recording.
                if (mStopVoiceRecord) {
                    mChatVoiceTouchBtn.setText("按住 说话");
                    break;
                }
                // Set before stopping so the pending tick ends its loop.
                mStopVoiceRecord = true;
                File file = AudioController.get().stopRecordAndRetFile();
                mChatVoiceTouchBtn.setText("按住 说话");
                // A null tag means the finger was released above the button or the gesture was
                // cancelled.
                if(null == mChatVoiceTouchBtn.getTag()){ // 放弃发送
                    file.delete();
                } else if (mVoiceRecordSeconds < 1) { // 时长不足1秒
                    file.delete();
                    ToastUtil.makeMyToast("时间太短，小于1秒哦~_~");
                    AudioController.get().dismissPopWindow();
                }else{ // 正常发送
                    // The duration is the count of whole ticks, for example 3 for a release at
                    // about 3.5 seconds.
                    addNewMsg(ChatController.get().sendAndSaveMessage(MucRecord.class, mRoom, null, Enums.MultimediaType.VOICE, null, file, mVoiceRecordSeconds));
                }
                break;
            }
        }
        // Returning true for every event keeps the whole gesture on this button.
        return true;
    }

    // 底部按钮联动 ---------------------------------------------------------------
    // open 为 null 时切换状态，true 为打开，false 为关闭
    private void handleVoiceBtn(Boolean open) {
        // A non-null tag marks voice mode as open: the hold-to-talk button replaces the text box
        // and the icon shows a keyboard. The soft keyboard is hidden in every case.
        if (null != open) {
            if (open) { // isOpen
                mChatVoiceIbtn.setBackgroundResource(R.drawable.selector_chat_keyboard);
                mChatEt.setVisibility(View.GONE);
                mChatVoiceTouchBtn.setVisibility(View.VISIBLE);
                mChatVoiceIbtn.setTag(new Object()); // 用tag标识状态
            } else {
                mChatVoiceIbtn.setBackgroundResource(R.drawable.selector_chat_voice);
                mChatEt.setVisibility(View.VISIBLE);
                mChatVoiceTouchBtn.setVisibility(View.GONE);
                mChatVoiceIbtn.setTag(null);
            }
        } else {
            if (null == mChatVoiceIbtn.getTag()) {
                mChatVoiceIbtn.setBackgroundResource(R.drawable.selector_chat_keyboard);
                mChatEt.setVisibility(View.GONE);
                mChatVoiceTouchBtn.setVisibility(View.VISIBLE);
                mChatVoiceIbtn.setTag(new Object());
            } else {
                mChatVoiceIbtn.setBackgroundResource(R.drawable.selector_chat_voice);
                mChatEt.setVisibility(View.VISIBLE);
                mChatVoiceTouchBtn.setVisibility(View.GONE);
                mChatVoiceIbtn.setTag(null);
            }
        }
        KeyboardUtil.hide(getActivity());
    }

    private void handleFaceBtn(Boolean open) {
        // Each opening calls initEmoticon again, wiring the emoticon grid to insert into mChatEt.
        if (null != open) {
            if (open) {
                mChatFaceIbtn.setBackgroundResource(R.drawable.selector_chat_keyboard);
                mEmoRecyclerView.setVisibility(View.VISIBLE);
                mChatFaceIbtn.setTag(new Object());
                EmoticonController.get().initEmoticon(getActivity(), mEmoRecyclerView, mChatEt);
            } else {
                mChatFaceIbtn.setBackgroundResource(R.drawable.selector_chat_face );
                mEmoRecyclerView.setVisibility(View.GONE);
                mChatFaceIbtn.setTag(null);
            }
        } else {
            if (null == mChatFaceIbtn.getTag()) {
                mChatFaceIbtn.setBackgroundResource(R.drawable.selector_chat_keyboard);
                mEmoRecyclerView.setVisibility(View.VISIBLE);
                mChatFaceIbtn.setTag(new Object());
                EmoticonController.get().initEmoticon(getActivity(), mEmoRecyclerView, mChatEt);
            } else {
                mChatFaceIbtn.setBackgroundResource(R.drawable.selector_chat_face );
                mEmoRecyclerView.setVisibility(View.GONE);
                mChatFaceIbtn.setTag(null);
            }
        }
        KeyboardUtil.hide(getActivity());
        scrollToBottom();
    }

    private void handleMoreBtn(Boolean open) {
        // Same toggle rule as the voice button, using the panel's own tag as its open flag.
        if (null != open) {
            if (open) {
                mChatMoreWidgetsLayout.setVisibility(View.VISIBLE);
                mChatMoreWidgetsLayout.setTag(new Object());
            } else {
                mChatMoreWidgetsLayout.setVisibility(View.GONE);
                mChatMoreWidgetsLayout.setTag(null);
            }
        } else {
            if (null == mChatMoreWidgetsLayout.getTag()) {
                mChatMoreWidgetsLayout.setVisibility(View.VISIBLE);
                mChatMoreWidgetsLayout.setTag(new Object());
            } else {
                mChatMoreWidgetsLayout.setVisibility(View.GONE);
                mChatMoreWidgetsLayout.setTag(null);
            }
        }
        KeyboardUtil.hide(getActivity());
        scrollToBottom();
    }

    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        @Override
        public void afterTextChanged(Editable s) {
            // The icon shows send while there is text, which matches onClick sending non-empty
            // text from this button.
            if (s.length() > 0) {
                mChatMoreIbtn.setBackgroundResource(R.drawable.selector_chat_send);
            } else {
                mChatMoreIbtn.setBackgroundResource(R.drawable.selector_chat_more);
            }
        }
    };

    private void addNewMsg(MucRecord chatRecord) {
        // Posted so it is safe from listener threads and the recording tick. Before the history load
        // has set mAdapter there is no list to add to.
        MainThreadHandler.post(() -> {
            // Records are appended at the end of the list, and the list then scrolls to them.
            if (mAdapter == null) return;
            mAdapter.inserLastestItem(chatRecord);
            scrollToBottom();
        });
    }

    private void scrollToBottom() {
        // The position is read when the delayed task runs, so items inserted during the 300 ms are
        // included. Before the history load has set mAdapter there is nothing to scroll.
        MainThreadHandler.postDelayed(()->{
            // The position is the last item, read from the adapter when the delayed task runs.
            if (mAdapter != null) mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        },300);
    }

    @Override
    public void onDestroy() {
        // Leaving the XMPP room and unregistering the listener stops incoming group messages from
        // reaching this destroyed fragment.
        XmppManager.get().leaveMucRoom(mRoom);
        ChatMessageRcvListener.get().removeOnChatMsgRcvListener(mChatMsgRcvListener);
        super.onDestroy();
    }
}
