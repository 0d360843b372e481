/*
 * Tracks per-user reminder counts by message type in the local database, one row per uid and type
 * pair. save acts as an upsert on that pair, while getItem and removeItem look a row up by the
 * same pair. Database errors are printed and swallowed.
 */
package com.alvotro.dao;

import com.alvotro.entity.RemindTypeCount;
import com.alvotro.vcloud.AlvotroApplication;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class NewMsgRemindDao {
    DbManager db;
    long uid;
    public NewMsgRemindDao(long uid){
        this.uid=uid;
        db=x.getDb(AlvotroApplication.getInstance().getDaoConfig());
    }

    /**
     * Unlike the other readers here, a failure yields null rather than an empty list, so callers
     * must check for null.
     */
    public List<RemindTypeCount> getAll() {
        List<RemindTypeCount> list;
        try {
            list=db.selector(RemindTypeCount.class).where("uid","=",uid).findAll();
        } catch (DbException e) {
            e.printStackTrace();
            list=null;
        }
        return list;
    }

    /**
     * Overwrites rather than adds: saving 3 over a stored 5 leaves 3. When no row exists for this
     * uid and type, a new one is built with all three fields and inserted.
     */
    public void save(String msgType,int count){
        RemindTypeCount msg;
        try {
            msg=db.selector(RemindTypeCount.class).where("uid","=",uid).and("type","=",msgType).findFirst();
            if (msg!=null){
                msg.setCount(count);
                db.update(msg);
            }else{
                msg=new RemindTypeCount();
                msg.setUid(uid);
                msg.setType(msgType);
                msg.setCount(count);
                db.save(msg);
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public RemindTypeCount getItem(String msgType){
        RemindTypeCount count;
        try {
            count=db.selector(RemindTypeCount.class).where("uid","=",uid).and("type","=",msgType).findFirst();
        } catch (DbException e) {
            e.printStackTrace();
            count=null;
        }
        return count;
    }
    /**
     * Goes through getItem, so an unknown type or a failed lookup deletes nothing.
     */
    public void removeItem(String msgType){
        try {
            RemindTypeCount count=getItem(msgType);
            if (count!=null){
                db.delete(count);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void removeItem(RemindTypeCount msg){
        try {
            db.delete(msg);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
