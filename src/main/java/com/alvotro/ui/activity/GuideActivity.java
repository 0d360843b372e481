/*
 * Shows a two-page guide pager built in code from two background drawables, then sends the user
 * onward from the second page. onCreate builds the page list, wraps it in ViewPagerAdapter and
 * fixes the orientation so it ignores the sensor. An empty text view placed on the second page is
 * the tap target. It checks the local user store and opens LoginActivity when no user record
 * exists, or MainActivity otherwise, then closes the guide.
 */
package com.alvotro.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.UserInfo;
import com.alvotro.ui.activity.base.BaseActivityTitleNoColor;
import com.alvotro.util.StringUtils;
import com.alvotro.util.ViewPagerAdapter;
import com.alvotro.vcloud.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivityTitleNoColor {

    private static final String TAG = "GuideActivity";

    ViewPager viewPager;
    ViewPagerAdapter vAdapter;
    private RelativeLayout layout1, layout2;

    private int currentPos;

    private List<View> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        viewPager = findViewById(R.id.guide_vp);

        list = initPagerList();
        vAdapter = new ViewPagerAdapter(list);
        viewPager.setAdapter(vAdapter);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
    }

    private List<View> initPagerList() {
        ArrayList<View> list = new ArrayList<>();
        layout1 = new RelativeLayout(this);
        layout1.setBackgroundResource(R.drawable.guide_1);
        list.add(layout1);

        layout2 = new RelativeLayout(this);
        layout2.setBackgroundResource(R.drawable.guide_2);
        // The tap target is 200×200 dp, offset 86 dp from the left and 470 dp from the top. These
        // values are converted to pixels so the target keeps the same physical size and spot
        // across screen densities. It has no text, so only its bounds matter.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(StringUtils.dpTopx(GuideActivity.this, 200), StringUtils.dpTopx(GuideActivity.this, 200));
        layoutParams1.setMargins(StringUtils.dpTopx(GuideActivity.this, 86), StringUtils.dpTopx(GuideActivity.this, 470), 0, 0);
        TextView jump = new TextView(this);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTrace.onClickEvent(view);
                if (!checkUserInfo()) {
                    startActivity(new Intent(GuideActivity.this, LoginActivity.class));
                } else {
                    startActivity(new Intent(GuideActivity.this, MainActivity.class));
                }
                // Finishing the guide means Back from the next screen does not return here.
                finish();
            }
        });
        jump.setLayoutParams(layoutParams1);
        layout2.addView(jump);
        list.add(layout2);
        return list;
    }

    /**
     * Any stored record returned by findFirst counts as a known user; a null result routes to
     * login.
     */
    private boolean checkUserInfo() {
        UserInfo userInfo;
        UserInfoDao userInfoDao = new UserInfoDao();
        userInfo = userInfoDao.findFirst();
        if (userInfo == null) {
            return false;
        } else {
            return true;
        }
    }
}
