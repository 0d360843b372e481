package com.alvotro.home;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.alvotro.testsupport.StandInServer;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.vmsg.IMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/** Opens the home screen the way the login (or the launcher) starts it, and the stand-in server's home hooks. */
final class Home {
    private Home() {
    }

    /** MainActivity binds IMService on start: Robolectric hands a bound service only when told which. */
    static ActivityController<MainActivity> open(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        IMService service = Robolectric.buildService(IMService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** The home screen's tab page at this position. */
    static <T> T page(MainActivity home, int position) {
        @SuppressWarnings("unchecked")
        T page = (T) ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.main_viewPager)).getAdapter()).getItem(position);
        return page;
    }

    /** Another user's friend request (add_friend), news (private_message) or comment (receive_comment) for uid. */
    static void remind(long uid, String kind) {
        StandInServer.request("POST", "/_test/remind?uid=" + uid + "&kind=" + kind + "&from=10002");
    }

    /** The user's open NJS connections go dead: the server drops what they send. */
    static void mute(long uid) {
        StandInServer.request("POST", "/_test/mute?uid=" + uid);
    }

    /** A new account registered on the server (verify code, then register.php, as RegisterActivity sends them). */
    static void register(String phone, String password) throws Exception {
        String token = post("/get_verify_code.php?zone=86&phone_number=" + phone, new byte[0]).replaceAll(".*\"register_token\":\"([0-9a-f]+)\".*", "$1");
        String hash = String.format("%064x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("SHA-256")
                .digest(password.getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        post("/register.php?zone=86&phone_number=" + phone + "&password=" + hash + "&register_token=" + token
                + "&code=" + StandInServer.lastVerifyCode("86", phone), new byte[0]);
    }

    /** Publishes an app ("app") or web content ("web") package of this version; forced: no cancel. */
    static void publish(String type, String version, boolean forced, byte[] pkg) throws IOException {
        post("/_test/update?type=" + type + "&ver=" + version + "&forced=" + (forced ? 1 : 0), pkg);
    }

    private static String post(String path, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        if (c.getResponseCode() != 200) {
            throw new IOException(path + ": " + c.getResponseCode());
        }
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }
}
