/*
 * Checks that queued outgoing requests survive the process ending and resume from the step they
 * reached. The server is muted after the image upload, so the image stops mid-way and a text stays
 * queued. The test ends the process, reads both requests back from the database, and restarts
 * through the start activity. Both must then be delivered without a second upload.
 */
package com.alvotro.chat;

import android.app.Application;

import com.alvotro.dao.NetRequestDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.NetRequest;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.top;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.AppStartActivity;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.util.SharePreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OutboxRestartTest {

    /**
     * Returns null instead of throwing, so it can be used inside wait conditions that poll before
     * the row exists.
     */
    private static ChatMessage row(ChatActivity chat, int type) {
        for (ChatMessage m : ChatScreens.rows(chat)) {
            if (m.getType() == type) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void theOutboxGoesOnAfterARestartFromTheStepItReached() throws Exception {
        Ui.home();
        ChatActivity chat = Ui.chat(1).get();
        // the connection goes dead: the upload (HTTP) still ends, the steps after it and a text get no answer
        StandInServer.request("POST", "/_test/mute?uid=10001");
        SendImageTest.pickAndDescribe(chat, "kept", Ui.photo("a.jpg", 120, 80));
        // Step 2 is the point the image request reaches once its HTTP upload is done; the muted
        // connection keeps it from going further.
        ChatScreens.uploadUntil("the upload", () -> top.sendingBoxManager.enumNetRequest().get(0).getStep() == 2);
        // The uploaded link is kept so the test can check that the restart reuses it instead of
        // uploading again.
        String uploaded = top.sendingBoxManager.enumNetRequest().get(0).getMessage().getLink();
        ChatScreens.send(chat, "queued text");
        // A short settle lets the text reach the outbox before the process ends.
        Ui.settle(300);

        Ui.processEnds();

        // The requests are read straight from storage: the image stopped at step 2 and the text at
        // step 4, in the order they were queued.
        List<NetRequest> outbox = new NetRequestDao(10001).getAll(); // message_box_entity
        assertEquals(2, outbox.size());
        assertEquals(2, outbox.get(0).getStep());
        assertEquals(4, outbox.get(1).getStep());
        Application app = RuntimeEnvironment.getApplication();
        // The guide flag is keyed by version code; setting it false sends the start activity on to
        // MainActivity instead of the guide.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        SharePreferenceManager.getInstance(app).setValue("need_guide" + version, false); // not the first run
        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        // Lets the start activity get as far as starting its next activity, which is read from its
        // shadow below.
        Ui.settle(1700);
        Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        Ui.waitUntil("the sync after the restart", () -> NJSWrapper.getSingleton().syncCompleted());
        ChatActivity again = Ui.chat(1).get();
        // Done only when the outbox is empty and both rows carry server ids, so a row still in
        // flight does not pass.
        Ui.waitUntil("both sent", () -> top.sendingBoxManager.enumNetRequest().isEmpty()
                && row(again, 2) != null && row(again, 2).getMid() > 0 && row(again, 1) != null && row(again, 1).getMid() > 0);
        // No upload is left to run: the image was sent with the link it already had.
        assertEquals(0, Ui.runUploads());
        assertEquals(uploaded, row(again, 2).getLink());
        assertEquals("queued text", row(again, 1).getContent());
    }
}
