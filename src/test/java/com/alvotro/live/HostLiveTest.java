/*
 * Drives the host side of a live broadcast end to end under Robolectric, reaching
 * PerformerLiveActivity or LiveActivity from four entry points: the home tab, the chat camera, the
 * chat camera with no network, and a web page form. Every test starts with LiveScreens.home, which
 * installs the camera, microphone and encoder shadows before any screen exists. The tests then
 * check what the server recorded through a second logged-in NjsPeer. They read group history
 * filtered by message type via messages() and resource records via NjsPeer.resource. Results are
 * polled with Ui.waitUntil because the app reaches the server asynchronously.
 */
package com.alvotro.live;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.LiveActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.WebPageActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostLiveTest {

    /** The messages of a group that Bob reads, of one type. */
    static JSONArray messages(NjsPeer bob, long gid, int type) {
        // Takes the whole group history as the peer sees it, then removes in place every entry
        // whose type differs. fastjson's getIntValue yields 0 for a missing type, so untyped
        // entries are kept only when type is 0.
        JSONArray out = bob.history(gid);
        out.removeIf(m -> ((JSONObject) m).getIntValue("type") != type);
        return out;
    }

    @Test
    public void setUpAndStartFromHomeTab() throws Exception {
        MainActivity home = LiveScreens.home("13800000001", "alice123");
        // Robolectric records the Intent that the start button fires instead of starting it; the
        // test replays it through LiveScreens.open so the host screen is created in portrait.
        home.findViewById(R.id.main_start_live).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        PerformerLiveActivity host = LiveScreens.open(PerformerLiveActivity.class, intent, true).get();
        // Gives the host screen's startup work time to finish before the audience is picked.
        Ui.settle(500);
        // Picking the whole team and the fans and then submitting is what creates the live; after
        // it, the peer must see exactly one type-5 message in group 1.
        host.findViewById(R.id.team_all_select_iv).performClick();
        host.findViewById(R.id.my_fans_select_iv).performClick();
        host.findViewById(R.id.select_to_who_submit_tv).performClick();
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            Ui.waitUntil("the live in group 1", () -> messages(bob, 1, 5).size() == 1);
            JSONObject live = messages(bob, 1, 5).getJSONObject(0);
            // The actual content is passed as the failure message, so a mismatch prints the
            // address. The id part is 36 lowercase hex digits and dashes, the length of a UUID
            // string.
            assertTrue(live.getString("content"), live.getString("content").matches(
                    "http://cdn\\.stm02\\.test\\.streamapp\\.example:8008/upl/[-0-9a-f]{36}/live\\.m3u8\\?v=2\\.0"));
            // Keeps the resource id so later checks can query the resource directly.
            long rid = live.getLongValue("resource_id");

            ((EditText) host.findViewById(R.id.live_title_et)).setText("Alice live");
            host.findViewById(R.id.add_label_tv).performClick();
            host.findViewById(R.id.lable_one_tv).performClick();
            // the second page holds two tags: the third place shows page one's tag and picks nothing
            host.findViewById(R.id.next_page_tv).performClick();
            TextView first = host.findViewById(R.id.lable_one_tv);
            // The tag page changes asynchronously; the first slot showing page two's tag proves
            // the switch happened before the third slot is tapped.
            Ui.waitUntil("the second page of tags", () -> "#宠物#".equals(first.getText().toString()));
            // On page two this slot picks nothing, so the saved tags stay the single one picked on
            // page one, as the assertion on tags later expects.
            host.findViewById(R.id.lable_three_tv).performClick();
            host.findViewById(R.id.submit_add_label_tv).performClick();
            host.findViewById(R.id.add_summary_tv).performClick();
            ((EditText) host.findViewById(R.id.summary_et)).setText("about cooking");
            host.findViewById(R.id.submit_add_summary_tv).performClick();
            // Lets the title, tag and summary edits settle before start.
            Ui.settle(1500);
            host.findViewById(R.id.start_live_tv).performClick();
            // Start opens the camera, but nothing drives it under Robolectric; ten fed frames push
            // the engine far enough to begin encoding.
            LiveScreens.frames(host, 10);
            assertTrue(LiveScreens.<Boolean>field(host.surfaceViewPanel.mMediaEngine, "mbEncoding")); // camera, microphone, encoders
            // The title reaches the server asynchronously, so the test waits on it and then reads
            // the resource once for the remaining fields.
            Ui.waitUntil("the title", () -> "Alice live".equals(bob.resource(rid).getString("title")));
            JSONObject res = bob.resource(rid);
            assertEquals("about cooking", res.getString("short_content"));
            assertEquals("[\"旅行\"]", res.getJSONArray("tags").toJSONString());
            // fastjson parses small JSON numbers as Integer and containsAll compares with equals,
            // so the public group id is cast to int to match.
            assertTrue(res.getJSONArray("gids").containsAll(Arrays.asList(1, (int) NJSWrapper.getSingleton().getUser().getPublicGroupId())));

            // One finished 60 KiB, 4 s segment is what moves the live on: the peer then gets one
            // type-17 message and the resource tag becomes 2.
            LiveScreens.segment(host, 1, 60 * 1024, 4000);
            Ui.waitUntil("the start", () -> messages(bob, 1, 17).size() == 1);
            assertEquals(2, bob.resource(rid).getIntValue("tag"));
        }
    }

    @Test
    public void startFromChat() {
        // The returned home screen is not needed, but the call installs the device shadows and
        // logs in.
        LiveScreens.home("13800000001", "alice123");
        ChatActivity chat = Ui.chat(1).get();
        chat.findViewById(R.id.chat_camera_layout).performClick();
        PerformerLiveActivity host = LiveScreens.open(PerformerLiveActivity.class, shadowOf(chat).getNextStartedActivity(), true).get();
        // the chat's group is the audience: the live is created at once, and can start
        Ui.waitUntil("the live resource", () -> LiveScreens.rid(host) > 0);
        // The peer is closed before the last wait, which then depends only on the host screen.
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            Ui.waitUntil("the live in group 1", () -> messages(bob, 1, 5).size() == 1);
        }
        // The start button becomes clickable only after the live resource exists.
        Ui.waitUntil("the start button", () -> host.findViewById(R.id.start_live_tv).isClickable());
    }

    @Test
    public void withoutNetworkTheConfiguredServerAndNoReplay() {
        LiveScreens.home("13800000001", "alice123");
        ChatActivity chat = Ui.chat(1).get();
        // Clearing the active network before the camera tap means the host screen is offline from
        // its creation.
        shadowOf((ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        chat.findViewById(R.id.chat_camera_layout).performClick();
        PerformerLiveActivity host = LiveScreens.open(PerformerLiveActivity.class, shadowOf(chat).getNextStartedActivity(), true).get();
        Ui.waitUntil("the start button", () -> host.findViewById(R.id.start_live_tv).isClickable());
        host.findViewById(R.id.start_live_tv).performClick();
        LiveScreens.frames(host, 2);
        // Stopping takes two taps: the cancel icon, then the confirmation.
        host.findViewById(R.id.iv_cancel_live_in_doing_live).performClick();
        host.findViewById(R.id.submit_stop_live_tv).performClick();
        // Asserted at once, with no wait: offline, the replay button must stay hidden.
        assertEquals(View.GONE, host.findViewById(R.id.tv_go_review_live).getVisibility());
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            Ui.waitUntil("the live in group 1", () -> messages(bob, 1, 5).size() == 1);
            // Offline, the content starts with the server address, with no cdn host prefix as in
            // the online case.
            assertTrue(messages(bob, 1, 5).getJSONObject(0).getString("content").startsWith("http://stm02.test.streamapp.example:8008/upl/"));
        }
    }

    @Test
    public void startFromPage() {
        MainActivity home = LiveScreens.home("13800000001", "alice123");
        // The page is built directly with a server-relative URL, rather than being launched from
        // the home screen.
        PlainWebPageActivity page = Robolectric.buildActivity(PlainWebPageActivity.class, new Intent(home, PlainWebPageActivity.class)
                .putExtra(WebPageActivity.EXTRA_WEB_PAGE_URL, "/mobile/html/live_info.html")).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        shadowOf(page).setCurrentFocus(web); // the page's form, where the title was typed
        // Robolectric keeps the objects added with addJavascriptInterface; this fetches the one
        // registered under the name Android, the way the page's script would call it.
        JavascriptInterfaceObject android = (JavascriptInterfaceObject) shadowOf(web).getJavascriptInterface("Android");
        // gid is a JSON array encoded inside a string. The call alone must finish the page and
        // start LiveActivity, which the next lines check.
        android.setResourceInfo("{\"title\":\"Page live\",\"shortContent\":\"from the page\",\"tags\":[\"音乐\"],\"gid\":\"[1]\"}");
        assertTrue(page.isFinishing());
        Intent intent = shadowOf(page).getNextStartedActivity();
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        SurfaceView preview = live.findViewById(R.id.sv_player);
        // Robolectric never fires surface callbacks, so each registered callback is told that the
        // surface exists, letting the preview start.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        Ui.settle(1500);
        live.findViewById(R.id.tv_player_live_switch).performClick();
        // The switch label must change to the in-progress text right after the tap.
        assertEquals("直播中", ((TextView) live.findViewById(R.id.tv_player_live_switch)).getText().toString());
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            Ui.waitUntil("the live in group 1", () -> messages(bob, 1, 5).size() == 1);
            // The resource is looked up through the resource_id carried by the live message.
            JSONObject res = bob.resource(messages(bob, 1, 5).getJSONObject(0).getLongValue("resource_id"));
            assertEquals("Page live", res.getString("title"));
            assertEquals("from the page", res.getString("short_content"));
        }
    }
}
