/*
 * Runs one long session as user 10001 in group 1 of a server that has been started and reset. A
 * peer account on the same server sends messages and reads group history to check what the server
 * kept. Each action is reached as a user would reach it: by long-pressing a message's text and
 * tapping an entry in the menu that opens. The actions run in order: copy, delete (which also
 * needs a popup confirmation), undo, forward, clearing the whole chat from the members page, and
 * undo in the user's private group.
 */
package com.alvotro.chat;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.alvotro.entity.ChatMessage;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.ShareGroupMessageActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    /**
     * The row is looked up again after delivery, so the message returned carries its server id and
     * delivery time.
     */
    private static ChatMessage send(ChatActivity chat, String text) {
        ChatScreens.send(chat, text);
        Ui.waitUntil("'" + text + "' delivered", () -> ChatScreens.delivered(chat, text));
        return ChatScreens.row(chat, text);
    }

    /** Long-presses the text of a message and taps an entry of the menu that opens. */
    private static void menu(ChatActivity chat, ChatMessage m, int entry) {
        // The logged-in user's own messages are drawn with the right-hand text view and everyone
        // else's with the left, so the long press has to go to the matching one.
        boolean mine = m.getCreator().getUid() == 10001;
        ChatScreens.row(chat, m).findViewById(mine ? R.id.chat_text_content_right : R.id.chat_text_content_left).performLongClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(entry).performClick();
    }

    @Test
    public void copiesDeletesUndoesForwardsAndClears() throws Exception {
        StandInServer.ensureStarted();
        // Resetting returns the server to a known state, so the invite code and groups below don't
        // depend on earlier tests.
        StandInServer.reset();
        try (NjsPeer alice = new NjsPeer("13800000001")) {
            alice.call("use_invite_code", NjsPeer.json("code", "A1B2C3")); // Alice is in Bob & Carol's group too: somewhere to forward to
        }
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // Ui.home receives the phone number and password to log in with, and Ui.chat(1) then
            // opens group 1.
            Ui.home("13800000001", "alice123", false);
            ActivityController<ChatActivity> opened = Ui.chat(1);
            ChatActivity chat = opened.get();
            bob.say(1, "from bob");
            Ui.waitUntil("Bob's message", () -> ChatScreens.row(chat, "from bob") != null);

            menu(chat, ChatScreens.row(chat, "from bob"), R.id.chat_longclick_copy);
            ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("from bob", clip.getPrimaryClip().getItemAt(0).getText().toString());

            menu(chat, ChatScreens.row(chat, "from bob"), R.id.chat_longclick_delete);
            // Deleting asks once more in a popup window, whose delete view must be clicked before
            // the row goes.
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_delete_view).performClick();
            Ui.waitUntil("the deleted message gone", () -> ChatScreens.row(chat, "from bob") == null);
            assertTrue(bob.history(1).toJSONString().contains("from bob")); // deleted for Alice only

            menu(chat, send(chat, "oops"), R.id.chat_longclick_undo);
            Ui.waitUntil("the withdrawn message gone", () -> ChatScreens.row(chat, "oops") == null);
            // Once withdrawn, the text is gone and the list must hold at least one row of type 33;
            // the peer's history confirms the server no longer has the text either.
            assertTrue(ChatScreens.rows(chat).stream().anyMatch(m -> m.getType() == 33));
            assertFalse(bob.history(1).toJSONString().contains("oops"));

            menu(chat, send(chat, "pass it on"), R.id.chat_longclick_transpond);
            Intent share = shadowOf(chat).getNextStartedActivity();
            ShareGroupMessageActivity select = Robolectric.buildActivity(ShareGroupMessageActivity.class, share).setup().get();
            // The picker's "AndroidLive" bridge is only reachable as an Object here, so its
            // confirm method is found and called by reflection with setAccessible.
            Object bridge = shadowOf((WebView) select.findViewById(R.id.web_view)).getJavascriptInterface("AndroidLive");
            Method confirm = bridge.getClass().getDeclaredMethod("confirmSelectShareGroups", String.class);
            confirm.setAccessible(true);
            // The argument is a JSON array of group ids, "[2]" being the group shared with the
            // peer.
            confirm.invoke(bridge, "[2]");
            assertTrue(select.isFinishing());
            Ui.waitUntil("the message forwarded", () -> bob.history(2).toJSONString().contains("pass it on"));

            // the group's members page (people button) clears the chat for Alice
            chat.findViewById(R.id.chat_people_layout).performClick();
            PlainWebPageActivity members = Robolectric.buildActivity(PlainWebPageActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
            WebView page = members.findViewById(R.id.web_view);
            ((JavascriptInterfaceObject) shadowOf(page).getJavascriptInterface("Android")).deleteAllMessages(1, true, "cleared");
            assertEquals("javascript:cleared(null,null)", Ui.lastUrl(page));
            Ui.waitUntil("the chat cleared", () -> ChatScreens.rows(chat).isEmpty());
            // The chat is destroyed and reopened, with a second of settling, to show the clearing
            // was stored and not just removed from the screen.
            opened.pause().stop().destroy();
            ChatActivity again = Ui.chat(1).get();
            Ui.settle(1000);
            assertTrue(ChatScreens.rows(again).isEmpty());
            // New messages from the peer must still show after the clear, so clearing only drops
            // what came before.
            bob.say(1, "after the clear");
            Ui.waitUntil("new messages again", () -> ChatScreens.row(again, "after the clear") != null);
            again.finish();

            // The user's private group is opened like any other chat, and undo must work there as
            // well.
            long mine = NJSWrapper.getSingleton().getUser().getPrivateGroupId();
            ChatActivity notes = Ui.chat(mine).get();
            menu(notes, send(notes, "note to self"), R.id.chat_longclick_undo);
            Ui.waitUntil("the private note withdrawn", () -> ChatScreens.row(notes, "note to self") == null);
        }
    }
}
