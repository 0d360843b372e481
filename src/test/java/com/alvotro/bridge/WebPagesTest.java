/*
 * Checks the activities that host the H5 pages: which URL each one loads for the configured
 * source, how links and the back key pass through the page's script, and which script calls each
 * screen makes into its page. Assertions read the last URL a WebView was asked to load through
 * Ui.lastUrl, so script calls such as javascript:OnBack() are seen the same way as page loads.
 * Screens are opened through Pages from a logged-in main activity, or through the local page
 * helper when a test must drive the activity's lifecycle itself.
 */
package com.alvotro.bridge;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.top;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.InvitationShareActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.PlainWebPageActivityWitHTitle;
import com.alvotro.ui.activity.ShareGroupMessageActivity;
import com.alvotro.ui.activity.UploadInfoActivity;
import com.alvotro.ui.activity.WebPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that host the H5 pages: where each page comes from, back through the page, their own bridges. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Unlike Pages.page, this returns the ActivityController, so a test can pause, stop, restart
     * or destroy the screen; the URL goes in WebPageActivity.EXTRA_WEB_PAGE_URL.
     */
    private static <T extends Activity> ActivityController<T> page(Activity from, Class<T> screen, String url) {
        return Robolectric.buildActivity(screen, new Intent(from, screen).putExtra(WebPageActivity.EXTRA_WEB_PAGE_URL, url)).setup();
    }

    @Test
    public void pagesComeFromTheAppOrTheServerAsConfigured() throws Exception {
        MainActivity main = Pages.loggedIn();
        assertTrue(top.mAppConfig.isLoadLocal); // the test configuration's default: the pages bundled with the app
        PlainWebPageActivity info = Pages.page(main, PlainWebPageActivity.class, "info.html");
        WebView web = Pages.webView(info);
        // With local loading, a bare name such as info.html resolves under the bundled
        // WebContent/mobile/html folder in the assets.
        assertEquals("file:///android_asset/WebContent/mobile/html/info.html", Ui.lastUrl(web));
        // a link to another site opens in the browser; the app's own pages stay in the app
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/WebContent/mobile/html/my/news.html"));
        // For an outside link, shouldOverrideUrlLoading returns true and the screen starts an
        // activity whose data is that URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/a.html"));
        assertEquals("http://example.com/a.html", shadowOf(info).getNextStartedActivity().getDataString());

        // a tester's app_config.json asks for the server's pages
        File config = new File(Environment.getExternalStorageDirectory(), "alvotro/app_config.json");
        // The config's data array turns on the test-user flag and sets isLoadLocal to false; a
        // fresh login follows, so the pages below are opened under the new setting.
        Files.write(config.toPath(), "{\"data\":[{\"forTestUser\":true},{\"isLoadLocal\":false}]}".getBytes(StandardCharsets.UTF_8));
        main = Pages.loggedIn();
        String server = top.mAppConfig.getServerUrl();
        // Server loading puts the server URL in front of the path. The picker and the upload info
        // screens build their own paths, and the upload screen adds fileNumber and fromAct=chat to
        // the query.
        assertEquals(server + "/mobile/html/reg_user_rule.html",
                Ui.lastUrl(Pages.webView(Pages.page(main, PlainWebPageActivity.class, "/mobile/html/reg_user_rule.html"))));
        assertEquals(server + "/mobile/html/share_group_select.html",
                Ui.lastUrl(Pages.webView(Pages.open(ShareGroupMessageActivity.class, new Intent(main, ShareGroupMessageActivity.class)))));
        assertEquals(server + "/mobile/html/live_info.html?filenumber=3&fromAct=chat", Ui.lastUrl(Pages.webView(
                Pages.open(UploadInfoActivity.class, new Intent(main, UploadInfoActivity.class).putExtra("fileNumber", 3)))));
        // a link from a chat message opens as it is; the invitation screen loads no page of its own
        assertEquals("http://example.com/a.html", Ui.lastUrl(Pages.webView(Pages.page(main, PlainWebPageActivityWitHTitle.class, "http://example.com/a.html"))));
        assertNull(Ui.lastUrl(Pages.webView(Pages.open(InvitationShareActivity.class, new Intent(main, InvitationShareActivity.class)))));
    }

    @Test
    public void backGoesThroughThePage() {
        MainActivity main = Pages.loggedIn();
        ActivityController<PlainWebPageActivity> news = page(main, PlainWebPageActivity.class, "my/news.html");
        // openWebPage on the news page starts a new page activity; the news screen is then paused
        // and stopped, as when it is covered.
        Pages.<JavascriptInterfaceObject>bridge(news.get(), "Android").openWebPage("my/comment.html?page=1");
        news.pause().stop();
        PlainWebPageActivity comment = Pages.open(PlainWebPageActivity.class, shadowOf(news.get()).getNextStartedActivity());

        // The back key is handed to the page's script as javascript:OnBack() instead of finishing
        // the activity.
        comment.onBackPressed();
        assertEquals("javascript:OnBack()", Ui.lastUrl(Pages.webView(comment)));
        assertFalse(comment.isFinishing());
        // the page's OnBack() goes back, handing data to the page below
        Pages.<JavascriptInterfaceObject>bridge(comment, "Android").back(1, "{\"read\":3}");
        Ui.lastUrl(Pages.webView(comment));
        assertTrue(comment.isFinishing());
        // Bringing the news screen back to the front delivers the data passed to back(1) through
        // nativeBackLoad.
        news.restart().start().resume();
        assertEquals("javascript:nativeBackLoad({\"read\":3})", Ui.lastUrl(Pages.webView(news.get())));
        // back() with no arguments finishes the page it is called on.
        Pages.<JavascriptInterfaceObject>bridge(news.get(), "Android").back();
        Ui.lastUrl(Pages.webView(news.get()));
        assertTrue(news.get().isFinishing());

        // back(2) closes the page and the one below it
        PlainWebPageActivity below = Pages.page(main, PlainWebPageActivity.class, "my/news.html");
        PlainWebPageActivity top2 = Pages.page(main, PlainWebPageActivity.class, "my/comment.html?page=1");
        // back(2) on the upper page finishes both it and the page opened before it.
        Pages.<JavascriptInterfaceObject>bridge(top2, "Android").back(2);
        Ui.lastUrl(Pages.webView(top2));
        assertTrue(below.isFinishing() && top2.isFinishing());

        // The titled screen for outside links does not route back through the page, so the back
        // key finishes it directly.
        PlainWebPageActivityWitHTitle link = Pages.page(main, PlainWebPageActivityWitHTitle.class, "http://example.com/a.html");
        link.onBackPressed();
        assertTrue(link.isFinishing());
    }

    @Test
    public void friendsPagesShowRemindsUntilClosed() {
        MainActivity main = Pages.loggedIn();
        // Both screen kinds are checked: the plain one with a relative path and the titled one
        // with a full server address.
        for (ActivityController<? extends WebPageActivity> friends : new ActivityController[]{
                page(main, PlainWebPageActivity.class, "my/friends.html"),
                page(main, PlainWebPageActivityWitHTitle.class, "http://127.0.0.1:18080/mobile/html/my/friends.html")}) {
            // A main_remind_state broadcast of type new_friend_msg reaches the page as
            // mobileShowReminds, with the type quoted.
            main.sendBroadcast(new Intent("main_remind_state").putExtra("type", "new_friend_msg"));
            assertEquals("javascript:mobileShowReminds(\"new_friend_msg\")", Ui.lastUrl(Pages.webView(friends.get())));
            // Each friends screen is destroyed before the next one is checked.
            friends.pause().stop().destroy();
        }
    }

    @Test
    public void pickerPageGetsTheGroups() {
        MainActivity main = Pages.loggedIn();
        ShareGroupMessageActivity picker = Pages.open(ShareGroupMessageActivity.class, new Intent(main, ShareGroupMessageActivity.class));
        // The finished page load is simulated by calling onPageFinished directly, and in response
        // the picker passes the group list to setGroupData as JSON.
        shadowOf(Pages.webView(picker)).getWebViewClient().onPageFinished(Pages.webView(picker), Ui.lastUrl(Pages.webView(picker)));
        String groups = Ui.lastUrl(Pages.webView(picker));
        // Passing groups as the message shows the actual script when the check fails; group 1 must
        // appear in the array.
        assertTrue(groups, groups.startsWith("javascript:setGroupData([{") && groups.contains("\"gid\":1,"));
    }
}
