/*
 * Runs the live-broadcast side of the app through one shared instance: publishing a new live
 * resource, changing its orientation, stopping it, and the server calls, share actions and styled
 * labels that the live and watcher screens use. createLiveSource hands off to CreateResource,
 * which registers the resource in top.resourceList under its stream URL and attaches it to the
 * pending NetRequest for the live id. updateDirection and stopLive later find that same state by
 * URL and live id. A stop that arrives before the URL is registered is parked in top.waitingStop.
 * Most other methods emit a named event through NJSWrapper and pass the parsed reply to a caller's
 * callback.
 */
package com.alvotro.bussinessmodels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.alvotro.av.media.MediaEngine;
import com.alvotro.av.upload.RefreshLiveStopProgressCallback;
import com.alvotro.av.upload.UploadService;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.entity.LiveInfo;
import com.alvotro.entity.LiveStatus;
import com.alvotro.entity.NetRequest;
import com.alvotro.entity.Resource;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.ResCallback;
import com.alvotro.njs.top;
import com.alvotro.ui.activity.NewPlayerActivity;
import com.alvotro.ui.activity.PlayerActivity;
import com.alvotro.ui.activity.WatcherActivity;
import com.alvotro.ui.activity.WebPageActivity;
import com.alvotro.util.Callback;
import com.alvotro.util.LogUtils;
import com.alvotro.util.ShareData;
import com.alvotro.util.ShareToGroupFrag;
import com.alvotro.util.ShareUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.util.ToastUtil;
import com.alvotro.util.TowObjCallback;
import com.alvotro.util.UploadNotifycation;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.data.UploadResult;
import com.alvotro.vcloud.ui.data.UploadUrlData;
import com.alvotro.vcloud.utils.NetWorkUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LiveBiz {

    /**
     * Holds the single shared instance that getIns creates and returns; it is volatile so that a
     * thread reading it without the lock sees a fully built object.
     */
    private static volatile LiveBiz ins=null;

    /**
     * The first call creates the instance under the class lock, and later calls return the stored
     * reference without taking the lock.
     */
    public static LiveBiz getIns() {
        if(ins==null){
            synchronized (LiveBiz.class){
                ins=new LiveBiz();
            }
        }
        return ins;
    }

    public String getUploadServerUrl(UploadUrlData uploadUrlData) {
        String url = ConfigurationFactory.getConfiguration().getUploadServer();
        try {
            if (uploadUrlData != null) {
                url = "http://" + uploadUrlData.getServer() + ":" + uploadUrlData.getPort() + "/";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Builds a callback for the media engine that posts a system notification about upload state,
     * but only while the app is in the background.
     */
    public MediaEngine.IMediaEngineClosedCallback getAppFinishedUploadCallback(){
        return new MediaEngine.IMediaEngineClosedCallback() {
            // tagTime starts when the callback is created, so the first progress notification can
            // appear only after more than 1000 ms have passed since then.
            private long tagTime = System.currentTimeMillis();
            @Override
            public void OnRefreshProgress(long task_id, final long total_size, final long uploaded_size) {
                long curTime = System.currentTimeMillis();
                // Limits progress notifications to at most one per second for each callback
                // instance. A tick arriving 400 ms after the previous one is ignored and does not
                // reset tagTime.
                if (curTime - tagTime > 1000) {
                    tagTime = curTime;
                    if (!Utils.isAppOnForeground()) {
                            UploadNotifycation.notify("您的直播数据未传完", true);
                    }
                }
            }

            @Override
            public void OnTaskFinished(long task_id){
                if (!Utils.isAppOnForeground()) {
                    UploadNotifycation.notify("您的直播数据已传完", true);
                }
            }
        };
    }

    /**
     * Emits "send_resource_notification" with a body built from the two user ids and the resource
     * id. On a 200 reply the callback receives the parsed OnLiveMessage; on any error or other
     * code it receives null.
     */
    public void sendReceiveInteractionMessage(long uid,long rid,long tarUid,final Callback callback){
        JSONObject message = MessageBodyBean.getSendAcceptInteraction(uid,rid,tarUid);
        NJSWrapper.getSingleton().emitToNode("send_resource_notification", message, new com.alvotro.njs.Callback() {
            @Override
            public void call(Object err, Message data) {
                try {
                    // If err is null but data is null, the exception is caught below and the
                    // callback is never invoked. The same happens if parsing throws.
                    if (err == null && data.getCode() == 200) {
                        MessageBodyBean.OnLiveMessage onLiveMessage = JSONObject.parseObject(data.getBody().toString(),
                                MessageBodyBean.OnLiveMessage.class);
                        // A body that parses to null produces no callback at all, so callers
                        // cannot rely on always hearing back.
                        if (callback != null && onLiveMessage != null) {
                            if (onLiveMessage != null) {
                                callback.onCallback(onLiveMessage);
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onCallback(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Registers the result callback in top.resourceSendingSuccess under liveId before building the
     * request, so a reply that arrives during sending can find it. groups must not be null,
     * because it is iterated here before CreateResource's null fallback is reached.
     */
    public boolean createLiveSource(String url, int liveId, String title, List<String> tags, List<Group> groups, String content, ResCallback callback,int direction,int disableInteract) {
        top.resourceSendingSuccess.put(liveId, callback);
        List<Long> groupsString = new ArrayList<>();
        for(Group group : groups){
            groupsString.add(group.getGid());
        }
        return CreateResource(url, liveId, title, tags, groupsString, content,direction,disableInteract);
    }

    /**
     * Builds a matching Resource and ChatMessage for the live stream, registers them, and sends
     * the request immediately if the connection has finished syncing. Returns false only for a
     * blank URL, and in that case it also drops the pending request for liveId.
     */
    private static boolean CreateResource(String url, int liveId, String title, List<String> tags, List<Long> gids, String shortContent,int ifPortrait,int disableInteract) {
        Log.e("live", "CreateResource...>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.e("live", "CreateResource...liveId is :" + liveId);
        if (url == null || url.trim().isEmpty()) {
            Log.e("live", "CreateResource url is null");
            top.sendingBoxManager.removeNetRequest(liveId);
            return false;
        }

        // Replaces null lists with empty ones so the setters below never receive null.
        if (tags == null) tags = Collections.emptyList();
        if (gids == null) gids = Collections.emptyList();
        Resource resource = new Resource();

        resource.setResourceType(7);
        // An empty title falls back to the session user's nickname followed by a fixed suffix. The
        // ChatMessage below uses the same rule through an inverted test.
        resource.setTitle(StringUtils.isNotEmpty(title) ? title : NJSWrapper.getSingleton().getSession().getUser().getNickname() + "发起的直播");
        resource.setShortContent((shortContent != null) ? shortContent : "");
        resource.setContent(url);
        resource.setLink(url);
        resource.setDisableInteract(disableInteract);
        // Only ifPortrait == 1 gives 480 wide by 640 high; every other value, including 0 and
        // negatives, gives 640 by 480. The message below repeats the same choice.
        if(ifPortrait==1) {
            resource.setWidth(480);
            resource.setHeight(640);
        }else{
            resource.setWidth(640);
            resource.setHeight(480);
        }
        resource.setTag(1);
        resource.setLiveUrl(url);
        resource.setGids(gids);
        resource.setTags(tags);
        resource.setFileSize(0);
        resource.setResourceType(7);

        // The ChatMessage copies the resource's title, content, link, size, tag and type 7, and
        // adds creator details taken from NJSWrapper's current user.
        ChatMessage message = new ChatMessage();
        message.setResourceType(7);
        message.setTitle(!StringUtils.isNotEmpty(title) ? NJSWrapper.getSingleton().getSession().getUser().getNickname() + "发起的直播" : title);
        message.setShortContent((shortContent == null) ? "" : shortContent);
        message.setContent(url);
        ChatMessage.Creator creator = new ChatMessage.Creator();
        creator.setAvatar(NJSWrapper.getSingleton().getUser().getAvatar());
        creator.setNickname(NJSWrapper.getSingleton().getUser().getNickname());
        creator.setUid(NJSWrapper.getSingleton().getUser().getUid());
        message.setCreator(creator);
        message.setLink(url);

        if(ifPortrait==1) {
            message.setWidth(480);
            message.setHeight(640);
        }else{
            message.setWidth(640);
            message.setHeight(480);
        }
        message.setTag(1);
        message.setTags(tags);
        message.setFileSize(0);
        message.setResourceType(7);
        message.setType(5);

        // Keys the list entry by stream URL. updateDirection and stopLive look it up by that same
        // URL, and a second call with the same URL replaces the earlier entry.
        top.ResourceListItem resourceListItem = new top.ResourceListItem();
        resourceListItem.res = resource;
        resourceListItem.tag = 1;
        resourceListItem.file_size = 0;
        top.resourceList.put(url, resourceListItem);
        // Assumes a NetRequest for liveId already exists in the sending box; without one,
        // setMessage below throws.
        NetRequest request = top.sendingBoxManager.getNetRequest(liveId);

        request.setMessage(message);
        request.setResource(resource);
        // Links the list entry to the request's id, then saves the updated request so the stored
        // copy carries the message and resource.
        top.resourceList.get(url).requestKey = request.getId();
        top.sendingBoxManager.updateNetRequest(request);

        // When sync is not complete, the request is only stored and is not sent from here.
        if (NJSWrapper.getSingleton().syncCompleted()) {
            top.netRequestProcessor.startSendingSingle(request, (err, data) -> {
                // Retries only on a reply whose code is neither 200 nor 403. A null reply and a
                // 403 are both left alone. For example, with a retry limit of 3, the first and
                // second failures re-queue the request and the third does not.
                if (data != null && data.getCode() != 200 && data.getCode() != 403) {
                    request.setFailCount(request.getFailCount() + 1);
                    if (request.getFailCount() < top.getNetRequestRetryTimes(request)) {
                        // Removes the request and sends it again so it is queued afresh, then
                        // clears the processing flag so the processor will pick it up.
                        top.sendingBoxManager.removeNetRequest(request);

                        top.sendingBoxManager.sendNetRequest(request);
                        request.setBeingProcessed(false);
                    }
                    // Restarts general sending after any counted failure, whether or not the
                    // request was re-queued.
                    top.netRequestProcessor.startSending();
                }
            });
        }

        return true;
    }

    /**
     * Writes the new orientation as a string, for example 1 becomes "1", into both the registered
     * list entry and the pending request, then saves the request. Either one may be missing; the
     * missing one is skipped.
     */
    public void updateDirection(String url, int liveId, int direction){
        top.ResourceListItem resourceListItem = top.resourceList.get(url);
        if(resourceListItem != null){
            resourceListItem.res.setScreenMode(direction+"");
        }
        NetRequest request = top.sendingBoxManager.getNetRequest(liveId);
        if(request != null){
            request.getResource().setScreenMode(direction+"");
            top.sendingBoxManager.updateNetRequest(request);
        }
    }

    /**
     * Passes the user name through StringUtils.stringSplitByte with a limit of 8 and appends the
     * localized default-title suffix. If that throws, it returns the full user name plus a fixed
     * suffix.
     */
    public String getDefaultLiveTitle(Context context,String userName){
        String s  ;
        try{
            s = StringUtils.stringSplitByte(userName,8)+context.getResources().getString(R.string.start_live_default_title);
        }catch (Exception e){
            e.printStackTrace();
            s = userName + "的直播";
        }
        return s;
    }

    /**
     * Formats milliseconds as HH:MM:SS with two digits per field. For example, 3,723,000 ms gives
     * 1 h, 2 min, 3 s, which prints as "01:02:03".
     */
    public String showTimeCount(long time){
        String s;
        // A value of 100 hours or more would need a third hour digit, so it returns "00:00:00"
        // instead.
        if(time>=100*60*60*1000l){
            s = "00:00:00";
        }
        else{
            long hourc = time/(1000*60*60);
            // Prefixes "0" and keeps the last two characters to pad each field. Hour 7 becomes
            // "07" and 12 stays "12".
            String hour = "0"+hourc;
            hour = hour.substring(hour.length()-2,hour.length());
            long minuec = (time-1000*60*60*hourc)/(1000*60);
            String minue = "0"+minuec;
            minue = minue.substring(minue.length()-2,minue.length());
            // Seconds are what remains after removing whole hours and minutes, using integer
            // division. The leftover milliseconds are dropped, so 59,999 ms shows as "00:00:59".
            long secc = (time-1000*60*60*hourc-minuec*1000*60)/1000;
            String sec = "0"+secc;
            sec = sec.substring(sec.length()-2,sec.length());
            s = hour+":"+minue+":"+sec;
        }
        return s;
    }

    /**
     * Places num between a fixed prefix and a fixed suffix to build the pending-interaction label.
     */
    public String wantInteractionLiveTitle(int num){
        StringBuffer result = new StringBuffer("有");
        result.append(num).append("人想要连线");
        return result.toString();
    }

    /**
     * Returns a random (version 4) UUID in its 36-character text form, so each call gives a new
     * value.
     */
    public String getMyUUID(){
        UUID uuid= UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Builds the share payload for a live stream. The media URL is the configured share URL
     * followed by playUrl and "&rid=". For example, base "B", playUrl "p" and rid 42 give
     * "Bp&rid=42". Returns null if anything throws.
     */
    public ShareData getShareData(String playUrl,long rid,String title,List<Group> groups,String screenShotLink){
        ShareData data;
        try {
            String shareUrl = ConfigurationFactory.getConfiguration().getShareUrl() + playUrl + "&rid=" + rid;
            data = new ShareData();
            data.mediaUrl = shareUrl;
            data.type = 7;
            data.content = "视介";
            data.title = title;
            // The screenshot link is set only when it is non-empty; otherwise ShareData keeps its
            // own default.
            if(!StringUtils.isNullOrEmpty(screenShotLink)) {
                data.screenshotLink = screenShotLink;
            }
            data.thumbUrl = "http://static.media.example/img/home_web/welcome_icon.png";
            data.rid = rid;
            data.groupList = groups;
        }
        catch (Exception e){
            data = null;
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Maps groups to their ids. A null or empty list returns null rather than an empty list, so
     * callers must check for null.
     */
    public List<Long> getGroupIdsFromGroups(List<Group> groups){
        List<Long> result;
        if(groups==null || groups.size()==0) result=null;
        else {
            result =new ArrayList<>();
            for(Group group : groups){
                result.add(group.getGid());
            }
        }
        return result;
    }

    /**
     * Disables clickView until the server replies so repeated taps cannot send overlapping like or
     * unlike requests. success and unsuccess must both be non-null.
     */
    public void likesLive(final boolean isLike, final long uid, final long rid, final View clickView, final Callback success, final Callback unsuccess) {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("rid", rid);
        jsonBody.put("uid", uid);
        jsonBody.put("thumb_type", 0);
        jsonBody.put("resource_type", 7);
        jsonBody.put("add_time", System.currentTimeMillis());
        // isLike chooses the event: true adds a thumb and false deletes it. The body always
        // carries type 7 and the current time.
        String s = isLike ? "add_resource_thumb" : "delete_resource_thumb";
        clickView.setClickable(false);
        NJSWrapper.getSingleton().emitToNode(s, jsonBody, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                // Sends the like notice to the room as soon as any reply arrives, before the
                // result is checked. It uses the session uid rather than the uid parameter.
                if (isLike) {
                    WatcherBiz.getIns().sendLikes(NJSWrapper.getSingleton().getUid(), rid, "点赞了", null);
                }
                if (err != null || data.getCode() != 200) {
                    // On failure the callback receives data as given, which may be null when err
                    // is set.
                    unsuccess.onCallback(data);
                } else {
                    success.onCallback(data);
                }
                clickView.setClickable(true);
            }
        });
    }

    /**
     * Parses bitMap's text as a JSON UploadResult and uses its message as the thumbnail URL before
     * sharing. This overload goes through doShareForLiveAndWatchLive with the handler.
     */
    public void doShotScreenShare(ShareData shareData, int platform, Object bitMap, Activity context, ViewGroup parentView, Handler handler){
        try {
            // Any parse failure, including a null bitMap, is caught, and in that case nothing is
            // shared.
            UploadResult re = JSON.parseObject(bitMap.toString(), UploadResult.class);
            shareData.thumbUrl = re.getMessage();
            doShareForLiveAndWatchLive(shareData, platform, context, parentView, handler);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same as the handler overload, but shares through the four-argument doShare.
     */
    public void doShotScreenShare(ShareData shareData, int platform, Object bitMap, Activity context, ViewGroup parentView){
        try {
            UploadResult re = JSON.parseObject(bitMap.toString(), UploadResult.class);
            shareData.thumbUrl = re.getMessage();
            doShare(shareData, platform, context, parentView);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the share content, then picks a target by id: 0 is group share, which needs a logged-in
     * user, 1 through 5 are the SHARE_MEDIA targets below, and any other id only sets the content.
     */
    public void doShare(ShareData sd, long id, Activity context, ViewGroup parentView) {
        ShareUtils.getInstance(context).setShareContent(sd);
        switch ((int) id) {
            case 0:
                if (NJSWrapper.getSingleton().getUser() == null) {
                    ToastUtil.ToastMessage(context, "您还未登录，无法分享到群组");
                    break;
                }
                ShareToGroupFrag.getNewInstance().showGroupSelectViewSmall(sd, parentView, context, false, sd.mediaUrl);
                break;
            case 1:
                // The SINA target obtains ShareUtils from the parent activity, while every other
                // case uses context itself.
                ShareUtils.getInstance(context.getParent()).performShare(SHARE_MEDIA.SINA, null);
                break;
            case 2:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.WEIXIN, null);
                break;
            case 3:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, null);
                break;
            case 4:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.QQ, null);
                break;
            case 5:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.QZONE, null);
                break;
        }
    }

    /**
     * Splits on '#' and drops empty pieces. For example, "#a##b" gives ["a", "b"]. A null input
     * throws inside the try and returns an empty list.
     */
    public List<String> getTags(String tags){
        List<String> tar=new ArrayList<>();
        try{
            String [] tmp = tags.split("#");
            if(tmp!=null && tmp.length>0){
                for (int i = 0; i < tmp.length; i++) {
                    if(!StringUtils.isNullOrEmpty(tmp[i])){
                        tar.add(tmp[i]);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return tar;
    }

    /**
     * Same id mapping as doShare, but used by the performer and watcher screens. Group share uses
     * the handler-aware performer dialog.
     */
    public void doShareForLiveAndWatchLive(ShareData sd, long id, Activity context, ViewGroup parentView, Handler handler) {
        ShareUtils.getInstance(context).setShareContent(sd);
        switch ((int) id) {
            case 0:
                if (NJSWrapper.getSingleton().getUser() == null) {
                    ToastUtil.ToastMessage(context, "您还未登录，无法分享到群组");
                    break;
                }
                ShareToGroupFrag.getNewInstance().showGroupSelectViewSmallForPerformer(sd, parentView, context, false, sd.mediaUrl, handler);
                break;
            case 1:
                // The SINA share runs on the UI thread through the handler, and only while the
                // activity is not finishing, so a closing screen does not start it.
                if(!context.isFinishing()) {
                    ShareUtils.getInstance(context).performShareOnUiThread(SHARE_MEDIA.SINA, null, context, handler);
                }
                break;
            case 2:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.WEIXIN, null);
                break;
            case 3:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, null);
                break;
            case 4:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.QQ, null);
                break;
            case 5:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.QZONE, null);
                break;
        }
    }

    /**
     * Same mapping as the four-argument doShare, except that group share uses the performer dialog
     * and the handler. SINA still goes through the parent activity.
     */
    public void doShare(ShareData sd, long id, Activity context, ViewGroup parentView, Handler handler) {
        ShareUtils.getInstance(context).setShareContent(sd);
        switch ((int) id) {
            case 0:
                if (NJSWrapper.getSingleton().getUser() == null) {
                    ToastUtil.ToastMessage(context, "您还未登录，无法分享到群组");
                    break;
                }
                ShareToGroupFrag.getNewInstance().showGroupSelectViewSmallForPerformer(sd, parentView, context, false, sd.mediaUrl, handler);
                break;
            case 1:
                ShareUtils.getInstance(context.getParent()).performShare(SHARE_MEDIA.SINA, null);
                break;
            case 2:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.WEIXIN, null);
                break;
            case 3:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.WEIXIN_CIRCLE, null);
                break;
            case 4:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.QQ, null);
                break;
            case 5:
                ShareUtils.getInstance(context).performShare(SHARE_MEDIA.QZONE, null);
                break;
        }
    }

    /**
     * Requests the given page of recommended tags. The reply is handled on the handler's thread,
     * so the callback and the toast run there.
     */
    public void getNextPageTags(final Handler handler, int page, final Callback callback) {
        JSONObject jsonObject = MessageBodyBean.getNextPageTagsJsonObj(page);
        NJSWrapper.getSingleton().emitToNode("get_tag_recommendation", jsonObject, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure it shows a toast and calls back with null, so callback always
                        // receives exactly one result once a reply arrives.
                        if (err == null && data.getCode() == 200) {
                            MessageBodyBean.NextPags nextPags = JSON.parseObject(data.getBody().toString(), MessageBodyBean.NextPags.class);
                            callback.onCallback(nextPags);
                        } else {
                            ToastUtil.ToastMessage(AlvotroApplication.getInstance().getApplicationContext(), R.string.get_tags_errer);
                            callback.onCallback(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns true once the request has been emitted and false only if building or emitting it
     * throws. The callback is called only on a 200 reply; failures are silent.
     */
    public boolean getLiveRoomWatcherList(long rid, int count, long time, final Callback callback) {
        try {
            JSONObject jsonObject = MessageBodyBean.getWatchLiveRoomUserInfo(rid, count, time);
            NJSWrapper.getSingleton().emitToNode("get_resource_chat_room_viewer", jsonObject, new NJSRequestCallback() {
                @Override
                public void call(Object err, Message data) {
                    if (err == null && data != null && data.getCode() == 200) {
                        MessageBodyBean.WatcherList nextPags = JSON.parseObject(data.getBody().toString(), MessageBodyBean.WatcherList.class);
                        callback.onCallback(nextPags);
                    }
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Changes the passed resource in place, then sends it to "update_resource" together with a bit
     * mask. The reply is ignored, so true means only that the request was sent.
     */
    public boolean updateLiveTitleTagsContent(Resource resource, String title, String content, List<String> tags,int direction,int tag) {
        try {
            resource.setTitle(title);
            resource.setShortContent(content);
            resource.setTags(tags);
            resource.setTag(tag);
            resource.setScreenMode(direction+"");
            JSONObject message = new JSONObject();
            message.put("resource", resource);
            // The mask sets bits 27, 26, 19, 6 and 4, which is 201,850,960 in decimal.
            message.put("mask", 1 << 27 | 1 << 26 | 1 << 19 | 1 << 6 | 1 << 4);
            NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                @Override
                public void call(Object error, Message data) {
                }
            }).send("update_resource", message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Appends num to the localized watcher-count prefix. Returns "" if the resource lookup fails.
     */
    public String getWatcherNumString(Context context, int num) {
        try {
            StringBuilder stringBuilder = new StringBuilder(context.getResources().getString(R.string.onlive_watcher_num));
            stringBuilder.append(num);
            return stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Colors only the localized prefix. For example, a 3-character prefix followed by "abc" gets a
     * span over positions 0 to 3, and the title keeps its default color.
     */
    public SpannableString getFrontTitle(Context context, String title) {
        String titleFront = context.getResources().getString(R.string.onlive_title_top_front);
        SpannableString upPostStr = new SpannableString(titleFront + title);

        try {
            ForegroundColorSpan upPostColor = new ForegroundColorSpan(context.getResources().getColor(R.color.foregroundcolor));
            upPostStr.setSpan(upPostColor, 0, titleFront.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字的颜色
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upPostStr;
    }

    /**
     * Builds userName, a space and the title, and colors only userName. For "Amy" the span covers
     * 0 to 3, and the space and title are not colored.
     */
    public SpannableString getYellowMessage(Context context, String userName, String title) {//黄色
        SpannableString upPostStr = new SpannableString(userName + " " + title);

        try {
            ForegroundColorSpan upPostColor = new ForegroundColorSpan(context.getResources().getColor(R.color.yellow_message_color));
            upPostStr.setSpan(upPostColor, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字的颜色
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upPostStr;
    }

    /**
     * Emits the resource-info request for rid and uid and ignores the reply.
     */
    public void getGoLiveEndResource(long rid, long uid) {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("rid", rid);
        jsonBody.put("uid", uid);
        NJSWrapper.getSingleton().emitToNode("get_resource_info", jsonBody, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
            }
        });
    }

    /**
     * On success, the info is parsed from the "content" body and the creator from the "creator"
     * body, and the callback gets both.
     */
    public void getLiveResource(long rid, long uid, final TowObjCallback callback) {
        // Nothing is called on an error, on a non-200 reply, or when callback is null.
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("rid", rid);
        jsonBody.put("uid", uid);
        NJSWrapper.getSingleton().emitToNode("get_resource_info", jsonBody, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if (err == null && data.getCode() == 200 && callback != null) {
                    LiveInfo resourceInfo = JSON.parseObject(data.getBody().getJSONObject("content").toString(), LiveInfo.class);
                    MessageBodyBean.Creator creator = JSON.parseObject(data.getBody().getJSONObject("creator").toString(), MessageBodyBean.Creator.class);
                    callback.onCallback(resourceInfo,creator);
                }
            }
        });
    }

    /**
     * Fetches the resource info with the session uid, then opens WatcherActivity with the creator,
     * orientation, like state and screenshot details from the reply. Nothing opens on failure.
     */
    public void goLiveInfoAndGoWatcherActivity(ChatMessage chatMessage, String startUrl, String playUrl, Activity activity){
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("rid", chatMessage.getResourceId());
        jsonBody.put("uid", NJSWrapper.getSingleton().getSession().getUid());
        NJSWrapper.getSingleton().emitToNode("get_resource_info", jsonBody, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if (err == null && data.getCode() == 200) {
                    LiveInfo resourceInfo = JSON.parseObject(data.getBody().getJSONObject("content").toString(), LiveInfo.class);
                    MessageBodyBean.Creator creator = JSON.parseObject(data.getBody().getJSONObject("creator").toString(), MessageBodyBean.Creator.class);
                    // Reads disable_interact directly from the raw content object instead of from
                    // the parsed LiveInfo.
                    int disableInteract  = data.getBody().getJSONObject("content").getIntValue("disable_interact");
                    Intent intent = new Intent(activity, WatcherActivity.class);
                    intent.putExtra("RESOURCE_ID", chatMessage.getResourceId());
                    intent.putExtra("TAG", chatMessage.getTag());
                    intent.putExtra("ISLIVEMESSAGE", chatMessage.isLiveMessage());
                    // playUrl goes under the web-page URL extra, while startUrl goes under
                    // "PLAY_URL".
                    intent.putExtra(WebPageActivity.EXTRA_WEB_PAGE_URL, playUrl);
                    intent.putExtra("PLAY_URL", startUrl);
                    intent.putExtra("TITLE", chatMessage.getTitle());
                    intent.putExtra("disable_interact", disableInteract);
                    intent.putExtra("screen_mode", resourceInfo.screenMode);
                    intent.putExtra("creator_avatar", creator.avatar);
                    intent.putExtra("creator_name", creator.nickname);
                    // A thumb-up flag of 1 maps to true; every other value, including 0, maps to
                    // false.
                    intent.putExtra("is_thumb_up", resourceInfo.is_thumbuped == 1 ? true : false);
                    intent.putExtra("creator_uid", creator.uid);
                    intent.putExtra("screenshot_link",resourceInfo.screenshotLink);
                    activity.startActivity(intent);
                }
            }
        });
    }


    public void goLiveInfoAndGoWatcherActivity(ChatMessage chatMessage, String startUrl, String playUrl) {

    }


    /**
     * Same layout as getYellowMessage, but userName is colored with the red message color.
     */
    public SpannableString getRedMessage(Context context, String userName, String title) {
        SpannableString upPostStr = new SpannableString(userName + " " + title);
        try {
            ForegroundColorSpan upPostColor = new ForegroundColorSpan(context.getResources().getColor(R.color.red_message_color));
            upPostStr.setSpan(upPostColor, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字的颜色
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upPostStr;
    }

    /**
     * Same layout as getYellowMessage, but userName is colored with the purple message color.
     */
    public SpannableString getPurpleMessage(Context context, String userName, String title) {
        SpannableString upPostStr = new SpannableString(userName + " " + title);
        try {
            ForegroundColorSpan upPostColor = new ForegroundColorSpan(context.getResources().getColor(R.color.purple_message_color));
            upPostStr.setSpan(upPostColor, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字的颜色
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upPostStr;
    }

    /**
     * Colors the whole title purple. An empty title gives a zero-length span.
     */
    public SpannableString getPurpleMessage(Context context, String title) {
        SpannableString upPostStr = new SpannableString(title);
        try {
            ForegroundColorSpan upPostColor = new ForegroundColorSpan(context.getResources().getColor(R.color.purple_message_color));
            upPostStr.setSpan(upPostColor, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字的颜色
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upPostStr;
    }

    /**
     * Shows the count followed by a localized suffix and colors only the digits. For example, 128
     * gets a span over 0 to 3.
     */
    public SpannableString getWatcherNumContent(Context context, int num) {
        String tar = num + "";
        SpannableString upPostStr = new SpannableString(tar + context.getResources().getString(R.string.watcher_num));
        try {
            ForegroundColorSpan upPostColor = new ForegroundColorSpan(context.getResources().getColor(R.color.live_end_title));
            upPostStr.setSpan(upPostColor, 0, tar.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字的颜色
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upPostStr;
    }


    /**
     * Colors only the number between the fixed prefix and suffix. For num 15 the span runs from 2
     * (the prefix length) to 4.
     */
    public SpannableString getLikesNumContent(Context context, int num) {
        String start = "收获";
        String tar = start + num;
        String end = tar + "个赞";
        SpannableString upPostStr = new SpannableString(end);
        try {
            ForegroundColorSpan upPostColor = new ForegroundColorSpan(context.getResources().getColor(R.color.red_num));
            upPostStr.setSpan(upPostColor, start.length(), tar.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//字的颜色
        } catch (Exception e) {
            e.printStackTrace();
        }
        return upPostStr;
    }

    /**
     * Returns the current music-stream volume. It returns 0 if the lookup fails, which looks the
     * same as a muted stream.
     */
    public int getVoiceNow(Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            return volume;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Finishes a live stream. If its URL is not yet registered, the stop is parked in
     * top.waitingStop; otherwise the stop is applied to the pending request and
     * "live_stop_deal_finish" is broadcast.
     */
    public void stopLive(final top.LiveEndInfo liveEndInfo,final RefreshLiveStopProgressCallback callback) {
        Log.e("live", "StopLive...>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.e("live", "StopLive liveId = " + liveEndInfo.liveId);
        final top.ResourceListItem resourceListItem = top.resourceList.get(liveEndInfo.url);
        if (resourceListItem == null) {
            top.waitingStop.put(liveEndInfo.url, liveEndInfo);
        } else {
            // Clears any earlier parked stop for this URL, so the stop is not applied a second
            // time.
            top.waitingStop.remove(liveEndInfo.url);
            final NetRequest netRequest = top.sendingBoxManager.getNetRequest(liveEndInfo.liveId);
            // Without a pending request it returns here, and no broadcast is sent.
            if (netRequest == null) return;
            final Resource _resource = netRequest.getResource();
            // A duration of 0 marks the resource with tag 4 and sends only mask bit 19. Any other
            // duration goes to the upload branch below with tag 3.
            if(liveEndInfo.duration == 0) {
                Log.e("live", "StopLive duration == 0");
                _resource.setTag(4);
                resourceListItem.tag = 4;
                JSONObject message = new JSONObject();
                message.put("resource", _resource);
                message.put("mask", 1 << 19);
                // At step 2 with no network, the request is dropped. Otherwise it is marked
                // stopped and saved.
                if (netRequest.getStep() == 2 && !NetWorkUtils.isNetWorkConnection(AlvotroApplication.getInstance())) {
                    top.sendingBoxManager.removeNetRequest(netRequest);
                } else {
                    netRequest.setStopped(true);
                    top.sendingBoxManager.updateNetRequest(netRequest);
                }
                // Below step 2, the update is sent first. Only after its reply is the notification
                // for the rid sent, and only after that reply is the request removed. This order
                // keeps the request in place until both calls have answered.
                if (netRequest.getStep() != 2) {
                    NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                        @Override
                        public void call(Object error, Message data) {
                            JSONObject message = new JSONObject();
                            message.put("rid", _resource.getRid());
                            NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                                @Override
                                public void call(Object error, Message data) {
                                    top.sendingBoxManager.removeNetRequest(netRequest);
                                }
                            }).send("send_resource_notification", message);
                        }
                    }).send("update_resource", message);
                }
            } else {
                // Records tag 3 together with the final size, duration and orientation on the
                // resource, and the duration on the message, then marks the request stopped and
                // saves it.
                resourceListItem.tag = 3;
                NetRequest data = top.sendingBoxManager.getNetRequest(liveEndInfo.liveId);
                data.getResource().setTag(3);
                data.getResource().setFileSize(liveEndInfo.liveSize);
                data.getResource().setMediaDuration(liveEndInfo.duration);
                data.getResource().setScreenMode(liveEndInfo.direction+"");
                data.getMessage().setMediaDuration(liveEndInfo.duration);
                data.setStopped(true);
                Log.e("live", "StopLive stop data is: " + JSON.toJSONString(data));
                top.sendingBoxManager.updateNetRequest(data);
                // Sends and registers the callbacks only after sync is complete; otherwise the
                // saved request waits in the sending box.
                if (NJSWrapper.getSingleton().syncCompleted()) {
                    top.netRequestProcessor.startSendingSingle(data, null);
                    Log.e("live", "StopLive...>>>>>>> RegistTaskCallback Success");
                    if(callback!=null){
                        // The progress callback and the upload-task callback are both keyed by the
                        // resource's live URL. The upload-task callback also receives the rid.
                        top.addRefreshLiveStopProgressCallback(data.getResource().getLiveUrl(),callback);
                    }
                    UploadService.getInstance().RegistTaskCallback(data.getResource().getLiveUrl(), top.uploadLiveStopCallback,data.getResource().getRid());
                }
            }
            // The broadcast is reached from both the zero-duration and non-zero branches, but not
            // from the parked case or the early return.
            Intent intent = new Intent();
            intent.setAction("live_stop_deal_finish");
            AlvotroApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * join chooses the type: true sends 0 and false sends 1. A null join throws when it is
     * unboxed. The callback runs only on a 200 reply.
     */
    public void leaveLiveNoSendMessage(final Boolean join, long rid, long uid, final com.alvotro.njs.Callback callback) {
        JSONObject jsonBody = new JSONObject();
        jsonBody.put("rid", rid);
        if (join) {
            jsonBody.put("type", 0);
        } else {
            jsonBody.put("type", 1);
        }
        NJSWrapper.getSingleton().emitToNode("unregister_resource_notification", jsonBody, new NJSRequestCallback() {
            @Override
            public void call(Object err, Message data) {
                if (callback != null && err == null && data.getCode() == 200) {
                    callback.call(err, data);
                }
            }
        });
    }

    public void goToLiveActivity(Context context, String playUrl, long resourceId, Boolean hasTitle, long mediaDuration,int screenMode) {
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("/mobile/html/vplay.html?url=");
            stringBuilder.append(URLEncoder.encode(playUrl, "UTF-8"));
            stringBuilder.append("&rid=");
            stringBuilder.append(resourceId);
            stringBuilder.append("&tag=");
            // The tag parameter always carries LiveStatus.STOP's value, whatever the stream's real
            // state.
            stringBuilder.append(LiveStatus.STOP.getValue());
            stringBuilder.append("&");
            stringBuilder.append("live");
            stringBuilder.append("=");
            stringBuilder.append(true);
            stringBuilder.append("&");
            stringBuilder.append("mediaDuration");
            stringBuilder.append("=");
            stringBuilder.append(mediaDuration);
            stringBuilder.append("&");
            stringBuilder.append("titleStatus");
            stringBuilder.append("=");
            stringBuilder.append(hasTitle);
            stringBuilder.append("&");
            stringBuilder.append("firstOpen");
            stringBuilder.append("=");
            stringBuilder.append(true);

            // Logs the decoded form of the path; the intent below still carries the encoded form.
            LogUtils.e("playUrl",URLDecoder.decode(stringBuilder.toString()));
            Intent intent1 =null;
            intent1 = new Intent(context, PlayerActivity.class);
            // This assignment replaces the intent built on the line before, so NewPlayerActivity
            // is the one started.
            intent1 = new Intent(context, NewPlayerActivity.class);
            intent1.putExtra("rid", resourceId);
            intent1.putExtra("hasTitle", hasTitle);
            intent1.putExtra("screen_mode", screenMode);
            intent1.putExtra(WebPageActivity.EXTRA_WEB_PAGE_URL, stringBuilder.toString());
            context.startActivity(intent1);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Sets the music-stream volume with flags 0, so no system volume UI is shown. Errors are only
     * logged.
     */
    public void setVoice(Context context, int voiceNum) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceNum, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPlayUrl(UploadUrlData uploadUrlData, String mUploadUuid){
        String url = ConfigurationFactory.getConfiguration().getUploadServer();
        try {
            if(uploadUrlData!=null){
                url = "http://" +"cdn."+ uploadUrlData.getServer()+":"+uploadUrlData.getPort()+"/";
            }
            url +="upl/"+mUploadUuid+"/live.m3u8";
            // The test is made on a fixed literal that contains no ".php", so "?v=2.0" is appended
            // on every call that reaches it.
            if(!"upload_file".contains(".php"))
               url +="?v=2.0";

        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }
    /**
     * Appends "&waiting_start=true" to playUrl. For example, "X?u=1" becomes
     * "X?u=1&waiting_start=true".
     */
    public String getShareUrlBeforeStartLive(String playUrl){
        StringBuilder stringBuilder = new StringBuilder(playUrl);
        stringBuilder.append("&");
        stringBuilder.append("waiting_start");
        stringBuilder.append("=");
        stringBuilder.append(true);
        return stringBuilder.toString();
    }


}
