/*
 * Holds the steps the chat tests share, all working on a live ChatActivity under Robolectric. rows
 * turns the chat ListView's adapter into ChatMessage objects, and the lookups, the delivery check
 * and send all build on it. The two waiting helpers keep pending uploads moving while polling, and
 * stepUntil also advances the main looper itself one task at a time. pick answers the photo picker
 * the chat started and feeds its result back, and pull produces the gesture that asks the list for
 * older messages.
 */
package com.alvotro.chat;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alvotro.entity.ChatMessage;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.vcloud.R;
import com.rentedor.model.MediaModel;
import com.rentedor.ui.PhotoSelectorActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the chat tests: the rows of a chat, sending, the picker, the uploads run. */
final class ChatScreens {
    private ChatScreens() {
    }

    /** Waits like Ui.waitUntil, running the uploads the app starts meanwhile. */
    static void uploadUntil(String what, BooleanSupplier condition) {
        // Pending uploads are run before every check, so an upload the app queued during the wait
        // still gets a chance to finish and make the condition true.
        Ui.waitUntil(what, () -> {
            Ui.runUploads();
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper one task at a time (uploads going on) until the condition holds between two tasks. */
    static void stepUntil(String what, BooleanSupplier condition) {
        // The deadline is Ui.LIMIT milliseconds from now, and the condition is checked before the
        // first task so an already-true state returns at once.
        long end = System.currentTimeMillis() + Ui.LIMIT;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Ui.runUploads();
            // Running single tasks lets the condition be seen between two of them, including
            // states that running the looper to idle would pass by; when nothing is queued, the 5
            // ms sleep gives background threads time.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                SystemClock.sleep(5);
            }
        }
    }

    /** Answers the picker that the chat started (rentedor PhotoSelectorActivity): the files are checked, "下一步" tapped. */
    static void pick(ChatActivity chat, int type, File... files) {
        // The picker must already have been started for a result by the chat, and its own Intent
        // is reused so it sees the same request extras.
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        PhotoSelectorActivity picker = Robolectric.buildActivity(PhotoSelectorActivity.class, asked.intent).setup().get();
        for (File f : files) {
            MediaModel m = new MediaModel();
            m.setmType(type);
            // Images get their path and file size, while anything else is treated as a video and
            // gets only its path.
            if (type == MediaModel.TYPE_IMG) {
                m.getmPhoto().setOriginalPath(f.getPath());
                m.getmPhoto().setFileSize(f.length());
            } else {
                m.getmVideo().setOriginalPath(f.getPath());
            }
            picker.onCheckedChanged(m, null, true);
        }
        picker.findViewById(com.rentedor.R.id.btn_right_lh).performClick();
        // The picker's result code and Intent are handed to the chat as if the system returned
        // them for the request it made.
        shadowOf(chat).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The messages that the chat list shows, in order (the list's header row left out). */
    static List<ChatMessage> rows(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_listview);
        List<ChatMessage> out = new ArrayList<>();
        // The adapter of a ListView with headers counts the header rows too, so the loop starts
        // after them.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            out.add((ChatMessage) list.getAdapter().getItem(i));
        }
        return out;
    }

    static ChatMessage last(ChatActivity chat) {
        List<ChatMessage> rows = rows(chat);
        // Takes the message at the bottom of the list and fails with an index error when the chat
        // shows no rows.
        return rows.get(rows.size() - 1);
    }

    /** The row whose text is this, or null. */
    static ChatMessage row(ChatActivity chat, String text) {
        for (ChatMessage m : rows(chat)) {
            // Compares against getContent, so only text messages can match, and the first equal
            // row wins when texts repeat.
            if (text.equals(m.getContent())) {
                return m;
            }
        }
        return null;
    }

    static boolean delivered(ChatActivity chat, String text) {
        ChatMessage m = row(chat, text);
        // Delivered means a row with this text has send state 1 and both a message id and a
        // delivery time above zero.
        return m != null && m.getSendState() == 1 && m.getMid() > 0 && m.getDeliverTime() > 0;
    }

    /** Types the text and taps send; returns the row that shows at once. */
    static ChatMessage send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_inputview)).setText(text);
        chat.findViewById(R.id.chat_btn_send).performClick();
        // The new row is expected to be in the list right after the click, before any server
        // reply.
        return last(chat);
    }

    /** The row view that the chat list draws for a message. */
    static View row(ChatActivity chat, ChatMessage m) {
        ListView list = chat.findViewById(R.id.chat_listview);
        // The message must be among the rows, because its index plus the header count gives the
        // adapter position; a null convert view makes the adapter build a new view instead of
        // reusing the one on screen.
        int i = rows(chat).indexOf(m);
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    /** Scrolls the list to its top and drags it down past the header, as a user pulls for older messages. */
    static void pull(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chat_listview);
        // At most 200 half-height scrolls, so a list that never reaches its first row cannot loop
        // forever.
        for (int i = 0; i < 200 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight() / 2);
        }
        long t = SystemClock.uptimeMillis();
        // All four events share one timestamp and x of 50; y goes from 10 to 40 and then to 1500
        // before lifting, a drag far longer than the header.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 40}, {MotionEvent.ACTION_MOVE, 1500}, {MotionEvent.ACTION_UP, 1500}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
    }
}
