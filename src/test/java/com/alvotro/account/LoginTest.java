package com.alvotro.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.alvotro.dao.UserInfoDao;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.State;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.NewPlayerActivity;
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
        StandInServer.ensureStarted();
        NJSWrapper.getSingleton().logout((err, data) -> { });
    }

    @Test
    public void loginStoresUserAndOpensHome() {
        Intent next = Ui.login("13800000001", "alice123");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("login", false));
        assertEquals(State.LOGIN, NJSWrapper.getSingleton().getSession().getState());
        Ui.waitUntil("the stored user", () -> new UserInfoDao().findFirst() != null);
        assertEquals(10001, new UserInfoDao().findFirst().getUid());
        assertEquals("Alice", new UserInfoDao().findFirst().getUser().getNickname());
    }

    @Test
    public void loginFromPlayerGoesBackToPlayer() {
        Activity player = Robolectric.buildActivity(NewPlayerActivity.class).setup().get();
        player.findViewById(R.id.tv_login).performClick();
        Intent toLogin = shadowOf(player).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        signIn(login, "13800000002", "bob123");
        Intent[] next = new Intent[1];
        Ui.waitUntil("the login", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(NewPlayerActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(10002, NJSWrapper.getSingleton().getUid());
        Activity back = Robolectric.buildActivity(NewPlayerActivity.class, next[0]).setup().get();
        assertEquals(View.GONE, back.findViewById(R.id.ll_unLogin).getVisibility());
    }

    @Test
    public void wrongPasswordIsToldAndStays() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "13800000001", "wrong-pass");
        Ui.waitUntil("the error toast", () -> login.getString(R.string.login_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(new UserInfoDao().findFirst());
        signIn(login, "13899990000", "alice123"); // no such account (900)
        Ui.waitUntil("the second toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals(login.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thirdPartyButtonsSignNothingIn() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int button : new int[]{R.id.wx_login, R.id.qq_login, R.id.sina_login}) {
            login.findViewById(button).performClick();
            assertEquals("第三方授权失败", ShadowToast.getTextOfLatestToast());
        }
        Ui.settle(500);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldsAndNoNetworkAreRefused() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.password)).setText("12345");
        assertFalse(login.findViewById(R.id.sign_in_button).isEnabled());
        signIn(login, "", "alice123");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn(login, "13800000001", "alice123");
        assertEquals("网络连接出现问题了", ShadowToast.getTextOfLatestToast());
        Ui.settle(1000);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static void signIn(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.phone)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }
}
