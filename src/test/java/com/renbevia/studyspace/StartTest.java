/*
 * Checks the app's first screens under Robolectric by the intent each one starts. The launcher
 * activity, set up without being made visible, must start the splash and finish. The intro pager,
 * moved to its third page, must start the login choice when enter is tapped, store that first
 * startup has passed, and finish.
 */
package com.renbevia.studyspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager2.widget.ViewPager2;

import com.renbevia.studyspace.activity.EnterADActivity;
import com.renbevia.studyspace.activity.FirstEnterPagesActivity;
import com.renbevia.studyspace.activity.LoginSelectActivity;
import com.renbevia.studyspace.activity.SplashActivity;
import com.renbevia.studyspace.util.PrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start job: the launcher leads to the splash, and the intro's last page leads to the login choice. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends TestSupport {

    @Test
    public void launcherLeadsToSplash() {
        EnterADActivity activity = Robolectric.buildActivity(EnterADActivity.class).setup().get();
        Intent[] next = new Intent[1];
        // The splash may be started after a delay, so the started intent is polled while the main
        // looper runs. The array carries it out of the lambda.
        TestSupport.waitFor("the next activity", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(SplashActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lastIntroPageLeadsToLoginChoice() {
        FirstEnterPagesActivity activity = Robolectric.buildActivity(FirstEnterPagesActivity.class).setup().visible().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        // Index 2 is the last page, and false skips the scroll animation. The page's views are
        // still laid out later, hence the wait for enter to show.
        pager.setCurrentItem(2, false);
        TestSupport.waitFor("the last page", () -> activity.findViewById(R.id.enter) != null
                && activity.findViewById(R.id.enter).isShown());
        click(activity.findViewById(R.id.enter));

        assertEquals(LoginSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The default true would come back only if the key were absent or true, so false shows
        // that the tap stored it.
        assertFalse(PrefUtil.getBooleanPref("com.studyspace.pref.IS_FIRST_STARTUP", true));
        assertTrue(activity.isFinishing());
    }
}
