/*
 * Runs a one-to-one chat with the user whose id arrives in the INT extra. A background load
 * fetches that user and the newest stored records, then builds the list on the main thread.
 * Pulling down pages in older records, and the shared receive listener appends incoming ones.
 * Text, image and voice messages are all sent through ChatController.sendAndSaveMessage and shown
 * through addNewMsg. The voice, face and more panels keep their open state in view tags. The
 * hold-to-talk button drives a once-a-second ticker that caps clips at 60 seconds.
 */
package com.renbevia.studyspace.activity;

import android.Manifest;
import android.annotation.SuppressLint;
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
import com.renbevia.studyspace.adapter.ChatListAdapter;
import com.renbevia.studyspace.async.MainThreadHandler;
import com.renbevia.studyspace.async.ThreadPool;
import com.renbevia.studyspace.controller.AudioController;
import com.renbevia.studyspace.controller.ChatController;
import com.renbevia.studyspace.controller.EmoticonController;
import com.renbevia.studyspace.controller.ImagePickerController;
import com.renbevia.studyspace.controller.RecyclerViewController;
import com.renbevia.studyspace.controller.UserInfoController;
import com.renbevia.studyspace.dlg.LoadingDlg;
import com.renbevia.studyspace.dlg.NotifyMsgDlg;
import com.renbevia.studyspace.dlg.PermRemindDlg;
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.listener.ChatMessageRcvListener;
import com.renbevia.studyspace.listener.ChatWithListener;
import com.renbevia.studyspace.listener.MsgReadListener;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.manager.HttpManager;
import com.renbevia.studyspace.svo.UserVo;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.KeyboardUtil;
import com.renbevia.studyspace.util.LubanUtil;
import com.renbevia.studyspace.util.PermUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.view.SwipeRefreshLayout;
import com.renbevia.studyspace.zconst.Enums;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_chat)
public class ChatActivity extends AbsBaseActivity {
    @ViewInject(R.id.title)
    private TextView mTitleTv;
    @ViewInject(R.id.recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.emotion_recycler_view)
    private RecyclerView mEmoRecyclerView;
    @ViewInject(R.id.refresh_layout)
    private SwipeRefreshLayout mRefreshLayout;

    @ViewInject(R.id.chat_voice)
    private ImageButton mChatVoiceIbtn;
    @ViewInject(R.id.chat_face)
    private ImageButton mChatFaceIbtn;
    @ViewInject(R.id.chat_more)
    private ImageButton mChatMoreIbtn;
    @ViewInject(R.id.chat_et)
    private EditText mChatEt;
    @ViewInject(R.id.chat_voice_touch)
    private Button mChatVoiceTouchBtn;
    @ViewInject(R.id.chat_more_widgets)
    private LinearLayout mChatMoreWidgetsLayout;

    /**
     * Set when a press found no microphone permission, so the matching release skips stopping a
     * recording that never started.
     */
    private boolean mIsPermAudioDlgShown;
    /**
     * Whole seconds recorded: -1 at the press, 0 after the first tick (which runs at once), then
     * one more each second.
     */
    private int mVoiceRecordSeconds;
    /**
     * Set once the clip has been stopped, by release or by the 60-second cap. It ends the ticker
     * and keeps a release from stopping the recorder twice.
     */
    private boolean mStopVoiceRecord;
    /**
     * The ticker of the latest press; a ticker that no longer matches it stops.
     */
    private Runnable mVoiceTicker;
    /**
     * Null until the background load finishes; addNewMsg and scrollToBottom check for that.
     */
    private ChatListAdapter mAdapter;

    /**
     * Id of the other user, from the INT extra; -1 when the extra is absent.
     */
    private int mFUid;
    private UserVo mFUser;

    /**
     * Count of stored records for mFUid, read once during the load. It is static, so every
     * instance of this screen shares it. All paging offsets are computed from it.
     */
    private static int HIST_TOTAL_SIZE;
    private static final int HIST_INTERVAL = 20;

    /**
     * Received messages may arrive off the main thread, so they are posted to it. A null record, or
     * one from another user, is ignored.
     */
    private ChatMessageRcvListener.OnChatMsgRcvListener mChatMsgRcvListener = (record, otherRecord) -> MainThreadHandler.post(() -> {
        if (record != null && record.fuid == mFUid) {
            addNewMsg(record);
        }
    });

    /**
     * Switches the more button's icon to send while the box holds text. The chat_more case in
     * onClick checks the same text to choose between sending and toggling the panel.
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
        mFUid = getIntent().getIntExtra("com.studyspace.extra.INT", -1);
        // The database write runs off the main thread, but read listeners are told at once without
        // waiting for it.
        ThreadPool.execute(() -> DBManager.get().setAllChatRead(mFUid));
        MsgReadListener.get().triggerOnMsgReadListener(mFUid);

        mChatEt.addTextChangedListener(mTextWatcher);
        // When the keyboard rises, the list scrolls so the newest message stays visible.
        KeyboardUtil.setKeyboardListener(this, isKeyboardUp -> {
            if (isKeyboardUp) {
                scrollToBottom();
            }
        });

        RecyclerViewController.get().initLinearView(this, mRecyclerView);
        LoadingDlg dlg = new LoadingDlg(this, null);
        dlg.show();
        // The network fetch and database reads stay off the main thread. Only the view work is
        // posted back. With 50 stored records, start is 30 and 20 records are read.
        ThreadPool.execute(() -> {
            mFUser = HttpManager.get().getUser(mFUid);
            HIST_TOTAL_SIZE = DBManager.get().getChatRecordSum(mFUid);
            List<ChatRecord> list = DBManager.get().getRangeChatRecords(mFUid, HIST_TOTAL_SIZE - HIST_INTERVAL, HIST_INTERVAL);
            MainThreadHandler.post(() -> {
                // The loading dialog stays up until this runs, so the title, adapter and first
                // scroll appear together.
                CommUtil.setTypeface(mTitleTv, mFUser.getNick());
                mAdapter = new ChatListAdapter(ChatActivity.this, list, mFUser);
                mRecyclerView.setAdapter(mAdapter);

                scrollToBottom();

                dlg.dismiss();
            });
        });

        mRefreshLayout.addHeaderAndFooterView("加载中...", null);
        mRefreshLayout.setOnPullPushListener(new SwipeRefreshLayout.AbsPullPushListener() {
            private boolean hasNoHistData = false;
            // Starts at 2 because page 1, the newest HIST_INTERVAL records, was read by the
            // initial load.
            private int refreshCount = 2;

            @Override
            public void onRefresh() {
                // With 20 or fewer stored records, the load already read them all, so every pull
                // only shows the toast.
                if (HIST_TOTAL_SIZE <= HIST_INTERVAL) {
                    hasNoHistData = true;
                }
                if (hasNoHistData) {
                    mRefreshLayout.setRefreshing(false);
                    ToastUtil.makeMyToast("已经没有更多记录了^~^");
                    return;
                }
                // With 50 stored, the first pull gives start 10 and reads 20 records. The second
                // gives start -10, which is clipped to start 0 with interval 10 and sets
                // hasNoHistData. The third pull only shows the toast.
                int start = HIST_TOTAL_SIZE - refreshCount * HIST_INTERVAL;
                int interval = HIST_INTERVAL;
                if (start < 0) {
                    interval = start + interval;
                    hasNoHistData = true;
                    start = 0;
                }
                List<ChatRecord> items = DBManager.get().getRangeChatRecords(mFUid, start, interval);
                // A null or empty result ends this pull with the toast, but it does not set
                // hasNoHistData, so the next pull queries again.
                if (null != items && items.size() != 0) {
                    mAdapter.insertHistItems(items);
                } else {
                    mRefreshLayout.setRefreshing(false);
                    ToastUtil.makeMyToast("已经没有更多记录了^~^");
                    return;
                }
                refreshCount++;
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onLoadMore() {
                // Nothing loads at the bottom; the footer closes at once.
                mRefreshLayout.setLoadMore(false);
            }
        });

        // Removed in onDestroy. Until then, records from mFUid are appended as they arrive.
        ChatMessageRcvListener.get().addOnChatMsgRcvListener(mChatMsgRcvListener);
    }

    @Event({R.id.back, R.id.info, R.id.chat_voice, R.id.chat_face, R.id.chat_image, R.id.chat_more, R.id.im_complaints})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.info:
                UserInfoController.get().jumpToInfoPage(this, mFUid);
                break;
            case R.id.chat_voice:
                // Toggles voice mode and forces the face and more panels closed.
                handleVoiceBtn(null);
                handleFaceBtn(false);
                handleMoreBtn(false);
                break;
            case R.id.chat_face:
                // Toggles the emoticon list and forces voice mode and the more panel closed.
                handleFaceBtn(null);
                handleVoiceBtn(false);
                handleMoreBtn(false);
                break;
            case R.id.chat_image:
                // Without camera permission the tap only asks for it, so picking takes another tap
                // once permission is granted.
                if (!PermUtil.isAlreadyGranted(this, Manifest.permission.CAMERA)) {
                    new PermRemindDlg(this, R.mipmap.perm_camera,
                            "访问手机摄像头权限",
                            "用于聊天发送的图片来自摄像头拍照",
                            bundle -> PermUtil.requestOnly(mContext, Manifest.permission.CAMERA)).show();
                    return;
                }
                handleMoreBtn(false);
                ImagePickerController.get().pickSingle(this);
                break;
            case R.id.chat_more: {
                // When the box has text this button sends it. The box is cleared only if a record
                // came back, so a failed send keeps the text.
                String content = mChatEt.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    ChatRecord record = ChatController.get().sendAndSaveMessage(ChatRecord.class, null, mFUid, Enums.MultimediaType.TXT, content, null, null);
                    if (null != record) {
                        addNewMsg(record);
                        mChatEt.setText("");
                    }
                } else {
                    // With an empty box the button toggles the more panel instead and closes the
                    // emoticon list.
                    handleMoreBtn(null);
                    handleFaceBtn(false);
                    scrollToBottom();
                }
            }
            break;
            case R.id.im_complaints:
                // Confirming the dialog opens the complaint screen.
                NotifyMsgDlg dlg = new NotifyMsgDlg(ChatActivity.this, "发现用户发布的消息不合规，请举报！", false,
                        bundle -> startActivity(new Intent(mContext, ComplaintsActivity.class)));
                dlg.setConfirmBtnName("举报");
                dlg.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //图片选择
        if (requestCode == ImagePickerController.PICK_IMAGE_REQ_CODE) {
            if (data == null) {
                return;
            }
            // The picker returns paths under "select_result". Only the first is used, and it is
            // compressed into a new chat image file under the app directory. That compressed file
            // is what gets sent.
            ArrayList<String> images = data.getStringArrayListExtra("select_result");
            if (images.size() == 0) {
                return;
            }
            String relPath = images.get(0);
            File targetAbs = new File(App.get().getMyDir(), FileStorage.buildChatImgPath(""));
            File file = LubanUtil.compressTargetRelPath(relPath, targetAbs.getAbsolutePath());
            ChatRecord record = ChatController.get().sendAndSaveMessage(ChatRecord.class, null, mFUid, Enums.MultimediaType.IMAGE, null, file, null);
            addNewMsg(record);
        }
    }

    /**
     * On press, checks permission, starts recording and starts the ticker. On release or cancel,
     * it stops recording and sends the clip or deletes it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Event(value = {R.id.chat_voice_touch}, type = View.OnTouchListener.class)
    private boolean onTouch(View v, MotionEvent event) {
        // The y value is relative to the button, so a negative value means the finger is above its
        // top edge. The tag is rewritten on every event: null means cancel and non-null means
        // send. The last position before release therefore decides.
        if (event.getY() < 0) {
            AudioController.get().setNotifyText("松开手指 取消发送", Color.RED);
            mChatVoiceTouchBtn.setText("松开手指 取消发送");
            mChatVoiceTouchBtn.setTag(null);
        } else {
            AudioController.get().setNotifyText("手指上滑 取消发送", Color.WHITE);
            mChatVoiceTouchBtn.setText("松开 结束");
            mChatVoiceTouchBtn.setTag(new Object());
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on each press so an earlier press's permission dialog does not affect this
                // one.
                mIsPermAudioDlgShown = false;
                if (!PermUtil.isAlreadyGranted(this, Manifest.permission.RECORD_AUDIO)) {
                    new PermRemindDlg(this, R.mipmap.perm_audio,
                            "访问手机麦克风权限",
                            "用于聊天发送语音消息",
                            bundle -> PermUtil.requestOnly(mContext, Manifest.permission.RECORD_AUDIO)).show();
                    mIsPermAudioDlgShown = true;
                    return true;
                }
                AudioController.get().startRecording(mChatVoiceTouchBtn);

                // -1 because the first tick runs without delay and raises it to 0.
                mVoiceRecordSeconds = -1;
                mStopVoiceRecord = false;
                MainThreadHandler.post(mVoiceTicker = new Runnable() {
                    @Override
                    public void run() {
                        // Once the stop flag is set, the next tick returns without reposting,
                        // which ends the loop.
                        // A tick left over from an earlier press returns as well.
                        if (mStopVoiceRecord || mVoiceTicker != this) {
                            return;
                        }
                        mVoiceRecordSeconds++;
                        if (mVoiceRecordSeconds >= 60) {
                            mStopVoiceRecord = true;
                            File file = AudioController.get().stopRecordAndRetFile();
                            // At the cap the clip is sent with length 60. The repost below still
                            // runs, and the next tick sees the flag and returns.
                            ChatRecord record = ChatController.get().sendAndSaveMessage(ChatRecord.class, null, mFUid, Enums.MultimediaType.VOICE, null, file, 60);
                            addNewMsg(record);
                        }
                        MainThreadHandler.postDelayed(this, 1000);
                    }
                });
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_CANCEL:
                // A gesture taken by the system or a parent ends the recording as a release
                // above the button does: the clip is discarded.
                mChatVoiceTouchBtn.setTag(null);
            case MotionEvent.ACTION_UP:
                if (mIsPermAudioDlgShown) {
                    return true;
                }
                // At 60 seconds the tick has already stopped and sent the recording.
                if (mStopVoiceRecord) {
                    mChatVoiceTouchBtn.setText("按住 说话");
                    break;
                }
                // Set before stopping so the ticker's next run returns instead of counting on.
                mStopVoiceRecord = true;
                File file = AudioController.get().stopRecordAndRetFile();
                mChatVoiceTouchBtn.setText("按住 说话");

                //手指上滑后tag为空，取消发送
                if (mChatVoiceTouchBtn.getTag() == null) {
                    file.delete();
                } else {
                    // 0 means the release came before the second tick, under one second of
                    // recording, so the clip is deleted instead of sent.
                    if (mVoiceRecordSeconds < 1) {
                        file.delete();
                        ToastUtil.makeMyToast("时间太短，小于1秒哦~_~");
                        AudioController.get().dismissPopWindow();
                    } else {
                        ChatRecord record = ChatController.get().sendAndSaveMessage(ChatRecord.class, null, mFUid, Enums.MultimediaType.VOICE, null, file, mVoiceRecordSeconds);
                        addNewMsg(record);
                    }
                }
                break;
            default:
                break;
        }
        //消耗事件
        return true;
    }

    /**
     * A null argument toggles based on the tag, and true or false forces the state. A non-null tag
     * means voice mode: the text box is hidden and the hold-to-talk button shown. The keyboard is
     * hidden in every case.
     */
    private void handleVoiceBtn(Boolean open) {
        //open设置为空是正常显示，true为显示键盘图标和隐藏EditText，反之false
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
     * Uses the same tag scheme as handleVoiceBtn for the emoticon list. Each opening reinitialises
     * the list with mChatEt as its target. Every call hides the keyboard and scrolls to the
     * bottom.
     */
    private void handleFaceBtn(Boolean open) {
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
            //open为空则是正常显示，tag为空是默认显示笑脸图标，不为空则显示小键盘图标和显示大表情，反之亦然
            if (mChatFaceIbtn.getTag() == null) {
            //进入大表情窗口，显示键盘，待进入后可再次点击隐藏大表情
                mChatFaceIbtn.setBackgroundResource(R.drawable.selector_chat_keyboard);
                mEmoRecyclerView.setVisibility(View.VISIBLE);
                mChatFaceIbtn.setTag(new Object());
                EmoticonController.get().initEmoticon(this, mEmoRecyclerView, mChatEt);
            } else {
            //退出表情窗口
                mChatFaceIbtn.setBackgroundResource(R.drawable.selector_chat_face);
                mEmoRecyclerView.setVisibility(View.GONE);
                mChatFaceIbtn.setTag(null);
            }
        }
        KeyboardUtil.hide(this);

        scrollToBottom();
    }

    /**
     * Uses the same tag scheme, but the tag lives on the widget layout itself. Every call hides
     * the keyboard and scrolls to the bottom.
     */
    private void handleMoreBtn(Boolean open) {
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

    /**
     * Posts to the main thread so callers on any thread can use it. A failed send gives a null
     * record, which is not shown. Before the initial load has set mAdapter, the record is skipped:
     * it is already stored, and that load reads it from the database.
     */
    private void addNewMsg(ChatRecord record) {
        MainThreadHandler.post(() -> {
            if (record == null || mAdapter == null) {
                return;
            }
            mAdapter.inserLastestItem(record);
            scrollToBottom();
        });
    }

    private void scrollToBottom() {
        // The last position is read when the delayed task runs, 300 ms later, so it counts items
        // inserted up to then.
        MainThreadHandler.postDelayed(() -> {
            // Nothing to scroll before the initial load has set mAdapter.
            if (mAdapter != null) mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onStop, which reports false for the same uid.
        ChatWithListener.get().triggerOnChatWithListener(true, mFUid, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ChatWithListener.get().triggerOnChatWithListener(false, mFUid, null);
    }

    @Override
    protected void onDestroy() {
        // Removed before super so no received record is posted to this screen once it is being
        // destroyed.
        ChatMessageRcvListener.get().removeOnChatMsgRcvListener(mChatMsgRcvListener);
        super.onDestroy();
    }
}
