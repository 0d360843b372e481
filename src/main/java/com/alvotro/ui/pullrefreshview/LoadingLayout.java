/*
 * Inflates the pull-to-refresh header into this FrameLayout and updates its time text and progress
 * view as the refresh state changes. Each state method writes the time text from the shared
 * mPullTime, or writes a fixed refreshing string instead when noNeedUpdateHeaderTime is set. reset
 * and refreshing also change the progress view's height scaling and animation. setPullTime changes
 * the date that the next state call shows, and setMyVisible chooses whether to hide the whole
 * header or only its inner layout.
 */
package com.alvotro.ui.pullrefreshview;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotro.ui.loadingview.HeaderLoadingAlvotro;
import com.alvotro.util.LogUtils;
import com.alvotro.util.AlvotroDateUtils;
import com.alvotro.vcloud.R;

import java.util.Date;

public class LoadingLayout extends FrameLayout {
	public boolean noNeedUpdateHeaderTime = false;
	public boolean isAllowOffest = false;
	/**
	 * Set in the constructor and replaced only by setPullTime; reset, refreshing and pullToRefresh
	 * call toLocaleString on it, so it must stay non-null.
	 */
	private Date mPullTime;
	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;
	public final HeaderLoadingAlvotro mHeaderProgress;
	private TextView mHeaderTimeText;
	private Context mContext;
	public ViewGroup header;
	public LinearLayout bg;

	private RelativeLayout pullToRefreshLayout;

	private int offset;

	public LoadingLayout(Context context, final int mode, final String releaseLabel, final String pullLabel, final String refreshingLabel, final String pullTimeLable,
			TypedArray attrs) {
		super(context);
		mContext = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// With this as root, the layout is attached to this FrameLayout and the call returns this,
		// so header is the LoadingLayout itself.
		header = (ViewGroup) inflater.inflate(R.layout.pull_to_refresh_header, this);
		pullToRefreshLayout = header.findViewById(R.id.pull_to_refresh_layout);
		bg = header.findViewById(R.id.layout_loading_view_header);
		mHeaderProgress = header.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTimeText = header.findViewById(R.id.pull_to_refresh_time_text);
		// Fields start out null, so this always runs and the first text shows the construction
		// time until setPullTime is called.
		if (mPullTime == null) {
			mPullTime = new Date();
			LogUtils.i("init mPullTime", mPullTime.toLocaleString());
		}
	}

	public void reset() {
		LogUtils.i("reset", "" + mPullTime.toLocaleString());
		if (noNeedUpdateHeaderTime) {
			mHeaderTimeText.setText(mContext.getResources().getString(R.string.refreshing));
		} else {
			mHeaderTimeText.setText(AlvotroDateUtils.getPullRefreshTime(AlvotroDateUtils.dateFormat(mPullTime)));
		}
		// Height-based scaling is turned on when resetting and off in refreshing before the
		// refresh animation starts.
		mHeaderProgress.setScaleWithHeight(true);
		mHeaderProgress.reset();
	}

	public void releaseToRefresh() {
		if (noNeedUpdateHeaderTime) {
			mHeaderTimeText.setText(mContext.getResources().getString(R.string.refreshing));
		} else {
			mHeaderTimeText.setText(AlvotroDateUtils.getPullRefreshTime(AlvotroDateUtils.dateFormat(mPullTime)));
		}
	}

	/**
	 * Does nothing; the label arguments passed to the constructor are not used either.
	 */
	public void setPullLabel(String pullLabel) {
	}

	public void setPullTime(Date time) {
		LogUtils.i("setPullTime", "" + time.toLocaleString());
		this.mPullTime = time;
	}

	/**
	 * Passes the change in the header's visible height on to the progress view.
	 */
	public void OnHeightChanged() {
		mHeaderProgress.onVisibleRectChanged();
	}

	public void refreshing() {
		LogUtils.i("refreshing", "" + mPullTime.toLocaleString());
		if (noNeedUpdateHeaderTime) {
			mHeaderTimeText.setText(mContext.getResources().getString(R.string.refreshing));
		} else {
			mHeaderTimeText.setText(AlvotroDateUtils.getPullRefreshTime(AlvotroDateUtils.dateFormat(mPullTime)));
		}
		mHeaderProgress.setScaleWithHeight(false);
		mHeaderProgress.refreshing();
	}

	/**
	 * Sets the same text as refreshing but leaves the progress view's scaling and animation as
	 * they are.
	 */
	public void setTimerefreshing() {
		if (noNeedUpdateHeaderTime) {
			mHeaderTimeText.setText(mContext.getResources().getString(R.string.refreshing));
		} else {
			mHeaderTimeText.setText(AlvotroDateUtils.getPullRefreshTime(AlvotroDateUtils.dateFormat(mPullTime)));
		}
	}

	public void setRefreshingLabel(String refreshingLabel) {
	}

	public void setReleaseLabel(String releaseLabel) {
	}

	public void pullToRefresh() {
		LogUtils.i("pullToRefresh", "" + mPullTime.toLocaleString());
		if (noNeedUpdateHeaderTime) {
			mHeaderTimeText.setText(mContext.getResources().getString(R.string.refreshing));
		} else {
			mHeaderTimeText.setText(AlvotroDateUtils.getPullRefreshTime(AlvotroDateUtils.dateFormat(mPullTime)));
		}
	}

	public void setTextColor(int color) {
	}

	public void setHeaderTimeTextVisible(int visible) {
		mHeaderTimeText.setVisibility(visible);
	}

	public HeaderLoadingAlvotro getLoadingView() {
		return mHeaderProgress;
	}

	/**
	 * When hidden with isAllowOffest set, only the inner layout is GONE, so this view stays
	 * VISIBLE and still takes part in layout; otherwise the whole view is GONE.
	 */
	public void setMyVisible(boolean isVisible) {
		if (isVisible) {
			pullToRefreshLayout.setVisibility(View.VISIBLE);
			this.setVisibility(View.VISIBLE);
		} else if (isAllowOffest) {
			pullToRefreshLayout.setVisibility(View.GONE);
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	public TextView getmHeaderTimeText() {
		return mHeaderTimeText;
	}

	/**
	 * Later state methods write to the given TextView; the inflated one stays in the layout.
	 */
	public void setmHeaderTimeText(TextView mHeaderTimeText) {
		this.mHeaderTimeText = mHeaderTimeText;
	}

	public Date getmPullTime() {
		return mPullTime;
	}
}
