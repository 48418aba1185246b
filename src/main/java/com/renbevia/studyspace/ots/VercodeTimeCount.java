/*
 * Keeps the verification-code button unclickable for 120 seconds, labelling it with the whole
 * seconds left, then makes it clickable again with the plain resend text.
 */
package com.renbevia.studyspace.ots;

import android.os.CountDownTimer;
import android.widget.Button;

public class VercodeTimeCount extends CountDownTimer {

    private static long COUNT_DOWN_INTERVAL = 1000;
    private static long MILLIS_IN_FUTURE = 120000;

    private Button mVercodeBtn;

    public VercodeTimeCount(Button btn) {
        super(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL);
        mVercodeBtn = btn;
    }

    @Override
    public void onFinish() {
        mVercodeBtn.setClickable(true);
        mVercodeBtn.setText("重发验证码");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Set on every tick, so the button stays disabled for the whole countdown.
        mVercodeBtn.setClickable(false);
        // Integer division truncates. For example, 119600 ms left shows 119.
        mVercodeBtn.setText("重发验证码" + "(" + millisUntilFinished / 1000 + ")");
    }
}
