/*
 * Sends one chat message of each kind to group 1 as a peer, opens the chat, and taps the clickable
 * view in each row. Each tap must start the right activity with the right extras. `resource`
 * creates a resource and shares it with group 1 so messages can point at its id. `row` finds the
 * first row of a type, and `tap` clicks a view and returns the intent it started. Taps run one
 * after another on the same ChatActivity, and each reads only the next started intent.
 */
package com.alvotro.chat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.ChatMessage;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.BigImageViewActivity;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.NewPlayerActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.PlainWebPageActivityWitHTitle;
import com.alvotro.ui.activity.WatcherActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.alvotro.testsupport.NjsPeer.json;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OpenRowTest {

    /**
     * Creates the resource, shares it with group 1 (the group all test messages go to), and
     * returns its id for the messages to reference.
     */
    private static long resource(NjsPeer bob, int type, int tag, String link) {
        long rid = bob.create(json("resource_type", type, "tag", tag, "title", "r" + type, "link", link));
        bob.call("share_resource", json("resource", json("rid", rid), "groups", new Object[]{json("gid", 1)}));
        return rid;
    }

    /**
     * Takes the first row of the type; throwing an AssertionError makes a missing row fail with
     * its type named, not with a null pointer later.
     */
    private static View row(ChatActivity chat, int type) {
        for (ChatMessage m : ChatScreens.rows(chat)) {
            if (m.getType() == type) {
                return ChatScreens.row(chat, m);
            }
        }
        throw new AssertionError("no row of type " + type);
    }

    /**
     * Ui.next reads the activity the click asked to start, so each tap is checked on its own
     * intent.
     */
    private static Intent tap(ChatActivity chat, View view) {
        view.performClick();
        return Ui.next(chat);
    }

    @Test
    public void opensWhatEachRowHolds() {
        Ui.home();
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            String files = "http://pfs.test.streamapp.example:18080/files/";
            long video = resource(bob, 2, 0, files + "v.mp4");
            long live = resource(bob, 7, 2, "http://cdn.stm02.test.streamapp.example:8008/upl/abc/live.m3u8");
            // The invite travels as a JSON string in the content of a type 37 message; its gid is
            // the string "2".
            JSONObject invite = json("inviteCode", "A1B2C3", "groupName", "Bob & Carol", "gid", "2", "name", "Bob");
            // Sent in this order, so the text row is the newest.
            for (JSONObject m : new JSONObject[]{
                    json("type", 2, "content", files + "p.jpg", "width", 100, "height", 100, "tags", new String[]{"旅行"}),
                    json("type", 4, "resource_id", video, "resource_type", 2, "title", "clip", "screenshot_link", files + "s.jpg"),
                    json("type", 17, "resource_id", live, "resource_type", 7, "tag", 2, "title", "live now", "content", "http://cdn.stm02.test.streamapp.example:8008/upl/abc/live.m3u8"),
                    json("type", 37, "content", invite.toJSONString()),
                    json("type", 6, "content", "a page", "link", "http://web.test.streamapp.example/page.html"),
                    json("type", 1, "content", "hello")}) {
                // The group id is added to every message before sending, rather than repeated in
                // each literal above.
                m.put("gid", 1);
                bob.call("send_chat", json("message", m));
            }
            ChatActivity chat = Ui.chat(1).get();
            // At least seven rows: the six sent plus at least one row the group already holds.
            Ui.waitUntil("Bob's messages", () -> ChatScreens.rows(chat).size() >= 7);

            Intent image = tap(chat, row(chat, 2).findViewById(R.id.chat_image_click_view_left));
            assertEquals(BigImageViewActivity.class.getName(), image.getComponent().getClassName());
            // The viewer gets a list holding just the tapped image.
            assertEquals(1, image.getParcelableArrayListExtra("bigImagedata").size());

            ViewGroup tags = row(chat, 2).findViewById(R.id.chat_image_tips_layout_left);
            // The first tag label sits inside the first child of the tag layout; it is shown with
            // a leading "#".
            TextView tag = (TextView) ((ViewGroup) tags.getChildAt(0)).getChildAt(0);
            assertEquals("#旅行", tag.getText().toString());
            Intent search = tap(chat, tag);
            assertEquals(PlainWebPageActivity.class.getName(), search.getComponent().getClassName());
            // The tag goes into the query percent-encoded as UTF-8 bytes.
            assertEquals("/mobile/html/search_tag.html?tag=%E6%97%85%E8%A1%8C", search.getStringExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL));

            // Tapping the sender's picture on the text row opens that sender's personal page by
            // uid.
            Intent person = tap(chat, row(chat, 1).findViewById(R.id.chat_text_image_left));
            assertEquals("/mobile/html/personal_page.html?uid=10002", person.getStringExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL));

            Intent player = tap(chat, row(chat, 4).findViewById(R.id.chat_video_click_view_left));
            assertEquals(NewPlayerActivity.class.getName(), player.getComponent().getClassName());
            // The player is given the resource id created above, not a link.
            assertEquals(video, player.getLongExtra("rid", 0));

            Intent watch = tap(chat, row(chat, 17).findViewById(R.id.chat_start_res_click_view_left));
            assertEquals(WatcherActivity.class.getName(), watch.getComponent().getClassName());
            // The live row passes its resource id under the key RESOURCE_ID.
            assertEquals(live, watch.getLongExtra("RESOURCE_ID", 0));

            Intent link = tap(chat, row(chat, 6).findViewById(R.id.chat_link_content_left));
            assertEquals(PlainWebPageActivityWitHTitle.class.getName(), link.getComponent().getClassName());
            assertEquals("http://web.test.streamapp.example/page.html", link.getStringExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL));

            // Accepting the invite opens a chat for the invite's group; the string "2" arrives as
            // the long extra 2.
            Intent joined = tap(chat, row(chat, 37).findViewById(R.id.chat_invite_accpet_left));
            assertEquals(ChatActivity.class.getName(), joined.getComponent().getClassName());
            assertEquals(2, joined.getLongExtra("gid", 0));
        }
    }
}
