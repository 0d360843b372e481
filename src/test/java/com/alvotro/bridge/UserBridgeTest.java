/*
 * Drives the "Android" bridge of hosted pages the way page script would, by calling its Java
 * methods directly after Pages logs in and opens a page. Each asynchronous answer comes back as a
 * javascript: URL that names the callback the test passed in. Ui.callback or Ui.lastUrl reads that
 * URL, and on success the error argument comes first as null. The results are then checked against
 * the NJSWrapper user, its friend controller and the DAOs. The first test covers the logged-in
 * user's own data, and the second covers the friends and remarks of user 10001.
 */
package com.alvotro.bridge;

import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alvotro.dao.UserInfoDao;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Bridge "Android": the user's own data, friends and remarks, and the page's raw server call (contacts: DeviceTest). */
@RunWith(RobolectricTestRunner.class)
public class UserBridgeTest {

    @Test
    public void settingsPageReadsAndChangesTheUser() {
        MainActivity main = Pages.loggedIn();
        PlainWebPageActivity page = Pages.page(main, PlainWebPageActivity.class, "setting.html?uid=10001");
        WebView web = Pages.webView(page);
        JavascriptInterfaceObject android = Pages.bridge(page, "Android");

        assertEquals(10001L, android.getUid());
        // getHeight answers with the height of the hosting window's decor view, so both sides are
        // read from the same page.
        assertEquals(page.getWindow().getDecorView().getHeight(), android.getHeight());
        assertEquals("Alice", JSON.parseObject(android.getUserInfo()).getString("nickname"));

        android.updateNickname("Alicia", "renamed");
        // The callback gets a null error and then the server's JSON reply, which must carry code
        // 200, before the cached user in the singleton is expected to hold the new nickname.
        assertTrue(Ui.callback(web, "javascript:renamed(null,").contains("\"code\":200"));
        assertEquals("Alicia", NJSWrapper.getSingleton().getUser().getNickname());
        // the page asks the server itself: the group's members now show the new name
        android.emitToNode("get_group_members", "{\"gid\":1}", "members");
        String members = Ui.callback(web, "javascript:members(");
        assertTrue(members, members.contains("Alicia"));

        // The whole user object is sent as JSON, and the singleton's user must pick up the new
        // signature once the updated callback has been loaded.
        android.updateUserInfo("{\"uid\":10001,\"nickname\":\"Ali\",\"signature\":\"new\"}", "updated");
        assertTrue(Ui.lastUrl(web).startsWith("javascript:updated(null,"));
        assertEquals("new", NJSWrapper.getSingleton().getUser().getSignature());

        android.updateIsNoDisturbing(true, "quiet");
        assertEquals("javascript:quiet(null,null)", Ui.lastUrl(web));
        // The flag is persisted as well as answered: a new UserInfoDao reads it back from the
        // first stored record.
        assertTrue(new UserInfoDao().findFirst().isNoDisturbing());
    }

    @Test
    public void friendsPageKeepsFriendsAndRemarks() {
        MainActivity main = Pages.loggedIn();
        PlainWebPageActivity page = Pages.page(main, PlainWebPageActivity.class, "my/friends.html");
        WebView web = Pages.webView(page);
        JavascriptInterfaceObject android = Pages.bridge(page, "Android");

        // Friends reach the app from the server asynchronously, and reading the list before 10003
        // is known could give fewer than the two expected.
        Ui.waitUntil("the friends to sync", () -> NJSWrapper.getSingleton().getFriendController().isFriend(10003));
        android.NativeGetAllFriends("friends");
        // The regex keeps only what lies between "javascript:friends(" and the final ")", so
        // javascript:friends([{…},{…}]) leaves a JSON array of size 2.
        assertEquals(2, JSON.parseArray(Ui.lastUrl(web).replaceAll("^javascript:friends\\((.*)\\)$", "$1")).size());
        // The deleted callback fires at once with no arguments, so the server-side removal is
        // waited for separately before isFriend is asked.
        android.NativeDeleteFriend(10003, "deleted");
        assertEquals("javascript:deleted()", Ui.lastUrl(web));
        Ui.waitUntil("Carol to be deleted on the server", () -> !NJSWrapper.getSingleton().getFriendController().isFriend(10003));
        android.NativeIsFriend(10003, "isFriend");
        assertEquals("javascript:isFriend(false)", Ui.lastUrl(web));
        android.NativeAddFriend(10001, "{\"uid\":10003,\"nickname\":\"Carol\"}", "added");
        assertEquals("javascript:added(true)", Ui.lastUrl(web));
        android.NativeIsFriend(10003, "isFriend");
        assertEquals("javascript:isFriend(true)", Ui.lastUrl(web));

        // Remarks sync on their own schedule, so the test waits until the local RemarkInfoDao of
        // user 10001 holds "Bobby" for 10002 before the bridge is asked.
        Ui.waitUntil("the remarks to sync", () -> "Bobby".equals(new com.alvotro.dao.RemarkInfoDao(10001).getRemark(10002)));
        android.getRemark(10001, 10002, "remark");
        assertEquals("javascript:remark(null,\"Bobby\")", Ui.lastUrl(web));
        android.addRemark(10001, 10003, "Caz", "added");
        assertEquals("javascript:added(null,true)", Ui.lastUrl(web));
        android.updateRemark(10001, "{\"ruid\":10003,\"remark\":\"CC\"}", "updated");
        assertEquals("javascript:updated(null,true)", Ui.lastUrl(web));
        android.getAllRemarks(10001, "remarks");
        assertTrue(Ui.lastUrl(web), Ui.lastUrl(web).contains("CC") && Ui.lastUrl(web).contains("Bobby"));
        android.deleteRemark(10001, 10003, "deleted");
        assertEquals("javascript:deleted(null,true)", Ui.lastUrl(web));
        android.updateRemark(10001, "{\"ruid\":10003,\"remark\":\"x\"}", "updated");
        // Updating the remark that was just deleted answers with the error text, unquoted, as the
        // first argument and false as the second.
        assertEquals("javascript:updated(the remark is not exist,false)", Ui.lastUrl(web));
    }
}
