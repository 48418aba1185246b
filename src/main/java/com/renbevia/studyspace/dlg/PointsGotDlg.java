/*
 * Shows the points just earned, plays a coin sound and, when a sign-in streak is given, marks the
 * streak on a row of day dots. The three-argument constructor supplies the streak. The
 * two-argument one leaves mSigninContinuous null, so the streak row keeps the visibility set in
 * the layout and is not filled. Everything is applied in onCreate, which also sets the entry
 * animation.
 */
package com.renbevia.studyspace.dlg;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.renbevia.studyspace.R;
import com.renbevia.studyspace.controller.AudioController;
import com.renbevia.studyspace.util.CommUtil;

public class PointsGotDlg extends AppCompatDialog {

    private int mPoints;
    /**
     * Integer so that null can mean no streak to show. A value k marks k + 1 dots, so 0 fills only
     * the first day.
     */
    private Integer mSigninContinuous;

    public PointsGotDlg(Context context, int points, Integer signinContinuous) {
        super(context, R.style.MyDialog_Style);
        mPoints = points;
        mSigninContinuous = signinContinuous;
    }

    public PointsGotDlg(Context context, int points) {
        super(context, R.style.MyDialog_Style);
        mPoints = points;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_points_got_dlg);
        TextView desc = findViewById(R.id.dlg_desc);
        TextView points = findViewById(R.id.dlg_points);

        // Only the streak path looks up the day views; with null none of them is touched.
        if (mSigninContinuous != null) {
            findViewById(R.id.signin_logic_layout).setVisibility(View.VISIBLE);
            TextView day1 = findViewById(R.id.day1);
            TextView day2 = findViewById(R.id.day2);
            TextView day3 = findViewById(R.id.day3);
            TextView day4 = findViewById(R.id.day4);
            TextView day5 = findViewById(R.id.day5);
            TextView day6 = findViewById(R.id.day6);
            TextView day7 = findViewById(R.id.day7);
            TextView dayn = findViewById(R.id.day_n);
            TextView daynNum = findViewById(R.id.day_n_num);
            // Each case fills one more dot: 3 colours day1 through day4, and 6 colours all seven.
            switch (mSigninContinuous) {
                case 0:
                    day1.setBackgroundResource(R.drawable.bg_orange_dot);
                    break;
                case 1:
                    day1.setBackgroundResource(R.drawable.bg_orange_dot);
                    day2.setBackgroundResource(R.drawable.bg_orange_dot);
                    break;
                case 2:
                    day1.setBackgroundResource(R.drawable.bg_orange_dot);
                    day2.setBackgroundResource(R.drawable.bg_orange_dot);
                    day3.setBackgroundResource(R.drawable.bg_orange_dot);
                    break;
                case 3:
                    day1.setBackgroundResource(R.drawable.bg_orange_dot);
                    day2.setBackgroundResource(R.drawable.bg_orange_dot);
                    day3.setBackgroundResource(R.drawable.bg_orange_dot);
                    day4.setBackgroundResource(R.drawable.bg_orange_dot);
                    break;
                case 4:
                    day1.setBackgroundResource(R.drawable.bg_orange_dot);
                    day2.setBackgroundResource(R.drawable.bg_orange_dot);
                    day3.setBackgroundResource(R.drawable.bg_orange_dot);
                    day4.setBackgroundResource(R.drawable.bg_orange_dot);
                    day5.setBackgroundResource(R.drawable.bg_orange_dot);
                    break;
                case 5:
                    day1.setBackgroundResource(R.drawable.bg_orange_dot);
                    day2.setBackgroundResource(R.drawable.bg_orange_dot);
                    day3.setBackgroundResource(R.drawable.bg_orange_dot);
                    day4.setBackgroundResource(R.drawable.bg_orange_dot);
                    day5.setBackgroundResource(R.drawable.bg_orange_dot);
                    day6.setBackgroundResource(R.drawable.bg_orange_dot);
                    break;
                case 6:
                    day1.setBackgroundResource(R.drawable.bg_orange_dot);
                    day2.setBackgroundResource(R.drawable.bg_orange_dot);
                    day3.setBackgroundResource(R.drawable.bg_orange_dot);
                    day4.setBackgroundResource(R.drawable.bg_orange_dot);
                    day5.setBackgroundResource(R.drawable.bg_orange_dot);
                    day6.setBackgroundResource(R.drawable.bg_orange_dot);
                    day7.setBackgroundResource(R.drawable.bg_orange_dot);
                    break;

                // Any other value, e.g. 9, fills all seven days plus the extra dot and labels it
                // with mSigninContinuous + 1, here 10, between the 第 and 天 characters.
                default:
                    day1.setBackgroundResource(R.drawable.bg_orange_dot);
                    day2.setBackgroundResource(R.drawable.bg_orange_dot);
                    day3.setBackgroundResource(R.drawable.bg_orange_dot);
                    day4.setBackgroundResource(R.drawable.bg_orange_dot);
                    day5.setBackgroundResource(R.drawable.bg_orange_dot);
                    day6.setBackgroundResource(R.drawable.bg_orange_dot);
                    day7.setBackgroundResource(R.drawable.bg_orange_dot);
                    dayn.setBackgroundResource(R.drawable.bg_orange_dot);
                    daynNum.setText("第" + (mSigninContinuous + 1) + "天");
                    break;
            }
        }

        // The sound plays in onCreate, so it sounds once when the dialog is first created rather
        // than on each later show.
        AudioController.get().playRawAudio(R.raw.coinsrcv);
        // The single-argument CommUtil.setTypeface overload is applied to the description only,
        // not to the points figure.
        CommUtil.setTypeface(desc);
        // Concatenating with an empty string turns the int into text; passing the int directly
        // would pick TextView.setText(int), which treats it as a string resource ID.
        points.setText("" + mPoints);
        // 做动画
        getWindow().setWindowAnimations(R.style.MyDialog_Anim);
    }


}
