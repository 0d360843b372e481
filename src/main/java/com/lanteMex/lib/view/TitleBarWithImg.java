/*
 * Title bar variant whose arrow ImageView is reused as a clickable right-hand icon.
 * setImageResource sets or clears its picture and stores a tag id in the view tag. A click on the
 * icon reports that tag to the title listener, while other clicks fall back to the base bar.
 */
package com.lanteMex.lib.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.lanteMex.lib.R;
import com.lanteMex.lib.util.DensityUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

/**
 * 右侧是一个图标的布局
 * 
 *
 */
public class TitleBarWithImg extends TitleBar {

    private ImageView iv;
    private TitleDropText textContainer;

    public TitleBarWithImg(Activity act, OnTitleClickListner l) {
        super(act, l);
        init();
    }

    public TitleBarWithImg(Activity act, View titleLayout, OnTitleClickListner l) {
        super(act, titleLayout, l);
        init();
    }

    /**
     * 设置右侧的图标，一个TitleBar只能有一个,如果已有，替换
     *
     * @param resId
     * @param tagId
     */
    public void setImageResource(int resId, int tagId) {
        // R.id.invalidResId marks "no icon": the view is left empty but still tagged and
        // clickable.
        if (resId == R.id.invalidResId) {
            iv.setImageDrawable(null);
        }else {
            iv.setImageResource(resId);
        }
        iv.setTag(tagId);
    }

    @Override
    public void onClick(View v) {
        NBSEventTrace.onClickEvent(v);
        if (iv == v) {
            if (titleListener != null) {
                titleListener.onTitleClicked(iv, (Integer) iv.getTag());
            }
        } else {
            super.onClick(v);
        }
    }

    private void init() {
        iv = (ImageView) titleLayout.findViewById(R.id.title_drop_arrow);
        iv.setImageBitmap(null);
        // Removes the arrow picture and replaces its padding with 4 dp left and 2 dp top, so the
        // view can hold a plain icon.
        iv.setPadding(DensityUtil.dip2px( 4), DensityUtil.dip2px( 2), 0, 0);

        textContainer = (TitleDropText) titleLayout.findViewById(R.id.title_text_container);

        iv.setOnClickListener(this);
    }

    @Override
    protected void layoutChanged() {
        textContainer.forceLayout();
    }

}
