/*
 * Inflates pull_to_refresh_footer into this FrameLayout and keeps references to its layout,
 * progress view and time label; mFooterProgress is public final, so callers can reach the progress
 * view directly.
 */
package com.alvotro.ui.pullrefreshview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotro.ui.loadingview.FooterLoadingAlvotro;
import com.alvotro.vcloud.R;

public class FooterLoading extends FrameLayout {

    public final FooterLoadingAlvotro mFooterProgress;
    private Context mContext;
    private TextView mFooterTimeText;
    private RelativeLayout pullToRefreshLayout;

    public FooterLoading(Context context) {
        super(context);
        mContext = context;
        // Passing this as root attaches the inflated views here and returns this same FrameLayout,
        // so the lookups below run against it.
        ViewGroup root = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.pull_to_refresh_footer, this);
        pullToRefreshLayout = root.findViewById(R.id.pull_to_refresh_layout);
        mFooterProgress = root.findViewById(R.id.pull_to_refresh_progress);
        mFooterTimeText = root.findViewById(R.id.pull_to_refresh_time_text);
    }

    public void setTextColor(int textColor) {
    }

}
