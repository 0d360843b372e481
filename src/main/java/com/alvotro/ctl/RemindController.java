/*
 * Thin wrapper over a per-user NewMsgRemindDao that stores reminder types with counts, lists the
 * stored types and reports whether any count is positive.
 */
package com.alvotro.ctl;

import com.alvotro.dao.NewMsgRemindDao;
import com.alvotro.entity.RemindTypeCount;
import com.alvotro.njs.NJSSession;

import java.util.ArrayList;
import java.util.List;

public class RemindController {
    private static final String TAG = "RemindController";
    NJSSession session;
    NewMsgRemindDao dao;

    public RemindController(NJSSession session) {
        this.session = session;
        // The DAO is tied to the session's uid here, so this controller reads and writes only that
        // user's reminders.
        this.dao = new NewMsgRemindDao(session.getUid());
    }
    /**
     * Returns every stored type whatever its count, including zero counts; a null list from the
     * DAO gives an empty list.
     */
    public List<String> checkReminds(){
        List<String> listString = new ArrayList<String>();
        List<RemindTypeCount> datalist = dao.getAll();
        if(datalist!=null){
            for(RemindTypeCount data:datalist){
                listString.add(data.getType());
            }
        }
        return listString;
    }
    public void removeRemind(String type){
        dao.removeItem(type);
    }
    public void addRemind(String type,int count){
        dao.save(type,count);
    }
    /**
     * Returns true at the first positive count. An empty or null list, or counts that are all zero
     * or below, give false.
     */
    public Boolean isShouldRemind(){
        List<RemindTypeCount> datalist = dao.getAll();
        if(datalist!=null){
            for(RemindTypeCount remindTypeCount: datalist){
                if (remindTypeCount.getCount() > 0) return true;
            }
        }
        return false;
    }

}
