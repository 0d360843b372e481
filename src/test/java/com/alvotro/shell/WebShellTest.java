package com.alvotro.shell;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.PlayerActivity;
import com.alvotro.ui.view.AlvotroPlayerView;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.script.JSApiCommon;
import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.alvotro.vcloud.ui.activity.base.WebBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old web shell: its page in CloudWebViewFragment, the player above it, and the player screen it hands over to. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    private static AlvotroPlayerView player(WebContentActivity shell) {
        ViewGroup root = shell.findViewById(R.id.rl_webview_root);
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AlvotroPlayerView) {
                return (AlvotroPlayerView) root.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void opensItsPageWithThePlayerAndHandsThePageToThePlayerScreen() {
        ActivityController<WebContentActivity> controller = Shell.started();
        WebContentActivity shell = controller.get();
        assertTrue(Shell.lastUrl(shell), Shell.lastUrl(shell).endsWith("/mobile/html/frame.html")); // from the server, or bundled once the app has started
        controller.postCreate(null).resume().visible();
        assertNotNull(Shell.bridge(shell, "MobileSocketFactory"));
        JSApiCommon page = Shell.bridge(shell, "JSApiCommon");

        // the page opens the player above itself: the web area keeps the screen below the player's 203 dp
        page.openPlayer("{\"screenMode\":0,\"height\":203,\"videoUrl\":\"http://cdn.stm02.test.streamapp.example:8008/upl/x/live.m3u8\"}");
        Ui.settle(100);
        assertNotNull(player(shell));
        View web = shell.findViewById(R.id.content_frame);
        assertEquals(shell.getResources().getDisplayMetrics().heightPixels - Math.round(203 * shell.getResources().getDisplayMetrics().density),
                web.getLayoutParams().height, 1);
        controller.pause().resume(); // a picker or the background pauses the shell, with the player open
        page.closePlayer();
        Ui.settle(100);
        assertNull(player(shell));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, shell.getRequestedOrientation());
        page.openPlayer("{\"screenMode\":1,\"height\":203}"); // and the next video
        Ui.settle(100);
        assertNotNull(player(shell));

        // a link to another site opens in the browser; the app's own pages stay in the shell
        WebViewClient client = shadowOf(Shell.webView(shell)).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(Shell.webView(shell), WebBaseActivity.mAppConfig.getServerUrl() + "/mobile/html/live.html"));
        assertTrue(client.shouldOverrideUrlLoading(Shell.webView(shell), "http://example.com/a.html"));
        assertEquals("http://example.com/a.html", shadowOf(shell).getNextStartedActivity().getDataString());

        // a login in the page: the shell closes and the player screen opens the same page
        shell.sendBroadcast(new Intent("login_from_webview"));
        Ui.settle(100);
        assertTrue(shell.isFinishing());
        Intent next = shadowOf(shell).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Shell.PAGE, next.getStringExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL));
        controller.pause().stop().destroy();
        ActivityController<PlayerActivity> second = Robolectric.buildActivity(PlayerActivity.class, next).create().start();
        PlayerActivity screen = second.get();
        assertTrue(Shell.lastUrl(screen).endsWith("/mobile/html/frame.html"));
        second.postCreate(null).resume().visible();
        // its page is answered on its own WebView
        Shell.<JSApiCommon>bridge(screen, "JSApiCommon").getDeviceInfo("device", 1);
        assertTrue(Shell.lastUrl(screen), Shell.lastUrl(screen).startsWith("javascript:device(\""));
    }

    @Test
    public void afterTheAppStartedItShowsTheBundledPageAndPassesThePlayersThumbToThePage() {
        Ui.home(Ui.login("13800000001", "alice123"));
        ActivityController<WebContentActivity> controller = Shell.started();
        WebContentActivity shell = controller.get();
        // MainActivity read the app's configuration, which the shell shares: pages come from the app's assets
        assertEquals("file:///android_asset/WebContent/mobile/html/frame.html", Shell.lastUrl(shell));
        controller.postCreate(null).resume().visible();

        JSApiCommon page = Shell.bridge(shell, "JSApiCommon");
        page.openPlayer("{\"screenMode\":1,\"height\":203}");
        Ui.settle(100);
        View thumb = player(shell).findViewById(R.id.iv_thumbup);
        thumb.performClick();
        assertEquals("javascript:OnClickThumbupToPage(\"1\")", Shell.lastUrl(shell));
        page.onClickThumbup(1); // the page has added the thumb
        Ui.settle(100);
        thumb.performClick();
        assertEquals("javascript:OnClickThumbupToPage(\"0\")", Shell.lastUrl(shell));
    }
}
