/*
 * Checks the login screen against StandInServer, starting each test from a logged-out session. A
 * valid sign-in opens the home screen and stores the user. Bad credentials and the third-party
 * buttons leave the screen in place. Empty fields and a missing network are refused before any
 * screen is started.
 */
package com.alvotro.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.alvotro.dao.UserInfoDao;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.State;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void loggedOut() {
        // Runs before every test. Logging out through NJSWrapper's singleton clears any session an
        // earlier test left, and the callback ignores the result.
        StandInServer.ensureStarted();
        NJSWrapper.getSingleton().logout((err, data) -> { });
    }

    @Test
    public void loginStoresUserAndOpensHome() {
        Intent next = Ui.login("13800000001", "alice123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The home intent must carry the boolean extra login set to true, and the session must be
        // in the LOGIN state.
        assertTrue(next.getBooleanExtra("login", false));
        assertEquals(State.LOGIN, NJSWrapper.getSingleton().getSession().getState());
        // The user record is written asynchronously, so it is polled for before the uid and
        // nickname are read from the first stored row.
        Ui.waitUntil("the stored user", () -> new UserInfoDao().findFirst() != null);
        assertEquals(10001, new UserInfoDao().findFirst().getUid());
        assertEquals("Alice", new UserInfoDao().findFirst().getUser().getNickname());
    }

    @Test
    public void wrongPasswordIsToldAndStays() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Ui.signIn(login, "13800000001", "wrong-pass");
        // The expected text comes from the app's own login_error resource, so the check follows
        // whatever that string holds.
        Ui.waitUntil("the error toast", () -> login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        // A refusal must start no screen and store no user.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(new UserInfoDao().findFirst());
        Ui.signIn(login, "13899990000", "alice123"); // no such account (900)
        // Both refusals show the same text, so the second one is recognised by the toast count
        // reaching 2.
        Ui.waitUntil("the second toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thirdPartyButtonsSignNothingIn() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each button must show its failure toast at once, because the text is checked right after
        // the click with no waiting.
        for (int button : new int[]{R.id.wx_login, R.id.qq_login, R.id.sina_login}) {
            login.findViewById(button).performClick();
            assertEquals("第三方授权失败", ShadowToast.getTextOfLatestToast());
        }
        // Half a second of looper time lets any delayed reaction to the clicks happen before the
        // screen is checked.
        Ui.settle(500);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAndNoNetworkAreRefused() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.password)).setText("12345");
        // A password alone does not enable the sign-in button.
        assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());
        Ui.signIn(login, "", "alice123");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        // Clearing the active network makes the app see no connection, and the refusal toast is
        // expected immediately.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Ui.signIn(login, "13800000001", "alice123");
        assertEquals("网络连接出现问题了", ShadowToast.getTextOfLatestToast());
        // A further second of looper time confirms that no screen was started later either.
        Ui.settle(1000);
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
