/*
 * Keeps the local friend table of the session's user in step with the Node server: startSyncing
 * rebuilds it from the server list, removeFriend deletes on the server before deleting locally,
 * and other methods use FriendListDao directly. Server replies are re-posted to this controller's
 * Handler, so table updates run on its thread.
 */
package com.alvotro.ctl;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.dao.FriendListDao;
import com.alvotro.entity.Friend;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSSession;
import com.alvotro.njs.NJSWrapper;

import java.util.List;

public class FriendController {

    private static final String TAG = "FriendController";
    NJSSession session;

    /**
     * Created at construction, so it binds to the constructing thread's Looper; a thread without a
     * Looper makes this constructor throw.
     */
    Handler handler = new Handler();
    FriendListDao dao;

    public FriendController(NJSSession session) {
        this.session = session;
        dao = new FriendListDao(session.getUid());
    }

    public void startSyncing() {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("uid", session.getUid());
        NJSWrapper.getSingleton().emitToNode("get_friends", jsonBody, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message body) {
                handler.post(()->{
                    if (err == null && body.getCode() == 200) {
                        JSONObject data = body.getBody();
                        JSONArray friends = data.getJSONArray("users");
                        if (friends != null) {
                            // The table is wiped only when a users array is present, then each
                            // entry is written back through updateFriend; a reply without users
                            // leaves the old rows in place.
                            dao.deleteAllFriend();
                            for (Object friendObj : friends) {
                                JSONObject friendJson = (JSONObject) friendObj;
                                Friend f = objToFriend(friendJson);
                                updateFriend(f);
                            }
                        }
                    } else {
                        Log.e(TAG, "call: error when update friend database");
                    }
                });
            }
        });
    }

    /**
     * The reply's uid becomes the friend's fid while the row's uid is the session owner; req_time
     * and uid must hold decimal text, since Long.parseLong throws on null or non-numeric values.
     */
    final Friend objToFriend(JSONObject obj) {
        Friend f = new Friend();
        f.setInitials(obj.getString("initials"));
        f.setSignature(obj.getString("signature"));
        f.setNickname(obj.getString("nickname"));
        f.setAvatar(obj.getString("avatar"));
        f.setEmail(obj.getString("email"));
        f.setReqTime(Long.parseLong(obj.getString("req_time")));
        f.setUid(session.getUid());
        f.setFid(Long.parseLong(obj.getString("uid")));
        f.setPhoneNumber(obj.getString("phone_number"));
        return f;
    }

    public boolean isFriend(long fid) {
        boolean flag = false;
        List<Friend> friendList = dao.getAllFriends();
        if (friendList.size() == 0) {
            return false;
        }
        // Linear scan of all stored friends, stopping at the first fid match.
        for (Friend friend : friendList) {
            if (fid == friend.getFid()) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public boolean addFriend(Friend f) {
        return dao.addFriend(f);
    }

    public List getAllFriends() {
        return dao.getAllFriends();
    }

    public void removeFriend(long fid) {
        JSONObject jsonBody = new JSONObject();
        // The friend goes to the server under the uid key; time gets the stored reqTime of the
        // matching friend, the last one if several match, and is left out when none matches.
        jsonBody.put("uid", fid);
        List<Friend> fList = dao.getAllFriends();
        for (Friend f : fList) {
            if (fid == f.getFid()) {
                jsonBody.put("time", f.getReqTime());
            }
        }
        NJSWrapper.getSingleton().emitToNode("delete_friend", jsonBody, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message result) {
                handler.post(()->{
                    // The local row is removed only after a 200 reply, so a failed request keeps
                    // the friend in the table.
                    if (err == null && result.getCode() == 200) {
                        dao.removeItem(fid);
                    } else {
                        Log.e(TAG, "call: error when delete friend database");
                    }
                });
            }
        });
    }

    public void deleteAllFriends() {
        dao.deleteAllFriend();
    }

    public void updateFriend(Friend f) {
        dao.updateFriend(f);
    }
    public interface GetAllFriendsCallback{
        void doSomeThing(List<Friend> friends);
    }
}
