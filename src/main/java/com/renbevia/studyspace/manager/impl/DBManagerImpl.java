/*
 * Implements the local chat store by handing each call to DBUtil, with column names and values
 * passed in pairs. ChatRecord queries are scoped to the current user through myUID(), which reads
 * CacheTask, while MucRecord queries filter only by room. Count, paging and "latest record"
 * lookups run as separate queries, so a list screen typically pairs getChatRecordSum or
 * getMucRecordNum with a ranged fetch. DBUtil list results that come back null are turned into
 * empty lists, so callers can iterate without a null check.
 */
package com.renbevia.studyspace.manager.impl;

import com.renbevia.studyspace.entity.ChatRecord;
import com.renbevia.studyspace.entity.MucRecord;
import com.renbevia.studyspace.manager.DBManager;
import com.renbevia.studyspace.task.CacheTask;
import com.renbevia.studyspace.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.KeyValue;

/**
 * DBManager接口的本地数据库的实现类
 */
public class DBManagerImpl implements DBManager.IDBManager {

    /**
     * 保存与单个用户的聊天消息
     */
    @Override
    public void saveChatRecord(ChatRecord cr) {
        DBUtil.saveEntity(cr);
    }

    /**
     * 删除整个表
     */
    @Override
    public void dropTable(Class<?> entityType) {
        DBUtil.dropTable(entityType);
    }

    /**
     * 设置与某一个用户的消息记录全部已阅读
     */
    @Override
    public void setAllChatRead(int fuid) {
        // Marks as read only the rows with the current uid and this fuid, which is the same
        // uid/fuid pair that getUnreadNum counts on.
        DBUtil.updateWhereEntity(ChatRecord.class,
                "uid", myUID(),
                "fuid", fuid,
                new KeyValue("hasRead", true));
    }

    /**
     * 获取某一个会话中未读消息的数量
     */
    @Override
    public int getUnreadNum(int fuid) {
        return DBUtil.getWhereCount(ChatRecord.class,
                "uid", myUID(),
                "fuid", fuid,
                "hasRead", false);
    }

    /**
     * 获取指定id集合的用户的未读消息总量和
     */
    @Override
    public int getMultiUnreadNum(List<Integer> fuids) {
        // The fuid list becomes an Object[] for an IN filter, and the uid and hasRead conditions
        // are combined with it, so the result is one total across all the listed conversations.
        return DBUtil.getInEntityCount(ChatRecord.class,
                "fuid", fuids.toArray(),
                "uid", myUID(),
                "hasRead", false);
    }

    /**
     * 获取所有会话的未读数
     */
    @Override
    public int getAllUnReadNum() {
        return DBUtil.getWhereCount(ChatRecord.class,
                "uid", myUID(),
                "hasRead", false);
    }

    /**
     * 获取与指定用户之间的消息记录的总条数
     */
    @Override
    public int getChatRecordSum(int fuid) {
        return DBUtil.getWhereCount(ChatRecord.class,
                "uid", myUID(),
                "fuid", fuid);
    }

    /**
     * 获取与指定用户之间的消息记录（分页加载）
     */
    @Override
    public List<ChatRecord> getRangeChatRecords(int fuid, int offset, int num) {
        // offset and num go straight to DBUtil. For example, offset 20 and num 20 ask for the
        // third page of twenty rows between this user and fuid.
        List<ChatRecord> result = DBUtil.getRangeWhereEntity(ChatRecord.class,
                "uid", myUID(),
                "fuid", fuid,
                offset, num);
        // A null result from DBUtil becomes a new empty list, so callers never see null here.
        return result == null ? new ArrayList<ChatRecord>() : result;
    }

    /**
     * 按最新消息时间排序获取所有用户的id
     */
    @Override
    public List<Integer> getOrderedUnreadFUids() {
        // Selects each fuid with MAX(t) aliased as time, groups by fuid and sorts on that alias,
        // so each conversation appears once, ordered by its newest message. No hasRead condition
        // is applied.
        List<String> fuids = DBUtil.getWhereGroupBy(ChatRecord.class,
                "fuid, MAX(t) as time",
                "uid", myUID(),
                "fuid",
                "time",
                true,
                "fuid");
        List<Integer> result = new ArrayList<>();
        if (fuids != null) {
            // Values arrive as strings. Integer.valueOf throws NumberFormatException on any value
            // that is not numeric.
            for (String fuid : fuids)
                result.add(Integer.valueOf(fuid));
        }

        return result;
    }

    /**
     * 获取与指定用户的最近一条消息记录
     */
    @Override
    public ChatRecord getLastChatRecord(int fuid) {
        // The "t" column with the true flag picks the end record by t for this user/fuid pair.
        return DBUtil.getWhereEndEntity(ChatRecord.class,
                "uid", myUID(),
                "fuid", fuid,
                "t",
                true);
    }

    /**
     * 删除与指定用户的ChatRecord集合
     */
    @Override
    public void deleteChatRecord(int fuid) {
        // The only filter is fuid, so matching rows are removed whatever their uid.
        DBUtil.deleteWhereEntity(ChatRecord.class,
                "fuid", fuid);
    }

    /**
     * 保存与群组的聊天消息
     */
    @Override
    public void saveMucRecord(MucRecord mr) {
        DBUtil.saveEntity(mr);
    }

    /**
     * 设置群组的所有消息已阅读
     */
    @Override
    public void setAllMucRead(int room) {
        // Updates every MucRecord in the room. Unlike the chat methods, there is no uid condition.
        DBUtil.updateWhereEntity(MucRecord.class,
                "room", room,
                new KeyValue("hasRead", true));
    }

    /**
     * 获取与指定群组的最新记录
     */
    @Override
    public MucRecord getMucLatestRecord(int room) {
        return DBUtil.getWhereEndEntity(MucRecord.class,
                "room", room,
                "t",
                true);
    }

    /**
     * 获取群组消息的总数
     */
    @Override
    public int getMucRecordNum(int room) {
        return DBUtil.getWhereCount(MucRecord.class,
                "room", room);
    }

    /**
     * 获取指定群组未读消息的数量
     */
    @Override
    public int getMucUnreadNum(int room) {
        return DBUtil.getWhereCount(MucRecord.class,
                "room", room,
                "hasRead", false);
    }

    /**
     * 获取群组的消息记录（分页加载）
     */
    @Override
    public List<MucRecord> getMucRangeRecords(int room, int offset, int num) {
        List<MucRecord> result = DBUtil.getRangeWhereEntity(MucRecord.class,
                "room", room,
                offset,
                num);
        // A null result becomes an empty list, as in getRangeChatRecords.
        return result == null ? new ArrayList<MucRecord>() : result;
    }

    /**
     * 获取CacheTask缓存的我的uid
     */
    private int myUID() {
        // Read on every call rather than cached here, so queries follow whatever uid CacheTask
        // holds at that moment.
        return CacheTask.getMyUID();
    }
}
