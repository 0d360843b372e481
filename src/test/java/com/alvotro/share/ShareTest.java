/*
 * Drives a chat's share list end to end under Robolectric. A peer session creates a video resource
 * and posts it to group 1, then the app logs in and opens that chat. The share helper repeats the
 * long-press, forward and list-item path for each entry, so every check reads only the newest
 * dialog, toast, started intent, clipboard clip or WebView URL that the tap produced. The umeng
 * entries, SMS and copy-link must all receive one text, built from the title, the play page
 * address, the file link and the resource id. The first entry instead posts the video into a
 * chosen group, which is checked from a third session's history.
 */
package com.alvotro.share;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.ChatMessage;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.vcloud.R;
import com.umeng.socialize.controller.UMServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a chat's video (ShareUtils' "share to where" list): the umeng platforms, SMS, the link, in-app groups. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String LINK = "http://pfs.test.streamapp.example:18080/files/trip.mp4";
    private static final String SHOT = "http://pfs.test.streamapp.example:18080/files/trip.jpg";

    /** Alice long-presses Bob's video in the chat, taps 分享, and picks this entry of the list. */
    private static void share(ChatActivity chat, int item) {
        ListView list = chat.findViewById(R.id.chat_listview);
        // The video is the newest message, so it sits in the adapter's last row; getView with a
        // null convertView builds a fresh row, which is enough to reach its long-click view.
        int row = list.getAdapter().getCount() - 1;
        View video = list.getAdapter().getView(row, null, list).findViewById(R.id.chat_video_click_view_left);
        video.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat_longclick_transpond).performClick();
        // Clearing the shadow's record first means the wait below can only pass on the list this
        // tap opens, not on the one left by the previous call.
        ShadowAlertDialog.reset();
        Ui.waitUntil("the share list", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Gives the chosen entry's handler time to post its toast, intent, clip or page before the
        // caller reads them.
        Ui.settle(100);
    }

    @Test
    public void sharesAChatVideoEverywhere() {
        // The server keeps state across tests, so it is reset once it is sure to be running.
        StandInServer.ensureStarted();
        StandInServer.reset();
        long rid;
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // The returned id is what the chat message carries and what the test later matches,
            // both in the adapter and in group history.
            rid = bob.create(NjsPeer.json("resource_type", 4, "title", "Trip", "link", LINK, "file_size", 1000, "screenshot_link", SHOT));
            bob.call("send_chat", NjsPeer.json("message", NjsPeer.json("type", 4, "gid", 1, "title", "Trip", "content", LINK, "link", LINK,
                    "screenshot_link", SHOT, "resource_id", rid, "send_time", System.currentTimeMillis())));
        }
        // The sending session is already closed here, so the message is waiting on the server when
        // the app logs in.
        Ui.home("13800000001", "alice123", false);
        ChatActivity chat = Ui.chat(1).get();
        ListView list = chat.findViewById(R.id.chat_listview);
        // Earlier messages may be in the list, so the wait holds until the last item carries this
        // resource id.
        Ui.waitUntil("Bob's video", () -> list.getAdapter().getCount() > 0
                && ((ChatMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getResourceId() == rid);
        // The text every external entry must share is the title, a space, then this address.
        String shareLink = "http://web.test.streamapp.example/mobile/html/vplay_share.html?src=" + LINK + "&rid=" + rid;

        // 新浪, 微信, 朋友圈, QQ, QQ空间: the umeng stand-in shares nothing
        for (int item = 1; item <= 5; item++) {
            share(chat, item);
            assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
            // The text is read straight from the umeng service's field, so it is checked even
            // though the share itself ends in the failure toast.
            String shared = ReflectionHelpers.getField(UMServiceFactory.getUMSocialService("com.alvotro.vcloud"), "mShareContent");
            assertEquals("Trip " + shareLink, shared);
        }
        share(chat, 6); // 短信
        // getNextStartedActivity consumes the intent, so the SMS intent is read exactly once.
        Intent sms = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " smsto: Trip " + shareLink, sms.getAction() + " " + sms.getDataString() + " " + sms.getStringExtra("sms_body"));
        share(chat, 7); // 复制链接
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shareLink, clip.getPrimaryClip().getItemAt(0).getText().toString());

        share(chat, 0); // 视介好友: the group picker page over the chat
        WebView picker = (WebView) ((android.view.ViewGroup) chat.findViewById(R.id.share_groups_list)).getChildAt(0);
        // Robolectric never calls onPageFinished by itself, so it is called by hand with the last
        // loaded URL; that is what makes the shell push the group list into the picker.
        shadowOf(picker).getWebViewClient().onPageFinished(picker, shadowOf(picker).getLastLoadedUrl());
        Ui.settle(200);
        String groups = shadowOf(picker).getLastLoadedUrl();
        // The group data arrives as a javascript: call with a JSON array, and group 1 must be in
        // it.
        assertTrue(groups, groups.startsWith("javascript:setGroupData([{") && groups.contains("\"gid\":1,"));
        Object bridge = shadowOf(picker).getJavascriptInterface("AndroidLive");
        // The bridge is called as the page would, with a JSON array of the chosen gids.
        ReflectionHelpers.callInstanceMethod(bridge, "confirmSelectShareGroups", ReflectionHelpers.ClassParameter.from(String.class, "[1]"));
        try (NjsPeer carol = new NjsPeer("852+91234567")) {
            // Done once group 1's history holds a message created by uid 10001 that carries the
            // same resource id.
            Ui.waitUntil("the share in group 1", () -> carol.history(1).stream().map(o -> (JSONObject) o)
                    .anyMatch(o -> o.getJSONObject("creator").getLongValue("uid") == 10001 && o.getLongValue("resource_id") == rid));
        }
        Ui.waitUntil("the picker to hide", () -> chat.findViewById(R.id.id_share_group).getVisibility() == View.GONE);
    }
}
