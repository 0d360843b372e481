/*
 * Checks the remind badge on the home screen and the JavaScript bridge that the "me" page uses to
 * read and clear reminds. One remind is kept by the server before login and two more arrive as
 * pushes after it. The badge stays visible until the page has removed all three. The bridge
 * answers by loading javascript: URLs into the WebView, and that is how the test reads the
 * answers.
 */
package com.alvotro.home;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.fragment.MeFragment;
import com.alvotro.vcloud.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {

    @BeforeClass
    public static void server() {
        StandInServer.ensureStarted();
    }

    /** What the page's checkReminds callback gets: the types that wait. */
    private static String reminds(JavascriptInterfaceObject page, WebView web) {
        page.checkReminds("cb");
        Ui.settle(100);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void badgesFromTheServersRemindersAndPushesUntilThePageRemovesThem() {
        StandInServer.reset();
        Home.remind(10001, "add_friend"); // while Alice is away: kept by the server
        MainActivity home = Ui.home(Ui.login("13800000001", "alice123")).get();
        View badge = home.findViewById(R.id.main_remind_view);
        Ui.waitUntil("the friend request badge", () -> badge.getVisibility() == View.VISIBLE);
        MeFragment me = Home.page(home, 3);
        JavascriptInterfaceObject page = (JavascriptInterfaceObject) shadowOf(me.webview).getJavascriptInterface("Android");
        // The server's add_friend remind shows up as new_friend_msg, and null in first place means
        // no error.
        assertEquals("javascript:cb(null,[\"new_friend_msg\"])", reminds(page, me.webview));

        Home.remind(10001, "receive_comment"); // while Alice is here: pushed
        Ui.waitUntil("the comment remind", () -> reminds(page, me.webview).contains("comment_msg"));
        Home.remind(10001, "private_message");
        Ui.waitUntil("the news remind", () -> reminds(page, me.webview).contains("system_msg"));

        page.removeRemind("done", "new_friend_msg");
        page.removeRemind("done", "comment_msg");
        Ui.settle(100);
        // With two of the three reminds removed the badge is still shown; only removing the last
        // one hides it, and the list then ends in an empty array.
        assertEquals(View.VISIBLE, badge.getVisibility());
        page.removeRemind("done", "system_msg");
        Ui.settle(100);
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(reminds(page, me.webview).endsWith("[])"));

        page.updateMainDiscoverView("{}", "discover"); // the discover tab is told to reload
        // A single updateMainDiscoverView call both calls back the page with discover(null,null)
        // and broadcasts refresh_main_discover_view as the latest broadcast.
        assertEquals("javascript:discover(null,null)", Ui.lastUrl(me.webview));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("refresh_main_discover_view", sent.get(sent.size() - 1).getAction());
    }
}
