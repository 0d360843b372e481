/*
 * Follows notification taps from end to end. A peer account sends or shares something, and the
 * notification posted under tag "NewMessage" with id 0 is tapped. The launcher activity forwards
 * it to the home screen, whose new intent decides which screen opens. The helpers chain in that
 * order: tapNotification reads the posted notification, launch runs the launcher and checks that
 * it forwards to MainActivity, and opens hands that intent to the running home screen. Setup puts
 * the app in the background so that incoming messages produce notifications.
 */
package com.alvotro.home;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alvotro.entity.ChatMessage;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.AppStartActivity;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.NewPlayerActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.WatcherActivity;
import com.alvotro.vcloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.alvotro.testsupport.NjsPeer.json;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    /**
     * The home screen is built before each test; opens() delivers every intent to this same
     * controller.
     */
    private ActivityController<MainActivity> home;

    /** Alice's home screen, synced, then the app goes to the background (no activity of it in front). */
    @Before
    public void homeInTheBackground() {
        home = Ui.home();
        Ui.background(true);
    }

    /** Waits for the message notification, taps it and returns what the launcher starts. */
    private static Intent tapNotification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Ui.waitUntil("the notification", () -> shadowOf(nm).getNotification("NewMessage", 0) != null);
        Notification n = shadowOf(nm).getNotification("NewMessage", 0);
        // Clearing all notifications after reading this one means a later tapNotification in the
        // same test only finds a notification posted afterwards, not this one again.
        nm.cancelAll();
        // The saved intent of the content intent is what a tap would fire, and it is run through
        // the launcher just as a real tap would be.
        return launch(shadowOf(n.contentIntent).getSavedIntent());
    }

    /** The launcher gets the intent of a tapped notification; returns what it starts. */
    private static Intent launch(Intent tapped) {
        Activity start = Robolectric.buildActivity(AppStartActivity.class, tapped).setup().get();
        Intent toMain = shadowOf(start).getNextStartedActivity();
        // Every notification route has to pass through MainActivity first, so any other target
        // fails here.
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        return toMain;
    }

    /** The running home screen gets the intent; returns the screen it opens. */
    private Intent opens(Intent toMain) {
        home.newIntent(toMain);
        return Ui.next(home.get());
    }

    @Test
    public void aMessageNotificationOpensItsChatAlsoOnAFreshStart() {
        // try-with-resources closes the peer connection once the message is sent, before the
        // notification is read.
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            bob.say(1, "are you there?");
        }
        Intent toMain = tapNotification();
        Intent chat = opens(toMain);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat opens for group 1, the group the message was sent to; 0 is the default if the
        // extra is missing.
        assertEquals(1, chat.getLongExtra("gid", 0));

        // the process was gone: a new one opens the stored session and the chat, where new messages arrive
        Ui.processEnds();
        Ui.background(false);
        // The same intent that the tap produced is given to a newly built home screen, which has
        // to open the chat by itself instead of through newIntent.
        MainActivity fresh = Ui.home(toMain).get();
        Intent opened = shadowOf(fresh).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), opened.getComponent().getClassName());
        ListView rows = Robolectric.buildActivity(ChatActivity.class, opened).setup().get().findViewById(R.id.chat_listview);
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            bob.say(1, "back again?");
        }
        // Only the last row is compared, so history loaded earlier into the list cannot satisfy
        // the check before the new message arrives.
        Ui.waitUntil("the new message in the chat", () -> rows.getAdapter().getCount() > 0
                && "back again?".equals(((ChatMessage) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).getContent()));
    }

    @Test
    public void aLiveARecordingAndACommentOpenTheirScreens() {
        long rid;
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // The id returned here, rid, is reused in every later call and assertion of this test.
            rid = bob.create(json("resource_type", 7, "tag", 1, "title", "Bob live", "link", "http://x/live.m3u8"));
            bob.call("share_resource", json("groups", JSONArray.parseArray("[{\"gid\":1,\"is_public\":false}]"), "resource", json("rid", rid)));
            bob.call("update_resource", json("mask", 524288, "resource", json("rid", rid, "tag", 2)));
            bob.call("send_resource_notification", json("rid", rid)); // live starts: message type 17
            // The notification is tapped while the peer is still connected, and the watcher screen
            // must receive the same rid as RESOURCE_ID.
            Intent watch = opens(tapNotification());
            assertEquals(WatcherActivity.class.getName(), watch.getComponent().getClassName());
            assertEquals(rid, watch.getLongExtra("RESOURCE_ID", 0));

        }
        // a recording (type 18; no push notifies it, but the notification's intent carries it)
        ChatMessage recording = new ChatMessage();
        recording.setType(18);
        recording.setGid(1);
        recording.setResourceId(rid);
        Intent play = opens(launch(new Intent(RuntimeEnvironment.getApplication(), AppStartActivity.class).putExtra("notify", true)
                .putExtra("gid", 1L).putExtra("type", 18).putExtra("chatMessage", recording)));
        assertEquals(NewPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player screen receives the resource id under the key "rid", unlike the watcher's
        // "RESOURCE_ID".
        assertEquals(rid, play.getLongExtra("rid", 0));
        Home.remind(10001, "receive_comment"); // message type 35
        Intent page = opens(tapNotification());
        assertEquals(PlainWebPageActivity.class.getName(), page.getComponent().getClassName());
        // The comment page opens at page 1, given as a path rather than a full address.
        assertEquals("/mobile/html/my/comment.html?page=1", page.getStringExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL));
    }
}
