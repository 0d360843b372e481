package com.alvotro.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.dao.ChatMessageDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Resource;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.sbm.ResourceManager;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.BigImageViewActivity;
import com.alvotro.ui.activity.CommentListActivity;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.NewPlayerActivity;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    static void step(String s) { System.out.println("STEP " + s); }

    static long create(int type, String title, String link) {
        Resource r = new Resource();
        r.setResourceType(type);
        r.setTitle(title);
        r.setLink(link);
        r.setScreenshotWidth(640);
        r.setScreenshotHeight(360);
        JSONObject body = new JSONObject();
        body.put("resource", r);
        long[] rid = {0};
        new ResourceManager().createResource(body, (err, data) -> rid[0] = data.getBody().getLongValue("rid"));
        Ui.waitUntil("the resource", () -> rid[0] != 0);
        return rid[0];
    }

    static void comment(long rid, String text) {
        JSONObject c = new JSONObject();
        c.put("rid", rid); c.put("content", text);
        boolean[] done = {false};
        NJSWrapper.getSingleton().emitToNode("add_resource_comment", c, (com.alvotro.njs.Callback) (e, d) -> done[0] = true);
        Ui.waitUntil("comment", () -> done[0]);
    }

    @Test
    public void loggedOutAndImages() {
        ShadowLog.stream = System.out;
        Ui.login("13800000002", "bob123");
        long rid = create(2, "Bob's trip", "http://pfs.test.streamapp.example:18080/files/v.mp4");
        comment(rid, "first!");
        NJSWrapper.getSingleton().logout((e, d) -> {});
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class).putExtra("rid", rid);
        NewPlayerActivity a = Robolectric.buildActivity(NewPlayerActivity.class, i).setup().get();
        ListView list = a.findViewById(R.id.player_comment_list);
        Ui.waitUntil("the header", () -> list.getHeaderViewsCount() == 1);
        Ui.settle(1000);
        step("logged out: title " + ((EditText) list.findViewById(R.id.player_title)).getText() + " count " + list.getAdapter().getCount() + " unlogin " + a.findViewById(R.id.ll_unLogin).getVisibility());
        a.findViewById(R.id.tv_login).performClick();
        Intent li = shadowOf(a).getNextStartedActivity();
        step("login intent " + li + " rid " + li.getLongExtra("rid", -1) + " fromType " + li.getIntExtra("fromType", -1));
        Activity login = Robolectric.buildActivity(LoginActivity.class, li).setup().get();
        ((EditText) login.findViewById(R.id.phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("alice123");
        login.findViewById(R.id.sign_in_button).performClick();
        Intent[] next = new Intent[1];
        Ui.waitUntil("login", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        step("back to " + next[0] + " rid " + next[0].getLongExtra("rid", -1));
        NewPlayerActivity b = Robolectric.buildActivity(NewPlayerActivity.class, next[0]).setup().get();
        ListView list2 = b.findViewById(R.id.player_comment_list);
        Ui.waitUntil("the header", () -> list2.getHeaderViewsCount() == 1);
        Ui.settle(1000);
        step("logged in: title " + ((EditText) list2.findViewById(R.id.player_title)).getText() + " count " + list2.getAdapter().getCount() + " unlogin " + b.findViewById(R.id.ll_unLogin).getVisibility());

        // comment list screen
        Intent ci = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("rid", rid).putExtra("creatorUid", 10002L);
        CommentListActivity cl = Robolectric.buildActivity(CommentListActivity.class, ci).setup().get();
        ListView cv = cl.findViewById(R.id.comments_list);
        Ui.waitUntil("comments", () -> cv.getAdapter() != null);
        step("commentlist " + cv.getAdapter().getCount());
        ((EditText) cl.findViewById(R.id.chat_inputview)).setText("from list");
        cl.findViewById(R.id.bt_send).performClick();
        Ui.settle(1500);
        step("commentlist " + cv.getAdapter().getCount());

        // images
        long r1 = create(1, "img1", "http://pfs.test.streamapp.example:18080/files/a.jpg");
        long r2 = create(1, "img2", "http://pfs.test.streamapp.example:18080/files/b.jpg");
        for (long r : new long[]{r1, r2}) {
            ChatMessage m = new ChatMessage();
            m.setType(2); m.setGid(1); m.setResourceId(r); m.setContent("http://pfs.test.streamapp.example:18080/files/" + r + ".jpg");
            m.setWidth(100); m.setHeight(100); m.setSendTime(System.currentTimeMillis());
            boolean[] sent = {false};
            NJSWrapper.getSingleton().sendChat(m, (e, d) -> { if (!d.getBody().containsKey("fromRedis")) sent[0] = true; });
            Ui.waitUntil("sent", () -> sent[0]);
        }
        boolean[] synced = {false};
        NJSWrapper.getSingleton().controllerStartSyncing((e, d) -> synced[0] = true);
        Ui.waitUntil("sync", () -> synced[0]);
        List<ChatMessage> msgs = new ChatMessageDao(10001, 1).getLatestMessages(20);
        step("db msgs " + msgs.size());
        ChatMessage last = null;
        for (ChatMessage m : msgs) { step(" msg " + m.getType() + " " + m.getMid() + " " + m.getSendTime() + " " + m.getContent()); if (m.getType() == 2 && (last == null || m.getMid() > last.getMid())) last = m; }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ChatMessage> one = new ArrayList<>(); one.add(last);
        Utils.openVedioOrLive(host, new Handler(), last, one);
        Intent bi = shadowOf(host).getNextStartedActivity();
        step("big intent " + bi);
        BigImageViewActivity big = Robolectric.buildActivity(BigImageViewActivity.class, bi).setup().get();
        ViewPager vp = big.findViewById(R.id.chat_bigimageview_viewpager);
        step("pager count " + vp.getAdapter().getCount() + " cur " + vp.getCurrentItem());
        Ui.settle(2000);
        step("toast " + ShadowToast.getTextOfLatestToast());
    }
}
