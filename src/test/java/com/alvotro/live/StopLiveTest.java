/*
 * Checks how a live ends and how its recording finishes uploading. The first test stops a running
 * broadcast with a segment still queued, backgrounds the app, and follows the upload through a
 * notification, the server's closed playlist, the resource record and the replay screen. The
 * second test builds an UploadTask by hand and sends one segment straight to the server. It then
 * closes and reopens the DBManager singleton to stand for a restart, and checks that the upload
 * resumes from the database. The final playlist must be closed and must list that segment exactly
 * once. Both tests observe results over HTTP and through a peer, polling with Ui.waitUntil.
 */
package com.alvotro.live;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.av.db.DBManager;
import com.alvotro.av.upload.UploadTask;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.NewPlayerActivity;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.nio.file.Files;
import java.util.Scanner;
import java.util.UUID;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StopLiveTest {

    @Test
    public void stopUploadsTheRestAndOpensTheReplay() throws Exception {
        PerformerLiveActivity host = LiveScreens.startLive();
        long rid = LiveScreens.rid(host);
        LiveScreens.segment(host, 1, 60 * 1024, 4000);
        try (NjsPeer bob = new NjsPeer("13800000002")) {
            // The first segment must have started the live (tag 2) before the second is recorded.
            Ui.waitUntil("the start", () -> bob.resource(rid).getIntValue("tag") == 2);
            // 30 KiB here plus the first 60 KiB gives the 90 KiB file_size asserted after the
            // stop.
            LiveScreens.segment(host, 2, 30 * 1024, 2000);
            // the host stops the live and leaves the app at once, while the rest of the live uploads
            host.findViewById(R.id.iv_cancel_live_in_doing_live).performClick();
            host.findViewById(R.id.submit_stop_live_tv).performClick();
            // Sends the app to the background right after the stop; the upload must still
            // complete.
            Ui.background(true);
            NotificationManager nm = (NotificationManager) host.getSystemService(Context.NOTIFICATION_SERVICE);
            // Exactly one notification, and its text must be the upload-finished text.
            Ui.waitUntil("the upload notification", () -> shadowOf(nm).getAllNotifications().size() == 1
                    && "您的直播数据已传完".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()));
            JSONObject res = bob.resource(rid);
            // After the stop the resource tag must be 3.
            assertEquals(3, res.getIntValue("tag"));
            assertEquals(90 * 1024, res.getIntValue("file_size"));
            // A Scanner delimited by \A, the start of input, returns the whole stream as one
            // token.
            String playlist = new Scanner(new URL(res.getString("link")).openStream()).useDelimiter("\\A").next();
            // The playlist must be closed and must list the last segment.
            assertTrue(playlist, playlist.contains("#EXT-X-ENDLIST") && playlist.contains("hlsupload2.ts"));
            Ui.waitUntil("the replay button", () -> host.findViewById(R.id.tv_go_review_live).isClickable());
            host.findViewById(R.id.tv_go_review_live).performClick();
            Intent replay = shadowOf(host).getNextStartedActivity();
            assertEquals(NewPlayerActivity.class.getName(), replay.getComponent().getClassName());
            // The replay screen opens on the same resource id.
            assertEquals(rid, replay.getLongExtra("rid", 0));
            // The stop must leave exactly one type-18 message in group 1.
            assertEquals(1, HostLiveTest.messages(bob, 1, 18).size());
        }
    }

    @Test
    public void uploadResumesFromItsDatabaseAfterARestart() throws Exception {
        // Logs in and sets up the app before the task and its database are used.
        LiveScreens.home("13800000001", "alice123");
        String uuid = UUID.randomUUID().toString();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "hls/" + uuid);
        dir.mkdirs();
        // a live records two segments, as MediaEngine hands them over; the first is still being written
        UploadTask task = new UploadTask(-1, 0, "http://stm02.test.streamapp.example:8008/", "upload_file", uuid, "live", 1, 10001);
        for (int i = 1; i <= 2; i++) {
            Files.write(new File(dir, "hlsupload" + i + ".ts").toPath(), new byte[20 * 1024]);
            // Each file is written to disk before it is reported, so a reported file always
            // exists.
            task.AddUploadFile(new File(dir, "hlsupload" + i + ".ts").getPath(), 2, 0, 20 * 1024, false, 0);
        }
        // Segment 2 is reported a second time with the true flag and a 2000 ms duration; segment 1
        // never gets that second report.
        task.AddUploadFile(new File(dir, "hlsupload2.ts").getPath(), 2, 0, 0, true, 2000);
        // the app is killed once segment 2 has reached the server (that upload is sent here), before it noted so, and
        // started again: the unfinished live is closed and its finished segment uploaded again
        HttpURLConnection sent = (HttpURLConnection) new URL("http://stm02.test.streamapp.example:8008/upload_file?id=" + uuid
                + "&file=hlsupload2.ts&m3u8=1&duration=2000").openConnection();
        // The test sends segment 2 itself with a POST to the upload URL, so the server already
        // holds it when the app resumes.
        sent.setDoOutput(true);
        try (OutputStream out = sent.getOutputStream()) {
            out.write(new byte[20 * 1024]);
        }
        // Confirms that the setup upload itself succeeded before the restart is simulated.
        assertEquals(200, sent.getResponseCode());
        // Closing the database and asking for the instance again stands for the app's restart.
        DBManager.getInstance(RuntimeEnvironment.getApplication()).Close();
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        URL playlist = new URL("http://cdn.stm02.test.streamapp.example:8008/upl/" + uuid + "/live.m3u8");
        Ui.waitUntil("the end of the playlist", () -> {
            try (InputStream in = playlist.openStream()) {
                return new Scanner(in).useDelimiter("\\A").next().contains("#EXT-X-ENDLIST");
            } catch (Exception e) {
                return false;
            }
        });
        try (InputStream in = playlist.openStream()) {
            String list = new Scanner(in).useDelimiter("\\A").next();
            // split with limit -1 keeps trailing empty parts, so parts minus one counts
            // occurrences: "a hlsupload2.ts b" gives 2 parts, hence 1 listing.
            assertEquals(list, 1, list.split("hlsupload2\\.ts", -1).length - 1);
            // Nothing may follow the end marker.
            assertTrue(list, list.endsWith("#EXT-X-ENDLIST\n"));
        }
        // No row of this task may still have upload_is_complete set to "0".
        assertEquals(Collections.emptyList(), db.Query("upload_file", "task_id = ?", new String[]{String.valueOf(task.GetTaskId())}, null, null).stream()
                .filter(f -> "0".equals(f.getAsString("upload_is_complete"))).collect(Collectors.toList()));
    }
}
