/*
 * Extends the title bar so that tapping the title text container drops down a PopupList beneath
 * the bar and spins the arrow icon half a turn, and dismissing the list spins it back. init wires
 * both the popup callbacks and the container click using titleLayout, activity and titleListener
 * from the superclass, so each constructor calls it right after super. A clicked item is stored as
 * the current item before being forwarded to the listener. Item replacement and selection are
 * passed straight to the popup.
 */
package com.lanteMex.lib.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanteMex.lib.R;
import com.lanteMex.lib.util.DensityUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;

/**
 * TitleBar with Drop Down list.
 *
 */
public class TitleBarWithDrop extends TitleBar {

    /**
     * Arrow rotations about the icon centre: 0 to 180 degrees when opening and 180 to 360 when
     * closing, each 500 ms. setFillAfter keeps each at its end angle, so the arrow stays turned
     * while the list is open.
     */
    private Animation animShow;
    private Animation animHide;

    private LinearLayout ll;
    private ImageView iv;
    private PopupList pop;
    /**
     * Last item picked in the popup; null until the first item click.
     */
    private PopupList.PopItem curItem;


    public TitleBarWithDrop(Activity act, OnTitleClickListner l) {
        super(act, l);
        init();
    }

    public TitleBarWithDrop(Activity act, View ll, OnTitleClickListner l) {
        super(act, ll, l);
        init();
    }

    private void init() {

        iv = (ImageView) titleLayout.findViewById(R.id.title_drop_arrow);
        ll = (LinearLayout) titleLayout.findViewById(R.id.title_text_container);

        animShow = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animShow.setDuration(500);
        animShow.setFillAfter(true);
        animHide = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animHide.setDuration(500);
        animHide.setFillAfter(true);

        pop = new PopupList(activity, new Handler(), new PopupList.PopListener() {
            @Override
            public void onPopItemClick(View v, PopupList.PopItem item) {
                curItem = item;
                if (titleListener != null) {
                    titleListener.onDropItemClick(v, item);
                }
            }

            @Override
            public void onDismiss() {
                iv.clearAnimation();
                iv.startAnimation(animHide);
            }
        });
        pop.setFocusable(true);

        ll.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (v == ll) {
            // Offsets the popup to sit centred across the screen width, then 7 dp further right,
            // and drops it 10 dp below the bar; e.g. a 1080 px screen, a 600 px popup and 7 dp =
            // 21 px give (1080 - 600) / 2 + 21 = 261 px.
            int baseline = (DensityUtil.getWidth() - pop.getWidth()) / 2 +  DensityUtil.dip2px( 7);
            pop.showAsDropDown(titleLayout, baseline, DensityUtil.dip2px(10));
            // clearAnimation drops any running close rotation so the open rotation starts cleanly
            // from 0.
            iv.clearAnimation();
            iv.startAnimation(animShow);

        } else {
            super.onClick(v);
        }
    }

    public PopupList.PopItem getCurItem() {
        return curItem;
    }

    /**
     * 替换整体下拉列表
     * @param items
     */
    public void updateItems(ArrayList<PopupList.PopItem> items){
        pop.updateItems(items);
    }

    /**
     * 直接通过下标选中指定下拉列表
     * @param index
     */
    public void selectItem(int index){
        pop.selectItem(index);
    }

    public void selectItemById(int id){
        pop.selectItemById(id);
    }

    public void selectItemByText(String text){
        pop.selectItemByText(text);
    }

    @Override
    protected void layoutChanged() {
        // Lets the text container remeasure on the next pass; when the container is a
        // TitleDropText, this also clears its one-time text-size adjustment.
        ll.forceLayout();
    }
}
