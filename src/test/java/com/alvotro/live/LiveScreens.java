package com.alvotro.live;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.vmsg.IMService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the live tests: a device with two cameras and H.264/AAC encoders, Alice at home, the host screen. */
final class LiveScreens {
    private LiveScreens() {
    }

    /** The device: a back and a front camera, and pass-through encoders for the MediaCodec shadow. */
    static void device() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
        encoder("video/avc", MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        encoder("audio/mp4a-latm", 0);
    }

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
        ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(2 * 1024 * 1024, 2 * 1024 * 1024,
                (in, out) -> out.put(in)));
    }

    /** Logs a seed user in on a fresh server and lets the home screen sync; returns the home screen. */
    static MainActivity home(String phone, String password) {
        StandInServer.ensureStarted();
        StandInServer.reset();
        device();
        Intent main = Ui.login(phone, password);
        // MainActivity binds the push service (IMClient): Robolectric hands over a service run by buildService
        IMService push = Robolectric.buildService(IMService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), IMService.class), push.onBind(null));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Ui.waitUntil("the sync after login", () -> NJSWrapper.getSingleton().syncCompleted());
        return home;
    }

    /** Opens a screen that the app started, in portrait (the manifest's screenOrientation, which Robolectric does not apply). */
    static <T extends android.app.Activity> ActivityController<T> open(Class<T> screen, Intent intent, boolean portrait) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent);
        c.get().setRequestedOrientation(portrait ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return c.setup();
    }

    /** Hands preview frames to the camera the host's engine opened, as the camera driver does. */
    static void frames(PerformerLiveActivity host, int count) {
        Camera camera = (Camera) field(field(host.surfaceViewPanel.mMediaEngine, "mCameraWrapper"), "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        for (int i = 0; i < count; i++) {
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            Ui.settle(40);
        }
    }

    static Object field(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
