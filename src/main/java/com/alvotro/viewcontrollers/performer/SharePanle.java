/*
 * Share overlay for an activity that implements HasShareActivity. init inflates one layout into
 * the activity's share stub, caches its views and wires one click listener for every control.
 * showSharePanel opens the platform row or the group-only row. The alvotro icon swaps in a group
 * list built fresh from NJSWrapper. Platform taps and group submits call back into the activity,
 * and cancel, submit or a tap on the background close it all.
 */
package com.alvotro.viewcontrollers.performer;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.Group;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.HasShareActivity;
import com.alvotro.ui.adapter.LiveGroupSelectAdapter;
import com.alvotro.util.Callback;
import com.alvotro.vcloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Share panel of the live, watch and player screens. init() must run before showSharePanel,
 * since the stub "share_rl" is inflated there. Platform icons go to the activity's
 * shareToPlatform (1 sina, 2 weixin, 3 weixin circle, 4 qq, 5 qq zone); the alvotro icon opens the
 * group list, whose selection goes to the activity's shareToGroup.
 */
public class SharePanle {

    /**
     * Codes passed to shareToPlatform, one per icon.
     */
    public static final int PLATFORM_SINA = 1;
    public static final int PLATFORM_WEIXIN = 2;
    public static final int PLATFORM_WEIXIN_CIRCLE = 3;
    public static final int PLATFORM_QQ = 4;
    public static final int PLATFORM_QQ_ZONE = 5;

    public HasShareActivity rootActivity;
    public boolean isPortrait;
    /** 分享面板的ViewStub，inflate以后setVisibility作用于rootPanel */
    public ViewStub shareStub;
    public View rootPanel;
    /** 分享到群组的网页面板的容器 */
    public ViewGroup alvotroShareRootView;
    private View normalSharePanel;
    private View onlyGroupSharePanel;
    private View groupSharePanel;
    private ListView groupSelectList;
    private ImageView groupAllSelect;
    private TextView cancelShareGroup;
    private TextView submitShareGroup;
    private LiveGroupSelectAdapter groupSelectAdapter;
    private Animation showFromBottomAnimation;
    private View.OnClickListener shareClickListener;

    public SharePanle(HasShareActivity activity, boolean isPortrait) {
        this.rootActivity = activity;
        this.isPortrait = isPortrait;
    }

    /**
     * Inflates the stub once, with the portrait or landscape layout chosen in the constructor.
     */
    public void init() {
        // shareStub doubles as the "already inflated" flag, because a ViewStub can only be
        // inflated once.
        if (shareStub != null) {
            return;
        }
        shareStub = (ViewStub) findViewById(R.id.share_rl);
        // The orientation is read only on the first init, so changing isPortrait later has no
        // effect on the layout.
        shareStub.setLayoutResource(isPortrait ? R.layout.share_rl_portrait_layout : R.layout.share_rl_lanscape_layout);
        rootPanel = shareStub.inflate();
        normalSharePanel = rootPanel.findViewById(R.id.ll_share_for_normal);
        onlyGroupSharePanel = rootPanel.findViewById(R.id.ll_share_only_group);
        alvotroShareRootView = rootPanel.findViewById(R.id.rl_for_alvotro_share);
        groupSharePanel = rootPanel.findViewById(R.id.rl_group_share);
        groupSelectList = rootPanel.findViewById(R.id.lv_group_share_select);
        groupAllSelect = rootPanel.findViewById(R.id.iv_group_all_select_iv);
        cancelShareGroup = rootPanel.findViewById(R.id.cancel_share_group_tv);
        submitShareGroup = rootPanel.findViewById(R.id.submit_share_group_tv);
        // One animation object is reused for every row that is shown.
        showFromBottomAnimation = AnimationUtils.loadAnimation(rootActivity, R.anim.share_bottom_show);
        initListener();
    }

    private void initListener() {
        shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTrace.onClickEvent(v);
                // v is tested only after being handed to the trace call.
                if (v == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.rl_share_panel:
                        // A tap outside the icons closes the panel.
                        dismissSharePanelBottom();
                        break;
                    case R.id.iv_sina_share:
                        rootActivity.shareToPlatform(PLATFORM_SINA);
                        break;
                    case R.id.iv_weixin_share:
                        rootActivity.shareToPlatform(PLATFORM_WEIXIN);
                        break;
                    case R.id.iv_weixin_circle_share:
                        rootActivity.shareToPlatform(PLATFORM_WEIXIN_CIRCLE);
                        break;
                    case R.id.iv_qq_friends_share:
                        rootActivity.shareToPlatform(PLATFORM_QQ);
                        break;
                    case R.id.iv_qq_zone_share:
                        rootActivity.shareToPlatform(PLATFORM_QQ_ZONE);
                        break;
                    case R.id.iv_alvotro_share:
                    case R.id.iv_alvotro_share_only:
                        showGroupSelectPanel();
                        break;
                    case R.id.iv_group_all_select_iv:
                        // selectAll returns the new all-selected state, which picks the icon. The
                        // adapter is then refreshed so every row shows its checkbox.
                        boolean selectedAll = groupSelectAdapter.selectAll();
                        groupAllSelect.setBackgroundResource(selectedAll ? R.drawable.selected : R.drawable.unselected);
                        groupSelectAdapter.notifyDataSetChanged();
                        break;
                    case R.id.cancel_share_group_tv:
                        dismissSharePanelBottom();
                        break;
                    case R.id.submit_share_group_tv:
                        // With nothing selected, shareToGroup still runs, with an empty list.
                        List<Long> gids = new ArrayList<>();
                        for (Group group : groupSelectAdapter.getAllSelectedGroup()) {
                            gids.add(group.getGid());
                        }
                        rootActivity.shareToGroup(gids);
                        dismissSharePanelBottom();
                        break;
                }
            }
        };
        // Clicks on the root panel go through the same switch, where only the rl_share_panel case
        // closes the panel.
        rootPanel.setOnClickListener(shareClickListener);
        rootPanel.findViewById(R.id.iv_sina_share).setOnClickListener(shareClickListener);
        rootPanel.findViewById(R.id.iv_weixin_share).setOnClickListener(shareClickListener);
        rootPanel.findViewById(R.id.iv_weixin_circle_share).setOnClickListener(shareClickListener);
        rootPanel.findViewById(R.id.iv_qq_friends_share).setOnClickListener(shareClickListener);
        rootPanel.findViewById(R.id.iv_qq_zone_share).setOnClickListener(shareClickListener);
        rootPanel.findViewById(R.id.iv_alvotro_share).setOnClickListener(shareClickListener);
        rootPanel.findViewById(R.id.iv_alvotro_share_only).setOnClickListener(shareClickListener);
        // The handlers for these three controls use groupSelectAdapter, which exists only after
        // showGroupSelectPanel has run.
        groupAllSelect.setOnClickListener(shareClickListener);
        cancelShareGroup.setOnClickListener(shareClickListener);
        submitShareGroup.setOnClickListener(shareClickListener);
    }

    /**
     * @param onlyGroup true 只显示分享到群组的选项
     */
    public void showSharePanel(boolean onlyGroup) {
        // Requires init first. After inflation, stub visibility applies to rootPanel.
        shareStub.setVisibility(View.VISIBLE);
        // Hiding the group list makes every reopen start from the icon row.
        groupSharePanel.setVisibility(View.GONE);
        View shown = onlyGroup ? onlyGroupSharePanel : normalSharePanel;
        normalSharePanel.setVisibility(onlyGroup ? View.GONE : View.VISIBLE);
        onlyGroupSharePanel.setVisibility(onlyGroup ? View.VISIBLE : View.GONE);
        shown.startAnimation(showFromBottomAnimation);
    }

    /**
     * Lists the joined groups the user may speak in; the selection starts empty on every open.
     */
    private void showGroupSelectPanel() {
        // Only groups with speaking permission are listed. A null result from the controller gives
        // an empty list.
        List<Group> toSelectGroup = new ArrayList<>();
        List<Group> groups = NJSWrapper.getSingleton().getController().getAllJoinedGroups();
        if (groups != null) {
            for (Group group : groups) {
                if (group.getSpeakingPermission()) {
                    toSelectGroup.add(group);
                }
            }
        }
        // A new adapter drops any earlier selection. Its callback receives a Boolean that says
        // whether every row is now selected.
        groupSelectAdapter = new LiveGroupSelectAdapter(toSelectGroup, rootActivity, new Callback() {
            @Override
            public void onCallback(Object pValue) {
                boolean hasSelectAll = (Boolean) pValue;
                groupAllSelect.setBackgroundResource(hasSelectAll ? R.drawable.selected : R.drawable.unselected);
            }
        });
        groupSelectList.setAdapter(groupSelectAdapter);
        // The icon starts unselected to match the empty selection.
        groupAllSelect.setBackgroundResource(R.drawable.unselected);
        normalSharePanel.setVisibility(View.GONE);
        onlyGroupSharePanel.setVisibility(View.GONE);
        groupSharePanel.setVisibility(View.VISIBLE);
        groupSharePanel.startAnimation(showFromBottomAnimation);
    }

    /** 关闭分享面板 */
    public void dismissSharePanelBottom() {
        // Before init there is nothing to hide.
        if (shareStub != null) {
            groupSharePanel.setVisibility(View.GONE);
            shareStub.setVisibility(View.GONE);
        }
    }

    /** 非直播界面使用半透明背景 */
    public void setDefaultBackground() {
        // Does nothing before init, so it must be called after init to take effect.
        if (rootPanel != null) {
            rootPanel.setBackgroundResource(R.color.dialog_half_transparent);
        }
    }

    /**
     * Returns Object, so callers must cast. Returns null when there is no activity.
     */
    public Object findViewById(int id) {
        return rootActivity != null ? rootActivity.findViewById(id) : null;
    }
}
