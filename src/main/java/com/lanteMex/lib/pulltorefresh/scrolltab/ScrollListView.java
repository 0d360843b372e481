/*
 * A ListView that shares vertical drags with an outer ScrollViewForList and a SwipeView given
 * through setParent. It uses the same direction test as ScrollGridView: the previous event's Y,
 * the first and last item, and the SwipeView's top minus topOffset. Unlike the grid, it handles
 * touches only while canScroll is set. canScroll is tied to setParentScrollAble: it becomes true
 * when the outer view is kept from intercepting, and false when the outer view is handed control.
 */
package com.lanteMex.lib.pulltorefresh.scrolltab;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanteMex.lib.view.SwipeView;

public class ScrollListView extends ListView{
    private ScrollViewForList parentScrollView;
    private SwipeView parentSwipe;
    private int currentY;
    private int topOffset;
    public String prefix;
    /**
     * Starts false, so onTouchEvent returns false for every event until setParentScrollAble(false)
     * runs. While canScroll is false, only onInterceptTouchEvent on ACTION_DOWN can do that, and
     * only when an outer view is set.
     */
    private boolean canScroll;

    public ScrollListView(Context context) {
        super(context);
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
        if (parentScrollView == null) {
            currentY = (int) ev.getY();
            return super.onInterceptTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    LinearLayout layout = parentScrollView.getContentContainer();
                    View first = layout.getChildAt(1);
                    // Once the outer view has scrolled to the top of container child 1, the outer
                    // view stops intercepting and canScroll turns on, so the list scrolls this
                    // gesture.
                    if (parentScrollView.getScrollY() >= first.getTop()) {
                        setParentScrollAble(false);
                        return super.onInterceptTouchEvent(ev);
                    }
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While canScroll is false, every event is returned unhandled, leaving the drag to the
        // outer view.
        if (canScroll) {
            if (parentScrollView == null) {
                currentY = (int) ev.getY();
                return super.onTouchEvent(ev);
            } else {
                int curY = (int) ev.getY();
                boolean firstVisible = isFirstItemVisible();
                boolean lastVisible = isLastItemVisible();
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        int sy = parentScrollView.getScrollY();
                        int top = parentSwipe.getTop();
                        if (currentY < curY) {
                            // Finger moving down, with the first item shown and the outer view
                            // scrolled: control returns to the outer view, and canScroll stays off
                            // until a later ACTION_DOWN turns it back on.
                            if (firstVisible && sy > 0) {
                                setParentScrollAble(true);
                                currentY = (int) ev.getY();
                                return false;
                            }
                        } else if (currentY > curY) {
                            // Finger moving up: for example, SwipeView top 800 and topOffset 100
                            // give a limit of 700, so at outer scrollY 500 the outer view scrolls.
                            // Past the limit, with the last item shown, the outer view stays out.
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
        return false;
    }

    private boolean isFirstItemVisible() {
        // An empty list counts as showing both its first and last item.
        if (getCount() == 0) {
            return true;
        }
        int fp = getFirstVisiblePosition();
        if (fp == 0) {
            View child = getChildAt(0);
            if (child != null) {
                int top = child.getTop();
                // Position 0 must be laid out; its child's top is then compared with this view's
                // getTop().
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
            // Converts the last adapter position to a child index by subtracting the first visible
            // position.
            int limit = lp - getFirstVisiblePosition();
            View child = getChildAt(limit);
            if (child != null) {
                int bottom = child.getBottom();
                return bottom <= getBottom();
            }
        }
        return false;
    }

    private void setParentScrollAble(boolean flag) {
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);
        // Keeps canScroll the opposite of whether the outer view may intercept.
        canScroll = !flag;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return super.getContextMenuInfo();
    }
}
