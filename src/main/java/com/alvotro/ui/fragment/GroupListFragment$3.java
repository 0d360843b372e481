/*
 * Applies group-list events from GroupDataController to the fragment's mGroupsData and its list
 * adapter. Each public callback logs the event and posts its list change to mHandler; some first
 * drop a gid of -1 or missing data on the calling thread. The matching lambda$... method refreshes
 * mAdapter, building it lazily once an activity is attached. Four of the six events also toggle
 * the no-data view, which shows when two or fewer groups remain.
 */
package com.alvotro.ui.fragment;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alvotro.ctl.GroupDataController;
import com.alvotro.entity.Group;
import com.alvotro.ui.adapter.GroupListAdapter;
import com.alvotro.util.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Posts every change to the fragment's mGroupsData to mHandler together with its view update, so
 * the list and its widgets are only touched by posted Runnables.
 */
class GroupListFragment$3 implements GroupDataController.GroupListListener {
    final /* synthetic */ GroupListFragment this$0;

    GroupListFragment$3(GroupListFragment this$0) {
        this.this$0 = this$0;
    }

    public void onGroupList(List<Group> data) {
        // A null list is logged with a size of 0 and then ignored by the check on the next line.
        Log.e("GroupListFragment", "onGroupList: groupsize =" + (data == null ? 0 : data.size()));
        // An empty list is dropped too, so this callback never clears groups that are already
        // shown.
        if (data != null && !data.isEmpty()) {
            this.this$0.mHandler.post(GroupListFragment$3$$Lambda$1.lambdaFactory$(this, data));
        }
    }

    /**
     * Replaces mGroupsData with the received list and builds a fresh adapter for it instead of
     * notifying the old one.
     */
    final /* synthetic */ void lambda$onGroupList$270(List data) {
        // mGroupsData is assigned even with no activity attached, so later events change this new
        // list even though no adapter shows it yet.
        this.this$0.mGroupsData = data;
        if (this.this$0.getActivity() != null) {
            this.this$0.mAdapter = new GroupListAdapter(this.this$0.getActivity(), data);
            this.this$0.mListView.setAdapter(this.this$0.mAdapter);
            // Two or fewer groups count as no data. For example, a size of 2 shows the notify view
            // and a size of 3 hides it.
            if (this.this$0.mGroupsData.size() <= 2) {
                this.this$0.showNoDataNotifyView(true);
            } else {
                this.this$0.showNoDataNotifyView(false);
            }
        }
    }

    public void onLeaveGroup(long gid) {
        Log.e("GroupListFragment", "onLeaveGroup: gid =" + gid);
        this.this$0.mHandler.post(() -> {
            // Removes only the first group whose gid matches, then returns at once, so the
            // iterator is never advanced after the list has changed. An unknown gid changes
            // nothing and refreshes nothing.
            Iterator iterator = this.this$0.mGroupsData.iterator();
            while (iterator.hasNext()) {
                Group group = (Group) iterator.next();
                if (group.getGid() == gid) {
                    this.this$0.mGroupsData.remove(group);
                    lambda$onLeaveGroup$271();
                    return;
                }
            }
        });
    }

    /**
     * Needs mAdapter to be non-null, unlike the new-group and update refreshes, which build the
     * adapter when it is missing.
     */
    final /* synthetic */ void lambda$onLeaveGroup$271() {
        this.this$0.mAdapter.notifyDataSetChanged();
        if (this.this$0.mGroupsData.size() <= 2) {
            this.this$0.showNoDataNotifyView(true);
        } else {
            this.this$0.showNoDataNotifyView(false);
        }
    }

    /**
     * Sorts with ChatUtils.GroupComparator and ignores the old and new positions it receives; the
     * sort happens on the handler's thread.
     */
    public void onMoveGroup(long gid, int osn, int sn) {
        Log.e("GroupListFragment", "onMoveGroup:  ,posOld: " + osn + ",posNew: " + sn);
        this.this$0.mHandler.post(() -> {
            Collections.sort(this.this$0.mGroupsData, new ChatUtils.GroupComparator());
            // The adapter check lets a move that arrives before any list is shown still sort the
            // data, just without a refresh.
            if (this.this$0.mAdapter != null) {
                lambda$onMoveGroup$272();
            }
        });
    }

    final /* synthetic */ void lambda$onMoveGroup$272() {
        this.this$0.mAdapter.notifyDataSetChanged();
    }

    public void onNewGroup(Group group, int position) {
        Log.e("GroupListFragment", "onNewGroup: " + group.getGid() + " " + group.getNameOrRemark());
        // A gid of -1 is skipped before anything is posted, so no list change or refresh happens.
        if (group.getGid() != -1) {
            this.this$0.mHandler.post(() -> {
                // The list is created here if no group list has arrived yet, so a new group can be
                // the first one shown.
                if (this.this$0.mGroupsData == null) {
                    this.this$0.mGroupsData = new ArrayList();
                }
                // Positions past the end append. With 3 groups, position 5 appends at index 3, and
                // position 3 also lands at index 3 through add(position, group). A negative
                // position makes List.add throw IndexOutOfBoundsException.
                if (position > this.this$0.mGroupsData.size()) {
                    this.this$0.mGroupsData.add(group);
                } else {
                    this.this$0.mGroupsData.add(position,group);
                }
                lambda$onNewGroup$273();
            });
        }
    }

    /**
     * Without an adapter and without an activity, this returns before the no-data toggle, leaving
     * the view as it was.
     */
    final /* synthetic */ void lambda$onNewGroup$273() {
        if (this.this$0.mAdapter == null) {
            if (this.this$0.getActivity() == null) {
                return;
            }
            this.this$0.mAdapter = new GroupListAdapter(this.this$0.getActivity(), this.this$0.mGroupsData);
            this.this$0.mListView.setAdapter(this.this$0.mAdapter);
        } else {
            this.this$0.mAdapter.notifyDataSetChanged();
        }
        if (this.this$0.mGroupsData.size() <= 2) {
            this.this$0.showNoDataNotifyView(true);
        } else {
            this.this$0.showNoDataNotifyView(false);
        }
    }

    public void onUpdateGroup(Group group) {
        Log.e("GroupListFragment", "onUpdateGroup: group = " + JSON.toJSONString(group));
        // Unlike onNewGroup, an update is dropped while mGroupsData is still null, so an update
        // never creates the list.
        if (group.getGid() != -1 && this.this$0.mGroupsData != null) {
            this.this$0.mHandler.post(() -> {
                boolean ifFind = false;
                int i = 0;
                // Replaces the first group with the same gid in place, keeping its position. If
                // none matches, the group goes to the top; for example, an unknown gid applied to
                // [A, B] gives [new, A, B].
                while (i < this.this$0.mGroupsData.size()) {
                    if (((Group) this.this$0.mGroupsData.get(i)).getGid() == group.getGid()) {
                        this.this$0.mGroupsData.set(i,group);
                        ifFind = true;
                        break;
                    }
                    i++;
                }
                if (!ifFind) {
                    this.this$0.mGroupsData.add(0,group);
                }
                lambda$onUpdateGroup$274();
            });
        }
    }

    /**
     * Works like lambda$onNewGroup$273. It builds the adapter on first use, returns early with no
     * activity, and otherwise notifies before toggling the no-data view.
     */
    final /* synthetic */ void lambda$onUpdateGroup$274() {
        if (this.this$0.mAdapter == null) {
            if (this.this$0.getActivity() == null) {
                return;
            }
            this.this$0.mAdapter = new GroupListAdapter(this.this$0.getActivity(), this.this$0.mGroupsData);
            this.this$0.mListView.setAdapter(this.this$0.mAdapter);
        } else {
            this.this$0.mAdapter.notifyDataSetChanged();
        }
        if (this.this$0.mGroupsData.size() <= 2) {
            this.this$0.showNoDataNotifyView(true);
        } else {
            this.this$0.showNoDataNotifyView(false);
        }
    }

    public void topGroup(Group group) {
        Log.e("GroupListFragment", "topGroup: group ====== ");
        // Nothing is checked before posting; the whole move to the top runs on the handler.
        this.this$0.mHandler.post(GroupListFragment$3$$Lambda$6.lambdaFactory$(this, group));
    }

    final /* synthetic */ void lambda$topGroup$275(Group group) {
        boolean ifFind = false;
        // Moves the matching group to index 0, keeping the stored instance rather than the
        // argument; for example, [A, B, C] with C's gid becomes [C, A, B]. Breaking right after
        // the move stops the loop from reading the shifted list.
        for (int i = 0; i < this.this$0.mGroupsData.size(); i++) {
            Group item = (Group) this.this$0.mGroupsData.get(i);
            if (item.getGid() == group.getGid()) {
                this.this$0.mGroupsData.remove(item);
                this.this$0.mGroupsData.add(0,item);
                ifFind = true;
                break;
            }
        }
        if (!ifFind) {
            // A group not already in the list is inserted at the top exactly as given.
            this.this$0.mGroupsData.add(0,group);
        }
        // Unlike the other refreshes, this one never updates the no-data view.
        if (this.this$0.mAdapter == null) {
            if (this.this$0.getActivity() != null) {
                this.this$0.mAdapter = new GroupListAdapter(this.this$0.getActivity(), this.this$0.mGroupsData);
                this.this$0.mListView.setAdapter(this.this$0.mAdapter);
            }
        } else {
            this.this$0.mAdapter.notifyDataSetChanged();
        }
    }
}
