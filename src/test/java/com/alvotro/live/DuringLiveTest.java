/*
 * Robolectric tests of the performer's screen during a live: comments and viewers arriving from a
 * second phone, then the camera, flash, mute and screenshot controls, a co-host request that is
 * accepted and then hung up, and sharing both before and during the live. LiveScreens starts the
 * live and gives its rid. NjsPeer connections act as Bob: they send live messages through
 * send_resource_notification and keep the pushes the server sends back. The viewer and told
 * helpers wrap those two sides. Server-side results, such as the screenshot link or the messages
 * shared to groups, are read through Bob's peer after Ui.runUploads has let the queued uploads
 * run.
 */
package com.alvotro.live;

import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.LiveMessageType;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.util.ShareUtils;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DuringLiveTest {

    @Test
    public void viewersCommentsLikesAndControls() {
        // Every notification below is addressed by this rid, the resource id of the running live.
        PerformerLiveActivity host = LiveScreens.startLive();
        long rid = LiveScreens.rid(host);
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // Bob registers for the live's notifications before sending. His three messages, all
            // from uid 10002, are of the entry, comment and like types.
            bob.call("register_resource_notification", NjsPeer.json("rid", rid));
            bob.call("send_resource_notification", MessageBodyBean.getSendLiveComment(10002, rid, "来了", 0L, LiveMessageType.IN));
            bob.call("send_resource_notification", MessageBodyBean.getSendLiveComment(10002, rid, "hi Alice", 0L, LiveMessageType.COMMENT));
            bob.call("send_resource_notification", MessageBodyBean.getSendLiveComment(10002, rid, "点赞了", 0L, LiveMessageType.LIKES));
            ListView comments = host.findViewById(R.id.lv_interact);
            // Each of the three types becomes one row of the interaction list, so the wait is for
            // exactly three rows.
            Ui.waitUntil("the comments", () -> comments.getAdapter() != null && comments.getAdapter().getCount() == 3);
            RecyclerView viewers = host.findViewById(R.id.rv_audience);
            assertEquals(1, viewers.getAdapter().getItemCount());
            assertEquals("观众2", ((TextView) host.findViewById(R.id.live_audience_num_tv)).getText().toString());
            TextView time = host.findViewById(R.id.tv_live_time);
            // The timer starts at "00:00:00"; once the text changes it is known to be running, and
            // the pattern then bounds the elapsed time to under a minute.
            Ui.waitUntil("the timer to run", () -> !"00:00:00".equals(time.getText().toString()));
            assertTrue(time.getText().toString().matches("00:00:[0-5][0-9]"));
        }
        // Switching the camera reopens it, and ShadowCamera records the id it was last opened
        // with.
        host.findViewById(R.id.iv_swith_camera_in_doing_live).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The flash modes are declared and the flash is set to off before the tap, so the toggle
        // has a supported torch mode to switch to, and the torch result below comes from the
        // toggle.
        Camera.Parameters p = LiveScreens.camera(host).getParameters();
        shadowOf(p).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        LiveScreens.camera(host).setParameters(p);
        host.findViewById(R.id.iv_open_or_close_flashlight_in_doing_living).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, LiveScreens.camera(host).getParameters().getFlashMode());
        host.findViewById(R.id.iv_close_imput_voice_in_doing_live).performClick();
        // Muting is checked through the media engine's private flag, read by reflection.
        assertTrue(LiveScreens.<Boolean>field(host.surfaceViewPanel.mMediaEngine, "mbMute"));
        host.findViewById(R.id.iv_shot_screen_in_doing_live).performClick();
        // The success toast is checked only after one frame has gone through LiveScreens.frames.
        LiveScreens.frames(host, 1);
        assertEquals("截图成功", ShadowToast.getTextOfLatestToast());
        // The settle and runUploads let the screenshot upload finish; the server's record of the
        // live then holds the link under the file server.
        Ui.settle(300);
        Ui.runUploads();
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // String.valueOf turns a link that is not there yet into "null", so the wait keeps
            // polling instead of throwing.
            Ui.waitUntil("the screenshot", () -> String.valueOf(bob.resource(rid).getString("screenshot_link"))
                    .startsWith("http://pfs.test.streamapp.example:18080/files/"));
        }
    }

    /** Bob (with his seed profile picture) joins the room of the live, so the server pushes its messages to him. */
    static NjsPeer viewer(long rid) {
        // Both calls send the same body. The caller owns the returned peer and closes it, as
        // coHostAcceptedAndHungUp does with try-with-resources.
        NjsPeer bob = new NjsPeer("13800000002");
        JSONObject body = NjsPeer.json("rid", rid);
        bob.call("register_resource_notification", body);
        bob.call("resource_notification", body);
        return bob;
    }

    /** Whether the peer was pushed a live message of this type whose first comment matches the pattern. */
    static boolean told(NjsPeer peer, LiveMessageType type, String content) {
        // Goes through every push the peer recorded and skips all but
        // resource_notification_result. Matching uses String.matches, so the pattern must cover
        // the whole content: told(bob, ACCEPTINTERACTION, "10002") is true once a push of that
        // action type has "10002" as the content of its first comment.
        for (JSONObject m : peer.pushes) {
            if (!"resource_notification_result".equals(m.getString("mn"))) {
                continue;
            }
            JSONObject msg = m.getJSONObject("body").getJSONObject("message");
            if (msg.getIntValue("action_type") == type.getValue() && msg.getJSONArray("comments").getJSONObject(0).getString("content").matches(content)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void coHostAcceptedAndHungUp() {
        PerformerLiveActivity host = LiveScreens.startLive();
        long rid = LiveScreens.rid(host);
        host.findViewById(R.id.iv_share_in_doing_living).performClick();
        host.onBackPressed(); // closes only the share panel: the live and its interaction go on
        assertFalse(host.isFinishing());
        // interactionStoped is still false after the panel closes, so Bob's co-host request below
        // still reaches the host.
        assertFalse(host.interactionStoped);
        try (NjsPeer bob = viewer(rid)) {
            // Bob's start request raises the request count on the host's button to "1".
            bob.call("send_resource_notification", MessageBodyBean.getSendStartInteraction(10002, rid, 0L));
            TextView ask = host.findViewById(R.id.iv_interaction);
            Ui.waitUntil("the request", () -> "1".equals(ask.getText().toString()));
            ask.performClick();
            // The settle lets the request list lay out its rows, so getChildAt(0) is Bob's row.
            Ui.settle(300);
            RecyclerView asking = host.findViewById(R.id.rv_want_interact);
            assertEquals("Bob", ((TextView) asking.getChildAt(0).findViewById(R.id.tv_want_to_interact_people_name)).getText().toString());
            asking.getChildAt(0).findViewById(R.id.rl_select_panel).performClick();
            host.findViewById(R.id.tv_start_interact).performClick();
            assertEquals("Bob", ((TextView) host.findViewById(R.id.tv_interaction_username)).getText().toString());
            // The host's acceptance is pushed to Bob with his uid as the comment content.
            Ui.waitUntil("the acceptance", () -> told(bob, LiveMessageType.ACCEPTINTERACTION, "10002"));
            // Bob sends his play URL; the co-host panel's streamId becomes non-zero once his
            // picture is playing.
            bob.call("send_resource_notification", MessageBodyBean.getCreateInteractionPlayUrl(10002, rid, 0L,
                    "http://cdn.stm02.test.streamapp.example:8008/upl/bob/live.m3u8?v=2.0"));
            Ui.waitUntil("Bob's picture", () -> host.performerInteractionPanel.watcherInteractionOne.streamId != 0);
            // Closing takes a confirmation. streamId is back to 0 as soon as the confirm click
            // returns, while the hang-up push to Bob arrives later.
            host.findViewById(R.id.tv_close_iteraction).performClick();
            host.findViewById(R.id.tv_submit_stop_interaction).performClick();
            assertEquals(0, host.performerInteractionPanel.watcherInteractionOne.streamId);
            Ui.waitUntil("the hang-up", () -> told(bob, LiveMessageType.CANCELINTERACTION, "10002"));
        }
    }

    @Test
    public void shareToPlatformAndGroups() {
        // hostScreen gives the performer screen before the live starts, with its start panel, so
        // this share comes before start_live_tv is tapped.
        PerformerLiveActivity host = LiveScreens.hostScreen();
        host.findViewById(R.id.start_panel_share_iv).performClick();
        host.findViewById(R.id.iv_weixin_share).performClick();
        // The thumbnail comes from one frame and is uploaded; the share itself then reports
        // failure, yet thumbUrl already points at the file server.
        LiveScreens.frames(host, 1);
        Ui.settle(300);
        Ui.runUploads();
        Ui.waitUntil("the share", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast())); // the share stand-in shares nothing
        assertTrue(ShareUtils.getInstance(host).getShareData().thumbUrl.startsWith("http://pfs.test.streamapp.example:18080/files/"));
        host.findViewById(R.id.start_live_tv).performClick();
        host.findViewById(R.id.iv_share_in_doing_living).performClick();
        // During the live the share goes only to the app's own groups, with all groups selected
        // before submitting.
        host.findViewById(R.id.iv_alvotro_share_only).performClick();
        host.findViewById(R.id.iv_group_all_select_iv).performClick();
        host.findViewById(R.id.submit_share_group_tv).performClick();
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // Bob's view of the shared messages is read through HostLiveTest.messages, and the
            // wait is for exactly two of them.
            Ui.waitUntil("the shared live", () -> HostLiveTest.messages(bob, 1, 5).size() == 2);
        }
    }
}
