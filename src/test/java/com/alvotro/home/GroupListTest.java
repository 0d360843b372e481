package com.alvotro.home;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.Group;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.fragment.GroupListFragment;
import com.alvotro.vcloud.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    private static Group row(ListView list, int position) {
        return (Group) list.getAdapter().getItem(position);
    }

    @Test
    public void groupsInOrderSearchOpenPinDeleteAndAPushMovesItsGroupUp() {
        StandInServer.reset();
        try (NjsPeer aliceOnAnotherPhone = new NjsPeer("13800000001")) { // joins gid 2, so it has the newest message
            JSONObject use = new JSONObject();
            use.put("code", "A1B2C3");
            use.put("fromType", 1);
            aliceOnAnotherPhone.call("use_invite_code", use);
        }
        MainActivity home = Home.open(Ui.login("13800000001", "alice123")).get();
        GroupListFragment groups = Home.page(home, 0);
        View page = groups.getView();
        ListView list = page.findViewById(R.id.home_listView);
        Ui.waitUntil("both groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(2, row(list, 0).getGid());
        assertEquals(1, row(list, 1).getGid());
        assertEquals(View.VISIBLE, page.findViewById(R.id.app_main_nodata_notify_layout).getVisibility());

        // a message from Bob in gid 1 moves it up and counts it unread
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            bob.say(1, "hello Alice");
        }
        Ui.waitUntil("gid 1 on top", () -> row(list, 0).getGid() == 1);
        assertEquals(1, row(list, 0).getUnreadCount());

        // search by name
        EditText search = page.findViewById(R.id.main_group_serarch_view);
        search.setText("bob");
        ListView found = page.findViewById(R.id.home_search_listView);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(2, row(found, 0).getGid());
        search.setText("");
        assertEquals(View.VISIBLE, list.getVisibility());

        // open a group
        list.performItemClick(null, 1, 1);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getLongExtra("gid", 0));

        // long press: pin gid 2 to the top, then delete it from the list
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.chat_longclick_copy).performClick();
        Ui.settle(200);
        assertEquals(2, row(list, 0).getGid());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_longclick_delete).performClick();
        Ui.settle(200);
        assertTrue(row(list, 0).isHidden());
    }
}
