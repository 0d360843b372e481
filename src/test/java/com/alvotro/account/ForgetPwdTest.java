/*
 * Follows a forgotten-password reset end to end against StandInServer. A failed sign-in brings up
 * the forget link, and the reset screen is built from the intent the login screen starts. A wrong
 * code is refused, and the real code sets a new password that Ui.login then accepts.
 */
package com.alvotro.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ForgetPwdActivity;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

    @Test
    public void resetForgottenPasswordThenLogIn() {
        StandInServer.ensureStarted();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The sign-in is expected to fail. The forget link is polled for rather than clicked at
        // once, because it is only checked after the attempt has been answered.
        Ui.signIn(login, "13800000002", "forgotten");
        Ui.waitUntil("the forgotten-password link", () -> login.findViewById(R.id.login_forget).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.login_forget).performClick();
        Activity forget = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The phone number typed at login is carried in the intent and prefilled on the reset
        // screen.
        assertEquals("13800000002", ((EditText) forget.findViewById(R.id.forget_phone)).getText().toString());

        TextView send = forget.findViewById(R.id.forget_send);
        send.performClick();
        Ui.waitUntil("the countdown", () -> send.getText().toString().startsWith("重新发送"));
        // The real code is read from the server for country code 86 and this phone. The first
        // attempt uses 222222 if the real code is 111111 and 111111 otherwise, so it is always
        // wrong.
        String code = StandInServer.lastVerifyCode("86", "13800000002");
        ((EditText) forget.findViewById(R.id.forget_password)).setText("bob-new-1");
        ((EditText) forget.findViewById(R.id.forget_code)).setText(code.equals("111111") ? "222222" : "111111");
        forget.findViewById(R.id.forget_complete).performClick();
        Ui.waitUntil("the wrong-code toast", () -> "您输入验证码有误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must leave the reset screen open for another try.
        assertFalse(forget.isFinishing());
        ((EditText) forget.findViewById(R.id.forget_code)).setText(code);
        forget.findViewById(R.id.forget_complete).performClick();
        // Success shows as the screen finishing itself, and only then is its last toast checked.
        Ui.waitUntil("the new password", forget::isFinishing);
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());

        Intent next = Ui.login("13800000002", "bob-new-1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
