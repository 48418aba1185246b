/*
 * A group chat message row stored in the xUtils table "mucrecord". It adds an int room and a
 * nullable Integer muid to the fields of the one-to-one record and is not Parcelable. The two
 * factories set uid to CacheTask.getMyUID(), store the MultimediaType name, and set the sender and
 * read flags. The constructor stamps t with the creation time in milliseconds.
 */
package com.renbevia.studyspace.entity;

import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.zconst.Enums;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 聊天记录表
 */
@Table(name = "mucrecord")
public class MucRecord {

    @Column(name = "id", autoGen = true, isId = true)
    public int id;
    @Column(name = "room")
    public int room;
    @Column(name = "uid")
    public int uid;
    /**
     * Boxed, so the column can hold null. The factories pass it through as given.
     */
    @Column(name = "muid")
    public Integer muid;
    @Column(name = "mineSender")
    public boolean mineSender;
    @Column(name = "hasRead")
    public boolean hasRead;
    @Column(name = "mediaType")
    public String mediaType;
    @Column(name = "data")
    public String data;
    @Column(name = "audioLen")
    public int audioLen;
    @Column(name = "t")
    public long t;

    public MucRecord() {

    }

    /**
     * A null audioLen leaves the field at 0. t is set to System.currentTimeMillis() here.
     */
    public MucRecord(int room, int uid, Integer muid, boolean mineSender, boolean hasRead, String mediaType, String data, Integer audioLen) {
        this.room = room;
        this.uid = uid;
        this.muid = muid;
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
     * Own message in a room: mineSender and hasRead are both true.
     */
    public static MucRecord genMyChat(int room, Integer muid, Enums.MultimediaType mediaType, String data, Integer audioLen) {
        return new MucRecord(room, CacheTask.getMyUID(), muid, true, true, mediaType.name(), data, audioLen);
    }

    /**
     * Received message in a room: mineSender is false and hasRead comes from the caller. uid is
     * still the current user's id.
     */
    public static MucRecord genHisChat(int room, Integer muid, boolean hasRead, Enums.MultimediaType mediaType, String data, Integer audioLen) {
        return new MucRecord(room, CacheTask.getMyUID(), muid, false, hasRead, mediaType.name(), data, audioLen);
    }

    @Override
    public String toString() {
        return "MucRecord{" +
                "id=" + id +
                ", room='" + room + '\'' +
                ", uid=" + uid +
                ", muid=" + muid +
                ", mineSender=" + mineSender +
                ", hasRead=" + hasRead +
                ", mediaType='" + mediaType + '\'' +
                ", data='" + data + '\'' +
                ", audioLen=" + audioLen +
                ", t=" + t +
                '}';
    }
}
