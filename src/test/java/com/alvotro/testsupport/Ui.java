/*
 * Drives the app under Robolectric as a user would, and brings what the app does on its own
 * threads back to the one test thread. waitUntil and settle run the main looper in 50 ms steps
 * with short real sleeps, so replies posted from network threads get handled; next, callback and
 * login build on waitUntil. The home helpers work in order: start the server, reset it if asked,
 * log in, bind the services, open MainActivity and wait for the sync. services must run before
 * runUploads, which feeds upload intents to the service instance it stores.
 */
package com.alvotro.testsupport;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.alexbbb.uploadservice.UploadService4Res;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.top;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.vmsg.IMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app the way a user does, and waits for what the app does on its own threads. */
public final class Ui {
    /** How long a wait may take: the replies of the stand-in server come slowly on a busy machine. */
    public static final long LIMIT = 60000;
    /**
     * Set by services(); runUploads uses it, so services() must come first.
     */
    private static UploadService4Res uploads;
    /**
     * Keeps rising across every call in the JVM and is given to onStartCommand as its start id.
     */
    private static int startId;
    /** The uploads run so far: Robolectric lists an upload's intent again when the app binds the service with it. */
    private static final Set<Intent> started = Collections.newSetFromMap(new IdentityHashMap<>());

    private Ui() {
    }

    /** Runs the main looper until the condition holds (the app's network replies arrive on other threads). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // LIMIT covers the whole wait. The condition is tested before each step, so one that
        // already holds returns without running the looper.
        long end = System.currentTimeMillis() + LIMIT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Moves the looper's clock 50 ms ahead, running the tasks that fall due; the sleep
            // then gives real time to the app's other threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for a while, letting posted work and replies come in. */
    public static void settle(long millis) {
        // Unlike waitUntil, this always runs for the full time and never fails.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The user leaves the app (true: its process is no longer in the foreground) or comes back to it. */
    public static void background(boolean away) {
        // Only importance is set; it alone tells a foreground process from a cached one.
        ActivityManager.RunningAppProcessInfo app = new ActivityManager.RunningAppProcessInfo(RuntimeEnvironment.getApplication().getPackageName(), 1, null);
        app.importance = away ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Replaces the whole process list with this one entry.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(app));
    }

    /** Waits for the screen that this screen (or the application) starts, and returns its intent. */
    public static Intent next(ContextWrapper from) {
        // getNextStartedActivity takes each intent off the list, so the lambda keeps the one it
        // saw in this holder.
        Intent[] next = new Intent[1];
        waitUntil("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * The app's process ends, as when Android stops it: the session's connection, the wrapper and the outbox objects go,
     * the database and the preferences stay. What starts next begins as a fresh process does, with no wrapper.
     */
    public static void processEnds() {
        // The session is closed first, while the wrapper can still be reached through
        // getSingleton.
        NJSWrapper.getSingleton().getSession().close();
        ReflectionHelpers.setStaticField(NJSWrapper.class, "instance", null);
        top.sendingBoxManager = null;
        top.netRequestProcessor = null;
    }

    /** Types the login name and password on a login screen and taps sign in. */
    public static void signIn(Activity login, String loginName, String password) {
        ((EditText) login.findViewById(R.id.phone)).setText(loginName);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // performClick runs the listener on this thread; the login's network work is left for the
        // caller to wait on.
        login.findViewById(R.id.sign_in_button).performClick();
    }

    /**
     * Logs in on the login screen with a seed account of the stand-in server (README) and returns the
     * screen that the login started (MainActivity), not yet created.
     */
    public static Intent login(String loginName, String password) {
        StandInServer.ensureStarted();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity login = screen.get();
        signIn(login, loginName, password);
        Intent next = next(login);
        waitUntil("the login screen to close", login::isFinishing);
        screen.pause().stop().destroy(); // as Android ends a finished screen (the Application counts started ones)
        return next;
    }

    /**
     * The services that the app binds (IMClient the push service, Uploader the upload service), created:
     * Robolectric hands over a bound service only when told which. Returns the push service.
     */
    public static IMService services() {
        Application app = RuntimeEnvironment.getApplication();
        // Bound with onBind(null). The intent must match the one the app binds with, or
        // Robolectric hands over no service.
        IMService push = Robolectric.buildService(IMService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, IMService.class),
                new ComponentName(app, IMService.class), push.onBind(null));
        uploads = Robolectric.buildService(UploadService4Res.class).create().get();
        // The action must match the app's own binding intent for this binding to be found.
        Intent upload = new Intent(app, UploadService4Res.class).setAction("com.alexbbb.uploadservice.action.upload");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(upload, upload.getComponent(), uploads.onBind(null));
        return push;
    }

    /**
     * Runs the uploads that the app started since the last call on the bound upload service, as Android would; returns how
     * many. The main looper is not run meanwhile, so a caller that runs it one task at a time sees what each task does.
     */
    public static int runUploads() {
        int n = 0;
        // Empties the list of started services; entries for other services are taken off and
        // dropped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // add is false for an intent that already ran, so a listing repeated on bind starts no
            // second upload.
            if (UploadService4Res.class.getName().equals(i.getComponent().getClassName()) && started.add(i)) {
                uploads.onStartCommand(i, 0, ++startId);
                n++;
            }
        }
        return n;
    }

    /** The home screen opened with this intent (the login's, the launcher's), with the services it binds. */
    public static ActivityController<MainActivity> home(Intent intent) {
        // The services are bound before setup so the screen finds them when it is created.
        services();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** A seed user logs in (on the seed state of the server if fresh) and the home screen syncs. */
    public static ActivityController<MainActivity> home(String loginName, String password, boolean fresh) {
        StandInServer.ensureStarted();
        if (fresh) {
            StandInServer.reset();
        }
        ActivityController<MainActivity> home = home(login(loginName, password));
        waitUntil("the sync after login", () -> NJSWrapper.getSingleton().syncCompleted());
        return home;
    }

    /** Alice logs in on the server's seed state and the home screen syncs. */
    public static ActivityController<MainActivity> home() {
        return home("13800000001", "alice123", true);
    }

    /** The chat of a group, opened as the app opens it (home list, notification, page), its first replies in. */
    public static ActivityController<ChatActivity> chat(long gid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("gid", gid);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // No single condition marks the first replies, so the looper just runs for 300 ms.
        settle(300);
        return chat;
    }

    /** The last URL the WebView was given (a page or a javascript: call back), once posted work has run. */
    public static String lastUrl(WebView webView) {
        // A URL loaded through posted work shows up only after the looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    /** Waits for the page to be called back with a javascript: call that starts with this prefix, and returns it. */
    public static String callback(WebView webView, String prefix) {
        String[] url = new String[1];
        // Only the latest loaded URL is checked, so a matching call that a later load replaces
        // between checks is missed.
        waitUntil(prefix, () -> (url[0] = shadowOf(webView).getLastLoadedUrl()) != null && url[0].startsWith(prefix));
        return url[0];
    }

    /** A JPEG file of this size, as a photo on the phone. */
    public static File photo(String name, int width, int height) {
        try {
            File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            // The top-left quarter is filled so the JPEG is not one flat color.
            img.getGraphics().fillRect(0, 0, width / 2, height / 2);
            ImageIO.write(img, "jpg", f);
            return f;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
