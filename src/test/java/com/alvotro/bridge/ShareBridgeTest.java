/*
 * Drives the share bridges of the invitation screen, the plain web page and the group picker under
 * Robolectric, calling them by name as a page's script would. Each check looks at what a share
 * leaves behind: the text held by the social share service, the intent that was started, or the
 * messages a second account then reads from the server. Every test first logs in through
 * Pages.loggedIn and then opens the screen whose bridge it calls. Sends to group 1 finish
 * asynchronously, so they are checked by polling history with Ui.waitUntil.
 */
package com.alvotro.bridge;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.top;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.InvitationShareActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.ShareGroupMessageActivity;
import com.alvotro.vcloud.R;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bridges "AndroidInvitionShare", PlainWebPageActivity's share methods and "AndroidLive": share targets and group picking. */
@RunWith(RobolectricTestRunner.class)
public class ShareBridgeTest {
    /**
     * One invitation body is used by every share call; shareEverywhere rewrites its "Join" to the
     * target's name, so each check can tell which call produced the shared text.
     */
    private static final String INVITATION = "{\"content\":\"Join my group\",\"targetUrl\":\"http://share.example/i/A1B2C3\",\"avatar\":\"http://x/a.png\"}";

    /** The messages of a group as another member (Bob) reads them from the server. */
    private static JSONArray history(long gid) {
        // Opens and closes its own peer connection on each call, so every poll made by
        // Ui.waitUntil is a new read of the group's history.
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            return bob.history(gid);
        }
    }

    private static String sharedText() {
        // Reads the share service's mShareContent field by reflection, which is how the test sees
        // the text a social target was given.
        return ReflectionHelpers.getField(UMServiceFactory.getUMSocialService("com.alvotro.vcloud"), "mShareContent");
    }

    private static void shareEverywhere(Activity screen, Object bridge) {
        // For shareQQ the rewritten content reads "shareQQ my group"; after a 100 ms settle the
        // shared text must hold it and the link, and no activity may have been started.
        for (String target : new String[]{"shareQQ", "shareWX", "shareFriendGroup", "shareSinaWeibo"}) {
            Pages.call(bridge, target, INVITATION.replace("Join", target));
            Ui.settle(100);
            assertTrue(target, sharedText().contains(target + " my group") && sharedText().contains("http://share.example/i/A1B2C3"));
            assertEquals(null, shadowOf(screen).getNextStartedActivity()); // the share stand-in shares nothing
        }
        // The SMS target does start an activity. The assertion joins the intent's data string and
        // its sms_body extra with a space, so both are checked in one comparison.
        Pages.call(bridge, "shareMessage", INVITATION);
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals("smsto: Join my group ，邀请链接:http://share.example/i/A1B2C3", sms.getDataString() + " " + sms.getStringExtra("sms_body"));
    }

    @Test
    public void invitationPageSharesToEachTarget() {
        // Opens the invitation screen from the logged-in main activity and takes the bridge
        // registered as AndroidInvitionShare.
        MainActivity main = Pages.loggedIn();
        InvitationShareActivity screen = Pages.open(InvitationShareActivity.class, new Intent(main, InvitationShareActivity.class));
        Object bridge = Pages.bridge(screen, "AndroidInvitionShare");
        shareEverywhere(screen, bridge);

        // in-app groups: the picker page sends the invitation (type 37) to the chosen group
        Pages.call(bridge, "shareAlvotro", INVITATION);
        // The picker is opened from the intent that shareAlvotro started. Confirming group 1
        // finishes it at once, and the send itself is then awaited on the server.
        ShareGroupMessageActivity picker = Pages.open(ShareGroupMessageActivity.class, shadowOf(screen).getNextStartedActivity());
        Pages.call(Pages.bridge(picker, "AndroidLive"), "confirmSelectShareGroups", "[1]");
        assertTrue(picker.isFinishing());
        // Polls until group 1's history holds a message of that type, then checks that the code
        // from the invitation's target URL came along with it.
        Ui.waitUntil("the invitation in group 1", () -> history(1).toJSONString().contains("\"type\":37"));
        assertTrue(history(1).toJSONString().contains("A1B2C3"));
    }

    @Test
    public void webPageSharesToEachTarget() {
        MainActivity main = Pages.loggedIn();
        // The plain page exposes the same share methods under the name Android. Here shareAlvotro
        // is checked only for the intent it builds and is not followed into the picker.
        PlainWebPageActivity page = Pages.page(main, PlainWebPageActivity.class, "info.html");
        Object bridge = Pages.bridge(page, "Android");
        shareEverywhere(page, bridge);
        Pages.call(bridge, "shareAlvotro", INVITATION);
        Intent picker = shadowOf(page).getNextStartedActivity();
        // Class name, type extra and isTextSend extra are joined into one string, so a missing
        // extra shows up as its default, 0 or false, in the mismatch.
        assertEquals(ShareGroupMessageActivity.class.getName() + " 37 true", picker.getComponent().getClassName() + " "
                + picker.getIntExtra("type", 0) + " " + picker.getBooleanExtra("isTextSend", false));
    }

    private static long bobsVideo() {
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // Creates a type 4 resource as the second account and returns its id, which later
            // checks look for as resource_id in the group history.
            return bob.create(NjsPeer.json("title", "Bob's video", "resource_type", 4, "link", "http://x/v.mp4"));
        }
    }

    @Test
    public void pageShareSendsTheVideoToGroupsPickedInThePopup() {
        MainActivity main = Pages.loggedIn();
        long rid = bobsVideo();
        PlainWebPageActivity page = Pages.page(main, PlainWebPageActivity.class, "personal_page.html?uid=10002");
        JavascriptInterfaceObject android = Pages.bridge(page, "Android");
        // openShare takes the page's share JSON and shows a dialog of targets; clicking item 0
        // picks the app's own groups.
        android.openShare("{\"type\":4,\"rid\":" + rid + ",\"title\":\"Bob's video\",\"mediaUrl\":\"http://x/v.mp4\",\"fileSize\":1000,\"tags\":\"[]\"}");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 视介好友: the app's own groups
        // The group picker is not a new activity here. It is a WebView added as the first child of
        // share_groups_list on the same page.
        WebView popup = (WebView) ((ViewGroup) page.findViewById(R.id.share_groups_list)).getChildAt(0);
        assertEquals(top.mAppConfig.getServerUrl() + "/mobile/html/share_group_select.html", Ui.lastUrl(popup));
        // The AndroidLive bridge is taken from the WebView's registered interfaces rather than
        // through Pages.bridge.
        Pages.call(shadowOf(popup).getJavascriptInterface("AndroidLive"), "confirmSelectShareGroups", "[1]");
        Ui.waitUntil("the video in group 1", () -> history(1).toJSONString().contains("\"resource_id\":" + rid));
        Ui.settle(100);
        // After the send and a settle, the id_share_group area must be hidden again.
        assertEquals(View.GONE, page.findViewById(R.id.id_share_group).getVisibility());
    }

    @Test
    public void groupPickerSendsAResourceOrNothing() throws InterruptedException {
        MainActivity main = Pages.loggedIn();
        Intent text = new Intent(main, ShareGroupMessageActivity.class).putExtra("isTextSend", true).putExtra("type", 1).putExtra("content", "forwarded words");
        ShareGroupMessageActivity picker = Pages.open(ShareGroupMessageActivity.class, text);
        Object live = Pages.bridge(picker, "AndroidLive");
        // Joining the thread before settling makes sure the call has returned before the toast is
        // read.
        Thread page = new Thread(() -> Pages.call(live, "confirmSelectShareGroups", "[]")); // as a page calls it: off the UI thread
        page.start();
        page.join();
        Ui.settle(100);
        assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing()); // a text sent: MessageActionsTest's forward
        // a text whose send the server refuses is sent again, and holds up nothing behind it
        StandInServer.request("POST", "/_test/fail?mn=send_chat&code=500");
        // No assertion follows directly. The later wait for "forwarded words" shows that the
        // refused send was retried, and the video that reaches the group after it shows that
        // nothing behind it was held up.
        Pages.call(Pages.bridge(Pages.open(ShareGroupMessageActivity.class, text), "AndroidLive"), "confirmSelectShareGroups", "[1]");

        long rid = bobsVideo();
        // The video intent carries the extras the picker reads for a resource share: rid, type 4,
        // title, shareUrl, tags, and fileSize as a long.
        Intent video = new Intent(main, ShareGroupMessageActivity.class).putExtra("rid", rid).putExtra("type", 4)
                .putExtra("title", "Bob's video").putExtra("shareUrl", "http://x/v.mp4").putExtra("fileSize", 1000L).putExtra("tags", "[]");
        Pages.call(Pages.bridge(Pages.open(ShareGroupMessageActivity.class, video), "AndroidLive"), "confirmSelectShareGroups", "[1]");
        Ui.waitUntil("the video in group 1", () -> history(1).toJSONString().contains("\"resource_id\":" + rid));
        Ui.waitUntil("the text in group 1", () -> history(1).toJSONString().contains("forwarded words"));

        ShareGroupMessageActivity cancelled = Pages.open(ShareGroupMessageActivity.class, text);
        // cancelSelectShareGroups takes no argument and finishes the picker without sending
        // anything.
        Pages.call(Pages.bridge(cancelled, "AndroidLive"), "cancelSelectShareGroups");
        assertTrue(cancelled.isFinishing());
    }
}
