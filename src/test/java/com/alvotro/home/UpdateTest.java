/*
 * Covers the update check that runs as the home screen starts. The cases are: nothing published,
 * an optional app update, a forced app update, a web content package alone, and an app update left
 * for later followed by a web package. Each test starts the server fresh, publishes through
 * Home.publish and then logs in. installs() checks how an app download ends: the installer intent
 * carries exactly the APK bytes, and the progress dialog is closed at 100. Web packages are
 * checked through their stored version and the unpacked file.
 */
package com.alvotro.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.download.dbcontrol.FileHelper;
import com.alvotro.vcloud.update.AppUpdater;
import com.alvotro.vcloud.update.DataSaver;
import com.alvotro.vcloud.update.Decompress;
import com.alvotro.vcloud.update.MyProgressBar;
import com.alvotro.vcloud.update.UpdateProcessDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The content of the published app package; installs() compares the downloaded file with it
     * byte for byte, so any change made in download or storage fails the test.
     */
    private static final byte[] APK = "an android package".getBytes(StandardCharsets.UTF_8);

    @Before
    public void server() {
        StandInServer.ensureStarted();
        StandInServer.reset();
        // Without this, a my.html left over from another test would satisfy the web checks even if
        // nothing had been unpacked.
        AppUpdater.deleteDirectory(new File(Decompress.ROOT_LOCATION_EX)); // unpacked by an earlier test: the path is fixed once per JVM
    }

    /** Alice's home screen: it checks for an update as it starts. */
    private static MainActivity home() {
        return Ui.home(Ui.login("13800000001", "alice123")).get();
    }

    private static AlertDialog asked() {
        // The latest alert dialog is kept in a static field of the shadow, so it holds whatever
        // alert was shown last.
        Ui.waitUntil("the update question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for the APK installer that the download ends in, and checks the package it hands over. */
    private static Dialog installs(MainActivity home) throws IOException {
        Ui.waitUntil("the download dialog", () -> ShadowDialog.getLatestDialog() instanceof UpdateProcessDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The next activity started after the download dialog must be the package installer.
        Intent install = Ui.next(home);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The data URI points at the downloaded file; reading it back and comparing bytes checks
        // the whole download.
        assertArrayEquals(APK, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // 100 on the progress bar is full progress, and the dialog must already be dismissed when
        // the installer starts.
        assertEquals(100, ((MyProgressBar) progress.findViewById(R.id.progressbar_updown)).getFlag());
        assertFalse(progress.isShowing());
        return progress;
    }

    @Test
    public void noUpdateAsksNothing() {
        MainActivity home = home();
        Ui.settle(2000);
        // With nothing published, neither a question nor a started activity may follow the update
        // check.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void anOptionalAppUpdateIsAskedDownloadedAndInstalled() throws IOException {
        Home.publish("app", "2.0", false, APK);
        MainActivity home = home();
        AlertDialog ask = asked();
        assertEquals("Version 2.0", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Dialog progress = installs(home);
        // In the optional case the bt_process button is visible; in the forced case below it is
        // gone, and no question is shown at all.
        assertEquals(View.VISIBLE, progress.findViewById(R.id.bt_process).getVisibility());
    }

    @Test
    public void aForcedUpdateIsDownloadedWithoutAskingOrCancel() throws IOException {
        Home.publish("app", "3.0", true, APK);
        MainActivity home = home();
        Dialog progress = installs(home);
        assertEquals(View.GONE, progress.findViewById(R.id.bt_process).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Web package 5: its files to add, then its readme with the version. */
    private static byte[] webPackage() throws IOException {
        // my.html sits under add/ in the archive but is expected at the top of ROOT_LOCATION_EX
        // after unpacking, and the version "5" in readme.txt is what getWebVer must report.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("add/"));
            out.putNextEntry(new ZipEntry("add/my.html"));
            out.write("<html>me</html>".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("{\"version\":\"5\",\"releasenote\":\"new pages\"}".getBytes(StandardCharsets.UTF_8));
        }
        return zip.toByteArray();
    }

    @Test
    public void aWebPackageAloneIsAskedAndUnpacked() throws IOException {
        Home.publish("web", "5", false, webPackage());
        home();
        AlertDialog ask = asked();
        // The web question is recognised by its title rather than by its message.
        assertEquals("数据更新", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil("the web package", () -> "5".equals(new DataSaver().getWebVer()));
        assertEquals("<html>me</html>", new String(Files.readAllBytes(new File(Decompress.ROOT_LOCATION_EX, "my.html").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anAppUpdateLeftForLaterIsFollowedByTheWebPackage() throws IOException {
        Home.publish("app", "2.0", false, APK);
        Home.publish("web", "5", false, webPackage());
        home();
        AlertDialog app = asked();
        app.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The web question is a different dialog object, so the check compares it by identity with
        // the app question that was answered with the negative button.
        Ui.waitUntil("the web update question", () -> ShadowAlertDialog.getLatestAlertDialog() != app);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.waitUntil("the web package", () -> "5".equals(new DataSaver().getWebVer()));
        assertEquals("<html>me</html>", new String(Files.readAllBytes(new File(Decompress.ROOT_LOCATION_EX, "my.html").toPath()), StandardCharsets.UTF_8));
        // After unpacking, WebContent.zip is gone from the default file path, while the unpacked
        // directory remains.
        assertFalse(new File(FileHelper.getFileDefaultPath(), "WebContent.zip").exists());
        assertTrue(new File(Decompress.ROOT_LOCATION_EX).isDirectory());
    }
}
