/*
 * Sends text in a chat and checks delivery, the refusal of a sensitive word and a retry after a
 * failure. A delivered message keeps its server id after the chat is reopened. A refused message
 * is kept in the input box and gets no row. A failed send is marked with state 0 and is sent again
 * by tapping its error mark, leaving a single row.
 */
package com.alvotro.chat;

import android.widget.EditText;

import com.alvotro.entity.ChatMessage;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SendTextTest {

    @Test
    public void sendsTextRefusesSensitiveWordsAndRetriesAFailedSend() {
        Ui.home();
        ChatActivity chat = Ui.chat(1).get();

        ChatMessage shown = ChatScreens.send(chat, "hi all");
        assertEquals("hi all", shown.getContent());
        // The row appears at once in state 2, before the server answers.
        assertEquals(2, shown.getSendState());
        Ui.waitUntil("the server's id and time", () -> ChatScreens.delivered(chat, "hi all"));
        long mid = ChatScreens.row(chat, "hi all").getMid();
        // Reopening reads the message back from history, and its id must match the one given on
        // delivery.
        chat.finish();
        ChatActivity again = Ui.chat(1).get();
        Ui.waitUntil("the message in history", () -> ChatScreens.row(again, "hi all") != null);
        assertEquals(mid, ChatScreens.row(again, "hi all").getMid());

        ChatScreens.send(again, "这里有违禁词");
        Ui.waitUntil("the refusal", () -> "请不要发送敏感词！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("这里有违禁词", ((EditText) again.findViewById(R.id.chat_inputview)).getText().toString());
        // The refusal leaves the text in the input box and adds no row.
        assertTrue(ChatScreens.row(again, "这里有违禁词") == null);

        // Tells the test server to fail the next send_chat call with code 500.
        StandInServer.request("POST", "/_test/fail?mn=send_chat&code=500");
        ChatMessage failed = ChatScreens.send(again, "second try");
        Ui.waitUntil("the failure mark", () -> failed.getSendState() == 0);
        ChatScreens.row(again, failed).findViewById(R.id.chat_text_sendstate_error).performClick();
        Ui.waitUntil("the retried message delivered", () -> ChatScreens.delivered(again, "second try"));
        // Gives a duplicate row time to show before the count is checked.
        Ui.settle(500);
        // The retry reuses the failed row, so exactly one row carries this text and none is left
        // in state 0.
        assertEquals(1, ChatScreens.rows(again).stream().filter(m -> "second try".equals(m.getContent())).count());
        assertFalse(ChatScreens.rows(again).stream().anyMatch(m -> m.getSendState() == 0));
    }
}
