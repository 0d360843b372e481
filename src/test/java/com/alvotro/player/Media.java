/*
 * Helpers shared by the player and image tests. They log the app in or out through the NJSWrapper
 * singleton, make Bob's peer, upload images over HTTP, and post chat messages and comments through
 * peer calls. They also build the player's launch intent. The only state is the seeded flag, which
 * limits the server reset to the first loggedOut call in the JVM.
 */
package com.alvotro.player;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.NewPlayerActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Shared steps of the player and image tests: Bob's phone puts media on the stand-in server, Alice's app opens them. */
final class Media {
    /**
     * upload posts to mfr/upload_mobile.php under this base, and the video tests link
     * files/trip.mp4 under it.
     */
    static final String PHP = "http://pfs.test.streamapp.example:18080/";
    /** A 1x1 PNG, the bytes of every uploaded image. */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Never cleared, so later tests see everything that earlier tests created.
     */
    private static boolean seeded;

    private Media() {
    }

    /** Bob's phone, logged in on the stand-in server beside the app. */
    static NjsPeer bob() {
        return new NjsPeer("13800000002");
    }

    /** The app logged in as Alice (logging out whoever else is in). */
    static void alice() {
        // Nothing is done if Alice is already logged in, so tests share her session instead of
        // starting a fresh one.
        if (NJSWrapper.getSingleton().getUid() != 10001) {
            loggedOut();
            Ui.login("13800000001", "alice123");
        }
    }

    /** Nobody logged in on the app. The server is put back to its seed once per JVM, as the app's database is new once. */
    static void loggedOut() {
        StandInServer.ensureStarted();
        if (!seeded) {
            StandInServer.reset();
            seeded = true;
        }
        // The logout callback is empty and is not waited for.
        if (NJSWrapper.getSingleton().getUid() != 0) {
            NJSWrapper.getSingleton().logout((err, data) -> {
            });
        }
    }

    static long comment(NjsPeer who, long rid, String content) {
        // Returns the new comment's cid from the response body.
        return who.call("add_resource_comment", NjsPeer.json("rid", rid, "content", content)).getJSONObject("body").getLongValue("cid");
    }

    static void post(NjsPeer who, JSONObject message) {
        // send_time is always overwritten with the current time.
        message.put("send_time", System.currentTimeMillis());
        who.call("send_chat", NjsPeer.json("message", message));
    }

    /** Stores an image as the app's upload does (mfr/upload_mobile.php) and returns the URL it is served at. */
    static String upload(String name) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(PHP + "mfr/upload_mobile.php?type=image").openConnection();
        c.setDoOutput(true);
        // The boundary XX must match the delimiters written below: --XX with the part header, a
        // blank line, the PNG bytes, then the closing --XX--.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XX\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(PNG);
            out.write("\r\n--XX--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response completes the request. HttpURLConnection throws an IOException here
        // on an error status, which fails the test.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            // The JSON answer's message field holds the stored image's URL.
            return JSONObject.parseObject(b.toString("UTF-8")).getString("message");
        }
    }

    /** The player as the app opens a resource (chat, JSI openResource, the login's return): by its rid. */
    static Intent player(long rid) {
        return new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class).putExtra("rid", rid);
    }
}
