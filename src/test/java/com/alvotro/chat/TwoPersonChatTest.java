/*
 * Opens a chat with another user from that user's web page and checks that the two-person group is
 * created on the first message. The page's bridge asks for a chat with gid -1, meaning no group
 * exists yet. Sending the first text must leave the controller with a real positive group id
 * holding the page's flag and the other user's uid. The other user's history must contain the
 * text.
 */
package com.alvotro.chat;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TwoPersonChatTest {

    @Test
    public void theGroupIsCreatedOnTheFirstMessage() {
        Ui.home();
        // Bob's page asks to chat with him: a two-person group that the server does not have yet (gid -1)
        Intent page = new Intent(RuntimeEnvironment.getApplication(), PlainWebPageActivity.class)
                .putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, "/mobile/html/personal_page.html?uid=10002");
        // The page is built with the personal page URL so its JavaScript bridge is in place.
        PlainWebPageActivity bobsPage = Robolectric.buildActivity(PlainWebPageActivity.class, page).setup().get();
        WebView web = bobsPage.findViewById(R.id.web_view);
        ((JavascriptInterfaceObject) shadowOf(web).getJavascriptInterface("Android"))
                .openChat("{\"gid\":-1,\"name\":\"Bob\",\"flag\":3,\"theOtherUid\":10002}");
        Intent open = shadowOf(bobsPage).getNextStartedActivity();
        assertEquals(-1, open.getLongExtra("gid", 0));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // The group object is filled in asynchronously, so the test waits for it before looking at
        // the layout.
        Ui.waitUntil("the group's info", () -> chat.mGroup != null);
        // The members area is hidden for this group.
        assertEquals(View.GONE, chat.findViewById(R.id.chat_people_layout).getVisibility());

        ((EditText) chat.findViewById(R.id.chat_inputview)).setText("hi Bob");
        chat.findViewById(R.id.chat_btn_send).performClick();
        // Done once the newest row has a server id, which needs the group to exist on the server.
        Ui.waitUntil("the message delivered", () -> {
            List<ChatMessage> rows = ChatScreens.rows(chat);
            return !rows.isEmpty() && rows.get(rows.size() - 1).getMid() > 0;
        });
        // Nothing is kept under -1 afterwards; the group is known only by its new id.
        assertNull(NJSWrapper.getSingleton().getController().getGroupInfo(-1));
        // The chat's group is read through the opened group id, since the new id appears only
        // after sending.
        long gid = NJSWrapper.getSingleton().getController().getOpenedGroupId();
        Group group = NJSWrapper.getSingleton().getController().getGroupInfo(gid);
        assertTrue(gid > 0);
        assertEquals(3, group.getFlag());
        assertEquals(10002, group.getTheOtherUid());
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            String history = bob.history(gid).toJSONString();
            // The history is printed as the assertion message, so a failure shows what the server
            // holds.
            assertTrue(history, history.contains("hi Bob"));
        }
    }
}
