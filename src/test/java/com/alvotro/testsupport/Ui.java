package com.alvotro.testsupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.vcloud.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app the way a user does, and waits for what the app does on its own threads. */
public final class Ui {
    private Ui() {
    }

    /** Runs the main looper until the condition holds (the app's network replies arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, letting posted work and replies come in. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in on the login screen with a seed account of the stand-in server (README) and returns the
     * screen that the login started (MainActivity), not yet created.
     */
    public static Intent login(String loginName, String password) {
        StandInServer.ensureStarted();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = screen.get();
        ((EditText) login.findViewById(R.id.phone)).setText(loginName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        Intent[] next = new Intent[1];
        waitUntil("the login to finish", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        waitUntil("the login screen to close", login::isFinishing);
        screen.pause().stop().destroy(); // as Android ends a finished screen (the Application counts started ones)
        return next[0];
    }
}
