/*
 * Shared fixture steps for the live tests. They install fake hardware into Robolectric's shadows:
 * two cameras, a microphone paced in real time, and pass-through H.264 and AAC encoders. They log
 * a user in, open screens the app launched, and reach by reflection into PerformerLiveActivity's
 * media engine to feed camera frames and finished HLS segments. device() comes first, and home()
 * calls it, so the shadows exist before any screen asks for a camera or a codec; hostScreen and
 * startLive then build on home. peerLive works only through server calls from a second NjsPeer.
 * The reflection helpers depend on the private field names mRid, mMediaEngine, mCameraWrapper,
 * mCamera, mMuxer, mUuid and mHlsCallback.
 */
package com.alvotro.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.SystemClock;

import com.alvotro.avmuxer.HLSMuxerCBInterface;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.vcloud.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the live tests: a device with two cameras and H.264/AAC encoders, Alice at home, the host screen. */
final class LiveScreens {
    /**
     * Holds static steps only.
     */
    private LiveScreens() {
    }

    /** The device: a back and a front camera, and pass-through encoders for the MediaCodec shadow. */
    static void device() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Ids 0 and 1 double as the facing values, matching
            // Camera.CameraInfo.CAMERA_FACING_BACK (0) and CAMERA_FACING_FRONT (1).
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        // the microphone gives 10 ms of silence per read of 640 bytes, as the recorder does in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Sleeping paces the recorder's reads. Returning size reports the whole request as
                // filled, while data is never written to.
                SystemClock.sleep(10);
                return size;
            }
        });
        // The video encoder offers only the semi-planar YUV 4:2:0 color format; the audio encoder
        // passes 0, so it sets no color formats.
        encoder("video/avc", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        encoder("audio/mp4a-latm", 0);
    }

    /**
     * Registers one codec in two places: ShadowMediaCodecList, so codec lookups by MIME type find
     * a "c2.test." name, and ShadowMediaCodec, so creating that encoder works.
     */
    private static void encoder(String mime, int color) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        MediaCodecInfoBuilder.CodecCapabilitiesBuilder caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true);
        if (color != 0) {
            caps.setColorFormats(new int[]{color});
        }
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("c2.test." + mime).setIsEncoder(true)
                .setCapabilities(caps.build()).build());
        // Input and output buffers are 2 MiB each. The lambda copies each input buffer to the
        // output unchanged, so the "encoded" stream is the raw input.
        ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(2 * 1024 * 1024, 2 * 1024 * 1024,
                (in, out) -> out.put(in)));
    }

    /** The device (device()), a seed user logged in on a fresh server, the home screen synced. */
    static MainActivity home(String phone, String password) {
        // The device shadows must be in place before the app's screens can start.
        device();
        return Ui.home(phone, password, true).get();
    }

    /** Opens a screen that the app started, in portrait (the manifest's screenOrientation, which Robolectric does not apply). */
    static <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, Intent intent, boolean portrait) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        // Orientation is requested on the not-yet-created instance, before setup() runs onCreate,
        // so the first layout already uses portrait or landscape resources.
        c.get().setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return c.setup();
    }

    /** Alice opens the live screen from the home tab and picks group 1; returns it once the live resource exists. */
    static PerformerLiveActivity hostScreen() {
        MainActivity home = home("13800000001", "alice123");
        home.findViewById(R.id.main_start_live).performClick();
        PerformerLiveActivity host = open(PerformerLiveActivity.class, shadowOf(home).getNextStartedActivity(), true).get();
        // Unlike the home-tab test, only the whole team is picked here, with no fans.
        Ui.settle(300);
        host.findViewById(R.id.team_all_select_iv).performClick();
        host.findViewById(R.id.select_to_who_submit_tv).performClick();
        Ui.waitUntil("the live resource", () -> rid(host) > 0);
        // Extra time after the resource exists, before callers tap start.
        Ui.settle(1200);
        return host;
    }

    /** As hostScreen, then Alice starts the live and the camera records. */
    static PerformerLiveActivity startLive() {
        PerformerLiveActivity host = hostScreen();
        host.findViewById(R.id.start_live_tv).performClick();
        // Three frames are enough to get the engine recording after start.
        frames(host, 3);
        return host;
    }

    /**
     * Alice, on another phone, hosts a live shared to group 1 (resource created, shared, started: the
     * server posts the start to the group); returns its rid. She is in the live's room, so she is told
     * what its viewers send.
     */
    static long peerLive(NjsPeer alice, int screenMode) {
        // The live's resource, built from scratch; screenMode is sent as a string.
        JSONObject r = new JSONObject();
        r.put("resourceType", 7);
        r.put("title", "Alice live");
        r.put("content", "http://cdn.stm02.test.streamapp.example:8008/upl/0f0e0d0c-0000-4000-8000-000000000001/live.m3u8?v=2.0");
        // link repeats content.
        r.put("link", r.getString("content"));
        r.put("tag", 1);
        r.put("screenMode", String.valueOf(screenMode));
        // The resource is created first so its rid can go into the share and update bodies.
        long rid = alice.create(r);
        r.put("rid", rid);
        JSONObject body = NjsPeer.json("resource", r, "groups", Collections.singletonList(NjsPeer.json("gid", 1)));
        alice.call("share_resource", body);
        // Tag is raised to 2 before the update; the update also carries a mask of 0x80000.
        r.put("tag", 2);
        body.put("mask", 0x80000);
        alice.call("update_resource", body);
        JSONObject room = NjsPeer.json("rid", rid);
        alice.call("send_resource_notification", room);
        alice.call("register_resource_notification", room);
        alice.call("resource_notification", room);
        return rid;
    }

    static long rid(PerformerLiveActivity host) {
        // Reads the private mRid field; callers treat a value above 0 as "the live resource
        // exists".
        return LiveScreens.<Long>field(host, "mRid");
    }

    /** The camera that the host's engine has open. */
    static Camera camera(PerformerLiveActivity host) {
        // Two reflective hops: the engine's camera wrapper, then the Camera it holds.
        return field(field(host.surfaceViewPanel.mMediaEngine, "mCameraWrapper"), "mCamera");
    }

    /** Hands preview frames to the camera the host's engine opened, as the camera driver does. */
    static void frames(PerformerLiveActivity host, int count) {
        Camera camera = camera(host);
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int i = 0; i < count; i++) {
            // Each buffer is width * height * 3 / 2 bytes, 12 bits per pixel, the size of a YUV
            // 4:2:0 frame. A 640x480 preview, for example, gives 460800 bytes.
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            // 40 ms between frames, roughly 25 frames a second.
            Ui.settle(40);
        }
    }

    /**
     * Hands the upload queue a finished segment of the host's recording, as the native HLS muxer reports
     * one through MediaHlsMuxer's callback (the stand-in muxer writes no segments).
     */
    static void segment(PerformerLiveActivity host, int index, int bytes, int durationMs) throws Exception {
        Object muxer = field(host.surfaceViewPanel.mMediaEngine, "mMuxer");
        // The segment is written under hls/<mUuid>/hlsupload<index>.ts in the app's external files
        // directory, named after the muxer's own uuid.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "hls/" + field(muxer, "mUuid") + "/hlsupload" + index + ".ts");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        HLSMuxerCBInterface muxed = field(muxer, "mHlsCallback");
        // First report: the file, with its byte size.
        muxed.OnTSFileCallback(file.getPath(), 2, 0, bytes, durationMs);
        // For a 4000 ms segment this second report passes 4,000,000, the duration in microseconds.
        muxed.OnTSFileCallback(file.getPath(), 2, -1, durationMs * 1000, 0); // closed, with its duration (us)
    }

    static <T> T field(Object o, String name) {
        // The return type is inferred at each call site, so a wrong expected type fails there with
        // ClassCastException.
        return ReflectionHelpers.getField(o, name);
    }
}
