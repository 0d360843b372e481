/*
 * Hosts the inflated loading_view_transplant layout inside this RelativeLayout at full size, keeps
 * its LoadingBaseAlvotro, forwards setVisibility to it, and calls applyTheme once construction
 * finishes.
 */
package com.alvotro.ui.loadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.alvotro.vcloud.R;

public class LoadingViewTransplantAlvotro extends RelativeLayout {

    private Context context;

    private RelativeLayout view;
    private LoadingBaseAlvotro loadingBase;

    public LoadingViewTransplantAlvotro(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.loading_view_transplant, null);
        loadingBase = view.findViewById(R.id.fullLoadingPageProBar);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Runs after the layout is attached, so a theme hook can reach the inflated children.
        applyTheme();
    }

    public void applyTheme(){
    }
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        loadingBase.setVisibility(visibility);
    }
}
