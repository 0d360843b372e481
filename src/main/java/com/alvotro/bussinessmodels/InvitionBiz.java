/*
 * Handles invitation flows: it opens the group an invitation points to, stores and reads pending
 * invitation codes through SharePreferenceManager, and routes server replies to a code-use
 * request. Pending codes live under the key "save_un_use_invition_code", either bare when no uid
 * is known or with the uid appended. The save methods write these keys, the get methods read them,
 * and the del methods clear them. Navigation methods start ChatActivity or PlainWebPageActivity
 * with FLAG_ACTIVITY_NEW_TASK, so a non-Activity Context can launch them.
 */
package com.alvotro.bussinessmodels;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alvotro.entity.Group;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.top;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.dialog.NormalDialog;
import com.alvotro.util.Callback;
import com.alvotro.util.LogUtils;
import com.alvotro.util.SharePreferenceManager;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.utils.StringUtil;

public class InvitionBiz {

	/**
	 * Chooses gid over id and ignores FRIEND invitations; for others it refreshes the group from
	 * the network, then stores it locally if needed, broadcasts and opens the chat.
	 */
	public static void gotoTargetTeam(final Context context, MessageBodyBean.UserInvition userInvition) {
		try {

			LogUtils.e("gotoTargetTeam","gotoTargetTeam");

			long finalGid = 0;

			// A null invitation returns here before any field is read, as does one with neither
			// gid nor id set.
			if ( userInvition == null || (userInvition.gid == 0 && userInvition.id== 0)) {
				return;
			}

			// gid wins when both are set: gid 12 with id 34 gives 12, and id is only a fallback.
			if (userInvition.gid != 0) {
				finalGid = userInvition.gid;
			} else if (0 != userInvition.id) {
				finalGid = userInvition.id;
			}

			// A missing type counts as non-FRIEND and opens the group; a "FRIEND" invitation does
			// nothing in this method.
			if (StringUtil.isNullOrEmpty(userInvition.type)
					|| !userInvition.type.equals("FRIEND")) {

				LogUtils.e("gotoTargetTeam gid: ",""+finalGid);

				// Copied into a final local so the anonymous callback can capture it.
				final long gid = finalGid;

				NJSWrapper.getSingleton().getController().updateGroupInfoFromNet(finalGid, new Callback<Group>() {
					@Override
					public void onCallback(final Group pValue) {

						// Looks up the group for the current uid; only a group not yet stored
						// locally is saved, marked as latest and updated, so an existing local
						// copy is left as it is.
						Group group = NJSWrapper.getSingleton().getController().getGroupInfo(NJSWrapper.getSingleton().getUid(), gid);
						if (group == null) {
							// Speaking permission is set to the inverse of the no-speaking flag.
							if (!pValue.isNoSpeaking()) {
								pValue.setSpeakingPermission(true);
							} else {
								pValue.setSpeakingPermission(false);
							}
							NJSWrapper.getSingleton().getController().saveGroup(pValue);
							NJSWrapper.getSingleton().getController().addLatestGroup(pValue.getGid());
							NJSWrapper.getSingleton().getController().updateGroupInfo(pValue);
						}

						// The broadcast and navigation run whether or not the group was new, and
						// they use the gid from the network result.
						Intent intentUpdate = new Intent();
						// 对应BroadcastReceiver中intentFilter的action
						intentUpdate.setAction("add_new_public_group");
						context.sendBroadcast(intentUpdate);

						Intent intent = new Intent(context,
								ChatActivity.class);
						intent.putExtra("gid", pValue.getGid());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);

						LogUtils.e("gotoTargetTeam","startActivity");
					}
				});
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Saves the typed code under the uid-suffixed key; a null field, a null context, uid 0 or an
	 * empty entry stores nothing.
	 */
	public static void registerSuccessSaveInvitionCode(EditText invitionCodeEditext, Context context, long uid){

		if(invitionCodeEditext == null || context == null || 0L == uid){
			return;
		}

		String invitionCode = invitionCodeEditext.getText().toString();

		if(!StringUtil.isNullOrEmpty(invitionCode)){
			SharePreferenceManager.getInstance(context).setValue("save_un_use_invition_code" +String.valueOf(uid),invitionCode);
		}
	}

	/**
	 * Uses the same uid-suffixed storage for a code passed as a string; an empty code, a null
	 * context or uid 0 stores nothing.
	 */
	public static void saveUnsuccessInvitionCode(String invitionCode, Context context, long uid){

		if(StringUtil.isNullOrEmpty(invitionCode) || context == null){
			return;
		}

		if(0L == uid){
			return;
		}

		if(!StringUtil.isNullOrEmpty(invitionCode)){
			SharePreferenceManager.getInstance(context).setValue("save_un_use_invition_code" +String.valueOf(uid),invitionCode);
		}
	}

	/**
	 * The bare key is first overwritten with an empty string, then removed.
	 */
	public static void delRegisterAndOutLinkUnsuccessSaveInvitionCode(Context context){
		SharePreferenceManager.getInstance(context).setValue("save_un_use_invition_code", "");
		SharePreferenceManager.getInstance(context).clearValue("save_un_use_invition_code");
	}

	/**
	 * Runs in the opposite order from the bare-key delete: the key is removed first, so the last
	 * write leaves it set to an empty string.
	 */
	public static void delHasUsedInvitionCode(Context context, long uid){
		SharePreferenceManager.getInstance(context).clearValue("save_un_use_invition_code" +String.valueOf(uid));
		SharePreferenceManager.getInstance(context).setValue("save_un_use_invition_code" +String.valueOf(uid),"");
	}

	/**
	 * Saves the typed code under the bare key, which holds a code when no uid is known.
	 */
	public static void registerUnsuccessSaveInvitionCode(EditText invitionCodeEditext, Context context){

		if(invitionCodeEditext == null || context == null){
			return;
		}

		String invitionCode = invitionCodeEditext.getText().toString();

		if(!StringUtil.isNullOrEmpty(invitionCode)){
			SharePreferenceManager.getInstance(context).setValue("save_un_use_invition_code",invitionCode);
		}
	}

	/**
	 * Saves a code passed as a string under the bare key; an empty code or a null context does
	 * nothing.
	 */
	public static void saveLoadFromOutInvitionCode(String invitionCode, Context context){

		if(!StringUtil.isNullOrEmpty(invitionCode)){
			if(context != null){
				SharePreferenceManager.getInstance(context).setValue("save_un_use_invition_code",invitionCode);
			}
		}
	}

	/**
	 * Broadcasts "has_invition_no_connection_task" through the application only while
	 * top.hasInvitionOnConnectTask is set and the application instance exists.
	 */
	public static void sendHasConnecteInvitonTask(){

		try {

			if(top.hasInvitionOnConnectTask){

				Intent intentUpdate = new Intent();
				// 对应BroadcastReceiver中intentFilter的action
				intentUpdate.setAction("has_invition_no_connection_task");

				Application application = AlvotroApplication.getInstance();
				if(application != null){
					application.sendBroadcast(intentUpdate);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads the bare key; a null context or an exception during the read returns an empty string.
	 */
	public static String getRegisterUnUseSaveInvitionCode(Context context){
		String registerUnusedInvitionCode = "";

		try {
			if(context == null){
				return registerUnusedInvitionCode;
			}

			registerUnusedInvitionCode = SharePreferenceManager.getInstance(context).getStringValue("save_un_use_invition_code");
		}catch (Exception e){
			e.printStackTrace();
		}

		return registerUnusedInvitionCode;
	}

	/**
	 * Reads the uid-suffixed key, so uid 42 reads "save_un_use_invition_code42"; uid 0 or a null
	 * context returns an empty string without reading.
	 */
	public static String getUnUseSaveInvitionCode(Context context, long uid){
		String unUsedInvitionCode = "";
		try {
			if(0L == uid || context == null){
				return unUsedInvitionCode;
			}

			unUsedInvitionCode = SharePreferenceManager.getInstance(context).getStringValue("save_un_use_invition_code" +uid);
		}catch (Exception e){
			e.printStackTrace();
		}

		return unUsedInvitionCode;
	}

	/**
	 * When err is null, 802 or 803 shows the add-team failure dialog, 800 shows the invalid-code
	 * dialog and 805 opens the chat; any other code, or a non-null err, does nothing.
	 */
	public static void dealWithUseInvitionCodeUnsuccessRequestData(Context mContext, Object err, Message data){

		try {
			// Code 801 opens the profile of the uid in the response when that uid is nonzero.
			if(err == null && data.getCode() == 801){
				MessageBodyBean.UseInvitionCodeRequest useInvitionCodeRequest = JSON.parseObject(data.getBody().toString(), MessageBodyBean.UseInvitionCodeRequest.class);

				if(useInvitionCodeRequest != null && useInvitionCodeRequest.uid != 0 ){
					goPersonalPage(mContext, useInvitionCodeRequest.uid, data.getCode());
				}

			}else if(err == null && (data.getCode() == 802
					|| data.getCode() == 803)) {
				NormalDialog.showDialog(mContext, R.string.add_team_unsuccess, R.string.i_konw);
			}else if(err == null && data.getCode() == 800){
				NormalDialog.showDialog(mContext, R.string.invition_code_invalide, R.string.i_konw);
			}else if(err == null && data.getCode() == 805){
				// For 805, the body's id field, not its uid, becomes the gid extra for
				// ChatActivity.
				MessageBodyBean.UseInvitionCodeRequest useInvitionCodeRequest = JSON.parseObject(data.getBody().toString(), MessageBodyBean.UseInvitionCodeRequest.class);

				Intent intent = new Intent(mContext,
						ChatActivity.class);
				intent.putExtra("gid", useInvitionCodeRequest.id);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Opens the settings page for uid with a relative URL; the extras mark that using a code
	 * failed and carry the reply code, such as 801.
	 */
	public static void goPersonalPage(Context context, long uid, int code){
		String url = "/mobile/html/setting.html?uid=" + uid;
		Intent intent = new Intent(context, PlainWebPageActivity.class);
		intent.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, url);
		intent.putExtra("show_use_invition_un_success",true);
		intent.putExtra("use_invition_un_success_type",code);
		// setFlags replaces all existing flags instead of adding to them, unlike addFlags above.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Unlike the other methods this is an instance method, so a caller needs an InvitionBiz
	 * object; it opens the personal page for getUid the same way.
	 */
	public void getPersonalDetailPage(final Context mContext, final long getUid){
		/**
		 * 修改个人信息详细介绍
		 */
		final String url = "/mobile/html/personal_page.html?uid=" + getUid;
		Intent intent = new Intent(mContext, PlainWebPageActivity.class);
		intent.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, url);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
