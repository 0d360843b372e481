/*
 * Covers sign-up and profile completion against StandInServer, handing each started intent to the
 * next Robolectric screen by hand. The first test registers a phone with a wrong code and then the
 * real one. It then picks a gallery image, runs the cropper, waits for the avatar upload and
 * enters the home screen with the stored profile. The second test registers a camera activity so a
 * taken photo goes to the cropper, and a cancelled crop asks for a new photo. The third checks
 * that a number the server already has gets the log-in dialog.
 */
package com.alvotro.account;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.User;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.CompleteInfo;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.RegisterActivity;
import com.alvotro.vcloud.R;

import eu.janmuller.android.simplecropimage.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void registerCompleteProfileAndEnter() throws Exception {
        StandInServer.ensureStarted();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // The register screen is built from the intent the login screen started, so it gets
        // whatever that click put in it.
        Activity reg = Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

        reg.findViewById(R.id.register_protocol).performClick();
        Activity terms = Robolectric.buildActivity(PlainWebPageActivity.class, shadowOf(reg).getNextStartedActivity()).setup().get();
        // Only the end of the loaded URL is compared, so the host part is not fixed here.
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("/mobile/html/reg_user_rule.html"));

        String phone = "13900000009";
        ((EditText) reg.findViewById(R.id.register_phone)).setText(phone);
        TextView send = reg.findViewById(R.id.register_send);
        send.performClick();
        // The send button's text turns into the countdown once the code request succeeds, and the
        // button must stay unclickable meanwhile.
        Ui.waitUntil("the countdown", () -> send.getText().toString().startsWith("重新发送"));
        assertFalse(send.isClickable());
        // The real code is read from the server for country code 86. The first attempt uses 222222
        // if the real code is 111111 and 111111 otherwise, so it is always refused.
        String code = StandInServer.lastVerifyCode("86", phone);

        ((EditText) reg.findViewById(R.id.register_password)).setText("dave1234");
        ((EditText) reg.findViewById(R.id.register_code)).setText(code.equals("111111") ? "222222" : "111111");
        reg.findViewById(R.id.register_button).performClick();
        Ui.waitUntil("the wrong-code toast", () -> "您输入验证码有误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code must start no screen.
        assertNull(shadowOf(reg).getNextStartedActivity());

        ((EditText) reg.findViewById(R.id.register_code)).setText(code);
        reg.findViewById(R.id.register_button).performClick();
        // Ui.next returns the screen the register screen starts after success, which must be the
        // profile screen.
        Intent next = Ui.next(reg);
        assertEquals(CompleteInfo.class.getName(), next.getComponent().getClassName());
        // Advancing the looper 61 seconds runs the countdown to its end, after which the send
        // button's original text must be back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", send.getText().toString());

        Activity info = Robolectric.buildActivity(CompleteInfo.class, next).setup().get();
        // Tapping the avatar opens a popup window, and its choose-photo entry starts a pick
        // request for a result.
        info.findViewById(R.id.Info_icon).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.choose_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A 400 by 300 PNG is registered as the content of the picked URI, so the app reads real
        // image bytes when the result arrives.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(info.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        // Delivering the pick result makes the profile screen start the cropper for a result.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        // The save button is reached by position: the second child of the second child of the
        // layout root. Any change to the cropper's layout order would break this lookup.
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick(); // 保存
        Ui.services();
        // The cropper's own result code and intent are handed back to the profile screen by hand.
        shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Ui.runUploads();
        // uploadUrl is a private field of CompleteInfo, read by reflection. It is polled until it
        // becomes non-null.
        Ui.waitUntil("the avatar upload", () -> ReflectionHelpers.getField(info, "uploadUrl") != null);
        String avatar = ReflectionHelpers.getField(info, "uploadUrl");
        // A real HTTP request to the returned URL must answer 200, so the uploaded file is
        // actually served.
        assertEquals(200, ((HttpURLConnection) new URL(avatar).openConnection()).getResponseCode());

        // Intents recorded earlier on this screen are cleared, so Ui.next sees the one started by
        // the open button.
        shadowOf(info).clearNextStartedActivities();
        ((EditText) info.findViewById(R.id.Info_nick)).setText("Dave");
        info.findViewById(R.id.Info_open).performClick();
        assertEquals(MainActivity.class.getName(), Ui.next(info).getComponent().getClassName());
        UserInfoDao dao = new UserInfoDao();
        // The profile reaches the database asynchronously, so the test polls until the stored
        // nickname is Dave.
        Ui.waitUntil("the profile", () -> dao.findFirst() != null && "Dave".equals(dao.findFirst().getUser().getNickname()));
        User stored = dao.findFirst().getUser();
        assertEquals(avatar, stored.getAvatar());
        // The session's login name must be the registered phone number.
        assertEquals(phone, NJSWrapper.getSingleton().getUser().getLoginName());
    }

    @Test
    public void takenPhotoIsCroppedAndCancelRetakes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted and an activity with an IMAGE_CAPTURE filter is registered,
        // so the capture intent resolves.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);

        Activity info = Robolectric.buildActivity(CompleteInfo.class).setup().get();
        info.findViewById(R.id.Info_icon).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The app names the output file in EXTRA_OUTPUT, and the test writes a 300 by 400 JPEG to
        // that path.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The capture result carries no data, so the app has to use the file it named itself.
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        // The cropper must receive the photo's file path in the image-path extra.
        assertEquals(output.getPath(), crop.intent.getStringExtra("image-path"));

        // Cancelling the crop must send the user back with a new capture request.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(info).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void registeredNumberIsAskedToLogIn() {
        StandInServer.ensureStarted();
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) reg.findViewById(R.id.register_phone)).setText("13800000002");
        reg.findViewById(R.id.register_send).performClick();
        // The dialog appears only after the server answers, so it is polled for.
        Ui.waitUntil("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("您的账号已注册，是否直接登录？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
