package com.alvotro.live;

import android.content.Intent;
import android.widget.EditText;

import com.alvotro.testsupport.Ui;
import com.alvotro.ui.activity.MainActivity;
import com.alvotro.ui.activity.PerformerLiveActivity;
import com.alvotro.vcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HostLiveTest {

    @Test
    public void setUpAndStartFromHomeTab() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity home = LiveScreens.home("13800000001", "alice123");
        home.findViewById(R.id.main_start_live).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        PerformerLiveActivity host = LiveScreens.open(PerformerLiveActivity.class, intent, true).get();
        Ui.settle(1000);
        host.findViewById(R.id.team_all_select_iv).performClick();
        host.findViewById(R.id.my_fans_select_iv).performClick();
        host.findViewById(R.id.select_to_who_submit_tv).performClick();
        ((EditText) host.findViewById(R.id.live_title_et)).setText("Alice live");
        host.findViewById(R.id.add_label_tv).performClick();
        host.findViewById(R.id.lable_one_tv).performClick();
        host.findViewById(R.id.submit_add_label_tv).performClick();
        host.findViewById(R.id.add_summary_tv).performClick();
        ((EditText) host.findViewById(R.id.summary_et)).setText("about cooking");
        host.findViewById(R.id.submit_add_summary_tv).performClick();
        Ui.settle(3000);
        host.findViewById(R.id.start_live_tv).performClick();
        LiveScreens.frames(host, 30);
        Ui.settle(3000);
        System.out.println("DONE");
    }
}
