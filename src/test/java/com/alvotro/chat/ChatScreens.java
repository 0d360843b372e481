package com.alvotro.chat;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alexbbb.uploadservice.UploadService4Res;
import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.vmsg.IMService;
import com.rentedor.model.MediaModel;
import com.rentedor.ui.PhotoSelectorActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the chat tests: Alice logs in, the home screen syncs, a chat opens. */
final class ChatScreens {
    private ChatScreens() {
    }

    private static ServiceController<UploadService4Res> uploads;
    private static int startId;

    /** Runs the uploads that the app started since the last call, the way the system runs the started service. */
    static int runUploads() {
        int n = 0;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (UploadService4Res.class.getName().equals(i.getComponent().getClassName())) {
                uploads.withIntent(i).startCommand(0, ++startId);
                n++;
            }
        }
        return n;
    }

    /** Waits like Ui.waitUntil, running the uploads the app starts meanwhile. */
    static void uploadUntil(String what, BooleanSupplier condition) {
        Ui.waitUntil(what, () -> {
            runUploads();
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper one task at a time (uploads going on) until the condition holds between two tasks. */
    static void stepUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            runUploads();
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                SystemClock.sleep(5);
            }
        }
    }

    /** A JPEG file of this size, as a photo on the phone. */
    static File photo(String name, int width, int height) {
        try {
            File f = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), name);
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            img.getGraphics().fillRect(0, 0, width / 2, height / 2);
            ImageIO.write(img, "jpg", f);
            return f;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the picker that the chat started (rentedor PhotoSelectorActivity): the files are checked, "下一步" tapped. */
    static void pick(ChatActivity chat, int type, File... files) {
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, asked.intent).setup().get();
        for (File f : files) {
            MediaModel m = new MediaModel();
            m.setmType(type);
            if (type == MediaModel.TYPE_IMG) {
                m.getmPhoto().setOriginalPath(f.getPath());
                m.getmPhoto().setFileSize(f.length());
            } else {
                m.getmVideo().setOriginalPath(f.getPath());
            }
            picker.onCheckedChanged(m, null, true);
        }
        picker.findViewById(com.rentedor.R.id.btn_right_lh).performClick();
        shadowOf(chat).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Logs Alice in on a fresh server and lets the home screen sync; returns the home screen. */
    static MainActivity home() {
        return home(true);
    }

    static MainActivity home(boolean reset) {
        StandInServer.ensureStarted();
        if (reset) {
            StandInServer.reset();
        }
        Intent main = Ui.login("13800000001", "alice123");
        // MainActivity binds the push service (IMClient): Robolectric hands over a service run by buildService
        IMService push = Robolectric.buildService(IMService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, IMService.class),
                new ComponentName(app, IMService.class), push.onBind(null));
        // the upload stand-in is bound to stop uploads; startService only records: runUploads runs them
        uploads = Robolectric.buildService(UploadService4Res.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, UploadService4Res.class).setAction("com.alexbbb.uploadservice.action.upload"),
                new ComponentName(app, UploadService4Res.class), uploads.get().onBind(null));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Ui.waitUntil("the sync after login", () -> NJSWrapper.getSingleton().syncCompleted());
        return home;
    }

    static ActivityController<ChatActivity> open(long gid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("gid", gid);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        Ui.settle(300);
        return chat;
    }

    /** The messages that the chat list shows, in order (the list's header row left out). */
    static List<ChatMessage> rows(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_listview);
        List<ChatMessage> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            out.add((ChatMessage) list.getAdapter().getItem(i));
        }
        return out;
    }

    static ChatMessage last(ChatActivity chat) {
        List<ChatMessage> rows = rows(chat);
        return rows.get(rows.size() - 1);
    }

    /** The row whose text is this, or null. */
    static ChatMessage row(ChatActivity chat, String text) {
        for (ChatMessage m : rows(chat)) {
            if (text.equals(m.getContent())) {
                return m;
            }
        }
        return null;
    }

    static boolean delivered(ChatActivity chat, String text) {
        ChatMessage m = row(chat, text);
        return m != null && m.getSendState() == 1 && m.getMid() > 0 && m.getDeliverTime() > 0;
    }

    /** Types the text and taps send; returns the row that shows at once. */
    static ChatMessage send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_inputview)).setText(text);
        chat.findViewById(R.id.chat_btn_send).performClick();
        return last(chat);
    }

    /** The row view that the chat list draws for a message. */
    static View row(ChatActivity chat, ChatMessage m) {
        ListView list = chat.findViewById(R.id.chat_listview);
        int i = rows(chat).indexOf(m);
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Scrolls the list to its top and drags it down past the header, as a user pulls for older messages. */
    static void pull(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_listview);
        for (int i = 0; i < 200 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight() / 2);
        }
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }
}
