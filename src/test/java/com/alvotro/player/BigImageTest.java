/*
 * Content is built on Bob's phone with the Media helpers: files are uploaded, resources are made
 * with create, and each resource is posted to group 1. openFromChat then syncs Alice's client,
 * reads the group's latest messages from ChatMessageDao, and lets Utils.openVedioOrLive build the
 * intent that starts BigImageViewActivity. page finds pager pages by the title they show, since
 * the pager only holds the current page and its neighbours as children. longPress holds a touch
 * long enough for a long click. The first test pages back, likes, loads the original and saves it.
 * The second covers an album's first page and CommentListActivity, whose result updates the
 * album's comment count. Server state is checked back through Bob's peer.
 */
package com.alvotro.player;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alvotro.dao.ChatMessageDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.BigImageViewActivity;
import com.alvotro.ui.activity.CommentListActivity;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import static com.alvotro.player.PlayerTest.comment;
import static com.alvotro.player.PlayerTest.text;
import static com.alvotro.testsupport.NjsPeer.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Images and albums of a chat full screen (BigImageViewActivity with BigImageView), opened from Alice's chat the way
 * its list opens a tapped image (Utils.openVedioOrLive with the chat's messages), on images of Bob's phone.
 */
@RunWith(RobolectricTestRunner.class)
public class BigImageTest {

    @Test
    public void pagesToOlderImagesLikesLoadsTheOriginalAndSaves() throws Exception {
        Media.alice();
        NjsPeer bob = Media.bob();
        String older = Media.upload("older.png"), wide = Media.upload("wide.png");
        image(bob, older, 300, false, "Older");
        long rid = image(bob, wide, 1200, true, "Wide");
        ActivityController<BigImageViewActivity> screen = openFromChat(rid);
        BigImageViewActivity big = screen.get();
        ViewPager pager = big.findViewById(R.id.chat_bigimageview_viewpager);
        int count = pager.getAdapter().getCount(), current = pager.getCurrentItem();
        // The tapped image is the last page, and every page before it is an older image from the
        // chat.
        assertEquals(count - 1, current); // the chat's older images put before the tapped one
        View page = page(pager, "Wide");
        // The call is kept only for its check: page throws if no attached page shows "Older".
        page(pager, "Older"); // the page before it (the pager holds the current page and its neighbours)
        ImageView image = page.findViewById(R.id.big_image);
        Ui.waitUntil("the image", () -> page.findViewById(R.id.pb_img_loading).getVisibility() == View.GONE);
        assertEquals("ReusableBitmapDrawable", image.getDrawable().getClass().getSimpleName()); // xUtils loaded it from the server
        // The label is built from the file_size that image() sent, Media.PNG.length, so the
        // expected text depends on that array's length.
        Ui.waitUntil("the original's size", () -> text(page, R.id.tv_original).equals("  原图70B"));

        // A long press shows the save bar, which holds the like and save controls used below.
        longPress(image);
        assertEquals(View.VISIBLE, page.findViewById(R.id.rl_save).getVisibility());
        // Likes toggle: the first tap counts 1 on both screen and server, and the second hides the
        // count again and brings the server back to 0.
        page.findViewById(R.id.ll_thumbup).performClick();
        Ui.waitUntil("the like", () -> text(page, R.id.tv_thumbup).equals("1"));
        assertEquals(1, bob.resource(rid).getIntValue("thumbup_count"));
        page.findViewById(R.id.ll_thumbup).performClick();
        Ui.waitUntil("the unlike", () -> page.findViewById(R.id.tv_thumbup).getVisibility() == View.GONE);
        assertEquals(0, bob.resource(rid).getIntValue("thumbup_count"));

        // The original button hides at once, but saving is enabled only after the original has
        // loaded.
        page.findViewById(R.id.tv_original).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.tv_original).getVisibility());
        Ui.waitUntil("the original", () -> page.findViewById(R.id.tv_save).isEnabled());
        page.findViewById(R.id.tv_save).performClick();
        // The saved name is the last path segment of the uploaded URL, so a URL ending in
        // "/abc.png" is saved as abc.png in public DCIM.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), wide.substring(wide.lastIndexOf('/') + 1));
        Ui.waitUntil("the saved file", () -> page.findViewById(R.id.iv_save_finished).getVisibility() == View.VISIBLE);
        // The saved bytes must be exactly the uploaded PNG, so the original was saved, not a
        // scaled copy.
        assertArrayEquals(Media.PNG, Files.readAllBytes(saved.toPath()));

        // An unchanged page count shows that the request for older images added nothing.
        pager.setCurrentItem(0); // the first page asks the chat for still older images: all came at the start
        assertEquals(count, pager.getAdapter().getCount());
        // The bitmap is taken before destroy so that its recycled state can be checked after the
        // screen is gone.
        Bitmap cached = ((BitmapDrawable) image.getDrawable()).getBitmap();
        screen.pause().stop().destroy();
        assertFalse(cached.isRecycled()); // the screen lets its images go, but xUtils keeps them for the next one
    }

    @Test
    public void anAlbumsCommentsAreReadAddedRepliedAndDeleted() throws Exception {
        Media.alice();
        NjsPeer bob = Media.bob();
        String cover = Media.upload("cover.png");
        // Type 9 makes the album's cover resource. Each extra image is its own type 1 resource,
        // and the list of them goes as a JSON string in the screenshot_link of the type 38 post.
        long rid = bob.create(json("resource_type", 9, "link", cover, "title", "Trip"));
        JSONArray more = new JSONArray();
        for (String name : new String[]{"a.png", "b.png"}) {
            String url = Media.upload(name);
            more.add(json("rid", bob.create(json("resource_type", 1, "link", url)), "content", url, "width", 300, "height", 300));
        }
        Media.post(bob, json("type", 38, "gid", 1, "resource_id", rid, "content", cover, "title", "Trip",
                "width", 300, "height", 300, "screenshot_link", more.toJSONString()));
        // One comment before opening, so the album's count is expected to read 1.
        Media.comment(bob, rid, "first!");
        BigImageViewActivity big = openFromChat(rid).get();
        ViewPager pager = big.findViewById(R.id.chat_bigimageview_viewpager);
        View first = page(pager, "Trip");
        assertEquals(View.VISIBLE, first.findViewById(R.id.bigimage_first_layout).getVisibility());
        assertEquals("2张", text(first, R.id.bigimage_first_count));
        assertEquals(3, ((ViewGroup) big.findViewById(R.id.image_package_point_layout)).getChildCount());
        Ui.waitUntil("the comment count", () -> text(first, R.id.bigimage_comment_count).equals("1"));

        first.findViewById(R.id.bigimage_first_layout).performLongClick();
        first.findViewById(R.id.bigimage_comment_layout).performClick();
        // The comment screen is started for a result with the album's rid and its creator, Bob's
        // uid 10002.
        ShadowActivity.IntentForResult toComments = shadowOf(big).getNextStartedActivityForResult();
        assertEquals(rid, toComments.intent.getLongExtra("rid", 0));
        assertEquals(10002, toComments.intent.getLongExtra("creatorUid", 0));
        // The comment screen is built from the same intent the album screen started, so it gets
        // the same extras.
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, toComments.intent).setup().get();
        ListView list = comments.findViewById(R.id.comments_list);
        Ui.waitUntil("the comments", () -> list.getAdapter() != null);
        assertEquals("first!", comment(list, 0));

        EditText input = comments.findViewById(R.id.chat_inputview);
        input.setText("lovely");
        comments.findViewById(R.id.bt_send).performClick();
        Ui.waitUntil("Alice's comment", () -> list.getAdapter().getCount() == 2);
        // The newest comment is at row 0, which pushes Bob's "first!" down to row 1 for the tap
        // below.
        assertEquals("lovely", comment(list, 0)); // a comment, not a reply to anybody
        list.performItemClick(null, 1, 0); // tap Bob's
        // Tapping a row makes the next send a reply to that row's author; the hint names the
        // author, and the reply is shown with the "@Bob:" prefix.
        assertEquals("@Bob", input.getHint().toString());
        input.setText("thanks");
        comments.findViewById(R.id.bt_send).performClick();
        Ui.waitUntil("the reply", () -> list.getAdapter().getCount() == 3);
        assertEquals("@Bob:thanks", comment(list, 0));

        // Clearing the recorded dialogs first means a null latest dialog below proves that the
        // long press opened none.
        ShadowDialog.reset();
        // The rows are now 0 "@Bob:thanks", 1 "lovely" and 2 "first!".
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0); // Bob's: not Alice's to delete
        assertNull(ShadowDialog.getLatestDialog());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0); // her "lovely"
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_longclick_delete).performClick();
        Ui.waitUntil("the delete", () -> list.getAdapter().getCount() == 2);
        // Two comments are left on the server: replyer uid 0 marks the one that answers nobody,
        // and 10002 marks the reply to Bob.
        JSONArray left = bob.call("get_resource_comments", json("rid", rid)).getJSONObject("body").getJSONArray("comments");
        assertEquals(2, left.size());
        assertEquals(0, left.getJSONObject(0).getJSONObject("replyer").getIntValue("uid"));
        assertEquals(10002, left.getJSONObject(1).getJSONObject("replyer").getIntValue("uid"));

        // The comment screen sets RESULT_OK. Handing that result to the album screen makes it
        // reload, after which the count of "first!" plus the reply reads 2.
        assertEquals(Activity.RESULT_OK, shadowOf(comments).getResultCode());
        shadowOf(big).receiveResult(toComments.intent, Activity.RESULT_OK, null);
        Ui.waitUntil("the album's new count", () -> text(first, R.id.bigimage_comment_count).equals("2"));
    }

    /** Bob's phone shares an image to group 1 (Alice's chat); returns its rid. */
    static long image(NjsPeer bob, String url, int width, boolean original, String title) {
        // The resource is created first and its rid is then posted to group 1 as a type 2 message.
        // Every image gets height 600, and file_size is always the length of Media.PNG.
        long rid = bob.create(json("resource_type", 1, "link", url, "width", width, "height", 600,
                "is_original_image", original, "file_size", Media.PNG.length));
        Media.post(bob, json("type", 2, "gid", 1, "resource_id", rid, "content", url, "link", url, "title", title,
                "width", width, "height", 600));
        return rid;
    }

    /** Alice's chat syncs, and she taps the message of this resource in it. */
    static ActivityController<BigImageViewActivity> openFromChat(long rid) {
        // An array is used so the callback lambda can set the flag, which waitUntil then polls.
        boolean[] synced = {false};
        NJSWrapper.getSingleton().controllerStartSyncing((err, data) -> synced[0] = true);
        Ui.waitUntil("the sync", () -> synced[0]);
        ArrayList<ChatMessage> shown = new ArrayList<>();
        // The list handed to openVedioOrLive is the DAO's result. Its first entry must be this
        // resource's message, or the assertion stops the test.
        for (ChatMessage m : new ChatMessageDao(10001, 1).getLatestMessages(1)) {
            shown.add(m);
        }
        assertEquals(rid, shown.get(0).getResourceId());
        // The intent that openVedioOrLive starts from a plain Activity is read back from that
        // activity's shadow and used to build the full-screen screen.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.openVedioOrLive(chat, new Handler(), shown.get(0), shown);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        return Robolectric.buildActivity(BigImageViewActivity.class, intent).setup();
    }

    /** The pager's page that shows the image or album of this title. */
    static View page(ViewPager pager, String title) {
        // Only attached pages are searched: an image shows its title in tv_tile, and the first
        // page of an album shows it in bigimage_first_title.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (title.equals(text(page, R.id.tv_tile)) || title.equals(text(page, R.id.bigimage_first_title))) {
                return page;
            }
        }
        throw new AssertionError("no page " + title);
    }

    static void longPress(View v) {
        // The down event, then one second of main-looper time so the long-press timeout fires,
        // then the up event with the same down time at t + 1000.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
    }
}
