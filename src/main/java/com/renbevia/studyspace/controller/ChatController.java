/*
 * Sends chat messages over XMPP and turns incoming XMPP messages into stored records, for
 * one-to-one chats (ChatRecord) or room chats (MucRecord), as chosen by the clazz argument. For
 * outgoing images and voice, the file's bytes go over the wire as base64 and the saved record
 * keeps the file's path relative to the history directory. For incoming messages, body text
 * becomes a text record; otherwise the MultimediaExt payload is decoded into a new local file.
 * Both directions save the record through DBManager and return it. A second part drives a
 * scrolling bullet-message view through one controller that bulletMsg, bulletStart, bulletPause
 * and bulletDestroy share.
 */
package com.renbevia.studyspace.controller;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.renbevia.studyspace.App;
import com.renbevia.studyspace.FileStorage;
import com.renbevia.studyspace.R;
import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.entity.MucRecord;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.FileUtil;
import com.renbevia.studyspace.util.LogUtil;
import com.renbevia.studyspace.util.PixUtil;
import com.renbevia.studyspace.util.RandomUtil;
import com.renbevia.studyspace.util.ToastUtil;
import com.renbevia.studyspace.xmpp.MultimediaExt;
import com.renbevia.studyspace.xmpp.XmppManager;
import com.renbevia.studyspace.zconst.Enums;
import com.xujiaji.dmlib2.Direction;
import com.xujiaji.dmlib2.widget.Controller;
import com.xujiaji.dmlib2.widget.DMTextureView;

import java.io.File;
import java.util.UUID;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.stringencoder.Base64;

public class ChatController {
    private static ChatController sInstance;
    private Controller mBulletViewCtrl;

    private ChatController() {
    }

    public static ChatController get() {
        if (sInstance == null) {
            sInstance = new ChatController();
        }
        return sInstance;
    }

    /**
     * to is used only for ChatRecord and mucRoomId only for MucRecord; len is passed along only
     * for VOICE.
     */
    public <T> T sendAndSaveMessage(Class<T> clazz, Integer mucRoomId,
                                    Integer to, Enums.MultimediaType type, String text,
                                    File file, Integer len) {
        ChatRecord myChat = null;
        MucRecord mucRecord = null;
        // If sending throws, a toast appears and the record stays null, and that null is what the
        // save step below receives and what the method returns.
        switch (type) {
            case TXT:
                try {
                    if (clazz == ChatRecord.class) {
                        XmppManager.get().sendTextMessage(to, text);
                        myChat = ChatRecord.genMyChat(to, type, text, null);
                    } else if (clazz == MucRecord.class) {
                        XmppManager.get().sendMucRoomTextMsg(mucRoomId, text);
                        mucRecord = MucRecord.genMyChat(mucRoomId, null, type, text, null);
                    }
                } catch (Exception e) {
                    LogUtil.E(e);
                    ToastUtil.makeMyToast("网络开小差了，发送失败~_~");
                }
                break;
            case IMAGE:
                // The file is read and encoded outside the try block, so a failure to read it is
                // not turned into the network toast.
                String imageBase64 = Base64.encodeToString(FileUtil.file2bytes(file));
                String chatRelImagePath = ChatController.get().getChatRecordRelPath(file);
                try {
                    if (clazz == ChatRecord.class) {
                        XmppManager.get().sendMultimediaMessage(to, type,
                                imageBase64, null);
                        myChat = ChatRecord.genMyChat(to, type, chatRelImagePath, null);
                    } else if (clazz == MucRecord.class) {
                        XmppManager.get().sendMucRoomMultimediaMsg(mucRoomId, type,
                                imageBase64, null);
                        mucRecord = MucRecord.genMyChat(mucRoomId, null, type, chatRelImagePath, null);
                    }
                } catch (Exception e) {
                    LogUtil.E(e);
                    ToastUtil.makeMyToast("网络开小差了，发送失败~_~");
                }
                break;
            case VOICE:
                String audioBase64 = Base64.encodeToString(FileUtil.file2bytes(file));
                String chatRelAudioPath = ChatController.get().getChatRecordRelPath(file);
                try {
                    if (clazz == ChatRecord.class) {
                        XmppManager.get().sendMultimediaMessage(to, type,
                                audioBase64, len);
                        myChat = ChatRecord.genMyChat(to, type, chatRelAudioPath, len);
                    } else if (clazz == MucRecord.class) {
                        XmppManager.get().sendMucRoomMultimediaMsg(mucRoomId, type,
                                audioBase64, len);
                        mucRecord = MucRecord.genMyChat(mucRoomId, null, type, chatRelAudioPath, len);
                    }
                } catch (Exception e) {
                    LogUtil.E(e);
                    ToastUtil.makeMyToast("网络开小差了，发送失败~_~");
                }
                break;
        }

        // Any clazz other than the two record types returns null without saving anything.
        if (clazz == ChatRecord.class)  {
            DBManager.get().saveChatRecord(myChat);
            return (T) myChat;
        } else if (clazz == MucRecord.class)  {
            DBManager.get().saveMucRecord(mucRecord);
            return (T) mucRecord;
        }

        return null;
    }

    public <T> T saveCommingChat(Class<T> clazz, Message message, boolean isTipListener) {
        Integer from = -1;
        Integer mucRoomId = -1;
        Integer mucRoomMember = -1;

        if (clazz == ChatRecord.class) {
            // For a one-to-one chat, the sender JID's local part is parsed as the numeric user id.
            // For a room, the local part is the room id and the resource minus its first eight
            // characters is the member id; for example, resource "xxxxxxxx42" gives member 42.
            from = Integer.valueOf(message.getFrom().getLocalpartOrNull().toString());
        } else if (clazz == MucRecord.class) {
            mucRoomId = Integer.valueOf(message.getFrom().getLocalpartOrNull().toString());
            mucRoomMember = Integer.valueOf(message.getFrom().getResourceOrNull().
                    toString().substring(8));
        }

        String txt = message.getBody();
        ChatRecord chatRec = null;
        MucRecord mucRec = null;

        // A message with a non-empty body is stored as text. Any other message is read as a
        // MultimediaExt, which must be present.
        if (!TextUtils.isEmpty(txt)) {
            if (clazz == ChatRecord.class) {
                chatRec = ChatRecord.genHisChat(from, isTipListener,
                        Enums.MultimediaType.TXT, txt, null);
            } else if (clazz == MucRecord.class) {
                mucRec = MucRecord.genHisChat(mucRoomId, mucRoomMember, isTipListener,
                        Enums.MultimediaType.TXT, txt, null);
            }

        } else {
            MultimediaExt ext = (MultimediaExt) message.getExtension(MultimediaExt.NAMESPACE);

            switch (ext.type) {
                case IMAGE:
                    // A fresh UUID file name keeps incoming images from overwriting each other.
                    // The bytes are written to disk before the record that points to them is
                    // built.
                    String imageRelPath = FileStorage.buildChatImgPath(UUID.randomUUID()
                            + "_image.jpg");
                    File img = new File(App.get().getMyDir(), imageRelPath);

                    FileUtil.bytes2File(Base64.decode(ext.data), img);

                    if (clazz == ChatRecord.class) {
                        chatRec = ChatRecord.genHisChat(from, isTipListener,
                                ext.type, imageRelPath, null);
                    } else if (clazz == MucRecord.class) {
                        mucRec = MucRecord.genHisChat(mucRoomId, mucRoomMember, isTipListener,
                                ext.type, imageRelPath, null);
                    }
                    break;
                case VOICE:
                    // Voice works like images but also keeps the sender's length value from the
                    // extension.
                    String voiceRelPath = FileStorage.buildChatAudioPath(UUID.randomUUID()
                            + "_voice.amr");
                    File voice = new File(App.get().getMyDir(), voiceRelPath);

                    FileUtil.bytes2File(Base64.decode(ext.data), voice);

                    if (clazz == ChatRecord.class) {
                        chatRec = ChatRecord.genHisChat(from, isTipListener,
                                ext.type, voiceRelPath, ext.len);
                    } else if (clazz == MucRecord.class) {
                        mucRec = MucRecord.genHisChat(mucRoomId, mucRoomMember, isTipListener,
                                ext.type, voiceRelPath, ext.len);
                    }
                    break;
            }
        }

        if (clazz == ChatRecord.class) {
            DBManager.get().saveChatRecord(chatRec);
            return (T) chatRec;
        } else if (clazz == MucRecord.class) {
            DBManager.get().saveMucRecord(mucRec);
            return (T) mucRec;
        }

        return  null;
    }

    /**
     * Returns the path from the history directory name onward. For example, if that name were
     * "hist", "/x/hist/a.jpg" gives "hist/a.jpg". The file must lie under the history directory;
     * LubanUtil.compressTargetRelPath puts every picked picture there.
     */
    public String getChatRecordRelPath(File file) {
        // If the history directory name is not in the path, indexOf gives -1 and substring throws
        // StringIndexOutOfBoundsException.
        String fullPath = file.getAbsolutePath();
        return fullPath.substring(fullPath.indexOf(FileStorage.getHistDirName()));
    }

    public int getAudioLenFromUri(String uri) {
        // Parses the digits between the last underscore and the last dot; for example,
        // "dir/abc_12.amr" gives 12. Anything that is not an integer there makes Integer.valueOf
        // throw NumberFormatException.
        return Integer.valueOf(
                uri.substring(uri.lastIndexOf("_") + 1, uri.lastIndexOf("."))
        );
    }

    /***
     * 弹幕消息
     */
    public void bulletMsg(DMTextureView textureView, String msg) {
        // Configured once per room screen, from the first textureView passed in; bulletDestroy
        // lets the next room's view take over.
        if (mBulletViewCtrl == null) {
            mBulletViewCtrl = textureView.getController();
            // Only the horizontal spacing is converted from dp to pixels. The other settings are
            // passed as raw values.
            mBulletViewCtrl.setDirection(Direction.LEFT_RIGHT);
            mBulletViewCtrl.sethSpace(PixUtil.dp2px(2));
            mBulletViewCtrl.setvSpace(1);
            mBulletViewCtrl.setSpan(1);
            mBulletViewCtrl.setSleep(4);
        }

        // A new item view is inflated for each message, so every bullet gets its own color and
        // size.
        View itemView = CommUtil.inflate(R.layout.view_bullet_msg);

        TextView remark = itemView.findViewById(R.id.remark);

        int[] textColors = {
                Color.RED,
                Color.GREEN,
                Color.BLUE,
                Color.BLACK,
                Color.MAGENTA
        };

        // The color is picked at random from the five in textColors, and the text size, in sp,
        // comes from RandomUtil.nextInt(10, 15).
        remark.setTextColor(textColors[RandomUtil.nextInt(0, textColors.length - 1)]);
        remark.setText(msg);
        remark.setTextSize(TypedValue.COMPLEX_UNIT_SP,RandomUtil.nextInt(10, 15));

        mBulletViewCtrl.add(itemView);
    }

    public void bulletStart() {
        // Does nothing before the first bulletMsg or after bulletDestroy.
        if (mBulletViewCtrl != null)
            mBulletViewCtrl.start();
    }

    public void bulletPause() {
        if (mBulletViewCtrl != null)
            mBulletViewCtrl.pause();
    }

    public void bulletDestroy() {
        if (mBulletViewCtrl != null)
            mBulletViewCtrl.destroy();
        // Clearing the controller lets the next bulletMsg take its controller from a new view and
        // configure it again.
        mBulletViewCtrl = null;
    }
}
