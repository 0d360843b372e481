/*
 * Checks the group chat's links to its lives and its pages. A peer account puts a live into group
 * 1 on the server, and the test waits until the chat shows it as a type 17 row. The chat title
 * then opens LiveListActivity from an Intent that has gone through a Parcel, the same as delivery
 * to another process. The list's row must show the live's title, name and counter, and a tap must
 * start WatcherActivity. Last, the people and more buttons must open the members and resources
 * pages for gid 1.
 */
package com.alvotro.chat;

import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.LiveListActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.WatcherActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LivesAndPagesTest {

    /** The intent as another process receives it: written to a parcel and read back. */
    private static Intent handedOver(Intent intent) {
        // Writing and reading back through a Parcel leaves only extras that survive serialization.
        // The position reset is needed to read from the start, and recycle returns the Parcel to
        // its pool.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent out = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return out;
    }

    private static String page(ChatActivity chat, int button) {
        // Clicking the button starts a PlainWebPageActivity, which is built from that Intent so
        // the URL it loads can be read.
        chat.findViewById(button).performClick();
        PlainWebPageActivity web = Robolectric.buildActivity(PlainWebPageActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    @Test
    public void listsTheGroupsLivesAndOpensItsMembersAndResourcesPages() {
        Ui.home();
        ChatActivity chat = Ui.chat(1).get();
        // The peer is closed by try-with-resources once the live has reached the chat, and nothing
        // after this block uses it.
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // create answers with the new resource id, which the following calls use to share it
            // with group 1, add a thumb and send the type 17 chat message pointing at it.
            long rid = bob.create(JSONObject.parseObject("{\"resource_type\":7,\"tag\":2,\"title\":\"live now\"}"));
            bob.call("share_resource", JSONObject.parseObject("{\"resource\":{\"rid\":" + rid + "},\"groups\":[{\"gid\":1}]}"));
            bob.call("add_resource_thumb", JSONObject.parseObject("{\"rid\":" + rid + "}"));
            bob.call("send_chat", JSONObject.parseObject("{\"message\":{\"type\":17,\"gid\":1,\"resource_id\":" + rid
                    + ",\"resource_type\":7,\"tag\":2,\"title\":\"live now\",\"content\":\"http://cdn.stm02.test.streamapp.example:8008/upl/abc/live.m3u8\"}}"));
            Ui.waitUntil("the live in the chat", () -> ChatScreens.rows(chat).stream().anyMatch(m -> m.getType() == 17));
        }
        chat.findViewById(R.id.chat_title_center_layout).performClick();
        LiveListActivity lives = Robolectric.buildActivity(LiveListActivity.class, handedOver(shadowOf(chat).getNextStartedActivity())).setup().get();
        ListView list = lives.findViewById(R.id.mLisViwe);
        // The counter arrives after the list first draws, so each poll builds a new row view and
        // reads its good-number text until it is "1".
        Ui.waitUntil("the live's counters", () -> "1".equals(((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.live_list_good_number)).getText().toString()));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("live now", ((TextView) row.findViewById(R.id.live_list_title)).getText().toString());
        // The name shown is "Bobby", the remark that user 10001 holds for user 10002.
        assertEquals("Bobby", ((TextView) row.findViewById(R.id.live_list_name)).getText().toString());
        // Clicking the first row, position 0 with id 0, must start the watcher screen, which
        // Ui.next reads back from the list screen.
        list.performItemClick(row, 0, 0);
        assertEquals(WatcherActivity.class.getName(), Ui.next(lives).getComponent().getClassName());

        assertTrue(page(chat, R.id.chat_people_layout).endsWith("/mobile/html/member_management.html?gid=1"));
        assertTrue(page(chat, R.id.chat_more_layout).endsWith("/mobile/html/res_manage.html?gid=1"));
    }
}
