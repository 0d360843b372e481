/*
 * Lets a user type an invitation code and submit it. When the device is connected and the session
 * state is LOGIN, the code is emitted to the node service as "use_invite_code". The reply is
 * posted onto the Handler made in onCreate: a 200 reply opens the target team and closes the
 * screen, and any other result goes to InvitionBiz. Either way, stored codes are then cleared.
 * When offline or logged out, a dialog is shown and the code is saved under the current uid. On
 * creation, a saved unused code, if there is one, is offered for refilling the input.
 */
package com.alvotro.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.bussinessmodels.InvitionBiz;
import com.alvotro.bussinessmodels.AlvotroBiz;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.State;
import com.alvotro.ui.activity.base.BaseActivity;
import com.alvotro.ui.dialog.NormalDialog;
import com.alvotro.ui.dialog.TowItemDialog;
import com.alvotro.util.LogUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.utils.StringUtil;

public class AddInvitationActivity extends BaseActivity {
	Context mContext;
	EditText imputNum;
	private RelativeLayout back;
	private ImageView submit;
	Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setHasSelfTitle();
		super.onCreate(savedInstanceState);
		mContext = this;
		// Created on the UI thread, so the Runnables posted from the network callback run there,
		// where they can touch views and start activities.
		handler = new Handler();
		setContentView(R.layout.invitation_add_layout);

		imputNum = findViewById(R.id.invitation_code_imput);
		submit = findViewById(R.id.submit_iv);
		back = findViewById(R.id.back_rl);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);

				final String code = imputNum.getText().toString();
				// A blank input only shows a toast, and nothing is sent or saved.
				if (StringUtil.isNullOrEmpty(code)) {
					ToastUtil.ToastMessage(mContext, R.string.invitation_num_is_empty);
				} else {
					JSONObject use = MessageBodyBean.getUseInvitionJsonObj(code,1);
				
					State state = NJSWrapper.getSingleton().getSession().getState();
					// Both checks must pass. Connectivity with any session state other than LOGIN
					// takes the save-and-warn branch.
					if (AlvotroBiz.isConnected(mContext) && (state == State.LOGIN)) {
						NJSWrapper.getSingleton().emitToNode("use_invite_code", use, new NJSRequestCallback() {
							@Override
							public void call(Object err, Message data) {
								// Every reply, whether success or failure, is handled in a single
								// posted Runnable. The cleanup calls at its end therefore run
								// after either branch.
								handler.post(() -> {
									// err is tested first, so data.getCode() is only reached when
									// no error came back.
									if (err == null && data.getCode() == 200) {
										LogUtils.i("CREATE_INVITE_CODE:", data.getBody().toString());
										MessageBodyBean.UserInvition userInvition = JSON.parseObject(data.getBody().toString(),MessageBodyBean.UserInvition.class);
										InvitionBiz.gotoTargetTeam(mContext, userInvition);
										AddInvitationActivity.this.finish();
									} else {
										// 登入情况下输入邀请码失败，处理返回数据
										InvitionBiz.dealWithUseInvitionCodeUnsuccessRequestData(mContext, err, data);
									}
									//刪除使用过、未完成的邀请码
									InvitionBiz.delHasUsedInvitionCode(mContext,NJSWrapper.getSingleton().getUid());
									//刪除由注册、外链登入，未完成的纪录
									InvitionBiz.delRegisterAndOutLinkUnsuccessSaveInvitionCode(mContext);
								});
							}
						});
					} else {
						//未联网或未登入时，提示并保存邀请码
						NormalDialog.showDialog(mContext, R.string.connet_error, R.string.i_konw);
						// Saved under the current uid, which is the key getUnUseInvitionCode reads
						// it back with on a later visit.
						InvitionBiz.saveUnsuccessInvitionCode(code, mContext,NJSWrapper.getSingleton().getUid());
					}
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSEventTrace.onClickEvent(v);
				AddInvitationActivity.this.finish();
			}
		});
		// Called after the views are bound, because the confirm button of the dialog writes into
		// imputNum.
		getUnUseInvitionCode();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The back key finishes the activity and returns true, so the event counts as consumed. Every
	 * other key goes to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuper = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AddInvitationActivity.this.finish();
			isSuper = true;
		}
		else {
			isSuper = super.onKeyDown(keyCode, event);
		}
		return isSuper;
	}

	/**
	 * 获取未使用过的邀请码,显示提示框
	 */
	public void getUnUseInvitionCode() {
		// The code stored for the current uid is read here. A null or empty value shows no dialog.
		final String code = InvitionBiz.getUnUseSaveInvitionCode(mContext,NJSWrapper.getSingleton().getUid());
		if (!StringUtil.isNullOrEmpty(code)) {
			TowItemDialog.showDialog(mContext, R.string.need_you_add_the_team_again, R.string.add_in, R.string.cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					if (!StringUtil.isNullOrEmpty(code)) {
						imputNum.setText(code);
					}
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					NBSEventTrace.onClickEvent(v);
					// Cancel drops the stored code for this uid and leaves the input untouched.
					InvitionBiz.delHasUsedInvitionCode(mContext,NJSWrapper.getSingleton().getUid());
				}
			});

		}
	}
}
