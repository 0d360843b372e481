/*
 * Controls one watcher's small window on the performer's screen, built from a ViewStub whose
 * layout follows ifSwitchPha. The constructor inflates the window hidden and fills the waiting
 * view with the creator. startLive shows the window and, once it has a size, passes its on-screen
 * rect, mapped by WatcherBiz, to InteractHost.PlayStream, keeping the returned handle in streamId.
 * The switch and hang-up buttons report back to PerformerInteractionPanel with creator and
 * streamId, and stopLive releases the handle. updateToNewPeople lets the same window be reused for
 * another watcher before startLive is called again.
 */
package com.alvotro.viewcontrollers.performer;

import android.graphics.Rect;
import android.os.Handler;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.av.media.InteractHost;
import com.alvotro.bussinessmodels.WatcherBiz;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.ui.view.RoundedImageView;
import com.alvotro.util.GlideUtils;
import com.alvotro.vcloud.R;

/**
 * Small window of one connected watcher on the performer's screen. While waiting it shows the
 * watcher's avatar and name; once connected, the watcher's stream plays in it (InteractHost mixes
 * it into the live at the same place), with buttons to swap the main picture and to hang up.
 */
public class WatcherInteractionPanel {

    /**
     * The watcher shown here. It is passed back to the performer panel on switch and hang-up, and
     * updateToNewPeople replaces it.
     */
    public MessageBodyBean.Creator creator;
    /** InteractHost 中该连线流的句柄，0 表示没有连线 */
    public int streamId = 0;
    /**
     * Address given to PlayStream. With the shorter constructor it stays null until
     * updateToNewPeople(user, pushUrl) sets it.
     */
    public String pushUrl;
    public ViewStub viewStub;
    public InteractHost mInteractHost;
    /**
     * True picks the portrait layout and false the landscape one. It is also passed to WatcherBiz
     * for the rect mapping.
     */
    public boolean ifSwitchPha;
    public Handler handler;
    public Display display;
    public PerformerInteractionPanel performerInteractionPanel;

    private View rootPanel;
    private SurfaceView watcherSurface;
    private View waittingPanel;
    private RoundedImageView waittingAvatar;
    private TextView waittingUserName;
    private View connectedPanel;
    private RoundedImageView connectedAvatar;
    private View stopPanel;
    private View.OnClickListener panelClickListener;

    public WatcherInteractionPanel(ViewStub viewStub, String pushUrl, MessageBodyBean.Creator creator,
                                   InteractHost mInteractHost, boolean ifSwitchPha, Handler handler,
                                   Display display, PerformerInteractionPanel performerInteractionPanel) {
        // The delegated constructor has already run init before pushUrl is set, which works
        // because init never reads it and only playStream does, later.
        this(viewStub, creator, mInteractHost, ifSwitchPha, handler, display, performerInteractionPanel);
        this.pushUrl = pushUrl;
    }

    public WatcherInteractionPanel(ViewStub viewStub, MessageBodyBean.Creator creator,
                                   InteractHost mInteractHost, boolean ifSwitchPha, Handler handler,
                                   Display display, PerformerInteractionPanel performerInteractionPanel) {
        this.viewStub = viewStub;
        this.creator = creator;
        this.mInteractHost = mInteractHost;
        this.ifSwitchPha = ifSwitchPha;
        this.handler = handler;
        this.display = display;
        this.performerInteractionPanel = performerInteractionPanel;
        // init inflates the stub, and a ViewStub inflates only once, so every instance needs its
        // own stub.
        init();
    }

    private void init() {
        // The layout has to be set before inflate, which comes on the next line.
        viewStub.setLayoutResource(ifSwitchPha ? R.layout.interaction_small_dialog_panel_portrait_layout
                : R.layout.interaction_small_dialog_panel_landscape_layout);
        rootPanel = viewStub.inflate();
        watcherSurface = rootPanel.findViewById(R.id.surfaceview);
        // Drawn over the performer's camera preview, which is a surface too.
        watcherSurface.setZOrderMediaOverlay(true);
        waittingPanel = rootPanel.findViewById(R.id.rl_interaction_waitting_panel);
        waittingAvatar = rootPanel.findViewById(R.id.iv_interaction_image_icon);
        waittingUserName = rootPanel.findViewById(R.id.tv_interaction_username);
        connectedPanel = rootPanel.findViewById(R.id.rl_has_connected_panel);
        connectedAvatar = rootPanel.findViewById(R.id.iv_to_show_user_avater);
        stopPanel = rootPanel.findViewById(R.id.rl_interaction_stop_panel);
        panelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                if (v == null) {
                    return;
                }
                // Both close buttons only open the confirm panel. The connection ends only after
                // tv_submit_stop_interaction.
                switch (v.getId()) {
                    case R.id.tv_switch_master_screen:
                        // Passes the current handle, which is 0 while no stream has been played.
                        performerInteractionPanel.swithMasterScreen(creator, streamId);
                        break;
                    case R.id.tv_close_iteraction:
                    case R.id.tv_close_iteraction_wait:
                        stopPanel.setVisibility(View.VISIBLE);
                        break;
                    case R.id.tv_cancel_stop_interaction:
                        stopPanel.setVisibility(View.GONE);
                        break;
                    case R.id.tv_submit_stop_interaction:
                        stopPanel.setVisibility(View.GONE);
                        // This branch does not stop the stream itself; stopLive is the method that
                        // releases streamId.
                        performerInteractionPanel.closeLiveFromSon(creator);
                        break;
                }
            }
        };
        rootPanel.findViewById(R.id.tv_switch_master_screen).setOnClickListener(panelClickListener);
        rootPanel.findViewById(R.id.tv_close_iteraction).setOnClickListener(panelClickListener);
        rootPanel.findViewById(R.id.tv_close_iteraction_wait).setOnClickListener(panelClickListener);
        rootPanel.findViewById(R.id.tv_cancel_stop_interaction).setOnClickListener(panelClickListener);
        rootPanel.findViewById(R.id.tv_submit_stop_interaction).setOnClickListener(panelClickListener);
        // Starts hidden until startLive, although updateToNewPeople still fills the views while
        // the window is hidden.
        rootPanel.setVisibility(View.GONE);
        updateToNewPeople(creator);
    }

    /**
     * Plays the watcher's stream in this window. The window's place on the screen, mapped onto the
     * 640x360 video, is where InteractHost mixes the stream into the live.
     */
    public void startLive() {
        rootPanel.setVisibility(View.VISIBLE);
        stopPanel.setVisibility(View.GONE);
        showWaitUserInfo();
        // A width of 0 means the window, just switched from GONE, has not been laid out yet, so
        // its screen rect would be empty. The listener waits for the first layout pass.
        if (rootPanel.getWidth() > 0) {
            playStream();
        } else {
            rootPanel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first so that later layout passes do not start the
                    // stream again.
                    rootPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    playStream();
                }
            });
        }
    }

    private void playStream() {
        // Any earlier handle is stopped first, so calling startLive twice never leaves two streams
        // mixed into the live.
        if (streamId != 0) {
            mInteractHost.StopStream(streamId);
        }
        int[] location = new int[2];
        rootPanel.getLocationOnScreen(location);
        // For example, location (20, 100) with a 180x320 window gives Rect(20, 100, 200, 420) in
        // screen pixels.
        Rect screenRect = new Rect(location[0], location[1], location[0] + rootPanel.getWidth(),
                location[1] + rootPanel.getHeight());
        Rect videoRect = WatcherBiz.getIns().getWatcherPreviewRect(screenRect, display, ifSwitchPha);
        // The returned handle is what stopLive and the switch button use afterwards.
        streamId = mInteractHost.PlayStream(pushUrl, videoRect, watcherSurface);
    }

    /**
     * Ends the connection with this watcher and hides the window.
     *
     * @return true 如果该观众正在连线或等待连线
     */
    public boolean stopLive() {
        // Read before hiding, so the result reflects the state at the moment of the call.
        boolean wasShown = rootPanel.getVisibility() == View.VISIBLE;
        if (streamId != 0) {
            mInteractHost.StopStream(streamId);
            // Reset to 0 so a second stopLive, or a later playStream, does not stop the same
            // handle again.
            streamId = 0;
        }
        rootPanel.setVisibility(View.GONE);
        return wasShown;
    }

    public void updateToNewPeople(MessageBodyBean.Creator user) {
        this.creator = user;
        // A null user clears creator but leaves the previous name and avatar on screen.
        if (user != null) {
            waittingUserName.setText(user.nickname);
            // Both the waiting and the connected avatars are loaded, so either panel can be shown
            // later without another update.
            GlideUtils.setPortraitBmp(user.avatar, waittingAvatar);
            GlideUtils.setPortraitBmp(user.avatar, connectedAvatar);
        }
    }

    public void updateToNewPeople(MessageBodyBean.Creator user, String pushUrl) {
        // The URL is set before the views, so a following startLive plays the new watcher's
        // stream.
        this.pushUrl = pushUrl;
        updateToNewPeople(user);
    }

    /** 显示等待用户连接信息 */
    public void showWaitUserInfo() {
        rootPanel.setVisibility(View.VISIBLE);
        // Only the waiting view is shown. showConnectedPanel and dismissWaitPanel each change a
        // single panel, so a caller switching to connected needs both.
        connectedPanel.setVisibility(View.GONE);
        waittingPanel.setVisibility(View.VISIBLE);
    }

    public void dismissWaitPanel() {
        waittingPanel.setVisibility(View.GONE);
    }

    public void showConnectedPanel() {
        // Leaves the waiting panel as it is; dismissWaitPanel hides that one.
        connectedPanel.setVisibility(View.VISIBLE);
    }
}
