/*
 * Encodes and decodes text signaling commands for an interactive session. SendCommand turns a
 * command code and JSON fields into a string that starts with "*#HD#*", then a two-letter code and
 * query-like parameters, and passes it to the application's IInteractComm. onRecvSignaling parses
 * such strings back, rebuilds the fields with makeJson and reports the command code to
 * IInteractCmdCB. On sending, "&" in nicknames is written as "%26", and it is restored on receipt
 * so it cannot break the field split.
 */
package com.alvotro.av.utils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractCmd implements SignalingCallback {
	// シグナリングはcallbackを使用して、より便利に発信することができます。

	private IInteractCmdCB mINotify = null;
	private final String HDCODE;
	
    public InteractCmd(IInteractCmdCB callback) {
    	HDCODE = "*#HD#*";
    	mINotify = callback;
    }
    
    /**
     * BEGIN and END carry no fields, so jsonInfo is not parsed for them. If parsing fails, the
     * fields stay null and are sent as the text "null". For ACCEPT with
     * {"uid":"12","nickname":"A&B"} the result is "*#HD#*HA?uid=12&nickname=A%26B".
     */
    public void SendCommand(int cmd, String jsonInfo, IInteractComm sendIMsg, SendResultCallback callback) {
    	String uid = null, nickname = null, url = null;
    	
    	if (cmd != 0 && cmd != 1) {
	    	try {
				JSONObject jsonObj = NBSJSONObjectInstrumentation.init(jsonInfo);
				if (jsonObj.has("uid"))
					uid = jsonObj.getString("uid");
				
				if (jsonObj.has("nickname")) {
					nickname = jsonObj.getString("nickname");
					nickname = nickname.replaceAll("&", "%26");
				}
				
				if (jsonObj.has("url"))
					url = jsonObj.getString("url");
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	
    	String sendCmd = null;
    	
        switch (cmd) {
            case InteractCmdType.INTERACT_BEGIN: // INTERACT_BEGIN
            	sendCmd = "*#HD#*HB";
                break;

            case InteractCmdType.INTERACT_END: // INTERACT_END
            	sendCmd = "*#HD#*HE";
                break;

            case InteractCmdType.INTERACT_ACCEPT: // INTERACT_ACCEPT
            	sendCmd = "*#HD#*HA?uid=" + uid + "&nickname=" + nickname;
                break;

            case InteractCmdType.INTERACT_REFUSE: // INTERACT_REFUSE
            	sendCmd = "*#HD#*HR?uid=" + uid + "&nickname=" + nickname;
                break;
                
            case InteractCmdType.INTERACT_TERMINATE: // INTERACT_TERMINATE
            	sendCmd = "*#HD#*HT?uid=" + uid + "&nickname=" + nickname;
                break;
                
            case InteractCmdType.INTERACT_CONNECT: // INTERACT_CONNECT
            	sendCmd = "*#HD#*PC?url=" + url + "&uid=" + uid + "&nickname=" + nickname;
                break;
                
            case InteractCmdType.INTERACT_DISCONNECT: // INTERACT_DISCONNECT
            	sendCmd = "*#HD#*PD?url=" + url + "&uid=" + uid + "&nickname=" + nickname;
                break;
            default:
                break;
        }
        
        // Codes outside 0..6, such as INTERACT_UNKNOWN, send nothing and the callback is never
        // invoked.
        if (sendCmd != null)
        	sendIMsg.sendSignaling(sendCmd, null, callback);
    }
    
    @Override
    public void onRecvSignaling(final String uids_csv) {
    	// Strings without either prefix are ignored. For example,
    	// "*#HD#*PC?url=u&uid=12&nickname=A%26B" yields url "u", uid "12", nickname "A&B" and
    	// CONNECT.
    	if (uids_csv.startsWith("*#HD#*P")) {
			String strSubCmd = uids_csv.substring("*#HD#*".length()); 
			// PC and PD prefixes have the same length, so "PC?url=".length() serves as the offset
			// for both.
			if (strSubCmd.startsWith("PC?url=") || strSubCmd.startsWith("PD?url=")) {
				int idx1_uid, idx1_nickname;
				
				// Returns silently if "&uid=" is missing or the url would be empty.
				if ((idx1_uid = strSubCmd.indexOf("&uid=")) <= "PC?url=".length())
					return;
				
				String uid = null, nickname = null, url = null;
				
				url = strSubCmd.substring("PC?url=".length(), idx1_uid);
				
				idx1_nickname = strSubCmd.indexOf("&nickname=");
				// Also rejects a missing nickname field or an empty uid.
				if (idx1_nickname <= idx1_uid + "&uid=".length())
					return;
				
				uid = strSubCmd.substring(strSubCmd.indexOf("&uid=") + "&uid=".length(), idx1_nickname);
				
				nickname = strSubCmd.substring(strSubCmd.indexOf("&nickname=") + "&nickname=".length());
				// Anything after a later "&" in the nickname is dropped as an extra field.
				if (nickname.indexOf("&") > 0)
					nickname = nickname.substring(0, nickname.indexOf("&"));
				
				nickname = nickname.replaceAll("%26", "&");
				
				if (strSubCmd.charAt(1) == 'C')
					mINotify.onRecvCommand(InteractCmdType.INTERACT_CONNECT, makeJson(uid, nickname, url));
				else if (strSubCmd.charAt(1) == 'D')
					mINotify.onRecvCommand(InteractCmdType.INTERACT_DISCONNECT, makeJson(uid, nickname, url));
			}
		} else if (uids_csv.startsWith("*#HD#*H")) {
			String strSubCmd = uids_csv.substring("*#HD#*".length()); 
			
			if (strSubCmd.startsWith("HB")) {
				mINotify.onRecvCommand(InteractCmdType.INTERACT_BEGIN, null);
				return;
			} else if (strSubCmd.startsWith("HE")) {
				mINotify.onRecvCommand(InteractCmdType.INTERACT_END, null);
				return;
			} else if (strSubCmd.startsWith("HA?uid=") || strSubCmd.startsWith("HR?uid=") || strSubCmd.startsWith("HT?uid=")) {
				int idx1_nickname;
				
				// An empty uid or a missing nickname field drops the message.
				if ((idx1_nickname = strSubCmd.indexOf("&nickname=")) <= "HA?uid=".length())
					return;
				
				String uid = null, nickname = null;
				
				uid = strSubCmd.substring("HA?uid=".length(), idx1_nickname);
				nickname = strSubCmd.substring(strSubCmd.indexOf("&nickname=") + "&nickname=".length());
				
				if (nickname.indexOf("&") > 0)
					nickname = nickname.substring(0, nickname.indexOf("&"));
				
				nickname = nickname.replaceAll("%26", "&");
				
				// Only HA, HR and HT reach this point, so anything that is not A or R is
				// TERMINATE.
				if (strSubCmd.charAt(1) == 'A')
					mINotify.onRecvCommand(InteractCmdType.INTERACT_ACCEPT, makeJson(uid, nickname, null));
				else if (strSubCmd.charAt(1) == 'R')
					mINotify.onRecvCommand(InteractCmdType.INTERACT_REFUSE, makeJson(uid, nickname, null));
				else
					mINotify.onRecvCommand(InteractCmdType.INTERACT_TERMINATE, makeJson(uid, nickname, null));
			}
		}
	}
    
    /**
     * Only non-null arguments become keys. makeJson("12","A&B",null) gives a JSON object with just
     * uid and nickname.
     */
    public static String makeJson(String in_uid, String in_nickname, String in_url) {
		JSONObject json = new JSONObject();
		
		try {
			if (in_url != null)
				json.put("url", in_url);
			
			if (in_uid != null)
				json.put("uid", in_uid);
			
			if (in_nickname != null)
				json.put("nickname", in_nickname);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
		return NBSJSONObjectInstrumentation.toString(json);
	}

    /**
     * Values 0 to 6 are the codes SendCommand and onRecvSignaling handle.
     */
    public class InteractCmdType {
    	public static final int INTERACT_UNKNOWN    = 7;
        public static final int INTERACT_BEGIN      = 0;
        public static final int INTERACT_END        = 1;
        public static final int INTERACT_ACCEPT     = 2;
        public static final int INTERACT_REFUSE     = 3;
        public static final int INTERACT_TERMINATE	= 4;
        public static final int INTERACT_CONNECT	= 5;
        public static final int INTERACT_DISCONNECT	= 6;
    }
    
    /**
     * SendCommand always passes null as hint. Because InteractCmd implements SignalingCallback, it
     * can be registered through setSignalingCallback to receive incoming strings.
     */
    public interface IInteractComm { // アプリケーション層で実装
		public void sendSignaling(String cmd, String hint, SendResultCallback callback);
		public void setSignalingCallback(SignalingCallback msgCallback);
	}
    
    public interface SendResultCallback {
    	public void onSendResult(String strResult);
    }

    /**
     * Receives a decoded command code and either null or the JSON text from makeJson.
     */
    public interface IInteractCmdCB {// アプリケーション層で実装
    	public void onRecvCommand(int cmd, String jsonInfo);
    }

}
