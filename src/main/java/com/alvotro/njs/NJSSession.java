/*
 * Keeps one socket.io connection to a node server and drives it through a State machine, reporting
 * each change through onConnectionStatus. open() loads stored credentials, connecting() builds the
 * socket, and onSocketEvent() wires its events. A successful connect leads to sendAuth(), and the
 * reply goes to onAuthen. That handler decrypts the reply field "A" with a key derived from
 * pwdHash, then builds the Encrypt/Decrypt pair from the returned session key. After login, send()
 * encrypts outgoing Messages on "videboc10", and incoming "videbonjs10" payloads are decrypted and
 * routed by ctx to the NJSRequest waiting in requests. Missing or rejected credentials are
 * requested through callbackGetPwd, with onSetUserNamePassword as the answer hook.
 */
package com.alvotro.njs;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.bussinessmodels.InvitionBiz;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.User;
import com.alvotro.entity.UserInfo;
import com.alvotro.util.GpsDataHolder;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.utils.InfoUtils;
import com.alvotro.vcloud.utils.NetWorkUtils;
import com.alvotro.vcloud.utils.StringUtil;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each instance holds at most one live socket; connecting() removes the listeners from the old
 * socket and closes it before creating a new one.
 */
public class NJSSession {
    /**
     * Sent as encryptMode in the login body.
     */
    private static final String ENCRYPT_MODE_AES = "AES";// 通信模式
    private CallbackGetPwd callbackGetPwd;
    private OnConnectionStatusCallback onConnectionStatus;
    private User user;
    /**
     * The "B" object from a successful login reply; it is also attached to the user through setB
     * and cleared on logout.
     */
    private JSONObject CST;
    private String loginName;
    /**
     * Lowercase hex SHA-256 of the password (setPassword), a hex string supplied by the caller
     * (setSecretPassword), or the stored value. Its own SHA-256 is the key that decrypts the login
     * reply "A".
     */
    private String pwdHash;
    /**
     * Taken from the decrypted "A". It keys the session ciphers and is repeated in every encrypted
     * info block.
     */
    private String sessionKey;
    private String pageName;
    /**
     * Server URL; the "transfer" event, a 301/302 login reply and changeUrlAndReconnect can each
     * replace it before a reconnect.
     */
    private String njsServer;
    private String iid;
    /**
     * Written from socket event threads as well as callers, hence volatile.
     */
    private volatile State state;
    private Decrypt decryptor;
    private Encrypt encryptor;
    /**
     * Counter behind getCtx; it starts at 1 and only grows.
     */
    private long globalCtx;
    private Socket socket;
    /**
     * Set by close(). The disconnect handler reads it to tell a requested close from a lost
     * connection, then clears it.
     */
    private boolean isManualClose;

    /**
     * Pending requests keyed by ctx. onMessage routes replies here; entries leave through
     * CloseRequest or are all cleared by a manual disconnect.
     */
    private Map<Object, NJSRequest> requests;
    private NJSSession that;
    /**
     * isSecreted is true in all shown code, so encryption switches on purely by reaching LOGIN.
     * _wasLoggedin is set once the set_login_time reply arrives and is cleared by logout.
     */
    private boolean isSecreted, _wasLoggedin;

    /**
     * Starts in INIT with no socket and counter 1; nothing connects until open() is called.
     */
    public NJSSession(CallbackGetPwd callbackGetPwd,
                      OnConnectionStatusCallback onConnectionStatusCallback,
                      String pageName) {
        this.state = State.INIT;
        this.callbackGetPwd = callbackGetPwd;
        this.onConnectionStatus = onConnectionStatusCallback;
        this.globalCtx = 1;

        this.encryptor = null;
        this.decryptor = null;
        this.CST = null;
        this.requests = new HashMap<>();
        this.socket = null;
        this.that = this;
        this.isManualClose = false;
        this.pageName = pageName;
        this.isSecreted = true;
        this._wasLoggedin = false;
    }

    public User getUser() {
        return this.user;
    }

    public void updateUser(User user) {
        this.user = user;
    }

    /**
     * Runs readInfo while holding the monitor of the State constant that is current at that
     * moment.
     */
    public void open() {
        Log.e("njs-session", "session opening...");
        synchronized (state) {
            readInfo();
        }
    }

    /**
     * Pulls credentials from the first stored UserInfo only when loginName or pwdHash is missing.
     * With no stored record it returns early: state stays as it was, no status is reported and no
     * connection is made.
     */
    private void readInfo() {
        if (loginName == null || pwdHash == null) {
            UserInfoDao userInfoDao = new UserInfoDao();
            UserInfo userInfo = userInfoDao.findFirst();
            if (userInfo == null) {
                return;
            }
            // The stored numeric uid becomes the login name.
            loginName = userInfo.getUid() + "";
            pwdHash = userInfo.getPwd();
            njsServer = userInfo.getNjs();
            iid = userInfo.getIid();

        }
        // An empty stored server falls back to the configured NodeJs domain.
        if (StringUtil.isNullOrEmpty(njsServer)) {
            njsServer = ConfigurationFactory.getConfiguration().getNodeJsDomain();
        }
        state = State.CONNECTING;
        onConnectionStatus.call(state);
        connecting();
    }

    public void resetState() {
        state = State.NO_CONN_WAIT;
        onConnectionStatus.call(state);
    }

    /**
     * The request is registered before it is returned, so a reply to its first send can already be
     * routed.
     */
    public NJSRequest createRequest(NJSRequestCallback callback) {
        NJSRequest _njr = new NJSRequest(callback, that);
        requests.put(_njr.getCtx(), _njr);
        return _njr;
    }

    /**
     * Does nothing unless the state is CONNECT_ERROR or CONNECTING. From CONNECT_ERROR with a
     * pwdHash it is promoted to CONNECTING and falls through into the second block. Without a
     * pwdHash it waits in NO_CONN_WAIT and prompts for a login instead.
     */
    private void connecting() {
        Log.e("njs-session", " connecting...");
        if (state == State.CONNECT_ERROR) {
            if (pwdHash != null) {
                // do connecting
                state = State.CONNECTING;
                onConnectionStatus.call(state);
            } else {
                // callback password request
                state = State.NO_CONN_WAIT;
                onConnectionStatus.call(state);
                callbackGetPwd.call("请登录", onSetUserNamePassword);
            }
        }
        if (state == State.CONNECTING) {
            // Listeners come off before closing, so the old socket's disconnect event cannot
            // overwrite the state of the new attempt.
            if (this.socket != null) {
                this.socket.off();
                this.socket.close();
                this.socket = null;
            }
            IO.Options options;
            try {
                options = new IO.Options();
                // WebSocket only, with a fresh manager each time and up to 3 reconnection attempts
                // 3000 ms apart. Once these are used up, EVENT_RECONNECT_FAILED switches servers.
                options.transports = new String[]{WebSocket.NAME};
                options.rememberUpgrade = true;
                options.reconnection = true;
                options.forceNew = true;
                options.reconnectionAttempts = 3;
                options.reconnectionDelay = 3000;
                socket = IO.socket(njsServer, options);
                // Handlers are registered before open() so the connect event cannot be missed.
                onSocketEvent();
                // Without a network the socket is built but never opened, and CONNECT_ERROR is
                // reported straight away.
                if( NetWorkUtils.isNetWorkConnection(AlvotroApplication.getInstance().getApplicationContext())) {
                    socket.open();
                }else{
                    state = State.CONNECT_ERROR;
                    onConnectionStatus.call(state);
                }
            } catch (URISyntaxException e) {
                // A malformed URL is only printed; the state stays CONNECTING.
                e.printStackTrace();
            }
        }
    }

    /**
     * The answer hook passed to callbackGetPwd. From INIT or NO_CONN_WAIT it opens a new
     * connection. From CONN_WAIT, where the socket is up but login was refused, it re-sends login
     * on the same socket. If either value is null the state becomes FAILED without a status
     * callback.
     */
    OnSetUserNamePassword onSetUserNamePassword = (userName, password) -> {
        if (userName != null && password != null) {
            setLoginName(userName);
            setPassword(password);
            if (state == State.INIT) {
                // do connects.
                state = State.CONNECTING;
                connecting();
            } else if (state == State.NO_CONN_WAIT) {
                // do connecting
                state = State.CONNECTING;
                connecting();
            } else if (state == State.CONN_WAIT) {
                // send auth
                state = State.CONNECTED;
                this.sendAuth();
            }
        } else {
            state = State.FAILED;
        }
    };

    /**
     * Errors, timeouts and failed reconnects all go through onConnect(false) and end in
     * CONNECT_ERROR; only a connect leads on to login.
     */
    private void onSocketEvent() {
        socket.on(Socket.EVENT_CONNECT, args -> {
            Log.e("njs-session", "connect successs.");
            Log.e("njs-session", "args: " + Arrays.toString(args));
            onConnect(true);
        });
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> {
            Log.e("njs-session", "connect error.");
            Log.e("njs-session", "args: " + Arrays.toString(args));
            onConnect(false);
        });
        socket.on(Socket.EVENT_RECONNECT_FAILED, args -> {
            Log.e("njs-session", "reconnect failed.");
            Log.e("njs-session", "args: " + Arrays.toString(args));
            changeUrlAndReconnect();
        });
        socket.on(Socket.EVENT_RECONNECT_ERROR, args -> {
            Log.e("njs-session", "reconnect error.");
            Log.e("njs-session", "args: " + Arrays.toString(args));
            onConnect(false);
        });
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, (args) -> {
            Log.e("njs-session", "reconnect timeout.");
            Log.e("njs-session", "args: " + Arrays.toString(args));
            onConnect(false);
        });
        socket.on(Socket.EVENT_ERROR, (args) -> {
            Log.e("njs-session", "error.");
            Log.e("njs-session", "args: " + Arrays.toString(args));
            onConnect(false);
        });
        socket.on(Socket.EVENT_DISCONNECT, args -> {
            Log.e("njs-session", "disconnect.");
            Log.e("njs-session", "args: " + Arrays.toString(args));
            // Only a requested close resets to INIT and drops every pending request; any other
            // disconnect leaves requests in place and reports CONNECT_ERROR.
            if (isManualClose) {
                state = State.INIT;
                onConnectionStatus.call(state);
                isManualClose = false;
                NJSSession.this.requests.clear();
            } else {
                state = State.CONNECT_ERROR;
                onConnectionStatus.call(state);
            }
        });
        socket.on("transfer", args -> {
            Log.e("njs-session", "transfer.");
            Log.e("njs-session", "args: " + Arrays.toString(args));
            Object obj = args[0];
            String endpoint;
            if (obj instanceof org.json.JSONObject) {
                endpoint = ((org.json.JSONObject) args[0]).optString("endpoint");
            } else {
                String json = (String) obj;
                endpoint = JSON.parseObject(json).getString("endpoint");
            }

            njsServer = "http://" + endpoint + "/";
            state = State.CONNECTING;
            onConnectionStatus.call(state);
            connecting();
        });
        // Object payloads are parsed as plain JSON. String payloads are decrypted only once the
        // state is LOGIN. Either way the message is dropped when the wrapper singleton holds no
        // session.
        socket.on("videbonjs10", args -> {
            Log.e("njs-session", " videbonjs10.");
            top.mSocketLastReplyTime = System.currentTimeMillis();
            Object data = args[0];
            if (data instanceof org.json.JSONObject) {
                Log.e("njs-session", "==========  " + data);
                if (NJSWrapper.getSingleton().getSession() != null) {
                    onMessage(JSON.parseObject(String.valueOf(data), Message.class));
                }
            } else {
                String dataStr = (String) data;
                // Before LOGIN, including the login reply itself, there are no keys yet, so text
                // is taken as plaintext.
                if (state == State.LOGIN && isSecreted) {
                    dataStr = decryptor.decrypt(dataStr);
                }
                Log.e("njs-session", "==========  " + dataStr);
                Message message = null;
                // A parse failure leaves message null, which onMessage ignores.
                try {
                    message = JSON.parseObject(dataStr, Message.class);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                if (NJSWrapper.getSingleton().getSession() != null) {
                    onMessage(message);
                }
            }
        });
    }

    /**
     * Runs after the 3 reconnection attempts fail; the next server comes from the app config
     * rather than from njsServer.
     */
    private void changeUrlAndReconnect() {
        // 回调重新获取新服务器地址信息！
        njsServer = top.mAppConfig.getNodeSrv();
        state = State.CONNECTING;
        onConnectionStatus.call(state);
        //这里进行重新连接！
        connecting();
    }

    /**
     * After login, an info block is attached to the message, and the whole message is serialized,
     * encrypted and emitted as base64. Before login, for example the "login" request, JSON goes
     * out in plaintext.
     */
    public void send(Message message) {
        if (state == State.LOGIN && isSecreted) {
            JSONObject body = message.getBody();
            /*加密部分内容*/
            JSONObject info = new JSONObject();
            info.put("sessionKey", sessionKey);
            info.put("uid", user.getUid());
            info.put("gid", body.get("gid"));
            // For send_chat, the gid from the nested message object replaces the top-level one.
            if ("send_chat".equalsIgnoreCase(message.getMn())) {
                info.put("gid", body.getJSONObject("message").get("gid"));
            }
            info.put("action", message.getMn());
            info.put("resourceId", body.get("rid"));

            // Snake_case keys win over camelCase when a body carries both.
            if (body.containsKey("resource_type")) {
                info.put("resourceType", body.get("resource_type"));
            } else if (body.containsKey("resourceType")) {
                info.put("resourceType", body.get("resourceType"));
            }

            if (body.containsKey("resource_tag")) {
                info.put("resourceTag", body.get("resource_tag"));
            } else if (body.containsKey("resourceTag")) {
                info.put("resourceTag", body.get("resourceTag"));
            }

            if ("set_login_time".equalsIgnoreCase(message.getMn())) {
                // A fresh random UUID is used as devid on every set_login_time.
                info.put("devid", UUID.randomUUID().toString());
                info.put("ip", InfoUtils.getLocalIpAddress());
                info.put("netStandard", InfoUtils.checkSimInfo());
                info.put("platformType", "android " + android.os.Build.VERSION.RELEASE);
                info.put("phoneModel", android.os.Build.MODEL);
                info.put("latitude", String.valueOf(GpsDataHolder.getLatitude()));
                info.put("longitude", String.valueOf(GpsDataHolder.getLongitude()));
                info.put("version", InfoUtils.version());
            }
            message.setInfo(info);

            String json = JSON.toJSONString(message);

            Log.e("njs-session", "---------- " + message.getMn());
            // Without a socket or encryptor the message is dropped silently.
            if (socket != null && encryptor != null) {
                try {
                    socket.emit("videboc10", encryptor.encrypt(json));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else {
            String json = JSON.toJSONString(message);
            Log.e("njs-session", "---------- " + message.getMn() + json);
            if (socket != null) {
                socket.emit("videboc10", json);
            }
        }

    }

    /**
     * Routes by ctx alone. Unknown ctx or null messages are dropped, and the entry stays
     * registered after delivery.
     */
    protected void onMessage(Message data) {
        if (data != null) {
            NJSRequest _request = requests.get(data.getCtx());
            if (_request != null) {
                _request.onMessage(data);
            }
        }
    }

    /**
     * A connect while already logged in changes nothing. Any failure reports CONNECT_ERROR
     * whatever the previous state.
     */
    protected void onConnect(boolean connected) {
        if (connected) {
            if (state != State.LOGIN) {
                state = State.CONNECTED;
                onConnectionStatus.call(state);
                sendAuth();
            }

        } else { //连接错误了
            state = State.CONNECT_ERROR;
            onConnectionStatus.call(state);
        }
    }

    //loginName  密码：pwdHash
    private void sendAuth() {
        // The login body carries loginName and iid but no password; the reply, matched by ctx,
        // goes to onAuthen.
        Log.e("njs-session", " sendAuth...");
        JSONObject body = new JSONObject();
        body.put("login_name", loginName);
        body.put("phone_info", "phone_info");
        body.put("encryptMode", ENCRYPT_MODE_AES);
        body.put("isSecreted", true);
        body.put("iid", iid);

        NJSRequest _njr = new NJSRequest(that);
        _njr.setCallBack(onAuthen);
        requests.put(_njr.getCtx(), _njr);
        _njr.send("login", body);
    }

    /**
     * Handles the login reply. 200 means success, 301/302 a redirect, and every other code a
     * prompt for new credentials while the socket stays open.
     */
    NJSRequestCallback onAuthen = new NJSRequestCallback() {

        @Override
        public void call(Object err, Message data) {
            Log.e("njs-session", " onAuthen...");
            closeRequest();
            if (err == null) {
                // 200: login success; 301/302: redirect to another endpoint; others: error codes
                int code = data.getCode();
                if (code == 200) {
                    JSONObject user_info = data.getBody().getJSONObject("user_info");
                    String iv = user_info.getString("iv");
                    // After logout pwdHash is null, so the stored hash is tried; if that is
                    // missing too, parseMessageA fails and the reply counts as a wrong password.
                    if (pwdHash == null) {
                        UserInfo storedInfo = new UserInfoDao().findFirst();
                        pwdHash = storedInfo == null ? null : storedInfo.getPwd();
                    }
                    JSONObject message_A_object = parseMessageA(pwdHash, iv, data.getBody().getString("A"));
                    // A wrong pwdHash gives a wrong key, so decryption or parsing fails and yields
                    // null.
                    if (message_A_object == null) {//密码错误
                        Log.e("njs-session", " 密码错误!...");
                        state = State.CONN_WAIT;
                        onConnectionStatus.call(state);
                        callbackGetPwd.call("密码错误", onSetUserNamePassword);
                    } else {
                        NJSSession.this.sessionKey = message_A_object.getString("session_key");
                        // Both directions share the session key and the iv from user_info.
                        NJSSession.this.encryptor = new Encrypt(sessionKey, iv);
                        NJSSession.this.decryptor = new Decrypt(sessionKey, iv);
                        NJSSession.this.CST = data.getBody().getJSONObject("B");

                        NJSSession.this.user = getUser(data.getBody().getJSONObject("user_info"));
                        NJSSession.this.user.setA(message_A_object);
                        NJSSession.this.user.setB(CST);
                        // LOGIN is set without a status callback so that send() already encrypts
                        // set_login_time; LOGIN is only reported once that reply arrives.
                        state = State.LOGIN;

                        /*发送发送好友邀请函的命令*/
                        InvitionBiz.sendHasConnecteInvitonTask();

                        NJSRequest _njr = new NJSRequest(NJSSession.this);
                        _njr.setCallBack(new NJSRequestCallback() {
                            @Override
                            public void call(Object error, Message data) {
                                closeRequest();
                                NJSSession.this._wasLoggedin = true;
                                Log.e("njs-session", " login complete.");
                                NJSSession.this.state = State.LOGIN;
                                onConnectionStatus.call(state);
                                UserInfo userInfo = new UserInfo();
                                userInfo.setIid(iid);
                                userInfo.setUid(user.getUid());
                                userInfo.setPwd(pwdHash);
                                userInfo.setNjs(njsServer);
                                userInfo.setUser(user);
                                UserInfoDao userInfoDao = new UserInfoDao();
                                // Clearing first leaves a single stored record, which readInfo's
                                // findFirst reads back next time.
                                userInfoDao.clear();
                                userInfoDao.saveBindingId(userInfo);
                            }
                        });
                        JSONObject body = new JSONObject();
                        body.put("iid", iid);
                        _njr.send("set_login_time", body);
                        requests.put(_njr.getCtx(), _njr);
                    }
                } else if (code == 301 || code == 302) {
                    // Listeners come off before disconnecting, so the disconnect handler does not
                    // report CONNECT_ERROR. The endpoint is used exactly as sent, not wrapped the
                    // way "transfer" wraps it.
                    NJSSession.this.socket.off();
                    NJSSession.this.socket.disconnect();
                    state = State.CONNECTING;
                    onConnectionStatus.call(state);
                    njsServer = data.getBody().getString("endpoint");
                    connecting();
                } else if (code == 900) {
                    // Codes 900, 901, 902, 500 and any unknown code all keep the socket, wait in
                    // CONN_WAIT and prompt with a message; the answer re-sends login.
                    state = State.CONN_WAIT;
                    onConnectionStatus.call(state);
                    callbackGetPwd.call("帐号不存在", onSetUserNamePassword);
                } else if (code == 901) {
                    state = State.CONN_WAIT;
                    onConnectionStatus.call(state);
                    callbackGetPwd.call("帐号被冻结", onSetUserNamePassword);
                } else if (code == 902) {
                    state = State.CONN_WAIT;
                    onConnectionStatus.call(state);
                    callbackGetPwd.call("帐号被删除", onSetUserNamePassword);
                } else if (code == 500) {
                    state = State.CONN_WAIT;
                    onConnectionStatus.call(state);
                    callbackGetPwd.call("系统繁忙", onSetUserNamePassword);
                } else {
                    state = State.CONN_WAIT;
                    onConnectionStatus.call(state);
                    callbackGetPwd.call("系统故障", onSetUserNamePassword);
                }
            }
        }

        // province, country and city must be present objects; when one is absent getJSONObject
        // returns null and the chained call throws NullPointerException.
        private User getUser(JSONObject jo) {
            User user = new User();
            user.setAvatar(jo.getString("avatar"));
            user.setBirthday(jo.getLong("birthday"));
            user.setIv(jo.getString("iv"));
            user.setUid(jo.getLong("uid"));
            user.setLoginName(jo.getString("login_name"));
            user.setNickname(jo.getString("nickname"));
            user.setSignature(jo.getString("signature"));
            user.setEmail(jo.getString("email"));
            user.setPrivateGroupId(jo.getLong("private_group_id"));
            user.setPublicGroupId(jo.getLong("public_group_id"));
            user.setSex(jo.getInteger("sex"));
            user.setStatus(jo.getInteger("status"));
            user.setProvinceId(jo.getJSONObject("province").getLongValue("id"));
            user.setProvinceName(jo.getJSONObject("province").getString("name"));
            user.setCountryId(jo.getJSONObject("country").getLongValue("id"));
            user.setCountryName(jo.getJSONObject("country").getString("name"));
            user.setCityId(jo.getJSONObject("city").getLongValue("id"));
            user.setCityName(jo.getJSONObject("city").getString("name"));
            user.setUploadType(jo.getIntValue("upload_type"));
            return user;
        }
    };

    /**
     * The key is the SHA-256 of the session key's UTF-8 bytes (32 bytes, AES-256) and the IV is
     * decoded from hex, so 32 hex characters give the 16 bytes CBC needs. A single cipher is
     * initialised once and reused for every message.
     */
    class Encrypt {
        Cipher cipher;
        Key keySpec;
        AlgorithmParameterSpec ivSpec;

        Encrypt(String sessionKey, String iv) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(sessionKey.getBytes("UTF-8"));
                byte[] keyBytes = md.digest();
                keySpec = new SecretKeySpec(keyBytes, "aes-256-cbc");

                byte[] ivBytes = hex2Bytes(iv);
                ivSpec = new IvParameterSpec(ivBytes);

                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Returns NO_WRAP base64, or null on failure; the cipher is then re-initialised so the
         * next call starts clean.
         */
        String encrypt(String data) {
            String encDataBase64 = null;
            try {
                encDataBase64 = Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return encDataBase64;
        }
    }


    /**
     * Mirror of Encrypt for incoming text, built from the same session key and iv.
     */
    class Decrypt {

        Cipher cipher;
        Key keySpec;
        AlgorithmParameterSpec ivSpec;

        Decrypt(String sessionKey, String iv) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(sessionKey.getBytes("UTF-8"));
                byte[] keyBytes = md.digest();
                keySpec = new SecretKeySpec(keyBytes, "aes-256-cbc");

                byte[] ivBytes = hex2Bytes(iv);
                ivSpec = new IvParameterSpec(ivBytes);

                cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

            } catch (Exception e) {
                throw new RuntimeException(e);
            }

        }

        /**
         * Returns null on failure and re-initialises the cipher for the next message.
         */
        String decrypt(String data) {
            String message = null;
            try {
                message = new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return message;
        }
    }


    // decrypts the login reply "A" with AES-CBC, key = sha256(pwdHash), iv from user_info
    private JSONObject parseMessageA(String pwdHash, String iv, String A) {
        // Any failure, including a null pwdHash, a wrong key, bad padding or malformed JSON, is
        // caught and returns null.
        JSONObject object;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(pwdHash.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(md.digest(), "aes-256-cbc");
            byte[] ivBytes = hex2Bytes(iv);
            IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(A, Base64.NO_WRAP));

            String message = new String(decryptedBytes, "UTF-8");
            Log.e("njs-session", "message_A decrypted.");
            object = JSONObject.parseObject(message);
        } catch (Exception e) {
            object = null;
            e.printStackTrace();
        }
        return object;
    }


    /**
     * Does nothing when no socket exists. Pending requests are not cleared here.
     */
    public void close() {
        synchronized (state) {
            if (this.socket != null) {
                isManualClose = true;
                this.socket.off();
                this.socket.close();
                this.socket = null;
                state = State.INIT;
                onConnectionStatus.call(state);
            }
        }
    }

    public synchronized boolean getNetLogin() {
        return state == State.LOGIN;
    }

    public boolean checkSocketNull() {
        return socket != null;
    }

    /**
     * A 0xFF message is sent as a probe before connected() is read; if the send throws, the result
     * is false.
     */
    public boolean checkSocketConnected() {
        boolean b = false;
        if (this.socket != null) {
            try {
                this.socket.send(0xFF);
            } catch (Exception ex) {
                ex.printStackTrace();
                return b;
            }

            b = this.socket.connected();
        }
        return b;
    }

    public void onActivate() {

    }

    public void onDeactivate() {
        this.close();
    }

    /**
     * Synchronized so concurrent callers get distinct values. With pageName "chat" and the counter
     * at 1 it returns "chat_1", and the next call returns "chat_2".
     */
    public synchronized Object getCtx() {
        String ret = this.pageName + "_" + this.globalCtx++;
        return ret;
    }

    public void CloseRequest(Object _ctx) {
        requests.remove(_ctx);
    }

    /**
     * The logout request goes out first, encrypted while still LOGIN, and local state is wiped
     * without waiting for its reply. The socket stays open and INIT is not reported. With pwdHash
     * null and storage cleared, a later open() finds nothing and stays idle until credentials are
     * supplied.
     */
    public void logout(Callback callback) {
        createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object error, Message data) {
            }
        }).send("logout", new JSONObject());
        UserInfoDao dao = new UserInfoDao();
        dao.clear();
        state = State.INIT;
        _wasLoggedin = false;
        pwdHash = null;
        user = null;
        CST = null;
        encryptor=null;
        decryptor=null;
        callback.call(null, null);
    }

    public State getState() {
        return state;
    }

    /**
     * NO_CONN_WAIT returns to INIT; CONN_WAIT becomes CONNECTED with the socket open but not
     * logged in. The state is reported even when it did not change.
     */
    public void cancelWait() {
        if (state == State.NO_CONN_WAIT) {
            state = State.INIT;
        } else if (state == State.CONN_WAIT) {
            state = State.CONNECTED;
        }
        onConnectionStatus.call(state);
    }

    public long getUid() {
        // 0 stands for no logged-in user.
        return user == null ? 0 : user.getUid();
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Stored as-is; it must already be the hex hash that setPassword would produce.
     */
    public void setSecretPassword(String hex) {
        this.pwdHash = hex;
    }

    /**
     * Stores the lowercase hex SHA-256 of the UTF-8 password; on failure the previous pwdHash is
     * kept.
     */
    public void setPassword(String password) {
        String hexStr;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(password.getBytes("UTF-8"));
            hexStr = this.bytes2Hex(md.digest());
            pwdHash = hexStr;
            Log.e("njs-session", "pwdHash set.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp;
        for (int i = 0; i < bts.length; i++) {
            // The mask turns signed bytes into 0..255, so -1 becomes "ff", and a one-digit result
            // such as "a" for 10 is padded to "0a", giving 2n characters for n bytes.
            tmp = (Integer.toHexString(bts[i] & 0xFF));
            if (tmp.length() == 1) {
                des += "0";
            }
            des += tmp;
        }
        return des;
    }

    /**
     * Reads characters two at a time in base 16, so "0aff" gives {10, -1} because 255 narrows to
     * -1. A trailing odd character is ignored, and a non-hex pair throws NumberFormatException.
     */
    private byte[] hex2Bytes(String hexString) {
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            result[i] = Integer.valueOf(
                    hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        }
        return result;
    }


    public void setIid(String iid) {
        this.iid = iid;
    }

    public void setUser(User user) { // 外围暴露的！
        this.user = user;
    }

}
