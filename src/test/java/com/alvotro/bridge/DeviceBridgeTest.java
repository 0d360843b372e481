package com.alvotro.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.util.TakePhontUtils;
import com.alexbbb.uploadservice.UploadService4Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bridge "Android": the phone's data, the reminders, and a photo chosen or taken for the page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {

    @Test
    public void pageReadsThePhoneAndTheReminders() {
        MainActivity main = Pages.loggedIn();
        PlainWebPageActivity page = Pages.page(main, PlainWebPageActivity.class, "my/my.html");
        WebView web = Pages.webView(page);
        JavascriptInterfaceObject android = Pages.bridge(page, "Android");

        assertTrue(JSON.parseObject(android.getLocation()).getJSONObject("location").containsKey("latitude"));
        android.getNetworkType("net");
        assertTrue(Pages.lastUrl(web), Pages.lastUrl(web).matches("javascript:net\\(\"\\{\\\\\"type\\\\\":\\\\\"\\w+\\\\\"\\}\",\"null\"\\)"));
        android.getDeviceInfo("device");
        String device = Pages.lastUrl(web);
        assertTrue(device, device.startsWith("javascript:device({") && device.contains("\"phoneModel\":\"robolectric\""));

        // a friend request arrives while the page is open
        StandInServer.request("POST", "/_test/remind?uid=10001&kind=add_friend&from=10002");
        Ui.waitUntil("the friend request", () -> NJSWrapper.getSingleton().getRemindController().isShouldRemind());
        android.checkReminds("reminds");
        String reminds = Pages.lastUrl(web);
        String type = JSON.parseArray(reminds.substring(reminds.indexOf('['), reminds.length() - 1)).getString(0);
        android.removeRemind("removed", type);
        assertEquals("javascript:removed(null,null)", Pages.lastUrl(web));
        Intent state = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "main_remind_state".equals(i.getAction())).reduce((a, b) -> b).get();
        assertEquals(false, state.getBooleanExtra("state", true));
        android.checkReminds("reminds");
        assertEquals("javascript:reminds(null,[])", Pages.lastUrl(web));
        android.updateMainDiscoverView("{}", "discover");
        assertEquals("javascript:discover(null,null)", Pages.lastUrl(web));
        assertEquals("refresh_main_discover_view", shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents()
                .get(shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void infoPageUploadsAChosenPhoto() throws Exception {
        MainActivity main = Pages.loggedIn();
        PlainWebPageActivity info = Pages.page(main, PlainWebPageActivity.class, "info.html");
        JavascriptInterfaceObject android = Pages.bridge(info, "Android");
        android.choosePhoto("uploaded", "{\"uploadServer\":\"http://pfs.test.streamapp.example:18080/mfr/upload_mobile.php\",\"width\":1,\"height\":1}");
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " " + TakePhontUtils.CHOOSE_PHOTO, pick.intent.getAction() + " " + pick.requestCode);

        // the gallery hands back a picture, and the crop screen saves it
        File picture = new File(info.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UploadService4Res.class).setAction("com.alexbbb.uploadservice.action.upload"),
                new ComponentName(app, UploadService4Res.class), Robolectric.buildService(UploadService4Res.class).create().get().onBind(null));
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        Intent upload;
        do {
            upload = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!UploadService4Res.class.getName().equals(upload.getComponent().getClassName()));
        Robolectric.buildService(UploadService4Res.class, upload).create().startCommand(0, 1);
        String uploaded = Pages.callback(Pages.webView(info), "javascript:uploaded(");
        assertTrue(uploaded, uploaded.contains("http://"));

        // a photo taken with the camera goes to the same crop screen
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        android.takePhoto("taken", "{\"uploadServer\":\"http://pfs.test.streamapp.example:18080/mfr/upload_mobile.php\",\"width\":1,\"height\":1}");
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(TakePhontUtils.TAKE_PHOTO, shot.requestCode);
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(TakePhontUtils.CAMERA_CROP_PHOTO, shadowOf(info).getNextStartedActivityForResult().requestCode);
    }
}
