/*
 * Gives the app one lazily created IDBManager, backed by DBManagerImpl, for storing and querying
 * one-to-one chat records keyed by fUid and group (Muc) records keyed by roomId, including
 * read/unread counts.
 */
package com.renbevia.studyspace.manager;

import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.entity.MucRecord;
import com.renbevia.studyspace.manager.impl.DBManagerImpl;

import java.util.List;

public class DBManager {

    private DBManager() {
    }

    private static IDBManager sInstance;
    /**
     * Callers depend only on IDBManager, so this is the single place where the implementation is
     * chosen. Each call after the first returns the same object.
     */
    public static IDBManager get() {
        if (sInstance == null) {
            sInstance = new DBManagerImpl();
        }
        return sInstance;
    }

    //===============================================================================
    public interface IDBManager {
        /**
         * 清空表
         */
        void dropTable(Class<?> table);

        /**
         * 保存一条聊天记录
         */
        void saveChatRecord(ChatRecord record);

        /**
         * One-to-one chat queries are keyed by fUid. The group (Muc) queries below are keyed by
         * roomId, and both range getters take an offset and a number of records.
         */
        ChatRecord getLastChatRecord(int fUid);
        int getChatRecordSum(int fUid);

        List<ChatRecord> getRangeChatRecords(int fUid, int offset, int num);

        /**
         * 获取所有未读
         */
        int getMultiUnreadNum(List<Integer> fUidList);
        /**
         * Besides the per-fUid counts, these three calls cover every conversation: an ordered list
         * of fUids with unread records, a total unread count, and marking one fUid's records read.
         */
        List<Integer> getOrderedUnreadFUids();
        int getAllUnReadNum();
        void setAllChatRead(int fUid);

        int getUnreadNum(int fUid);

        /**
         * 删除一堆聊天
         */
        void deleteChatRecord(int fUid);

        /**
         * 保存一条rid为roomId的记录
         */
        void saveMucRecord(MucRecord record);

        int getMucRecordNum(int roomId);
        MucRecord getMucLatestRecord(int roomId);
        List<MucRecord> getMucRangeRecords(int roomId, int offset, int num);
        int getMucUnreadNum(int roomId);
        void setAllMucRead(int roomId);
    }
}
