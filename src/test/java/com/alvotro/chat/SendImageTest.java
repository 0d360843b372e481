/*
 * Sends photos through the chat's photo flow: a single image is tracked through upload progress to
 * delivery, a second is cancelled mid-upload, and two photos are sent together as one package.
 * `pickAndDescribe` drives the picker and the info screen, then hands the info screen's result
 * back to the chat, which is what queues the send. Send state reads 2 while in flight and 1 once
 * delivered with a server id.
 */
package com.alvotro.chat;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.top;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.EditResourceInfActivity;
import com.alvotro.vcloud.R;
import com.rentedor.model.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendImageTest {

    /** Taps the photo button, picks the files, and fills in the info screen with this title. */
    static void pickAndDescribe(ChatActivity chat, String title, File... photos) {
        chat.findViewById(R.id.chat_photo_layout).performClick();
        ChatScreens.pick(chat, MediaModel.TYPE_IMG, photos);
        // Picking leads to the info screen; its intent is taken from the chat's shadow so the
        // screen can be built here.
        Intent edit = shadowOf(chat).getNextStartedActivity();
        EditResourceInfActivity info = Robolectric.buildActivity(EditResourceInfActivity.class, edit).setup().get();
        ((EditText) info.findViewById(R.id.edit_image_title_input)).setText(title);
        info.findViewById(R.id.edit_send_button).performClick();
        // Robolectric does not return results across activities by itself, so the info screen's
        // result is passed to the chat explicitly.
        shadowOf(chat).receiveResult(edit, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // Gives the chat time to add the new row before callers read the last one.
        Ui.settle(200);
    }

    @Test
    public void sendsImagesWithProgressCancelsOneAndSendsAPackage() {
        Ui.home();
        ChatActivity chat = Ui.chat(1).get();

        pickAndDescribe(chat, "sunset", Ui.photo("a.jpg", 200, 100));
        ChatMessage sending = ChatScreens.last(chat);
        assertEquals(2, sending.getType());
        assertEquals("sunset", sending.getTitle());
        // The row is shown at once in state 2, before any upload has finished.
        assertEquals(2, sending.getSendState());
        // Steps the upload until progress reaches 100, then checks that the row's bar shows that
        // value.
        ChatScreens.stepUntil("the upload's progress", () -> sending.getSendProgress() == 100);
        ProgressBar bar = ChatScreens.row(chat, sending).findViewById(R.id.chat_image_progressbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(100, bar.getProgress());
        // Delivery means state 1 and a server-assigned id; the link and resource id are then set
        // from the upload.
        ChatScreens.uploadUntil("the image delivered", () -> ChatScreens.last(chat).getSendState() == 1 && ChatScreens.last(chat).getMid() > 0);
        assertTrue(ChatScreens.last(chat).getLink(), ChatScreens.last(chat).getLink().startsWith("http://"));
        assertTrue(ChatScreens.last(chat).getResourceId() > 0);

        pickAndDescribe(chat, "not this one", Ui.photo("b.jpg", 100, 100));
        ChatMessage cancelled = ChatScreens.last(chat);
        // Cancel is tapped only after an uploader is attached, so there is a running upload to
        // stop.
        Ui.waitUntil("the uploader", () -> cancelled.getUpload() != null);
        ChatScreens.row(chat, cancelled).findViewById(R.id.chat_image_upcancle).performClick();
        // Cancelling removes both the row and its outbox request, leaving nothing to resend.
        assertTrue(!ChatScreens.rows(chat).contains(cancelled));
        assertTrue(top.sendingBoxManager.enumNetRequest().isEmpty());

        pickAndDescribe(chat, "album", Ui.photo("c.jpg", 300, 200), Ui.photo("d.jpg", 200, 300));
        ChatMessage album = ChatScreens.last(chat);
        // Two photos become one row of type 38 rather than two image rows.
        assertEquals(38, album.getType());
        assertEquals(3, album.getFiles().size()); // the two photos and their merged cover
        ChatScreens.uploadUntil("the album delivered", () -> ChatScreens.last(chat).getType() == 38 && ChatScreens.last(chat).getSendState() == 1 && ChatScreens.last(chat).getMid() > 0);
        // After delivery the package counts two images; the merged cover is not counted.
        assertEquals(2, ChatScreens.last(chat).getImagePackageCount());
        assertTrue(ChatScreens.last(chat).getLink().startsWith("http://"));
    }
}
