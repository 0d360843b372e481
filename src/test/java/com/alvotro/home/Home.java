/*
 * Static helpers for the home tests. page() reaches into MainActivity's pager. The other helpers
 * send requests to StandInServer's endpoints to set up server-side state. register() performs the
 * verify-code and register steps itself, so it must run before the new account logs in.
 */
package com.alvotro.home;

import android.support.v4.view.ViewPager;

import com.alvotro.testsupport.StandInServer;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.R;

/** The home screen's pages, and the stand-in server's home hooks. */
final class Home {
    private Home() {
    }

    /** The home screen's tab page at this position. */
    static <T> T page(MainActivity home, int position) {
        // The cast to T is unchecked, so a wrong type argument fails only where the caller uses
        // the page.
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
        // The token is cut out of the reply with a regex. If the key is missing, replaceAll leaves
        // the whole reply unchanged, and that is what gets sent as the token.
        String token = StandInServer.request("POST", "/get_verify_code.php?zone=86&phone_number=" + phone, new byte[0])
                .replaceAll(".*\"register_token\":\"([0-9a-f]+)\".*", "$1");
        // The password is sent as its SHA-256 digest in lowercase hex. It is padded to 64 digits
        // because BigInteger drops leading zeros.
        String hash = String.format("%064x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("SHA-256")
                .digest(password.getBytes(java.nio.charset.StandardCharsets.UTF_8))));
        // The code is the server's last verify code for this zone and phone.
        StandInServer.request("POST", "/register.php?zone=86&phone_number=" + phone + "&password=" + hash + "&register_token=" + token
                + "&code=" + StandInServer.lastVerifyCode("86", phone), new byte[0]);
    }

    /** Publishes an app ("app") or web content ("web") package of this version; forced: no cancel. */
    static void publish(String type, String version, boolean forced, byte[] pkg) {
        // forced is sent as 1 or 0 in the query.
        StandInServer.request("POST", "/_test/update?type=" + type + "&ver=" + version + "&forced=" + (forced ? 1 : 0), pkg);
    }
}
