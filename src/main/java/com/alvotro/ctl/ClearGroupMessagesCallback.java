/*
 * Handles the server reply to a clear-group-messages request. On success it deletes the group's
 * stored chat and live messages and resets the group's last-message summary. It then tells the
 * group list and any open chat about the change. All of this work is moved onto the controller's
 * handler before it starts.
 */
package com.alvotro.ctl;

import android.util.Log;

import com.alvotro.dao.ChatMessageDao;
import com.alvotro.dao.LiveMessageDao;
import com.alvotro.entity.Group;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;

class ClearGroupMessagesCallback extends NJSRequestCallback {
    final ChatMessageDao chatMessageDao;
    final GroupDataController controller;
    final long gid;

    ClearGroupMessagesCallback(GroupDataController controller, ChatMessageDao chatMessageDao, long gid) {
        this.controller = controller;
        this.chatMessageDao = chatMessageDao;
        this.gid = gid;
    }

    public void call(Object err, Message data) {
        // Posting to the controller's handler makes the deletes, the DAO update and both listener
        // calls run on that handler's thread instead of the thread that delivered the reply.
        this.controller.handler.post(() -> {
            // err is tested first, so data is read only when no error came back; any code other
            // than 200 also falls through to the error log and changes nothing.
            if (err == null && data.getCode() == 200) {
                Log.d("GroupDataController", "call: data:::::::::::" + data);
                this.chatMessageDao.deleteAllMessages();
                // The live-message store is opened per user and group, using the current uid from
                // the NJSWrapper singleton and this callback's gid.
                LiveMessageDao liveMessageDao = new LiveMessageDao(NJSWrapper.getSingleton().getUid(), this.gid);
                liveMessageDao.deleteAllMessages();
                Group group = this.controller.gDao.getGroupInfo(this.gid);
                if (group != null) {
                    // These values mark the group as having no last message: sent time 0, sender
                    // -1, empty title, type -1 and a live count of 0.
                    group.setLastSentTime(0);
                    group.setLastSender(-1);
                    group.setLastMessageTitle("");
                    group.setLastMessageType(-1);
                    group.setLiveCount(0);
                    this.controller.gDao.update(group);
                    this.controller.groupListListener.onUpdateGroup(group);
                }
                // The chat listener is optional and is notified only when one is set; both
                // branches return without logging the error.
                if (this.controller.groupChatListener != null) {
                    this.controller.groupChatListener.onClear();
                    return;
                }
                return;
            }
            Log.e("GroupDataController", "call: error when clear group chatMessage");
        });
    }
}
