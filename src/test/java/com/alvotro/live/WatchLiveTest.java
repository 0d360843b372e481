/*
 * Covers the viewer side of a live. A peer session creates and starts a live in group 1 with
 * server calls, and the app, logged in as the other user, opens it from the chat into
 * WatcherActivity. watch() is the shared entry point, said() reads the comment list as strings,
 * and surface() fires the player surface callbacks that Robolectric never fires. Tests drive the
 * watcher's buttons and check both directions: what the host peer is told via DuringLiveTest.told,
 * how the resource's counts change, toasts, and the watcher's panels after calls the player would
 * normally make.
 */
package com.alvotro.live;

import android.content.pm.ActivityInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.LiveMessageType;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.njs.top;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.WatcherActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchLiveTest {

    /** Bob is at home when Alice starts a live in group 1; he taps it in the chat. Returns the watch screen that opens, in portrait. */
    static ActivityController<WatcherActivity> watch(NjsPeer alice, int screenMode, long[] rid) {
        // The app logs in and syncs first, so it is already at home when the live is posted to the
        // group.
        LiveScreens.home("13800000002", "bob123");
        // The rid comes back through the array because the method returns the screen's controller.
        rid[0] = LiveScreens.peerLive(alice, screenMode);
        ChatActivity chat = Ui.chat(1).get();
        ListView rows = chat.findViewById(R.id.chat_listview);
        // A one-element array, because the lambda can only capture effectively final locals. The
        // loop does not break, so the last type-17 row wins.
        int[] at = {-1};
        Ui.waitUntil("the live in the chat", () -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                Object m = rows.getAdapter().getItem(i);
                if (m instanceof ChatMessage && ((ChatMessage) m).getType() == 17) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        // The row view is built directly from the adapter instead of finding it among the list's
        // laid-out children.
        rows.getAdapter().getView(at[0], null, rows).findViewById(R.id.chat_start_res_click_view_left).performClick();
        // The watch screen comes from the Intent the chat started, opened in portrait.
        return LiveScreens.open(WatcherActivity.class, Ui.next(chat), true);
    }

    /** What the watcher's comment list shows: the text of each message, in order. */
    static List<String> said(WatcherActivity w) {
        ListView comments = w.findViewById(R.id.lv_interact);
        List<String> out = new ArrayList<>();
        // Before the list has an adapter, the loop condition fails at once and the result is
        // empty.
        for (int i = 0; comments.getAdapter() != null && i < comments.getAdapter().getCount(); i++) {
            // Each row is assumed to be an OnLiveMessage; only its first comment's content is
            // taken.
            out.add(((MessageBodyBean.OnLiveMessage) comments.getAdapter().getItem(i)).message.comments.get(0).content);
        }
        return out;
    }

    static void surface(WatcherActivity w) {
        SurfaceView player = w.findViewById(R.id.sv_player);
        // Robolectric never fires surface callbacks itself; doing it here lets the player proceed.
        for (SurfaceHolder.Callback c : shadowOf(player).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(player.getHolder());
        }
    }

    @Test
    public void joinCommentLikeReportShareLeave() {
        try (NjsPeer alice = new NjsPeer("13800000001")) {
            long[] live = new long[1];
            WatcherActivity w = watch(alice, 1, live).get();
            long rid = live[0];
            assertEquals("Alice", ((TextView) w.findViewById(R.id.live_creator_name_tv)).getText().toString());
            View loading = w.findViewById(R.id.rl_loading_panel);
            // The loading panel stays until the surface exists.
            assertEquals(View.VISIBLE, loading.getVisibility());
            surface(w);
            Ui.waitUntil("the picture", () -> loading.getVisibility() == View.GONE);
            Ui.waitUntil("Bob in the room", () -> DuringLiveTest.told(alice, LiveMessageType.IN, "来了"));
            // The peer posts a comment to the live's room as the host would.
            alice.call("send_resource_notification", MessageBodyBean.getSendLiveComment(10001, rid, "welcome Bob", 0L, LiveMessageType.COMMENT));
            Ui.waitUntil("Alice's comment", () -> said(w).equals(Arrays.asList("来了", "welcome Bob"))); // after Bob's own arrival

            w.findViewById(R.id.iv_message).performClick();
            ((EditText) w.findViewById(R.id.et_send_message_imput)).setText("nice");
            w.findViewById(R.id.tv_send_messge_submit).performClick();
            Ui.waitUntil("Bob's comment", () -> DuringLiveTest.told(alice, LiveMessageType.COMMENT, "nice"));
            Ui.waitUntil("Bob's comment in his own list", () -> said(w).equals(Arrays.asList("来了", "welcome Bob", "nice")));
            w.findViewById(R.id.iv_likes).performClick();
            // The like must raise the resource's thumbup_count from 0 to 1.
            Ui.waitUntil("Bob's like", () -> alice.resource(rid).getIntValue("thumbup_count") == 1);
            w.findViewById(R.id.iv_report).performClick();
            // Success of the report shows only as a toast.
            Ui.waitUntil("the report", () -> w.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
            // Shares through the in-app share panel to every group at once.
            w.findViewById(R.id.iv_share).performClick();
            w.findViewById(R.id.iv_alvotro_share).performClick();
            w.findViewById(R.id.iv_group_all_select_iv).performClick();
            w.findViewById(R.id.submit_share_group_tv).performClick();
            // Another user, who sees group 2, must get exactly one type-17 message there.
            try (NjsPeer carol = new NjsPeer("852+91234567")) {
                Ui.waitUntil("the live shared to group 2", () -> HostLiveTest.messages(carol, 2, 17).size() == 1);
            }
            w.findViewById(R.id.iv_cancel_live_in_doing_live).performClick();
            // Leaving finishes the screen at once; the leave notice reaches the host later.
            assertTrue(w.isFinishing());
            Ui.waitUntil("Bob leaving", () -> DuringLiveTest.told(alice, LiveMessageType.OUT, "离开了"));
        }
    }

    @Test
    public void loadErrorAndEndPanelsInLandscape() {
        try (NjsPeer alice = new NjsPeer("13800000001")) {
            ActivityController<WatcherActivity> c = watch(alice, 0, new long[1]);
            // a landscape live asks for landscape and is created again in it
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, c.get().getRequestedOrientation());
            // The first instance has no player view; the test builds a second activity from the
            // same Intent to stand for its recreation.
            assertEquals(null, c.get().findViewById(R.id.sv_player));
            WatcherActivity w = Robolectric.buildActivity(WatcherActivity.class, c.get().getIntent()).setup().get();
            // The comment list is 300 dp wide, converted to pixels by density; the delta of 1
            // absorbs rounding, so 300 px at density 1.0.
            assertEquals(300 * w.getResources().getDisplayMetrics().density, w.findViewById(R.id.lv_interact).getLayoutParams().width, 1); // the landscape panel
            surface(w);
            // the player (native, which the stand-in does not run) reports a failed stream...
            w.loadError();
            Ui.settle(100);
            assertEquals(View.VISIBLE, w.findViewById(R.id.ll_load_alvotro_error).getVisibility());
            // The end of the live in this landscape case shows no end panel.
            w.stopMessageFromPlayer();
            Ui.settle(100);
            assertEquals(null, w.findViewById(R.id.rl_stop_end_panel));
        }
        // A second session in portrait, so the end panel can be checked with a counted like.
        try (NjsPeer alice = new NjsPeer("13800000001")) {
            WatcherActivity w = watch(alice, 1, new long[1]).get();
            surface(w);
            w.findViewById(R.id.iv_likes).performClick();
            // The like must appear in the comment list before the end arrives, or it would not be
            // counted on the end panel.
            Ui.waitUntil("Bob's like", () -> said(w).contains("点赞了"));
            // ...or the end of the live, once the host stopped it, with Bob's like counted
            w.stopMessageFromPlayer();
            Ui.settle(100);
            assertEquals(View.VISIBLE, w.findViewById(R.id.rl_stop_end_panel).getVisibility());
            // The end panel's like-count text must reflect the single like.
            assertEquals("收获1个赞", ((TextView) w.findViewById(R.id.tv_live_end_likes_num)).getText().toString());
            w.findViewById(R.id.tv_go_back).performClick();
            assertTrue(w.isFinishing());
        }
    }

    @Test
    public void coHostWithTheHost() {
        try (NjsPeer alice = new NjsPeer("13800000001")) {
            long[] rid = new long[1];
            WatcherActivity w = watch(alice, 1, rid).get();
            surface(w);
            // Co-hosting waits until the echo-cancellation delay is set to 120.
            Ui.waitUntil("the echo delay of this phone model", () -> top.getAecDelay() == 120);
            w.findViewById(R.id.iv_interaction).performClick();
            Ui.waitUntil("the interaction panel", () -> w.findViewById(R.id.rl_start_interact_panel).getVisibility() == View.VISIBLE);
            w.findViewById(R.id.tv_start_interact_button).performClick();
            Ui.waitUntil("the request", () -> DuringLiveTest.told(alice, LiveMessageType.WANTINTERACTION, "发起互动"));
            // The host peer accepts the request for user 10002.
            alice.call("send_resource_notification", MessageBodyBean.getSendAcceptInteraction(10001, rid[0], 10002));
            Ui.waitUntil("the preview", () -> w.findViewById(R.id.rl_interaction_preview).getVisibility() == View.VISIBLE);
            // The expected value is a regular expression, hence the escaped dots.
            Ui.waitUntil("Bob's stream address", () -> DuringLiveTest.told(alice, LiveMessageType.CREATEINTERACTIONPLAYURL, "http://stm02\\.test\\.streamapp\\.example:8008/upl/.*"));
            assertTrue(w.interactionWatcherPanel.isInteractionStart);
            // The host peer hangs up the co-host session.
            alice.call("send_resource_notification", MessageBodyBean.getSendDisConnectInteraction(10001, rid[0], 0L, 10002));
            Ui.waitUntil("the hang-up", () -> !w.interactionWatcherPanel.isInteractionStart);
            // The hang-up must end with the interaction-stopped toast.
            assertEquals(w.getString(R.string.interact_stoped), ShadowToast.getTextOfLatestToast());
        }
    }
}
