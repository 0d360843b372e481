/*
 * Runs the viewer-side actions of a live room as one lazily created singleton. It reports a
 * resource over HTTP and picks an AEC delay for the audio engine, taken from the server or from a
 * cached preference. It sends JSON messages built by MessageBodyBean through
 * NJSWrapper.emitToNode: comments, likes, link-mic requests, join and leave. Most replies are
 * parsed into OnLiveMessage and passed to the caller's Callback. It also maps a preview rectangle
 * from screen pixels into 640x360 video coordinates, swapping axes in portrait.
 */
package com.alvotro.bussinessmodels;

import android.content.Context;
import android.graphics.Rect;
import android.view.Display;

import com.alibaba.fastjson.JSONObject;
import com.alvotro.entity.LiveMessageType;
import com.alvotro.entity.NetworkState;
import com.alvotro.entity.bean.H5Beans;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.network.callbacks.HttpCallback;
import com.alvotro.network.request.RequestFailure;
import com.alvotro.network.request.AlvotroRequest;
import com.alvotro.network.request.VolleyRequest;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.top;
import com.alvotro.util.Callback;
import com.alvotro.util.LogUtils;
import com.alvotro.util.SharePreferenceManager;
import com.alvotro.util.ToastUtil;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.utils.NetWorkUtils;

public class WatcherBiz {
	/**
	 * volatile is required for the double-checked locking in getIns, so another thread never sees
	 * a reference to a half-built instance.
	 */
	private static volatile WatcherBiz ins;
	
	public static WatcherBiz getIns() {
		if (ins == null) {
			synchronized (WatcherBiz.class) {
				// The second check inside the lock stops two threads that both passed the outer
				// check from each creating an instance.
				if (ins == null) {
					ins = new WatcherBiz();
				}
			}
		}
		return ins;
	}
	
	
	/**
	 * 举报接口
	 * @param mContext
	 * @param uid
	 * @param rid
	 */
	public void reportResource(Context mContext , long uid , long rid){
		
		// On success the result is logged and a toast is shown; on failure it is only logged, and
		// the user sees nothing.
		AlvotroRequest.reportResource(VolleyRequest.getInstance(mContext), uid, rid, new HttpCallback<H5Beans.ReportResult>() {
			@Override
			public void onResponse(H5Beans.ReportResult response)
			{
				LogUtils.i( "onResponse", response.toString() );
				ToastUtil.ToastMessage( mContext, R.string.report_success );
			}

			@Override
			public void onFailure(RequestFailure failure, Exception ex)
			{
				LogUtils.i( "RequestFailure", failure.toString() );

			}
		});
		
	}
    /**
     * 初始化aec 延时 因为同一个型号的手机 延时基本相同  所以可以根据型号缓存这个值。若第一次获取失败会去缓存中读取。
     * @param mContext
     */
    public void initAecDelay(final Context mContext){
        //判断网络
        if (NetWorkUtils.getNetworkState(mContext) == NetworkState.NONE)
        {
            //去缓存读取
            int par = SharePreferenceManager.getInstance( mContext ).getIntValueForAec( "aec_delay" );
            // With no network only a positive cached delay is applied; any other stored value
            // falls back to -1.
            if (par > 0) {
                top.setAecDelay( par );
            }
            else
            {
                top.setAecDelay( -1);//如果大于0 就自己处理aec延时。
            }
        }
        else
        {
            // The device model name is the lookup key, so devices of the same model share one
            // delay value; the cache is written only on the success path below.
            AlvotroRequest.getAecDelayNum( VolleyRequest.getInstance( mContext ), AlvotroApplication.phoneName, new HttpCallback<H5Beans.AecDelay>() {
                @Override
                public void onResponse(H5Beans.AecDelay result)
                {
                    LogUtils.i( "onResponse", result.toString() );

                    // A null result leaves the engine's delay untouched, because no setAecDelay
                    // call is made on that path.
                    if (result != null)
                    {
                        if (result.aec_delay == null )
                        {

                            top.setAecDelay( -1 );//如果大于0 就自己处理aec延时。
                        }
                        else
                        {
                            String delay = result.aec_delay;
                            try
                            {
                                // Example: "120" applies 120 and caches it; "0" or "-5" applies -1
                                // and caches nothing; "abc" throws NumberFormatException and lands
                                // in the catch, which also applies -1.
                                int par = Integer.parseInt( delay );
                                if (par > 0)
                                {
                                    top.setAecDelay( par );
                                    //保存到缓存
                                    SharePreferenceManager.getInstance( mContext ).setValue("aec_delay", par );
                                }
                                else
                                {
                                    top.setAecDelay( -1);//如果大于0 就自己处理aec延时。
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();

                                top.setAecDelay( -1 );//异常 就设为-1

                            }
                        }
                    }

                }

                @Override
                public void onFailure(RequestFailure failure, Exception ex)
                {
                    LogUtils.i( "RequestFailure", failure.toString() );

                    //失败的话，去缓存取
                    int par = SharePreferenceManager.getInstance( mContext ).getIntValueForAec( "aec_delay" );
                    if (par > 0)
                    {
                        top.setAecDelay( par );
                    }
                    else
                    {
                        top.setAecDelay( -1 );//如果大于0 就自己处理aec延时。
                    }
                }
            });
        }
    }

	/**
	 * 发送评论
	 */
	public void sendCommentMessage(long uid , long rid, String commentText , long creatorUid , final Callback callback)
	{
		//评论消息：
		JSONObject jsonObj = MessageBodyBean.getSendLiveComment(uid, rid, commentText,0L, LiveMessageType.COMMENT);

		// Broadcasts the comment to the room as a COMMENT notification. If parsing the reply
		// throws, for example on a null body, the exception is printed and the callback is never
		// called.
		NJSWrapper.getSingleton().emitToNode( "send_resource_notification",jsonObj,new com.alvotro.njs.Callback()
		{
			@Override
			public void call(Object o, Message message)

			{
				try
				{
					MessageBodyBean.OnLiveMessage onLiveMessage = JSONObject.parseObject(
							message.getBody().toString(), MessageBodyBean.OnLiveMessage.class);

					if (callback != null && message != null && onLiveMessage != null)
					{
						callback.onCallback( onLiveMessage );
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
					
				}
				
			}
			
		});
		
		//无论成败记得评论发不发给我都无所谓的，主要是为了记日志什么的
		JSONObject jsonObj2 = MessageBodyBean.getAddResourceComment( rid, commentText, creatorUid);

		// A second, independent emit stores the comment with the creator's uid. It is sent right
		// away without waiting for the broadcast reply, and its reply is only logged.
		NJSWrapper.getSingleton().emitToNode( "add_resource_comment", jsonObj2, new com.alvotro.njs.Callback()
		{
			@Override
			public void call(Object o, Message message)
			{
				try
				{
					LogUtils.d( "add_resource_comment", message.getBody().toString());
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		} );
	}



	/**
	 * 收到　创建link 后的url　通知所以人
	 */
	public void sendHasCreateInteractionPlayUrl(final long uid, final long rid, String url, final Callback callback){
		JSONObject jsonObj = MessageBodyBean.getCreateInteractionPlayUrl(uid, rid,0L, url);

		NJSWrapper.getSingleton().emitToNode( "send_resource_notification",jsonObj,new com.alvotro.njs.Callback()
		{
			@Override
			public void call(Object o, Message message)

			{
				try
				{
					// Success needs both a null error object and code 200. Any other reply calls
					// the callback with null so the caller can tell it failed, but a parse
					// exception skips the callback entirely.
					if(o == null && message.getCode()==200) {

						MessageBodyBean.OnLiveMessage onLiveMessage = JSONObject.parseObject(
								message.getBody().toString(), MessageBodyBean.OnLiveMessage.class);

						if (callback != null && message != null && onLiveMessage != null) {
							callback.onCallback( onLiveMessage );
						}
					}else{
						if (callback != null ){
							callback.onCallback( null );
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();

				}

			}

		});
	}

	/**
	 * 观众发送　我要连麦请求
	 *
	 */
	public void sendWantInteractionMessage(final long uid, final long rid, final Callback callback){
		// Same request and reply handling as sendHasCreateInteractionPlayUrl, but the body asks
		// the host to start link-mic for this viewer.
		JSONObject jsonObj = MessageBodyBean.getSendStartInteraction(uid, rid, 0L);

		NJSWrapper.getSingleton().emitToNode( "send_resource_notification",jsonObj,new com.alvotro.njs.Callback()
		{
			@Override
			public void call(Object o, Message message)

			{
				try
				{
					if(o == null && message.getCode()==200) {

						MessageBodyBean.OnLiveMessage onLiveMessage = JSONObject.parseObject(
								message.getBody().toString(), MessageBodyBean.OnLiveMessage.class);

						if (callback != null && message != null && onLiveMessage != null) {
							callback.onCallback( onLiveMessage );
						}
					}else{
						if (callback != null ){
							callback.onCallback( null );
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();

				}

			}

		});
	}

	/**
	 * 　发送　停止连麦的消息
	 */
	public void sendWantDisConnectInteractionMessage(final long uid, final long rid, long toUid, final Callback callback){
		// toUid names the party whose link-mic session should end; replies are handled as in the
		// start request.
		JSONObject jsonObj = MessageBodyBean.getSendDisConnectInteraction(uid, rid, 0L, toUid);

		NJSWrapper.getSingleton().emitToNode( "send_resource_notification",jsonObj,new com.alvotro.njs.Callback()
		{
			@Override
			public void call(Object o, Message message)

			{
				try
				{
					if(o == null && message.getCode()==200) {

						MessageBodyBean.OnLiveMessage onLiveMessage = JSONObject.parseObject(
								message.getBody().toString(), MessageBodyBean.OnLiveMessage.class);

						if (callback != null && message != null && onLiveMessage != null) {
							callback.onCallback( onLiveMessage );
						}
					}else{
						if (callback != null ){
							callback.onCallback( null );
						}
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();

				}

			}

		});
	}


	/**
	 * 发送点赞消息
	 *
	 */
	public void sendLikes(long uid , long rid, String commentText , final Callback callback)
	{

		// Uses the same builder as a comment, with type LIKES; commentText travels as the like's
		// text. The reply is handled as in sendCommentMessage, with no code check.
		JSONObject jsonObj = MessageBodyBean.getSendLiveComment(uid, rid, commentText, 0L,LiveMessageType.LIKES);

		NJSWrapper.getSingleton().emitToNode( "send_resource_notification",jsonObj,new com.alvotro.njs.Callback()
		{
			@Override
			public void call(Object o, Message message)

			{
				try
				{
					MessageBodyBean.OnLiveMessage onLiveMessage = JSONObject.parseObject(
							message.getBody().toString(), MessageBodyBean.OnLiveMessage.class);

					if (callback != null && message != null && onLiveMessage != null)
					{
						callback.onCallback( onLiveMessage );
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();

				}

			}

		});

	}

	/**
	 * 离开房间并发送离开消息
	 */
	public void unJoinLive(Boolean join,long rid , final long uid){

		// The unregister body carries the room id and a type: 0 when join is true, 1 otherwise.
		// join is a boxed Boolean, so passing null throws NullPointerException on unboxing.
		JSONObject jsonBody = new JSONObject();
		jsonBody.put( "rid",rid );
		if (join) {
			jsonBody.put( "type",0 );
		}else {
			jsonBody.put( "type",1 );
		}
		NJSWrapper.getSingleton().emitToNode( "unregister_resource_notification", jsonBody, new NJSRequestCallback()
		{
			@Override
			public void call(Object err, Message msg) {
				// The "left" OUT notification is sent only after unregistering returns with no
				// error and code 200, so a failed unregister announces nothing.
				if(err==null && msg.getCode()==200){

					JSONObject jsonObj = MessageBodyBean.getSendLiveComment(uid, rid, "离开了", 0L,LiveMessageType.OUT);

					NJSWrapper.getSingleton().emitToNode( "send_resource_notification",jsonObj,new com.alvotro.njs.Callback()
					{
						@Override
						public void call(Object o, Message message)

						{
							LogUtils.e("SEND_RESOURCE_NOTIFICATION", message.getBody().toString());

						}

					});

				}
			}
		});

	}


	/** 不发消息 自己离开房间
	 */
	public void unJoinLiveNoSendMessage(Boolean join,long rid , final long uid, final com.alvotro.njs.Callback callback){

		JSONObject jsonBody = new JSONObject();
		jsonBody.put( "rid",rid );
		if (join) {
			jsonBody.put( "type",0 );
		}else {
			jsonBody.put( "type",1 );
		}
		NJSWrapper.getSingleton().emitToNode( "unregister_resource_notification", jsonBody, new NJSRequestCallback()
		{
			@Override
			public void call(Object err, Message msg) {
				if(err==null && msg.getCode()==200){
					// The caller's callback runs only on success and gets the unregister reply
					// itself. On failure nothing is called, and callback must not be null.
					callback.call( err,msg );
				}
			}
		});

	}
	



	/**
	 * Portrait input is delegated to getWatcherPreviewRectVertical; landscape scales the screen
	 * rectangle onto a 640x360 video frame, and the width is derived from the height.
	 */
	public Rect getWatcherPreviewRect(Rect preveiwRect , Display display , boolean ifPortrait)
	{
		Rect mComputeRect = preveiwRect;
		try {
			if (ifPortrait) {
				mComputeRect = getWatcherPreviewRectVertical(mComputeRect, display);
			} else {
				//横屏

				//根据在手机上的显示屏显示的位置 换算出在 video 上的位置。

				int defaultAlvotroHight = 360;
				int defaultAlvotroWith = 640;
				int top = preveiwRect.top;
				int left = preveiwRect.left;
				int right = preveiwRect.right;
				int bottom = preveiwRect.bottom;
				int screenWith = display.getWidth();  // 非正式的屏幕大小

				int screenHight = display.getHeight();
				// Example on a 1920x1080 screen with left 1440, top 720, bottom 1080: tarLeft 480,
				// tarTop 240, tarBottomTwo 360, height 120, width 120*16/9 = 213, so tarRightTwo
				// is 693.
				int tarLeft = left*defaultAlvotroWith/screenWith;
				int tarTop = top*defaultAlvotroHight/screenHight;
				int tarBottomTwo = bottom*defaultAlvotroHight/screenHight;
				// 宽度按 16:9 由高度推出
				int tarRightTwo = tarLeft + (tarBottomTwo - tarTop )*16/9;

				// Both sides are made even: an odd height loses one at the bottom, an odd width
				// gains one at the right. In the example, width 213 becomes 214, giving
				// (480,240,694,360).
				if((tarBottomTwo-tarTop)%2 ==1) {
					tarBottomTwo  = tarBottomTwo-1;
				}
				if((tarRightTwo-tarLeft)%2 ==1){
					tarRightTwo  = tarRightTwo+1;
				}
				mComputeRect = new Rect(tarLeft,tarTop,tarRightTwo,tarBottomTwo);
			}

		}catch (Exception e){
			e.printStackTrace();
			mComputeRect = null;
		}


		return mComputeRect;
	}

	/**
	 * Portrait mapping swaps axes: screen y scales onto the 640-wide video x, and screen x is
	 * mirrored (screenWith minus the coordinate) onto the 360-high video y. Width again comes from
	 * height at 16:9.
	 */
	public Rect getWatcherPreviewRectVertical(Rect preveiwRect , Display display){
			//竖屏
		// 上下颠倒
			int tarRightTwo;
			int defaultAlvotroHight = 640;
			int defaultAlvotroWith = 360;
			Rect match = null;
			try{
			int top = preveiwRect.top;
			int left = preveiwRect.left;
			int right = preveiwRect.right;
			int bottom = preveiwRect.bottom;
			int screenWith = display.getWidth();  // 非正式的屏幕大小
			int screenHight = display.getHeight();
			// tarRight and tarBottom from this first set are used only in the log line; tarLeftTow
			// repeats tarLeft.
			int tarLeft = top*defaultAlvotroHight/screenHight;
			int tarRight = bottom*defaultAlvotroHight/screenHight;
			int tarTop = (screenWith-right)*defaultAlvotroWith/screenWith;
			int tarBottom = (screenWith-left)*defaultAlvotroWith/screenWith;

			//左右翻转 上下颠倒
			int tarLeftTow= top*defaultAlvotroHight/screenHight;
			// Example on a 1080x1920 screen with left 720, top 0, right 1080, bottom 480:
			// tarTopTow 0, tarBottomTwo 120, tarLeftTow 0, tarRightTwo 0 + 120*16/9 = 213.
			int tarTopTow = (screenWith-right)*defaultAlvotroWith/screenWith;
			int tarBottomTwo = (screenWith-left)*defaultAlvotroWith/screenWith;
			tarRightTwo = tarLeft + (tarBottomTwo - tarTopTow )*16/9;


			// Unlike landscape, both odd sides grow by one here. In the example the width 213
			// becomes 214, giving (0,0,214,120).
			if((tarRightTwo - tarLeftTow)%2 ==1){
				tarRightTwo ++;
			}
			if((tarBottomTwo - tarTopTow)%2 ==1){
				tarBottomTwo ++;
			}

			LogUtils.d("Rect One",tarLeft+" "+tarTop+" "+tarRight+" "+tarBottom );
			LogUtils.d("Rect Tow",tarLeft+" "+tarTopTow+" "+tarRightTwo+" "+tarBottomTwo );

				match = new Rect(tarLeftTow,tarTopTow,tarRightTwo,tarBottomTwo);

			}catch (Exception e){
				e.printStackTrace();
			}
			return match;
	}



	/**
	 *  进入直播室的时候
	 */
	public void sendJoinLiveMessage(Long uid , long rid){
		// Announces the viewer's arrival with the text "来了" and type IN.
		JSONObject jsonObj = MessageBodyBean.getSendLiveComment(uid, rid, "来了", 0L,LiveMessageType.IN);

		NJSWrapper.getSingleton().emitToNode( "send_resource_notification",jsonObj,new com.alvotro.njs.Callback()
		{
			@Override
			public void call(Object o, Message message)
			{
				if (200 == message.getCode())
				{

				}
			}
		});
	}


	   /*
     * 加入一个直播间
     */
	public void joinLive(final long uid, final long rid, final Callback cbRegisterInfoListener,
	                     final Callback cbNewNotification, final boolean sendAddIn )
	{
		// Registration uses the uid held by NJSWrapper, not the uid parameter; that parameter only
		// goes into the join message sent from the third callback.
		NJSWrapper.getSingleton().getController().openResourceNotificationForHasResult(
				NJSWrapper.getSingleton().getUid(), rid, new com.alvotro.njs.Callback()
		{
			@Override
			public void call(Object err, Message msg)
			{
                try{
    				if (200 == msg.getCode())
    				{
    					if (null != cbRegisterInfoListener)
    					{
    						// Only the reply's "content" object is parsed, as MessageContent, and
    						// handed to the registration listener.
    						MessageBodyBean.MessageContent onLiveMessage = JSONObject.parseObject(
                                    msg.getBody().getJSONObject( "content" ).toString(),
                                            MessageBodyBean.MessageContent.class );

    						cbRegisterInfoListener.onCallback(onLiveMessage);
    					}
    				}
                }catch (Exception e){
                    e.printStackTrace();
					// A failure to parse the registration reply is reported to the listener as
					// null.
					cbRegisterInfoListener.onCallback(null);
                }
			}
		}, new com.alvotro.njs.Callback()
		{
			@Override
			public void call(Object err, Message msg)
			{
                // Each incoming notification is parsed whole as OnLiveMessage; replies without
                // code 200 are dropped silently.
                if (200 == msg.getCode())
				{
                    MessageBodyBean.OnLiveMessage onLiveMessage = JSONObject.parseObject(
                                            msg.getBody().toString(), MessageBodyBean.OnLiveMessage.class );

					if(cbNewNotification!=null){
					  cbNewNotification.onCallback(onLiveMessage);
					}
				}
			}
		}, new com.alvotro.njs.Callback()
		{
			@Override
			public void call(Object err, Message msg)
			{
				// The arrival message is sent only when sendAddIn is true, letting callers rejoin
				// without announcing themselves again.
				if(sendAddIn) {
					sendJoinLiveMessage(uid, rid);
				}

			}
		});
	}


}
