package com.alvotro.chat;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;

import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.vmsg.IMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the chat tests: Alice logs in, the home screen syncs, a chat opens. */
final class ChatScreens {
    private ChatScreens() {
    }

    /** Logs Alice in on a fresh server and lets the home screen sync; returns the home screen. */
    static MainActivity home() {
        StandInServer.ensureStarted();
        StandInServer.reset();
        org.robolectric.shadows.ShadowLog.stream = System.out; // DEBUG
        Intent main = Ui.login("13800000001", "alice123");
        // MainActivity binds the push service (IMClient): Robolectric hands over a service run by buildService
        IMService push = Robolectric.buildService(IMService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), IMService.class), push.onBind(null));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Ui.waitUntil("the sync after login", () -> NJSWrapper.getSingleton().syncCompleted());
        return home;
    }

    static ActivityController<ChatActivity> open(long gid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("gid", gid);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        Ui.settle(300);
        return chat;
    }

    /** The messages that the chat list shows, in order (the list's header row left out). */
    static List<ChatMessage> rows(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_listview);
        List<ChatMessage> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            out.add((ChatMessage) list.getAdapter().getItem(i));
        }
        return out;
    }

    static boolean shows(ChatActivity chat, String content) {
        for (ChatMessage m : rows(chat)) {
            if (content.equals(m.getContent())) {
                return true;
            }
        }
        return false;
    }
}
