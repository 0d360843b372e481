/*
 * Checks what the home screen does with a socket that has been silent for a long time when the app
 * comes back to the foreground. A receiver counts the connecting broadcasts in a shared
 * one-element array. In the first phase the probe is answered and the count stays at zero. In the
 * second phase replies for user 10001 are muted, so exactly one reconnect must follow the
 * five-second wait, and the session must then reach the login state.
 */
package com.alvotro.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.State;
import com.alvotro.njs.top;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveTest {

    /**
     * A one-element array, so that the anonymous receiver can increment a count that the test
     * method reads; it starts at zero for each test instance.
     */
    private final int[] reconnects = new int[1];

    /** The app goes to the background and comes back after three minutes without a word from the server. */
    private static void backAfterALongIdleTime(ActivityController<MainActivity> home) {
        home.pause().stop();
        // 181000 ms is three minutes and one second before now, so the last reply is just past the
        // three minutes that the method's comment describes.
        top.mSocketLastReplyTime = System.currentTimeMillis() - 181000;
        home.restart().resume();
    }

    @Test
    public void aLongIdleSocketIsProbedOnReturnAndReopenedWhenNothingAnswers() {
        ActivityController<MainActivity> home = Ui.home();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reconnects[0]++;
            }
        }, new IntentFilter("alvotro_network_connecting"));

        // the probe (get_group_info) is answered: the socket is kept
        backAfterALongIdleTime(home);
        Ui.settle(1000); // its answer comes in well under 5 s (of the looper's clock)
        // Six seconds on the looper's clock goes past the five-second deadline, so a probe left
        // unanswered would already have caused a reconnect by this point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(0, reconnects[0]);

        // the connection died without a close: no answer within 5 s reopens the session
        Home.mute(10001);
        backAfterALongIdleTime(home);
        Ui.settle(300);
        // No reconnect has happened yet, because five seconds have not yet passed on the looper's
        // clock; the idleFor below moves the clock to exactly that deadline.
        assertEquals(0, reconnects[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, reconnects[0]);
        Ui.waitUntil("a new login", () -> NJSWrapper.getSingleton().getSession().getState() == State.LOGIN);
    }
}
