/*
 * Drives the "Android" bridge of a member management page after uid 10001 logs in. Each bridge
 * call answers by loading a javascript: URL into the page's WebView, usually shaped cb(error,
 * data) with a null error on success. The tests read that URL and the GroupDataController that the
 * wrapper holds. The group test reads, renames, follows, closes, untracks and deletes groups. The
 * member test reads members, changes a role, and adds and removes a member, checking the group's
 * member count each time. The resource test shows a title update reaching the stored chat message
 * found by resource id.
 */
package com.alvotro.bridge;

import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.ctl.GroupDataController;
import com.alvotro.dao.ChatMessageDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Bridge "Android": the group pages read and change the groups and members kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class GroupBridgeTest {

    @Test
    public void groupPagesReadAndChangeGroups() {
        MainActivity main = Pages.loggedIn();
        PlainWebPageActivity page = Pages.page(main, PlainWebPageActivity.class, "member_management.html?gid=1");
        WebView web = Pages.webView(page);
        JavascriptInterfaceObject android = Pages.bridge(page, "Android");
        GroupDataController groups = NJSWrapper.getSingleton().getController();

        // The first joined group in the bridge's JSON array has gid 1.
        assertEquals(1L, JSON.parseArray(android.getAllJoinedGroups()).getJSONObject(0).getLongValue("gid"));
        android.getGroupInfo(1, "info");
        // The URL is the assertion's message, so a failure shows what the page received.
        assertTrue(Ui.lastUrl(web), Ui.lastUrl(web).startsWith("javascript:info(null,{") && Ui.lastUrl(web).contains("Alvotro 测试群"));
        android.getGroupsInfo("[1]", "infos");
        assertTrue(Ui.lastUrl(web).startsWith("javascript:infos([{"));

        // Serialising and reparsing the stored group gives a mutable copy holding all of its
        // fields, so only name and icon differ in the update.
        JSONObject renamed = JSON.parseObject(JSON.toJSONString(groups.getGroupInfo(1)));
        renamed.put("name", "新名字");
        renamed.put("icon", "http://x/icon.png");
        android.updateGroupInfo(1, renamed.toJSONString(), "updated");
        assertEquals("javascript:updated(null,null)", Ui.lastUrl(web));
        // The page's "icon" field is stored as the group's image, as getImage shows.
        assertEquals("新名字 http://x/icon.png", groups.getGroupInfo(1).getName() + " " + groups.getGroupInfo(1).getImage());

        // Bob's group, which Alice follows from its page: fetched from the server and kept on the phone
        android.NativeAddLatestGroup(2, "opened");
        assertEquals("javascript:opened()", Ui.lastUrl(web));
        Ui.waitUntil("group 2 to be fetched", () -> groups.getGroupInfo(2) != null);
        // The chat of group 1 is opened before group 2 is closed, so the test can check that
        // closing one group still lets messages reach another group's open chat.
        ListView chat = Ui.chat(1).get().findViewById(R.id.chat_listview); // the chat of group 1 stays open
        android.NativeCloseGroup(2, "closed");
        assertEquals("javascript:closed()", Ui.lastUrl(web));
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            bob.say(1, "still listening?");
        }
        // The newest message is the adapter's last item; the wait holds until it is the one just
        // sent.
        Ui.waitUntil("the message in the open chat", () -> "still listening?".equals(
                ((ChatMessage) chat.getAdapter().getItem(chat.getAdapter().getCount() - 1)).getContent()));
        android.unTrackedGroup(2, "left");
        assertEquals("javascript:left(null,null)", Ui.lastUrl(web));
        // After unTrackedGroup, group 2 is no longer kept by the controller.
        assertNull(groups.getGroupInfo(2));

        android.deleteGroup(1, "deleted");
        assertEquals("javascript:deleted(null,null)", Ui.lastUrl(web));
        assertNull(groups.getGroupInfo(1));
    }

    @Test
    public void resourceTitleFollowsThePage() throws Exception {
        MainActivity main = Pages.loggedIn();
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // A type 4 chat message carrying resource_id 77 and a title, sent into group 1 as uid
            // 10002.
            bob.call("send_chat", NjsPeer.json("message", NjsPeer.json("type", 4, "gid", 1, "resource_id", 77, "title", "Old title")));
        }
        // The DAO reads the messages stored for uid 10001, the logged-in account.
        ChatMessageDao dao = new ChatMessageDao(10001, 0);
        Ui.waitUntil("Bob's video message", () -> dao.getMessagesByRid(77).size() == 1);
        JavascriptInterfaceObject android = Pages.bridge(Pages.page(main, PlainWebPageActivity.class, "live_info.html"), "Android");
        // Finds the message by its resource id 77 and replaces its title, as the read-back below
        // shows.
        android.updateChatMessageTitleByRid(77, 10001, "New title");
        assertEquals("New title", dao.getMessagesByRid(77).get(0).getTitle());
    }

    @Test
    public void memberPagesReadAndChangeMembers() {
        MainActivity main = Pages.loggedIn();
        PlainWebPageActivity page = Pages.page(main, PlainWebPageActivity.class, "member_management.html?gid=1");
        WebView web = Pages.webView(page);
        JavascriptInterfaceObject android = Pages.bridge(page, "Android");
        GroupDataController groups = NJSWrapper.getSingleton().getController();

        android.getGroupMembers(1, "members");
        String members = Ui.callback(web, "javascript:members(");
        // The members callback separates its arguments with ", ", so the array starts two
        // characters after that and ends before the closing ")"; "javascript:members(null,
        // [a,b,c])" gives "[a,b,c]", three members.
        assertEquals(3, JSON.parseArray(members.substring(members.indexOf(", ") + 2, members.length() - 1)).size());
        android.getGroupMemberInfo(1, 10002, "member");
        assertEquals(10002L, JSON.parseObject(payload(Ui.lastUrl(web))).getLongValue("uid"));

        JSONObject bob = JSON.parseObject(payload(Ui.lastUrl(web)));
        bob.put("role", 1);
        android.updateGroupMemberInfo(1, bob.toJSONString(), "roled");
        assertEquals("javascript:roled()", Ui.lastUrl(web));
        // The new role is read back from the controller, not only from the callback.
        assertEquals(1, groups.getGroupMemberInfo(1, 10002).getRole());

        // The member count is read before the add, so the test expects count + 1 after adding uid
        // 10009 and count again after removing it.
        int count = groups.getGroupInfo(1).getMemberCount();
        android.addGroupMember(1, 10001, "{\"uid\":10009,\"nickname\":\"Dan\"}", "added");
        assertEquals("javascript:added(null,null)", Ui.lastUrl(web));
        assertEquals(count + 1, groups.getGroupInfo(1).getMemberCount());
        android.delGroupMember(1, 10001, 10009, "removed");
        assertEquals("javascript:removed(null,null)", Ui.lastUrl(web));
        assertNull(groups.getGroupMemberInfo(1, 10009));
        assertEquals(count, groups.getGroupInfo(1).getMemberCount());
    }

    /** The data argument of a javascript:cb(null,data) call back. */
    static String payload(String url) {
        // Skips the six characters of "(null," and drops the closing ")";
        // "javascript:member(null,{...})" gives "{...}". This needs a null error argument written
        // without a space after the comma.
        return url.substring(url.indexOf("(null,") + 6, url.length() - 1);
    }
}
