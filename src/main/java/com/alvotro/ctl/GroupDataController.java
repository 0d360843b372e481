/*
 * Keeps one user's groups, their stored chat messages and their members in step with the server
 * over an NJSSession, and reports changes to a group-list listener and to the listener of the one
 * chat that is open. startSyncing fetches the group list, reminders, friends and remarks. Both
 * incoming pushes and fetched batches go through dealReceiverNotificationResult, which stores each
 * message by its type, and through GroupDao.updateGroupWithLatestMessages, whose UpdateResult
 * callListener turns into list inserts, refreshes and moves. openedGroupId and groupChatListener
 * are set together by openGroup and cleared by closeGroup, and every "push to the open chat" test
 * compares a message's gid with openedGroupId. Many listener calls are posted through handler, but
 * several are made directly on the calling thread.
 */
package com.alvotro.ctl;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.dao.ChatMessageDao;
import com.alvotro.dao.FriendListDao;
import com.alvotro.dao.GroupDao;
import com.alvotro.dao.GroupMemberDao;
import com.alvotro.dao.InsertLiveMessageResult;
import com.alvotro.dao.LiveMessageDao;
import com.alvotro.dao.NewMsgRemindDao;
import com.alvotro.dao.RemarkInfoDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Friend;
import com.alvotro.entity.Group;
import com.alvotro.entity.GroupMember;
import com.alvotro.entity.LiveMessage;
import com.alvotro.entity.RemarkInfo;
import com.alvotro.entity.User;
import com.alvotro.network.NetworkUtils;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequest;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSSession;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.State;
import com.alvotro.njs.window;
import com.alvotro.util.ChatUtils;
import com.alvotro.util.NewMessageNotification;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupDataController {
    public static final String TAG = "GroupDataController";

    /**
     * Set by both openResourceNotification variants and cleared by unRegisterResourceNotification;
     * a second open replaces the callbacks of the first, so only one resource subscription is
     * served at a time.
     */
    private Callback _cbNewNotification;
    private Callback _cbRegisterInfo;
    /**
     * The live subscription request; each register call overwrites it, and only the request held
     * here is closed by closeResourceNotification.
     */
    private NJSRequest _liveRequest;
    /**
     * Stored by getSortedGroups and kept for the life of the controller; every use checks it for
     * null, so list updates before the first getSortedGroups are dropped.
     */
    GroupListListener groupListListener;
    /**
     * Non-null only between openGroup and a matching closeGroup; it always belongs to the group in
     * openedGroupId.
     */
    GroupChatListener groupChatListener;
    /**
     * -1 means no chat is open; any comparison against a real gid then fails, which mutes all
     * open-chat pushes.
     */
    long openedGroupId = -1;
    /**
     * Groups the controller follows for push updates; in dealReceiverNotificationResult, messages
     * of types with no dedicated branch are stored only when their gid is a key here, and each
     * entry's membersUpdateTime drives the 30-minute member cache.
     */
    Map<Long, LatestGroupData> latestGroups = new HashMap<>();
    /**
     * Holds the client time sent with the last ClearGroupMessages request.
     */
    private long deliverTime;
    /**
     * gid to position in the last sorted group list; callListener compares a fresh sort against it
     * to decide whether to report a move, so it must match what the list listener currently shows.
     */
    private Map<Long, Integer> _groupDisplayOrder = new HashMap<>();
    /**
     * new Handler() with no Looper argument binds to the Looper of the thread that builds this
     * controller, so every Runnable posted here runs on that thread; building it on a thread
     * without a Looper throws.
     */
    Handler handler = new Handler();
    private NJSSession session;
    /**
     * Marks gids whose history openGroup has already pulled from the network; only the presence of
     * a key is tested, and deleteGroup removes it so a rejoined group fetches again.
     */
    private Map<Long, String> mIsGetHistoryList = new HashMap<>();
    private boolean _work = false;
    private boolean canGetMoreHistoryMessage = true; //消息较多时候，避免加载消息互相覆盖
    /**
     * Page size for local history reads; the literal 30 used in openGroup and in the network-reply
     * cap of getMoreHistoryMessages is separate and does not follow this field.
     */
    private int _messageNumFromDb = 30;
    /**
     * The count asked of the server per history request in getMoreHistoryMessages.
     */
    private int _messageNumFromNet = 100;

    /**
     * Bound to the uid the session reports at construction, so all group rows read and written
     * here belong to that user.
     */
    GroupDao gDao;

    public GroupDataController(NJSSession thisSession) {
        this.session = thisSession;
        // session must be non-null here; a later change of logged-in user is not picked up by
        // gDao, which keeps the uid read now.
        gDao = new GroupDao(session.getUid());
    }

    public long getOpenedGroupId() {
        return openedGroupId;
    }

    public void clearGroups() {
        if (gDao != null) {
            gDao.clearGroup();
        }
    }

    public void getSortedGroups(GroupListListener cbGroupListInfo) {
        // Storing the listener here is what enables every later list callback in this class.
        groupListListener = cbGroupListInfo;
        final long begin = System.nanoTime();
        List<Group> groups = gDao.getAllGroups();
        //单纯取出群组用时
        long costTime = System.nanoTime() - begin;
        Log.d("getSortedGroups", "获取群组列表耗时无索引 " + costTime + "纳秒");
        // getAllGroups may return null; the loop guard below also tolerates null, and onGroupList
        // then receives null.
        if (groups != null && groups.size() > 0) {
            Collections.sort(groups, new ChatUtils.GroupComparator());
        }
        // Rebuilds the baseline used by callListener for move detection, e.g. a sorted list [g7,
        // g3] gives {7: 0, 3: 1}; entries for gids no longer returned are kept from earlier calls.
        for (int i = 0; groups != null && i < groups.size(); i++) {
            _groupDisplayOrder.put(groups.get(i).getGid(), i);
        }
        // Called directly, not through handler, so it runs on the caller's thread.
        cbGroupListInfo.onGroupList(groups);
    }

    public void addLatestGroup(long gid) {
        // membersUpdateTime starts at 0, so the next getGroupMembers sees an age of the current
        // time minus 0, far above 30 minutes, and reads members from the network.
        latestGroups.put(gid, new LatestGroupData(gid, 0, false));
    }

    /**
     * Removes the group from the database, from the position map and from tracking; the list
     * listener is told through handler, so onLeaveGroup runs after this method returns.
     */
    public void deleteGroup(long gid) {
        gDao.deleteGroup(gid);
        _groupDisplayOrder.remove(gid);
        latestGroups.remove(gid);
        if (handler != null && groupListListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    groupListListener.onLeaveGroup(gid);
                }
            });
        }
        // Dropping the history marker lets openGroup fetch network history again if the same gid
        // is opened later.
        mIsGetHistoryList.remove(gid);
    }

    /**
     * Local-only clear: both the chat and live message tables for gid are emptied without telling
     * the server.
     */
    public void deleteAllMessages(long gid) {
        ChatMessageDao dao = new ChatMessageDao(NJSWrapper.getSingleton().getUid(),
                gid);
        dao.deleteAllMessages();

        LiveMessageDao liveMessageDao = new LiveMessageDao(NJSWrapper.getSingleton().getUid(),
                gid);
        liveMessageDao.deleteAllMessages();

        // Resets the list summary so the row shows no last message: time 0, sender and type -1,
        // empty title.
        final Group group = gDao.getGroupInfo(gid);
        // 更新groupList
        if (group != null) {
            group.setLastSentTime(0);
            group.setLastSender(-1);
            group.setLastMessageTitle("");
            group.setLastMessageType(-1);
            gDao.update(group);
            // Both listener calls here are direct, so they run on the thread that called this
            // method.
            if (groupListListener != null) {
                groupListListener.onUpdateGroup(group);
            }
        }
        if (groupChatListener != null) {
            groupChatListener.onClear();
        }
    }

    /**
     * Clears the group's history on the server first and deletes local chat messages only after a
     * reply without error; with no local message nothing is sent and no callback fires.
     */
    public void deleteAllMessagesWhole(final long gid) {
        final ChatMessageDao dao = new ChatMessageDao(NJSWrapper.getSingleton().getUid(),
                gid);
        // The request names the mid of the single message getLatestMessages(1) returns, together
        // with the gid.
        List<ChatMessage> chatMessages = dao.getLatestMessages(1);
        if (chatMessages == null || chatMessages.size() == 0) {
            return;
        }
        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("mid", chatMessages.get(0).getMid());
        jsonObject2.put("gid", gid);
        deliverTime = System.currentTimeMillis();
        jsonObject2.put("deliverTime", deliverTime);
        NJSWrapper.getSingleton().emitToNode("ClearGroupMessages", jsonObject2,
                new Callback() {
                    @Override
                    public void call(Object err, Message result) {
                        // On error only a log line is written; local messages and the list summary
                        // stay as they were.
                        if (err != null) {
                            Log.e("GroupDataController", String.valueOf(err));
                        } else {
                            dao.deleteAllMessages();
                            final Group group = gDao.getGroupInfo(gid);
                            // 更新groupList
                            if (group != null) {
                                group.setLastSentTime(0);
                                group.setLastSender(-1);
                                group.setLastMessageTitle("");
                                group.setLastMessageType(-1);
                                gDao.update(group);
                                if (groupListListener != null) {
                                    groupListListener.onUpdateGroup(group);
                                }
                            }
                            if (groupChatListener != null) {
                                groupChatListener.onClear();
                            }
                        }
                    }
                });
    }

    public Group getGroupInfo(long gid) {
        return gDao.getGroupInfo(gid);
    }

    public Group getGroupInfo(long uid,long gid) {
        return gDao.getGroupInfo(uid,gid);
    }

    /**
     * Saves the group, shifts every known position down by one with this gid at 0, then reports it
     * at position 0 unless hidden.
     */
    public void saveGroup(Group group) {
        gDao.save(group);
        putFirstMap(group);
        if (groupListListener != null && !group.isHidden()) {
            groupListListener.onMoveGroup(group.getGid(), 0, 0);
        }
    }

    /**
     * Returns the same object it was given, after the DAO call on it.
     */
    public ChatMessage saveChatMessage(ChatMessage cm) {
        ChatMessageDao dao = new ChatMessageDao(session.getUser().getUid(), cm.getGid());
        dao.saveBindingId(cm);
        return cm;
    }

    public void deleteChatMessageFromId(ChatMessage chatMessage) {
        // Deletes by the local row id, not by mid.
        ChatMessageDao dao = new ChatMessageDao(session.getUser().getUid(), chatMessage.getGid());
        dao.deleteChatMessageFromId(chatMessage.getId());
    }

    /**
     * Builds a new map with group at 0 and every other known gid one lower, e.g. {5: 0, 9: 1} plus
     * new gid 7 gives {7: 0, 5: 1, 9: 2}.
     */
    private void putFirstMap(Group group) {
        Map<Long, Integer> dataList = new HashMap<>();
        dataList.put(group.getGid(), 0);
        if (_groupDisplayOrder != null && !_groupDisplayOrder.isEmpty()) {
            for (Long key : _groupDisplayOrder.keySet()) {
                dataList.put(key, _groupDisplayOrder.get(key) + 1);
            }
        }
        _groupDisplayOrder = dataList;
    }

    public void updateGroupInfo(final Group group) {
        gDao.update(group);
        // Hidden groups are saved but not reported to the list.
        if (groupListListener != null && !group.isHidden()) {
            groupListListener.onUpdateGroup(group);
        }
    }

    /**
     * Gives every stored message with resource id rid the new title and saves it; messages in the
     * open chat are sent again through onNewMessage, called directly.
     */
    public void updateChatMessageByRid(long rid, long uid, String title) {
        ChatMessageDao dao = new ChatMessageDao(uid, 0);
        List<ChatMessage> chatMessages = dao.getMessagesByRid(rid);
        if (chatMessages != null) {
            for (int i = 0; i < chatMessages.size(); i++) {
                ChatMessage chatMessage = chatMessages.get(i);
                chatMessage.setTitle(title);
                dao.update(chatMessage);
                if (groupChatListener != null && chatMessage.getGid()
                        == openedGroupId) {
                    groupChatListener.onNewMessage(chatMessage);
                }
            }
        }
    }

    public void leaveGroup(long gid) {
        // Only stops tracking; the stored group, messages and list row are untouched.
        latestGroups.remove(gid);
    }

    public List<Group> getAllGroups() {
        return gDao.getAllGroups();
    }

    public List<Group> getAllCanSpeakGroups() {
        return gDao.getAllCanSpeakGroups();
    }

    public List<Group> getAllJoinedGroups() {
        return gDao.getAllJoinedGroups();
    }

    public List<Group> getGroupsInfo(List<Long> gids) {
        return gDao.getGroupsInfo(gids);
    }

    public void setOpenedGroupId(long openedGroupId) {
        // Changes only the id; groupChatListener keeps whatever value it had.
        this.openedGroupId = openedGroupId;
    }

    /**
     * Makes gid the open chat, zeroes its unread count, loads up to 30 local messages and posts
     * them to cg, then may pull older history from the network. Returns after setting
     * openedGroupId and groupChatListener when the group has no local row, so the chat stays
     * marked open.
     */
    public void openGroup(long gid, GroupChatListener cg, int startType) {
        openedGroupId = gid;
        groupChatListener = cg;

        // The open state is set before this read, so pushes handled from here on already reach cg.
        final Group group = gDao.getGroupInfo(openedGroupId);
        if (group == null) {
            Log.e("GroupDataController", "group is null. gid = " + openedGroupId);
            return;
        }
        group.setUnreadCount(0);
        gDao.update(group);
        if (groupListListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    groupListListener.onUpdateGroup(group);
                }
            });
        }
        if (cg != null) {
            final List<ChatMessage> messages = new ChatMessageDao(NJSWrapper.getSingleton().getUid(),
                    openedGroupId).getLatestMessages(30);
            // One Runnable keeps the order onGroupInfo, onMessageList at position 0, then
            // onLoadingFinish(false).
            handler.post(new Runnable() {
                @Override
                public void run() {
                    cg.onGroupInfo(group);
                    cg.onMessageList(messages, 0);
                    cg.onLoadingFinish(false);
                }
            });

            // A null list skips the network fetch; fewer than 30 local messages, e.g. 12, triggers
            // it on the first open of this gid.
            if (messages != null && messages.size() < 30) {
                // 本地消息不足时，首次打开该群再从网络拉取历史消息
                if (startType != -1 && mIsGetHistoryList.get(openedGroupId) == null) {
                    if (NetWorkUtils.isNetWorkConnection(AlvotroApplication.getInstance())) {
                        // The last element of the loaded list becomes the anchor; with no local
                        // messages mid and time 0 make getMoreHistoryMessages start from the
                        // current time.
                        if (messages.size() > 0) {
                            getMoreHistoryMessages(NJSWrapper.getSingleton().getUid(), openedGroupId
                                    , messages.get(messages.size() - 1).getMid(), messages.get(messages.size() - 1).getSendTime(), false);
                        } else {
                            getMoreHistoryMessages(NJSWrapper.getSingleton().getUid(), openedGroupId
                                    , 0, 0, false);
                        }
                        // The marker is set only when a network connection was found, so an
                        // offline open tries again next time.
                        mIsGetHistoryList.put(openedGroupId, "");
                    }
                }
            }
        }
    }

    /**
     * Closes the open chat when gid is its group: clearing openedGroupId to -1 stops every "is this
     * the open chat" test from matching. Another group's gid leaves the open chat listening.
     */
    public void closeGroup(long gid) {
        if (gid == openedGroupId) {
            openedGroupId = -1;
            groupChatListener = null;
        }
    }

    public void startSyncing(final boolean ifRegisterMsg, final Callback complete) {

        // Any state other than LOGIN returns without calling complete.
        if (session.getState() != State.LOGIN) {
            Log.e("GroupDataController", "Session state is not right. startSyncing stopped. state: " + session.getState());
            return;
        }
        // Four requests go out in sequence: group list, reminders, friend sync and remarks; an
        // exception thrown while building or sending one is printed and the later ones are
        // skipped.
        try {
            JSONObject getUserGroups = new JSONObject();
            getUserGroups.put("uid", session.getUid());
            // The group list is stored and tracked (latestGroups), then feeds getUnreadMessages,
            // which in turn registers for push messages when ifRegisterMsg is set.
            session.createRequest(new GroupListCallback(this, ifRegisterMsg, complete)).send("get_user_groups", getUserGroups);

            // 获取制造提示消息
            getRemindsFromNet();

            //启动拉去好友列表
            if (NJSWrapper.getSingleton().getFriendController() != null) {
                // Friend syncing is delegated to the friend controller and skipped when none is
                // registered.
                NJSWrapper.getSingleton().getFriendController().startSyncing();
            }

            startSyncRemark();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces all stored remarks with the server's list: each entry's uid moves to ruid and uid
     * becomes the current user, e.g. server uid 42 remark "A" becomes ruid 42 and {42: "A"} in the
     * application map. A null parse result leaves the stored remarks and the map unchanged.
     */
    private void startSyncRemark() {
        JSONObject body = new JSONObject();
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                Log.d("GroupDataController", "call: " + data);
                String remarks = data.getBody().getString("remarks");
                List<RemarkInfo> list = JSON.parseArray(remarks, RemarkInfo.class);
                if (list != null) {
                    RemarkInfoDao dao = new RemarkInfoDao((session.getUid()));
                    // Clearing before inserting means remarks deleted on the server disappear
                    // locally.
                    dao.clearAllRemark();
                    Map<Long, String> allRemarks = new HashMap<>();
                    for (RemarkInfo remarkInfo : list) {
                        remarkInfo.setRuid(remarkInfo.getUid());
                        remarkInfo.setUid(session.getUid());
                        dao.addRemark(remarkInfo);
                        allRemarks.put(remarkInfo.getRuid(), remarkInfo.getRemark());
                    }
                    AlvotroApplication.getInstance().setRemarkMap(allRemarks);
                }
            }
        }).send("get_remarks", body);
    }

    /**
     * Asks the server for messages newer than what each group last saw, stores them, updates the
     * list, then optionally registers for pushes and calls cbk. A group with a local row sends its
     * lastQueryTime and lastMid; a group not yet stored sends 0 and -1 to ask from the start.
     */
    final void getUnreadMessages(final List<Group> groups, final boolean ifRegisterMsg, final Callback cbk) {
        Log.e("GroupDataController", "getUnreadMessages:");
        JSONObject JSON_msgQuery = null;
        JSONArray msgQueryList = new JSONArray();
        // The server's group objects keyed by gid; these, not the local rows, are passed on to
        // updateGroupWithLatestMessages.
        final Map<Long, Group> groupInfos = new HashMap<>();
        for (Group group : groups) {
            groupInfos.put(group.getGid(), group);
            Group gi = gDao.getGroupInfo(group.getGid());
            JSON_msgQuery = new JSONObject();
            if (gi != null) {
                JSON_msgQuery.put("gid", gi.getGid());
                JSON_msgQuery.put("startDeliverTime", gi.getLastQueryTime());
                JSON_msgQuery.put("startMid", gi.getLastMid());
            } else {
                JSON_msgQuery.put("gid", group.getGid());
                JSON_msgQuery.put("startDeliverTime", 0);
                JSON_msgQuery.put("startMid", -1);
            }
            msgQueryList.add(JSON_msgQuery);
        }
        JSONObject msgQueries = new JSONObject();
        msgQueries.put("msgQueryList", msgQueryList);
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                Log.e("GroupDataController", "getUnreadMessages: result code = " + data.getCode());
                closeRequest();
                // Non-200 replies skip storage but still register pushes and call cbk below.
                if (data.getCode() == 200) {

                    JSONArray groupMessages = data.getBody().getJSONArray("group_messages");
                    // One query time is shared by every group in the reply and recorded on each
                    // group that got messages, so the next query resumes from it.
                    final long queryTime = data.getBody().getLongValue("query_time");
                    if (groupMessages.size() > 0) {
                        for (int i = 0; i < groupMessages.size(); i++) {
                            JSONObject jsonObject = groupMessages.getJSONObject(i);
                            JSONArray ms = jsonObject.getJSONArray("messages");
                            List<ChatMessage> messages = JSON.parseArray(String.valueOf(ms), ChatMessage.class);
                            // Groups with no new messages are skipped and keep their old query
                            // time.
                            if (messages == null || messages.size() <= 0) {
                                continue;
                            }
                            long groupId = jsonObject.getLongValue("gid");
                            groupInfos.get(groupId).setLastQueryTime(queryTime);
                            // Messages are stored and dispatched by type before the group summary
                            // is updated from the same list.
                            dealReceivedMessages(messages);
                            UpdateResult v = gDao.updateGroupWithLatestMessages(
                                    groupId, groupInfos.get(groupId), 0, groupId == openedGroupId, messages);
                            callListener(v);
                        }
                    }
                }
                // Push registration comes after stored backlog is processed; cbk is always called
                // with null, null whatever the reply code.
                if (ifRegisterMsg) {
                    registerNewChatMessage();
                }
                if (cbk != null) {
                    cbk.call(null, null);
                }
            }
        }).send("get_unread_messages", msgQueries);
    }

    /**
     * Fetches pending reminder counts; each positive count sets flag 1 under its key in the
     * reminder store and fires the handler registered for that key. Unlike the push path, these
     * handlers fire without waiting for syncCompleted.
     */
    private void getRemindsFromNet() {
        JSONObject object = new JSONObject();
        object.put("uid", session.getUser().getUid());
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                closeRequest();
                if (data.getCode() == 200) {
                    JSONArray groupMessages = data.getBody().getJSONArray("remindingList");
                    if (groupMessages != null && groupMessages.size() > 0) {
                        NewMsgRemindDao remindDb = new NewMsgRemindDao(session.getUser().getUid());
                        for (int i = 0; i < groupMessages.size(); i++) {
                            JSONObject remindMsg = groupMessages.getJSONObject(i);
                            // Three independent checks, so one entry can set all three flags.
                            if (remindMsg.getIntValue("add_friend") > 0) {
                                remindDb.save("new_friend_msg", 1);
                                if (EventsController.getInstance().getHandler("new_friend_msg") != null) {
                                    EventsController.getInstance().getHandler("new_friend_msg").call(null, null);
                                }
                            }
                            if (remindMsg.getIntValue("private_message") > 0) {
                                remindDb.save("system_msg", 1);
                                if (EventsController.getInstance().getHandler("system_msg") != null) {
                                    EventsController.getInstance().getHandler("system_msg").call(null, null);
                                }
                            }
                            if (remindMsg.getIntValue("receive_comment") > 0) {
                                remindDb.save("comment_msg", 1);
                                if (EventsController.getInstance().getHandler("comment_msg") != null) {
                                    EventsController.getInstance().getHandler("comment_msg").call(null, null);
                                }
                            }
                        }
                    }
                }
            }
        }).send("get_reminding_msgs", object);
    }

    /**
     * 将jsonArray转为list对象
     */
    private List<ChatMessage> messageJsonArrayToMessageArrayList(JSONArray ms) {
        // Never returns null: a null parse yields an empty, unmodifiable list.
        List<ChatMessage> messages = JSON.parseArray(ms.toJSONString(), ChatMessage.class);
        if (messages == null) {
            messages = Collections.emptyList();
        }
        return messages;
    }

    /**
     * Sorts the caller's list in place by deliverTime, oldest first, then handles each message, so
     * a batch with times 100, 300, 200 is applied as 100, 200, 300.
     */
    private void dealReceivedMessages(List<ChatMessage> messages) {
        if (messages == null || messages.size() == 0) {
            return;
        }
        Collections.sort(messages, (m1, m2) ->
                m1.getDeliverTime() < m2.getDeliverTime() ? -1 : (m1.getDeliverTime() > m2.getDeliverTime() ? 1 : 0));
        for (ChatMessage m : messages) {
            dealReceiverNotificationResult(m);
        }
    }

    /**
     * Sends one receive_notification request; its callback handles each message pushed for the
     * user. Every message is first stored and dispatched by dealReceiverNotificationResult, then,
     * for gid above 0 and type other than 27, the list is updated. When
     * updateGroupWithLatestMessages reports a new group, its info is fetched from the server
     * instead of calling the listener.
     */
    final void registerNewChatMessage() {
        session.createRequest(new NJSRequestCallback() {

            @Override
            public void call(Object err, Message data) {
                // Replies under any other method name fall through all branches and are ignored.
                if (data == null || !"receive_notification_result".
                        equalsIgnoreCase(data.getMn())) {
                } else if (err != null) {
                    Log.e("GroupDataController", "error:" + err);
                } else if (data.getBody() == null || data.getBody().getJSONObject("chatmessage") == null) {
                } else {
                    final JSONObject newMessage = data.getBody().getJSONObject("chatmessage");

                    final ChatMessage newChatMessage = JSON.parseObject(String.valueOf(newMessage), ChatMessage.class);

                    // A one-element list, since updateGroupWithLatestMessages takes a list.
                    List<ChatMessage> messageList = new ArrayList<>();
                    messageList.add(newChatMessage);
                    dealReceiverNotificationResult(newChatMessage);

                    if (newMessage.getLongValue("gid") > 0 && newMessage.getIntValue("type") != 27) {

                        // For type 14 naming the current user, only tracked groups get a list
                        // update.
                        if (newMessage.getIntValue("type") == 14 && (newMessage.getJSONArray("uids").contains(session.getUid()))) {
                            Group group = gDao.getGroupInfo(newMessage.getLongValue("gid"));
                            if (group != null) {
                                if (group.isTracked()) {
                                    UpdateResult v = gDao.updateGroupWithLatestMessages(newMessage.getLongValue("gid"),
                                            null, 0, newMessage.getLongValue("gid") == openedGroupId, messageList);
                                    if (v.isNew()) {
                                        getGroupInfoFromNet(newMessage.getLongValue("gid"));
                                    } else {
                                        callListener(v);
                                    }
                                }
                            }
                        } else
                /* only latest groups need updates */
                        if (latestGroups.containsKey(newMessage.getLongValue("gid")) && // 群组邀请消息是在GROUP外面提醒，GROUP本身不关注
                                !(latestGroups.containsKey(newMessage.getLongValue("gid")) &&
                                        newMessage.getIntValue("type") == 13)) {
                            UpdateResult v = gDao.updateGroupWithLatestMessages(newMessage.getLongValue("gid"),
                                    null, 0, newMessage.getLongValue("gid") == openedGroupId, messageList);
                            if (v.isNew()) {
                                getGroupInfoFromNet(newMessage.getLongValue("gid"));
                            } else {
                                callListener(v);
                            }
                        } else if (newMessage.getIntValue("type") == 13) {
                            JSONArray jsonArray = newMessage.getJSONArray("uids");
                            // Applies when the current user is listed in uids or created the
                            // message; a status of 4 skips it.
                            if (jsonArray != null && Utils.containsUid(jsonArray,session.getUid())
                                    || newChatMessage.getCreator().getUid()==session.getUid()) {
                                if (newMessage.getIntValue("status") != 4) {
                                    latestGroups.put(newMessage.getLongValue("gid"),
                                            new LatestGroupData(newMessage.getLongValue("gid"), 0, false));
                                    // A separate ChatMessage parsed from the same JSON is handed
                                    // to getGroupInfoFromNet, which stores the group with it once
                                    // info arrives.
                                    final ChatMessage newChatMessage1 = JSON.parseObject(String.valueOf(newMessage), ChatMessage.class);
                                    List<ChatMessage> messageList1 = new ArrayList<>();
                                    messageList1.add(newChatMessage1);
                                    getGroupInfoFromNet(newMessage.getLongValue("gid"), messageList1);
                                }
                            }
                        }
                    }
                }
            }
        }).send("receive_notification",
                new JSONObject());
    }

    /**
     * Stores one message and applies its side effects according to type; synchronized on the
     * controller so pushes and fetched batches do not interleave. A missing user or a gid below 0
     * drops the message; several branches store it only for certain groups, and some types are
     * never stored in the chat table.
     */
    private synchronized void dealReceiverNotificationResult(ChatMessage msg) {

        User user = session.getUser();
        if (user == null) {
            System.err.println("userInfo对象已置空，不能处理消息" + msg);
            return;
        }
        ChatMessageDao dao = new ChatMessageDao(user.getUid(), msg.getGid());
        NewMsgRemindDao remindDb = new NewMsgRemindDao(user.getUid());

        int type = msg.getType();

        if (msg.getGid() < 0) {
            return;
        }
        // A type 13 message listing the current user starts tracking its group before dispatch, so
        // later messages of that group pass the latestGroups checks.
        if (!latestGroups.containsKey(msg.getGid()) && type == 13 &&
                msg.getUids() != null && msg.getUids().size() > 0 &&
                msg.getUids().contains(session.getUid())) {
            latestGroups.put(msg.getGid(), new LatestGroupData(msg.getGid(), 0, false));
        }
        // Deletes every mid in deletedMids and tells the open chat each one with rid 0; the type
        // 32 message itself is not stored.
        if (type == 32) {
            for (long mid : msg.getDeletedMids()) {
                // 删除消息
                dao.deleteMessage(mid);
                if (groupChatListener != null
                        && msg.getGid() == openedGroupId) {
                    groupChatListener.onDeleteMessage(mid, 0);
                }
            }
        } else if (type == 33) {
            //撤销消息
            for (long mid : msg.getCanceledMids()) {
                // 删除消息
                dao.deleteMessage(mid);
                if (groupChatListener != null
                        && msg.getGid() == openedGroupId) {
                    groupChatListener.onUndoMessage(mid, 0);
                }
            }
            pushNewMessageToUI(msg);
            dao.insertMessage(msg);

        } else if (type == 14) {
            // Type 14 is stored first, then shown in the open chat.
            dao.insertMessage(msg);
            if (groupChatListener != null
                    && msg.getGid() == openedGroupId) {
                pushNewMessageToUI(msg);
            }
            List<Long> uids = msg.getUids();
            if (uids != null && uids.size() > 0) {
                // When the current user is listed, a tracked group is kept but marked not joined
                // and loses the listed members; an untracked group is closed and removed with all
                // its messages.
                if (uids.contains(session.getUid())) {
                    Group groupInfo = gDao.getGroupInfo(msg.getGid());
                    if (groupInfo != null) {
                        if (groupInfo.isTracked()) {
                            groupInfo.setIsJoined(false);
                            gDao.update(groupInfo);
                            GroupMemberDao gmDao1 = new GroupMemberDao(msg.getGid());
                            for (long uid : uids) {
                                gmDao1.delMemberByUid(uid);
                            }
                        } else {
                            // 从首页群聊列表中去掉
                            closeGroup(msg.getGid());
                            deleteGroup(msg.getGid());
                            deleteAllMessages(msg.getGid());
                        }
                    }
                } else {
                    GroupMemberDao gmDao1 = new GroupMemberDao(msg.getGid());
                    for (long uid : uids) {
                        gmDao1.delMemberByUid(uid);
                    }
                }
                // The group_msg handler fires only when the uid text appears in the uids list
                // text, the creator is someone else, and syncing has completed.
                if (msg.getUids().toString().contains(String.valueOf(NJSWrapper.getSingleton().
                        getSession().getUid())) &&
                        msg.getCreator().getUid() != NJSWrapper.getSingleton().getSession().getUid()) {
                    if (EventsController.getInstance().getHandler("group_msg") != null && NJSWrapper.getSingleton().syncCompleted()) {
                        EventsController.getInstance().getHandler("group_msg").call(null, null);
                    }
                }
            }
            barocastNewMsgToMeFragment(1);
        } else if (type == 27) {
            // Only subtype 4 changes state: a system flag is saved and the group is untracked, or
            // removed if already untracked; the type 27 message is never stored in the chat table.
            if (msg.getSubType() == 4) {
                // 存储数据库到系统消息页显示
                remindDb.save("system_msg", 1);

                if (groupChatListener != null
                        && msg.getGid() == openedGroupId) {
                    pushNewMessageToUI(msg);
                }
                Group groupInfo = gDao.getGroupInfo(msg.getGid());
                if (groupInfo != null) {
                    if (groupInfo.isTracked()) {
                        groupInfo.setIsTracked(false);
                        gDao.update(groupInfo);
                    } else {
                        // 从首页群聊列表中去掉
                        closeGroup(msg.getGid());
                        deleteGroup(msg.getGid());
                        deleteAllMessages(msg.getGid());

                    }
                }
            }
            if (msg.getCreator() != null &&
                    msg.getCreator().getUid() != NJSWrapper.getSingleton().getSession().getUid()) {
                if (EventsController.getInstance().getHandler("group_msg") != null && NJSWrapper.getSingleton().syncCompleted()) {
                    EventsController.getInstance().getHandler("group_msg").call(null, null);
                }
            }
            barocastNewMsgToMeFragment(1);
        } else if (type == 13) {


            // Stores the message, shows it, then merges any members it carries into the member
            // table.
            dao.insertMessage(msg);
            if (groupChatListener != null
                    && msg.getGid() == openedGroupId) {
                pushNewMessageToUI(msg);
            }
            GroupMemberDao gmDao = new GroupMemberDao(msg.getGid());
            if (msg.getMembers() != null && msg.getMembers().size() > 0) {
                gmDao.updateMembers(msg.getMembers());
            }
            barocastNewMsgToMeFragment(1);

        } else if (type == 19) {
            // Sets the friend reminder flag; pushNewMessageToUI shows it only if its gid is the
            // open chat, and may raise a system notification.
            remindDb.save("new_friend_msg", 1);

            pushNewMessageToUI(msg);

            // call handler on this type of message
            if (EventsController.getInstance().getHandler("new_friend_msg") != null && NJSWrapper.
                    getSingleton().syncCompleted()) {
                EventsController.getInstance().getHandler("new_friend_msg").call(null, null);
            }
            barocastNewMsgToMeFragment(1);
        } else if (type == 20) {
            // When accepted, builds a friend from the creator's avatar, uid, remark-or-nickname,
            // initials, signature and the send time as request time.
            if (msg.isAccepted()) {
                Friend friend = new Friend();
                friend.setAvatar(msg.getCreator().getAvatar());
                friend.setFid(msg.getCreator().getUid());
                friend.setNickname(msg.getCreator().getRemarkOrNickname());
                friend.setReqTime(msg.getSendTime());
                friend.setInitials(msg.getCreator().getInitials());
                friend.setSignature(msg.getCreator().getSignature());

                // true for success, false for failture
                boolean b = NJSWrapper.getSingleton().getFriendController().addFriend(friend);
                Log.d("GroupDataController", "dealReceiverNotificationResult: " + b);
            }

            pushNewMessageToUI(msg);
            remindDb.save("system_msg", 1);
            // call handler on this type of message
            if (EventsController.getInstance().getHandler("system_msg") != null && NJSWrapper.
                    getSingleton().syncCompleted()) {
                EventsController.getInstance().getHandler("system_msg").call(null, null);
            }
            barocastNewMsgToMeFragment(1);
        } else if (type == 35) {
            // Goes only to the system notification path, never to the open chat listener.
            remindDb.save("comment_msg", 1);

            pushNewMessageToNotify(msg);

            // call handler on this type of message
            if (EventsController.getInstance().getHandler("comment_msg") != null &&
                    NJSWrapper.getSingleton().syncCompleted()) {
                EventsController.getInstance().getHandler("comment_msg").call(null, null);
            }
        } else if (type == 21) {
            // Removes the friend row for friendUid; nothing is stored in the chat table.
            FriendListDao fDb = new FriendListDao(session.getUid());
            fDb.removeItem(msg.getFriendUid());
            barocastNewMsgToMeFragment(1);
        } else if (type == 28) {
            // The message is stored and shown before the group lookup, so a missing group still
            // leaves the message saved.
            dao.insertMessage(msg);

            if (groupChatListener != null
                    && msg.getGid() == openedGroupId) {
                pushNewMessageToUI(msg);
            }
            Group data = gDao.getGroupInfo(msg.getGid());
            if (data == null) {
                Log.e("GroupDataController", "修改名称的群组不存在! GID:"
                        + msg.getGid());
                return;
            }
            data.setName(msg.getGroupName());
            gDao.update(data);

            // Posted through handler, unlike the chat push above, which runs directly.
            if (handler != null && this.groupListListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        groupListListener.onUpdateGroup(data);
                    }
                });
            }
        } else if (type == 30) {
            // Without a local group row the message is neither shown nor stored.
            Group data = gDao.getGroupInfo(msg.getGid());
            if (data != null) {
                data.setIsPublic(msg.isPublic());
                gDao.update(data);
            } else {
                return;
            }
            if (groupChatListener != null && msg.getGid() == openedGroupId) {
                pushNewMessageToUI(msg);
            }
            dao.insertMessage(msg);
        } else if (type == 31) {
            // Same as type 30 except the group is always set non-public and the system handler may
            // fire.
            Group data = gDao.getGroupInfo(msg.getGid());
            if (data != null) {
                data.setIsPublic(false);
                gDao.update(data);
            } else {
                return;
            }

            if (groupChatListener != null && msg.getGid() == openedGroupId) {
                pushNewMessageToUI(msg);
            }
            dao.insertMessage(msg);
            if (msg.getCreator() != null &&
                    msg.getCreator().getUid() != NJSWrapper.getSingleton().getSession().getUid()) {
                if (EventsController.getInstance().getHandler("system_msg") != null
                        && NJSWrapper.getSingleton().syncCompleted()) {
                    EventsController.getInstance().getHandler("system_msg").call(null, null);
                }
            }
        } else if (type == 29) {
            if (groupChatListener != null
                    && msg.getGid() == openedGroupId) {
                pushNewMessageToUI(msg);
            }
            // Stores and shows the message, then replaces the stored member list with the
            // server's.
            dao.insertMessage(msg);
            JSONObject getGroupMembers = new JSONObject();
            getGroupMembers.put("gid", msg.getGid());
            session.createRequest(new NJSRequestCallback() {
                @Override
                public void call(Object err, Message data) {
                    closeRequest();
                    // The reply's members array replaces the stored list only when it is
                    // non-empty; an empty array leaves the stored members.
                    JSONArray jsonArray = data.getBody()
                            .getJSONArray("members");
                    List<GroupMember> groupMembers = JSON.parseArray(String.valueOf(jsonArray), GroupMember.class);
                    if (groupMembers != null && groupMembers.size() > 0) {
                        GroupMemberDao gmDao = new GroupMemberDao(msg.getGid());
                        gmDao.updateAllMembers(groupMembers);
                    }
                }
            }).send("get_group_members", getGroupMembers);
        } else if (type == 5 || type == 17 || type == 18
                || type == 22 || type == 26) {
            // Live types go through dealLiveMessage; type 18 also reaches the open chat without a
            // system notification, type 26 gets no further push, and the others use
            // pushNewMessageToUI.
            dealLiveMessage(msg);
            if (type == 18) {
                if (groupChatListener != null
                        && msg.getGid() == openedGroupId) {
                    groupChatListener.onNewMessage(msg);
                }

            } else {
                if (type == 26) {
                } else {
                    pushNewMessageToUI(msg);
                }
            }
            barocastNewMsgToMeFragment(2);
        } else if (type == 34) {
        } else if (type == 36) {
            // Skipped when the group is unknown or owned by the current user; otherwise
            // canceledMids is scanned for the current uid.
            Group group = this.getGroupInfo(msg.getGid());
            if (group == null || group.getUid() == session.getUid()) {
            } else {
                boolean find = false;
                for (int i = 0; i < msg.getCanceledMids().size(); i++) {
                    if (msg.getCanceledMids().get(i) == NJSWrapper.getSingleton().getUid()) {
                        find = true;
                        break;
                    }
                }
                // Found means permission true, absent means false; the row is saved and the open
                // chat told only when the value actually changes.
                if (find) {
                    if (!group.getSpeakingPermission()) {
                        group.setSpeakingPermission(true);
                        gDao.update(group);
                        if (groupChatListener != null && msg.getGid() == openedGroupId) {
                            groupChatListener.onSpeakingPermission(true);
                        }
                    }
                } else {
                    if (group.getSpeakingPermission()) {
                        group.setSpeakingPermission(false);
                        gDao.update(group);
                        if (groupChatListener != null && msg.getGid() == openedGroupId) {
                            groupChatListener.onSpeakingPermission(false);
                        }
                    }
                }
            }
            // The type 36 message is shown and stored in every case, even for an unknown group.
            pushNewMessageToUI(msg);
            dao.insertMessage(msg);
        } else {
            // Other types are kept only for tracked groups with gid above 0; types 2 and 4 also
            // send the home-message broadcast.
            if (msg.getGid() > 0 && latestGroups.containsKey(msg.getGid())) {
                dao.insertMessage(msg);

                pushNewMessageToUI(msg);

                if (msg.getType() == 2 ||
                        msg.getType() == 4
                        ) {
                    barocastNewMsgToMeFragment(2);
                }
            }
        }
    }

    /**
     * Two independent outputs: a direct onNewMessage when the message belongs to the open chat,
     * and a system notification when the app is in the background and the message is not muted, so
     * one message can take both.
     */
    private void pushNewMessageToUI(ChatMessage msg) {
        //当前在此群聊天界面
        if (groupChatListener != null
                && msg.getGid() == openedGroupId) {
            groupChatListener.onNewMessage(msg);
        }
        if (!Utils.isAppOnForeground() && !Utils.isNoDisturbing(msg)) {
            NewMessageNotification.notify(msg);
        }
    }

    private void pushNewMessageToNotify(ChatMessage msg) {
        if (!Utils.isAppOnForeground() && !Utils.isNoDisturbing(msg)) {
            NewMessageNotification.notify(msg);
        }
    }


    /**
     * deal slice messages
     */
    private void dealLiveMessage(ChatMessage msg) {
        // insertMessage returns an InsertLiveMessageResult whose message is what the UI receives;
        // results for other groups are stored but not pushed.
        ChatMessageDao dao = new ChatMessageDao(NJSWrapper.getSingleton().getUid(), msg.getGid());
        InsertLiveMessageResult result = dao.insertMessage(msg);
        // 只推送当前群的直播消息
        if (result != null && result.getMessage() != null &&
                result.getMessage().getGid() == openedGroupId) {
            if (groupChatListener != null) {
                // The delete, using the stored message's mid and resourceId, is sent before the
                // update or insert so the chat never shows both.
                if (result.isDelPre()) {//删除以前标题slice消息
                    groupChatListener.onDeleteMessage(result.getMessage().getMid(), result.getMessage().getResourceId());
                }

                if (result.isUpdate()) {
                    groupChatListener.onUpdateMessage(result.getMessage());
                } else {
                    groupChatListener.onNewLiveMessage(result.getMessage());
                }
            }
        }
    }

    /**
     * Turns one UpdateResult into list callbacks, all posted through handler. A new group triggers
     * a full re-sort and an insert at its position; changed info on a visible group refreshes its
     * row and, if open, the chat header. A changed last-sent time on any group other than the
     * user's private group re-sorts and reports a move when the position differs.
     */
    final synchronized void callListener(UpdateResult v) {
        if (v.isNew()) {
            /* first sort and then fill the positions */
            List<Group> gl = gDao.getAllGroups();
            if (gl == null)
                return;
            Collections.sort(gl, new ChatUtils.GroupComparator());
            // The map is rebuilt before the last-sent step below, so for a new group that step
            // finds old and new positions equal, given no DAO change between the two reads.
            _groupDisplayOrder = fillPostions(gl);

            final int pos = _groupDisplayOrder.get(v.group.getGid());
            if (groupListListener != null) {
                final int _pos = pos;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        groupListListener.onNewGroup(v.getGroup(), _pos);
                    }
                });
            }
        } else if (v.isUpdatedInfo()) {
            if (!v.getGroup().isHidden()) {
                if (groupListListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            groupListListener.onUpdateGroup(v.getGroup());
                        }
                    });
                }

                if (groupChatListener != null && openedGroupId == v.getGroup().getGid()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            groupChatListener.onGroupInfo(v.getGroup());
                        }
                    });
                }
            }
        }
        // Only the last-sent step needs the user; the insert and refresh above have already run.
        if (session == null || session.getUser() == null) {
            return;
        }
        if (v.isUpdatedLastSent() &&
                v.getGroup().getGid() != session.getUser().getPrivateGroupId()) {
            /* get new positions now! */

            List<Group> gl = gDao.getAllGroups();
            if (gl == null)
                return;
            Collections.sort(gl, new ChatUtils.GroupComparator());
            Map<Long, Integer> newPostions = fillPostions(gl);

            final long gid = v.getGroup().getGid();
            // A gid with no recorded position gives no move, and the map is not refreshed.
            if (_groupDisplayOrder == null ||
                    _groupDisplayOrder.get(gid) == null) {
                return;
            }
            final int posOld = _groupDisplayOrder.get(gid);
            final int posNew = newPostions.get(gid);
            // Example: old {A: 0, B: 1, C: 2}; if sorting now puts C first, new is {C: 0, A: 1, B:
            // 2}, and onMoveGroup(C, 2, 0) is posted. The map is replaced only when a move
            // happens.
            if (posOld != posNew) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (groupListListener != null) {
                            groupListListener.onMoveGroup(gid, posOld, posNew);
                        }
                    }
                });
                _groupDisplayOrder = newPostions;
            }
        }
    }

    public void topGroup(Group group) {
        // Called directly on the current thread.
        if (groupListListener != null) {
            groupListListener.topGroup(group);
        }
    }

    /**
     * Maps each gid to its index in the given order; a repeated gid keeps its last index.
     */
    private Map<Long, Integer> fillPostions(List<Group> gl) {
        Map<Long, Integer> positions = new HashMap<>();

        for (int i = 0; i < gl.size(); i++) {
            positions.put(gl.get(i).getGid(), i);
        }
        return positions;
    }

    /**
     * Copies only the fields that somethingChanged compares; name takes n's remark-or-name. Unread
     * count, last-message fields, speaking flags and theOtherUid stay as in o.
     */
    final void updateOldWithNew(Group o, Group n) {
        o.setUid(n.getUid());
        o.setFlag(n.getFlag());
        o.setMemberCount(n.getMemberCount());
        o.setIsJoined(n.isJoined());
        o.setIsPublic(n.isPublic());
        o.setName(n.getNameOrRemark());
        o.setIsTracked(n.isTracked());
        o.setMaxMembers(n.getMaxMembers());
        o.setImage(n.getImage());
        o.setNamePinyin(n.getNamePinyin());
    }

    /**
     * Null-safe compare of the fields updateOldWithNew copies: names null and "x" count as
     * changed, while two nulls do not.
     */
    final boolean somethingChanged(Group o, Group n) {
        return o.getUid() != n.getUid() || o.getFlag() != n.getFlag() ||
                o.getMemberCount() != n.getMemberCount() ||
                o.isJoined() != n.isJoined() ||
                o.isPublic() != n.isPublic() ||
                (o.getNameOrRemark() != null && !o.getNameOrRemark().equals(n.getNameOrRemark())) ||
                (o.getNameOrRemark() == null && n.getNameOrRemark() != null) ||
                o.isTracked() != n.isTracked() ||
                o.getMaxMembers() != n.getMaxMembers() ||
                (o.getImage() != null &&
                        !o.getImage().equals(n.getImage())) ||
                (o.getImage() == null &&
                        n.getImage() != null) ||
                (o.getNamePinyin() != null &&
                        !o.getNamePinyin().equals(n.getNamePinyin())) ||
                (o.getNamePinyin() == null &&
                        n.getNamePinyin() != null);
    }

    /**
     * Later rows with the same gid overwrite earlier ones.
     */
    final Map<Long, Group> getAllGroupsWithKeys() {
        Map<Long, Group> lastGroups = new HashMap<>();
        List<Group> localGroups = gDao.getAllGroups();
        for (Group group : localGroups) {
            lastGroups.put(group.getGid(), group);
        }
        return lastGroups;
    }

    public void stopSyncing() {

    }

    /**
     * Shows the next local history page and, when it is short or holds a type 23 entry, fetches
     * from the server and shows the merged page. The anchor is deliverTime and mid; a deliverTime
     * of 0 or less starts from the current time.
     */
    public synchronized void getMoreHistoryMessages(long uid, long gid, long mid,
                                                    long deliverTime, boolean showLoadFinishNotify) {
        // Acts as a single-flight guard: a second call made while a load is in progress returns at
        // once. The flag is set back to true on the offline return, when the local page is full,
        // and when the network reply arrives, whether or not it carries an error.
        // A path that reaches none of these leaves later calls blocked.
        if (!canGetMoreHistoryMessage) return;
        canGetMoreHistoryMessage = false;

        ChatMessageDao dao = new ChatMessageDao(uid, gid);
        long sTime = (deliverTime <= 0 ? System.currentTimeMillis() : deliverTime);
        List<ChatMessage> data = dao.getHistoryMessages(sTime, mid, _messageNumFromDb, true, false);

        ChatMessage lastMessage = null;

        ChatMessage aggregateMessage = null;
        if (data.size() > 0) {
            lastMessage = data.get(data.size() - 1);
        }
        // Only the first type 23 entry is used; finding one removes it from the page and holds the
        // page back until after the fetch.
        for (int i = 0; i < data.size(); ++i) {
            ChatMessage m = data.get(i);
            if (m.getType() == 23) {
                aggregateMessage = m;
                break;
            }
        }
        if (aggregateMessage != null) {
            data.remove(aggregateMessage);
        } else if (groupChatListener != null) {
            groupChatListener.onMessageList(data, -1);
        }

        if (!NetworkUtils.isNetworkConnected(AlvotroApplication.getInstance())) {
            // Offline, loading finish is reported only for a short page when asked; the guard is
            // released either way.
            if (data.size() < _messageNumFromDb) {
                if (showLoadFinishNotify) {
                    if (groupChatListener != null) {
                        groupChatListener.onLoadingFinish(true);
                    }
                    this.canGetMoreHistoryMessage = true;
                }
            }
            canGetMoreHistoryMessage = true;
            return;
        }

        // A full page with no type 23 entry, e.g. 30 of 30, needs no network request.
        if (data.size() >= _messageNumFromDb && aggregateMessage == null) {
            canGetMoreHistoryMessage = true;
            return;
        }

        // The network anchor is the type 23 entry's end point, else the last local message, else
        // the DAO's minimum-deliver-time message, else the current time with mid 0. For example,
        // 12 local messages anchor on the twelfth.
        final ChatMessage earliestMessage = (lastMessage == null ?
                dao.getMinDeliverTimeMessageInfo() : lastMessage);

        long _st = System.currentTimeMillis();
        long _rid = 0;
        if (aggregateMessage != null) {
            _st = aggregateMessage.getEndDeliverTime();
            _rid = aggregateMessage.getEndMid();
        } else if (earliestMessage != null) {
            _st = earliestMessage.getDeliverTime();
            _rid = earliestMessage.getMid();
        }

        final long finalSt = _st;
        final long finalRid = _rid;
        final ChatMessage finalAggregateMessage = aggregateMessage;
        final long finalSTime = sTime;
        final ChatMessage finalLastMessage = lastMessage;

        this.getMessagesFromNet(_st, _rid, _messageNumFromNet, gid, (err, netMessages) -> {
            if (err == null) {
                if (netMessages.size() > 0) {
                    // One server message with an empty local page reports loading finish when
                    // asked.
                    if (netMessages.size() == 1 && data.size() == 0) {
                        if (showLoadFinishNotify) {
                            if (groupChatListener != null) {
                                groupChatListener.onLoadingFinish(true);
                            }
                        }
                    }

                    List<ChatMessage> msgs = new ArrayList<>();
                    int count;
                    // Only the 30 newest, by sendTime after the sort below, feed the group
                    // summary, e.g. 100 returned gives 30; all returned messages are still stored.
                    if (netMessages.size() > 30) {
                        count = 30;
                    } else {
                        count = netMessages.size();
                    }
                    ChatMessage delMessage = null;

                    /* sort desc */
                    Collections.sort(netMessages, (a, b) ->
                        a.getSendTime() < b.getSendTime() ? 1 : (a.getSendTime() > b.getSendTime() ? -1 : 0));
                    /* then drop the boundary message that was requested from */
                    for (int i = 0; i < count; ++i) {
                        // The message equal to the anchor in both deliverTime and mid is excluded
                        // from the summary list and removed from netMessages, so it is not stored
                        // again.
                        ChatMessage m = netMessages.get(i);
                        if (m.getDeliverTime() == finalSt && m.getMid() == finalRid) {
                            delMessage = m;
                        } else {
                            msgs.add(m);
                        }
                    }
                    if (delMessage != null) {
                        netMessages.remove(delMessage);
                    }

                    UpdateResult data1 = gDao.updateGroupWithLatestMessages(
                            gid, null, 0, gid == openedGroupId, msgs);
                    callListener(data1);

                    // Each stored message that produces a result belonging to the open chat is
                    // pushed as a live message.
                    for (ChatMessage m : netMessages) {
                        InsertLiveMessageResult ilmr = dao.insertMessage(m);
                        if (ilmr != null && ilmr.getMessage() != null &&
                                groupChatListener != null &&
                                m.getGid() == openedGroupId) {
                            groupChatListener.onNewLiveMessage(ilmr.getMessage());
                        }
                    }

                    List<ChatMessage> msList;
                    // The type 23 placeholder is deleted, then the page is re-read from the
                    // original anchor; without one, a non-empty first page is re-read from its
                    // last message's sendTime and mid.
                    if (finalAggregateMessage != null) {
                        if (finalAggregateMessage.getType() == 23) {
                            dao.deleteMessage(finalAggregateMessage.getMid());
                        }
                        msList = dao.getHistoryMessages(finalSTime, mid, _messageNumFromDb, true, false);
                    } else if (data.size() > 0) {
                        msList = dao.getHistoryMessages(finalLastMessage.getSendTime(), finalLastMessage.getMid(), _messageNumFromDb, true, false);
                    } else {
                        msList = dao.getHistoryMessages(finalSTime, mid, _messageNumFromDb, true, false);
                    }
                    // The re-read page replaces the display at position 0; an empty re-read shows
                    // nothing.
                    if (msList.size() > 0) {
                        if (groupChatListener != null) {
                            groupChatListener.onMessageList(msList, 0);
                        }
                    }
                } else if (netMessages.size() == 0) {
                    // An empty server reply reports loading finish when asked; an error reply only
                    // releases the guard.
                    if (showLoadFinishNotify) {
                        if (groupChatListener != null) {
                            groupChatListener.onLoadingFinish(true);
                        }
                    }
                }
            }
            // Every reply, with or without an error, lets the next load run.
            canGetMoreHistoryMessage = true;
        });
    }

    public List<ChatMessage> getHistoryImageMessages(long uid, long gid, long mid,
                                                     long sTime) {
        // Local only, page size _messageNumFromDb; no network fallback.
        ChatMessageDao dao = new ChatMessageDao(uid, gid);
        List<ChatMessage> data = dao.getHistoryImageMessages(sTime, mid, _messageNumFromDb, true, false);
        return data;
    }

    /**
     * 获取聊天记录
     */
    private void getMessagesFromNet(long endDeliverTime, long endMid, int count, long gid, GetMessagesFromNetCallback callback) {
        final List<ChatMessage> messages = new ArrayList<>();
        JSONObject JSON_getChatMessages = new JSONObject();
        JSON_getChatMessages.put("uid", session.getUid());
        JSON_getChatMessages.put("gid", gid);
        JSON_getChatMessages.put("count", count);
        int start = 0;
        int start_mid = 0;
        JSON_getChatMessages.put("start", start);
        JSON_getChatMessages.put("start_mid", start_mid);
        JSON_getChatMessages.put("end", endDeliverTime);
        JSON_getChatMessages.put("enable_aggregate", false);
        JSON_getChatMessages.put("end_mid", endMid);
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if (err != null) {
                    closeRequest();
                    Log.e("GroupDataController", String.valueOf(err));
                    callback.call(err, messages);
                } else {
                    if (data == null) {
                        closeRequest();
                        callback.call(err, messages);
                    } else if (data.getCode() == 200) {
                        JSONArray jsonArray2 = data.getBody().getJSONArray(
                                "messages");
                        // is_last equal to 1 tells the open chat loading is finished before the
                        // callback runs.
                        if (data.getBody().getInteger("is_last") == 1) {
                            if (groupChatListener != null) {
                                groupChatListener.onLoadingFinish(false);
                            }
                            closeRequest();
                        }
                        callback.call(err, messageJsonArrayToMessageArrayList(jsonArray2));
                    } else {
                        closeRequest();
                        callback.call(err, messages);
                    }
                }
            }
        }).send("get_chat_history_messages", JSON_getChatMessages);
    }

    /**
     * Fetches a window from start to end, with aggregation on unless isExact, and on success
     * stores the filtered messages and deletes the local message aggregateMid. A gid of 0 returns
     * without calling cb. Failures call cb with a null list, including a non-200 reply with no
     * error.
     */
    public void getChatHistoryMessageFromNet(long aggregateMid, long gid,
                                             long startDeliverTime, long startMid, long endDeliverTime, long endMid,
                                             boolean isExact, int rowCount, final GetMessagesFromNetCallback cb) {
        if (gid == 0) {
            return;
        }
        JSONObject JSON_getChatMessages = new JSONObject();

        JSON_getChatMessages.put("uid", session.getUid());
        JSON_getChatMessages.put("gid", gid);
        JSON_getChatMessages.put("start", startDeliverTime);
        JSON_getChatMessages.put("end", endDeliverTime);

        JSON_getChatMessages.put("start_mid", startMid);
        JSON_getChatMessages.put("end_mid", endMid);
        JSON_getChatMessages.put("enable_aggregate", !isExact);
        JSON_getChatMessages.put("count", rowCount);
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                closeRequest();
                if (err != null) {
                    cb.call(err, null);
                } else if ("get_chat_history_messages_result".equals(data.getMn()) &&
                        200 == data.getCode()) {
                    // Live messages are collapsed per resource before storage and before cb sees
                    // them.
                    List<ChatMessage> msgs = filterLiveMessages(
                            messageJsonArrayToMessageArrayList(
                                    data.getBody().getJSONArray("messages")));

                    UpdateResult data1 = gDao.updateGroupWithLatestMessages(
                            gid, null, 0, gid == openedGroupId, msgs);
                    callListener(data1);
                    ChatMessageDao dao = new ChatMessageDao(session.getUid(), gid);
                    // The aggregate row is deleted after the summary update and before the
                    // inserts.
                    dao.deleteMessage(aggregateMid);

                    for (ChatMessage m : msgs) {
                        InsertLiveMessageResult ilmr = dao.insertMessage(m);
                        if (ilmr != null && ilmr.getMessage() != null &&
                                groupChatListener != null &&
                                m.getGid() == openedGroupId) {
                            groupChatListener.onNewLiveMessage(ilmr.getMessage());
                        }
                    }
                    cb.call(null, msgs);
                } else {
                    cb.call(err, null);
                }
            }
        }).send("get_chat_history_messages", JSON_getChatMessages);
    }

    /**
     * Keeps non-live messages as they are and one message per resource id for live types; a type
     * 26 copies its screenshot fields onto the kept one, and any other type replaces the kept one
     * when its type number is higher. Example for rid 7 in order 5, 22, 26: 22 replaces 5, then 26
     * adds its screenshot to 22. The result is sorted newest first by sendTime.
     */
    private List<ChatMessage> filterLiveMessages(List<ChatMessage> messages) {
        List<ChatMessage> msgs;
        if (messages == null || messages.isEmpty()) {
            // The empty result is unmodifiable, so callers must not add to it.
            msgs = Collections.emptyList();
            return msgs;
        }
        Map<Long, ChatMessage> lmsgs = new HashMap<>();
        msgs = new ArrayList<>();
        for (ChatMessage msg : messages) {
            long rid = msg.getResourceId();
            int type = msg.getType();
            //5 17 18 22 26 是直播消息
            if (type == 5 || type == 17 || type == 18 || type == 22 || type == 26) {
                ChatMessage lmsg = lmsgs.get(rid);
                if (lmsg == null) {
                    lmsgs.put(rid, msg);
                } else if (type == 26) {//如果是26,把截图信息合并到已有消息
                    lmsg.setScreenshotLink(msg.getScreenshotLink());
                    lmsg.setScreenshotWidth(msg.getScreenshotWidth());
                    lmsg.setScreenshotHeight(msg.getScreenshotHeight());
                } else {
                    if (type > lmsg.getType()) {
                        lmsgs.put(rid, msg);
                    }
                }
            } else {
                msgs.add(msg);
            }
        }

        for (Long key : lmsgs.keySet()) {
            msgs.add(lmsgs.get(key));
        }
        //liveMessages results can disorder, so resort here
        Collections.sort(msgs, (a, b) ->
                a.getSendTime() < b.getSendTime() ? 1 : (a.getSendTime() > b.getSendTime() ?
                        -1 : 0));
        return msgs;
    }

    /**
     * Stores the server's group with flag 2 and no messages, then reports the UpdateResult; a
     * reply with no "group" object changes nothing.
     */
    public void getGroupInfoFromNet(long gid) {
        JSONObject openGroup = new JSONObject();
        openGroup.put("gid", gid);
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                closeRequest();
                JSONObject g = data.getBody().getJSONObject("group");
                if (g != null) {
                    Group group = groupJsonObjectToGroupObject(g);
                    Group go = group;
                    int gflag = 2;
                    UpdateResult value = gDao.updateGroupWithLatestMessages(go.getGid(), go, gflag, false, new ArrayList<>());
                    callListener(value);
                }
            }
        }).send("get_group_info", openGroup);
    }

    /**
     * Same as the single-argument form but stores list together with the group, so the triggering
     * message lands with it.
     */
    public void getGroupInfoFromNet(long gid, List<ChatMessage> list) {
        JSONObject openGroup = new JSONObject();
        openGroup.put("gid", gid);
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                closeRequest();
                JSONObject g = data.getBody().getJSONObject("group");
                if (g != null) {
                    Group group = groupJsonObjectToGroupObject(g);
                    Group go = group;
                    int gflag = 2;
                    UpdateResult value = gDao.updateGroupWithLatestMessages(go.getGid(), go,
                            gflag, false, list);
                    callListener(value);
                }
            }
        }).send("get_group_info", openGroup);
    }

    public void getGroupInfoFromNetAndTop(long gid) {
        JSONObject openGroup = new JSONObject();
        openGroup.put("gid", gid);
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                closeRequest();
                JSONObject g = data.getBody().getJSONObject("group");
                if (g != null) {
                    Group group = groupJsonObjectToGroupObject(g);
                    // Zeroing lastSentTime before storing comes first, then the list listener is
                    // told to top the group, directly on this thread.
                    group.setLastSentTime(0);
                    Group go = group;
                    int gflag = 2;
                    UpdateResult value = gDao.updateGroupWithLatestMessages(go.getGid(), go, gflag, false, new ArrayList<>());
                    callListener(value);
                    topGroup(go);
                }
            }
        }).send("get_group_info", openGroup);
    }

    /**
     * Fetches the group but writes nothing locally; callback fires only when the reply carries a
     * "group" object.
     */
    public void updateGroupInfoFromNet(long gid, final com.alvotro.util.Callback<Group> callback) {
        JSONObject getGroupInfo = new JSONObject();
        getGroupInfo.put("gid", gid);
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                closeRequest();
                JSONObject g = data.getBody().getJSONObject("group");
                if (g != null) {
                    Group group = groupJsonObjectToGroupObject(g);
                    Group go = group;
                    callback.onCallback(go);
                }
            }
        }).send("get_group_info", getGroupInfo);
    }

    /**
     * Maps the server's keys onto a new Group; fastjson's getXValue calls give 0 or false for
     * missing keys. If a creator object is present, its uid replaces the "uid" value.
     */
    public Group groupJsonObjectToGroupObject(JSONObject g) {
        Group group = new Group();
        group.setGid(g.getLongValue("id"));
        group.setUid(g.getLongValue("uid"));
        group.setFlag(g.getIntValue("flag"));
        group.setMemberCount(g.getIntValue("member_count"));
        group.setIsJoined(g.getBooleanValue("is_joined"));
        group.setIsPublic(g.getBooleanValue("is_public"));
        group.setName(g.getString("name"));
        group.setIsTracked(g.getBooleanValue("is_tracked"));
        group.setMaxMembers(g.getIntValue("max_members"));
        group.setImage(g.getString("image"));
        group.setNamePinyin(g.getString("name_pinyin"));
        group.setSpeakingPermission(g.getBooleanValue("speaking_permission"));
        group.setNoSpeaking(g.getBooleanValue("is_no_speaking"));
        if (g.getJSONObject("creator") != null) {
            group.setUid(g.getJSONObject("creator").getLong("uid"));
        }
        group.setTheOtherUid(g.getLongValue("theOtherUid"));
        return group;
    }

    /**
     * Registers for a resource's notifications; on a 200 register reply it also fetches resource
     * info, typed 7 when window.isLive and 2 otherwise, for _cbRegisterInfo. The push subscription
     * below is sent at once, without waiting for the register reply.
     */
    public void openResourceNotificationForHasResult(final long uid, final long rid, Callback cbRegisterInfoListener,
                                                     Callback cbNewNotification, final Callback resultCallBack) {
        _cbRegisterInfo = cbRegisterInfoListener;
        _cbNewNotification = cbNewNotification;
        JSONObject message = new JSONObject();
        message.put("rid", rid);
        message.put("uid", uid);
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if ("register_resource_notification_result".equals(data.getMn()) && 200 == data.getCode()) {
                    JSONObject getResourceInfo = new JSONObject();
                    getResourceInfo.put("rid", rid);
                    getResourceInfo.put("uid", uid);
                    if (window.isLive) {
                        getResourceInfo.put("resource_type", 7);
                    } else {
                        getResourceInfo.put("resource_type", 2);
                    }
                    session.createRequest(new NJSRequestCallback() {
                        @Override
                        public void call(Object infoErr, Message infoData) {
                            closeRequest();
                            if ("get_resource_info_result".equals(infoData.getMn())
                                    && _cbRegisterInfo != null) {
                                _cbRegisterInfo.call(infoErr, infoData);
                            }
                        }
                    }).send("get_resource_info", getResourceInfo);
                }
            }
        }).send("register_resource_notification", message);
        registerResourceNotificationForHasResult(rid, resultCallBack);
    }

    /**
     * Overwrites _liveRequest; a 201 reply goes to resultCallBack, and a 200 reply with a body
     * goes to _cbNewNotification as the whole message.
     */
    private void registerResourceNotificationForHasResult(long rid, final Callback resultCallBack) {
        JSONObject message = new JSONObject();
        message.put("rid", rid);
        _liveRequest = session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                Log.w("GroupDataController", "call back of register live message");
                if ("resource_notification_result".equals(data.getMn())) {
                    if (data.getCode() == 201) {
                        resultCallBack.call(err, data);
                    } else if (data.getCode() == 200 && data.getBody() != null) {
                        JSONObject newMessage = data.getBody().getJSONObject("message");
                        JSONArray messages = new JSONArray();
                        messages.add(newMessage);
                        _cbNewNotification.call(err, data);
                    }
                }
            }
        });
        _liveRequest.send("resource_notification", message);
    }

    /**
     * Same flow as openResourceNotificationForHasResult, but the subscription passes every reply
     * with a body to _cbNewNotification regardless of code.
     */
    public void openResourceNotification(final long uid, final long rid, Callback cbRegisterInfoListener,
                                         Callback cbNewNotification) {
        _cbRegisterInfo = cbRegisterInfoListener;
        _cbNewNotification = cbNewNotification;
        JSONObject message = new JSONObject();
        message.put("rid", rid);
        message.put("uid", uid);
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if ("register_resource_notification_result".equals(data.getMn()) && 200 == data.getCode()) {
                    JSONObject getResourceInfo = new JSONObject();
                    getResourceInfo.put("rid", rid);
                    getResourceInfo.put("uid", uid);
                    if (window.isLive) {
                        getResourceInfo.put("resource_type", 7);
                    } else {
                        getResourceInfo.put("resource_type", 2);
                    }
                    session.createRequest(new NJSRequestCallback() {
                        @Override
                        public void call(Object infoErr, Message infoData) {
                            closeRequest();
                            if ("get_resource_info_result".equals(infoData.getMn())
                                    && _cbRegisterInfo != null) {
                                _cbRegisterInfo.call(infoErr, infoData);
                            }
                        }
                    }).send("get_resource_info", getResourceInfo);
                }
            }
        }).send("register_resource_notification", message);
        registerResourceNotification(rid);
    }

    private void registerResourceNotification(long rid) {
        JSONObject message = new JSONObject();
        message.put("rid", rid);
        _liveRequest = session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                Log.w("GroupDataController", "call back of register live message");
                if ("resource_notification_result".equals(data.getMn()) && data.getBody() != null) {
                    JSONObject newMessage = data.getBody().getJSONObject("message");
                    JSONArray messages = new JSONArray();
                    messages.add(newMessage);
                    _cbNewNotification.call(err, data);
                }
            }
        });
        _liveRequest.send("resource_notification", message);
    }

    public void closeResourceNotification() {
        unRegisterResourceNotification();
    }

    /**
     * Clears both callbacks and closes the held subscription; the register and info requests are
     * not tracked here.
     */
    private void unRegisterResourceNotification() {
        _cbRegisterInfo = null;
        _cbNewNotification = null;
        if (_liveRequest != null) {
            _liveRequest.close();
        }
        _liveRequest = null;
    }

    public ChatMessage getMessageByMid(long mid, long gid) {
        // Reads from the local store only.
        ChatMessageDao mdao = new ChatMessageDao(session.getUid(), gid);
        return mdao.getMessage(mid);
    }

    public void deleteMessage(long mid, long gid) {
        ChatMessageDao mdao = new ChatMessageDao(session.getUid(), gid);
        mdao.deleteMessage(mid);
    }

    /**
     * Serves members from the local table when rows exist, the gid is tracked, and they are under
     * 30 minutes (1800000 ms) old; otherwise fetches from the network. An untracked gid always
     * goes to the network.
     */
    public void getGroupMembers(final long gid, final GetGroupMembersCallback cbMembersInfo) {
        final GroupMemberDao dao = new GroupMemberDao(gid);
        List<GroupMember> vals = dao.getAllMembers();
        LatestGroupData latestGroupData = latestGroups.get(gid);
        long time = 0;
        if (latestGroupData != null) {
            // Example: updated 10 minutes ago gives 600000 ms, under the limit, so local rows are
            // used.
            time = System.currentTimeMillis() - latestGroupData.membersUpdateTime;
        }
        // 本地成员信息在30分钟内有效
        if (vals != null && vals.size() != 0 && latestGroupData != null
                && (latestGroups.get(gid) == null || time < 1800000L)) {
            Log.d("getGroupMembers", "locale info");
            List<GroupMember> members = vals;
            Log.d("getGroupMembers", members.toString());
            sortGroupMembers(members);
            if (cbMembersInfo != null) {
                cbMembersInfo.call(null, members);
            }
        } else {
            // This lambda runs only on a successful reply with a members array; on error
            // cbMembersInfo is never called.
            getGroupMembersFromNet(gid, (err, data) -> {
                JSONArray members = data.getBody().getJSONArray("members");
                if (latestGroups.get(gid) != null) {
                    latestGroups.get(gid).membersUpdateTime = System.currentTimeMillis();
                }
                // An empty server list also empties the local table.
                if (members.size() == 0) {
                    dao.clearMembers();
                    if (cbMembersInfo != null) {
                        cbMembersInfo.call(null, Collections.emptyList());
                    }
                } else {
                    List<GroupMember> groupMemberList = JSON.parseArray(String.valueOf(members), GroupMember.class);
                    sortGroupMembers(groupMemberList);
                    if (groupMemberList == null) {
                        groupMemberList = Collections.emptyList();
                    }
                    dao.updateAllMembers(groupMemberList);
                    if (cbMembersInfo != null) {
                        cbMembersInfo.call(null, groupMemberList);
                    }
                }
            });
        }
    }

    /* role 2 (group owner) first, then by join time */
    private void sortGroupMembers(List<GroupMember> members) {
        // Example with join times: role 1 at 300, role 2 at 100, role 1 at 200 sorts to the role 2
        // member, then 200, then 300.
        Collections.sort(members, (n1, n2) -> {
            int result = -1;
            if (n1.getRole() != 2) {
                if (n2.getRole() == 2) {
                    result = 1;
                } else if (n1.getJoinTime() >= n2.getJoinTime()) {
                    result = n1.getJoinTime() > n2.getJoinTime() ? 1 : 0;
                }
            }
            return result;
        });
    }

    /**
     * On success stamps membersUpdateTime for a tracked gid and passes the whole reply to cbk with
     * a null error; errors and replies without members are only logged or dropped.
     */
    private void getGroupMembersFromNet(final long gid, final Callback cbk) {
        JSONObject message = new JSONObject();
        message.put("gid", gid);
        session.createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                closeRequest();
                if (err != null) {
                    Log.e("getGroupMembersFromNet", String.valueOf(err));
                } else if (data != null && data.getBody() != null && data.getBody().getJSONArray("members") != null) {
                    if (latestGroups.get(gid) != null) {
                        latestGroups.get(gid).membersUpdateTime = System.currentTimeMillis();
                    }
                    if (cbk != null) {
                        cbk.call(null, data);
                    }
                }
            }
        }).send("get_group_members", message);
    }

    /**
     * Unlike getGroupMembers, local rows are also used for an untracked gid; entries are keyed by
     * uid, so a duplicate uid keeps the last member.
     */
    public void getGroupMembersWithKeys(final long gid, final GroupMembersWithKeysCallback cbMembersInfo) {
        final GroupMemberDao dao = new GroupMemberDao(gid);
        List<GroupMember> vals = dao.getAllMembers();
        if (vals.size() != 0 && (latestGroups.get(gid) == null
                || System.currentTimeMillis() - latestGroups.get(gid).membersUpdateTime < 1800000L)) {
            Log.d("getGroupMembersWithKeys", "locale info");
            Map<Long, GroupMember> membersWithKeys = new HashMap<>();
            for (GroupMember member : vals) {
                membersWithKeys.put(member.getUid(), member);
            }
            if (cbMembersInfo != null) {
                cbMembersInfo.call(null, membersWithKeys);
            }
        } else {
            // The callback receives the map before the members are written to the local table.
            getGroupMembersFromNet(gid, (err, data) -> {
                List<GroupMember> members = JSON.parseArray(String.valueOf(data.getBody().getJSONArray("members")),
                        GroupMember.class);
                if (members == null) {
                    members = Collections.emptyList();
                }
                if (latestGroups.get(gid) != null) {
                    latestGroups.get(gid).membersUpdateTime = System.currentTimeMillis();
                }
                if (members.size() == 0) {
                    dao.clearMembers();
                    if (cbMembersInfo != null) {
                        cbMembersInfo.call(null, Collections.emptyMap());
                    }
                } else {
                    Map<Long, GroupMember> membersWithKeys = new HashMap<>();
                    for (GroupMember member : members) {
                        membersWithKeys.put(member.getUid(), member);
                    }
                    if (cbMembersInfo != null) {
                        cbMembersInfo.call(null, membersWithKeys);
                    }
                    dao.updateAllMembers(members);
                }
            });
        }
    }

    public void updateGroupMemberInfo(long gid, GroupMember groupMember) {
        GroupMemberDao dao = new GroupMemberDao(gid);
        dao.update(groupMember);
    }

    public GroupMember getGroupMemberInfo(long gid, long uid) {
        GroupMemberDao dao = new GroupMemberDao(gid);
        return dao.getMember(uid);
    }

    /**
     * The stored member count drops by one whether or not the member row existed.
     */
    public void delGroupMember(long gid, long delete_uid) {
        GroupMemberDao dao = new GroupMemberDao(gid);
        dao.delMemberByUid(delete_uid);
        Group info = gDao.getGroupInfo(gid);
        info.setMemberCount(info.getMemberCount() - 1);
        gDao.update(info);
    }

    /**
     * The count rises by one for every call, even when the member was already stored.
     */
    public void addGroupMember(long gid, GroupMember groupMember) {
        GroupMemberDao dao = new GroupMemberDao(gid);
        dao.save(groupMember);
        Group info = gDao.getGroupInfo(gid);
        info.setMemberCount(info.getMemberCount() + 1);
        gDao.update(info);
    }

    public void clearGroupMember(long gid) {
        GroupMemberDao dao = new GroupMemberDao(gid);
        dao.clearMembers();
    }

    /**
     * Returned by GroupDao.updateGroupWithLatestMessages and read by callListener; the flags are
     * checked independently, so one result can cause several callbacks.
     */
    public static class UpdateResult {
        private boolean isNew;
        private boolean updatedInfo;
        private boolean updatedLastSent;
        private Group group;

        public boolean isNew() {
            return isNew;
        }

        public void setIsNew(boolean aNew) {
            isNew = aNew;
        }

        public boolean isUpdatedInfo() {
            return updatedInfo;
        }

        public void setUpdatedInfo(boolean updatedInfo) {
            this.updatedInfo = updatedInfo;
        }

        public boolean isUpdatedLastSent() {
            return updatedLastSent;
        }

        public void setUpdatedLastSent(boolean updatedLastSent) {
            this.updatedLastSent = updatedLastSent;
        }

        public Group getGroup() {
            return group;
        }

        public void setGroup(Group group) {
            this.group = group;
        }
    }

    /**
     * membersUpdateTime is a millisecond timestamp of the last member fetch, or 0 when none yet.
     */
    static class LatestGroupData {
        long gid;
        long membersUpdateTime;
        boolean initMemberUpdate;

        LatestGroupData(long gid, long ct, boolean iu) {
            this.gid = gid;
            this.membersUpdateTime = ct;
            this.initMemberUpdate = iu;
        }
    }

    /**
     * Implementations are called both through handler and directly, e.g. onGroupList and topGroup
     * run on the caller's thread.
     */
    public interface GroupListListener {
        void onGroupList(List<Group> groups);

        void onNewGroup(Group g, int pos);

        void onLeaveGroup(long gid);

        void onUpdateGroup(Group group);

        void onMoveGroup(long gid, int fromPos, int toPos);

        void topGroup(Group group);
    }

    public interface GetGroupMembersCallback {
        void call(Object err, List<GroupMember> members);
    }

    public interface GroupMembersWithKeysCallback {
        void call(Object err, Map<Long, GroupMember> members);
    }

    /*
     * deal with group-bounded media messages
     *
     * */
    public interface GroupChatListener {
        void onGroupInfo(Group group);

        void onLiveMessages(Map<Long, LiveMessage> messages);

        void onNewMessage(ChatMessage m);

        void onNewLiveMessage(LiveMessage m);

        void onUpdateMessage(LiveMessage m);

        void onDeleteMessage(long mid, long rid);

        void onMessageList(List<ChatMessage> msgs, int pos);

        void onClear();

        void onUndoMessage(long mid, long rid);

        void onLoadingFinish(boolean remindGroupMaster);

        void onSpeakingPermission(boolean isAllow);
    }

    /**
     * Implementations in this class always receive a non-null list.
     */
    public interface GetMessagesFromNetCallback {
        void call(Object err, List<ChatMessage> messages);
    }

    private void barocastNewMsgToMeFragment(int typeInt) {
        // Nothing is broadcast before syncing has completed.
        if (NJSWrapper.getSingleton().syncCompleted()) {
            Intent intent = new Intent();
            intent.setAction("main_new_message_state");
            //   1: friend, group, system message 2: home message
            intent.putExtra("typeInt", typeInt);
            AlvotroApplication.getInstance().getApplicationContext().sendBroadcast(intent);
        }
    }
}
