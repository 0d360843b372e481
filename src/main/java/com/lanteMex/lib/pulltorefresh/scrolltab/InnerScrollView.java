/*
 * A ScrollView nested inside a ScrollViewForList that decides, on each touch event, whether the
 * outer scroll view or this one handles a vertical drag. setParent supplies the outer scroll view
 * and a SwipeView; while no outer view is set, every event goes straight to ScrollView. On a move,
 * three things pick the owner: the finger direction (compared with currentY, the Y of the previous
 * event), this view's own scroll position, and the outer view's scrollY against the SwipeView's
 * top minus topOffset. When a scroll or fling brings this view back to its top, onScrollChanged
 * passes the remaining momentum to the outer view through fling.
 */
package com.lanteMex.lib.pulltorefresh.scrolltab;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lanteMex.lib.R;
import com.lanteMex.lib.util.MLog;
import com.lanteMex.lib.view.SwipeView;

public class InnerScrollView extends ScrollView {
    private ScrollViewForList parentScrollView;
    private SwipeView parentSwipe;
    /**
     * Y of the previous touch event. It is refreshed before each return, so every move compares
     * against the event just before it.
     */
    private int currentY;
    private int topOffset;
    /**
     * startY is the scroll offset at the first scroll change of a gesture, fling is the last
     * velocity passed to fling, and count is the number of scroll changes since ACTION_DOWN.
     * onScrollChanged uses all three to hand momentum to the outer view.
     */
    private int startY;
    private int fling;
    private int count;
    private static final String TAG = "inners";
    public String prefix;

    public InnerScrollView(Context context) {
        super(context);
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
                    fling = 0;
                    startY = 0;
                    count = 0;
                    currentY = (int) ev.getY();
                    LinearLayout layout = parentScrollView.getContentContainer();
                    View second = layout.getChildAt(1);
                    // Once the outer view has scrolled at least as far as the top of the
                    // container's second child, the outer view is told not to intercept, so this
                    // view scrolls the gesture itself.
                    if (parentScrollView.getScrollY() >= second.getTop()) {
                        MLog.d(TAG, "intercept touch");
                        setParentScrollAble(false);
                        return super.onInterceptTouchEvent(ev);
                    }
            }
            return super.onInterceptTouchEvent(ev);
        }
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
            MLog.d(TAG, "first visible " + firstVisible
                    + " last visible " + lastVisible);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    MLog.d(TAG, "lasty:" + currentY + " cur:" + curY);
                    int sy = parentScrollView.getScrollY();
                    int top = parentSwipe.getTop();
                    // Finger moving down: if this view is already at its top and the outer view is
                    // not, the outer view may take over and the event is consumed here.
                    if (currentY < curY) {
                        if (firstVisible && sy > 0) {
                            MLog.d(TAG, "手指向下滑动，" +
                                    "如果第一条可见，且父控件没有滚道顶，让父控件滚到顶");
                            setParentScrollAble(true);
                            currentY = (int) ev.getY();
                            return true;
                        }
                    } else if (currentY > curY) {
                        // Finger moving up: the outer view scrolls until its scrollY reaches the
                        // SwipeView's top minus topOffset. For example, top 800 and topOffset 100
                        // give a limit of 700, so at scrollY 500 the outer view takes over.
                        if (sy < top - topOffset) {
                            MLog.d(TAG, "top" + (top - topOffset) + "scrolly"
                                    + sy + "手指向上滑动，只要header没有滚动到制定位置，则将控制权交给父控件");
                            setParentScrollAble(true);
                            currentY = (int) ev.getY();
                            return true;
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
        if (getChildCount() < 1) {
            return true;
        }
        int sy = getScrollY();
        // With a child present, the view counts as at its top when scrollY is zero or less.
        return !(sy > 0);
    }

    private boolean isLastItemVisible() {
        if (getChildCount() < 1) {
            return true;
        }
        View child = getChildAt(0);
        int sy = getScrollY();
        int height = child.getHeight();
        int viewHeight = getHeight();
        // At the bottom when child height minus view height does not exceed scrollY; for example,
        // child 2000, view 800 and scrollY 1200 give true.
        return !(height - viewHeight > sy);
    }

    private void setParentScrollAble(boolean flag) {
        MLog.d(TAG, "set parent " + flag);
        // true lets the outer view intercept again; false stops it, and through
        // requestDisallowInterceptTouchEvent its ancestors, from intercepting the rest of the
        // gesture.
        parentScrollView.requestDisallowInterceptTouchEvent(!flag);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        MLog.d("measure", prefix + "measure in innerscrollview");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        MLog.d(TAG, String.format("scroll from %d to %d", oldt, t));
        // The first scroll change since ACTION_DOWN records where the scroll started.
        if (count == 0) {
            startY = t;
        }
        count ++;
        if (t <= 0 && parentScrollView != null) {
            // On reaching the top after a fling toward the top (negative velocity), the fling
            // velocity divided by the fling_divider integer resource continues on the outer view.
            // startY is cleared so the step path below does not also fire.
            if (fling < 0) {
                startY = 0;
                parentScrollView.fling(fling / getResources().getInteger(R.integer.fling_divider));
            } else if (startY > 0) {
                int step = startY / count;
                startY = 0;
                MLog.d(TAG, String.format("step is %d", step));
                parentScrollView.fling(-step * 150);
            }
        }
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        MLog.d(TAG, "fling " + velocityY);
        // Kept for onScrollChanged. It is reset to 0 on each ACTION_DOWN while an outer view is
        // set.
        fling = velocityY;
    }
}
