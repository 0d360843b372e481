package com.alvotro.dao;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alvotro.ctl.GroupDataController;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.util.ChatUtils;
import com.alvotro.vcloud.AlvotroApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Data access for groups stored per account: every query and write is scoped by record_owner equal
 * to the uid given at construction.
 */
public class GroupDao {
    private DbManager db;
    private long uid;
    public static final String TAG = GroupDao.class.getSimpleName();

    public GroupDao(long uid) {
        this.uid = uid;
        db = x.getDb(AlvotroApplication.getInstance().getDaoConfig());
    }

    /**
     * Returns an empty immutable list, never null, when nothing matches or the query throws.
     */
    public List<Group> getAllGroups() {
        Log.e(TAG, "getAllGroups:");
        try {
            List<Group> list = db.selector(Group.class).where("record_owner", "=", uid)
                    .findAll();
            if (list != null) {
                Log.e(TAG, "size: " + list.size());
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }
    /**
     * Same as getAllGroups but limited to rows whose speaking_permission column is true.
     */
    public List<Group> getAllCanSpeakGroups() {
        Log.e(TAG, "getCanSpeakAllGroups:");
        try {

            List<Group> list = db.selector(Group.class).where("record_owner", "=", uid)
                    .and("speaking_permission","=",true)
                    .findAll();


            if (list != null) {
                Log.e(TAG, "size: " + list.size());
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }


    /**
     * Deletes only this account's groups; rows owned by other uids stay.
     */
    public void clearGroup() {
        try {
            db.delete(Group.class, WhereBuilder.b("record_owner", "=", uid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteGroup(long gid) {
        try {
            db.delete(Group.class, WhereBuilder.b("record_owner", "=", uid).and("gid", "=", gid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row matches and when the query fails.
     */
    public Group getGroupInfo(long gid) {
        Group group = null;
        try {
            group = db.selector(Group.class).where("record_owner", "=", uid)
                    .and("gid", "=", gid)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * This overload filters by the uid argument, which shadows the field, so it can read another
     * account's rows.
     */
    public Group getGroupInfo( long uid,long gid) {
        Group group = null;
        try {
            group = db.selector(Group.class).where("record_owner", "=", uid)
                    .and("gid", "=", gid)
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return group;
    }

    /**
     * Forces record_owner to this DAO's uid before writing, overwriting whatever the group
     * carried.
     */
    public synchronized void save(Group group) {
        try {
            group.setRecordOwner(uid);
            db.saveOrUpdate(group);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void update(Group group) {
        try {
            group.setRecordOwner(uid);
            db.update(group);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public List<Group> getAllJoinedGroups() {
        try {
            List<Group> list = db.selector(Group.class)
                    .where("record_owner", "=", uid)
                    .and("is_joined", "=", true)
                    .findAll();
            if (list != null) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }


    /**
     * Missing gids are skipped, so the result can be shorter than the input and keeps input order.
     * Each gid is a separate query.
     */
    public List<Group> getGroupsInfo(List<Long> gids) {
        List<Group> groups = new ArrayList<>();
        for (Long gid : gids) {
            Group group = getGroupInfo(gid);
            if (group != null) {
                groups.add(group);
            }
        }
        return groups;
    }

    /**
     * Merges a group snapshot and a batch of messages into the stored row, then inserts or updates
     * it. Synchronized so two batches for one group cannot both see "no row" and insert twice.
     */
    public synchronized GroupDataController.UpdateResult updateGroupWithLatestMessages(long gid, Group go, int gflag, boolean isOpened, List<ChatMessage> messages) {
        Group group = getGroupInfo(gid);
        GroupDataController.UpdateResult update_result = new GroupDataController.UpdateResult();
        // New group: unread counts every non-system message in the batch, including ones sent by
        // this user.
        if (group == null) {//new
            group = initGroup(gid, go);
            group.setFlags(gflag);
            update_result.setIsNew(true);
            group.setIsHidden(false);
            if (messages != null && messages.size() > 0) {
                group.setIsFailed(false);
                for (ChatMessage msg :
                        messages) {
                    // Messages belonging to another gid are logged and ignored rather than
                    // aborting the batch.
                    if (msg.getGid() != gid) {
                        System.err.println("The gid of msg does not match param gid. msg:" + msg + ". Param gid:" + gid);
                        continue;
                    }
                    if (msg.getType() == 13) {
                        List<Long> uids = msg.getUids();
                        if (uids != null && uids.contains(uid)) {
                            group.setIsJoined(true);
                        }
                    }
                    long lastSendTime = msg.getSendTime();
                    // Types 17, 18, 22 and 26 never add to the unread count.
                    if (msg.getType() != 17 && msg.getType() != 18 && msg.getType() != 22 && msg.getType() != 26) {
                        group.setUnreadCount(group.getUnreadCount() + 1);//init group,unread count 中会把离线消息算上
                    }
                    // Only a strictly newer send time replaces the last-message fields, so batch
                    // order does not matter here.
                    if (lastSendTime > group.getLastSentTime()) {
                        String title = ChatUtils.generateLastMessageTitle(msg);
                        group.setLastMessageTitle(title);
                        group.setLastSentTime(lastSendTime);
                        group.setLastSender(msg.getCreator().getUid());
                        group.setLastMessageType(msg.getType());
                    }
                    long lastDeliverTime = msg.getDeliverTime();
                    if (lastDeliverTime > group.getLastQueryTime()) {
                        group.setLastQueryTime(lastDeliverTime);
                    }
                    // Type 23 carries a range, so its end mid is used; a mid of 0 never lowers
                    // lastMid in this branch.
                    long lastMid = 0l;
                    if (msg.getType() == 23 && msg.getEndMid() > 0) {
                        lastMid = msg.getEndMid();
                    } else if (msg.getMid() > 0) {
                        lastMid = msg.getMid();
                    }
                    if (lastMid > group.getLastMid()) {
                        group.setLastMid(lastMid);
                    }
                    updateLiveCountByMsg(group, msg);
                    // Ownership transfer: the new owner gains speaking permission when it is the
                    // signed-in user.
                    if (msg.getType() == 14 && msg.getNewOwnerUid() > 0 && msg.getNewOwnerUid() != group.getUid()) {
                        group.setUid(msg.getNewOwnerUid());
                        if (msg.getNewOwnerUid() == NJSWrapper.getSingleton().getUid()) {
                            group.setSpeakingPermission(true);
                        }
                    }
                }
            }
            // Example: last sent time 1000 gives login time 1001, so later unread checks skip
            // everything up to 1000.
            if (isOpened) {
                group.setUnreadCount(0);
                // an opened group counts everything up to the last sent message as read
                group.setLastLoginTime(group.getLastSentTime() + 1);
            } else {
                group.setLastLoginTime(0);
            }
        } else {
            update_result.setIsNew(false);
            update_result.setUpdatedInfo(false);
            update_result.setUpdatedLastSent(false);
            // Existing group: unread starts from the stored count and only grows unless the group
            // is opened.
            int unReadCount = group.getUnreadCount();//之前的未读数量
            if (go != null) {
                //更新group的基础信息：群组名/icon/image/members/
                group.setFlags(gflag);
                if (go.getNameOrRemark() != null) {
                    group.setName(go.getNameOrRemark());
                }
                if (go.getImage() != null) {
                    group.setImage(go.getImage());
                }
                if (go.getIcon() != null) {
                    group.setIcon(go.getIcon());
                }
                // Flags like public, joined and tracked are only ever set true here; a false
                // snapshot does not clear them.
                if (go.isPublic()) {
                    group.setIsPublic(go.isPublic());
                }
                if (go.isJoined()) {
                    group.setIsJoined(go.isJoined());
                }
                if (go.isTracked()) {
                    group.setIsTracked(go.isTracked());
                }
                // Speaking permission, failed and hidden are copied unconditionally, so a snapshot
                // can turn them off.
                group.setSpeakingPermission(go.getSpeakingPermission());
                if (go.getFlag() > 0) {
                    group.setFlag(go.getFlag());
                }
                if (go.getUid() > 0) {
                    group.setUid(go.getUid());
                }
                if (go.getNamePinyin() != null) {
                    group.setNamePinyin(go.getNamePinyin());
                }
                if (go.getMaxMembers() > 0) {
                    group.setMaxMembers(go.getMaxMembers());
                }
                if (go.getMemberCount() > 0) {
                    group.setMemberCount(go.getMemberCount());
                }
                if (go.getTheOtherUid() > 0) {
                    group.setTheOtherUid(go.getTheOtherUid());
                }
                group.setIsFailed(go.isFailed());
                if (go.getLastMid() > 0) {
                    group.setLastMid(go.getLastMid());
                }

                group.setIsHidden(go.isHidden());
                // Query time only moves forward, except that a stored 0 is always replaced.
                if (go.getLastQueryTime() > 0 && (group.getLastQueryTime() == 0 || go.getLastQueryTime() > group.getLastQueryTime())) {
                    group.setLastQueryTime(go.getLastQueryTime());
                }
                update_result.setUpdatedInfo(true);
            }

            if (messages != null && messages.size() > 0) {
                group.setIsFailed(false);
                group.setIsHidden(false);
                for (ChatMessage msg :
                        messages) {
                    if (msg.getGid() != gid) {
                        System.err.println("The gid of msg does not match param gid. msg:" + msg + ". Param gid:" + gid);
                        continue;
                    }
                    // Counts a message as unread only if it is newer than the last login time and
                    // not sent by the session user.
                    if ( !isOpened && msg.getSendTime() > group.getLastLoginTime()&&msg.getCreator().getUid()!=NJSWrapper.getSingleton().getSession().getUid()) {
                        if (msg.getType() != 17 && msg.getType() != 18 && msg.getType() != 22 && msg.getType() != 26) {
                            unReadCount = unReadCount + 1;
                        }
                    }
                    long lastSendTime = msg.getSendTime();
                    long groupLastSendTime = group.getLastSentTime();
                    if (msg.getType() == 13) {
                        List<Long> uids = msg.getUids();
                        if (uids != null && uids.contains(uid)) {
                            group.setIsJoined(true);
                        }
                    }
                    if (lastSendTime > groupLastSendTime) {

                        group.setLastSentTime(lastSendTime);
                        group.setLastSender(msg.getCreator().getUid());
                        String title = ChatUtils.generateLastMessageTitle(msg);
                        group.setLastMessageTitle(title);
                        group.setLastMessageType(msg.getType());
                        update_result.setUpdatedLastSent(true);
                        update_result.setUpdatedInfo(true);
                    }
                    long lastDeliverTime = msg.getDeliverTime();
                    // Stores deliver time plus one, unlike the new-group branch which stores the
                    // raw value.
                    if (group.getLastQueryTime() == 0 || lastDeliverTime > group.getLastQueryTime()) {
                        group.setLastQueryTime(lastDeliverTime + 1);
                    }
                    long lastMid = 0;
                    if (msg.getType() == 23 && msg.getEndMid() > 0) {
                        lastMid = msg.getEndMid();
                    } else if (msg.getMid() > 0) {
                        lastMid = msg.getMid();
                    }
                    // Unlike the new-group branch, lastMid is set unconditionally, so the final
                    // message of the batch wins even if lower or 0.
                    group.setLastMid(lastMid);
                    updateLiveCountByMsg(group, msg);
                    if (msg.getType() == 14 && msg.getNewOwnerUid() > 0 && msg.getNewOwnerUid() != group.getUid()) {
                        group.setUid(msg.getNewOwnerUid());
                        if (msg.getNewOwnerUid() == NJSWrapper.getSingleton().getUid()) {
                            group.setSpeakingPermission(true);
                        }
                    }

                }
                // Unread is only rewritten when the batch had messages; an info-only update leaves
                // it untouched.
                if (isOpened) {
                    group.setUnreadCount(0);
                } else {
                    group.setUnreadCount(unReadCount);
                }

            }

        }
        // A gid of 0 indicates a bad input, so both objects are dumped for diagnosis before still
        // saving.
        if (group.getGid() == 0) {
            Log.e(TAG, "end of updateGroupWithLatestMessages:go=" + JSON.toJSONString(go));
            Log.e(TAG, "end of updateGroupWithLatestMessages:group=" + JSON.toJSONString(group));
        }

        update_result.setGroup(group);
        if (update_result.isNew()) {
            save(group);
        } else {
            update(group);
        }
        return update_result;
    }

    /**
     * Type 17 raises and type 18 lowers the live count; no lower bound is enforced, so it can go
     * negative.
     */
    private void updateLiveCountByMsg(Group group, ChatMessage msg) {
        if (msg.getType() == 17) {
            group.setLiveCount(group.getLiveCount() + 1);
        } else if (msg.getType() == 18) {
            group.setLiveCount(group.getLiveCount() - 1);
        }
    }

    /**
     * Builds a fresh row from the snapshot; a null snapshot yields defaults with only gid set.
     * Joined and tracked are reset then taken from the snapshot.
     */
    private Group initGroup(long gid, Group go) {
        if (go == null) {
            go = new Group();
        }
        Group group = new Group();
        group.setImage(go.getImage());
        group.setFlag(go.getFlag());
        group.setMaxMembers(go.getMaxMembers());
        group.setUid(go.getUid());
        group.setMemberCount(go.getMemberCount());
        group.setNamePinyin(go.getNamePinyin());

        group.setGid(gid);
        group.setName(go.getNameOrRemark());
        group.setIcon(go.getIcon());
        group.setLastSentTime(0);
        group.setLastSender(-1);
        group.setLastMessageTitle("");
        group.setLastMessageType(-1);
        group.setLiveCount(0);
        group.setIsPublic(go.isPublic());
        group.setUnreadCount(0);
        group.setIsTracked(false);
        group.setIsJoined(false);
        group.setLastQueryTime(go.getLastQueryTime());
        group.setLastMid(go.getLastMid());
        group.setIsFailed(false);
        group.setIsJoined(go.isJoined());
        group.setIsTracked(go.isTracked());
        group.setSpeakingPermission(go.getSpeakingPermission());
        group.setNoSpeaking(go.isNoSpeaking());
        group.setTheOtherUid(go.getTheOtherUid());
        return group;
    }
}
