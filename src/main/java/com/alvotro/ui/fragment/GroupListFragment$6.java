/*
 * Receives the reply to an NJS request, logs its body on the delivering thread and handles it on
 * the fragment's mHandler. A reply with no error and code 200 has its body parsed into a
 * MessageBodyBean.UserInvition and passed to InvitionBiz.gotoTargetTeam. Any other reply goes to
 * InvitionBiz's unsuccess handler.
 */
package com.alvotro.ui.fragment;

import com.alibaba.fastjson.JSON;
import com.alvotro.bussinessmodels.InvitionBiz;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.util.LogUtils;

class GroupListFragment$6 extends NJSRequestCallback {
    final /* synthetic */ GroupListFragment this$0;

    GroupListFragment$6(GroupListFragment this$0) {
        this.this$0 = this$0;
    }

    public void call(Object err, Message message) {
        // Logs the message body before any error check; a missing message or body is logged as
        // null.
        LogUtils.i("USE_INVITE_CODE_INFO:", String.valueOf(message == null ? null : message.getBody()));
        this.this$0.mHandler.post(GroupListFragment$6$$Lambda$1.lambdaFactory$(this, err, message));
    }

    final /* synthetic */ void lambda$call$280(Object err, Message message) {
        // When err is null, message must be non-null here, because getCode is called on it
        // directly.
        if (err != null || message.getCode() != 200) {
            InvitionBiz.dealWithUseInvitionCodeUnsuccessRequestData(this.this$0.getContext(), err, message);
        } else {
            LogUtils.i("CREATE_INVITE_CODE:", message.getBody().toString());
            // The body is turned into a string and parsed again by fastjson into the UserInvition
            // bean.
            InvitionBiz.gotoTargetTeam(this.this$0.getContext(), (MessageBodyBean.UserInvition) JSON.parseObject(message.getBody().toString(), MessageBodyBean.UserInvition.class));
        }
        // Both InvitionBiz cleanup calls run after success and failure alike, using the uid from
        // the NJSWrapper singleton.
        InvitionBiz.delHasUsedInvitionCode(this.this$0.getContext(), NJSWrapper.getSingleton().getUid());
        InvitionBiz.delRegisterAndOutLinkUnsuccessSaveInvitionCode(this.this$0.getContext());
    }
}
