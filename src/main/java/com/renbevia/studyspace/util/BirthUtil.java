package com.renbevia.studyspace.util;

import android.text.TextUtils;

import java.util.Calendar;

/**
 * Age, Chinese zodiac and star sign of a birthday stored as "yyyy年MM月dd日" (BirthWheelDlg).
 */
public class BirthUtil {
    private static final String[] ZODIAC = {"猴", "鸡", "狗", "猪", "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊"};
    private static final String[] CONSTELLATION = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    // The day of each month on which the next sign starts (Jan 20 Aquarius, Feb 19 Pisces...).
    private static final int[] CONSTELLATION_START = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * Whole years up to today; 0 when no birthday is set.
     */
    public static int getAgeByBirthday(String birth) {
        int[] ymd = parse(birth);
        if (ymd == null) return 0;
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - ymd[0];
        int month = now.get(Calendar.MONTH) + 1;
        if (month < ymd[1] || (month == ymd[1] && now.get(Calendar.DAY_OF_MONTH) < ymd[2])) {
            age--;
        }
        return Math.max(age, 0);
    }

    /**
     * [0] the zodiac animal of the birth year, [1] the star sign of the day.
     */
    public static String[] getZodiacConstellation(String birth) {
        int[] ymd = parse(birth);
        if (ymd == null) return new String[]{"", ""};
        int month = ymd[1];
        String constellation = ymd[2] < CONSTELLATION_START[month - 1]
                ? CONSTELLATION[month - 1] : CONSTELLATION[month];
        return new String[]{ZODIAC[ymd[0] % 12], constellation};
    }

    private static int[] parse(String birth) {
        if (TextUtils.isEmpty(birth)) return null;
        String[] parts = birth.split("[年月日]");
        if (parts.length < 3) return null;
        return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                Integer.parseInt(parts[2].trim())};
    }
}
