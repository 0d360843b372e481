/*
 * Keeps live messages in the local database, limited to one record owner uid and one group gid
 * fixed at construction; every read, count and bulk delete filters on both. Chat messages are
 * wrapped into LiveMessage entities on save, and save and update both stamp the owner uid before
 * writing so the row matches this instance's queries. Database errors are printed and swallowed,
 * with reads falling back to null, zero or an empty list.
 */
package com.alvotro.dao;

import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.LiveMessage;
import com.alvotro.vcloud.AlvotroApplication;

import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class LiveMessageDao {
    private DbManager db;
    private long uid,gid;

    public LiveMessageDao(long uid,long gid) {
        this.uid = uid;
        this.gid=gid;
        db = x.getDb(AlvotroApplication.getInstance().getDaoConfig());
    }

    /**
     * Finds one message by rid within this owner and group; null when nothing matches or the query
     * fails.
     */
    public LiveMessage getItem(long rid){
        LiveMessage message;
        try {
            message = db.selector(LiveMessage.class).where("record_owner","=",uid).and("gid","=",gid).and("rid", "=", rid).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            message=null;
        }
        return message;
    }
    public long getCount(){
        long count;
        try {
            count=db.selector(LiveMessage.class).where("record_owner","=",uid).and("gid","=",gid).count();
        } catch (DbException e) {
            e.printStackTrace();
            count=0;
        }
        return count;
    }

    public void clear(){
        try {
            db.delete(LiveMessage.class, WhereBuilder.b("record_owner", "=", uid).and("gid", "=", gid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the owner is set here, so the saved row is returned by getAll and getCount only if the
     * LiveMessage built from msg already carries this gid.
     */
    public void save(ChatMessage msg) {
        LiveMessage live=new LiveMessage(msg);
        try {
            live.setRecordOwner(uid);
            db.save(live);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void update(LiveMessage live) {
        try {
            live.setRecordOwner(uid);
            db.update(live);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public List<LiveMessage> getAll() {
        try {
            List<LiveMessage> list = db.selector(LiveMessage.class)
                    .where("record_owner", "=", uid)
                    .and("gid", "=", gid)
                    .findAll();
            if (list != null && list.size() > 0) {
                return list;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }

    /**
     * Deletes by the entity itself, without the owner and group filter the other methods apply.
     */
    public void delete(LiveMessage live) {
        try {
            db.delete(live);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void deleteAllMessages() {
        try {
            db.delete(LiveMessage.class, WhereBuilder.b("record_owner", "=", uid).and("gid", "=", gid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
