/*
 * Helpers shared by the shell tests to build WebContentActivity on the page address and reach its
 * WebView inside the web fragment. started stops after create and start, so the first loaded URL
 * can be checked, and open carries on to a visible shell. The bridges the activity added are
 * fetched from the WebView's shadow by name, and data pulls the escaped JSON argument out of a
 * javascript: callback URL.
 */
package com.alvotro.shell;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.vcloud.ui.activity.WebContentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/** Opens the old web shell (WebContentActivity) with its page and runs its bridges the way the page does. */
final class Shell {
    static final String PAGE = "http://web.test.streamapp.example/mobile/html/frame.html";

    private Shell() {
    }

    /** The shell opened with its page, as the push notification or the login broadcast opens it. */
    static ActivityController<WebContentActivity> open() {
        // postCreate, resume and visible follow started, giving a fully shown shell.
        return started().postCreate(null).resume().visible();
    }

    /** The shell created and started, not yet resumed: its WebView's last URL is still the page it loaded. */
    static ActivityController<WebContentActivity> started() {
        // Makes sure the server runs but does not reset it; callers that need a clean server reset
        // it themselves.
        StandInServer.ensureStarted();
        return Robolectric.buildActivity(WebContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebContentActivity.class)
                .putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, PAGE)).create().start();
    }

    static WebView webView(Activity shell) {
        // The WebView lives in the activity's web fragment, not directly in the activity's layout.
        return ((WebContentActivity) shell).getmWebFragment().getWebview();
    }

    /** The bridge object that the shell added to its WebView under this name. */
    @SuppressWarnings("unchecked")
    static <T> T bridge(Activity shell, String name) {
        // Unchecked cast: the caller's target type decides the bridge class, and a wrong type
        // fails only where the result is used.
        return (T) shadowOf(webView(shell)).getJavascriptInterface(name);
    }

    /** The last URL the shell's WebView was given, once posted work has run. */
    static String lastUrl(Activity shell) {
        return Ui.lastUrl(webView(shell));
    }

    /** Waits for the page to be called back with a javascript: call that starts with this prefix. */
    static String callback(Activity shell, String prefix) {
        return Ui.callback(webView(shell), prefix);
    }

    /** The JSON that a call back of the form javascript:cb("escaped json","index") or cb("escaped json") hands the page. */
    static Object data(String url) {
        // With two arguments the JSON ends at the last "," separator; otherwise it ends at the
        // closing "). For example, javascript:cb("{\"a\":1}","3") gives {\"a\":1}, which becomes
        // {"a":1} once quotes and then backslashes are unescaped.
        int end = url.lastIndexOf("\",\"");
        String arg = url.substring(url.indexOf("(\"") + 2, end < 0 ? url.lastIndexOf("\")") : end);
        return JSON.parse(arg.replace("\\\"", "\"").replace("\\\\", "\\"));
    }
}
