/*
 * Robolectric tests of every route by which an invitation code or group id reaches the app: a view
 * link to the start screen, text on the clipboard when the home screen gets an intent, a scanner
 * result, a typed code, and a private group opened by its gid. Each test logs in a seeded user
 * through Ui, drives one screen, and then uses opensChat to check that the next started activity
 * is the chat of the expected gid. Steps within one test share the server and the NJSWrapper
 * singleton, so a later step sees what an earlier one joined.
 */
package com.alvotro.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.AddInvitationActivity;
import com.alvotro.ui.activity.AppStartActivity;
import com.alvotro.ui.activity.CaptureActivity;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.JoinPrivateGroupRequest;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.dialog.NormalDialog;
import com.alvotro.util.SharePreferenceManager;
import com.alvotro.vcloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    /**
     * Runs before each test, so every test first starts the server if needed and then resets it
     * before any login.
     */
    @Before
    public void server() {
        StandInServer.ensureStarted();
        StandInServer.reset();
    }

    /** Waits for the screen that this activity starts and checks that it is the chat of this group. */
    private static void opensChat(Activity from, long gid) {
        // getLongExtra falls back to 0 when the extra is absent, so a chat intent without a gid
        // fails the comparison instead of throwing.
        Intent next = Ui.next(from);
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(gid, next.getLongExtra("gid", 0));
    }

    @Test
    public void anInvitationLinkJoinsAndOpensTheGroup() {
        Ui.login("13800000001", "alice123");
        Ui.processEnds(); // the app is not running when the link is tapped
        // The link arrives as an ACTION_VIEW intent with the code as its last path segment;
        // setup() takes the start screen through create, start and resume, so it forwards the link
        // at once.
        Activity start = Robolectric.buildActivity(AppStartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("alvotro://invitation/A1B2C3"))).setup().get();
        Intent toMain = shadowOf(start).getNextStartedActivity();
        // The code must reach both places: the extra on the forwarded intent and the saved
        // preference, under the keys the app spells this way.
        assertEquals("A1B2C3", toMain.getStringExtra("invitionCode"));
        assertEquals("A1B2C3", SharePreferenceManager.getInstance(start).getStringValue("save_un_use_invition_code"));
        // MainActivity is built from the forwarded intent, so it uses the code from that intent
        // and starts the chat of gid 2.
        MainActivity home = Ui.home(toMain).get();
        opensChat(home, 2);
        // The joined group must also be in the singleton's controller, not only on the screen.
        assertNotNull(NJSWrapper.getSingleton().getController().getGroupInfo(2));
    }

    @Test
    public void aCodeOnTheClipboardIsUsedOnceAndOtherTextIsLeftAlone() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "see you at eight"));
        ActivityController<MainActivity> controller = Ui.home(Ui.login("13800000001", "alice123"));
        MainActivity home = controller.get();
        // After the settle, no started activity and unchanged clipboard text show that text which
        // is not a code is neither used nor cleared.
        Ui.settle(1500);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("see you at eight", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("", "A1B2C3"));
        // newIntent hands the running activity a fresh intent, which makes it read the clipboard
        // again; this time the code is joined, and the clipboard is emptied so the code is used
        // once.
        controller.newIntent(new Intent(home, MainActivity.class));
        opensChat(home, 2);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the same code again: already a member (805), the group is opened
        clipboard.setPrimaryClip(ClipData.newPlainText("", "A1B2C3"));
        // The join now fails because Alice is already a member, yet the chat still opens.
        controller.newIntent(new Intent(home, MainActivity.class));
        opensChat(home, 2);
    }

    @Test
    public void aScannedInvitationCodeJoinsTheGroup() {
        MainActivity home = Ui.home(Ui.login("13800000001", "alice123")).get();
        // The "+" button shows a popup window, which Robolectric records as the application's
        // latest popup.
        Home.<Fragment>page(home, 0).getView().findViewById(R.id.home_imageButton).performClick(); // the "+" menu: scan
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.home_pop_scan).performClick();
        // The scanner is started for a result and also appears in the plain list of started
        // activities; taking it off that list leaves the chat intent next for opensChat.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The result carries the same link form as the view link in the first test, under the
        // "result" extra that the home screen reads back from the scanner.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "alvotro://invitation/A1B2C3"));
        opensChat(home, 2);
    }

    @Test
    public void aTypedCodeJoinsAndABadCodeSaysSo() {
        Ui.home(Ui.login("13800000001", "alice123")); // the app runs; nothing in it starts this screen
        Activity add = Robolectric.buildActivity(AddInvitationActivity.class).setup().get();
        EditText code = add.findViewById(R.id.invitation_code_imput);
        code.setText("ZZZZ99");
        add.findViewById(R.id.submit_iv).performClick();
        // The server replies asynchronously, so the test waits until the latest dialog is a
        // NormalDialog and then compares its title with the app's invalid-code string.
        Ui.waitUntil("the bad code dialog", () -> ShadowDialog.getLatestDialog() instanceof NormalDialog);
        assertEquals(add.getString(R.string.invition_code_invalide), ((NormalDialog) ShadowDialog.getLatestDialog()).title.getText().toString());

        // A valid code on the same screen then joins, opens the chat, and finishes the entry
        // screen.
        code.setText("A1B2C3");
        add.findViewById(R.id.submit_iv).performClick();
        opensChat(add, 2);
        assertTrue(add.isFinishing());
    }

    @Test
    public void aPrivateGroupIsJoinedByItsIdUntilItIsFull() {
        Ui.home(Ui.login("13800000001", "alice123")); // the app runs; nothing in it starts this screen
        // The gid is passed as a long (2L), since getLongExtra returns its default for an int
        // extra.
        Activity join = Robolectric.buildActivity(JoinPrivateGroupRequest.class, new Intent().putExtra("gid", 2L)).setup().get();
        TextView count = join.findViewById(R.id.sure_joingroup_people_count);
        // The member count is filled in only when the group info arrives, so waiting on this text
        // waits for that reply.
        Ui.waitUntil("the group info", () -> "共2人".equals(count.getText().toString()));
        assertEquals("Bob & Carol", ((TextView) join.findViewById(R.id.sure_joingroup_group_name)).getText().toString());
        join.findViewById(R.id.sure_joingroup_group_sure).performClick();
        opensChat(join, 2);
        assertTrue(join.isFinishing());

        // gid 2 holds 3: now full
        Activity again = Robolectric.buildActivity(JoinPrivateGroupRequest.class, new Intent().putExtra("gid", 2L)).setup().get();
        // After Alice's join the count is one higher, and a tap now shows the full-group toast
        // instead of joining.
        TextView full = again.findViewById(R.id.sure_joingroup_people_count);
        Ui.waitUntil("the group info", () -> "共3人".equals(full.getText().toString()));
        again.findViewById(R.id.sure_joingroup_group_sure).performClick();
        assertEquals("群组成员已满", ShadowToast.getTextOfLatestToast());

        // a group that the server does not know: no info comes, and a tap asks to wait for it
        Activity unknown = Robolectric.buildActivity(JoinPrivateGroupRequest.class, new Intent().putExtra("gid", 99L)).setup().get();
        // The latest dialog right after setup is the loading dialog, which closes when the reply
        // comes, even when that reply brings no group info.
        Dialog loading = ShadowDialog.getLatestDialog();
        Ui.waitUntil("the group info reply", () -> !loading.isShowing());
        // With no group info loaded, a tap only shows a toast asking the user to retry.
        unknown.findViewById(R.id.sure_joingroup_group_sure).performClick();
        assertEquals("正在加载群组信息,请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
