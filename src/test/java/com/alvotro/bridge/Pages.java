/*
 * Provides the helpers the bridge tests share. loggedIn signs out any user an earlier test left
 * and then builds a home as uid 10001 through Ui.home(). page and open build a screen from an
 * Intent with Robolectric, and bridge reads an object that the screen added to its WebView. call
 * invokes a bridge method by name when its declared type is not visible to the test.
 */
package com.alvotro.bridge;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alvotro.njs.NJSSession;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.WebPageActivity;
import com.alvotro.vcloud.R;

import org.robolectric.Robolectric;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/** Opens the screens that host the H5 pages and runs their bridges the way a page does. */
final class Pages {
    private Pages() {
    }

    /** Alice logs in and the home screen syncs her groups, as the app does at start. */
    static MainActivity loggedIn() {
        StandInServer.ensureStarted();
        NJSWrapper previous = NJSWrapper.getSingleton();
        if (previous.getUser() != null) { // an earlier test's user logs out: the next login builds a new wrapper
            NJSSession session = previous.getSession();
            previous.logout((err, data) -> {
            });
            // The session is read before the logout and closed after it, so the earlier user's
            // connection does not carry into the next login.
            session.close();
        }
        return Ui.home().get();
    }

    /** A page screen opened from another screen with the page's URL, as openWebPage does. */
    static <T extends Activity> T page(Activity from, Class<T> screen, String url) {
        // The URL goes in the extra that WebPageActivity reads; relative names like "info.html"
        // work as well as names with a query.
        return open(screen, new Intent(from, screen).putExtra(WebPageActivity.EXTRA_WEB_PAGE_URL, url));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static WebView webView(Activity screen) {
        return (WebView) screen.findViewById(R.id.web_view);
    }

    /** The bridge object that the screen added to its WebView under this name. */
    @SuppressWarnings("unchecked")
    static <T> T bridge(Activity screen, String name) {
        // The cast is unchecked: a wrong type fails only where the caller uses the result, and a
        // missing name gives null.
        return (T) shadowOf(webView(screen)).getJavascriptInterface(name);
    }

    /**
     * Calls a bridge method by name the way the WebView does (by reflection, on the methods marked
     * {@link JavascriptInterface}, whatever the class's access), and returns its result.
     */
    static Object call(Object bridge, String method, Object... args) {
        // getDeclaredMethods lists only a class's own methods, so the loop climbs superclasses; a
        // subclass's match is found before its parent's.
        for (Class<?> c = bridge.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Methods are matched by name, argument count and annotation only, so of two
                // overloads with the same count the first one listed is called.
                if (m.getName().equals(method) && m.getParameterCount() == args.length && m.isAnnotationPresent(JavascriptInterface.class)) {
                    try {
                        // Lets the test call private and package-private bridge methods, which the
                        // WebView can also reach.
                        m.setAccessible(true);
                        return m.invoke(bridge, args);
                    } catch (ReflectiveOperationException e) {
                        // An exception thrown by the bridge method is unwrapped so that the
                        // failure shows the method's own error.
                        throw new AssertionError(method, e instanceof InvocationTargetException ? e.getCause() : e);
                    }
                }
            }
        }
        // Reached when no class in the chain declares a matching annotated method.
        throw new AssertionError("no bridge method " + method);
    }
}
