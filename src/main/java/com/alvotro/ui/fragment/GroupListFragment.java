/*
 * Shows the home screen's group list and keeps it in step with the group controller, the search
 * box and the connection state. onCreateView wires up the views, registers mNetworkReceiver and
 * asks the controller for the sorted groups, handing it mGroupListListener. That listener posts
 * each change to mHandler. Inside the posted Runnable it edits mGroupsData, the list behind
 * mAdapter, and then notifies or rebuilds the adapter. Typing in the search box filters
 * mGroupsData into a second ListView shown in the main list's place. Long press, the top-right
 * popup and the scan result each act on the same shared list or on the controller. onDestroyView
 * unregisters the receiver that onCreateView registered, so each view lifetime holds one
 * registration.
 */
package com.alvotro.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.bussinessmodels.InvitionBiz;
import com.alvotro.ctl.GroupDataController;
import com.alvotro.entity.Group;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.State;
import com.alvotro.ui.activity.CaptureActivity;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.adapter.GroupListAdapter;
import com.alvotro.util.BroadcastKey;
import com.alvotro.util.ChatUtils;
import com.alvotro.util.LogUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.util.Utils;
import com.alvotro.util.WebviewFactoryUtil;
import com.alvotro.vcloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * 首页的群组列表：搜索、点击进入聊天、长按置顶或删除、右上角菜单（扫一扫、加好友、字体大小）
 */
public class GroupListFragment extends Fragment {

    public static final String TAG = "GroupListFragment";
    /** 扫一扫的请求码 */
    private static final int REQUEST_SCAN = 1;

    ListView mListView;
    ListView mSearchListView;
    EditText mSerachView;
    GroupListAdapter mAdapter;
    GroupListAdapter mSearchAdapter;
    /**
     * The list behind mAdapter. Every handler except onGroupList edits it in place and then calls
     * notifyDataSetChanged, so the main list's click positions index straight into it.
     */
    List<Group> mGroupsData = new ArrayList<Group>();
    /**
     * Rebuilt on each search keystroke; clicks in the search list read from it by position.
     */
    List<Group> mSearchGroupData;
    /**
     * Created with the fragment, so posted Runnables run on the looper of the thread that built
     * the fragment. Every listener callback funnels its list edits through it.
     */
    Handler mHandler = new Handler();

    private View mImageButton;
    private View mTipsLayout;
    private View mTipNoNetwork;
    private View mGetMessageLayout;
    private View mNoDataNotifyLayout;
    /**
     * Created on first use by initPopWindow and reused after that.
     */
    private PopupWindow mPopupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        TextView title = view.findViewById(R.id.home_title);
        title.setTextSize(StringUtils.getCustomTextSize(18));
        mImageButton = view.findViewById(R.id.home_imageButton);
        mSerachView = view.findViewById(R.id.main_group_serarch_view);
        mTipsLayout = view.findViewById(R.id.main_group_tips_layout);
        mTipNoNetwork = view.findViewById(R.id.main_group_tip_no_network);
        mGetMessageLayout = view.findViewById(R.id.main_group_getmessage_layout);
        mListView = view.findViewById(R.id.home_listView);
        mSearchListView = view.findViewById(R.id.home_search_listView);
        mNoDataNotifyLayout = view.findViewById(R.id.app_main_nodata_notify_layout);

        // 右上角菜单
        mImageButton.setOnClickListener(v -> showPopWindow());
        // 搜索按钮：搜索框获得焦点并弹出键盘
        view.findViewById(R.id.main_group_search).setOnClickListener(v -> {
            mSerachView.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mSerachView, 0);
        });
        // The position is an index into mGroupsData because mAdapter is built from that list.
        mListView.setOnItemClickListener((parent, v, position, id) -> openGroup(mGroupsData.get(position)));
        mListView.setOnItemLongClickListener((parent, v, position, id) -> {
            showDeleteDialog(position);
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });
        mSearchListView.setOnItemClickListener((parent, v, position, id) -> {
            openGroup(mSearchGroupData.get(position));
            // 进入聊天后清空搜索，回到完整列表
            mHandler.post(() -> mSerachView.setText(""));
        });
        mSerachView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Filtering happens only while the session has a user; otherwise typing changes
                // nothing.
                if (NJSWrapper.getSingleton().getSession().getUser() != null) {
                    String filterStr = mSerachView.getText().toString();
                    if (StringUtils.isEmpty(filterStr)) {
                        // 8 is View.GONE. With an empty filter, the main list comes back only if a
                        // search had hidden it.
                        if (mListView.getVisibility() == 8) {
                            mListView.setVisibility(View.VISIBLE);
                            mSearchListView.setVisibility(8);
                            return;
                        }
                        return;
                    }
                    // Starts empty, so with no groups loaded the search list shows no rows rather
                    // than stale results.
                    mSearchGroupData = new ArrayList();
                    if (!(mGroupsData == null || mGroupsData.isEmpty())) {
                        mSearchGroupData = Utils.getSearchGroup(mGroupsData, filterStr);
                    }
                    // 0 is View.VISIBLE; the swap to the search list happens on the first
                    // non-empty keystroke only.
                    if (mListView.getVisibility() == 0) {
                        mListView.setVisibility(8);
                        mSearchListView.setVisibility(View.VISIBLE);
                    }
                    if (getActivity() != null) {
                        // A new adapter is built for every keystroke, and the filter string is
                        // passed to it through setLightName.
                        mSearchAdapter = new GroupListAdapter(getActivity(), mSearchGroupData);
                        mSearchAdapter.setLightName(filterStr);
                        mSearchListView.setAdapter(mSearchAdapter);
                    }
                }
            }
        });

        // Sets the tip from the session's current state, because broadcasts only report later
        // changes.
        showConnectState(NJSWrapper.getSingleton().getSession().getState());
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastKey.NETWORK_DISCONNECT);
        filter.addAction(BroadcastKey.NETWORK_CONNECT_ERROR);
        filter.addAction(BroadcastKey.NETWORK_CONNECTING);
        filter.addAction(BroadcastKey.NETWORK_LOGIN);
        filter.addAction(BroadcastKey.NETWORK_SYSN_FINISH);
        BroadcastKey.registerReceiver(getActivity(), mNetworkReceiver, filter);

        // Without a controller no groups are requested, and the list stays empty until a listener
        // callback arrives.
        if (NJSWrapper.getSingleton().getController() != null) {
            NJSWrapper.getSingleton().getController().getSortedGroups(mGroupListListener);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; a second onCreateView without this would
        // register the receiver twice.
        getActivity().unregisterReceiver(mNetworkReceiver);
    }

    /**
     * Posts every change to mGroupsData to mHandler together with its view update, so the list and
     * its widgets are only touched by posted Runnables.
     */
    final GroupDataController.GroupListListener mGroupListListener = new GroupDataController.GroupListListener() {

        public void onGroupList(List<Group> data) {
            // A null list is logged with a size of 0.
            Log.e("GroupListFragment", "onGroupList: groupsize =" + (data == null ? 0 : data.size()));
            // A null or empty list is ignored, so the groups already shown stay in place.
            if (data != null && !data.isEmpty()) {
                mHandler.post(() -> {
                    // Replaces the list rather than editing it, which is why a new adapter is
                    // built here.
                    mGroupsData = data;
                    if (getActivity() != null) {
                        mAdapter = new GroupListAdapter(getActivity(), data);
                        mListView.setAdapter(mAdapter);
                        // The notice shows for two or fewer groups: with 2 groups it is visible,
                        // with 3 it is gone.
                        if (mGroupsData.size() <= 2) {
                            showNoDataNotifyView(true);
                        } else {
                            showNoDataNotifyView(false);
                        }
                    }
                });
            }
        }

        public void onLeaveGroup(long gid) {
            Log.e("GroupListFragment", "onLeaveGroup: gid =" + gid);
            mHandler.post(() -> {
                // Only the first group with a matching gid is removed.
                Iterator iterator = mGroupsData.iterator();
                while (iterator.hasNext()) {
                    Group group = (Group) iterator.next();
                    if (group.getGid() == gid) {
                        mGroupsData.remove(group);
                        mAdapter.notifyDataSetChanged();
                        if (mGroupsData.size() <= 2) {
                            showNoDataNotifyView(true);
                        } else {
                            showNoDataNotifyView(false);
                        }
                        // Returning right after remove stops the iteration, so the iterator never
                        // advances over the list it just changed.
                        return;
                    }
                }
            });
        }

        /**
         * Sorts with ChatUtils.GroupComparator and ignores the old and new positions it receives; the
         * sort happens on the handler's thread.
         */
        public void onMoveGroup(long gid, int osn, int sn) {
            Log.e("GroupListFragment", "onMoveGroup:  ,posOld: " + osn + ",posNew: " + sn);
            mHandler.post(() -> {
                // Sorts mGroupsData in place, so the existing adapter only needs a notify.
                Collections.sort(mGroupsData, new ChatUtils.GroupComparator());
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        public void onNewGroup(Group group, int position) {
            Log.e("GroupListFragment", "onNewGroup: " + group.getGid() + " " + group.getNameOrRemark());
            // A gid of -1 is ignored and nothing is posted.
            if (group.getGid() != -1) {
                mHandler.post(() -> {
                    if (mGroupsData == null) {
                        mGroupsData = new ArrayList();
                    }
                    // A position past the end appends. With 3 groups, position 5 appends, and
                    // position 3 also lands at the end through add(3, group).
                    if (position > mGroupsData.size()) {
                        mGroupsData.add(group);
                    } else {
                        mGroupsData.add(position,group);
                    }
                    refreshList();
                });
            }
        }

        public void onUpdateGroup(Group group) {
            Log.e("GroupListFragment", "onUpdateGroup: group = " + JSON.toJSONString(group));
            // The null check runs before posting, when the update arrives. A group not already in
            // the list is inserted at the top.
            if (group.getGid() != -1 && mGroupsData != null) {
                mHandler.post(() -> {
                    boolean ifFind = false;
                    int i = 0;
                    while (i < mGroupsData.size()) {
                        if (mGroupsData.get(i).getGid() == group.getGid()) {
                            // Replaces the entry by gid, keeping its position in the list.
                            mGroupsData.set(i,group);
                            ifFind = true;
                            break;
                        }
                        i++;
                    }
                    if (!ifFind) {
                        mGroupsData.add(0,group);
                    }
                    refreshList();
                });
            }
        }

        public void topGroup(Group group) {
            Log.e("GroupListFragment", "topGroup: group ====== ");
            mHandler.post(() -> {
                boolean ifFind = false;
                for (int i = 0; i < mGroupsData.size(); i++) {
                    Group item = mGroupsData.get(i);
                    if (item.getGid() == group.getGid()) {
                        // Moves an existing entry to index 0; the break is needed because the
                        // loop's indexes no longer match after the move.
                        mGroupsData.remove(item);
                        mGroupsData.add(0,item);
                        ifFind = true;
                        break;
                    }
                }
                if (!ifFind) {
                    mGroupsData.add(0,group);
                }
                // Unlike refreshList, this path does not recompute the few-groups notice.
                if (mAdapter == null) {
                    if (getActivity() != null) {
                        mAdapter = new GroupListAdapter(getActivity(), mGroupsData);
                        mListView.setAdapter(mAdapter);
                    }
                } else {
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Builds the adapter on first use and notifies it afterwards. With no activity and no adapter,
     * it returns before touching the notice.
     */
    final void refreshList() {
        if (mAdapter == null) {
            if (getActivity() == null) {
                return;
            }
            mAdapter = new GroupListAdapter(getActivity(), mGroupsData);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
        if (mGroupsData.size() <= 2) {
            showNoDataNotifyView(true);
        } else {
            showNoDataNotifyView(false);
        }
    }

    /**
     * 群组很少（不超过两个）时在列表下方显示提示
     */
    void showNoDataNotifyView(boolean show) {
        // The layout is only set in onCreateView, so calls before the view exists do nothing.
        if (mNoDataNotifyLayout != null) {
            mNoDataNotifyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** 进入群聊 */
    private void openGroup(Group group) {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // ChatActivity receives the group's gid and its theOtherUid as extras.
        intent.putExtra("gid", group.getGid());
        intent.putExtra("theOtherUid", group.getTheOtherUid());
        startActivity(intent);
    }

    /**
     * 长按群组：置顶或者从首页删除（隐藏，有新消息时重新出现）
     */
    private void showDeleteDialog(final int position) {
        final Dialog dialog = new Dialog(getActivity(), R.style.message_longclick);
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.group_long_click_layout, null);
        View.OnClickListener listener = v -> {
            dialog.dismiss();
            // The group is read by the position captured at long-press time, when a button is
            // clicked.
            Group group = mGroupsData.get(position);
            if (v.getId() == R.id.chat_longclick_copy) {
                // 置顶：最后消息时间排到最前，排序后移到第一个
                long lastSentTime = mGroupsData.get(0).getLastSentTime();
                group.setLastSentTime(Math.max(lastSentTime + 1, group.getLastSentTime()));
                // This branch only saves the group through the controller; it leaves mGroupsData
                // and the adapter unchanged here.
                NJSWrapper.getSingleton().getController().saveGroup(group);
            } else {
                // Deleting marks the group hidden and saves that, then notifies the list; the
                // group stays in mGroupsData.
                group.setIsHidden(true);
                NJSWrapper.getSingleton().getController().updateGroupInfo(group);
                refreshList();
            }
        };
        // Both buttons share one listener, which dismisses the dialog first and then branches on
        // the view id.
        layout.findViewById(R.id.chat_longclick_copy).setOnClickListener(listener);
        layout.findViewById(R.id.chat_longclick_delete).setOnClickListener(listener);
        dialog.setContentView(layout);
        dialog.show();
    }

    /**
     * 右上角的菜单
     */
    private void showPopWindow() {
        if (mPopupWindow == null) {
            initPopWindow();
        }
        // Dims the activity to 0.7 while the popup shows; the dismiss listener restores it to 1.
        Utils.backgroundAlpha(getActivity(), 0.7f);
        mPopupWindow.showAsDropDown(mImageButton);
    }

    private void initPopWindow() {
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.home_popwindow, null);
        // The final true makes the popup focusable, so it takes key events while open.
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background together with outside-touchable lets a touch outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(0));
        mPopupWindow.setOutsideTouchable(true);
        View.OnClickListener listener = v -> {
            mPopupWindow.dismiss();
            Activity act = getActivity();
            switch (v.getId()) {
                case R.id.home_pop_scan:
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult with REQUEST_SCAN.
                    startActivityForResult(new Intent(act, CaptureActivity.class), REQUEST_SCAN);
                    break;
                case R.id.home_pop_add_friend:
                    startWebPage("friends.html");
                    break;
                case R.id.home_pop_change_textsize:
                    Utils.showChangeDialog(act);
                    break;
            }
        };
        layout.findViewById(R.id.home_pop_scan).setOnClickListener(listener);
        layout.findViewById(R.id.home_pop_add_friend).setOnClickListener(listener);
        layout.findViewById(R.id.home_pop_change_textsize).setOnClickListener(listener);
        mPopupWindow.setOnDismissListener(() -> {
            // Dismissal can happen after the fragment has left its activity; the alpha is then
            // left as it is.
            if (getActivity() != null) {
                Utils.backgroundAlpha(getActivity(), 1f);
            }
        });
    }

    private void startWebPage(String url) {
        Intent intent = new Intent(getActivity(), PlainWebPageActivity.class);
        intent.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, url);
        startActivity(intent);
    }

    /**
     * 扫一扫的结果：邀请码二维码直接使用邀请码
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only successful scans that this fragment started and that carry data.
        if (requestCode != REQUEST_SCAN || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String result = data.getStringExtra("result");
        if (StringUtils.isEmpty(result)) {
            return;
        }
        // Only results starting with the invitation prefix are used; any other scanned text is
        // ignored.
        if (result.startsWith(WebviewFactoryUtil.INVITATION_FROM_OUT)) {
            useInvitionCode(WebviewFactoryUtil.getDefaultData(WebviewFactoryUtil.INVITATION_FROM_OUT, result));
        }
    }

    /** 使用邀请码加入群组 */
    private void useInvitionCode(String code) {
        JSONObject use = MessageBodyBean.getUseInvitionJsonObj(code, 1);
        // The server reply is handled inside a Runnable posted to mHandler, so the follow-up UI
        // work runs on that looper.
        NJSWrapper.getSingleton().emitToNode("use_invite_code", use, new NJSRequestCallback() {
            public void call(Object err, Message message) {
                // Logs the message body before any error check; a missing message or body is logged as
                // null.
                LogUtils.i("USE_INVITE_CODE_INFO:", String.valueOf(message == null ? null : message.getBody()));
                mHandler.post(() -> {
                    // An error, or any reply code other than 200, goes to the failure handler;
                    // otherwise the reply body is parsed and the user is taken to the target team.
                    if (err != null || message.getCode() != 200) {
                        InvitionBiz.dealWithUseInvitionCodeUnsuccessRequestData(getContext(), err, message);
                    } else {
                        LogUtils.i("CREATE_INVITE_CODE:", message.getBody().toString());
                        InvitionBiz.gotoTargetTeam(getContext(), JSON.parseObject(message.getBody().toString(), MessageBodyBean.UserInvition.class));
                    }
                    // Both stored invitation codes are deleted after either outcome, success or
                    // failure.
                    InvitionBiz.delHasUsedInvitionCode(getContext(), NJSWrapper.getSingleton().getUid());
                    InvitionBiz.delRegisterAndOutLinkUnsuccessSaveInvitionCode(getContext());
                });
            }
        });
    }

    /**
     * 连接状态提示：断网或连接失败显示网络不可用，连接中显示收取中，登录后隐藏
     */
    private void showConnectState(State state) {
        // Both failure states show the no-network tip; CONNECTING shows the fetching tip instead.
        if (state == State.DISCONNECT || state == State.CONNECT_ERROR) {
            mTipsLayout.setVisibility(View.VISIBLE);
            mTipNoNetwork.setVisibility(View.VISIBLE);
            mGetMessageLayout.setVisibility(View.GONE);
        } else if (state == State.CONNECTING) {
            mTipsLayout.setVisibility(View.VISIBLE);
            mTipNoNetwork.setVisibility(View.GONE);
            mGetMessageLayout.setVisibility(View.VISIBLE);
        } else {
            // Every other state, LOGIN and null included, hides the whole tips layout.
            mTipsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each registered network action to a State and shows it; any other action is ignored.
     */
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastKey.NETWORK_DISCONNECT.equals(action)) {
                showConnectState(State.DISCONNECT);
            } else if (BroadcastKey.NETWORK_CONNECT_ERROR.equals(action)) {
                showConnectState(State.CONNECT_ERROR);
            } else if (BroadcastKey.NETWORK_CONNECTING.equals(action) || BroadcastKey.NETWORK_LOGIN.equals(action)) {
                // 登录后还要同步群组和消息，同步完成才隐藏
                showConnectState(State.CONNECTING);
            } else if (BroadcastKey.NETWORK_SYSN_FINISH.equals(action)) {
                // Only a finished sync maps to LOGIN, which hides the tip.
                showConnectState(State.LOGIN);
            }
        }
    };
}
