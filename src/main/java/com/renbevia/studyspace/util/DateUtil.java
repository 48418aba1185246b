/*
 * Converts between the "yyyy-MM-dd HH:mm:ss" strings and millisecond times used by the app, and
 * turns times and durations into short Chinese labels for chat and study screens. Formatting and
 * parsing run through shared static SimpleDateFormat instances in the default time zone.
 * getDayType sorts a time into today, yesterday or the day before yesterday, and the readable-date
 * and readable-time methods choose their wording from it. Duration helpers split milliseconds into
 * hours, minutes and seconds by integer division.
 */
package com.renbevia.studyspace.util;

import android.view.View;
import android.widget.TextView;

import com.renbevia.studyspace.entity.ChatRecord;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DateUtil {
    /**
     * Pattern of the stored date-time strings; every parse of them goes through this formatter.
     */
    private static final DateFormat COMMON_DF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final DateFormat READABLE_TIME_PART_DF = new SimpleDateFormat("HH:mm");
    private static final DateFormat READABLE_DATE_PART_DF = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat READABLE_DATE_TIME_DF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * One minute in milliseconds, the gap below which chat messages share one time label.
     */
    private static final long CHAT_TIME_TAG_INTERVAL = 60 * 1000;

    /**
     * Codes returned by getDayType for the day before yesterday, yesterday and today; any other
     * day returns the raw time instead.
     */
    private static final int BEFORE_Y = -2;
    private static final int YESTERDAY = -1;
    private static final int TODAY = 0;

    /**
     * Returns 0, the epoch, when the string does not parse, so bad input becomes a valid but
     * distant time.
     */
    public static long parseCommonDateTimeStr(String commonDateTimeStr) {
        try {
            return COMMON_DF.parse(commonDateTimeStr).getTime();
        } catch (ParseException e) {
            LogUtil.E(e);
        }
        return 0;
    }

    public static String formatCommonTimeInMills(long timeMills) {
        return COMMON_DF.format(new Date(timeMills));
    }

    public static String getTodayDatePart() {
        return READABLE_DATE_PART_DF.format(new Date());
    }

    /**
     * The first message always shows its time. A later message hides it when the message is under
     * a minute from now, or under a minute after the one before it. For example, a message 40 s
     * after its predecessor gets no label.
     */
    public static void setChatTime(TextView time, List<ChatRecord> chatRecords, int pos) {
        long currentMessageTs = chatRecords.get(pos).t;
        if (pos == 0) {
            time.setVisibility(View.VISIBLE);
            time.setText(DateUtil.getReadableTime(currentMessageTs));
        } else {
            long lastMessageTs = chatRecords.get(pos - 1).t;

            long offsetFromNow = Math.abs(System.currentTimeMillis() - currentMessageTs);
            long offsetFromLast = Math.abs(currentMessageTs - lastMessageTs);
            if (offsetFromNow < CHAT_TIME_TAG_INTERVAL || offsetFromLast < CHAT_TIME_TAG_INTERVAL) {
                time.setVisibility(View.GONE);
            } else {
                String readableTime = DateUtil.getReadableTime(currentMessageTs);
                time.setVisibility(View.VISIBLE);
                time.setText(readableTime);
            }
        }
    }

    /**
     * Labels today, yesterday and the day before yesterday as 今天, 昨天 and 前天; any other day is
     * shown as yyyy-MM-dd.
     */
    public static String getStudyReadableDate(String datetime) {
        long studyTime = DateUtil.parseCommonDateTimeStr(datetime);
        long flag = DateUtil.getDayType(studyTime);
        if (flag == TODAY) {
            return "今天";
        } else if (flag == YESTERDAY) {
            return "昨天";
        } else if (flag == BEFORE_Y) {
            return "前天";
        }
        return READABLE_DATE_PART_DF.format(new Date(studyTime));
    }

    /**
     * A null string gives an empty label; otherwise only the HH:mm part is shown.
     */
    public static String getStudyReadableTime(String datetime) {
        if (datetime == null) {
            return "";
        }
        long studyTime = DateUtil.parseCommonDateTimeStr(datetime);
        return READABLE_TIME_PART_DF.format(new Date(studyTime));
    }

    /**
     * A null end gives null, meaning the session has no end yet. Parts that are zero are left out,
     * so 3725000 ms reads 1小时2分5秒 and a zero duration gives an empty string.
     */
    public static String getStudyTimeLen(String start, String end) {
        if (end == null) {
            return null;
        }
        long length = getStudyTimeDelta(start, end);
        long totalSecond = length / 1000;
        long totalMinute = totalSecond / 60;
        long totalHour = totalMinute / 60;
        int hour = (int) totalHour;
        int minute = (int) (totalMinute % 60);
        int second = (int) (totalSecond % 60);

        String timeLen = "";
        if (hour != 0) {
            timeLen += hour + "小时";
        }
        if (minute != 0) {
            timeLen += minute + "分";
        }
        if (second != 0) {
            timeLen += second + "秒";
        }
        return timeLen;
    }

    /**
     * The difference is absolute, so swapping start and end gives the same result.
     */
    public static long getStudyTimeDelta(String start, String end) {
        long startTime = DateUtil.parseCommonDateTimeStr(start);
        long endTime = DateUtil.parseCommonDateTimeStr(end);
        return Math.abs(endTime - startTime);
    }

    /**
     * Returns the text before the first space, which is the date part of a stored date-time
     * string.
     */
    public static String getStudyDatePart(String datetime) {
        return datetime.split(" ")[0];
    }

    public static String getStudyReadableTime(long timeLen) {
        // Anything up to one second, zero included, is shown as 1秒, so the label is never empty.
        if (timeLen <= 1000) {
            return 1 + "秒";
        }
        long totalSecond = timeLen / 1000;
        long totalMinute = totalSecond / 60;
        long totalHour = totalMinute / 60;
        int hour = (int) totalHour;
        int minute = (int) (totalMinute % 60);
        int second = (int) (totalSecond % 60);

        String timeLenStr = "";
        if (hour != 0) {
            timeLenStr += hour + "小时";
        }
        if (minute != 0) {
            timeLenStr += minute + "分";
        }
        if (second != 0) {
            timeLenStr += second + "秒";
        }
        return timeLenStr;
    }

    /**
     * Durations under one minute show whole seconds. Longer ones show hours with minutes as a
     * fraction and seconds dropped: 5400000 ms gives hour 1, minute 30, and so hourF 1.5, which
     * CommUtil formats to one decimal.
     */
    public static String getStudyReadableBriefTime(long timeLen) {
        if (timeLen <= 1000) {
            return 1 + "秒";
        }
        long totalSecond = timeLen / 1000;
        long totalMinute = totalSecond / 60;
        long totalHour = totalMinute / 60;
        int hour = (int) totalHour;
        int minute = (int) (totalMinute % 60);
        int second = (int) (totalSecond % 60);

        if (hour == 0 && minute == 0){
            String timeLenStr = "";
            timeLenStr += second + "秒";
            return timeLenStr;
        }else{
            float minuteF = 0;
            if (minute != 0) {
                minuteF = minute / 60F;
            }
            float hourF = hour + minuteF;
            return CommUtil.toWantedDecimal(hourF, 1) + "小时";
        }
    }

    /**
     * An unparseable string is returned unchanged rather than replaced with a label.
     */
    public static String getReadableTime(String datetime) {
        long time;
        try {
            time = COMMON_DF.parse(datetime).getTime();
        } catch (ParseException e) {
            LogUtil.E(e);
            return datetime;
        }
        return getReadableTime(time);
    }

    /**
     * Uses the absolute gap, so a time in the future gets the same "ago" wording as a past time.
     */
    public static String getReadableTime(long time) {
        long currentTime = System.currentTimeMillis();
        long deltaT = Math.abs(currentTime - time);
        if (deltaT <= 1000) {
            return 1 + "秒前";
        }
        long delta = deltaT / 1000;
        long deltaM = delta / 60;
        long deltaH = deltaM / 60;
        long deltaD = deltaH / 24;
        // Under 24 hours the label is relative (5400000 ms ago gives 1小时前), so a time from late
        // yesterday still reads as hours ago rather than 昨天.
        if (deltaD < 1) {
            if (deltaH != 0) {
                return deltaH + "小时前";
            } else if (deltaM != 0) {
                return deltaM + "分钟前";
            } else {
                return delta + "秒前";
            }
        }
        // Gaps of 24 hours or more use the calendar day: 昨天 or 前天 with HH:mm, and otherwise the
        // full date and time.
        long typeD = getDayType(time);
        String timePart = READABLE_TIME_PART_DF.format(new Date(time));
        if (typeD == YESTERDAY) {
            return "昨天" + " " + timePart;
        } else if (typeD == BEFORE_Y) {
            return "前天" + " " + timePart;
        }
        return READABLE_DATE_TIME_DF.format(new Date(time));
    }

    /**
     * Returns 0 for a month outside 1 to 12. February follows the Gregorian rule: a year divisible
     * by 4 is a leap year, except a century year not divisible by 400.
     */
    public static int getYearMonthMaxDays(int year, int month) {
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                    return 29;
                } else {
                    return 28;
                }
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                return 0;
        }
    }

    /**
     * Builds today's 00:00:00 and 23:59:59 in the default time zone, then shifts both back 24
     * hours per earlier day. Ranges are inclusive. A time outside all three ranges is returned as
     * itself, which callers compare against the three codes.
     */
    private static long getDayType(long time) {
        Date dateNow = new Date();
        Date dateToday0 = new Date(dateNow.getYear(), dateNow.getMonth(), dateNow.getDate(), 0, 0, 0);
        Date dateToday23 = new Date(dateNow.getYear(), dateNow.getMonth(), dateNow.getDate(), 23, 59, 59);
        long todayS = dateToday0.getTime();
        long todayE = dateToday23.getTime();
        long yesS = todayS - 24 * 60 * 60 * 1000;
        long yesE = todayE - 24 * 60 * 60 * 1000;
        long beforeYesS = yesS - 24 * 60 * 60 * 1000;
        long beforeYesE = yesE - 24 * 60 * 60 * 1000;

        if (time >= todayS && time <= todayE) {
            return TODAY;
        } else if (time >= yesS && time <= yesE) {
            return YESTERDAY;
        } else if (time >= beforeYesS && time <= beforeYesE) {
            return BEFORE_Y;
        }
        return time;
    }

    // offset：负数表示之前的日期
    public static String getDateByOffset(int offset) {
        // A negative offset gives an earlier date and zero gives today; 1000L makes the final
        // multiplication use long arithmetic.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long timeNow = System.currentTimeMillis();
        return simpleDateFormat.format(timeNow + offset * 24 * 60 * 60 * 1000L);
    }

    // 格式："HH:mm:ss"
    public static String getPreciseTimeStr(int unixTimeStamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(new Date(unixTimeStamp * 1000L - 8*60*60*1000));
    }

    // 格式："HH:mm"
    public static String getCurrentTimeStr() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(new Date());
    }

    public static String getPreciseCurrentTimeStr() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(new Date());
    }

    /**
     * Night is hour 0 to 5 or 19 to 23; hour 18 still counts as day.
     */
    public static boolean isNight() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH");
        int currentHour = Integer.valueOf(simpleDateFormat.format(new Date()));
        return currentHour < 6 || currentHour > 18;
    }

    /**
     * Expects a yyyy-MM-dd string and returns that day's midnight in Unix seconds; an unparseable
     * date gives 0.
     */
    public static long getUnixStartTime(String dateTimeStr) {
        String startTime = dateTimeStr + " 00:00:00";
        return parseCommonDateTimeStr(startTime) / 1000;
    }

    /**
     * For today's date this returns the current Unix second minus 300 instead of the day's end;
     * for any other date it returns 23:59:59 of that day in seconds.
     */
    public static long getUnixEndTime(String dateTimeStr) {
        if (getDateByOffset(0).equals(dateTimeStr)) {
            long current = System.currentTimeMillis() / 1000;
            return (int)(current - 300);
        } else {
            String endTime = dateTimeStr + " 23:59:59";
            return parseCommonDateTimeStr(endTime) / 1000;
        }
    }

    // 格式：HH:mm:ss
    public static String formatClockTime(long millis) {
        long timeSeconds = millis / 1000;
        long timeMinutes = timeSeconds / 60;
        long timeHour = timeMinutes / 60;
        int hour = (int)timeHour;
        int minute = (int)(timeMinutes % 60);
        int second = (int)(timeSeconds % 60);

        String hourStr = hour < 10 ? ("0"+hour) : ("" + hour);
        String minuteStr = minute < 10 ? ("0"+minute) : ("" + minute);
        String secondStr = second < 10 ? ("0"+second) : ("" + second);

        return hourStr + ":" + minuteStr + ":" + secondStr;
    }
}
