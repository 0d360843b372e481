/*
 * Runs the picker activities end to end from their two callers: chat's photo button and the web
 * shell's JSApiCommon.selectFiles. media() seeds the image, video and thumbnail tables through
 * Phone.Tables. selector() builds the PhotoSelectorActivity from the intent the caller started and
 * waits until its grid and album list have loaded. Results are passed by hand at each step: the
 * test reads the intent started for a result from the shadow, builds the next activity from it,
 * then feeds that activity's result intent into the caller's receiveResult. The order of these
 * calls stands in for the real back stack.
 */
package com.alvotro.device;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.EditResourceInfActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.rentedor.R;
import com.rentedor.model.AlbumModel;
import com.rentedor.model.MediaModel;
import com.rentedor.ui.AudioSelectorActivity;
import com.rentedor.ui.PhotoPreviewActivity;
import com.rentedor.ui.PhotoSelectorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The com.rentedor pickers, as chat and the web shell open them, each handing the chosen files back. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    private static String jpeg(String name) {
        return Ui.photo(name, 64, 48).getPath();
    }

    /**
     * Column/value pairs for Phone.row in the shape of an images row. Numbers arrive as Longs, so
     * the provider's numeric sort on date_added works.
     */
    private static Object[] image(long id, String path, String bucket, long added, long size) {
        return new Object[]{"_id", id, "_data", path, "bucket_display_name", bucket, "date_added", added, "_size", size, "longitude", 0.0, "latitude", 0.0};
    }

    private static List<String> names(ListView albums) {
        // Each album is rendered as name:count, so one string comparison checks both the album
        // order and the item counts.
        return IntStream.range(0, albums.getCount()).mapToObj(i -> (AlbumModel) albums.getItemAtPosition(i))
                .map(a -> a.getName() + ":" + a.getCount()).collect(Collectors.toList());
    }

    /**
     * Paths filled by media() and read by the assertions; each test calls media() before anything
     * else.
     */
    private String a, b, shot, video;

    /** The phone's pictures in two albums (and a small one in none), and a playable video and a broken one. */
    private void media() throws Exception {
        a = jpeg("a.jpg");
        b = jpeg("b.jpg");
        shot = jpeg("shot.jpg");
        video = jpeg("v.mp4");
        // date_added values 100, 200 and 150 give b, then shot, then a when sorted descending,
        // which is the order the chat test asserts for the grid.
        Phone.Tables.serve("media", "/external/images/media", Arrays.asList(Phone.row(image(1, a, "Camera", 100, 20000)),
                Phone.row(image(2, b, "Camera", 200, 20000)), Phone.row(image(3, shot, "Screenshots", 150, 30000)),
                Phone.row(image(4, jpeg("icon.jpg"), "Icons", 50, 5000)))); // under 10K: in no album
        // Both rows point at the same file, and the second has a null resolution. The grid later
        // shows one video while the album list counts two.
        Phone.Tables.serve("media", "/external/video/media", Arrays.asList(
                Phone.row("_id", 5L, "_data", video, "datetaken", 300L, "resolution", "640x360", "_size", 90000L, "duration", 4000L, "title", "v", "mime_type", "video/mp4"),
                Phone.row("_id", 6L, "_data", video, "datetaken", 250L, "resolution", null, "_size", 90000L, "duration", 4000L, "title", "broken", "mime_type", "video/mp4")));
        // A thumbnail row links to its video through video_id, here the row with _id 5.
        Phone.Tables.serve("media", "/external/video/thumbnails", Arrays.asList(Phone.row("_id", 1L, "_data", a, "video_id", 5L)));
    }

    /** The picker that the caller started, once its grid shows the phone's media. */
    private static PhotoSelectorActivity selector(Intent started) {
        PhotoSelectorActivity selector = Robolectric.buildActivity(PhotoSelectorActivity.class, started).setup().get();
        GridView grid = selector.findViewById(R.id.gv_photos_ar);
        ListView albums = selector.findViewById(R.id.lv_ablum_ar);
        // 6 is the camera cell, four images and one video; 4 is the number of albums. Both load
        // asynchronously, hence the wait.
        Ui.waitUntil("the media", () -> grid.getCount() == 6 && albums.getCount() == 4);
        return selector;
    }

    @Test
    public void chatPicksPhotosByAlbumThroughThePreview() throws Exception {
        media();
        Ui.home();
        ChatActivity chat = Ui.chat(1).get();
        chat.findViewById(com.alvotro.vcloud.R.id.chat_photo_layout).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // Class name and request code are joined into one string, so a single assertEquals reports
        // both on failure.
        assertEquals(PhotoSelectorActivity.class.getName() + " 10000", pick.intent.getComponent().getClassName() + " " + pick.requestCode);

        PhotoSelectorActivity selector = selector(pick.intent);
        GridView grid = selector.findViewById(R.id.gv_photos_ar);
        ListView albums = selector.findViewById(R.id.lv_ablum_ar);
        // the camera cell, the images newest first, then the playable videos
        assertEquals(Arrays.asList(null, b, shot, a, jpeg("icon.jpg"), video), IntStream.range(0, 6).mapToObj(i -> (MediaModel) grid.getItemAtPosition(i))
                .map(m -> m.getmType() == MediaModel.TYPE_VIDEO ? m.getmVideo().getOriginalPath() : m.getmPhoto().getOriginalPath()).collect(Collectors.toList()));
        // Camera is last, at index 3, and the album click below relies on that position.
        assertEquals(Arrays.asList("图片和视频:3", "所有视频:2", "Screenshots:1", "Camera:2"), names(albums));

        selector.findViewById(R.id.tv_album_ar).performClick();
        assertEquals(View.VISIBLE, selector.findViewById(R.id.layout_album_ar).getVisibility());
        // The grid reloads for the album asynchronously, so the test waits for its two photos.
        albums.performItemClick(null, 3, 0);
        Ui.waitUntil("the Camera album", () -> grid.getCount() == 2);
        assertEquals("Camera", ((TextView) selector.findViewById(R.id.tv_title_lh)).getText().toString());

        // the newest photo of the album opens in the preview: Alice sends it as the original and adds the other
        grid.getAdapter().getView(0, null, grid).performClick();
        // The preview is started for a result by the selector, so it is built from that intent.
        ShadowActivity.IntentForResult show = shadowOf(selector).getNextStartedActivityForResult();
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, show.intent).setup().get();
        TextView percent = preview.findViewById(R.id.tv_percent_app);
        // The counter reads position/total: 1/2 means the preview opened on the first of the
        // album's two photos.
        Ui.waitUntil("the preview", () -> "1/2".equals(percent.getText().toString()));
        // 20000 bytes shows as 19K, which fits dividing by 1024 and truncating: 20000 / 1024 =
        // 19.53.
        assertEquals("原图(19K)", ((TextView) preview.findViewById(R.id.tv_original_size)).getText().toString());
        // Marks the current photo, b, as the original before paging away; the result below reports
        // it as true.
        preview.findViewById(R.id.rl_ori_pic).performClick();
        ((android.support.v4.view.ViewPager) preview.findViewById(R.id.vp_base_app)).setCurrentItem(1);
        assertEquals("2/2", percent.getText().toString());
        // btn_select adds the second photo, a, to the selection, and btn_right_lh then confirms
        // it.
        preview.findViewById(R.id.btn_select).performClick();
        preview.findViewById(R.id.btn_right_lh).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // The selector's reaction to the preview's result is what the next two assertions check.
        shadowOf(selector).receiveResult(show.intent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertTrue(selector.isFinishing());
        // The picked MediaModels come back as a Serializable list under "files", each with its
        // original flag.
        ArrayList<?> files = (ArrayList<?>) shadowOf(selector).getResultIntent().getSerializableExtra("files");
        assertEquals(b + " true, " + a + " false", files.stream().map(m -> ((MediaModel) m).getmPhoto().getOriginalPath() + " " + ((MediaModel) m).isOriginal())
                .collect(Collectors.joining(", ")));

        // chat reads the files and goes on to describe the pictures before sending them
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(selector).getResultIntent());
        ShadowActivity.IntentForResult describe = shadowOf(chat).getNextStartedActivityForResult();
        // fileNumber 2 matches the two photos handed back; the type extra is checked as 1.
        assertEquals(EditResourceInfActivity.class.getName() + " 2 1", describe.intent.getComponent().getClassName() + " "
                + describe.intent.getIntExtra("fileNumber", 0) + " " + describe.intent.getIntExtra("type", -1));
    }

    /** Taps the audio and then this button of the action sheet that opens over the list. */
    private static void sheet(Activity audio, ListView list, String button) {
        // The view passed to the click is a fresh adapter view for row 0, not the one on screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Ui.settle(100);
        ArrayList<View> found = new ArrayList<>();
        // The whole decor view is searched. When several views carry the text, the last one found
        // is clicked.
        audio.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        // Lets the click's posted work run before the caller checks for a started activity or for
        // finishing.
        Ui.settle(500);
    }

    @Test
    public void webShellPicksAVideoAndAnAudio() throws Exception {
        media();
        // Audio values are Strings, unlike those in the image tables. The size 1536000 is what
        // later shows as 1.46M.
        Phone.Tables.serve("media", "/external/audio/media", Arrays.asList(Phone.row("_data", "/sdcard/Music/song.mp3",
                "date_added", "1500000000", "title", "song", "_size", "1536000", "mime_type", "audio/mpeg")));
        WebContentActivity shell = Robolectric.buildActivity(WebContentActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                WebContentActivity.class).putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, "frame.html")).setup().get();
        // The bridge object is read from the WebView shadow under the name JSApiCommon and called
        // directly, as the page's script would call it.
        WebView web = shell.getmWebFragment().getWebview();
        com.alvotro.vcloud.script.JSApiCommon api = (com.alvotro.vcloud.script.JSApiCommon) shadowOf(web).getJavascriptInterface("JSApiCommon");
        // The first argument names the JavaScript function that receives the result; Ui.callback
        // below looks for "javascript:video(".
        api.selectFiles("video", 1, "video");
        ShadowActivity.IntentForResult pickVideo = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName() + " 10001", pickVideo.intent.getComponent().getClassName() + " " + pickVideo.requestCode);
        PhotoSelectorActivity selector = selector(pickVideo.intent);
        GridView grid = selector.findViewById(R.id.gv_photos_ar);
        // Index 5 is the video, after the camera cell and the four images; its checkbox is clicked
        // to select it.
        grid.getAdapter().getView(5, null, grid).findViewById(R.id.cb_photo_lpsi).performClick();
        // The button shows the selection count against 9.
        assertEquals("下一步(1/9)", ((TextView) selector.findViewById(R.id.btn_right_lh)).getText().toString());
        selector.findViewById(R.id.btn_right_lh).performClick();
        // Result code and intent are taken from the selector as set, unlike the chat test, which
        // passes RESULT_OK itself.
        shadowOf(shell).receiveResult(pickVideo.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        String picked = Ui.callback(web, "javascript:video(");
        assertTrue(picked, picked.contains(video));

        // The second argument, 3, comes back as the last argument of the callback, as the endsWith
        // check below shows.
        api.selectFiles("picked", 3, "audio");
        ShadowActivity.IntentForResult pick = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(AudioSelectorActivity.class.getName() + " 10002", pick.intent.getComponent().getClassName() + " " + pick.requestCode);

        AudioSelectorActivity audio = Robolectric.buildActivity(AudioSelectorActivity.class, pick.intent).setup().get();
        ListView list = audio.findViewById(R.id.lv_audio);
        Ui.waitUntil("the audio list", () -> list.getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        // The name is the file name of _data. The size is 1536000 / 1048576 = 1.46 megabytes.
        assertEquals("song.mp3 1.46M", ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_size)).getText());
        sheet(audio, list, "预览"); // plays it in the phone's player
        Intent play = shadowOf(audio).getNextStartedActivity();
        // Preview hands the file to the phone's player with ACTION_VIEW and the row's mime type
        // instead of returning it to the caller.
        assertEquals(Intent.ACTION_VIEW + " audio/mpeg /sdcard/Music/song.mp3", play.getAction() + " " + play.getType() + " " + play.getData().getPath());
        // The picker stays open after a preview and finishes only on send.
        assertFalse(audio.isFinishing());
        sheet(audio, list, "发送");
        assertTrue(audio.isFinishing());

        shadowOf(shell).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(audio).getResultIntent());
        String url = Ui.callback(web, "javascript:picked(");
        // The callback URL carries the picked path and ends with the second selectFiles argument,
        // quoted as a string.
        assertTrue(url, url.contains("/sdcard/Music/song.mp3") && url.endsWith(",\"3\")"));
    }
}
