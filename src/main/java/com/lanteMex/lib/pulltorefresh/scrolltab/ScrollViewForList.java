/*
 * A ScrollView whose only direct child is a vertical LinearLayout created in the constructor, so
 * content is added through addContentView and measured through getContentHeight. As it scrolls, it
 * swaps the visibility of a float view and a pinned view around the offset headerHeight minus
 * titleHeight. It also reports scrolling past headerHeight to an optional listener.
 */
package com.lanteMex.lib.pulltorefresh.scrolltab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanteMex.lib.util.MLog;

public class ScrollViewForList extends ScrollView {
    String TAG = "pts";
    private final LinearLayout contentContainer;

    public ScrollViewForList(Context context) {
        super(context);
        this.contentContainer = new LinearLayout(context);
        this.contentContainer.setOrientation(LinearLayout.VERTICAL);
        this.addView(this.contentContainer);
    }

    private int headerHeight;
    private int titleHieght;


    private View floatView;
    private View pinnedView;
    private OnMyScrollListener myScrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (t > oldt) {
            // Scrolling down to or past the threshold shows the pinned view and hides the float
            // view; for example, header 600 and title 100 switch at 500. Both views must be set
            // through setPinnedView before scrolling reaches either branch.
            if (t >= headerHeight - titleHieght) {
                MLog.d(TAG, "hide float view");
                floatView.setVisibility(View.INVISIBLE);
                pinnedView.setVisibility(View.VISIBLE);
            }
        }else if (t< oldt){
            // Scrolling back above the threshold restores the float view and hides the pinned one.
            if (t < headerHeight - titleHieght) {
                MLog.d(TAG, "hide pinned view");
                floatView.setVisibility(View.VISIBLE);
                pinnedView.setVisibility(View.INVISIBLE);
            }
        }
        // Each downward scroll change at or past headerHeight calls the listener with half the
        // header height, for example 300 for a 600 header.
        if (t >= headerHeight && oldt < t) {
            if (myScrollListener != null) {
                myScrollListener.onScrollEnd(headerHeight / 2);
            }
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setMyScrollListener(OnMyScrollListener listener) {
        this.myScrollListener = listener;
    }


    public LinearLayout getContentContainer() {
        return contentContainer;
    }

    /**
     * Height of the container, which PullToRefreshScrollView compares with scrollY plus the view
     * height.
     */
    public int getContentHeight() {
        return contentContainer.getHeight();
    }

    public void addContentView(View child) {
        contentContainer.addView(child);
    }

    public void addContentView(View child, ViewGroup.LayoutParams param) {
        contentContainer.addView(child, param);
    }

    public interface OnMyScrollListener {

        void onScrollEnd(int y);

    }

    /**
     * 设定切换，只上header隐藏的块
     *
     * @param headerHeight
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /**
     * 设置滑动切换时，要顶上去的那块 恒定高度
     *
     * @param titleHeight
     */
    public void setTitleHeight(int titleHeight) {
        this.titleHieght = titleHeight;
    }

    /**
     * Sets the float view and the pinned view whose visibility is swapped while scrolling.
     *
     * @param view1 float view
     * @param view2 pinned view
     */
    public void setPinnedView(View view1, View view2) {
        this.floatView = view1;
        this.pinnedView = view2;
    }

}
