/*
 * Drives a cold start of the app under Robolectric and then inspects what it left behind. The
 * manifest's launcher activity is resolved, and a loop of up to five hops builds each screen named
 * by the previous started intent. Afterwards the last built controller is used to check the
 * foreground and background callbacks, and launch() rebuilds AppStartActivity before and after a
 * user is stored. The server's activation count is read at the start and again at the end to
 * compare them.
 */
package com.alvotro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.UserInfo;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.AppStartActivity;
import com.alvotro.ui.activity.GuideActivity;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.widgets.face.FaceConversionUtil;
import com.alvotro.util.SharePreferenceManager;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.download.DownLoadService;
import com.lanteMex.lib.bitmap.ImageWorkFactory;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xutils.x;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README) and the start's test: launches the manifest's launcher activity with the Application under
 * Robolectric, against the stand-in server, follows the screens it starts, and prints the one it reaches (the guide on a
 * first run). Then checks what the Application set up, and the launcher's routes on later launches.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        StandInServer.ensureStarted();
        // Read before anything launches, so the final assertion measures only the reports made
        // during this test.
        int activations = activations();
        AlvotroApplication app = (AlvotroApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true); // as on a device, a screen that the manifest lacks cannot be started
        // as on Android 10 and later, the app may not read the device id
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        // Turns the implicit launcher intent into an explicit one for the first resolved activity,
        // so the loop can load its class by name.
        Intent intent = main.setClassName(app, launchers.get(0).activityInfo.name);
        ActivityController<? extends Activity> controller = null;
        // Each hop builds the activity named by the previous intent and reads the next one it
        // starts. The loop stops when a screen starts nothing, or after five hops, so a chain of
        // redirects cannot run forever.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(screen, intent).setup();
            System.out.println("screen: " + screen.getName());
            // Two seconds of main-looper time let delayed posts run before the next started
            // activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            intent = shadowOf(controller.get()).getNextStartedActivity();
            // A screen that finished itself is taken through pause, stop and destroy. The last
            // screen built is the one asserted after the loop, whether or not it finished.
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
            }
        }
        System.out.println("reached: " + controller.get().getClass().getName());
        assertEquals(GuideActivity.class, controller.get().getClass());

        // The Application's set-up: folders and live-upload database on the sd card, download service, image loaders, emoji list.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "alvotro/liveuploaddatabase/liveupload.db").isFile());
        // getNextStartedService returns the earliest recorded service start, so DownLoadService
        // must be the first service the Application started.
        assertEquals(DownLoadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Resolving the service shows it is declared in the manifest, not only started.
        assertNotNull(app.getPackageManager().resolveService(new Intent(app, DownLoadService.class), 0));
        assertNotNull(ImageWorkFactory.getFetcher());
        assertNotNull(ImageWorkFactory.getRoundFetcher());
        // The emoji list and the activation flag are filled in the background, so both are polled
        // until they hold.
        Ui.waitUntil("the emoji list", () -> FaceConversionUtil.getInstace().emojiLists.size() == 5);
        Ui.waitUntil("the activation report", () -> SharePreferenceManager.getInstance(app).getBooeanValue("upload_user_info_appstart", false));

        // Foreground and background, as counted through the activity callbacks.
        List<String> seen = new ArrayList<>();
        // The listener is replaced only after start-up, so the list records just the transitions
        // driven below.
        app.mAppLis = new AlvotroApplication.ApplicationSwitch() {
            @Override
            public void onAppBackground() {
                seen.add("background");
            }

            @Override
            public void onAppForeground() {
                seen.add("foreground");
            }
        };
        // Two stop and restart cycles on the reached screen should each give one background
        // callback followed by one foreground callback.
        controller.pause().stop().restart().resume().pause().stop().restart();
        assertEquals(Arrays.asList("background", "foreground", "background", "foreground"), seen);

        // Later launches: no stored user -> login; a stored user -> home (a link or a notification: InvitationTest, NotifyTest).
        assertEquals(LoginActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
        // Saving a user with uid 10001 is what moves the launcher's route from the login screen to
        // the home screen.
        UserInfo user = new UserInfo();
        user.setUid(10001);
        new UserInfoDao().saveBindingId(user);
        // The database opened through the Application's DaoConfig must be at version 5 once a user
        // has been saved.
        assertEquals(5, x.getDb(app.getDaoConfig()).getDatabase().getVersion());
        assertEquals(MainActivity.class.getName(), launch(new Intent()).getComponent().getClassName());
        // There were three launches in all, yet the server's list gained only one entry, so the
        // later launches must not report again.
        assertEquals("the activation is reported once", activations + 1, activations());
    }

    /** Launches the launcher with the intent, lets its delay pass, and returns the screen it started. */
    private static Intent launch(Intent intent) {
        // Builds AppStartActivity directly with the caller's intent, so any extras or data it
        // carries reach the launcher's routing.
        ActivityController<AppStartActivity> start = Robolectric.buildActivity(AppStartActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), AppStartActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The launcher is torn down before its result is read, so each call leaves no live
        // activity behind. The started intent stays recorded on its shadow.
        start.pause().stop().destroy();
        return shadowOf(start.get()).getNextStartedActivity();
    }

    /**
     * Counts the entries in the JSON array the server returns for its activations path. It throws
     * if the reply does not parse as an array.
     */
    private static int activations() throws Exception {
        return new JSONArray(StandInServer.request("GET", "/_test/activations")).length();
    }
}
