package com.alvotro.bridge;

import android.content.Intent;
import android.webkit.WebView;

import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.top;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.PlainWebPageActivityWitHTitle;
import com.alvotro.ui.activity.WebPageActivity;
import com.alvotro.ui.activity.ShareGroupMessageActivity;
import com.alvotro.ui.activity.UploadInfoActivity;
import com.alvotro.ui.activity.InvitationShareActivity;
import com.alvotro.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void explore() {
        MainActivity main = Pages.loggedIn();
        System.out.println("XX isLoadLocal=" + top.mAppConfig.isLoadLocal + " server=" + top.mAppConfig.getServerUrl());
        Intent i = new Intent(main, PlainWebPageActivity.class).putExtra(WebPageActivity.EXTRA_WEB_PAGE_URL, "info.html");
        PlainWebPageActivity p = Pages.open(PlainWebPageActivity.class, i);
        System.out.println("XX plain " + Pages.lastUrl(Pages.webView(p)));
        Object b = Pages.bridge(p, "Android");
        System.out.println("XX bridge " + b);
        p.onBackPressed();
        System.out.println("XX back " + Pages.lastUrl(Pages.webView(p)));
        ((JavascriptInterfaceObject) b).back();
        Pages.lastUrl(Pages.webView(p));
        System.out.println("XX finishing " + p.isFinishing());
        top.mAppConfig.isLoadLocal = false;
        PlainWebPageActivityWitHTitle t = Pages.open(PlainWebPageActivityWitHTitle.class,
                new Intent(main, PlainWebPageActivityWitHTitle.class).putExtra(WebPageActivity.EXTRA_WEB_PAGE_URL, "http://127.0.0.1:18080/mobile/html/friends.html"));
        System.out.println("XX titled " + Pages.lastUrl(Pages.webView(t)));
        try {
            Robolectric.buildActivity(PlainWebPageActivityWitHTitle.class, t.getIntent()).setup().destroy();
            System.out.println("XX titled destroy ok");
        } catch (Throwable e) {
            System.out.println("XX titled destroy " + e);
        }
        ShareGroupMessageActivity s = Pages.open(ShareGroupMessageActivity.class, new Intent(main, ShareGroupMessageActivity.class));
        System.out.println("XX share " + Pages.lastUrl(Pages.webView(s)));
        shadowOf(Pages.webView(s)).performSuccessfulPageLoadClientCallbacks();
        System.out.println("XX share groups " + Pages.lastUrl(Pages.webView(s)));
        UploadInfoActivity u = Pages.open(UploadInfoActivity.class, new Intent(main, UploadInfoActivity.class).putExtra("fileNumber", 3));
        System.out.println("XX upload " + Pages.lastUrl(Pages.webView(u)));
        InvitationShareActivity v = Pages.open(InvitationShareActivity.class, new Intent(main, InvitationShareActivity.class));
        System.out.println("XX invite " + Pages.lastUrl(Pages.webView(v)) + " " + Pages.bridge(v, "AndroidInvitionShare"));
    }

    @Test
    public void explore2() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity main = Pages.loggedIn();
        com.alvotro.testsupport.Ui.settle(3000);
        System.out.println("XX second login ok " + com.alvotro.njs.NJSWrapper.getSingleton().getController().getAllJoinedGroups().size()
          + " " + com.alvotro.njs.NJSWrapper.getSingleton().getController().getAllGroups());
    }
}
