/*
 * Hosts the inflated loading_view_alvotro layout, stretched to fill this RelativeLayout, and keeps
 * the LoadingBaseAlvotro found in it so that visibility set on the wrapper also lands on the
 * animated view.
 */
package com.alvotro.ui.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.alvotro.vcloud.R;

/**
 * Same wrapper as the transplant variant, but for the loading_view_alvotro layout.
 */
public class LoadingViewAlvotro extends RelativeLayout {


    private Context context;

    private RelativeLayout view;
    private LoadingBaseAlvotro loadingBase;

    public LoadingViewAlvotro(Context context, AttributeSet attrs ) {
        super(context, attrs);
        this.context = context;
        // Inflated with no parent, then attached by addView below with match-parent params.
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.loading_view_alvotro, null);
        loadingBase = view.findViewById(R.id.fullLoadingPageProBar);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        loadingBase.setVisibility(visibility);
    }
}
