package com.alvotro.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.Resource;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.sbm.ResourceManager;
import com.alvotro.testsupport.StandInServer;
import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.NewPlayerActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    static long createVideo(String title) {
        Resource r = new Resource();
        r.setResourceType(2);
        r.setTitle(title);
        r.setLink("http://pfs.test.streamapp.example:18080/files/v.mp4");
        r.setScreenshotWidth(640);
        r.setScreenshotHeight(360);
        JSONObject body = new JSONObject();
        body.put("resource", r);
        long[] rid = {0};
        new ResourceManager().createResource(body, (err, data) -> rid[0] = data.getBody().getLongValue("rid"));
        Ui.waitUntil("the resource", () -> rid[0] != 0);
        return rid[0];
    }

    static void step(String s) { System.out.println("STEP " + s); }

    @Test
    public void playsVideo() {
        ShadowLog.stream = System.out;
        Ui.login("13800000002", "bob123");
        long rid = createVideo("Bob's trip");
        JSONObject c = new JSONObject();
        c.put("rid", rid); c.put("content", "first!"); c.put("resource_owner_id", 10002);
        boolean[] done = {false};
        NJSWrapper.getSingleton().emitToNode("add_resource_comment", c, (com.alvotro.njs.Callback) (e, d) -> done[0] = true);
        Ui.waitUntil("comment", () -> done[0]);
        NJSWrapper.getSingleton().logout((e, d) -> {});
        step("logged out, uid=" + NJSWrapper.getSingleton().getUid());
        Ui.login("13800000001", "alice123");
        step("alice uid=" + NJSWrapper.getSingleton().getUid());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class).putExtra("rid", rid);
        ActivityController<NewPlayerActivity> ctl = Robolectric.buildActivity(NewPlayerActivity.class, i).setup();
        NewPlayerActivity a = ctl.get();
        ListView list = a.findViewById(R.id.player_comment_list);
        Ui.waitUntil("the header", () -> list.getHeaderViewsCount() == 1);
        Ui.settle(1000);
        EditText title = list.findViewById(R.id.player_title);
        step("title " + title.getText() + " name " + ((TextView) list.findViewById(R.id.player_name)).getText() + " count " + list.getAdapter().getCount());
        SurfaceView sv = a.findViewById(R.id.live_player);
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(shadowOf(sv).getFakeSurfaceHolder());
        step("surface created");
        a.findViewById(R.id.iv_play).performClick();
        step("paused");
        a.findViewById(R.id.iv_play).performClick();
        step("resumed");
        SeekBar sb = a.findViewById(R.id.seekbar_vert);
        sb.setProgress(50);
        ((SeekBar.OnSeekBarChangeListener) a.findViewById(R.id.vp_view)).onStopTrackingTouch(sb);
        step("seeked");
        a.findViewById(R.id.iv_fullscreen).performClick();
        step("fullscreen req=" + a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        ctl.configurationChange(new Configuration(a.getResources().getConfiguration()));
        step("land; bottom " + a.findViewById(R.id.player_bottom).getVisibility());
        a.findViewById(R.id.iv_back).performClick();
        step("back req=" + a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        ctl.configurationChange(new Configuration(a.getResources().getConfiguration()));
        a.findViewById(R.id.ll_thumb).performClick();
        Ui.settle(1500);
        step("thumb " + ((TextView) a.findViewById(R.id.player_thumb_count)).getText());
        list.findViewById(R.id.bt_follow).performClick();
        Ui.settle(1500);
        step("follow " + ((TextView) list.findViewById(R.id.bt_follow)).getText());
        ((EditText) a.findViewById(R.id.chat_inputview)).setText("nice");
        a.findViewById(R.id.bt_send).performClick();
        Ui.settle(1500);
        step("comments " + list.getAdapter().getCount());
        list.performItemClick(null, 2, 0);
        step("hint " + ((EditText) a.findViewById(R.id.chat_inputview)).getHint());
        ((EditText) a.findViewById(R.id.chat_inputview)).setText("reply");
        a.findViewById(R.id.bt_send).performClick();
        Ui.settle(1500);
        step("comments " + list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.comment_longclick_delete).performClick();
        Ui.settle(1500);
        step("comments " + list.getAdapter().getCount());
        a.findViewById(R.id.iv_report).performClick();
        Ui.settle(1500);
        step("toast " + ShadowToast.getTextOfLatestToast());
        Intent gone = new Intent(RuntimeEnvironment.getApplication(), NewPlayerActivity.class).putExtra("rid", 99999L);
        Robolectric.buildActivity(NewPlayerActivity.class, gone).setup();
        Ui.settle(1500);
        step("toast " + ShadowToast.getTextOfLatestToast());
    }
}
