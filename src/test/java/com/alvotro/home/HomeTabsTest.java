/*
 * Checks MainActivity's tabs for a logged-in and a logged-out user. Logged in, the pager holds
 * four pages, and the bottom buttons either switch pages or start the live screen. The group
 * list's "+" popup then changes the text size, and the tab bar height follows it. Logged out, the
 * pager holds two pages, and the live and me buttons start other activities carrying the clicked
 * tab index. After sign-in, the intent delivered back to the same activity rebuilds the pager and
 * selects that tab.
 */
package com.alvotro.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.alvotro.dao.UserInfoDao;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.ui.fragment.DiscoverFragment;
import com.alvotro.ui.fragment.GroupListFragment;
import com.alvotro.ui.fragment.MeFragment;
import com.alvotro.vcloud.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @BeforeClass
    public static void server() {
        // Starts the server only; unlike the other home tests, server state is not reset between
        // these tests.
        StandInServer.ensureStarted();
    }

    @Test
    public void fourTabsAndTheBarFollowsTheTextSize() {
        MainActivity home = Ui.home(Ui.login("13800000001", "alice123")).get();
        ViewPager pager = home.findViewById(R.id.main_viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(GroupListFragment.class, Home.page(home, 0).getClass());
        assertEquals(DiscoverFragment.class, Home.page(home, 1).getClass());
        // Position 2 is a plain Fragment, and the live button below starts PerformerLiveActivity
        // rather than turning the pager.
        assertEquals(Fragment.class, Home.page(home, 2).getClass());
        assertEquals(MeFragment.class, Home.page(home, 3).getClass());

        home.findViewById(R.id.main_me).performClick();
        assertEquals(3, pager.getCurrentItem());
        home.findViewById(R.id.main_discover).performClick();
        assertEquals(1, pager.getCurrentItem());
        home.findViewById(R.id.main_start_live).performClick();
        assertEquals(PerformerLiveActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // the "+" menu of the group list: text size "大" → the tab bar grows from 54 dp to 58 dp
        assertEquals(54, home.findViewById(R.id.main_icon_layout).getLayoutParams().height);
        Fragment groups = Home.page(home, 0);
        groups.getView().findViewById(R.id.home_imageButton).performClick();
        // Found as the application's latest popup window, so the "+" popup must be the last one
        // shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.home_pop_change_textsize).performClick();
        Ui.settle(200);
        AlertDialog sizes = ShadowAlertDialog.getLatestAlertDialog();
        // The item is picked by index, so reordering the size list changes which size this test
        // applies.
        shadowOf(sizes).clickOnItem(2);
        Ui.settle(200);
        assertEquals(58, home.findViewById(R.id.main_icon_layout).getLayoutParams().height);
    }

    @Test
    public void liveAndMeAskALoggedOutUserToLogIn() {
        new UserInfoDao().clear(); // no stored user
        // Built from an empty intent, with no stored user, so the home screen starts logged out.
        ActivityController<MainActivity> controller = Ui.home(new Intent());
        MainActivity home = controller.get();
        ViewPager pager = home.findViewById(R.id.main_viewPager);
        // Only two pages exist, so the live and me buttons start activities instead, each carrying
        // its tab index in tabIndexClicked.
        assertEquals(2, pager.getAdapter().getCount());
        home.findViewById(R.id.main_start_live).performClick();
        assertEquals(2, shadowOf(home).getNextStartedActivity().getIntExtra("tabIndexClicked", -1));
        home.findViewById(R.id.main_me).performClick();
        Intent toLogin = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(3, toLogin.getIntExtra("tabIndexClicked", -1));

        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Ui.signIn(login, "13800000001", "alice123");
        // The intent the login screen starts next is delivered to the existing home through
        // newIntent. The same pager is then checked for its rebuilt count and for the requested
        // tab, 3.
        controller.newIntent(Ui.next(login));
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(3, pager.getCurrentItem());
    }
}
