/*
 * Shows one multi-user chat room. On create, a worker thread joins the room over XMPP, fetches the
 * occupants' brief profiles over HTTP and reads the newest 20 stored records; the adapter is then
 * built on the main thread. Pulling down pages older records out of the database, 20 at a time,
 * going backwards. Received messages, and text, image and voice messages sent here, are appended
 * through addNewMsg on the main thread. The voice, emoticon and extra panels each use a view's tag
 * as their open flag. onDestroy leaves the room and unregisters the receive listener.
 */
package com.renbevia.studyspace.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.FileStorage;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.adapter.RoomChatListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.AudioController;
import com.renbevia.studyspace.controller.ChatController;
import com.renbevia.studyspace.controller.EmoticonController;
import com.renbevia.studyspace.controller.ImagePickerController;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.entity.MucRecord;
import com.renbevia.studyspace.listener.ChatMessageRcvListener;
import com.renbevia.studyspace.listener.ChatWithListener;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.KeyboardUtil;
import com.renbevia.studyspace.util.LubanUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.SwipeRefreshLayout;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.zconst.Enums;

import java.io.File;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_room_chat)
public class RoomChatActivity extends AbsBaseActivity {

    @ViewInject(R.id.title)
    private TextView mTitleTv;
    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout mRefreshLayout;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.chat_et)
    private EditText mChatEt;
    @ViewInject(R.id.chat_voice_touch)
    private Button mChatVoiceTouchBtn;
    @ViewInject(R.id.chat_more_widgets)
    private LinearLayout mChatMoreWidgetsLayout;
    @ViewInject(R.id.emotion_recycler_view)
    private RecyclerView mEmoRecyclerView;
    @ViewInject(R.id.chat_more)
    private ImageButton mChatMoreIbtn;
    @ViewInject(R.id.chat_voice)
    private ImageButton mChatVoiceIbtn;
    @ViewInject(R.id.chat_face)
    private ImageButton mChatFaceIbtn;

    /**
     * Room id taken from the intent extra, or -1 when the extra is absent; it is passed to every
     * join, send, read and report call.
     */
    private int mRoom;
    private RoomChatListAdapter mAdapter;

    /**
     * Page size for history: the initial load and each pull-to-refresh read at most this many
     * records.
     */
    private static final int HIST_INTERVAL = 20;
    /**
     * Static, so it is shared by every instance of this activity. It is written once by the load
     * thread and read by the refresh listener to compute page offsets. Messages arriving later do
     * not change it.
     */
    private static int HIST_TOTAL_SIZE;
    /**
     * Set once a recording is finished by a release, a cancel or the 60-second limit. It stops the
     * ticker and makes a later ACTION_UP do nothing but reset the label.
     */
    private boolean mStopVoiceRecord;
    /**
     * The ticker posted by the latest press; tickers from earlier presses compare themselves with
     * it and stop.
     */
    private Runnable mVoiceTicker;
    /**
     * Starts at -1 because the first tick runs at once and raises it to 0; each later tick, a
     * second apart, adds 1.
     */
    private int mVoiceRecordSeconds;

    /**
     * Only a non-null MucRecord is forwarded; the ChatRecord argument is ignored here.
     */
    private ChatMessageRcvListener.OnChatMsgRcvListener mChatMsgRcvListener = new ChatMessageRcvListener.OnChatMsgRcvListener() {
        @Override
        public void onRcv(ChatRecord record, final MucRecord msg) {
            if (msg != null) {
                addNewMsg(msg);
            }
        }
    };

    /**
     * Adapter changes are posted to the main thread, then the list scrolls to show the new
     * message. A failed send gives a null record, which is not shown. Before the initial load has
     * set mAdapter, the record is skipped: it is already stored, and that load reads it from the
     * database.
     */
    private void addNewMsg(final MucRecord msg) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (msg == null || mAdapter == null) {
                    return;
                }
                mAdapter.inserLastestItem(msg);
                scrollToBottom();
            }
        });
    }

    /**
     * Swaps the chat_more icon to a send icon while the box holds text. The chat_more click checks
     * the same text to choose between sending and toggling the panel.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                mChatMoreIbtn.setBackgroundResource(R.drawable.selector_chat_send);
            } else {
                mChatMoreIbtn.setBackgroundResource(R.drawable.selector_chat_more);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);

        // Same extra key that the info button uses when it starts RoomInfoActivity.
        mRoom = getIntent().getIntExtra("com.studyspace.extra.INT", -1);

        // text watcher
        mChatEt.addTextChangedListener(mTextWatcher);

        // keyboard listener
        KeyboardUtil.setKeyboardListener(this, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    scrollToBottom();
                }
            }
        });

        // recycler view
        RecyclerViewController.get().initLinearView(this, mRecyclerView);
        mRefreshLayout.addHeaderAndFooterView("加载中...", null);

        // history records
        final LoadingDlg dlg = new LoadingDlg(this, null);
        dlg.show();
        // Network and database work runs off the main thread. The dialog is dismissed only in the
        // posted main-thread block, so it stays up until the adapter is set.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // join room first: the title below is the subject the room sends on joining
                XmppManager.get().joinMucRoom(mRoom);
                List<Integer> uids = HttpManager.get().getMucRoomOccupantUids(mRoom);
                final List userInfos = HttpManager.get().getMultiBriefUsers(uids);
                // Read last, so that the messages stored while the occupants were fetched are in
                // it (addNewMsg skips those that come before the adapter).
                HIST_TOTAL_SIZE = DBManager.get().getMucRecordNum(mRoom);
                // Reads the last page. For example, with 45 records this reads 20 records starting
                // at offset 25, which are records 25 to 44.
                final List<MucRecord> mucRecords = DBManager.get().getMucRangeRecords(mRoom, HIST_TOTAL_SIZE - HIST_INTERVAL, HIST_INTERVAL);
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CommUtil.setTypeface(mTitleTv, XmppManager.get().getMucRoomSubject(mRoom));
                        // The adapter is built with the occupants' profiles, presumably so that it
                        // can show who sent each message.
                        mAdapter = new RoomChatListAdapter(RoomChatActivity.this, mucRecords, userInfos);
                        mRecyclerView.setAdapter(mAdapter);
                        scrollToBottom();
                        dlg.dismiss();
                    }
                });
            }
        });
        mRefreshLayout.setOnPullPushListener(new SwipeRefreshLayout.AbsPullPushListener() {
            // Starts at 2 because the initial load already took page 1; page n starts at
            // HIST_TOTAL_SIZE - n * 20.
            private int refreshCount = 2;
            private boolean hasNoHistData = false;

            @Override
            public void onRefresh() {
                // When the total is 20 or less, the initial load already holds every record, so no
                // refresh reads the database.
                if (HIST_TOTAL_SIZE <= HIST_INTERVAL) {
                    hasNoHistData = true;
                }
                if (hasNoHistData) {
                    mRefreshLayout.setRefreshing(false);
                    ToastUtil.makeMyToast("已经没有更多记录了^~^");
                    return;
                }
                int size = HIST_INTERVAL;
                // Trace with 45 records. The first refresh gives pos 45 - 40 = 5 and reads records
                // 5 to 24. The second gives pos -15, so size becomes 20 - 15 = 5 and pos becomes
                // 0, reading records 0 to 4 and setting hasNoHistData. The third refresh only
                // shows the toast.
                int pos = HIST_TOTAL_SIZE - refreshCount * HIST_INTERVAL;
                if (pos < 0) {
                    hasNoHistData = true;
                    size = HIST_INTERVAL + pos;
                    pos = 0;
                }
                List<MucRecord> mucRecords = DBManager.get().getMucRangeRecords(mRoom, pos, size);
                // An empty result ends the refresh with the toast, but refreshCount and
                // hasNoHistData stay unchanged.
                if (mucRecords == null || mucRecords.size() == 0) {
                    mRefreshLayout.setRefreshing(false);
                    ToastUtil.makeMyToast("已经没有更多记录了^~^");
                    return;
                }
                mAdapter.insertHistItems(mucRecords);
                ++refreshCount;
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadMore() {
                // Loading more at the footer does nothing but end the footer's loading state.
                mRefreshLayout.setLoadMore(false);
            }
        });

        // listener
        ChatMessageRcvListener.get().addOnChatMsgRcvListener(mChatMsgRcvListener);
    }

    /**
     * chat_more serves as both the send button and the extra-panel toggle, depending on whether
     * the box is empty.
     */
    @Event({R.id.back, R.id.info, R.id.chat_more, R.id.chat_voice, R.id.chat_face, R.id.chat_image})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.info: {
                Intent intent = new Intent(this, RoomInfoActivity.class);
                intent.putExtra("com.studyspace.extra.INT", mRoom);
                startActivity(intent);
                break;
            }
            case R.id.chat_more: {
                String text = mChatEt.getText().toString();
                // With an empty box, the click toggles the extra panel and closes the emoticon
                // panel.
                if (TextUtils.isEmpty(text)) {
                    handleMoreBtn(null);
                    handleFaceBtn(false);
                    scrollToBottom();
                } else {
                    MucRecord record = ChatController.get().sendAndSaveMessage(MucRecord.class, mRoom, null, Enums.MultimediaType.TXT, text, null, null);
                    // A null record means the send failed; the text stays in the box so it can be
                    // sent again.
                    if (record == null) {
                        break;
                    }
                    addNewMsg(record);
                    mChatEt.setText("");
                }
                break;
            }
            case R.id.chat_voice: {
                // Toggles voice input and closes the other two panels, so at most one input mode
                // is shown.
                handleVoiceBtn(null);
                handleFaceBtn(false);
                handleMoreBtn(false);
                break;
            }
            case R.id.chat_face: {
                // Toggles the emoticon panel, switches back from voice to text input and closes
                // the extra panel.
                handleFaceBtn(null);
                handleVoiceBtn(false);
                handleMoreBtn(false);
                break;
            }
            case R.id.chat_image:
                handleMoreBtn(false);
                // The picked image comes back through onActivityResult with PICK_IMAGE_REQ_CODE.
                ImagePickerController.get().pickSingle(RoomChatActivity.this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == ImagePickerController.PICK_IMAGE_REQ_CODE) {
            if (data == null)
                return;
            // Only the first selected path is used; an empty list sends nothing.
            List<String> pathList = data.getStringArrayListExtra("select_result");
            if (pathList.size() == 0) {
                return;
            }
            String realPath = pathList.get(0);
            // The image is compressed into the app's chat-image directory before it is sent, and
            // the compressed file is the one uploaded.
            String compressTargetPath = new File(App.get().getMyDir(), FileStorage.buildChatImgPath("")).getAbsolutePath();
            File imgFile = LubanUtil.compressTargetRelPath(realPath, compressTargetPath);
            MucRecord record = ChatController.get().sendAndSaveMessage(MucRecord.class, mRoom, null, Enums.MultimediaType.IMAGE, null, imgFile, null);
            addNewMsg(record);
        }
    }

    @Event(value = R.id.chat_voice_touch, type = View.OnTouchListener.class)
    private boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();

        // prepare
        if (event.getY() < 0) {
            AudioController.get().setNotifyText("松开手指 取消发送", Color.RED);
            mChatVoiceTouchBtn.setText("松开手指 取消发送");
            mChatVoiceTouchBtn.setTag(null);
        } else {
            AudioController.get().setNotifyText("手指上滑 取消发送", Color.WHITE);
            mChatVoiceTouchBtn.setText("松开 结束");
            mChatVoiceTouchBtn.setTag(new Object());
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                AudioController.get().startRecording(mChatVoiceTouchBtn);
                mVoiceRecordSeconds = -1;
                mStopVoiceRecord = false;
                // Posted at once, the ticker runs every second until mStopVoiceRecord is set or a
                // newer press replaces it.
                MainThreadHandler.post(mVoiceTicker = new Runnable() {
                    @Override
                    public void run() {
                        // A tick left over from an earlier press returns as well.
                        if (mStopVoiceRecord || mVoiceTicker != this)
                            return;

                        ++mVoiceRecordSeconds;

                        // At the 60th tick the clip is stopped and sent with a fixed 60-second
                        // duration. The tick after it returns because the flag is set.
                        if (mVoiceRecordSeconds >= 60) {
                            mStopVoiceRecord = true;
                            File file = AudioController.get().stopRecordAndRetFile();
                            MucRecord record = ChatController.get().sendAndSaveMessage(MucRecord.class, mRoom, null, Enums.MultimediaType.VOICE, null, file, 60);
                            addNewMsg(record);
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
                // At 60 seconds the tick has already stopped and sent the recording.
                if (mStopVoiceRecord) {
                    mChatVoiceTouchBtn.setText("按住 说话");
                    break;
                }
                mStopVoiceRecord = true;
                File file = AudioController.get().stopRecordAndRetFile();
                mChatVoiceTouchBtn.setText("按住 说话");

                // Null tag: the finger was released above the button, or the gesture was
                // cancelled, so the clip is deleted unsent.
                if (mChatVoiceTouchBtn.getTag() == null) {
                    file.delete();
                    break;
                }

                // Under one counted second. For example, a release 0.8 s after the press finds
                // only the first tick, so mVoiceRecordSeconds is 0.
                if (mVoiceRecordSeconds < 1) {
                    file.delete();
                    ToastUtil.makeMyToast("时间太短，小于1秒哦~_~");
                    AudioController.get().dismissPopWindow();
                    break;
                }

                // The duration sent is the number of whole seconds counted by the ticker.
                MucRecord record = ChatController.get().sendAndSaveMessage(MucRecord.class, mRoom, null, Enums.MultimediaType.VOICE, null, file, mVoiceRecordSeconds);
                addNewMsg(record);
                break;
            }
        }
        return true;
    }

    /**
     * true: voice
     */
    private void handleVoiceBtn(Boolean open) {
        // true opens voice input and false closes it; null toggles it, using the button's tag as
        // the open flag. Either way the soft keyboard is hidden.
        if (open != null) {
            if (open) {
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
        } else {
            if (mChatVoiceIbtn.getTag() == null) {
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
        KeyboardUtil.hide(this);
    }

    /**
     * true: show
     */
    private void handleFaceBtn(Boolean open) {
        // true opens the emoticon panel and false closes it; null toggles it by the button's tag.
        // Each opening initialises the emoticons again and binds them to the chat box.
        if (open != null) {
            if (open) {
                mChatFaceIbtn.setBackgroundResource(R.drawable.selector_chat_keyboard);
                mEmoRecyclerView.setVisibility(View.VISIBLE);
                mChatFaceIbtn.setTag(new Object());
                EmoticonController.get().initEmoticon(this, mEmoRecyclerView, mChatEt);
            } else {
                mChatFaceIbtn.setBackgroundResource(R.drawable.selector_chat_face);
                mEmoRecyclerView.setVisibility(View.GONE);
                mChatFaceIbtn.setTag(null);
            }
        } else {
            if (mChatFaceIbtn.getTag() == null) {
                mChatFaceIbtn.setBackgroundResource(R.drawable.selector_chat_keyboard);
                mEmoRecyclerView.setVisibility(View.VISIBLE);
                mChatFaceIbtn.setTag(new Object());
                EmoticonController.get().initEmoticon(this, mEmoRecyclerView, mChatEt);
            } else {
                mChatFaceIbtn.setBackgroundResource(R.drawable.selector_chat_face);
                mEmoRecyclerView.setVisibility(View.GONE);
                mChatFaceIbtn.setTag(null);
            }
        }
        KeyboardUtil.hide(this);
        scrollToBottom();
    }

    /**
     * true: show
     */
    private void handleMoreBtn(Boolean open) {
        // true shows the extra widgets and false hides them; null toggles them by the layout's
        // tag. The keyboard is then hidden and the list scrolled to the end.
        if (open != null) {
            if (open) {
                mChatMoreWidgetsLayout.setVisibility(View.VISIBLE);
                mChatMoreWidgetsLayout.setTag(new Object());
            } else {
                mChatMoreWidgetsLayout.setVisibility(View.GONE);
                mChatMoreWidgetsLayout.setTag(null);
            }

        } else {
            if (mChatMoreWidgetsLayout.getTag() == null) {
                mChatMoreWidgetsLayout.setVisibility(View.VISIBLE);
                mChatMoreWidgetsLayout.setTag(new Object());
            } else {
                mChatMoreWidgetsLayout.setVisibility(View.GONE);
                mChatMoreWidgetsLayout.setTag(null);
            }
        }
        KeyboardUtil.hide(this);
        scrollToBottom();
    }

    private void scrollToBottom() {
        // Posted 300 ms later on the main thread, so it runs after adapter changes posted before
        // it, and the last item index includes them.
        MainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing to scroll before the initial load has set mAdapter.
                if (mAdapter != null) mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
            }
        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this room as the active chat while visible; onStop clears it.
        ChatWithListener.get().triggerOnChatWithListener(true, null, mRoom);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChatWithListener.get().triggerOnChatWithListener(false, null, mRoom);
    }

    @Override
    protected void onDestroy() {
        // Matches the join in onCreate. Removing the listener here stops received messages from
        // reaching this activity after it is destroyed.
        XmppManager.get().leaveMucRoom(mRoom);
        ChatMessageRcvListener.get().removeOnChatMsgRcvListener(mChatMsgRcvListener);
        super.onDestroy();
    }
}
