/*
 * Pull-to-refresh list whose wrapped list is an InternalListView built in createRefreshableView,
 * with an in-list loading header and a plain footer. While refreshing with show-while-refreshing
 * on and a non-empty adapter, setRefreshingInternal hides the base header or footer layout and
 * shows the matching in-list one, and resetHeader reverses the swap. Load-more state lives in
 * mFooterView and hasMore. The setIfHasMore variants attach or detach the footer by counting list
 * footers, and onFooterLoadStart and onFooterLoadComplete toggle its visibility together with
 * isLoadingData. An optional media footer can stand in for the plain footer.
 */
package com.alvotro.ui.pullrefreshview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotro.ui.view.ShowHider;
import com.alvotro.util.CollectionUtils;
import com.alvotro.util.LogUtils;
import com.alvotro.vcloud.R;

import java.util.Date;
import java.util.List;

public class ListViewAlvotro extends PullToRefreshAdapterViewBase<ListView> {

    /**
     * Loading view placed inside the list's header row; it stays hidden through
     * setMyVisible(false) until a refresh runs with a non-empty adapter.
     */
    private LoadingLayout mHeaderLoadingView;
    private LoadingLayout mFooterLoadingView;
    private FrameLayout mLvHeaderLoadingFrame;
    private FrameLayout mLvFooterLoadingFrame;
    private RelativeLayout mFooterView;
    private RelativeLayout meidaFooter;
    private TextView mFooterText;
    private FooterLoading footerLoading;
    /**
     * Last answer of the setIfHasMore variants; getIfHasMore reports it.
     */
    public boolean hasMore = false;
    /**
     * True from onFooterLoadStart until onFooterLoadComplete, or until OnRefreshComplete ends an
     * active refresh.
     */
    private boolean isLoadingData = false;
    /**
     * Media footer inflated once in createRefreshableView but attached only after initMediaFooter
     * copies it into meidaFooter.
     */
    private RelativeLayout tempFooter;
    private boolean mAddedLvFooter = false;

    public ShowHider showHider;

    public ListViewAlvotro(final Context context) {
        super(context);
        setDisableScrollingWhileRefreshing(false);
    }

    public ListViewAlvotro(final Context context, final int mode) {
        super(context, mode);
        setDisableScrollingWhileRefreshing(false);
    }

    public ListViewAlvotro(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDisableScrollingWhileRefreshing(false);
    }

    /**
     * Updates only the base header layout; setLastUpdatedTime also updates the in-list loading
     * header.
     */
    public void SetRefreshTime(Date date) {

        mHeaderLayout.setPullTime(date);
    }
    @Override
    public ContextMenu.ContextMenuInfo getContextMenuInfo() {
        // The cast holds because createRefreshableView always returns an InternalListView as the
        // refreshable view.
        return ((InternalListView) getRefreshableView()).getContextMenuInfo();
    }

    @Override
    public void setReleaseLabel(String releaseLabel) {
        // Each label setter updates the base first, then the in-list loading views; the null
        // checks let these run whether or not those views exist.
        super.setReleaseLabel(releaseLabel);

        if (null != mHeaderLoadingView) {
            mHeaderLoadingView.setReleaseLabel(releaseLabel);
        }
        if (null != mFooterLoadingView) {
            mFooterLoadingView.setReleaseLabel(releaseLabel);
        }
    }

    /**
     * 标记头部不再更新刷新时间
     */
    public void setUnUpdateHeaderTime() {
        if (null != mHeaderLoadingView) {
            // Sets the flag only on the in-list loading header, not on the base header layout.
            mHeaderLoadingView.noNeedUpdateHeaderTime = true;
        }
    }

    @Override
    public void setPullLabel(String pullLabel) {
        super.setPullLabel(pullLabel);

        if (null != mHeaderLoadingView) {
            mHeaderLoadingView.setPullLabel(pullLabel);
        }
        if (null != mFooterLoadingView) {
            mFooterLoadingView.setPullLabel(pullLabel);
        }
    }

    @Override
    public void setRefreshingLabel(String refreshingLabel) {
        super.setRefreshingLabel(refreshingLabel);

        if (null != mHeaderLoadingView) {
            mHeaderLoadingView.setRefreshingLabel(refreshingLabel);
        }
        if (null != mFooterLoadingView) {
            mFooterLoadingView.setRefreshingLabel(refreshingLabel);
        }
    }

    /**
     * Called by the base to build the wrapped list. It adds the in-list loading header inside a
     * frame, attaches the plain footer hidden, and gives the list the id android.R.id.list.
     */
    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        final String pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
        final String refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
        final String releaseLabel = context.getString(R.string.pull_to_refresh_release_label);

        // Create Loading Views ready for use later
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);

        // The list gets the same attributes as the wrapper, so settings from XML reach it.
        ListView lv = new InternalListView(context, attrs);


        mLvHeaderLoadingFrame = new FrameLayout(context);
        // This LoadingLayout reads the styled attributes, so the TypedArray is recycled only after
        // it is built.
        mHeaderLoadingView = new LoadingLayout(context, 1, releaseLabel,
                pullLabel, refreshingLabel, null, a);
        mLvHeaderLoadingFrame.addView(mHeaderLoadingView, FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mHeaderLoadingView.setMyVisible(false);

        // Not selectable, so the loading frame cannot be clicked or focused as a list row.
        lv.addHeaderView(mLvHeaderLoadingFrame, null, false);

        mFooterView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, null);
        tempFooter = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_for_media_footer, null);
        // Attached and then hidden, so the footer count starts at 1 with nothing shown;
        // setIfHasMore and onFooterLoadStart rely on that count.
        lv.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        a.recycle();
        lv.setId(android.R.id.list);
        return lv;
    }

    /**
     * Only acts while refreshing, so isLoadingData keeps its value when no refresh is running.
     */
    public void OnRefreshComplete() {

        if (isRefreshing()) {
            onRefreshComplete();
            isLoadingData = false;
        }
    }

    public void initMediaFooter(){
        // Until this runs meidaFooter is null, so onFooterLoadStart skips the media footer and
        // removeMediaFooter does nothing.
        meidaFooter = tempFooter;
    }

    public void removeMediaFooter(){
        // Errors while detaching are printed and swallowed, leaving the list as it was.
        try{
            if(meidaFooter!=null){
                getRefreshableView().removeFooterView(meidaFooter);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onFooterLoadComplete() {

        // Ends any refresh, then hides the plain footer without detaching it, so the footer count
        // does not change.
        if (isRefreshing()) onRefreshComplete();
        if (mFooterView != null) {
            mFooterView.setVisibility(View.GONE);
            setIsLoadingData(false);
        }
    }

    /**
     * Synchronized with isLoadingData(), so a reader on another thread sees the latest value
     * written here.
     */
    public synchronized void setIsLoadingData(boolean isLoadingData){
        this.isLoadingData = isLoadingData;
    }

    public synchronized boolean isLoadingData(){
        return isLoadingData;
    }

    public void loadMediaMoreStart(){

        try{
            if(mFooterView != null && getRefreshableView().getFooterViewsCount() >= 1 ){

                if( getRefreshableView().removeFooterView(mFooterView)){

                    if(getRefreshableView().getFooterViewsCount() <=0){

                        getRefreshableView().addFooterView(meidaFooter);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void onFooterLoadStart() {

        // Removing and adding again puts the media footer after any other footers.
        if(meidaFooter != null){

            // Drops any earlier attachment first, so the media footer is held only once.
            getRefreshableView().removeFooterView(meidaFooter);
            getRefreshableView().addFooterView(meidaFooter);
        }
        // When the media footer is set it was just attached, so the count is at least 1 and the
        // plain footer is not added here.
        if (null != mFooterView
                && getRefreshableView().getFooterViewsCount() <= 0) {
            getRefreshableView().addFooterView(mFooterView);

        }
        // The plain footer is made visible even if it is not attached at that moment.
        if (mFooterView != null) {
            mFooterView.setVisibility(View.VISIBLE);
            isLoadingData = true;
        }

    }
    /**
     * 隐藏底部加载图标
     */
    public void hiddenFooter(){
        if(mFooterView!=null){
            mFooterView.setVisibility(View.GONE);
        }
    }
    public void onCompleteRefresh(Handler mHandler) {
        // Completion runs 600 ms later on the given handler's thread; a null handler throws here.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onRefreshComplete();
            }
        }, 600);
    }

    public void removeRefreshHeader(){
    	// Removes the base header layout from this wrapper; the in-list loading header stays in
    	// the list.
    	removeView(getHeadLayout());
    }

    /**
     * Adds a non-selectable footer only when the list has none; otherwise the call does nothing.
     */
    public void addFooterView(View v){
        ListView listView = getRefreshableView();
        if(listView.getFooterViewsCount() == 0){
            listView.addFooterView(v, null, false);
        }
    }
    public void removeFooterView(View v){
        getRefreshableView().removeFooterView(v);
    }

    @Override
    protected void setRefreshingInternal(boolean doScroll) {
        // Falls back to the base behaviour when show-while-refreshing is off or there is no
        // adapter or an empty one.
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
            super.setRefreshingInternal(doScroll);
            return;
        }
        LogUtils.i("PULL","setRefreshingInternal Mode"+getCurrentMode());

        // Call Refreshing for any header work
        super.setRefreshingInternal(false);

        final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
        final int selection, scrollToY;

        // Mode 2 uses the footer pair and the last row; any other mode uses the header pair and
        // row 0. scrollToY shifts the current scroll by the header height: with scrollY -150 and a
        // header height of 150, header mode scrolls to 0 and footer mode to -300.
        switch (getCurrentMode()) {
            case 2:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = mFooterLoadingView;
                selection = mRefreshableView.getCount() - 1;
                scrollToY = getScrollY() - getHeaderHeight();
                break;
            case 1:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = mHeaderLoadingView;
                selection = 0;
                scrollToY = getScrollY() + getHeaderHeight();
                break;
        }

        if (doScroll) {
            // We scroll slightly so that the ListView's header/footer is at the
            // same Y position as our normal header/footer
            setHeaderScroll(scrollToY);
        }

        // Hide original LoadingLayout
        if(originalLoadingLayout != null){
            // INVISIBLE hides the base layout but keeps its space while the in-list view takes
            // over.
            originalLoadingLayout.setVisibility(View.INVISIBLE);
        }

        // The in-list header is toggled through setMyVisible, the same way createRefreshableView
        // hid it; the footer uses plain setVisibility.
        if(listViewLoadingLayout == mHeaderLoadingView){
            if(listViewLoadingLayout != null){
                listViewLoadingLayout.setMyVisible(true);
            }
        }else{
            if(listViewLoadingLayout != null){
                listViewLoadingLayout.setVisibility(View.VISIBLE);
            }
        }
        if(listViewLoadingLayout != null){
            listViewLoadingLayout.refreshing();
        }
        if (doScroll) {
            // Make sure the ListView is scrolled to show the loading
            // header/footer
            mRefreshableView.setSelection(selection);
            // Smooth scroll as normal
            smoothScrollTo(0);
        }
    }

    /**
     * Mirrors setRefreshingInternal: same fallback, then it shows the base layout again, scrolls
     * back by the header height and hides the in-list view before the base reset.
     */
    @Override
    public void resetHeader() {
        ListAdapter adapter = mRefreshableView.getAdapter();
        if (!getShowViewWhileRefreshing() || null == adapter || adapter.isEmpty()) {
            super.resetHeader();
            return;
        }

        int scrollToHeight = getHeaderHeight();

        final LoadingLayout originalLoadingLayout, listViewLoadingLayout;
        final int selection;

        switch (getCurrentMode()) {
            case 2:
                originalLoadingLayout = getFooterLayout();
                listViewLoadingLayout = mFooterLoadingView;
                selection = mRefreshableView.getCount() - 1;
                break;
            case 1:
            default:
                originalLoadingLayout = getHeaderLayout();
                listViewLoadingLayout = mHeaderLoadingView;
                // Header mode scrolls by the negated height, the reverse of setRefreshingInternal:
                // a height of 150 gives -150, while footer mode keeps +150.
                scrollToHeight *= -1;
                break;
        }

        // Show the original Loading View again
        originalLoadingLayout.setVisibility(View.VISIBLE);

        // The scroll-back is skipped when the base state is 3.
        if (getState() != 3) {
            setHeaderScroll(scrollToHeight);
        }
        if(listViewLoadingLayout == mHeaderLoadingView){
            mHeaderLoadingView.setMyVisible(false);
        }else if (listViewLoadingLayout != null){
            listViewLoadingLayout.setVisibility(View.GONE);
        }

        // Finally, call base
        super.resetHeader();
    }

    @Override
    protected int getNumberInternalHeaderViews() {
        // Reports 1 once the in-list loading header exists, else 0; the footer count below works
        // the same way for the footer loading view.
        return mHeaderLoadingView != null ? 1 : 0;
    }

    @Override
    protected int getNumberInternalFooterViews() {
        return mFooterLoadingView != null ? 1 : 0;
    }

    /**
     * 获取顶端布局
     */
    public LoadingLayout getHeadLayout() {
        return getHeaderLayout();
    }

    /**
     * 获取底端布局
     */
    public LoadingLayout getFootLayout() {
        return getFooterLayout();
    }

    /**
     * Adds the plain footer only when the list has no footers and removes it only when exactly one
     * is attached. With the plain and media footers both attached the count is 2, so false leaves
     * both in place.
     */
    @Override
    public void setIfHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        if (hasMore) {
            if (this.getRefreshableView().getFooterViewsCount() == 0) {
                this.getRefreshableView().addFooterView(mFooterView);
            }
        } else {
            if (this.getRefreshableView().getFooterViewsCount() == 1) {
                this.getRefreshableView().removeFooterView(mFooterView);
            }
        }
        LogUtils.e("==hasmore==", "" + hasMore);
    }

    @Override
    public boolean setIfHasMore(int allSize, int pageSize) {
        // A page at least as large as pageSize means more may follow: allSize 20 with pageSize 20
        // gives true, and 15 gives false.
        this.hasMore = (allSize >= pageSize);
        if (hasMore) {
            if (this.getRefreshableView().getFooterViewsCount() == 0) {
                this.getRefreshableView().addFooterView(mFooterView);
            }
        } else {
            if (this.getRefreshableView().getFooterViewsCount() == 1) {
                this.getRefreshableView().removeFooterView(mFooterView);
            }
        }
        return hasMore;
    }

    @Override
    public boolean setIfHashMore(List list) {
        // Any non-empty list counts as having more; footer handling is the same as in
        // setIfHasMore.
        int allSize = CollectionUtils.size(list);
        this.hasMore = allSize != 0;
        if (hasMore) {
            if (this.getRefreshableView().getFooterViewsCount() == 0) {
                this.getRefreshableView().addFooterView(mFooterView);
            }
        } else {
            if (this.getRefreshableView().getFooterViewsCount() == 1) {
                this.getRefreshableView().removeFooterView(mFooterView);
            }
        }
        return hasMore;
    }

    public void setLastUpdatedTime(Date d) {
        // A null date is ignored; otherwise both the in-list header and the base header show it.
        if(d !=null){
            mHeaderLoadingView.setPullTime(d);
                if(mHeaderLayout!=null){
                    mHeaderLayout.setPullTime(d);
                }

        }
    }
    @Override
    public boolean getIfHasMore() {
        LogUtils.i("has more ", hasMore + "");
        return hasMore;
    }

    public LoadingLayout getmHeaderLoadingView() {
        return mHeaderLoadingView;

    }

    /**
     * Only replaces the reference; the view attached to the list in createRefreshableView stays
     * where it is.
     */
    public void setmHeaderLoadingView(LoadingLayout mHeaderLoadingView) {
        this.mHeaderLoadingView = mHeaderLoadingView;
    }

    public RelativeLayout getmFooterView() {
        return mFooterView;
    }

    /**
     * Likewise, the footer attached earlier is not removed from the list.
     */
    public void setmFooterView(RelativeLayout mFooterView) {
        this.mFooterView = mFooterView;
    }

    @Override
    public void setShowHider(View view) {
        // Uses hide type 2 by default; the second overload takes the type.
        showHider = new ShowHider(view,2);
    }

    /**
     * set hide type
     * @param view
     * @param type passed on to the ShowHider
     */
    @Override
    public void setShowHider(View view,int type) {
        showHider = new ShowHider(view,type);
    }


    /**
     * Internal InternalListView implementation to allow adding an EmptyView in
     * ListView
     */
    public class InternalListView extends ListView implements EmptyViewMethodAccessor {

        private static final int MAX_ALPHA = 255;
        private View mHeaderView;
        private int mHeaderViewHeight;
        private int mHeaderViewWidth;
        private boolean mHeaderViewVisible = false;

        public InternalListView(Context context) {
            super(context);
        }

        public InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public InternalListView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public void setAdapter(ListAdapter adapter) {
            super.setAdapter(adapter);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Routes the list's empty view through the wrapper; setEmptyViewInternal is the path
            // back to ListView's own setter.
            ListViewAlvotro.this.setEmptyView(emptyView);
        }

        /**
         * 由于外层重新封装了setEmptyView(View)，这里提供直接设置ListView空视图的方法
         */
        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

        @Override
        public ContextMenu.ContextMenuInfo getContextMenuInfo() {
            return super.getContextMenuInfo();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // The optional header view is measured after the list with the same specs, and its
            // measured size is kept.
            if (mHeaderView != null) {
                measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
                mHeaderViewWidth = mHeaderView.getMeasuredWidth();
                mHeaderViewHeight = mHeaderView.getMeasuredHeight();
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            // Drawn after the rows so it sits on top of them, and only while mHeaderViewVisible is
            // true.
            if (mHeaderView != null && mHeaderViewVisible) {
                drawChild(canvas, mHeaderView, getDrawingTime());
            }
        }
    }
}
