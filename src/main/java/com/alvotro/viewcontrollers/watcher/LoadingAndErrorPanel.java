/*
 * Switches among three views of the watch screen that come from one stub: a loading view, a
 * load-failure view and a network-error notice. The constructor starts in the loading state.
 * disMissLoading or showAlvotroLoadError ends that state, while the network notice is independent
 * and is closed by its own button.
 */
package com.alvotro.viewcontrollers.watcher;

import android.view.View;
import android.view.ViewStub;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.ui.activity.WatcherActivity;
import com.alvotro.vcloud.R;

/**
 * Loading and error states of the watch screen. The stub "vs_loading_and_errer_panel" is inflated
 * by the constructor and shows the loading state until the player is ready.
 */
public class LoadingAndErrorPanel {

    public WatcherActivity rootActivity;
    public ViewStub stub;
    private View loadingPanel;
    private View loadAlvotroError;
    private View netErrorPanel;

    public LoadingAndErrorPanel(WatcherActivity activity) {
        this.rootActivity = activity;
        // Construct this only once per activity, because after inflate the stub id is gone from
        // the view tree.
        stub = (ViewStub) findViewById(R.id.vs_loading_and_errer_panel);
        stub.inflate();
        loadingPanel = (View) findViewById(R.id.rl_loading_panel);
        loadAlvotroError = (View) findViewById(R.id.ll_load_alvotro_error);
        netErrorPanel = (View) findViewById(R.id.ll_net_error_panel);
        ((View) findViewById(R.id.tv_i_know)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // Only the notice is hidden; the loading or error state beneath it stays as it
                // was.
                netErrorPanel.setVisibility(View.GONE);
            }
        });
        loadingPanel.setVisibility(View.VISIBLE);
        loadAlvotroError.setVisibility(View.GONE);
        netErrorPanel.setVisibility(View.GONE);
    }

    /** 播放器已就绪，隐藏加载界面 */
    public void disMissLoading() {
        loadingPanel.setVisibility(View.GONE);
    }

    /** 直播加载失败 */
    public void showAlvotroLoadError() {
        loadingPanel.setVisibility(View.GONE);
        // The error view replaces the loading view, and no method here hides it again.
        loadAlvotroError.setVisibility(View.VISIBLE);
    }

    /** 网络断开 */
    public void showNetError() {
        netErrorPanel.setVisibility(View.VISIBLE);
    }

    public Object findViewById(int id) {
        return rootActivity != null ? rootActivity.findViewById(id) : null;
    }
}
