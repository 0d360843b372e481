/*
 * Process-wide singleton that owns the NJSSession and lazily built group, friend and remind
 * controllers. The constructor gives the session an error callback and a state callback; on each
 * LOGIN state it runs loginIml. loginIml either reports to a one-shot LoginListener, or starts a
 * group sync that broadcasts completion and starts NetRequestProcessor sending. emitToNode sends
 * only while the state is LOGIN. logout drops the session and the instance, so the next
 * getSingleton call builds a fresh one.
 */
package com.alvotro.njs;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.ctl.FriendController;
import com.alvotro.ctl.GroupDataController;
import com.alvotro.ctl.RemindController;
import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.User;
import com.alvotro.entity.UserInfo;
import com.alvotro.sbm.NetRequestProcessor;
import com.alvotro.sbm.SendingBoxManager;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.util.LogUtils;
import com.alvotro.vcloud.AlvotroApplication;

import java.util.ArrayList;
import java.util.List;

public class NJSWrapper {
    public final static String TAG = "NJSWrapper";
    private NJSSession session;
    private static NJSWrapper instance;
    private GroupDataController controller;
    private FriendController friendController;
    private RemindController remindController;
    /**
     * Reset to false on every state change and set true when a sync callback runs.
     */
    private boolean syncComplete = false;
    /**
     * One-shot: loginIml clears it after onSuccess, so later reconnects take the sync path.
     */
    private LoginListener loginListener;

    public NJSSession getSession() {
        return session;
    }

    /**
     * Built on demand with the current session; loginIml nulls it in the listener path, so the
     * next call builds a new one.
     */
    public GroupDataController getController() {
        if (controller == null) {
            controller = new GroupDataController(session);
        }
        return controller;
    }

    public FriendController getFriendController() {
        if (friendController == null) {
            friendController = new FriendController(session);
        }
        return friendController;
    }

    public RemindController getRemindController() {
        if (remindController == null) {
            remindController = new RemindController(session);
        }
        return remindController;
    }

    /**
     * Synchronized, so concurrent first calls create only one instance; logout clears it.
     */
    public synchronized static NJSWrapper getSingleton() {
        if (instance == null) {
            instance = new NJSWrapper();
        }
        return instance;
    }

    public User getUser() {
        return session.getUser();
    }

    public long getUid() {
        return session.getUid();
    }

    private NJSWrapper() {
        // A set login listener receives every error. Without one, only the five listed texts start
        // LoginActivity, and FLAG_ACTIVITY_NEW_TASK is needed because the application context, not
        // an activity, starts it.
        session = new NJSSession((err, setPWD) -> {
            if (loginListener != null) {
                loginListener.onError(err);
            } else if (err.equals("请登录")||err.equals("密码错误")||err.equals("帐号不存在")||err.equals("帐号被冻结")||err.equals("帐号被删除")){
                Intent intent = new Intent(AlvotroApplication.getInstance(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AlvotroApplication.getInstance().startActivity(intent);
            }
        },
        state -> {
            // The broadcast runs before syncComplete is reset, so receivers of the login broadcast
            // still see the old value.
            sendConnectBroadcast(state);
            Log.e(TAG, "session状态改变 state = " + state);
            syncComplete = false;
            if (state == State.LOGIN) {
                onConnectedServer();
                onReading();
                loginIml();
            }
        }, "mainframe");
        // Restores the first stored user and builds the sending box, processor and controllers up
        // front; with controller already set, the first LOGIN takes the sync path in loginIml.
        UserInfoDao userInfoDao = new UserInfoDao();
        UserInfo userInfo = userInfoDao.findFirst();
        if (userInfo != null && userInfo.getUser() != null) {
            User user = userInfo.getUser();
            user.setUid(userInfo.getUid());
            session.setUser(user);
            top.sendingBoxManager = new SendingBoxManager(session.getUid());
            top.netRequestProcessor = new NetRequestProcessor();
            controller = new GroupDataController(session);
            friendController = new FriendController(session);
        }
    }

    /**
     * Maps four states to broadcast actions; INIT, NO_CONN_WAIT, CONNECTED, CONN_WAIT and FAILED
     * send nothing.
     */
    private void sendConnectBroadcast(State state) {
        Log.e(TAG, "Connect state = " + state);
        Context context = AlvotroApplication.getInstance().getApplicationContext();
        if (state == State.LOGIN) {
            Intent intent = new Intent();
            intent.setAction("alvotro_network_login");
            context.sendBroadcast(intent);
        } else if (state == State.DISCONNECT) {
            Intent intent = new Intent();
            intent.setAction("alvotro_network_disconnect");
            context.sendBroadcast(intent);
            if (top.mVideoTransCodeing && top.mVideoTransCodeUploader != null) {
                top.mVideoTransCodeUploader.setmCancelTranscoderNeedDelDate(false);
                top.mVideoTransCodeUploader.cancelTransCode();
            }
        } else if (state == State.CONNECTING) {
            Intent intent = new Intent();
            intent.setAction("alvotro_network_connecting");
            context.sendBroadcast(intent);
        } else if (state == State.CONNECT_ERROR) {
            Intent intent = new Intent();
            intent.setAction("alvotro_network_connect_error");
            context.sendBroadcast(intent);
            // With a login listener the error goes to it and any running transcode is left alone;
            // on DISCONNECT the transcode is cancelled in either case.
            if (loginListener != null) {
                loginListener.onError("服务器");
            } else if (top.mVideoTransCodeing && top.mVideoTransCodeUploader != null) {
                top.mVideoTransCodeUploader.setmCancelTranscoderNeedDelDate(false);
                top.mVideoTransCodeUploader.cancelTransCode();
            }
        }
    }

    public void openSession() {
        session.open();
    }

    /**
     * Empty hooks run on each LOGIN before loginIml.
     */
    protected void onReading() {
    }

    protected void onConnectedServer() {
    }

    protected void loginIml() {
        System.out.println("loginIml...");
        // The first login creates the sending box for the uid; later logins reload its request
        // list.
        if (top.sendingBoxManager == null) {
            top.sendingBoxManager = new SendingBoxManager(session.getUid());
        } else {
            top.sendingBoxManager.initNetRequestList();
        }
        if (top.netRequestProcessor == null) {
            top.netRequestProcessor = new NetRequestProcessor();
        }

        // Listener path: no sync starts here; the controllers are nulled so getController rebuilds
        // them, and the listener is dropped.
        if (loginListener != null) {
            loginListener.onSuccess();
            controller = null;
            friendController = null;
            loginListener = null;
        } else if (controller != null) {
            // Queued requests start sending only after this sync reports back.
            controller.startSyncing(true, (err, data) -> {
                syncComplete = true;
                Intent intent = new Intent();
                intent.setAction("alvotro_network_sync_finish");
                AlvotroApplication.getInstance().getApplicationContext().sendBroadcast(intent);
                top.netRequestProcessor.startSending();
            });
        }
    }

    /**
     * Same sync and broadcast as in loginIml, but it hands the result to complete instead of
     * starting the request processor.
     */
    public void controllerStartSyncing(Callback complete) {
        getController().startSyncing(true, (err, data) -> {
            syncComplete = true;
            Intent intent = new Intent();
            intent.setAction("alvotro_network_sync_finish");
            AlvotroApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            complete.call(err, data);
        });
    }

    public boolean syncCompleted(){
        return syncComplete;
    }

    public static void main(String[] args) {
    }

    public void setLoginListener(LoginListener loginListener) {
        this.loginListener = loginListener;
    }

    public interface LoginListener {
        void onSuccess();

        void onError(String err);
    }

    class Request {
        String mn;
        JSONObject body;
        NJSRequestCallback callback;

        public Request(String mn, JSONObject body, NJSRequestCallback callback) {
            this.mn = mn;
            this.body = body;
            this.callback = callback;
        }
    }

    List<Request> requests = new ArrayList<>();

    /**
     * Outside LOGIN the call only logs: no request is created, and the callback is never called.
     */
    public void emitToNode(String mn, JSONObject body, NJSRequestCallback callback) {
        if (session.getState() != State.LOGIN) {
            LogUtils.e("emitToNode State:", session.getState().toString());
        } else {
            session.createRequest(callback).send(mn, body);
        }
    }


    /**
     * Closes the request on the first reply, so each callback receives at most one reply.
     */
    public void emitToNode(String mn, JSONObject body, Callback callback) {
        NJSRequestCallback njsRequestCallback = new NJSRequestCallback() {
            @Override
            public void call(Object err, Message message) {
                closeRequest();
                callback.call(err, message);
            }
        };
        emitToNode(mn, body, njsRequestCallback);
    }

    public void sendChat(ChatMessage message, Callback callback) {
        JSONObject body = new JSONObject();
        body.put("message", message);
        NJSRequestCallback callback_ = new NJSRequestCallback() {
            @Override
            public void call(Object err, Message message) {
                // A 200 reply whose body has fromRedis leaves the request open for a later reply;
                // a 200 reply without it, or any non-200 reply, closes the request first. A null
                // message is ignored, and the request stays open.
                if ((message != null) && (message.getCode() == Message.SUCCESS_CODE) && (message.getBody().containsKey("fromRedis"))) {
                    if (callback != null) {
                        callback.call(err, message);
                    }
                }
                if ((message != null) && (message.getCode() == Message.SUCCESS_CODE) && (!message.getBody().containsKey("fromRedis"))) {
                    closeRequest();
                    if (callback != null) {
                        callback.call(err, message);
                    }
                }
                if ((message != null) && (message.getCode() != Message.SUCCESS_CODE)) {
                    closeRequest();
                    if (callback != null) {
                        callback.call(err, message);
                    }
                }
            }
        };
        emitToNode(Mn.SEND_CHAT, body, callback_);
    }

    /**
     * The session is nulled after logout starts, so this wrapper must not be used again;
     * getSingleton returns a new one.
     */
    public void logout(Callback callback) {
        session.logout(callback);
        controller = null;
        session = null;
        instance = null;
    }
}
