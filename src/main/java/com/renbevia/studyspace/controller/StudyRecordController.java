/*
 * Turns seat records into study-history display data: getLogicLists splits a flat list into runs
 * that share a start-date part, getReadableTotalTimes sums each run's durations into an
 * hours-minutes-seconds label, and getRankingList totals net study time per user. getLogicLists
 * returns exactly the shape getReadableTotalTimes takes, so there is one label per date group, in
 * the same order. One lazily created instance is shared through get().
 */
package com.renbevia.studyspace.controller;

import android.text.TextUtils;

import com.renbevia.studyspace.svo.SeatRecordVo;
import com.renbevia.studyspace.util.DateUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StudyRecordController {
    private static StudyRecordController sInstance;

    private StudyRecordController() {
    }

    public static StudyRecordController get() {
        if (sInstance == null) {
            sInstance = new StudyRecordController();
        }
        return sInstance;
    }

    /**
     * 构造历史记录列表中显示的总时间
     *
     * @param recordList 历史记录
     * @return 总时间集合
     */
    public List<String> getReadableTotalTimes(List<List<SeatRecordVo>> recordList) {
        List<String> totalTimeList = new ArrayList<>();
        for (List<SeatRecordVo> list : recordList) {
            long totalStudyTime = 0;
            int hours;
            int minutes;
            int seconds;
            for (SeatRecordVo record : list) {
                long startTime = DateUtil.parseCommonDateTimeStr(record.getStart());
                long stopTime;
                // An empty stop string adds zero, because stopTime is set equal to startTime;
                // Math.abs keeps a stop earlier than its start from lowering the total.
                if (!TextUtils.isEmpty(record.getStop())) {
                    stopTime = DateUtil.parseCommonDateTimeStr(record.getStop());
                } else {
                    stopTime = startTime;
                }
                totalStudyTime += Math.abs(stopTime - startTime);
            }
            // Integer division by 1000 drops the sub-second remainder; for example 3725400 becomes
            // 3725, which gives 62 minutes, then 1 hour 2 minutes, plus 5 seconds, labelled
            // 1小时2分5秒.
            totalStudyTime /= 1000;
            minutes = (int) (totalStudyTime / 60);
            hours = minutes / 60;
            minutes = minutes % 60;
            seconds = (int) (totalStudyTime % 60);
            String totalTime = "";
            if (hours != 0) {
                totalTime += hours + "小时";
            }
            if (minutes != 0) {
                totalTime += minutes + "分";
            }
            if (seconds != 0) {
                totalTime += seconds + "秒";
            }
            // Zero-valued units are left out, so an empty group, or one whose total is under a
            // second, gets the label 0.
            if ("".equals(totalTime)) {
                totalTime = "0";
            }
            totalTimeList.add(totalTime);
        }
        return totalTimeList;
    }

    /**
     * 返回一个由一系列列表组成的逻辑列表，它的含义是将历史记录按日期分组。
     *
     * @param originalList 原始历史记录列表
     * @return 按日期分组的列表
     */
    public List<List<SeatRecordVo>> getLogicLists(List<SeatRecordVo> originalList) {
        List<List<SeatRecordVo>> logicList = new ArrayList<>();
        List<SeatRecordVo> list = new ArrayList<>();
        // The first record's date opens the first group, so originalList must not be empty; only
        // adjacent records are grouped, so records sharing a date must sit next to each other or
        // that date appears in several groups.
        String classify = DateUtil.getStudyDatePart(originalList.get(0).getStart());
        for (SeatRecordVo record : originalList) {
            String datePart = DateUtil.getStudyDatePart(record.getStart());
            if (datePart.equals(classify)) {
                list.add(record);
            } else {
                classify = datePart;
                logicList.add(list);
                list = new ArrayList<>();
                list.add(record);
            }
        }
        logicList.add(list);
        return logicList;
    }

    /**
     * 获取排行榜
     *
     * @param recordList 历史记录
     * @return 排行榜
     */
    public List<Map.Entry<Integer, Long>> getRankingList(List<SeatRecordVo> recordList) {
        Map<Integer, Long> rankingMap = new TreeMap<>();
        for (SeatRecordVo record : recordList) {
            // Each user's total is the sum, over their records, of the start-to-stop delta minus
            // the recorded rest, with a null rest counted as zero.
            Long studyTime = rankingMap.get(record.getUid());
            if (studyTime == null) {
                rankingMap.put(record.getUid(),
                        DateUtil.getStudyTimeDelta(record.getStart(), record.getStop())
                                - (record.getRestindeed() == null ? 0 : record.getRestindeed()));
            } else {
                rankingMap.put(record.getUid(), studyTime
                        + DateUtil.getStudyTimeDelta(record.getStart(), record.getStop())
                        - (record.getRestindeed() == null ? 0 : record.getRestindeed()));
            }
        }
        List<Map.Entry<Integer, Long>> sortedList = new ArrayList<>(rankingMap.entrySet());
        // Sorted by descending total; the sort is stable and the TreeMap yields ascending user
        // IDs, so equal totals stay in ascending ID order.
        Collections.sort(sortedList, (x, y) -> (int) (y.getValue() - x.getValue()));
        return sortedList;
    }
}
