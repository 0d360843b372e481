/*
 * Drives the chat screen under Robolectric against the test server, comparing whole screens at
 * once. The first test seeds history, takes the client offline while more messages arrive, and
 * reconnects. It then opens the group from the home list and checks the window the sync leaves:
 * early rows, a collapsed "N unread" block, then the latest 20. After that it expands the block,
 * pulls older history and sees a live push land at the end. The second test checks that after a
 * fresh login the unread block expands to every message exactly once. `texts` flattens rows to
 * strings and `says` builds the expected ranges.
 */
package com.alvotro.chat;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenChatTest {

    /** What the rows say: their text, or "N unread" for the aggregate. */
    private static List<String> texts(ChatActivity chat) {
        // Rows come from ChatScreens in display order, so the result lines up index by index with
        // lists built by `says`.
        List<String> out = new ArrayList<>();
        for (ChatMessage m : ChatScreens.rows(chat)) {
            // Type 23 rows carry a count instead of content, so they are rendered as "5 unread" to
            // compare with plain strings.
            out.add(m.getType() == 23 ? m.getCount() + " unread" : m.getContent());
        }
        return out;
    }

    /**
     * Both ends are inclusive: says(2, 10) gives the nine strings m2 to m10, and from greater than
     * to gives an empty list.
     */
    private static List<String> says(int from, int to) {
        List<String> out = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            out.add("m" + i);
        }
        return out;
    }

    @Test
    public void opensLatestExpandsUnreadLoadsOlderAndShowsPushes() {
        // Starting once and resetting each test means the group's history begins empty, so the
        // numbering m1, m2, … matches what the server holds.
        StandInServer.ensureStarted();
        StandInServer.reset();
        // The peer is closed by try-with-resources, which ends its session even when an assertion
        // fails.
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            for (int i = 1; i <= 10; i++) {
                bob.say(1, "m" + i);
            }
            MainActivity home = Ui.home("13800000001", "alice123", false).get();
            // Alice's phone goes offline while Bob writes 25 more: the next sync brings the last 20 and "5 unread"
            NJSWrapper.getSingleton().getSession().close();
            for (int i = 11; i <= 35; i++) {
                bob.say(1, "m" + i);
            }
            NJSWrapper.getSingleton().openSession();
            Ui.waitUntil("the sync after reconnecting", () -> NJSWrapper.getSingleton().syncCompleted());

            // the group's row on the home screen opens the chat
            ListView groups = home.findViewById(R.id.home_listView);
            // The adapter is filled asynchronously after login, so both a non-null adapter and at
            // least one row are waited for.
            Ui.waitUntil("the group in the list", () -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
            // Scans the home list for the row holding group 1; its position depends on the list's
            // ordering, not on the group id.
            int at = 0;
            while (((Group) groups.getAdapter().getItem(at)).getGid() != 1) {
                at++;
            }
            groups.performItemClick(groups.getAdapter().getView(at, null, groups), at, at);
            // The click only asks to start ChatActivity, so the intent is taken from the shadow
            // and the activity is built from it by hand.
            Intent open = shadowOf(home).getNextStartedActivity();
            assertEquals(1, open.getLongExtra("gid", 0));
            ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
            Ui.waitUntil("the title", () -> "Alvotro 测试群".equals(((TextView) chat.findViewById(R.id.chat_title)).getText().toString()));
            // A member sees the input area; the layout for non-members stays hidden.
            assertEquals(View.VISIBLE, chat.findViewById(R.id.chat_face_custom_layout).getVisibility());
            assertEquals(View.GONE, chat.findViewById(R.id.chat_not_group_member_layout).getVisibility());
            // Worked count: 10 messages before going offline and 25 after. The sync brings m16 to
            // m35 (the last 20) and folds m11 to m15 into "5 unread". The nine rows m2 to m10 come
            // before the block, and m1 is not shown until older history is pulled.
            List<String> latest = says(2, 10);
            latest.add("5 unread");
            latest.addAll(says(16, 35));
            assertEquals(latest, texts(chat));
            // Row 0 (m2) was sent before going offline, so its sender's name comes from the local
            // store.
            assertEquals("Bobby", ChatScreens.rows(chat).get(0).getCreator().getRemarkOrNickname()); // the sender, kept in the local store

            // Index 9 is the aggregate: indices 0 to 8 hold m2 to m10.
            ChatScreens.row(chat, ChatScreens.rows(chat).get(9)).findViewById(R.id.chat_aggregate_layout).performClick();
            // Expanding replaces the block with m11 to m15, leaving the contiguous run m2 to m35
            // with no aggregate row.
            Ui.waitUntil("the unread ones", () -> texts(chat).equals(says(2, 35)));

            ChatScreens.pull(chat);
            // 36 rows: m1 to m35 plus one more row at index 0, checked by type below.
            Ui.waitUntil("older history", () -> texts(chat).size() == 36);
            assertEquals(says(1, 35), texts(chat).subList(1, 36));
            assertEquals(13, ChatScreens.rows(chat).get(0).getType());

            bob.say(1, "while open");
            // The push while the chat is open is appended as the newest row, after m35.
            Ui.waitUntil("the pushed message", () -> "while open".equals(texts(chat).get(texts(chat).size() - 1)));
        }
    }

    @Test
    public void afterALoginTheUnreadBlockShowsEachMessageOnce() {
        StandInServer.ensureStarted();
        StandInServer.reset();
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // All 25 messages are sent and the peer is closed before the other user logs in, so
            // everything reaches that user through the login sync.
            for (int i = 1; i <= 25; i++) {
                bob.say(1, "m" + i);
            }
        }
        // Carol logs in: the group's creation notice and m1 to m5 come as "6 unread", then the last 20
        Ui.home("852+91234567", "carol123", false);
        ChatActivity chat = Ui.chat(1).get();
        // A fixed wait rather than a condition: the final screen is asserted exactly, so any later
        // change would show up as a mismatch.
        Ui.settle(1000);
        // Worked count: the notice and m1 to m5 make 6 unread at index 0, followed by m6 to m25,
        // which is 21 rows in all.
        List<String> latest = says(6, 25);
        latest.add(0, "6 unread");
        assertEquals(latest, texts(chat));
        ChatScreens.row(chat, ChatScreens.rows(chat).get(0)).findViewById(R.id.chat_aggregate_layout).performClick();
        // Expanding must yield the notice and m1 to m25 once each, 26 rows, with no message
        // repeated next to the ones already shown.
        List<String> all = says(1, 25);
        all.add(0, "Alice创建了群组");
        Ui.waitUntil("the unread ones", () -> texts(chat).equals(all));
    }
}
