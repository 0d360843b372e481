/*
 * Keeps a per-user list of network request records in the local database. saveBindingId stamps the
 * user id fixed at construction, and getAll and clear filter on it, while delete, deleteById,
 * update and getById act on a single row with no user filter. Database errors are printed and
 * swallowed; reads then give null or an empty list and clear gives 0.
 */
package com.alvotro.dao;

import com.alvotro.entity.NetRequest;
import com.alvotro.vcloud.AlvotroApplication;

import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

public class NetRequestDao {
    DbManager db;
    long uid;
    public static final String TAG=NetRequestDao.class.getSimpleName();
    public NetRequestDao(long uid){
        this.uid=uid;
        db = x.getDb(AlvotroApplication.getInstance().getDaoConfig());
    }
    /**
     * Setting the owning uid before the write is what lets getAll and clear find this row later.
     */
    public void saveBindingId(NetRequest netRequest){
        netRequest.setUid(uid);
        try {
            db.saveBindingId(netRequest);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void delete(NetRequest netRequest){
        try {
            db.delete(netRequest);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void deleteById(int id){
        try {
            db.deleteById(NetRequest.class,id);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public void update(NetRequest netRequest){
        try {
            db.update(netRequest);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public NetRequest getById(int id){
        NetRequest request;
        try {
            request=db.findById(NetRequest.class,id);
        } catch (DbException e) {
            e.printStackTrace();
            request=null;
        }
        return request;
    }
    /**
     * Both a null and an empty result become Collections.emptyList(), which is immutable, so
     * callers must not add to it.
     */
    public List<NetRequest> getAll(){
        List<NetRequest> list;
        try {
            list=db.selector(NetRequest.class).where("uid","=",uid).findAll();
            if (list!=null&&list.size()>0)
                return list;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return Collections.emptyList();
    }
    /**
     * Returns the row count the library reports deleted for this user, or 0 when the delete fails.
     */
    public int clear(){
        int result;
        try {
            result=db.delete(NetRequest.class,WhereBuilder.b("uid","=",uid));
        } catch (DbException e) {
            e.printStackTrace();
            result=0;
        }
        return result;
    }
}
