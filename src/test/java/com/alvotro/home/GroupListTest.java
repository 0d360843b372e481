package com.alvotro.home;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alvotro.ctl.GroupDataController;
import com.alvotro.entity.Group;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.fragment.GroupListFragment;
import com.alvotro.vcloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

    @Before
    public void server() {
        StandInServer.ensureStarted();
        StandInServer.reset();
    }

    /** The group list page of a home screen. */
    private static View page(MainActivity home) {
        return Home.<GroupListFragment>page(home, 0).getView();
    }

    /** The gids the list shows, in order: the user's own private and public groups stay in it as 1x1 rows. */
    private static List<Long> shown(ListView list) {
        List<Long> gids = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Group g = (Group) list.getAdapter().getItem(i);
            if (!g.isHidden() && g.getGid() != 101 && g.getGid() != 102) {
                gids.add(g.getGid());
            }
        }
        return gids;
    }

    private static int position(ListView list, long gid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Group) list.getAdapter().getItem(i)).getGid() == gid) {
                return i;
            }
        }
        throw new AssertionError("gid " + gid + " not in the list");
    }

    @Test
    public void groupsInOrderSearchOpenPinDeleteAndAPushMovesItsGroupUp() throws InterruptedException {
        try (NjsPeer aliceOnAnotherPhone = new NjsPeer("13800000001")) { // joins gid 2, which then has the newest message
            aliceOnAnotherPhone.call("use_invite_code", NjsPeer.json("code", "A1B2C3", "fromType", 1));
        }
        // the groups come in one by one and are then moved by their last messages: the order is read after the sync
        MainActivity home = Ui.home("13800000001", "alice123", false).get();
        ListView list = page(home).findViewById(R.id.home_listView);
        Ui.settle(100); // the moves that the sync posted
        Ui.waitUntil("both groups", () -> shown(list).size() == 2);
        assertEquals("[2, 1]", shown(list).toString());
        assertEquals(View.GONE, page(home).findViewById(R.id.app_main_nodata_notify_layout).getVisibility());

        // a message from Bob in gid 1 moves it up and counts it unread
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            bob.say(1, "hello Alice");
        }
        Ui.waitUntil("gid 1 on top", () -> shown(list).get(0) == 1);
        assertEquals(1, ((Group) list.getAdapter().getItem(position(list, 1))).getUnreadCount());

        // search by name
        EditText search = page(home).findViewById(R.id.main_group_serarch_view);
        search.setText("bob");
        ListView found = page(home).findViewById(R.id.home_search_listView);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals("[2]", shown(found).toString());
        search.setText("");
        assertEquals(View.VISIBLE, list.getVisibility());

        // open a group
        list.performItemClick(null, position(list, 2), 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(2, chat.getLongExtra("gid", 0));

        // long press: pin gid 2 to the top, then delete it from the list
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, 2), 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.chat_longclick_copy).performClick();
        Ui.settle(200);
        assertEquals("[2, 1]", shown(list).toString());
        list.getOnItemLongClickListener().onItemLongClick(list, null, position(list, 2), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_longclick_delete).performClick();
        Ui.settle(200);
        assertEquals("[1]", shown(list).toString());
        assertTrue(NJSWrapper.getSingleton().getController().getGroupInfo(2).isHidden());

        // a group left elsewhere comes on the connection's thread: the list changes on the main thread, with its redraw
        GroupDataController.GroupListListener events = ReflectionHelpers.getField(Home.<GroupListFragment>page(home, 0), "mGroupListListener");
        Thread connection = new Thread(() -> events.onLeaveGroup(1));
        connection.start();
        connection.join();
        assertEquals("[1]", shown(list).toString());
        Ui.settle(100);
        assertEquals("[]", shown(list).toString());
    }

    @Test
    public void aNewUserWithOnlyHisOwnGroupsSeesTheNotice() throws Exception {
        Home.register("13900000009", "dave1234");
        MainActivity home = Ui.home(Ui.login("13900000009", "dave1234")).get();
        ListView list = page(home).findViewById(R.id.home_listView);
        Ui.waitUntil("his two own groups", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, page(home).findViewById(R.id.app_main_nodata_notify_layout).getVisibility());
    }
}
