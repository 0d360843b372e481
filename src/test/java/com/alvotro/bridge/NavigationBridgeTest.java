/*
 * Checks the "Android" bridge calls that leave the page: the screens they start, with the extras
 * the Intents carry, and the callbacks the page gets back. The first test covers a page URL
 * resolved under the app's asset pages, chat, resource and live players, mail and SMS apps, the
 * keyboard, the text size dialog, and the login screen. The second covers live news passed through
 * JsApiManagement to a registered handler, comments on a resource that reach the page, and the
 * picture viewer opened for several images or one.
 */
package com.alvotro.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.alvotro.entity.LiveInfoData;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.BigImageViewActivity;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.NewPlayerActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.vcloud.ui.commond.JsApiHandler;
import com.alvotro.vcloud.ui.commond.JsApiManagement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bridge "Android": the page opens screens, other apps, and the live and picture screens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationBridgeTest {

    private static Intent next(Activity screen, Class<?> expected) {
        // Takes the oldest start the screen recorded; if there is none, the class check throws
        // before any comparison.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void pageOpensScreensAndApps() {
        MainActivity main = Pages.loggedIn();
        PlainWebPageActivity page = Pages.page(main, PlainWebPageActivity.class, "my/news.html");
        WebView web = Pages.webView(page);
        JavascriptInterfaceObject android = Pages.bridge(page, "Android");

        android.openWebPage("setting.html?uid=10001");
        PlainWebPageActivity setting = Pages.open(PlainWebPageActivity.class, next(page, PlainWebPageActivity.class));
        // A relative page name is loaded from the asset folder for mobile HTML pages, with its
        // query kept.
        assertEquals("file:///android_asset/WebContent/mobile/html/setting.html?uid=10001", Ui.lastUrl(Pages.webView(setting)));

        android.openChat("{\"gid\":1}");
        assertEquals(1L, next(page, ChatActivity.class).getLongExtra("gid", 0));
        android.openResource("7");
        assertEquals(7L, next(page, NewPlayerActivity.class).getLongExtra("rid", 0));
        android.openLive("/mobile/html/vplay.html?url=http%3A%2F%2Fx%2Flive.m3u8&rid=8&tag=2");
        // openLive takes the rid from the rid=8 parameter of the page URL it is given.
        assertEquals(8L, next(page, NewPlayerActivity.class).getLongExtra("rid", 0));

        android.emailAddress("bob@example.com");
        assertEquals("mailto:bob@example.com", shadowOf(page).getNextStartedActivity().getDataString());
        android.sendMSGToContact("{\"telephone\":\"13800000002\",\"message\":\"hi\"}", "sent");
        Intent sms = shadowOf(page).getNextStartedActivity();
        // The SMS check joins action, smsto: data and body into one string so that one assertion
        // covers all three.
        assertEquals(Intent.ACTION_SENDTO + " smsto:13800000002 hi", sms.getAction() + " " + sms.getDataString() + " " + sms.getStringExtra("sms_body"));
        assertEquals("javascript:sent(null,null)", Ui.lastUrl(web));

        android.showKeyboard();
        assertTrue(shadowOf((InputMethodManager) page.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        android.showChangeTextSizeView();
        Ui.lastUrl(web);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        android.doLogin("toLogin");
        Intent login = next(page, LoginActivity.class);
        // doLogin asks LoginActivity for tab 1 and also calls the page back with an empty result.
        assertEquals(1, login.getIntExtra("tabIndexClicked", 0));
        assertEquals("javascript:toLogin(null,null)", Ui.lastUrl(web));
    }

    @Test
    public void pageFollowsALiveAndShowsPictures() {
        MainActivity main = Pages.loggedIn();
        PlainWebPageActivity page = Pages.page(main, PlainWebPageActivity.class, "live_info.html");
        JavascriptInterfaceObject android = Pages.bridge(page, "Android");

        // the live's page and the player's page hand the live's news to the live screen, and get the viewers' comments
        List<Object[]> toLive = new ArrayList<>();
        // Records each API name with only the first data item, which is what the assertions below
        // read.
        JsApiHandler liveScreen = (api, data) -> toLive.add(new Object[]{api, data[0]});
        JsApiManagement.registerCaller(liveScreen);
        android.updateLiveInfo("{\"title\":\"Now live\",\"thumbupCount\":2}");
        android.onClickThumbup(1);
        // Unregistered before the checks, so the handler is not left registered if an assertion
        // fails.
        JsApiManagement.unRegisterCaller(liveScreen);
        assertEquals("Now live", ((LiveInfoData) toLive.get(0)[1]).title);
        // The thumb-up API carries the count that the page passed, here 1.
        assertEquals(JsApiManagement.ApiName.CLICK_THUMB_UP + " 1", toLive.get(1)[0] + " " + toLive.get(1)[1]);
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            long rid = bob.create(NjsPeer.json("title", "Bob's live", "resource_type", 7));
            // The info callback answers the subscription; news callbacks come later, as the server
            // sends notifications for the rid.
            android.openResourceNotification(10001, rid, "info", "news");
            Ui.callback(Pages.webView(page), "javascript:info(null,{");
            // A comment sent by uid 10002 on the resource reaches the page through the news
            // callback.
            bob.call("send_resource_notification", NjsPeer.json("rid", rid, "comment", NjsPeer.json("content", "Nice!")));
            assertTrue(Ui.callback(Pages.webView(page), "javascript:news(null,").contains("Nice!"));
        }

        android.showImages(1, "[{\"original_url\":\"http://x/a.jpg\",\"width\":400,\"height\":300},"
                + "{\"original_url\":\"http://x/b.jpg\",\"width\":1800,\"height\":900}]");
        Intent images = next(page, BigImageViewActivity.class);
        // showImages keeps the start position and passes every image in the array to the viewer.
        assertEquals(1, images.getIntExtra("position", 0));
        assertEquals(2, images.getParcelableArrayListExtra("bigImagedata").size());
        Ui.settle(1100);
        android.showImage("{\"original_url\":\"http://x/a.jpg\"}");
        // A single image opens the viewer with a list of one.
        assertEquals(1, next(page, BigImageViewActivity.class).getParcelableArrayListExtra("bigImagedata").size());
    }
}
