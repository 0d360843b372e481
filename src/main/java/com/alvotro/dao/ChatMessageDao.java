/*
 * Stores and queries chat messages in the local xUtils database for one owner uid and one room gid
 * fixed at construction, and nearly every query and delete filters on record_owner and gid.
 * Live-type messages are also tracked by resource id through a LiveMessageDao. insertMessage keeps
 * that table and the chat rows in step, replacing or updating the stored live entry for a resource
 * id rather than adding a second one. Writes stamp the owner onto the message first, and database
 * errors are printed and turned into null, empty or zero results instead of being thrown.
 */
package com.alvotro.dao;

import android.util.Log;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.LiveMessage;
import com.alvotro.vcloud.AlvotroApplication;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * ChatMessage 数据访问
 */
public class ChatMessageDao {

    /**
     * 日志输出标志
     **/
    public static final String TAG = ChatMessageDao.class.getSimpleName();

    /**
     * 记录所属用户
     **/
    private long uid;
    /**
     * 所属房间
     **/
    private long gid;

    /**
     * 数据库的连接
     **/
    private DbManager db;

    /**
     * Companion store for live messages of the same owner and room, read and written by
     * insertMessage, getLiveMessages and getLiveMessage.
     */
    private LiveMessageDao liveMessageDao;

	/**
	 * Number of oldest rows that deleteChatMessageForMargin removes in one call.
	 */
	int chatMessageCountMargin = 100;

    /**
     * 构造函数
     **/
    public ChatMessageDao(long uid, long gid) {
        this.uid = uid;
        this.gid = gid;
        // The connection is opened from the application-wide DAO config, so it reaches the same
        // database as FriendListDao.
        db = x.getDb(AlvotroApplication.getInstance().getDaoConfig());
        liveMessageDao = new LiveMessageDao(uid, gid);
    }

    public void deleteAllMessages() {
        try {
            // Removes every message of this owner in this room, and leaves other rooms and owners
            // untouched.
            db.delete(ChatMessage.class,
                    WhereBuilder.b("record_owner", "=", uid)
                            .and("gid", "=", gid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<ChatMessage> getLatestMessages(int limit) {
        List<ChatMessage> chatMessages;
        try {
            // With desc set to true, send_time sorts newest first, so the result holds the newest
            // limit messages.
            chatMessages = db.selector(ChatMessage.class).
                    where("record_owner", "=", uid).and("gid", "=", gid).
                    orderBy("send_time", true).limit(limit).findAll();
            if (chatMessages != null && chatMessages.size() > 0) {
                return chatMessages;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // An empty list covers both "no rows" and a database error, so callers never receive null.
        return Collections.emptyList();
    }

    public Map<Long, LiveMessage> getLiveMessages() {
        final List<LiveMessage> lms = liveMessageDao.getAll();
        if (lms.isEmpty()) {
            return Collections.emptyMap();
        }
        final Map<Long, LiveMessage> res = new HashMap<>();
        for (final LiveMessage lm : lms) {
            // Only types 5 and 17 are kept; if two entries share a resource id, the later one in
            // list order replaces the earlier in the map.
            if (lm.getType() == 5 || lm.getType() == 17) {
                res.put(lm.getResourceId(), lm);
                Log.e(TAG + ".getLiveMessages", lm.toString());
            }
        }
        return res;
    }

    /**
     * Deletes by server message id mid within this owner and room; insertMessage uses it to drop
     * the chat row of a replaced live message.
     */
    public void deleteMessage(long mid) {
        try {
            db.delete(ChatMessage.class, WhereBuilder.b("record_owner", "=", uid)
                    .and("mid", "=", mid).and("gid", "=", gid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the local row id column rather than by mid.
     */
    public void deleteChatMessageFromId(int id) {
        try {
            db.delete(ChatMessage.class, WhereBuilder.b("record_owner", "=", uid)
                    .and("id", "=", id).and("gid", "=", gid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Types 5, 17, 18 and 22 with a positive resource id create a live entry or replace the stored
     * one. Type 26 adds a screenshot to an existing entry or becomes a new entry. Any other type
     * is saved as a plain row and the result is null.
     */
    public InsertLiveMessageResult insertMessage(ChatMessage msg) {
        if (msg == null) {
            return null;
        }
        ChatMessage _msg = msg;
        InsertLiveMessageResult res = null;
        final int type = _msg.getType();
        if (type == 5 || type == 17 || type == 18 || type == 22) {
            final long rid = _msg.getResourceId();
            if (rid > 0) {
                LiveMessage live = liveMessageDao.getItem(rid);
                if (live == null) {
                    save(_msg);
                    liveMessageDao.save(_msg);
                    res = new InsertLiveMessageResult(null, new LiveMessage(_msg), false, false);
                } else {
                    long pmid = live.getMid();
                    final int ptype = live.getType();
                    // Numeric type order decides precedence: a stored 17 against an incoming 5
                    // keeps the stored entry and saves nothing, while equal or higher incoming
                    // types replace it.
                    if (ptype > type) {
                        res = new InsertLiveMessageResult("latest message has exist.", null, false, false);
                    } else {
                        // The old live entry and its chat row are removed before the new ones are
                        // saved, so the resource id ends with a single pair; the true flag in the
                        // result marks this replacement.
                        liveMessageDao.delete(live);
                        liveMessageDao.save(_msg);
                        deleteMessage(pmid);
                        save(_msg);
                        res = new InsertLiveMessageResult(null, new LiveMessage(_msg), true, false);
                    }
                }
            } else {
                // Nothing is saved in this case; the result only carries the error text.
                res = new InsertLiveMessageResult("resource id of live message dont exist.", null, false, false);
            }
        } else if (type == 26) {
            long rid = _msg.getResourceId();
            if (rid > 0) {
                final LiveMessage live = liveMessageDao.getItem(rid);
                if (live == null) {
                    // The tag picks the live type: 1 maps to 5, 2 to 17, 3 to 18, 4 to 22, and any
                    // other value falls back to 18.
                    if (_msg.getTag() == 1) {
                        _msg.setType(5);
                    } else if (_msg.getTag() == 2) {
                        _msg.setType(17);
                    } else if (_msg.getTag() == 3) {
                        _msg.setType(18);
                    } else if (_msg.getTag() == 4) {
                        _msg.setType(22);
                    } else {
                        _msg.setType(18);
                    }
                    liveMessageDao.save(_msg);
                    save(_msg);
                    res = new InsertLiveMessageResult(null, new LiveMessage(_msg), false, false);
                } else {
                    // For an existing entry, only the screenshot fields are copied onto the stored
                    // live entry and onto its chat row found by mid. The type 26 message itself is
                    // not saved, and the last result flag is set to true.
                    long pmid = live.getMid();
                    live.setScreenshotLink(_msg.getScreenshotLink());
                    live.setScreenshotWidth(_msg.getScreenshotWidth());
                    live.setScreenshotHeight(_msg.getScreenshotHeight());
                    liveMessageDao.update(live);
                    final ChatMessage val = getItem(pmid);
                    if (val != null) {
                        val.setScreenshotLink(_msg.getScreenshotLink());
                        val.setScreenshotWidth(_msg.getScreenshotWidth());
                        val.setScreenshotHeight(_msg.getScreenshotHeight());
                        update(val);
                    }
                    res = new InsertLiveMessageResult(null, live, false, true);
                }
            } else {
                // Without a resource id it is stored as an ordinary row and the result stays null.
                save(_msg);
            }

        } else {
            save(_msg);
        }
        return res;
    }

    /**
     * Returns the first row matching mid in this owner and room, or null when none exists or the
     * query fails.
     */
    public ChatMessage getItem(long mid) {
        ChatMessage chatMessage = null;
        try {
            chatMessage = db.selector(ChatMessage.class).
                    where("record_owner", "=", uid).and("mid", "=", mid).and("gid", "=", gid).findFirst();

        } catch (DbException e) {
            e.printStackTrace();
        }

        return chatMessage;
    }

    /**
     * 更新聊天消息内容
     **/
    public void update(ChatMessage message) {
        try {
            // The owner is stamped again so the row stays visible to this DAO's owner-filtered
            // queries.
            message.setRecordOwner(uid);
            db.update(message);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<ChatMessage> getMessagesByRid(long rid) {
        List<ChatMessage> chatMessages;
        try {
            // Matches owner and resource id only, with no room filter.
            chatMessages = db.selector(ChatMessage.class).
                    where("record_owner", "=", uid).and("resource_id", "=", rid).findAll();
            if (chatMessages != null && chatMessages.size() > 0) {
                return chatMessages;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * 存储一条聊天记录
     */
    public void save(ChatMessage message) {
        try {
            message.setRecordOwner(uid);
            db.save(message);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储聊天内容并生成自增唯一标识id
     **/
    public void saveBindingId(ChatMessage message) {
        try {
            message.setRecordOwner(uid);
            // Unlike save, the generated auto-increment id is bound back onto message, so it can
            // later be removed through deleteChatMessageFromId.
            db.saveBindingId(message);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据发信时间排序，取出指定时间之前的若干条聊天信息
     **/
    public List<ChatMessage> getHistoryMessages(long sendTime, long mid,
                                                int count, boolean desc, boolean existMid) {
        List<ChatMessage> chatMessages;

        try {
            Selector<ChatMessage> selector = db.selector(ChatMessage.class)
                    .where("record_owner", "=", uid).and("gid", "=", gid);
            // existMid makes the time bound inclusive: with sendTime 1000, a message sent at
            // exactly 1000 is returned only when existMid is true.
            if (existMid) {
                selector = selector.and("send_time", "<=", sendTime);
            } else {
                selector = selector.and("send_time", "<", sendTime);
            }
            // The order is applied before the limit, so desc true yields the count messages just
            // before sendTime, while false yields the oldest ones.
            chatMessages = selector.orderBy("send_time", desc).limit(count).findAll();

            if (chatMessages != null && chatMessages.size() > 0) {
                return chatMessages;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return Collections.emptyList();
    }

    public List<ChatMessage> getHistoryImageMessages(long sendTime, long mid,
                                                int count, boolean desc, boolean existMid) {
        List<ChatMessage> chatMessages;

        try {
            Selector<ChatMessage> selector = db.selector(ChatMessage.class)
                    .where("record_owner", "=", uid).and("gid", "=", gid)
                    .and(WhereBuilder.b("type", "=", 2).or("type", "=", 38));
            if (existMid) {
                selector = selector.and("send_time", "<=", sendTime);
            } else {
                selector = selector.and("send_time", "<", sendTime);
            }
            chatMessages = selector.orderBy("send_time", desc).limit(count).findAll();

            if (chatMessages != null && chatMessages.size() > 0) {
                return chatMessages;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return Collections.emptyList();
    }

    public ChatMessage getMinDeliverTimeMessageInfo() {
        ChatMessage chatMessage = null;
        try {
            // Ascending deliver_time, so the first row is the earliest delivered message, or null
            // if there are none.
            chatMessage = db.selector(ChatMessage.class)
                    .where("record_owner", "=", uid).and("gid", "=", gid).orderBy("deliver_time")
                    .findFirst();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return chatMessage;
    }

    public LiveMessage getLiveMessage(long rid) {
        return liveMessageDao.getItem(rid);
    }

    public ChatMessage getMessage(long mid) {
        return getItem(mid);
    }

    public long getMessageCount() {
        long result = 0;

        try {
            // Counting runs in the database; a result of zero also stands for a failed query.
            result = db.selector(ChatMessage.class).
                    where("record_owner", "=", uid).and("gid", "=", gid).count();
        } catch (DbException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 按照发送时间排序，最早的chatMessageCountMargin的聊天信息将被删除
     **/
    public void deleteChatMessageForMargin() {
        try {
            // Oldest first by send_time with ties broken by mid, capped at chatMessageCountMargin;
            // for example, 250 rows are reduced to 150.
            List<ChatMessage> chatMessages = db.selector(ChatMessage.class)
                    .where("record_owner", "=", uid)
                    .and("gid", "=", gid).
                            orderBy("send_time").orderBy("mid").limit(chatMessageCountMargin).findAll();

            if (chatMessages != null) {
                for (ChatMessage chatMessage : chatMessages) {
                    // Rows are deleted one at a time, so a failure midway keeps the deletions
                    // already made, and the broad catch below swallows it.
                    db.delete(chatMessage);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
