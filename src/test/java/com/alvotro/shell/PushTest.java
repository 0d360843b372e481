/*
 * Checks push registration against the VCM server held by StandInServer. When the app goes to the
 * background and loses its NJS session, IMService registers the device, and chat messages arrive
 * as notifications. Back in the foreground it unregisters, and later messages show nothing. The
 * registration state is read from default shared preferences, where 2 means registered and 3
 * unregistered, and the server's device list shows whether a device came back by register or by
 * restore. The shell test also covers the keepalive alarm, restoring after a dropped connection,
 * opening the shell from a notification, and the full unregister that cancels the alarm.
 */
package com.alvotro.shell;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.script.JSApiCommon;
import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.alvotro.vcloud.vmsg.AlarmUtil;
import com.alvotro.vcloud.vmsg.IMClient;
import com.alvotro.vcloud.vmsg.IMService;
import com.alvotro.vcloud.vmsg.OnBootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the home screen, or the old web shell's page, registers with the VCM server, and messages come as notifications while in the background. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication(); // each test's own application

    private int registration() {
        // Reads 1 until IMService has stored a state; the tests wait for 2 after going to the
        // background and 3 after coming back.
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(IMService.PREFERENCE_VCM_REG_STATE, 1);
    }

    /** The devices registered with the push server, and whether by register or restore. */
    private static String devices() {
        // A JSON array of uid and via entries; "[]" means nothing is registered.
        return StandInServer.request("GET", "/_test/devices");
    }

    private String notified() {
        // Only the newest notification's text is returned, or null when none has been posted.
        Notification[] shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
        return shown.length == 0 ? null : shown[shown.length - 1].extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void theHomeRegistersWhileAwayAndUnregistersBack() {
        ActivityController<MainActivity> home = Ui.home();
        // Registration needs the bound push service, so the test waits for it before leaving the
        // foreground.
        Ui.waitUntil("the push client", () -> IMClient.getInstance().getService() != null);
        home.pause().stop(); // the app goes away, and its NJS connection with it
        // Closing the session by hand is what makes registration happen; pausing and stopping
        // alone are not waited on.
        NJSWrapper.getSingleton().getSession().close();
        Ui.waitUntil("the registration", () -> registration() == 2);
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            bob.say(1, "hi");
            Ui.waitUntil("the push notification", () -> "[1条]Bob: hi".equals(notified()));
        }
        home.start().resume();
        // Resuming the home screen must unregister, which sets the state to 3.
        Ui.waitUntil("the unregistration", () -> registration() == 3);
    }

    @Test
    public void aMessageInTheBackgroundComesAsANotificationThatOpensTheShell() {
        StandInServer.ensureStarted();
        StandInServer.reset();
        IMService service = Ui.services();
        ActivityController<WebContentActivity> controller = Shell.open();
        JSApiCommon page = Shell.bridge(controller.get(), "JSApiCommon");
        JSONObject keys;
        // Opening a session for uid 10001 makes the server hold keys for it; the session closes at
        // the end of the try block.
        try (NjsPeer pageSession = new NjsPeer("13800000001")) { // the page's own session, which closes when the shell is away
            keys = JSON.parseObject(StandInServer.request("GET", "/_test/keys?uid=10001"));
        }
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // the page registers with its session's keys: pushes come encrypted
            page.androidRegisterForRemoteNotifications(10001, "token", "{\"sessionKey\":\"" + keys.getString("key") + "\",\"iv\":\"" + keys.getString("iv") + "\"}");
            Ui.settle(100);
            ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
            // Registering schedules a repeating ELAPSED_REALTIME_WAKEUP alarm at
            // AlarmUtil.MIN_PERIOD whose intent starts IMService.
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP + " " + AlarmUtil.MIN_PERIOD + " " + IMService.class.getName(),
                    alarm.type + " " + alarm.interval + " " + shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

            // in the background the device registers, and a message shows as a notification
            controller.pause().stop();
            Ui.waitUntil("the registration", () -> registration() == 2);
            bob.say(1, "hi");
            Ui.waitUntil("the notification", () -> "[1条]Bob: hi".equals(notified()));

            // the connection breaks; the alarm restarts the service, which restores the registration
            StandInServer.request("POST", "/_test/vcm_drop?uid=10001");
            Ui.waitUntil("the break", () -> "[]".equals(devices()));
            Ui.settle(300);
            // Passes the alarm's saved intent to onStartCommand as if the alarm had fired; the
            // service must then register again, by restore.
            service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
            Ui.waitUntil("the restore", () -> "[{\"uid\":10001,\"via\":\"restore\"}]".equals(devices()));
            bob.say(1, "again");
            Ui.waitUntil("the next notification", () -> "[1条]Bob: again".equals(notified()));

            // the notification opens the shell: in the foreground the device unregisters
            Intent tapped = shadowOf(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getAllNotifications().get(0).contentIntent).getSavedIntent();
            // Created and started only, so the last URL is still the page it loaded.
            ActivityController<WebContentActivity> opened = Robolectric.buildActivity(WebContentActivity.class, tapped).create().start();
            assertTrue(Shell.lastUrl(opened.get()).endsWith("/mobile/html/frame.html"));
            opened.postCreate(null).resume().visible();
            Ui.waitUntil("the unregistration", () -> registration() == 3);
            bob.say(1, "unseen");
            Ui.settle(1000);
            // In the foreground no new notification is posted, so the newest text is still the
            // earlier one.
            assertEquals("[1条]Bob: again", notified());

            // the page unregisters: the alarm is cancelled, and a reboot starts nothing (the boot receiver only logs)
            Shell.<JSApiCommon>bridge(opened.get(), "JSApiCommon").unregisterForRemoteNotifications(10001, "token");
            // Unregistering from the page stops the service by itself.
            assertTrue(shadowOf(service).isStoppedBySelf());
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            Ui.settle(100);
            assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED)).stream().anyMatch(r -> r instanceof OnBootReceiver));
            // The boot receiver is registered, yet no alarm is scheduled after the boot broadcast.
            assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        }
    }
}
