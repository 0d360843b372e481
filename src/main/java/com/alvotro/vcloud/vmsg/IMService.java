/*
 * Background service that keeps a socket.io connection to a message server, registering this
 * device while the app is in the background and unregistering it in the foreground. Connection
 * results arrive through onMsg: register and restore results update the persisted registration
 * state, and published messages are decrypted with AES when crypt data is set and shown as
 * notifications. Credentials, crypt data and registration state are stored in preferences, so a
 * service restarted by START_STICKY or the alarm can restore them in onCreate and reconnect.
 * IMClient supplies fresh data through setRegData after binding, and notifyForeGroudChg switches
 * between register and unregister.
 */
package com.alvotro.vcloud.vmsg;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.scottyab.aescrypt.AESCrypt;
import com.alvotro.njs.top;
import com.alvotro.util.CommonTools;
import com.alvotro.vcloud.utils.Crypto;
import com.alvotro.vcloud.utils.MLog;
import com.alvotro.vcloud.utils.NetWorkUtils;
import com.alvotro.vcloud.vmsg.bean.CryptData;
import com.alvotro.vcloud.vmsg.bean.MsgContent;
import com.alvotro.vcloud.vmsg.bean.MsgResult;
import com.alvotro.vcloud.vmsg.bean.PublishMsg;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

import org.java_websocket.util.Base64;

public class IMService extends Service implements MsgSocketIOClient
        .msgLisener {

    private String accessToken;
    private long uid;
    private String iid;
    /**
     * Set in onCreate so the first connectivity broadcast after registering the receiver is
     * skipped rather than forcing a reconnect.
     */
    private boolean isStart;
    private MsgSocketIOClient mSocketIO;
    private final IBinder mBinder = new IMBinder();
    private CryptData mCryptData;
    private PreferenceHelper mPreference;

    public static final String PREFERENCE_VCM_CLOSE = "vcmClose";
    public static final String PREFERENCE_VCM_CRYPTDATA = "vcmMsgCryptData";
    public static final String PREFERENCE_VCM_REG_STATE = "vcmregstate";
    public static final String PREFERENCE_VCM_MSGCONTENT = "vcmMsgContent";

    /**
     * State codes NONE=1, Reg=2, Unreg=3 are persisted as ints under PREFERENCE_VCM_REG_STATE.
     */
    public final int Reg_NONE = 1;
    public final int Reg_Unreg = 3;
    public final int Reg_Reg = 2;
    private int mRegState = Reg_NONE;
    private String SocketUri = null;
    private Gson mGson = new Gson();
    private boolean mIsForeGround = false;
    /**
     * The latest register or restore result; reConnect needs it because it reconnects to the
     * server URL it carries.
     */
    private MsgResult mRegResult = null;
    private boolean mIsClose = false;
    private PowerManager.WakeLock wl;
    /**
     * Set when a connection opens while already registered, so the next sendRegisterMsg sends
     * "restore"; that call then clears it.
     */
    private boolean mIsRestore = false;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MLog.d(TAG, "onReceive() action = " + action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Clearing the flag here means only this one broadcast is ignored.
                if (isStart) {
                    MLog.d(TAG, "onReceive() isStart = " + isStart + "do "
                            + "not " +
                            "need reconnect");
                    isStart = false;
                    return;
                }
                boolean isNetworkOn = NetWorkUtils.isNetWorkConnection
                        (IMService
                                .this);
                if (isNetworkOn) {
                    reConnect();
                }
            }
        }
    };

    public class IMBinder extends Binder {
        public IMService getService() {
            return IMService.this;
        }
    }

    public static final String TAG = "MsgSocketIOClient";

    @Override
    public IBinder onBind(Intent arg0) {
        MLog.d(TAG, "onBind() executed");
        return mBinder;
    }

    @Override
    public void onMsg(String msg, int type) {
        switch (type) {
            case MsgSocketIOClient.MSG_NORMAL:
                String msgDeCrypt = null;
                try {
                    // On a decrypt failure msgDeCrypt stays null, Gson returns null for it and no
                    // notification is shown.
                    msgDeCrypt = decryptMsg(msg);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                PublishMsg msgData = mGson.fromJson(msgDeCrypt, PublishMsg
                        .class);
                if (msgData != null) {
                    // The count goes in brackets before the content, so count 3 and content "hi"
                    // give "[3条]hi".
                    String msgShow = "[" + msgData.getMsgcount() + "条]" +
                            msgData.getContent();
                    MLog.d(TAG, "onMsg() executed,msg = " + msgShow);
                    NewMessageNotification.notify(this, msgShow, 0);
                }
                break;
            case MsgSocketIOClient.MSG_REG:
            case MsgSocketIOClient.MSG_RESTORE:
                // Both result types mark the device registered before the return code is checked;
                // a non-200 code stops the service, and its onDestroy resets the state to
                // Reg_NONE.
                updateRegState(Reg_Reg);
                mRegResult = mGson.fromJson(msg, MsgResult.class);
                CommonTools.saveVcmUrl(mRegResult.getVcmserver(), this);
                if (mRegResult.getReturncode() != 200) {
                    stopServer();
                }
                break;
            case MsgSocketIOClient.MSG_UNREG:
                updateRegState(Reg_Unreg);
                break;
        }
    }

    private void updateRegState(int state) {
        mRegState = state;
        // Persisted so a recreated service can read it back in onCreate.
        mPreference.put(PREFERENCE_VCM_REG_STATE, mRegState);
    }

    @Override
    public void onConnect() {
        MLog.d(TAG, "mIsForeGround = " + mIsForeGround);
        // A connection made while already registered sends "restore" instead of "register".
        if (mRegState == Reg_Reg) {
            mIsRestore = true;
        }
        // In the foreground the device unregisters; in the background it registers.
        if (mIsForeGround){
            sendUnregisterMsg();
        }else {
            sendRegisterMsg();
        }
    }

    @Override
    public void onDisconnect() {

    }

    private String decryptMsg(String msg) throws GeneralSecurityException {
        String s = msg;
        // With no crypt data the message is returned unchanged as plain JSON.
        if (mCryptData != null) {
            byte[] inputByte = new byte[0];
            try {
                // A Base64 failure leaves an empty input array, which AES decryption then
                // receives.
                inputByte = Base64.decode(msg);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The AES key is the SHA-256 hash of the session key
            byte[] tb = getHash(mCryptData.getSessionKey().getBytes());
            String tbStr = Crypto.toHex(tb);
            byte[] passkey = Crypto.toByte(tbStr);
            SecretKeySpec skeySpec = new SecretKeySpec(passkey, "AES");
            // The IV comes from CryptData as a string passed through Crypto.toByte.
            s = new String(AESCrypt.decrypt(skeySpec,
                    Crypto.toByte(mCryptData.getIv()), inputByte));
        }
        return s;
    }

    private static byte[] getHash(byte[] password) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }
        digest.reset();
        return digest.digest(password);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        MLog.d(TAG, "onCreate() executed");
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        mPreference = new PreferenceHelper(prefs);
        // SocketUri starts null, so the configured server URL is always tried first.
        if (SocketUri == null) {
            SocketUri = top.mAppConfig.getVcmServerUrl();
        }
        // The stored credentials, registration state and crypt data are restored only on this
        // fallback path, when the app configuration supplies no URL.
        if (SocketUri == null) {
            MLog.d(TAG,
                    "SocketUri from WebBaseActivity.mAppConfig.getVcmServerUrl() == null");
            SocketUri = mPreference.getPreferences().getString("vcmUrl", null );
            if (SocketUri == null) {
                MLog.d(TAG, "SocketUri from preference == null," +
                        "give up start service");
                // Returning here leaves mSocketIO, the receiver and the wake lock unset;
                // onDestroy and notifyForeGroudChg check mSocketIO before using them.
                return;
            }
            mRegState = mPreference.getPreferences().getInt
                    (PREFERENCE_VCM_REG_STATE, Reg_NONE);
            String MsgContentStr = mPreference.getPreferences().getString
                    (PREFERENCE_VCM_MSGCONTENT, null);
            MsgContent mc = mGson.fromJson(MsgContentStr, MsgContent.class);
            accessToken = mc.getAccessToken();
            uid = mc.getUid();
            iid = mc.getIid();
            String cryptDataStr = mPreference.getPreferences().getString
                    (PREFERENCE_VCM_CRYPTDATA, null);
            CryptData cd = mGson.fromJson(cryptDataStr, CryptData.class);
            mCryptData = cd;
        }

        MLog.d(TAG, "SocketUri = " + SocketUri);
        mSocketIO = new MsgSocketIOClient(this);
        mSocketIO.open(SocketUri);
        isStart = true;
        // The service connects at once only when the restored state says registered; otherwise it
        // waits for notifyForeGroudChg to connect.
        if (mRegState == Reg_Reg) {
            mSocketIO.connect();
        }
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
        // The partial wake lock is held for the service's lifetime and released in onDestroy.
        wl = ((PowerManager) getApplicationContext().getSystemService(Context
                .POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, TAG);
        wl.acquire();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MLog.d(TAG, "onStartCommand() executed");
        // Each alarm start and each sticky restart comes through here, so a registered service
        // reconnects on every call.
        if (mRegState == Reg_Reg) {
            reConnect();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MLog.d(TAG, "onDestroy() executed");
        // The state is reset and persisted before the early return, so even a service that never
        // opened a socket records Reg_NONE.
        updateRegState(Reg_NONE);
        if (mSocketIO == null) {
            return;
        }
        mSocketIO.close();
        unregisterReceiver(mReceiver);
        wl.release();
    }

    /**
     * Fields are set and also persisted as JSON, the form onCreate reads back on its fallback
     * path.
     */
    public void setRegData(final long uid, final String accessToken, final
    String iid, CryptData cd) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.iid = iid;
        mCryptData = cd;
        MsgContent mc = new MsgContent();
        mc.setAccessToken(accessToken);
        mc.setUid(uid);
        mc.setIid(iid);
        String jsonStr = mGson.toJson(mc);
        mPreference.put(PREFERENCE_VCM_MSGCONTENT, jsonStr);
        String s = mGson.toJson(cd);
        mPreference.put(PREFERENCE_VCM_CRYPTDATA, s);
    }

    public void sendRegisterMsg() {
        MLog.d(TAG, "sendRegisterMsg() executed");
        MsgContent mc = new MsgContent();
        mc.setAccessToken(accessToken);
        mc.setUid(uid);
        mc.setIid(iid);
        String jStr = mGson.toJson(mc);

        if (!mIsRestore) {
            MLog.d(TAG, "send register");
            // The payload is the MsgContent JSON of token, uid and iid; MsgSocketIOClient.send
            // drops it unless connected.
            mSocketIO.send("register", jStr);
        } else {
            MLog.d(TAG, "send restore");
            mSocketIO.send("restore", jStr);
        }
        mIsRestore = false;
    }

    public void sendUnregisterMsg() {
        MLog.d(TAG, "sendUnregisterMsg() executed");
        MsgContent mc = new MsgContent();
        mc.setAccessToken(accessToken);
        mc.setUid(uid);
        mc.setIid(iid);
        mSocketIO.send("unregister", mGson.toJson(mc));
    }

    public void reConnect() {
        MLog.d(TAG, "reConnect() executed");
        // Nothing happens while the socket is connected or before any register result exists.
        if (mSocketIO.isConnected()) {
            MLog.d(TAG, "isConnected()==" + mSocketIO.isConnected());
            return;
        } else if (mRegResult == null) {
            MLog.d(TAG, "mRegResult == null");
            return;
        } else {
            // The old client is closed and replaced, and the new one opens the server URL from the
            // last register result, not SocketUri.
            mSocketIO.close();
            mSocketIO = null;
            mSocketIO = new MsgSocketIOClient(this);
            // If the result has no server URL, the new client is never opened, so it reports not
            // connected and connect does nothing.
            if (mRegResult.getVcmserver() != null) {
                mSocketIO.open(mRegResult.getVcmserver());
                mSocketIO.connect();
            }
        }
    }

    /**
     * The flag is stored first, so if the socket has to connect, onConnect reads it and sends
     * register or unregister to match.
     */
    public void notifyForeGroudChg(boolean bl) {
        mIsForeGround = bl;
        if (mSocketIO == null) {
            return;
        }
        if (mSocketIO.isConnected()) {
            if (mIsForeGround) {
                sendUnregisterMsg();
            } else {
                sendRegisterMsg();
            }
        }else {
            mSocketIO.connect();
        }
    }

    public void stopServer() {
        // Android destroys a started service only once no client is still bound to it.
        stopSelf();
    }

}
