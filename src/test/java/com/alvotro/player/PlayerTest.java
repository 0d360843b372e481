/*
 * Tests the video player logged in as Alice, on resources that Bob's peer creates. open() launches
 * NewPlayerActivity by rid and waits for the details header. start() fires the surface callbacks
 * that Robolectric never fires, so AlvotroPlayerView gets its VPlayer. The tests then drive the
 * controls with clicks and read results from the player's state, window flags, private fields and
 * the server. rotate() and fullScreen() follow the turn to landscape and back. text(), comment()
 * and open() are also used by the package's other tests, and own() creates resources as Alice
 * through the app's ResourceManager.
 */
package com.alvotro.player;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.MessageTypeDefine;
import com.alvotro.entity.Resource;
import com.alvotro.player.VPlayer;
import com.alvotro.sbm.ResourceManager;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.NewPlayerActivity;
import com.alvotro.ui.view.AlvotroPlayerView;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.alvotro.testsupport.NjsPeer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The player (NewPlayerActivity with AlvotroPlayerView) logged in as Alice, on videos of Bob's phone, over the native
 * stand-in player (it keeps state and position, sends no notices and reports a duration of 0).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The player is expected to hand exactly this URL to VPlayer.
     */
    private static final String LINK = Media.PHP + "files/trip.mp4";

    @Test
    public void playsPausesSeeksAndTurnsAVideoOpenedByItsRid() {
        Media.alice();
        NjsPeer bob = Media.bob();
        // 640 by 360 makes the video landscape, which the full-screen turn below relies on.
        long rid = bob.create(json("resource_type", 2, "title", "Bob's trip", "link", LINK,
                "screenshot_width", 640, "screenshot_height", 360));
        Media.comment(bob, rid, "first!");
        ActivityController<NewPlayerActivity> screen = open(rid);
        NewPlayerActivity player = screen.get();
        ListView list = player.findViewById(R.id.player_comment_list);
        assertEquals("Bob", text(list, R.id.player_name));
        assertEquals(2, list.getAdapter().getCount()); // the details header and Bob's comment

        // Before start() no VPlayer exists.
        VPlayer vp = start(player);
        assertEquals(LINK, ReflectionHelpers.getField(player.findViewById(R.id.vp_view), "mPlayUrl"));
        assertEquals(VPlayer.VP_STATE_READY, vp.GetState()); // prepared; Play waits for the native "loaded" notice
        // The wake lock is held while the player is ready or playing and is released on pause.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ImageView play = player.findViewById(R.id.iv_play);
        // Each tap toggles between paused and playing. The icon shows the next action: play_start
        // while paused, pause while playing.
        play.performClick();
        assertEquals(VPlayer.VP_STATE_PAUSED, vp.GetState());
        assertEquals(R.drawable.play_start, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        play.performClick();
        assertEquals(VPlayer.VP_STATE_PLAYING, vp.GetState());
        assertEquals(R.drawable.pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        SeekBar bar = player.findViewById(R.id.seekbar_vert);
        // setProgress fires no tracking callbacks, so onStopTrackingTouch is called directly. On
        // the default 0 to 100 range, 50 seeks to 0.5 × duration, which is 0 here, hence the delta
        // of 0.
        bar.setProgress(50);
        ((AlvotroPlayerView) player.findViewById(R.id.vp_view)).onStopTrackingTouch(bar);
        assertEquals(vp.GetDuration() * 0.5, vp.GetCurrentPosition(), 0); // half the duration (0 from the stand-in)

        // full screen of a landscape video turns the screen; Android then rotates it
        player.findViewById(R.id.iv_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // Robolectric does not rotate on request, so rotate() applies the qualifier and the
        // configuration change itself.
        rotate(screen, "land");
        assertEquals(View.GONE, player.findViewById(R.id.player_bottom).getVisibility());
        assertTrue(fullScreen(player));
        assertEquals(View.VISIBLE, player.findViewById(R.id.seekbar_hori).getVisibility());
        player.onBackPressed(); // back first turns it upright
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        rotate(screen, "port");
        assertEquals(View.VISIBLE, player.findViewById(R.id.player_bottom).getVisibility());
        assertFalse(fullScreen(player));
        assertFalse(player.isFinishing());
        // The second back, now upright and not full screen, finishes the activity and stops the
        // player.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals(VPlayer.VP_STATE_STOPPED, vp.GetState()); // freed once the native end notice comes
    }

    @Test
    public void aVerticalReplayFromChatGoesFullScreenInPlace() {
        Media.alice();
        String replay = "http://cdn.stm02.test.streamapp.example:8008/upl/5f1e/live.m3u8?v=2.0";
        // 360 by 640 makes this video portrait.
        long rid = Media.bob().create(json("resource_type", 7, "tag", 3, "screen_mode", "1", "title", "Live",
                "link", replay, "screenshot_width", 360, "screenshot_height", 640));
        ChatMessage stopped = new ChatMessage();
        stopped.setType(MessageTypeDefine.LIVE_STOP);
        stopped.setResourceId(rid);
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        // The message is built locally and passed with a null list, so only its type and rid lead
        // openVedioOrLive to the player.
        Utils.openVedioOrLive(chat, new Handler(), stopped, null);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        NewPlayerActivity player = Robolectric.buildActivity(NewPlayerActivity.class, intent).setup().get();
        // The intent comes from openVedioOrLive, not from open(), so the wait for the header title
        // is done here.
        Ui.waitUntil("the replay", () -> "Live".equals(text(player.findViewById(R.id.player_comment_list), R.id.player_title)));
        VPlayer vp = start(player);
        AlvotroPlayerView view = player.findViewById(R.id.vp_view);
        assertEquals(replay, ReflectionHelpers.getField(view, "mPlayUrl"));
        // The view rotates the picture by 90 degrees for this replay.
        assertEquals(90, view.rotationAngle);
        assertEquals(VPlayer.VP_STATE_READY, vp.GetState());

        int upright = player.getRequestedOrientation();
        player.findViewById(R.id.iv_fullscreen).performClick();
        assertTrue(view.isFull);
        assertTrue(fullScreen(player));
        assertEquals(View.GONE, player.findViewById(R.id.player_bottom).getVisibility());
        // A vertical video goes full screen without asking for a new orientation.
        assertEquals(upright, player.getRequestedOrientation()); // no turn
        // The first back only leaves full screen; the activity stays open.
        player.onBackPressed();
        assertFalse(view.isFull);
        assertFalse(fullScreen(player));
        assertFalse(player.isFinishing());
    }

    @Test
    public void likesFollowsEditsTheTitleAndReports() {
        Media.alice();
        NjsPeer bob = Media.bob();
        long rid = bob.create(json("resource_type", 2, "title", "Bob's trip", "link", LINK));
        NewPlayerActivity player = open(rid).get();
        TextView thumbs = player.findViewById(R.id.player_thumb_count);
        // Each toggle is checked both in the label and in thumbup_count read through Bob's peer.
        player.findViewById(R.id.ll_thumb).performClick();
        Ui.waitUntil("the like", () -> "1".equals(thumbs.getText().toString()));
        assertEquals(1, bob.resource(rid).getIntValue("thumbup_count"));
        player.findViewById(R.id.ll_thumb).performClick();
        Ui.waitUntil("the unlike", () -> "0".equals(thumbs.getText().toString()));
        assertEquals(0, bob.resource(rid).getIntValue("thumbup_count"));

        // The follow button is in the list's header, so it is looked up there.
        TextView follow = player.findViewById(R.id.player_comment_list).findViewById(R.id.bt_follow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // The test compares with this starting value, not a fixed number, because the count
        // depends on earlier tests.
        int trackers = bob.resource(rid).getIntValue("tracker_count"); // of Bob's public group
        follow.performClick();
        Ui.waitUntil("the follow", () -> "已关注".equals(follow.getText().toString()));
        assertEquals(trackers + 1, bob.resource(rid).getIntValue("tracker_count"));
        follow.performClick();
        Ui.waitUntil("the unfollow", () -> "关注".equals(follow.getText().toString()));
        assertEquals(trackers, bob.resource(rid).getIntValue("tracker_count"));

        player.findViewById(R.id.iv_report).performClick();
        Ui.waitUntil("the report", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));

        // Alice's own video, made by the app's create_resource: only its owner may retitle it
        long mine = own("Mine", 0);
        NewPlayerActivity ownPlayer = open(mine).get();
        ListView list = ownPlayer.findViewById(R.id.player_comment_list);
        // The follow button is hidden on her own resource.
        assertEquals(View.GONE, list.findViewById(R.id.bt_follow).getVisibility());
        EditText title = list.findViewById(R.id.player_title);
        // A long press on the title makes it editable. Saving sends the new title and makes the
        // field unfocusable again.
        title.performLongClick();
        assertTrue(title.isFocusable());
        title.setText("Mine, retitled");
        list.findViewById(R.id.player_title_save).performClick();
        // Bob's peer reads the resource by rid to confirm that the server has the new title.
        Ui.waitUntil("the new title", () -> "Mine, retitled".equals(bob.resource(mine).getString("title")));
        assertFalse(title.isFocusable());
    }

    @Test
    public void sharesOwnVideoToPlatformsGroupsAndTheLink() {
        // Starts logged out so that Ui.home performs a full login through the home screen.
        Media.loggedOut();
        Ui.home("13800000001", "alice123", false); // the home's sync gives the app Alice's groups
        long rid = own("Mine to share", 2048);
        NewPlayerActivity player = open(rid).get();
        // try-with-resources closes Bob's peer when the block ends; the peer reads group 1's
        // history to count shares.
        try (NjsPeer bob = Media.bob()) {
            // the player view's own share grid: the link, then the group picker
            player.findViewById(R.id.tv_share).performClick();
            GridView grid = player.findViewById(R.id.gv_share);
            // Position and id are both the SHARE_ID constant. The link item copies a URL ending in
            // rid= plus the rid to the clipboard.
            grid.performItemClick(null, AlvotroPlayerView.SHARE_ID_LINK, AlvotroPlayerView.SHARE_ID_LINK);
            ClipboardManager clip = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
            assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().endsWith("rid=" + rid));
            grid.performItemClick(null, AlvotroPlayerView.SHARE_ID_WB, AlvotroPlayerView.SHARE_ID_WB);
            // The WB item opens the group picker, a WebView. Its "AndroidLive" interface is called
            // with "[1]", a JSON array of chosen group ids, the same call the page would make.
            WebView picker = (WebView) ((ViewGroup) player.findViewById(R.id.share_groups_list)).getChildAt(0);
            ReflectionHelpers.callInstanceMethod(shadowOf(picker).getJavascriptInterface("AndroidLive"), "confirmSelectShareGroups",
                    ReflectionHelpers.ClassParameter.from(String.class, "[1]"));
            // Each group share adds one message in group 1 from uid 10001 with this resource_id,
            // so the count goes from 1 to 2.
            Ui.waitUntil("the video in group 1", () -> shared(bob, rid) == 1);

            // the share button under the player: a platform (the share stand-in shares nothing), then the groups
            player.findViewById(R.id.player_share).performClick();
            player.findViewById(R.id.iv_weixin_share).performClick();
            // The platform share fails with a "share failed" toast and posts nothing, so the count
            // stays at 1 until the next group share.
            Ui.waitUntil("the platform share", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
            player.findViewById(R.id.player_share).performClick();
            player.findViewById(R.id.iv_alvotro_share).performClick();
            player.findViewById(R.id.iv_group_all_select_iv).performClick();
            player.findViewById(R.id.submit_share_group_tv).performClick();
            Ui.waitUntil("the video in group 1 again", () -> shared(bob, rid) == 2);
        }
    }

    @Test
    public void readsAddsRepliesAndDeletesCommentsOnThePanel() {
        Media.alice();
        NjsPeer bob = Media.bob();
        long rid = bob.create(json("resource_type", 2, "title", "Bob's trip", "link", LINK));
        Media.comment(bob, rid, "first!");
        NewPlayerActivity player = open(rid).get();
        ListView list = player.findViewById(R.id.player_comment_list);
        EditText input = player.findViewById(R.id.chat_inputview);
        input.setText("nice");
        player.findViewById(R.id.bt_send).performClick();
        // The header's comment count changing is the sign that the list reloaded.
        Ui.waitUntil("Alice's comment", () -> "2".equals(text(list, R.id.player_tv_comment)));
        // Position 0 is the details header, so comments start at 1.
        assertEquals("nice", comment(list, 1)); // newest first
        assertEquals("first!", comment(list, 2));

        // Position 2 is Bob's "first!" below Alice's "nice". Tapping it makes the next comment a
        // reply, shown by the @Bob hint.
        list.performItemClick(null, 2, 0); // tap Bob's comment: reply to him
        assertEquals("@Bob", input.getHint().toString());
        input.setText("thanks");
        player.findViewById(R.id.bt_send).performClick();
        Ui.waitUntil("the reply", () -> "3".equals(text(list, R.id.player_tv_comment)));
        assertEquals("@Bob:thanks", comment(list, 1));

        ShadowDialog.reset();
        // After the reply the rows are 1 "@Bob:thanks", 2 "nice" and 3 "first!".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 0); // Bob's: not Alice's to delete
        assertNull(ShadowDialog.getLatestDialog());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0); // her "nice"
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_longclick_delete).performClick();
        Ui.waitUntil("the delete", () -> "2".equals(text(list, R.id.player_tv_comment)));
        // The server lists oldest first: "first!", then the reply whose replyer is Bob (10002).
        JSONArray left = bob.call("get_resource_comments", json("rid", rid)).getJSONObject("body").getJSONArray("comments");
        assertEquals(2, left.size());
        assertEquals("first!", left.getJSONObject(0).getString("content"));
        assertEquals(10002, left.getJSONObject(1).getJSONObject("replyer").getIntValue("uid"));
    }

    @Test
    public void aResourceTheServerNoLongerHasSaysSo() {
        Media.alice();
        // Logged in, the unknown rid is reported as deleted ("this video has been deleted"),
        // unlike the logged-out player's load-failure toast.
        Robolectric.buildActivity(NewPlayerActivity.class, Media.player(424242)).setup();
        Ui.waitUntil("the answer", () -> "该视频已被删除".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A video of Alice's own, made by the app's create_resource; returns its rid. */
    static long own(String title, long fileSize) {
        // Created through the app's ResourceManager, so the logged-in user is the creator. The
        // link is LINK, so it plays the same file as Bob's videos.
        Resource own = new Resource();
        own.setResourceType(2);
        own.setTitle(title);
        own.setLink(LINK);
        own.setFileSize(fileSize);
        JSONObject body = new JSONObject();
        body.put("resource", own);
        long[] rid = {0};
        // The callback reads rid from the response body. Until it runs, rid[0] stays 0, which the
        // wait treats as not done.
        new ResourceManager().createResource(body, (err, data) -> rid[0] = data.getBody().getLongValue("rid"));
        Ui.waitUntil("Alice's video", () -> rid[0] != 0);
        return rid[0];
    }

    /** How many times Alice's app has posted this resource in group 1, as its members see it. */
    static long shared(NjsPeer member, long rid) {
        // Counts group 1 messages whose resource_id matches and whose creator is uid 10001. For
        // example, one share of this video plus Alice's post of another resource counts 1.
        return member.history(1).stream().map(o -> (JSONObject) o)
                .filter(o -> o.getLongValue("resource_id") == rid && o.getJSONObject("creator").getLongValue("uid") == 10001).count();
    }

    /** Opens the player on a resource and waits until it shows it. */
    static ActivityController<NewPlayerActivity> open(long rid) {
        // setup() runs create, start and resume. A header count of 1 is taken to mean the resource
        // and its comments have loaded.
        ActivityController<NewPlayerActivity> screen = Robolectric.buildActivity(NewPlayerActivity.class, Media.player(rid)).setup();
        ListView list = screen.get().findViewById(R.id.player_comment_list);
        Ui.waitUntil("the resource and its comments", () -> list.getHeaderViewsCount() == 1);
        return screen;
    }

    /** Android creates the player's surface once it shows (Robolectric never does); returns the player it starts. */
    static VPlayer start(NewPlayerActivity player) {
        // Every callback on the fake holder gets surfaceCreated, which starts the player; the
        // private mVPlayer field is then read by reflection.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) player.findViewById(R.id.live_player)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return ReflectionHelpers.getField(player.findViewById(R.id.vp_view), "mVPlayer");
    }

    static void rotate(ActivityController<?> screen, String orientation) {
        // "+land" or "+port" adds the orientation qualifier to the current ones. The resulting
        // Configuration is then delivered as a rotation would deliver it.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        screen.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
    }

    static boolean fullScreen(Activity a) {
        // True whenever the FLAG_FULLSCREEN bit is set, whatever the other flag bits are.
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if no
        // view under root has the id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text that the comment row at this list position shows. */
    static String comment(ListView list, int position) {
        // getView with a null convertView inflates a fresh row, so the text is read without
        // scrolling. Positions are the adapter's, so they count any header row: 0 is the player's
        // details header.
        return text(list.getAdapter().getView(position, null, list), R.id.comment_content);
    }
}
