package com.alvotro.home;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.vmsg.IMClient;
import com.alvotro.vcloud.vmsg.IMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Push from the home screen: away, the device registers with the push server; back, it unregisters. */
@RunWith(RobolectricTestRunner.class)
public class PushFromHomeTest {
    private static final Application APP = RuntimeEnvironment.getApplication();

    private static int registration() {
        return PreferenceManager.getDefaultSharedPreferences(APP).getInt(IMService.PREFERENCE_VCM_REG_STATE, 1);
    }

    private static String notified() {
        Notification[] shown = shadowOf((NotificationManager) APP.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().toArray(new Notification[0]);
        return shown.length == 0 ? null : shown[shown.length - 1].extras.getString(Notification.EXTRA_TEXT);
    }

    @Test
    public void awayAMessageComesAsAPushNotificationAndBackTheDeviceUnregisters() {
        ActivityController<MainActivity> home = Ui.home();
        Ui.waitUntil("the push client", () -> IMClient.getInstance().getService() != null);
        home.pause().stop(); // the app goes away, and its NJS connection with it
        NJSWrapper.getSingleton().getSession().close();
        Ui.waitUntil("the registration", () -> registration() == 2);
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            bob.say(1, "hi");
            Ui.waitUntil("the push notification", () -> "[1条]Bob: hi".equals(notified()));
        }
        home.start().resume();
        Ui.waitUntil("the unregistration", () -> registration() == 3);
    }
}
