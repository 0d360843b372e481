/*
 * Drives the app's notification paths under Robolectric and reads back the single notification
 * posted under tag "NewMessage" and id 0. The message test sends group messages from a peer
 * connection in three states: app in the foreground, app in the background, and app in the
 * background with no-disturbing set through the settings page's JavaScript bridge. The upload test
 * calls the live-upload callbacks on top directly. Both tests rely on Ui.background having
 * switched the app's state before the event arrives. The upload test also waits past a one-second
 * interval between progress calls.
 */
package com.alvotro.device;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alvotro.dao.ChatMessageDao;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.top;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.AppStartActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own notifications: new messages while it is in the background, and a live's upload. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Taken from the Robolectric application, so its shadow can report what the app posted during
     * the test.
     */
    private final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /** Bob says this in group 1; returns once Alice's app has stored it. */
    private static void bobSays(String text) {
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            bob.say(1, text);
        }
        // The wait polls the newest stored message of group 1 for user 10001 rather than trusting
        // the send, so the assertions that follow run only after the app has processed the
        // message.
        Ui.waitUntil("the message", () -> text.equals(new ChatMessageDao(10001, 1).getLatestMessages(1).get(0).getContent()));
        // Gives work the app posted after storing the message a further 200 ms to run before the
        // notification is inspected.
        Ui.settle(200);
    }

    private String shown() {
        // Null when nothing is posted under this tag and id, so callers can assert "no
        // notification" with assertNull. A later post with the same tag and id replaces the
        // earlier one, which is how the count test sees a single, updated notification.
        Notification n = shadowOf(nm).getNotification("NewMessage", 0);
        return n == null ? null : String.valueOf(shadowOf(n).getContentText());
    }

    @Test
    public void messagesNotifyInTheBackgroundUnlessNoDisturbing() {
        Ui.home();
        bobSays("while you look");
        assertNull(shown());

        Ui.background(true);
        PlainWebPageActivity settings = Robolectric.buildActivity(PlainWebPageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PlainWebPageActivity.class).putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, "my/setting.html")).setup().get();
        // The bridge is read from the WebView shadow under the name "Android", so the test toggles
        // the setting the way the page's script would.
        JavascriptInterfaceObject page = (JavascriptInterfaceObject) shadowOf((android.webkit.WebView) settings.findViewById(R.id.web_view)).getJavascriptInterface("Android");
        page.updateIsNoDisturbing(true, "saved");
        bobSays("quiet hours");
        assertNull(shown());

        // The same bridge object switches the setting off again; the next message must then
        // notify.
        page.updateIsNoDisturbing(false, "saved");
        bobSays("are you there?");
        // The content text holds a bracketed count, then the group name, then the message. shown()
        // is passed as the assertion message, so a failure prints the actual text.
        assertTrue(shown(), shown().startsWith("[1条] Alvotro 测试群  ") && shown().endsWith("are you there?"));
        bobSays("hello?");
        assertTrue(shown(), shown().startsWith("[2条] ") && shown().endsWith("hello?")); // one notification, counting
    }

    @Test
    public void aLiveUploadNotifiesOnceWhileUploadingAndAgainWhenDone() throws Exception {
        Ui.background(false);
        top.uploadLiveStopCallback.OnRefreshProgress("live-1", 100, 10, 7);
        assertNull(shown()); // the user is in the app
        Ui.background(true);
        Thread.sleep(1100); // progress is looked at once a second
        top.uploadLiveStopCallback.OnRefreshProgress("live-1", 100, 20, 7);
        assertEquals("您的直播数据未传完", shown());
        // Clearing first makes the assertNull below mean that no second uploading notice was
        // posted, not merely that the old one is still there.
        nm.cancelAll();
        Thread.sleep(1100);
        top.uploadLiveStopCallback.OnRefreshProgress("live-1", 100, 60, 7);
        assertNull(shown()); // told once already
        top.uploadLiveStopCallback.OnTaskFinished("live-1", 7);
        assertEquals("您的直播数据已传完", shown());
        // The finished notice reuses the same tag and id. Its tap intent, unwrapped through the
        // PendingIntent shadow, targets AppStartActivity.
        Intent tap = shadowOf(shadowOf(nm).getNotification("NewMessage", 0).contentIntent).getSavedIntent();
        assertEquals(AppStartActivity.class.getName(), tap.getComponent().getClassName());
    }
}
