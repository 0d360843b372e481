/*
 * Turns invitation share requests, arriving as JSON strings, into shares on social platforms. Most
 * platform methods parse an invitation-info bean, register its content, target URL and avatar
 * image through the inherited ShareUtils helpers, then call performShare. SMS and in-app sharing
 * instead start an activity directly. performShare defers the actual post through a Handler and,
 * on completion, notifies the stored callback and toggles the soft keyboard.
 */
package com.alvotro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import com.alibaba.fastjson.JSON;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.alvotro.entity.bean.H5Beans;
import com.alvotro.ui.activity.ShareGroupMessageActivity;

public class InvitationShareAdapter extends ShareUtils implements NormalShareAction {

    public InvitationShareAdapter(Activity act) {
        super(act);
    }

    @Override
    public void shareQQ(String json) {
        LogUtils.e("shareQQ",json);
        H5Beans.InvitionShareInfo bean = JSON.parseObject(json,H5Beans.InvitionShareInfo.class);
        // The title argument is passed as an empty string, and the avatar URL is wrapped by
        // createUMImage.
        addQQPlatform(bean.content,"",bean.targetUrl, createUMImage(bean.avatar,"web.app.example"));
        // No callback is given, so completion only runs the keyboard toggle.
        performShare(SHARE_MEDIA.QQ, null);
    }

    @Override
    public void shareWX(String json) {
        LogUtils.e("shareWX",json);
        H5Beans.InvitionShareInfo bean = JSON.parseObject(json,H5Beans.InvitionShareInfo.class);
        addWeixinPlatform(bean.content,"",bean.targetUrl, createUMImage(bean.avatar,"web.app.example"));
        performShare(SHARE_MEDIA.WEIXIN, null);
    }

    @Override
    public void shareMessage(String json) {
        LogUtils.i("shareMessage",json);
        H5Beans.InvitionShareInfo bean = JSON.parseObject(json,H5Beans.InvitionShareInfo.class);
        // The SMS body joins the content and the link. "smsto:" carries no number, so the user
        // picks the recipient.
        String body= bean.content+" ，邀请链接:"+bean.targetUrl;
        Uri uri = Uri.parse("smsto:");
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", body);
        mAct.startActivity(it);
    }

    @Override
    public void shareAlvotro(String json) {
        // The raw JSON is forwarded unparsed, marked as a text send with type 37.
        Intent intent=new Intent(mAct,ShareGroupMessageActivity.class);
        intent.putExtra("isTextSend",true);
        intent.putExtra("type",37);
        intent.putExtra("content",json);
        mAct.startActivity(intent);
    }

    @Override
    public void shareFriendGroup(String json) {
        LogUtils.e("pengyouquan",json);
        H5Beans.InvitionShareInfo bean = JSON.parseObject(json,H5Beans.InvitionShareInfo.class);
        addWeixinCircle(bean.content,"",bean.targetUrl, createUMImage(bean.avatar,"web.app.example"));
        performShare(SHARE_MEDIA.WEIXIN_CIRCLE, null);
    }

    @Override
    public void shareSinaWeibo(String json) {
        LogUtils.e("shareSinaWeibo",json);
        H5Beans.InvitionShareInfo bean = JSON.parseObject(json,H5Beans.InvitionShareInfo.class);
        // The Sina helper takes no title argument, unlike the QQ and WeChat helpers.
        addSinaPlatform(bean.content,bean.targetUrl, createUMImage(bean.avatar,"web.app.example"));
        performShare(SHARE_MEDIA.SINA, null);
    }

    @Override
    public void performShare(final SHARE_MEDIA platform, ShareCallback sc) {
        // The callback lives in a shared field, so each call replaces the one stored by any
        // earlier call.
        this.mShareCallback=sc;
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. post defers the share until the current message finishes.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mController.postShare(mAct, platform, new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                        if(null!=mShareCallback) {
                            mShareCallback.onComplete();
                        }
                        InputMethodManager imm = (InputMethodManager) mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // toggleSoftInput flips the keyboard's current state, and only when the
                        // input manager reports itself active.
                        if(imm.isActive()){
                            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                });
            }
        });
    }
}
