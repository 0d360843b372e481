/*
 * Wraps a socket.io client socket and passes server events to a single msgLisener, tagging results
 * with the MSG_* type codes. open must be called before connect; open again closes the previous
 * socket first. IsConnected, set by the event handlers, gates connect and send, while isConnected
 * and reConnect ask the socket itself. The options force a fresh connection manager and allow five
 * automatic reconnection attempts ten seconds apart.
 */
package com.alvotro.vcloud.vmsg;

import com.alvotro.vcloud.utils.MLog;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;

public class MsgSocketIOClient{

    /**
     * True only after EVENT_CONNECT and cleared on error, timeout, disconnect or close, so it can
     * differ from mSocket.connected().
     */
    private boolean IsConnected = false;
    private Socket mSocket;
    private String mUrl;
    private IO.Options mOpts = new IO.Options();
    private  msgLisener mMsgLis;

    static String TAG = MsgSocketIOClient.class.getSimpleName();
    /**
     * The type codes IMService.onMsg switches on; register and restore results are handled alike
     * there.
     */
    static final int MSG_NORMAL = 1;
    static final int MSG_REG = 2;
    static final int MSG_UNREG = 3;
    static final int MSG_RESTORE = 4;

    public interface msgLisener{
        public void onMsg(String msg,int type);
        public void onConnect();
        public void onDisconnect();

    }

    public MsgSocketIOClient(msgLisener m) {
        mMsgLis = m;
        // forceNew gives each socket its own manager, so a reopened URL does not reuse an old
        // connection.
        mOpts.forceNew = true;
        mOpts.reconnection = true;
        // Five attempts at 10000 ms give about 50 seconds of retrying before the library gives up.
        mOpts.reconnectionAttempts = 5;
        mOpts.reconnectionDelay = 10000;
    }

    public synchronized void open(String url) {
        if (mSocket != null) {
            close();
        }
        mUrl = url;
        MLog.d(TAG,"websocket open(),url = " + url);
        try {
            mSocket = IO.socket(url,mOpts);
        } catch (URISyntaxException e) {
            // A malformed URL becomes an unchecked exception thrown to the caller of open.
            throw new RuntimeException(e);
        }
        initSocketEvent(mSocket);
    }


    public void connect() {
        // Does nothing before open, or once the connect event has fired.
        if (!IsConnected && mSocket != null) {
            mSocket.connect();
        }
    }

    public synchronized  void close() {
        MLog.d(TAG,"websocket close()!!!!!!!!!!!!");
        IsConnected = false;
        if (mSocket != null) {
            // off removes every listener before closing, so late events from the old socket no
            // longer reach mMsgLis.
            if (mSocket.connected()) {
                mSocket.disconnect();
            }
            mSocket.off();
            mSocket.close();
            mSocket = null;
        }
    }

    private void initSocketEvent(Socket socket) {

        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MLog.d(TAG,"websocket connected!!!!!!!!!!!!");
                // The flag is set before onConnect runs, so the register or unregister sent from
                // inside it passes the gate in send.
                IsConnected = true;
                mMsgLis.onConnect();
            }
        });

        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MLog.d(TAG,"websocket connected error------------");
                IsConnected = false;
                // The first event argument holds the error and is only logged.
                MLog.d(TAG,"error = "+ args[0]);
            }
        });

        socket.on(Socket.EVENT_CONNECT_TIMEOUT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MLog.d(TAG,"websocket connected time out------------");
                IsConnected = false;
            }
        });

        socket.on(Socket.EVENT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MLog.d(TAG,"websocket event error------------event = "+ args[0]);
                IsConnected = false;
            }
        });

        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MLog.d(TAG,"websocket disconnected------------");
                IsConnected = false;
            }
        });
        socket.on(Socket.EVENT_MESSAGE, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MLog.d(TAG,"websocket message------------" + args[0]);
                // Generic messages are only logged; they do not change the connection state.
            }
        });

        socket.on("register_result", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MLog.d(TAG,"recieve register_result------------" + args[0]);
                // The payload must be a String; each result handler casts args[0] and passes it on
                // with its type code.
                mMsgLis.onMsg((String) args[0],MSG_REG);
            }
        });

        socket.on("unregister_result", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MLog.d(TAG,"recieve unregister_result------------" + args[0]);
                mMsgLis.onMsg((String) args[0],MSG_UNREG);
            }
        });

        socket.on("publishmsg", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MLog.d(TAG,"recieve publishmsg------------" + args[0]);
                // Published messages may be encrypted; IMService decrypts them.
                mMsgLis.onMsg((String) args[0],MSG_NORMAL);
            }
        });
        socket.on("restore_result", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                MLog.d(TAG,"recieve restore_result------------" + args[0]);
                mMsgLis.onMsg((String) args[0],MSG_RESTORE);
            }
        });
    }


    public void send(String cmd,Object... args) {
        // Emits are dropped silently while not connected, with no queueing.
        if (IsConnected && mSocket != null) {
            mSocket.emit(cmd,args);
        }
    }

    public void onMessage(Object... args) {
    }

    public void reConnect() {
        // Unlike connect, this checks the socket's own state rather than IsConnected.
        if (!isConnected() && mSocket != null){
            MLog.d(TAG,"mSocket is disconnect,mSocket.connect() called");
            mSocket.connect();
        }
    }

    public boolean isConnected() {
        // A missing socket counts as not connected.
        return mSocket == null ? false : mSocket.connected();
    }

}
