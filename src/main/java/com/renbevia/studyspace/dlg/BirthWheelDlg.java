/*
 * Lets the user pick a birthday on three non-looping wheels, and getBirthday joins the selected
 * year, month and day labels into one string. Listeners keep three indices in step with the
 * wheels; picking a month rebuilds the day list to that month's length, and picking a year sends
 * the month wheel back to its first entry.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.view.View;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.util.CommUtil;
import com.renbevia.studyspace.util.DateUtil;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BirthWheelDlg extends MsgDlg {
    /**
     * The year index starts at 20 to match the year wheel's initial position, which is twenty
     * years before the current year.
     */
    private int mYearIndex = 20, mMonthIndex, mDayIndex;
    private List<String> mYearList = new ArrayList<>();
    private List<String> mMonthList = new ArrayList<>();
    private List<String> mDayList = new ArrayList<>();

    public BirthWheelDlg(Context context) {
        super(context, "请选择你的生日", null);

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        for (int i = 0; i <= 100; i++) {
            mYearList.add((currentYear - i) + "年");
        }
        for (int i = 1; i <= 12; i++) {
            if (i <= 9) {
                mMonthList.add("0" + i + "月");
            } else {
                mMonthList.add(i + "月");
            }
        }
        // Only days 1 to 28 are listed at first; later days are added once a month is picked.
        for (int i = 1; i <= 28; i++) {
            if (i <= 9) {
                mDayList.add("0" + i + "日");
            } else {
                mDayList.add(i + "日");
            }
        }

        init();
    }

    private void init() {
        View view = CommUtil.inflate(R.layout.view_birth_wheel_dlg);
        LoopView loopYear = view.findViewById(R.id.wheel_year);
        LoopView loopMonth = view.findViewById(R.id.wheel_month);
        LoopView loopDay = view.findViewById(R.id.wheel_day);

        setContainerContent(view);
        loopYear.setNotLoop();
        loopYear.setItems(mYearList);
        loopYear.setInitPosition(20);
        loopMonth.setNotLoop();
        loopMonth.setItems(mMonthList);
        loopMonth.setInitPosition(0);
        loopDay.setNotLoop();
        loopDay.setItems(mDayList);
        loopDay.setInitPosition(0);

        loopYear.setListener((index) -> {
            mYearIndex = index;
            loopMonth.setInitPosition(0);
            mMonthIndex = 0;
        });
        loopMonth.setListener((index) -> {
            mMonthIndex = index;
            // The year and the 1-based month of the picked wheel entries.
            int dayNum = DateUtil.getYearMonthMaxDays(Integer.parseInt(mYearList.get(mYearIndex).replace("年", "")),
                    mMonthIndex + 1);
            // Keeping the first 28 entries and then appending 29 through dayNum makes the list
            // exactly dayNum long; with a dayNum of 31 it ends 29日, 30日, 31日, and with 28 nothing
            // is added.
            mDayList = mDayList.subList(0, 28);
            for (int i = 29; i <= dayNum; i++) {
                mDayList.add(i + "日");
            }
            loopDay.setItems(mDayList);
            // The day index is reset along with the wheel, so it cannot point past the end of a
            // shorter list.
            loopDay.setInitPosition(0);
            mDayIndex = 0;
        });
        loopDay.setListener((index) -> {
            mDayIndex = index;
        });
    }

    public String getBirthday() {
        return mYearList.get(mYearIndex) + mMonthList.get(mMonthIndex) + mDayList.get(mDayIndex);
    }
}
