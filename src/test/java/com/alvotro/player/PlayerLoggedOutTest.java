/*
 * Runs the player with nobody logged in. Media.loggedOut clears the app's session, Bob's peer
 * creates the video, and PlayerTest.open launches NewPlayerActivity by rid and waits for its
 * details header. One test checks what the logged-out player shows and how it answers an unknown
 * rid. The other follows the login button through LoginActivity and back to the same rid.
 */
package com.alvotro.player;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alvotro.njs.NJSWrapper;
import com.alvotro.testsupport.NjsPeer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.NewPlayerActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.alvotro.player.PlayerTest.comment;
import static com.alvotro.player.PlayerTest.open;
import static com.alvotro.player.PlayerTest.text;
import static com.alvotro.testsupport.NjsPeer.json;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The player with nobody logged in: the resource and its comments come from the PHP server; logging in comes back to it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLoggedOutTest {

    @Test
    public void opensFromThePhpServerWithItsComments() {
        Media.loggedOut();
        NjsPeer bob = Media.bob();
        long rid = bob.create(json("resource_type", 2, "title", "Bob's trip", "link", Media.PHP + "files/trip.mp4"));
        Media.comment(bob, rid, "first!");
        // A third account comments, so the list holds comments from more than the resource's
        // owner.
        Media.comment(new NjsPeer("852+91234567"), rid, "hi Bob"); // Carol
        NewPlayerActivity player = open(rid).get();
        ListView list = player.findViewById(R.id.player_comment_list);
        // Three rows are expected: the details header, then the two comments newest first. The
        // later "hi Bob" is therefore at 1 and "first!" at 2.
        Ui.waitUntil("the comments", () -> list.getAdapter().getCount() == 3);
        assertEquals("Bob's trip", text(list, R.id.player_title));
        assertEquals("Bob", text(list, R.id.player_name));
        assertEquals("hi Bob", comment(list, 1));
        assertEquals("first!", comment(list, 2));
        // Logged out, the login prompt shows and the face layout is hidden; the second test checks
        // the reverse after login.
        assertEquals(View.VISIBLE, player.findViewById(R.id.ll_unLogin).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.player_face_custom_layout).getVisibility());

        // 424242 is a rid that no test creates. Logged out, the toast reads "video failed to
        // load", while the logged-in PlayerTest case is told the video was deleted.
        Robolectric.buildActivity(NewPlayerActivity.class, Media.player(424242)).setup();
        Ui.waitUntil("the answer for a missing resource", () -> "视频加载失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void logsInFromThePlayerAndComesBackToTheResource() {
        Media.loggedOut();
        long rid = Media.bob().create(json("resource_type", 2, "title", "Bob's trip", "link", Media.PHP + "files/trip.mp4"));
        NewPlayerActivity player = open(rid).get();
        player.findViewById(R.id.tv_login).performClick();
        Intent toLogin = shadowOf(player).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // fromType 1 marks the player as the caller. After signing in, LoginActivity's next
        // started activity is the player again, carrying the same rid.
        assertEquals(1, toLogin.getIntExtra("fromType", 0));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        Ui.signIn(login, "13800000001", "alice123");
        Intent back = Ui.next(login);
        assertEquals(NewPlayerActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(rid, back.getLongExtra("rid", 0));

        // The returned intent is launched as the OS would launch it, and the same resource loads,
        // now with Alice logged in.
        NewPlayerActivity again = Robolectric.buildActivity(NewPlayerActivity.class, back).setup().get();
        ListView list = again.findViewById(R.id.player_comment_list);
        Ui.waitUntil("the resource", () -> "Bob's trip".equals(text(list, R.id.player_title)));
        assertEquals(10001, NJSWrapper.getSingleton().getUid());
        assertEquals(View.GONE, again.findViewById(R.id.ll_unLogin).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.player_face_custom_layout).getVisibility());
    }
}
