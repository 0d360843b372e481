/*
 * Runs the three ways a session ends and checks what the app shows next, with every test started
 * after a logout whose callback is ignored. A stored account that the server refuses at a cold
 * start puts LoginActivity on top of the home, and signing in again returns to that same home. A
 * logout from a page bridge lets a different account sign in, and the home's pages then show that
 * account's data. A logout followed by Back leaves the app. It also checks that the logout clears
 * the stored user, stops the IM client and shows the account offline on the server.
 */
package com.alvotro.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.alvotro.dao.UserInfoDao;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.AppStartActivity;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.fragment.MeFragment;
import com.alvotro.util.SharePreferenceManager;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.vmsg.IMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session ends: the server refuses the account, or the user logs out from a page. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void loggedOut() {
        StandInServer.ensureStarted();
        // Runs in the @Before step, so each test starts with no user, whatever an earlier test
        // left signed in.
        NJSWrapper.getSingleton().logout((err, data) -> { });
    }

    @Test
    public void aStoredAccountRefusedAtAColdStartShowsTheLoginOverTheHome() throws Exception {
        Ui.login("13800000002", "bob123");
        // The process ends between the login and the cold start, so the start below runs only from
        // what the login stored and not from a live session.
        Ui.processEnds();
        // StandInServer.account with a number sets the account's state and with null reads it back
        // as JSON; 1 refuses uid 10002 here and 0 at the second step lets it in again.
        StandInServer.account(10002, 1); // frozen while the app was not running
        Application app = RuntimeEnvironment.getApplication();
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The key joins "need_guide" and the versionCode, e.g. "need_guide12" for version 12; set
        // to false, AppStartActivity goes to MainActivity, as the next assertion checks.
        SharePreferenceManager.getInstance(app).setValue("need_guide" + version, false); // not the first run
        Intent toMain = Ui.next(Robolectric.buildActivity(AppStartActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        ActivityController<MainActivity> home = Ui.home(toMain);
        // The refusal's start is read from the application rather than from the home, because it
        // is started after the home is built.
        Intent refused = Ui.next(app); // started after the home: on top of it
        assertEquals(LoginActivity.class.getName(), refused.getComponent().getClassName());

        StandInServer.account(10002, 0);
        Activity login = Robolectric.buildActivity(LoginActivity.class, refused).setup().get();
        Ui.signIn(login, "13800000002", "bob123");
        // newIntent gives the login's onward Intent to the existing home instead of building a
        // second one, so the page count is checked on the home the refusal covered.
        home.newIntent(Ui.next(login));
        Ui.waitUntil("the sync after the login", () -> NJSWrapper.getSingleton().syncCompleted());
        assertEquals(4, pages(home.get()).getCount());
    }

    @Test
    public void anotherUserLoggingInAfterALogoutGetsAFreshHome() {
        ActivityController<MainActivity> home = Ui.home(Ui.login("13800000001", "alice123"));
        Application app = RuntimeEnvironment.getApplication();
        // Position 3 is the tab whose bridge the test logs out with and later reads the user from.
        JavascriptInterfaceObject first = bridge(home.get(), 3);
        // Clears earlier recorded starts so that Ui.next(app) returns the LoginActivity that the
        // logout starts.
        shadowOf(app).clearNextStartedActivities();
        first.logout();
        Activity login = Robolectric.buildActivity(LoginActivity.class, Ui.next(app)).setup().get();
        Ui.signIn(login, "13800000002", "bob123");
        home.newIntent(Ui.next(login));
        // bridge returns null until the page at position 1 has its view, so the null check must
        // come before the group query.
        Ui.waitUntil("Bob's groups", () -> bridge(home.get(), 1) != null && bridge(home.get(), 1).getAllJoinedGroups().contains("\"gid\":2"));
        assertEquals(4, pages(home.get()).getCount());
        // The bridge of tab 3 now reports uid 10002, so the page serves the new account and not
        // the one that logged out.
        assertTrue(bridge(home.get(), 3).getUserInfo().contains("\"uid\":10002"));
    }

    private static PagerAdapter pages(MainActivity home) {
        return ((ViewPager) home.findViewById(R.id.main_viewPager)).getAdapter();
    }

    /** The page bridge ("Android") of the home's tab page at this position, once the page has its view. */
    private static JavascriptInterfaceObject bridge(MainActivity home, int position) {
        // Lets queued UI work run first; before the fragment's view exists, getView is null and
        // the method returns null instead of throwing.
        Ui.settle(100);
        View page = ((FragmentPagerAdapter) pages(home)).getItem(position).getView();
        return page == null ? null : (JavascriptInterfaceObject) shadowOf((WebView) page.findViewById(R.id.web_view)).getJavascriptInterface("Android");
    }

    @Test
    public void logoutFromPageThenBackLeavesApp() {
        MainActivity main = Ui.home(Ui.login("13800000001", "alice123")).get();
        Application app = RuntimeEnvironment.getApplication();
        // Waits for the IM service so the logout below has a running client to stop.
        Ui.waitUntil("the IM client", () -> IMClient.getInstance().getService() != null);
        assertTrue(StandInServer.account(10001, null).contains("\"online\":true"));
        MeFragment me = null;
        // Keeps the last MeFragment found among the home's fragments; if there is none, me stays
        // null and the bridge lookup below throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            me = f instanceof MeFragment ? (MeFragment) f : me;
        }
        shadowOf(app).clearNextStartedActivities();

        ((JavascriptInterfaceObject) shadowOf(me.webview).getJavascriptInterface("Android")).logout();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The logout leaves no stored user record.
        assertNull(new UserInfoDao().findFirst());
        Ui.waitUntil("the IM client to stop", () -> IMClient.getInstance().getService() == null);
        Ui.waitUntil("the server to be told", () -> StandInServer.account(10001, null).contains("\"online\":false"));

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Back on the LoginActivity that follows a logout finishes both it and the home below it.
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertTrue(main.isFinishing());
    }
}
