package com.alvotro.account;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alvotro.dao.UserInfoDao;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.fragment.MeFragment;
import com.alvotro.vcloud.vmsg.IMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        NJSWrapper.getSingleton().logout((err, data) -> { });
    }

    @Test
    public void frozenOrDeletedAccountIsSentToLogin() {
        Ui.login("13800000002", "bob123");
        Application app = RuntimeEnvironment.getApplication();
        for (int status = 1; status <= 2; status++) { // 901 frozen, 902 deleted
            StandInServer.account(10002, status);
            NJSWrapper.getSingleton().openSession(); // as MainActivity reopens a silent session
            assertEquals(LoginActivity.class.getName(), Ui.next(app).getComponent().getClassName());
        }
    }

    @Test
    public void logoutFromPageThenBackLeavesApp() {
        MainActivity main = Ui.home(Ui.login("13800000001", "alice123")).get();
        Application app = RuntimeEnvironment.getApplication();
        Ui.waitUntil("the IM client", () -> IMClient.getInstance().getService() != null);
        assertTrue(StandInServer.account(10001, null).contains("\"online\":true"));
        MeFragment me = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            me = f instanceof MeFragment ? (MeFragment) f : me;
        }
        shadowOf(app).clearNextStartedActivities();

        ((JavascriptInterfaceObject) shadowOf(me.webview).getJavascriptInterface("Android")).logout();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(new UserInfoDao().findFirst());
        Ui.waitUntil("the IM client to stop", () -> IMClient.getInstance().getService() == null);
        Ui.waitUntil("the server to be told", () -> StandInServer.account(10001, null).contains("\"online\":false"));

        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertTrue(main.isFinishing());
    }
}
