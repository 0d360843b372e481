/*
 * A GridView that, like InnerScrollView, shares vertical drags with an outer ScrollViewForList and
 * a SwipeView set through setParent. On ACTION_DOWN it may stop the outer view from intercepting.
 * On each move it compares the finger's Y with currentY, the Y of the previous event, and decides
 * which view scrolls from two checks: whether the first or last item is fully shown, and the outer
 * view's scrollY against the SwipeView's top minus topOffset. When the outer view is handed a
 * move, the event is returned unhandled instead of being passed to GridView.
 */
package com.lanteMex.lib.pulltorefresh.scrolltab;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.lanteMex.lib.util.MLog;
import com.lanteMex.lib.view.SwipeView;

public class ScrollGridView extends GridView{
    private ScrollViewForList parentScrollView;
    private SwipeView parentSwipe;
    private int currentY;
    private int topOffset;
    public String prefix;

    public ScrollGridView(Context context) {
        super(context);
        // A cache color hint of 0 turns off the solid-color scrolling cache.
        setCacheColorHint(0);
    }

    public void setParent(ScrollViewForList parent, SwipeView parentSwipe) {
        this.parentScrollView = parent;
        this.parentSwipe = parentSwipe;
    }

    public void setTopOffset(int offset) {
        this.topOffset = offset;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Container child 0 is read as the header and child 1 as the section below it. The
                // outer view is kept from intercepting when child 1 starts at or below the
                // header's height. This path reads parentScrollView, so setParent must come first.
                ViewGroup vg = parentScrollView.getContentContainer();
                View mv = vg.getChildAt(0);
                View first = vg.getChildAt(1);
                if (first.getTop() >= mv.getHeight()) {
                    setParentScrollAble(false);
                }
                currentY = (int) ev.getY();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (parentScrollView == null) {
            currentY = (int) ev.getY();
            return super.onTouchEvent(ev);
        } else {
            int curY = (int) ev.getY();
            boolean firstVisible = isFirstItemVisible();
            boolean lastVisible = isLastItemVisible();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    int sy = parentScrollView.getScrollY();
                    int top = parentSwipe.getTop();
                    // Finger moving down, with the grid at its first item while the outer view is
                    // scrolled: the outer view takes over.
                    if (currentY < curY) {
                        if (firstVisible && sy > 0) {
                            setParentScrollAble(true);
                            currentY = (int) ev.getY();
                            return false;
                        }
                    } else if (currentY > curY) {
                        // Finger moving up: the outer view scrolls until its scrollY reaches the
                        // SwipeView's top minus topOffset. Beyond that, with the last item shown,
                        // the outer view is kept out.
                        if (sy < top - topOffset) {
                            setParentScrollAble(true);
                            currentY = (int) ev.getY();
                            return false;
                        } else if (lastVisible) {
                            setParentScrollAble(false);
                            currentY = (int) ev.getY();
                            return false;
                        }
                    }
                    break;
                default:
                    break;
            }
            currentY = (int) ev.getY();
            return super.onTouchEvent(ev);
        }
    }

    private boolean isFirstItemVisible() {
        // An empty grid counts as showing its first item.
        if (getCount() == 0) {
            return true;
        }
        int fp = getFirstVisiblePosition();
        if (fp == 0) {
            View child = getChildAt(0);
            if (child != null) {
                int top = child.getTop();
                // Only when position 0 is laid out does the first child's top decide, compared
                // with this view's getTop().
                return top >= getTop();
            }
        }
        return false;
    }

    private boolean isLastItemVisible() {
        int count = getCount();
        int lp = getLastVisiblePosition();
        if (count == 0) {
            return true;
        }
        if (lp == count - 1) {
            // Index of the last visible item among the laid-out children; for example, with
            // positions 12 to 19 visible, the last one is child 7.
            int limit = lp - getFirstVisiblePosition();
            View child = getChildAt(limit);
            if (child != null) {
                int bottom = child.getBottom();
                // True only when that child's bottom is at or above this view's getBottom().
                return bottom <= getBottom();
            }
        }
        return false;
    }

    private void setParentScrollAble(boolean flag) {
        // false disallows interception by the outer view and its ancestors for the rest of the
        // gesture; true allows it again.
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        MLog.d("measure", prefix + "measure in scrolllistview");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }
}
