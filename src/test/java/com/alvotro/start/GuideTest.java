/*
 * Starts AppStartActivity and advances the main looper two seconds so the screen it posts, the
 * guide, is started. The guide is then opened twice with that same intent: with no stored user,
 * its last page leads to login, and after a user is saved through UserInfoDao it leads to
 * MainActivity. tapThrough swipes to the last page, taps it and returns the intent that the tap
 * started.
 */
package com.alvotro.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.UserInfo;
import com.alvotro.ui.activity.AppStartActivity;
import com.alvotro.ui.activity.GuideActivity;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guide of a first run pages to its last page, whose tap target goes on to login, or home once a user is stored. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void guidePagesThroughAndGoesOnToLoginOrHome() {
        // Makes Robolectric fail on starting an activity the manifest does not declare.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent guide = shadowOf(start).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        assertEquals(LoginActivity.class.getName(), tapThrough(guide).getComponent().getClassName());
        UserInfo user = new UserInfo();
        user.setUid(10001);
        // Saved between the two runs, so only the stored user differs between them.
        new UserInfoDao().saveBindingId(user);
        assertEquals(MainActivity.class.getName(), tapThrough(guide).getComponent().getClassName());
    }

    /** Swipes to the last page of the guide, taps its target and returns the screen that it starts. */
    private static Intent tapThrough(Intent intent) {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_vp);
        // Two pages, so index 1 is the last.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        // Lets the pager act on the page change before its children are read.
        shadowOf(Looper.getMainLooper()).idle();
        // Assumes the pager keeps both pages as children in order; the tap target is the page's
        // first child.
        ViewGroup last = (ViewGroup) pager.getChildAt(1);
        assertTrue(last.getChildAt(0).performClick());
        // The tap must finish the guide as well as start the next screen.
        assertTrue(guide.isFinishing());
        return shadowOf(guide).getNextStartedActivity();
    }
}
