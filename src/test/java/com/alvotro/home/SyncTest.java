/*
 * Verifies the first sync after login together with the outbox. A text message is queued before
 * the home screen starts, so it can only go out once the session is up. A receiver flags the
 * sync-finish broadcast, after which the group, friend and remark data must be in place and the
 * outbox must be empty. A peer account then confirms that the message reached the history of group
 * 1, and it sends a message back that must raise the group's unread count to exactly one.
 */
package com.alvotro.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alvotro.ctl.GroupDataController;
import com.alvotro.dao.FriendListDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.NetRequest;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.top;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.vcloud.AlvotroApplication;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    @Test
    public void afterLoginTheSyncFetchesGroupsFriendsAndRemarksThenTheOutboxSends() {
        StandInServer.reset();
        Intent main = Ui.login("13800000001", "alice123");
        // a text message typed before the sync: it waits in the outbox
        ChatMessage m = new ChatMessage();
        m.setType(1);
        m.setGid(1);
        m.setContent("sent from the outbox");
        m.setSendTime(System.currentTimeMillis());
        ChatMessage.Creator alice = new ChatMessage.Creator();
        alice.setUid(10001);
        m.setCreator(alice);
        NetRequest waiting = new NetRequest();
        waiting.setMessage(m);
        waiting.setStep(4);
        top.sendingBoxManager.sendNetRequest(waiting);
        top.netRequestProcessor.startSendingSingle(waiting, null);
        // A one-element array, so that the receiver can set a flag that the lambda below reads.
        boolean[] synced = new boolean[1];
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced[0] = true;
            }
        }, new IntentFilter("alvotro_network_sync_finish"));
        // The request must still be waiting before the home screen starts, or the later check for
        // an empty outbox would prove nothing.
        assertFalse(top.sendingBoxManager.enumNetRequest().isEmpty());

        Ui.home(main);
        Ui.waitUntil("the sync", () -> synced[0]);
        GroupDataController groups = NJSWrapper.getSingleton().getController();
        assertEquals("Alvotro 测试群", groups.getGroupInfo(1).getNameOrRemark());
        // Groups 101 and 102 only have to exist; their names are not checked.
        assertNotNull(groups.getGroupInfo(101)); // her private and public groups
        assertNotNull(groups.getGroupInfo(102));
        // Friends are read from the local friend list of user 10001, so the check proves they were
        // stored and not just fetched.
        assertEquals(2, new FriendListDao(10001).getAllFriends().size());
        assertEquals("Bobby", AlvotroApplication.getInstance().getMapRemark(10002));
        Ui.waitUntil("the outbox to empty", () -> top.sendingBoxManager.enumNetRequest().isEmpty());

        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // The peer reading the history of group 1 proves the queued message reached the
            // server, not just that it left the local outbox.
            assertTrue(bob.history(1).toJSONString().contains("sent from the outbox"));
            bob.say(1, "pushed to Alice"); // the push subscription (receive_notification) brings it
        }
        // The count must be exactly 1, so the user's own outbox message in the same group does not
        // count as unread.
        Ui.waitUntil("Bob's message", () -> groups.getGroupInfo(1).getUnreadCount() == 1);
    }
}
