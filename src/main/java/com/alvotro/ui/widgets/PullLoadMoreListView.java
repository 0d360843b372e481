/*
 * Adds a header once and hides it with a negative top padding equal to its measured height.
 * Dragging down while the first item is visible shrinks that padding, and a four-value state field
 * decides the header's arrow, progress bar and label. Releasing in RELEASE_TO_REFRESH moves to
 * REFRESHING and calls onRefresh. The list then ignores further drags until the owner calls
 * onRefreshComplete. Without a refresh listener, touches are handled as in a plain ListView, and
 * size changes are always forwarded unchanged to OnResizeListener.
 */
package com.alvotro.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvotro.vcloud.R;

/**
 * 聊天列表：在列表顶部下拉，松开后加载更早的消息（OnRefreshListener），加载完成调用onRefreshComplete；
 * 列表尺寸变化（软键盘弹出/收起）时通知OnResizeListener
 */
public class PullLoadMoreListView extends ListView {

    /** 松开刷新 */
    private static final int RELEASE_TO_REFRESH = 0;
    /** 下拉刷新 */
    private static final int PULL_TO_REFRESH = 1;
    /** 正在刷新 */
    private static final int REFRESHING = 2;
    /** 刷新完成或未刷新 */
    private static final int DONE = 3;
    /** 实际的padding的距离与界面上偏移距离的比例 */
    private static final int RATIO = 3;

    private LinearLayout headView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private TextView tipsTextView;
    /**
     * Measured once in init; it is both the hiding offset and the pull distance needed to reach
     * RELEASE_TO_REFRESH.
     */
    private int headContentHeight;

    private int startY;
    /** 保证startY的值在一个完整的touch事件中只被记录一次 */
    private boolean isRecored;
    private int state = DONE;

    private OnRefreshListener refreshListener;
    private OnResizeListener resizeListener;

    public PullLoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public PullLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // An UNSPECIFIED measure gives the header's natural height before the list has ever been
        // laid out, when getHeight would still be 0.
        headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.widget_pull_to_refresh_head, null);
        arrowImageView = headView.findViewById(R.id.head_arrowImageView);
        progressBar = headView.findViewById(R.id.head_progressBar);
        tipsTextView = headView.findViewById(R.id.head_lastUpdatedTextView);
        headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headContentHeight = headView.getMeasuredHeight();
        headView.setPadding(0, -headContentHeight, 0, 0);
        // Passing false makes the header unselectable in the list.
        addHeaderView(headView, null, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The start point is recorded on down only when the list is already at the
                    // top; otherwise it is picked up later in ACTION_MOVE.
                    if (getFirstVisiblePosition() == 0 && !isRecored) {
                        isRecored = true;
                        startY = (int) event.getY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                // Cancel is handled exactly like up, so a cancelled drag past the threshold also
                // starts a refresh.
                case MotionEvent.ACTION_CANCEL:
                    if (state == PULL_TO_REFRESH) {
                        state = DONE;
                        changeHeaderViewByState();
                    } else if (state == RELEASE_TO_REFRESH) {
                        state = REFRESHING;
                        changeHeaderViewByState();
                        refreshListener.onRefresh();
                    }
                    // Cleared so that the next gesture records a fresh start point.
                    isRecored = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int tempY = (int) event.getY();
                    // When a gesture begins mid-list and scrolls up to the top, the start point is
                    // taken at that moment, so the offset counts from there.
                    if (!isRecored && getFirstVisiblePosition() == 0) {
                        isRecored = true;
                        startY = tempY;
                    }
                    if (state != REFRESHING && isRecored) {
                        // Example: with a 150px header, a 300px drag gives offset 100 and padding
                        // -50, a partly shown header in PULL_TO_REFRESH. A 450px drag gives offset
                        // 150 and RELEASE_TO_REFRESH, and 600px gives padding +50.
                        int offset = (tempY - startY) / RATIO;
                        if (state == RELEASE_TO_REFRESH) {
                            // Jumps the list to its first position on every move while the header
                            // is being pulled.
                            setSelection(0);
                            if (offset < headContentHeight && offset > 0) {
                                state = PULL_TO_REFRESH;
                                changeHeaderViewByState();
                            } else if (offset <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (state == PULL_TO_REFRESH) {
                            setSelection(0);
                            if (offset >= headContentHeight) {
                                state = RELEASE_TO_REFRESH;
                                changeHeaderViewByState();
                            } else if (offset <= 0) {
                                state = DONE;
                                changeHeaderViewByState();
                            }
                        } else if (state == DONE && offset > 0) {
                            state = PULL_TO_REFRESH;
                            changeHeaderViewByState();
                        }
                        // Padding follows the finger only in these two states; DONE and REFRESHING
                        // get fixed padding from changeHeaderViewByState.
                        if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                            headView.setPadding(0, offset - headContentHeight, 0, 0);
                        }
                    }
                    break;
            }
        }
        // Always passed on, so normal list scrolling keeps working alongside the pull handling.
        return super.onTouchEvent(event);
    }

    /** 根据状态更新头部 */
    private void changeHeaderViewByState() {
        switch (state) {
            case RELEASE_TO_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                arrowImageView.setRotation(180);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setText(R.string.pull_to_refresh_release_label);
                break;
            case PULL_TO_REFRESH:
                arrowImageView.setVisibility(View.VISIBLE);
                arrowImageView.setRotation(0);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setText(R.string.pull_to_refresh_pull_label);
                break;
            case REFRESHING:
                // The refreshing header is shown at its full natural height, whatever the drag
                // offset was.
                headView.setPadding(0, 0, 0, 0);
                arrowImageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tipsTextView.setText(R.string.pull_to_refresh_refreshing_label);
                break;
            case DONE:
                headView.setPadding(0, -headContentHeight, 0, 0);
                arrowImageView.setRotation(0);
                progressBar.setVisibility(View.GONE);
                tipsTextView.setText(R.string.pull_to_refresh_pull_label);
                break;
        }
    }

    /** 加载更多完成，收起头部 */
    public void onRefreshComplete() {
        // It must follow onRefresh; until then the state stays REFRESHING and drags are ignored.
        state = DONE;
        changeHeaderViewByState();
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnResizeListener(OnResizeListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (resizeListener != null) {
            resizeListener.OnResize(w, h, oldw, oldh);
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }
}
