/*
 * Checks the two ways a page gets a photo through the "Android" bridge of a logged-in info page.
 * choosePhoto starts ACTION_PICK under CHOOSE_PHOTO. The test answers with a real 40 by 30 JPEG
 * file, which starts CropImage; once the crop succeeds and queued uploads run, the page's
 * "uploaded" callback gets an http address. takePhoto needs the CAMERA permission and an activity
 * that answers the capture Intent. Its OK result is followed by a crop request under
 * CAMERA_CROP_PHOTO.
 */
package com.alvotro.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.util.TakePhontUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bridge "Android": a photo chosen or taken for the page (the phone's data: DeviceTest; the reminders: RemindTest). */
@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {

    @Test
    public void infoPageUploadsAChosenPhoto() throws Exception {
        MainActivity main = Pages.loggedIn();
        PlainWebPageActivity info = Pages.page(main, PlainWebPageActivity.class, "info.html");
        JavascriptInterfaceObject android = Pages.bridge(info, "Android");
        android.choosePhoto("uploaded", "{\"uploadServer\":\"http://pfs.test.streamapp.example:18080/mfr/upload_mobile.php\",\"width\":1,\"height\":1}");
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        // Action and request code are joined into one string so that a single assertion reports
        // both when either is wrong.
        assertEquals(Intent.ACTION_PICK + " " + TakePhontUtils.CHOOSE_PHOTO, pick.intent.getAction() + " " + pick.requestCode);

        // the gallery hands back a picture, and the crop screen saves it
        File picture = new File(info.getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes an encoded JPEG, not an empty file, so the picked Uri points at an image that
            // can be decoded.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // The crop result carries an empty Intent; the screen goes on to the upload without any
        // data from the crop screen.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // Uploads run only when Ui.runUploads drives them, so the callback is looked for after
        // this call.
        Ui.runUploads();
        String uploaded = Ui.callback(Pages.webView(info), "javascript:uploaded(");
        assertTrue(uploaded, uploaded.contains("http://"));

        // a photo taken with the camera goes to the same crop screen
        Application app = RuntimeEnvironment.getApplication();
        // Without the granted permission, takePhoto would not reach the camera start checked
        // below.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // Robolectric resolves no activity for ACTION_IMAGE_CAPTURE unless one is registered; the
        // package and class names only need to be non-empty.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        android.takePhoto("taken", "{\"uploadServer\":\"http://pfs.test.streamapp.example:18080/mfr/upload_mobile.php\",\"width\":1,\"height\":1}");
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(TakePhontUtils.TAKE_PHOTO, shot.requestCode);
        // The camera result carries no data Intent, yet the screen still goes on to the camera
        // crop request.
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(TakePhontUtils.CAMERA_CROP_PHOTO, shadowOf(info).getNextStartedActivityForResult().requestCode);
    }
}
