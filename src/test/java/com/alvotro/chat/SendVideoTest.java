/*
 * Sends a video from the chat through its web info form and follows it into transcoding. The clip
 * is a dummy file whose frame and metadata are registered with Robolectric's
 * MediaMetadataRetriever shadow, so the app can read size and duration. The form's JavaScript
 * bridge supplies title, description and tags. Its result is handed back to the chat, which adds a
 * type 4 row in state 2 and starts transcoding. Transcoding fails on the dummy file, and the row
 * and its outbox request must then both be gone.
 */
package com.alvotro.chat;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.webkit.WebView;

import com.alvotro.entity.ChatMessage;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.top;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.UploadInfoActivity;
import com.alvotro.vcloud.R;
import com.rentedor.model.MediaModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendVideoTest {

    @Test
    public void sendsAVideoWithItsInfoFormToTheTranscoder() throws Exception {
        Ui.home();
        ChatActivity chat = Ui.chat(1).get();
        Application app = RuntimeEnvironment.getApplication();
        // 4096 zero bytes, which is enough for the file to exist and be picked.
        File video = new File(app.getExternalCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[4096]);
        }
        // what the phone's media framework reads from the clip
        Uri uri = Uri.parse(video.getPath());
        // A 320x180 frame at time 1 gives the app a thumbnail to take from the clip.
        ShadowMediaMetadataRetriever.addFrame(app, uri, 1, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        DataSource source = DataSource.toDataSource(app, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "180");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");

        // This button starts the video pick, which is answered below with the dummy clip.
        chat.findViewById(R.id.chat_alvotro_layout).performClick();
        ChatScreens.pick(chat, MediaModel.TYPE_VIDEO, video);
        Intent form = shadowOf(chat).getNextStartedActivity();
        UploadInfoActivity info = Robolectric.buildActivity(UploadInfoActivity.class, form).setup().get();
        WebView page = info.findViewById(R.id.web_view);
        // The form is told one file is being sent and that it was opened from the chat.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("live_info.html?filenumber=1&fromAct=chat"));
        JavascriptInterfaceObject bridge = (JavascriptInterfaceObject) shadowOf(page).getJavascriptInterface("Android");
        // The page's JSON is passed through the bridge as the form would pass it; the activity
        // finishes with that as its result.
        bridge.setResourceInfo("{\"title\":\"my clip\",\"shortContent\":\"at the beach\",\"tags\":[\"旅行\"]}");
        assertTrue(info.isFinishing());
        // The form's result is passed to the chat by hand, as the chat would receive it from the
        // system.
        shadowOf(chat).receiveResult(form, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());

        // The row is added after the chat handles the result, so the test steps until the newest
        // row is a video.
        ChatScreens.stepUntil("the video's row", () -> ChatScreens.last(chat).getType() == 4);
        ChatMessage clip = ChatScreens.last(chat);
        assertEquals("my clip", clip.getTitle());
        assertEquals("at the beach", clip.getShortContent());
        assertEquals(2, clip.getSendState());
        assertEquals(6, clip.getUpFlileState()); // transcoding
        // Robolectric's MediaExtractor finds no tracks in the clip, so MediaTranscoder stops in
        // MediaFileDemuxer.init; the app drops a failed transcode as it drops a cancelled one
        Ui.waitUntil("the transcoder to give up", () -> !ChatScreens.rows(chat).contains(clip));
        // Dropping the failed transcode also clears the outbox, so nothing is retried later.
        assertTrue(top.sendingBoxManager.enumNetRequest().isEmpty());
    }
}
