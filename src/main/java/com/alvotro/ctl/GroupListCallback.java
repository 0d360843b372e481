package com.alvotro.ctl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.Group;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles the server's group list. It removes local groups the server no longer reports, stores
 * new or changed groups, then fetches unread messages.
 */
class GroupListCallback extends NJSRequestCallback {
    final Callback complete;
    final GroupDataController controller;
    final boolean ifRegisterMsg;

    GroupListCallback(GroupDataController controller, boolean ifRegisterMsg, Callback complete) {
        this.controller = controller;
        this.ifRegisterMsg = ifRegisterMsg;
        this.complete = complete;
    }

    /**
     * The error argument is never read. Any failure, such as a missing body or "groups" array,
     * lands in the catch, and then complete is never called.
     */
    public void call(Object error, Message data) {
        JSONArray _groups;
        try {
            List<Group> remoteGroups = new ArrayList();
            _groups = data.getBody().getJSONArray("groups");
            for (Object _g : _groups) {
                JSONObject g = (JSONObject) _g;
                if (g != null) {
                    Group gr = this.controller.groupJsonObjectToGroupObject(g);
                    remoteGroups.add(gr);
                    // Every remote group is recorded in latestGroups with 0 and false before local
                    // groups are compared against it.
                    this.controller.latestGroups.put(gr.getGid(), new GroupDataController.LatestGroupData(gr.getGid(), 0L, false));
                }
            }
            List<Group> localLastGroups = this.controller.gDao.getAllGroups();
            // Pruning runs only when both sides are non-empty. An empty server list never deletes
            // local groups. Entries left in latestGroups from earlier calls are not cleared here,
            // so such a group would be kept.
            if (this.controller.latestGroups.size() > 0 && localLastGroups.size() > 0) {
                for (Group lastGroup : localLastGroups) {
                    if (!this.controller.latestGroups.containsKey(lastGroup.getGid())) {
                        // The leave notification is posted to the handler, while the close and
                        // deletes below run right away on this thread.
                        this.controller.handler.post(() -> {
                            if (this.controller.groupListListener != null) {
                                this.controller.groupListListener.onLeaveGroup(lastGroup.getGid());
                            }
                        });
                        this.controller.closeGroup(lastGroup.getGid());
                        this.controller.latestGroups.remove(Long.valueOf(lastGroup.getGid()));
                        this.controller.gDao.deleteGroup(lastGroup.getGid());
                        this.controller.deleteAllMessages(lastGroup.getGid());
                    }
                }
            }
            
            if (remoteGroups.size() > 0) {
                GroupDataController.UpdateResult updateResult;
                Map<Long, Group> lastGroups = this.controller.getAllGroupsWithKeys();
                if (lastGroups.size() > 0) {
                    for (Group g : remoteGroups) {
                        if (lastGroups.containsKey(g.getGid())) {
                            // An existing group is saved only if something differs. The new values
                            // are merged into the stored object, and that merged object is what
                            // gets written.
                            if (this.controller.somethingChanged(lastGroups.get(g.getGid()), g)) {
                                this.controller.updateOldWithNew(lastGroups.get(g.getGid()), g);
                                updateResult = this.controller.gDao.updateGroupWithLatestMessages(g.getGid(), lastGroups.get(g.getGid()), 0, g.getGid() == this.controller.openedGroupId, new ArrayList());
                                this.controller.callListener(updateResult);
                            }
                        } else {
                            // A group missing locally is stored as received.
                            updateResult = this.controller.gDao.updateGroupWithLatestMessages(g.getGid(), g, 0, g.getGid() == this.controller.openedGroupId, new ArrayList());
                            this.controller.callListener(updateResult);
                        }
                    }
                } else {
                    for (Group g : remoteGroups) {
                        updateResult = this.controller.gDao.updateGroupWithLatestMessages(g.getGid(), g, 0, g.getGid() == this.controller.openedGroupId, new ArrayList());
                        this.controller.callListener(updateResult);
                    }
                }
                // The unread fetch takes over registration and completion. The else branch does
                // both itself, so complete is called once either way.
                this.controller.getUnreadMessages(remoteGroups, this.ifRegisterMsg, this.complete);
            } else {
                if (this.ifRegisterMsg) {
                    this.controller.registerNewChatMessage();
                }
                if (this.complete != null) {
                    this.complete.call(null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
