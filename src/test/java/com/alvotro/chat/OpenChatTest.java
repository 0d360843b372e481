package com.alvotro.chat;

import android.widget.TextView;

import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OpenChatTest {

    @Test
    public void opensGroupAndShowsPushedMessage() {
        ChatScreens.home();
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            bob.say(1, "hello before");
            ChatActivity chat = ChatScreens.open(1).get();
            Ui.waitUntil("the title", () -> "Alvotro 测试群".equals(((TextView) chat.findViewById(R.id.chat_title)).getText().toString()));
            Ui.waitUntil("history", () -> ChatScreens.shows(chat, "hello before"));
            bob.say(1, "hello while open");
            Ui.waitUntil("the pushed message", () -> ChatScreens.shows(chat, "hello while open"));
        }
    }
}
