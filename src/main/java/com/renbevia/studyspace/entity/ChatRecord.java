/*
 * A chat message row stored in the xUtils table "chatrecord" that can also be passed between
 * Android components as a Parcelable. The two static factories fill uid from CacheTask.getMyUID(),
 * turn a MultimediaType into its enum name for mediaType, and set the sender and read flags. The
 * constructor stamps t with the creation time. The Parcel constructor and writeToParcel must read
 * and write the fields in the same order, because a Parcel is read back by position and not by
 * name.
 */
package com.renbevia.studyspace.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.zconst.Enums;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 聊天记录表
 */
@Table(name = "chatrecord")
public class ChatRecord implements Parcelable {

    /**
     * xUtils generates this key on insert. A record built in code keeps the int default 0 until it
     * is saved.
     */
    @Column(name = "id", autoGen = true, isId = true)
    public int id;
    @Column(name = "uid")
    public int uid;
    @Column(name = "fuid")
    public int fuid;
    @Column(name = "mineSender")
    public boolean mineSender;
    @Column(name = "hasRead")
    public boolean hasRead;
    /**
     * The gen factories store Enums.MultimediaType.name() here, so Enums.MultimediaType.valueOf
     * can turn it back into the enum.
     */
    @Column(name = "mediaType")
    public String mediaType;//MultimediaType
    @Column(name = "data")
    public String data;
    /**
     * Stays 0 when the constructor is given a null audioLen.
     */
    @Column(name = "audioLen")
    public int audioLen;
    @Column(name = "t")
    public long t;

    public ChatRecord() {

    }

    /**
     * audioLen is boxed so callers can pass null; the field then keeps 0. t is set to
     * System.currentTimeMillis() at construction, not read from any argument.
     */
    public ChatRecord(int uid, int fuid, boolean mineSender, boolean hasRead, String mediaType, String data, Integer audioLen) {
        this.uid = uid;
        this.fuid = fuid;
        this.mineSender = mineSender;
        this.hasRead = hasRead;
        this.mediaType = mediaType;
        this.data = data;
        if (audioLen != null) {
            this.audioLen = audioLen;
        }
        t = System.currentTimeMillis();
    }

    /**
     * Builds a record for the current user's own message. It is marked as sent by this user and
     * already read.
     */
    public static ChatRecord genMyChat(int fuid, Enums.MultimediaType mediaType, String data, Integer audioLen) {
        return new ChatRecord(CacheTask.getMyUID(), fuid, true, true, mediaType.name(), data, audioLen);
    }

    /**
     * Builds a record for a received message, with mineSender false and hasRead as given. In both
     * factories uid is the current user's id and fuid is passed through unchanged.
     */
    public static ChatRecord genHisChat(int fuid, boolean hasRead, Enums.MultimediaType mediaType, String data, Integer audioLen) {
        return new ChatRecord(CacheTask.getMyUID(), fuid, false, hasRead, mediaType.name(), data, audioLen);
    }

    @Override
    public String toString() {
        return "ChatRecord{" +
                "id=" + id +
                ", uid=" + uid +
                ", fuid=" + fuid +
                ", meSender=" + mineSender +
                ", hasRead=" + hasRead +
                ", mediaType='" + mediaType + '\'' +
                ", data='" + data + '\'' +
                ", audioLen=" + audioLen +
                ", t=" + t +
                '}';
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. id is not in the parcel, so
     * a rebuilt record has id 0. The booleans come back from the 1/0 ints.
     */
    public ChatRecord(Parcel in) {
        uid = in.readInt();
        fuid = in.readInt();
        mediaType = in.readString();
        data = in.readString();
        audioLen = in.readInt();
        t = in.readLong();
        this.mineSender = in.readInt() == 1;
        this.hasRead = in.readInt() == 1;
    }

    /**
     * When adding a field, write it at the same position here and in the Parcel constructor, or
     * every later field will be read shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uid);
        dest.writeInt(fuid);
        dest.writeString(mediaType);
        dest.writeString(data);
        dest.writeInt(audioLen);
        dest.writeLong(t);
        dest.writeInt(mineSender ? 1 : 0);
        dest.writeInt(hasRead ? 1 : 0);
    }

    /**
     * Android uses this to rebuild records and arrays of records from a Parcel.
     */
    public static final Creator<ChatRecord> CREATOR = new Creator<ChatRecord>() {

        @Override
        public ChatRecord[] newArray(final int size) {
            return new ChatRecord[size];
        }


        @Override
        public ChatRecord createFromParcel(final Parcel in) {
            return new ChatRecord(in);
        }

    };

}
