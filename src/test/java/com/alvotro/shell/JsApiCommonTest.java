/*
 * Checks the JSApiCommon bridge of WebContentActivity by calling its methods as the page does,
 * then reading the javascript: callbacks that the shell loads into its WebView. Each test opens a
 * fresh shell against a reset StandInServer. File picking and uploads are driven by hand: choose
 * walks the photo picker and returns its callback, and uploaded steps the main looper one task at
 * a time until every status-3 callback has been seen. Other tests cover device, location and
 * network reports, the debounced connectivity callback, the clipboard, the QR scanner, live upload
 * progress and both kinds of update prompt.
 */
package com.alvotro.shell;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.av.upload.UploadTask;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.CaptureActivity;
import com.alvotro.util.TakePhontUtils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.script.JSApiCommon;
import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.alvotro.vcloud.utils.UiUtils;
import com.rentedor.model.MediaModel;
import com.rentedor.model.PhotoModel;
import com.rentedor.model.VideoModel;
import com.rentedor.ui.AudioSelectorActivity;
import com.rentedor.ui.PhotoSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import eu.janmuller.android.simplecropimage.CropImage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bridge "JSApiCommon" of the old web shell, called the way its page calls it. */
@RunWith(RobolectricTestRunner.class)
public class JsApiCommonTest {
    /**
     * The upload server address the page hands to the shell in every upload request.
     */
    private static final String UPLOAD = "http://pfs.test.streamapp.example:18080/mfr/upload_mobile.php";
    private WebContentActivity shell;
    private JSApiCommon page;

    @Before
    public void open() {
        // Every test starts from an empty server and its own shell, so callbacks and uploads from
        // another test cannot be seen.
        StandInServer.ensureStarted();
        StandInServer.reset();
        shell = Shell.open().get();
        page = Shell.bridge(shell, "JSApiCommon");
    }

    private File picture(String name) throws Exception {
        // The file goes in the shell's cache directory and has a known 40x30 size, which the
        // picked file's reported width and height are checked against.
        File f = new File(shell.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** Runs the upload that the shell started on the upload service, and returns what the page is told when it is done. */
    private JSONObject uploaded(String callback) throws InterruptedException {
        // With a count of one, the map holds exactly the one finished upload.
        return uploaded(callback, 1).values().iterator().next();
    }

    /**
     * Runs the uploads that the shell starts on the upload service until the page has been told that this many are
     * done, and returns what it was told, by task id. The main looper runs one task at a time, so no call back is missed.
     */
    private Map<String, JSONObject> uploaded(String callback, int count) throws InterruptedException {
        Map<String, JSONObject> done = new HashMap<>();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Shared deadline for the whole loop; the assertion fails the test instead of letting it
        // hang.
        long end = System.currentTimeMillis() + Ui.LIMIT;
        while (done.size() < count) {
            assertTrue("timed out waiting for the uploads of " + callback, System.currentTimeMillis() < end);
            // Lets the upload service make progress on each pass, before the looper is checked.
            Ui.runUploads();
            // With nothing queued there is nothing to read yet, so it sleeps briefly and polls
            // again instead of spinning.
            if (main.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            // Only one task runs before the last URL is read, because a later callback would
            // overwrite it and that report would be lost.
            main.runOneTask();
            String url = shadowOf(Shell.webView(shell)).getLastLoadedUrl();
            // Loaded URLs for other callbacks, or any other URL, are ignored.
            JSONObject told = url != null && url.startsWith("javascript:" + callback + "(") ? (JSONObject) Shell.data(url) : null;
            // Only status 3 counts as finished; keying by taskId means a repeated finish report
            // for one task never raises the count.
            if (told != null && told.getIntValue("status") == 3) {
                done.put(told.getString("taskId"), told);
            }
        }
        return done;
    }

    private static MediaModel media(int type, PhotoModel photo, VideoModel video) {
        MediaModel m = new MediaModel();
        m.setmType(type);
        m.setmPhoto(photo);
        m.setmVideo(video);
        return m;
    }

    /** The page asks for files of a type; in the picker the user checks one and goes on. Returns what the page is given. */
    private String choose(String callback, int index, String type, MediaModel file) {
        // The shell starts the picker with the media type as its request code, which the assertion
        // below checks.
        page.selectFiles(callback, index, type);
        ShadowActivity.IntentForResult pick = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName() + " " + file.getmType(), pick.intent.getComponent().getClassName() + " " + pick.requestCode);
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, pick.intent).setup().get();
        // Checks the file as the user's tap would; no view is needed for the call.
        picker.onCheckedChanged(file, null, true);
        picker.findViewById(R.id.btn_right_lh).performClick();
        // Hands the picker's result back to the shell as if the picker had closed.
        shadowOf(shell).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        String url = Shell.callback(shell, "javascript:" + callback + "(\"");
        // The page's index comes back as the second, quoted argument.
        assertTrue(url, url.endsWith("\",\"" + index + "\")"));
        return url;
    }

    private static void sameFile(File file, String url) throws Exception {
        // Downloads what the upload reported and compares bytes, so the server must hold exactly
        // the local file.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void chosenFilesAndPhotosAreUploadedForThePage() throws Exception {
        // The uploader binds the upload service, so the services must be running before anything
        // is picked.
        Ui.services(); // the uploader binds the upload service
        File picture = picture("picked.jpg");
        PhotoModel photo = new PhotoModel();
        photo.setOriginalPath(picture.getPath());
        String picked = choose("picked", 1, "image", media(MediaModel.TYPE_IMG, photo, null));
        JSONObject file = ((JSONArray) Shell.data(picked)).getJSONObject(0);
        // Width and height are read from the picked JPEG, so they must be 40 and 30.
        assertEquals(picture.getPath() + " image 40x30", file.getString("fileUrl") + " " + file.getString("type") + " " + file.getIntValue("width") + "x" + file.getIntValue("height"));

        // the page uploads what was chosen, with a second picture: each is uploaded and told
        JSONObject task = new JSONObject();
        // The upload task reuses the taskId and fileInfo the pick returned, so the finish report
        // can be matched back to the file.
        task.put("url", file.getString("fileUrl"));
        task.put("type", "image");
        task.put("taskId", file.getString("taskId"));
        task.put("fileInfo", file);
        File second = picture("second.jpg");
        // A copy made through a JSON round trip, so changing its url and taskId leaves the first
        // task untouched.
        JSONObject task2 = JSONObject.parseObject(task.toJSONString());
        task2.put("url", second.getPath());
        task2.put("taskId", "second");
        page.uploadFiles("sent", 2, "{\"uploadServer\":\"" + UPLOAD + "\",\"files\":[" + task + "," + task2 + "]}");
        // Waits for both finish reports, keyed by "second" and by the picked file's taskId.
        Map<String, JSONObject> sent = uploaded("sent", 2);
        // The finish report carries the task's fileInfo under extra, so its width is still 40.
        assertEquals(40, sent.get(file.getString("taskId")).getJSONObject("extra").getIntValue("width"));
        // The last callback echoes the page's index 2.
        assertTrue(Shell.lastUrl(shell).endsWith("\",\"2\")"));
        sameFile(picture, sent.get(file.getString("taskId")).getString("message"));
        sameFile(second, sent.get("second").getString("message"));

        // a photo from the gallery, cropped, is uploaded the same way
        page.choosePhoto("photo", 3, "{\"uploadServer\":\"" + UPLOAD + "\",\"width\":1,\"height\":1}");
        ShadowActivity.IntentForResult gallery = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK + " " + TakePhontUtils.CHOOSE_PHOTO, gallery.intent.getAction() + " " + gallery.requestCode);
        shadowOf(shell).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("gallery.jpg"))));
        ShadowActivity.IntentForResult crop = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // The crop screen returns an empty intent; the shell uploads the file at
        // TakePhontUtils.imageUri, which is what the upload must match.
        shadowOf(shell).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        sameFile(new File(TakePhontUtils.imageUri.getPath()), uploaded("photo").getString("message"));

        // a video is chosen the same way
        VideoModel video = new VideoModel();
        video.setOriginalPath(picture.getPath());
        // choose asserts the request code here is TYPE_VIDEO, and the chosen file's path and type
        // are reported just as for an image.
        JSONObject clip = ((JSONArray) Shell.data(choose("videos", 4, "video", media(MediaModel.TYPE_VIDEO, null, video)))).getJSONObject(0);
        assertEquals(picture.getPath() + " video", clip.getString("fileUrl") + " " + clip.getString("type"));
        // a recording is chosen in the audio picker
        page.selectFiles("audio", 5, "audio");
        ShadowActivity.IntentForResult pick = shadowOf(shell).getNextStartedActivityForResult();
        // Audio goes to its own selector with request code 10002; no result is delivered, so only
        // the launch is checked.
        assertEquals(AudioSelectorActivity.class.getName() + " 10002", pick.intent.getComponent().getClassName() + " " + pick.requestCode);
    }

    @Test
    public void thePageLearnsThePhoneItsPlaceAndNetworkAndScansACode() {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.3);
        here.setLongitude(114.2);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) shell.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Gives the shell's location listener time to take the simulated fix before the page asks
        // for it.
        Ui.settle(100);

        page.getDeviceInfo("device", 1);
        // The device report must carry the same id that UiUtils.getPhoneImei reads.
        assertEquals(UiUtils.getPhoneImei(shell), ((JSONObject) Shell.data(Shell.lastUrl(shell))).getString("deviceIID"));
        page.getAlvotroInfo("info", 2);
        JSONObject info = (JSONObject) Shell.data(Shell.lastUrl(shell));
        // Robolectric reports its device model as "robolectric"; the latitude and longitude come
        // from the simulated fix above.
        assertEquals("robolectric 22.3 114.2 1.0", info.getString("phoneModel") + " " + info.getString("latitude") + " " + info.getString("longitude") + " " + info.getString("version"));
        page.GetLocation("where", 3);
        // The location object holds only latitude and longitude, in that order.
        assertEquals("{\"latitude\":22.3,\"longitude\":114.2}", ((JSONObject) Shell.data(Shell.lastUrl(shell))).getJSONObject("location").toJSONString());

        ConnectivityManager cm = (ConnectivityManager) shell.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wifi is set both as the wifi entry and as the active network before the page asks.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        page.GetNetworkType("net", 4);
        assertEquals("wifi", ((JSONObject) Shell.data(Shell.lastUrl(shell))).getString("type"));
        // network changes: a burst of them reaches the page once, two seconds later
        shell.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shell.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Ui.settle(2500);
        assertEquals("javascript:NetworkConnect(true)", Shell.lastUrl(shell));

        page.copyToPasteboard("A1B2C3");
        assertEquals("A1B2C3", ((ClipboardManager) shell.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // the user allowed the camera: the scanner opens, and what it read goes to the page
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.scanQRCode("scanned", 5);
        Ui.settle(100);
        ShadowActivity.IntentForResult scan = shadowOf(shell).getNextStartedActivityForResult();
        // The scanner is started for result with WebContentActivity.SCAN_QR as its request code.
        assertEquals(CaptureActivity.class.getName() + " " + WebContentActivity.SCAN_QR, scan.intent.getComponent().getClassName() + " " + scan.requestCode);
        shadowOf(shell).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "alvotro://invitation/A1B2C3"));
        // The scanned text is wrapped in a JSON object under data, escaped into the first
        // argument, with the index 5 as the second.
        assertEquals("javascript:scanned(\"{\\\"data\\\":\\\"alvotro://invitation/A1B2C3\\\"}\",\"5\")", Shell.lastUrl(shell));
    }

    @Test
    public void aLiveUploadReportsToThePageUntilItUnregisters() throws Exception {
        // A fresh uuid keeps each run's upload directory and live address apart.
        String uuid = UUID.randomUUID().toString(), live = "http://cdn.stm02.test.streamapp.example:8008/upl/" + uuid + "/live.m3u8";
        File dir = new File(shell.getExternalFilesDir(null), "hls/" + uuid);
        dir.mkdirs();
        File segment = new File(dir, "hlsupload1.ts");
        // One 20 KB segment, matching the length given to AddUploadFile below.
        Files.write(segment.toPath(), new byte[20 * 1024]);
        // a live is being recorded and uploaded (as MediaEngine runs it)
        new UploadTask(-1, 0, "http://stm02.test.streamapp.example:8008/", "upload_file", uuid, "live", 1, 10001)
                .AddUploadFile(segment.getPath(), 2, 0, 20 * 1024, false, 0);
        // Once registered, the shell reports this live's upload progress to the page through
        // UploadingUpdateCallback.
        page.RegisterUploadingUpdate(live, 7);
        JSONObject progress = (JSONObject) Shell.data(Shell.callback(shell, "javascript:UploadingUpdateCallback(\""));
        assertEquals("progress", progress.getString("state"));

        page.UnRegisterUploadingUpdate(live);
        // After unregistering, the device answer is the last URL the page should receive.
        page.getDeviceInfo("device", 1);
        // 4.5 s covers two two-second report periods; any progress report after the device answer
        // would replace the last URL and fail the check.
        Ui.settle(4500); // the upload service reports every two seconds
        assertTrue(Shell.lastUrl(shell), Shell.lastUrl(shell).startsWith("javascript:device("));
    }

    @Test
    public void theUpdateCheckAsksAboutANewVersionAndThePageCanAskAgain() {
        // Makes the server offer app version 9.9, which the dialog title must show.
        StandInServer.request("POST", "/_test/update?type=app&ver=9.9");
        // A frame-ready signal from the page is what starts the update check.
        page.onFrameReady();
        Ui.waitUntil("the update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("版本更新V9.9", shadowOf(asked).getTitle().toString());
        // The negative button dismisses the prompt, so the next dialog read is the one checkUpdate
        // opens.
        asked.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // later
        Ui.settle(500);

        // An update the page supplies itself, of type web, shows its note as the dialog message.
        page.checkUpdate("{\"hasNew\":true,\"type\":\"web\",\"ver\":\"2\",\"note\":\"new pages\",\"link\":\"\"}");
        Ui.settle(100);
        asked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("数据更新 new pages", shadowOf(asked).getTitle() + " " + shadowOf(asked).getMessage());
    }
}
