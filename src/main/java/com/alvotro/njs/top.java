/*
 * Drives a live broadcast as a shared resource through static state. PublishLive queues an empty
 * message-type-3 request and returns its id. ReturnLiveUrl and CreateResource fill that request
 * with a Resource and ChatMessage built from resourceInfo and tempLiveInfo, and index it by stream
 * URL in resourceList. StartLive and StopLive mark the stored request and resend it. Sharing,
 * screenshot uploads and title changes look up that URL entry, and some park the call in a waiting
 * map when no entry exists yet. Server changes go out as update_resource followed by
 * send_resource_notification, and each share posts one send_chat per returned share id.
 * sendingBoxManager, netRequestProcessor and mUploader are never assigned here, so callers must
 * set them before any live call.
 */
package com.alvotro.njs;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.av.upload.IUploadCallBack;
import com.alvotro.av.upload.RefreshLiveStopProgressCallback;
import com.alvotro.av.upload.UploadService;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.entity.NetRequest;
import com.alvotro.entity.Resource;
import com.alvotro.sbm.NetRequestProcessor;
import com.alvotro.sbm.ResourceManager;
import com.alvotro.sbm.SendingBoxManager;
import com.alvotro.util.AppConfig;
import com.alvotro.util.StringUtils;
import com.alvotro.util.UploadCallback;
import com.alvotro.util.UploadNotifycation;
import com.alvotro.util.Uploader;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.ui.data.FileUpload;
import com.alvotro.vcloud.ui.data.UploadData;
import com.alvotro.vcloud.ui.data.UploadStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class  top {
    /**
     * Sends resource share requests; both ShareResource methods pass it the resource and a JSON
     * array of group entries and read the reply through a callback.
     */
    public static ResourceManager rscManager = new ResourceManager();
    /**
     * Holds the title, shortContent and tags that CreateResource copies into a new live resource;
     * it is read, never written, in this class.
     */
    public static JSONObject resourceInfo = new JSONObject();
    /**
     * Its gids list supplies the group ids of a new live resource, and a null list becomes an
     * empty one.
     */
    public static TempLiveInfo tempLiveInfo = new TempLiveInfo();
    /**
     * Indexes each live resource by stream URL, filled only by CreateResource. ShareResource,
     * StopLive, UpdateScreenshot and UpdateLiveTitle all start from this lookup.
     */
    public static Map<String, ResourceListItem> resourceList = new HashMap<String, ResourceListItem>();
    /**
     * Share calls made before their URL has a resourceList entry are stored here by URL; a later
     * call for the same URL replaces the earlier one.
     */
    public static Map<String, WaitingShareItem> waitingShare = new HashMap<String, WaitingShareItem>();
    /**
     * Holds screenshot requests that arrive before their live URL is registered. Only the URL,
     * file path and task id are kept, not the live id or image size.
     */
    public static Map<String, WaitingScreenshotItem> waitingScreenshot = new HashMap<String, WaitingScreenshotItem>();
    /**
     * StopLive parks its end info here when the URL is not yet known, and removes it once the stop
     * goes through.
     */
    public static Map<String, LiveEndInfo> waitingStop = new HashMap<String, LiveEndInfo>();
    /**
     * Tracks screenshot uploads by task id between UpdateScreenshot and frameUploadCallback; an
     * entry is removed only after the server update succeeds and the local request is found.
     */
    public static Map<String, ScreenshotUploadingItem> screenshotUploadingList = new HashMap<String, ScreenshotUploadingItem>();
    /**
     * Stores the NetRequest objects this class reads and updates, keyed by the id that PublishLive
     * returns.
     */
    public static SendingBoxManager sendingBoxManager;
    public static NetRequestProcessor netRequestProcessor;
    public static Uploader mUploader;
    public static Map<Long, JSONObject> resourceSendingList = new HashMap<Long, JSONObject>();
    /**
     * Maps a live id to the callback given to ReturnLiveUrl; entries are added here but not read
     * in this class.
     */
    public static Map<Integer, ResCallback> resourceSendingSuccess = new HashMap<Integer, ResCallback>();
    /**
     * One-shot listeners keyed by live URL. uploadLiveStopCallback removes and runs the matching
     * one when that URL's upload finishes.
     */
    public static HashMap<String, RefreshLiveStopProgressCallback> refreshLiveStopProgressCallbackMap = new HashMap<String, RefreshLiveStopProgressCallback>();
    /**
     * A single listener that, unlike the map entries, gets every progress and finish event for any
     * URL.
     */
    public static RefreshLiveStopProgressCallback refreshLiveStopProgressCallback = null;
    public static boolean mIsRefreshJsUi = false; //检查更新后是否需要刷新JsUi, 择机进行JsUi刷新
    public static String mRefreshJsUiDate = "";
    public static AppConfig mAppConfig = new AppConfig();
    /**
     * The URL from the latest ReturnLiveUrl call; UpdateLiveTitle only ever renames that one live.
     */
    private static String _liveUrl;
    public static String imei = "";
    /** AEC Delay*/
    private static int aecDelay = -100;
    public static void setAecDelay(int num){aecDelay =  num;}
    public static int getAecDelay(){return aecDelay;}
    /**
     * Returns the delay only once it is positive. For example, the initial -100 and a set value of
     * 0 both give -1, while 30 gives 30.
     */
    public static int getAecDelayToUse(){
        //aecDelay 尚未设置为正值时返回-1
        return (aecDelay>0) ? aecDelay : -1;
    }
    /** 标示当前是否正在后台处理视频*/
    public static boolean mVideoTransCodeing = false;
    //当前是否正在处理视频
    public static Uploader mVideoTransCodeUploader = null;
    /** 标示当前是否正邀请或者接听融云音视频通话 */
    public static boolean hasInvitionOnConnectTask = false;
    public static long mSocketLastReplyTime = System.currentTimeMillis();
    /**
     * Reply from the latest successful share; the private share flow overwrites it on each reply
     * and then reads it back in sendChatMessage.
     */
    public static Message shareInfo;
    /**
     * OpenPlayerFinish, OnActivate and OnDeactivate only write a log line.
     */
    public static void OpenPlayerFinish()
    {
        Log.e("OpenPlayerFinish"," >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    }
    public static void OnActivate()
    {
        Log.e("OnActivate...","");
    }
    public static void OnDeactivate()
    {
        Log.e("OnDeactivate...","");
    }

    /**
     * Creates the placeholder request for a new live: message type 3, step 2, and an empty message
     * and resource that CreateResource fills in later.
     */
    public static int PublishLive(){
        Log.e("PublishLive","....>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        NetRequest netRequest = new NetRequest();
        netRequest.setMsgType(3);
        netRequest.setStep(2);
        ChatMessage msg = new ChatMessage();
        netRequest.setMessage(msg);
        Resource resource = new Resource();
        netRequest.setResource(resource);
        sendingBoxManager.sendNetRequest(netRequest);
        // Returns the id read after sendNetRequest. Callers pass it back as liveId to
        // ReturnLiveUrl, StartLive and StopLive, which look the request up by it.
        return netRequest.getId();
    }

    public static void ReturnLiveUrl(String url, int liveId, long userId, ResCallback callback){
        Log.e("live", "ReturnLiveUrl...>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // Records the URL for UpdateLiveTitle before the resource is built, so it is set even when
        // CreateResource rejects an empty URL.
        _liveUrl = url;
        resourceSendingSuccess.put(liveId, callback);
        CreateResource(url, liveId, userId);
    }
    /*
    * 创建直播资源
    * @param url 直播url
    * @param liveId 直播请求id
    * */
    private static void CreateResource(String url, int liveId, long userId){
        // Builds the live resource and its chat message, stores them in the request created by
        // PublishLive under liveId, and sends it if sync is done. The userId argument is not used
        // here.
        Log.e("live","CreateResource...>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.e("live","CreateResource...liveId is :" + liveId);
        // A null or blank URL ends the call before anything is stored, so no resourceList entry is
        // made and later share or stop calls for it keep waiting.
        if(url == null || url.trim().isEmpty()){
            Log.e("live", "CreateResource url is null");
            return;
        }
        String title = resourceInfo.getString("title");
        String shortContent = resourceInfo.getString("shortContent");
        // The tags array is serialized and parsed back as strings, and a null result becomes an
        // empty list so later code never sees null tags.
        List<String> tags = JSON.parseArray(String.valueOf(resourceInfo.getJSONArray("tags")), String.class);
        if (tags == null) {tags = Collections.emptyList();}
        List<Long> gids = tempLiveInfo.gids;
        if (gids == null) {gids = Collections.emptyList();}

        Resource resource = new Resource();
        resource.setResourceType(7);

        // A missing or empty title falls back to the user's nickname plus a fixed suffix; the chat
        // message below applies the same rule.
        if (StringUtils.isNotEmpty(title)) {resource.setTitle(title);}
        else {resource.setTitle(NJSWrapper.getSingleton().getSession().getUser().getNickname() + "发起的直播");}

        if (shortContent != null) {resource.setShortContent(shortContent);}
        else {resource.setShortContent("");}

        // The stream URL is used as content, link and live URL alike. Size defaults to 640x480
        // with file size 0, since nothing has been recorded yet.
        resource.setContent(url);
        resource.setLink(url);
        resource.setWidth(640);
        resource.setHeight(480);
        // Tag 1 is the value liveResourceTag2MessageTypeDefine maps to message type 5, which
        // matches the type set on the chat message below.
        resource.setTag(1);
        resource.setLiveUrl(url);
        resource.setGids(gids);
        resource.setTags(tags);
        resource.setFileSize(0);
        resource.setResourceType(7);
        ChatMessage msg = new ChatMessage();
        msg.setResourceType(7);

        if (StringUtils.isNotEmpty(title)) {msg.setTitle(title);}
        else {msg.setTitle(NJSWrapper.getSingleton().getSession().getUser().getNickname() + "发起的直播");}

        if (shortContent != null) {msg.setShortContent(shortContent);}
        else {msg.setShortContent("");}

        msg.setContent(url);

        // The creator's avatar, nickname and uid come from the wrapper's current user.
        ChatMessage.Creator _creator = new ChatMessage.Creator();
        _creator.setAvatar(NJSWrapper.getSingleton().getUser().getAvatar());
        _creator.setNickname(NJSWrapper.getSingleton().getUser().getNickname());
        _creator.setUid(NJSWrapper.getSingleton().getUser().getUid());
        msg.setCreator(_creator);

        msg.setLink(url);
        msg.setWidth(640);
        msg.setHeight(480);
        msg.setTag(1);
        msg.setTags(tags);
        msg.setFileSize(0L);
        msg.setResourceType(7);
        msg.setType(5);

        // The list entry keeps the same Resource object set on the request. A change through
        // resourceList therefore shows up in the stored request's resource until that request is
        // replaced.
        ResourceListItem item = new ResourceListItem();
        item.res = resource;
        item.tag = 1;
        item.file_size = 0;
        // Registering the URL here makes the entry visible to ShareResource, StopLive and
        // UpdateScreenshot, which otherwise park their calls in waiting maps.
        resourceList.put(url, item);

        // Reuses the request queued by PublishLive, so PublishLive must run before this with the
        // same id.
        NetRequest netRequest = sendingBoxManager.getNetRequest(liveId);
        netRequest.setMessage(msg);
        netRequest.setResource(resource);
        // The request id is stored so that ShareResource, which only knows the URL, can find the
        // request again.
        resourceList.get(url).requestKey = netRequest.getId();
        sendingBoxManager.updateNetRequest(netRequest);

        // Before sync completes the updated request is only stored and not sent.
        if(NJSWrapper.getSingleton().syncCompleted()){
            netRequestProcessor.startSendingSingle(netRequest, (err, data) -> {
                    // Only a reply with data whose code is neither 200 nor 403 counts as a
                    // failure. An error with null data, or a 403, adds no retry.
                    if(data != null && data.getCode() != 200 && data.getCode() != 403){
                        netRequest.setFailCount(netRequest.getFailCount() + 1);
                        // The retry limit depends on message type: a live request of type 3 gets
                        // 20 tries, so the 20th failure stops re-queuing.
                        if(netRequest.getFailCount() < getNetRequestRetryTimes(netRequest)){
                            sendingBoxManager.removeNetRequest(netRequest);
                            // The request is removed and queued again, then marked not in progress
                            // so the processor can pick it up anew.
                            sendingBoxManager.sendNetRequest(netRequest);
                            netRequest.setBeingProcessed(false);
                        }
                        // The general send loop restarts after every counted failure, whether or
                        // not the request was re-queued.
                        netRequestProcessor.startSending();
                    }
            });
        }
    }

    /*
    * 开始直播
    * */
    public static void StartLive(int liveId, long userId){
        // Marks the live request as started and saves it; it is sent at once only if sync is
        // complete.
        Log.e("live", "StartLive...>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.e("live", "StartLive liveId = " + liveId);
        // A live id of 0 is rejected outright, and an unknown id returns quietly.
        if(liveId == 0){Log.e("live", "StartLive liveId is 0"); return;}

        NetRequest data = sendingBoxManager.getNetRequest(liveId);
        if(data == null){return;}
        data.setStarted(true);

        // Resets a used-up failure count so a started live gets more tries: with type-3 requests
        // limited to 20, a count of 20 or more becomes 15, leaving 5 more attempts.
        if(data.getFailCount() >= 20){data.setFailCount(15);}

        sendingBoxManager.updateNetRequest(data);
        Log.e("live", "StartLive UpdateNetRequest start msg is ok ");
        if(NJSWrapper.getSingleton().syncCompleted()){
            netRequestProcessor.startSendingSingle(data, null);
        }
    }

    /*
    * 分享直播到videbo
    * @param url  直播链接
    * @param gids 直播所属组群Ｉd
    * */
    public static void ShareToAlvotro(String url, List<Long> gids){
        // Delegates to the private ShareResource, which does the lookup and queuing.
        ShareResource(url, gids);
    }

    /*
    * 分享到videbo
    * @param url  直播链接
    * @param gids 直播所属组群Ｉd
    * */
    private static void ShareResource(String url, List<Long> gids){
        // Shares a registered live to the given groups and, on success, posts a chat message per
        // share through the static shareInfo.
        Log.e("ShareResource","...>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        ResourceListItem resourceListItem = resourceList.get(url);
        // A URL not yet in resourceList is parked in waitingShare with its groups, and nothing is
        // sent.
        if(resourceListItem == null){
            WaitingShareItem item = new WaitingShareItem();
            item.liveUrl = url;
            item.gids = gids;
            waitingShare.put(url, item);
            return;
        }

        Resource res = resourceListItem.res;

        // Group ids are pruned before the check below, so a list holding only private groups ends
        // the share with nothing sent.
        Utils.removePrivateGroupId(gids);
        if (gids.isEmpty()) {
            //没有剩余组群时不分享
            return;
        }

        // Looks up the request by the stored requestKey and shares the resource held by that
        // request.
        NetRequest result = sendingBoxManager.getNetRequest(resourceListItem.requestKey);
        if(result == null){return;}
        Resource resource = result.getResource();
        JSONArray groups = new JSONArray();

        // One JSON entry is built for each group returned by the lookup, carrying its gid and
        // public flag.
        List<Group> data = NJSWrapper.getSingleton().getController().getGroupsInfo(gids);

        for(Group g : data) {
            JSONObject group = new JSONObject();
            group.put("gid", g.getGid());
            group.put("is_public", g.isPublic());
            // A live share always reports file size 0, unlike the other ShareResource, which
            // passes its fileSize.
            group.put("fileSize", 0);
            groups.add(group);
        }

        // On success the reply is kept in shareInfo and sendChatMessage then posts one chat
        // message per shared group. An error is only logged.
        rscManager.shareResource(resource, groups, (err, shareinfo) -> {
            if(err != null) {
                Log.e("ShareResource", "share live result error : " + err);
            }else {
                shareInfo = shareinfo;
                sendChatMessage(resource);

            }
        });
    }

    /**
     * Shares an already existing resource, given by its fields, to groups and posts retransmitted
     * chat messages. Values from chatMessage, when given, override the size, tags and content.
     */
    public static void ShareResource(String url, List<Long> gids, long fileSize, long rid, int type, String title, String thumbUrl, int tag, long duration, String tags, ChatMessage chatMessage, int width, int height, String content){
        Resource resource = new Resource();
        resource.setTitle(title);
        resource.setRid(rid);

        resource.setShortContent(content);

        resource.setContent(url);
        resource.setLink(url);
        resource.setScreenshotLink(thumbUrl);
        resource.setWidth(width);
        resource.setHeight(height);
        resource.setLiveUrl(url);
        resource.setGids(gids);
        // The empty tag list is replaced at once by the list parsed from the tags JSON string.
        resource.setTags(Collections.emptyList());
        resource.setFileSize(fileSize);
        resource.setResourceType(type);
        resource.setTag(tag);
        resource.setMediaDuration(duration);
        List tagList = JSON.parseArray(tags);
        resource.setTags(tagList);

        // A non-null chatMessage overrides width, height, tags and screenshot size. Its content
        // replaces content and link only when it is not null.
        if(chatMessage != null){
            resource.setWidth(chatMessage.getWidth());
            resource.setHeight(chatMessage.getHeight());
            resource.setTags(chatMessage.getTags());
            resource.setScreenshotHeight(chatMessage.getScreenshotHeight());
            resource.setScreenshotWidth(chatMessage.getScreenshotWidth());

            if(chatMessage.getContent() != null){
                resource.setContent(chatMessage.getContent());
                resource.setLink(chatMessage.getContent());
            }
        }

        JSONArray groups = new JSONArray();

        List<Group> data = NJSWrapper.getSingleton().getController().getGroupsInfo(gids);

        for(Group g : data) {
            JSONObject group = new JSONObject();
            group.put("gid", g.getGid());
            group.put("is_public", g.isPublic());
            // Each group entry carries the caller's fileSize, unlike the live share, which sends
            // 0.
            group.put("fileSize", fileSize);
            groups.add(group);
        }

        // On success the reply goes to shareInfo and sendReTrainsChatMessage builds the messages
        // from it; an error is only logged.
        rscManager.shareResource(resource, groups, (err, shareinfo) -> {
            if(err != null) {
                Log.e("ShareResource", "share live result error : " + err);
            }else {
                shareInfo = shareinfo;
                sendReTrainsChatMessage(resource);
            }
        });
    }

    /**
     * Like sendChatMessage, but the message type comes from ResourceTypeToMessage, and file size,
     * duration and screenshot size are added to each message.
     */
    private static void sendReTrainsChatMessage(final Resource resource) {
        if(shareInfo != null) {
            List<String> tags = resource.getTags();
            int tag = resource.getTag();
            int tp = resource.getResourceType();
            // The resource type is passed both as the default and as the value to map. For
            // example, type 2 gives message type 4, and type 7 with tag 3 gives 18.
            tp = ResourceTypeToMessage(tag,tp,resource.getResourceType());

            // The share reply's body must hold share_rids, and each entry gives one message its
            // gid and shared_id.
            JSONArray shares = shareInfo.getBody().getJSONArray("share_rids");

            int width = resource.getWidth();
            int height = resource.getHeight();
            // A zero dimension falls back to 640 or 480, and each side is checked on its own.
            if(width == 0) width = 640;
            if(height == 0) height = 480;

            // Each share gets its own send_chat request, and each callback closes its request and
            // only logs the outcome.
            for (int i = 0; i < shares.size(); i++) {
                JSONObject share = shares.getJSONObject(i);
                JSONObject message = new JSONObject();
                JSONObject msg = new JSONObject();

                msg.put("type", tp);
                msg.put("width", width);
                msg.put("height", height);
                msg.put("title", resource.getTitle());
                msg.put("content", resource.getContent());
                msg.put("link", resource.getLink());
                msg.put("resource_id", resource.getRid());
                msg.put("short_content", resource.getShortContent());
                msg.put("mediaDuration", resource.getMediaDuration());
                msg.put("screenshot_link", resource.getScreenshotLink());
                msg.put("resource_type", resource.getResourceType());
                msg.put("tag", tag);
                msg.put("gid", share.getLong("gid"));
                msg.put("shared_id", share.getString("share_rid"));
                msg.put("tags", tags);
                msg.put("fileSize",resource.getFileSize());
                msg.put("media_duration",resource.getMediaDuration());
                msg.put("screenshotHeight", resource.getScreenshotHeight());
                msg.put("screenshotWidth", resource.getScreenshotWidth());
                message.put("message", msg);

                NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                    @Override
                    public void call(Object err, Message data) {
                        closeRequest();
                        Log.d("sendChatMessage", "err========" + err);
                        Log.d("sendChatMessage", "data========" + data);
                    }
                }).send("send_chat", message);
            }
        }
    }

    /**
     * Maps resource type to message type: 7 defers to the live tag mapping, 1 gives 2, 2 gives 4,
     * 9 gives 38, and any other type returns tp unchanged.
     */
    private static int ResourceTypeToMessage(int tag,int tp,int resourceType){
        int type = tp;
        if ( resourceType == 7){
            int liveType = liveResourceTag2MessageTypeDefine(tag);
            type = liveType;
        }else if (resourceType == 1){
            type = 2;
        }else if (resourceType == 2){
            type = 4;
        }else if (resourceType == 9){
            type = 38;
        }
        return type;
    }


    /**
     * Works on the shareInfo passed in, which hides the static field, so callers can post messages
     * for a reply they hold.
     */
    public static void sendChatMessage(Resource resource, Message shareInfo) {
        if(shareInfo != null) {
            List<String> tags = resource.getTags();
            int tag = resource.getTag();
            // The type always comes from the live tag, whatever the resource type is, so a
            // resource tagged 2 is sent as type 17.
            int type = liveResourceTag2MessageTypeDefine(tag);

            // Nothing is sent when shareInfo is null; otherwise one send_chat request goes out for
            // each entry in share_rids.
            JSONArray shares = shareInfo.getBody().getJSONArray("share_rids");

            int width = resource.getWidth();
            int height = resource.getHeight();
            if(width == 0) width = 640;
            if(height == 0) height = 480;

            for (int i = 0; i < shares.size(); i++) {
                JSONObject share = shares.getJSONObject(i);
                JSONObject message = new JSONObject();
                JSONObject msg = new JSONObject();

                msg.put("type", type);
                msg.put("width", width);
                msg.put("height", height);
                msg.put("title", resource.getTitle());
                msg.put("content", resource.getContent());
                msg.put("link", resource.getLink());
                msg.put("resource_id", resource.getRid());
                msg.put("short_content", resource.getShortContent());
                msg.put("mediaDuration", resource.getMediaDuration());
                msg.put("screenshot_link", resource.getScreenshotLink());
                msg.put("resource_type", resource.getResourceType());
                msg.put("tag", tag);
                msg.put("gid", share.getLong("gid"));
                msg.put("shared_id", share.getString("share_rid"));
                msg.put("tags", tags);

                message.put("message", msg);

                NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                    @Override
                    public void call(Object err, Message data) {
                        closeRequest();
                        Log.d("sendChatMessage", "err========" + err);
                        Log.d("sendChatMessage", "data========" + data);
                    }
                }).send("send_chat", message);
            }
        }
    }

    /**
     * Same message building as the public overload, but it reads the static shareInfo set by the
     * private ShareResource just before the call.
     */
    private static void sendChatMessage(Resource resource) {
        if(shareInfo != null) {
            List<String> tags = resource.getTags();
            int tag = resource.getTag();
            int type = liveResourceTag2MessageTypeDefine(tag);

            JSONArray shares = shareInfo.getBody().getJSONArray("share_rids");

            int width = resource.getWidth();
            int height = resource.getHeight();
            if(width == 0) width = 640;
            if(height == 0) height = 480;

            for (int i = 0; i < shares.size(); i++) {
                JSONObject share = shares.getJSONObject(i);
                JSONObject message = new JSONObject();
                JSONObject msg = new JSONObject();

                msg.put("type", type);
                msg.put("width", width);
                msg.put("height", height);
                msg.put("title", resource.getTitle());
                msg.put("content", resource.getContent());
                msg.put("link", resource.getLink());
                msg.put("resource_id", resource.getRid());
                msg.put("short_content", resource.getShortContent());
                msg.put("mediaDuration", resource.getMediaDuration());
                msg.put("screenshot_link", resource.getScreenshotLink());
                msg.put("resource_type", resource.getResourceType());
                msg.put("tag", tag);
                msg.put("gid", share.getLong("gid"));
                msg.put("shared_id", share.getString("share_rid"));
                msg.put("tags", tags);

                message.put("message", msg);

                NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                    @Override
                    public void call(Object err, Message data) {
                        closeRequest();
                        Log.d("sendChatMessage", "err========" + err);
                        Log.d("sendChatMessage", "data========" + data);
                    }
                }).send("send_chat", message);
            }
        }
    }

    /**
     * Maps a live tag to a message type: 1 gives 5, 2 gives 17, 3 gives 18, and any other tag,
     * including the 4 that StopLive sets, gives 0.
     */
    private static int liveResourceTag2MessageTypeDefine(int val){
        int liveStatus = 0;
        switch (val){
            case 1: liveStatus = 5; break;
            case 2: liveStatus = 17; break;
            case 3: liveStatus = 18; break;
            default: break;
        }
        return liveStatus;
    }
    /*
    * 停止直播
    * @param endInfo 结束参数，包括直播大小，直播时长等参数
    * */
    public static void StopLive(LiveEndInfo endInfo){
        // Ends a live using its URL and live id. A zero duration marks the resource and drops the
        // request; otherwise size and duration are recorded and the request is sent as stopped.
        Log.e("live", "StopLive...>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.e("live", "StopLive liveId = " + endInfo.liveId);
        // A URL not yet registered is parked in waitingStop; a later call for the same URL
        // replaces it.
        ResourceListItem resourceListItem = resourceList.get(endInfo.url);
        if(resourceListItem == null){
            waitingStop.put(endInfo.url, endInfo);
            return;
        }
        // Clears any parked stop for this URL, because this call handles it now.
        waitingStop.remove(endInfo.url);
        // The request is looked up by endInfo.liveId rather than by the list entry's requestKey,
        // so both must refer to the same request.
        NetRequest result = sendingBoxManager.getNetRequest(endInfo.liveId);
        if(result == null){return;}
        Resource _resource = result.getResource();

        /* 如果流时长为0，标记该流异常 */
        if( endInfo.duration == 0 ){
            Log.e("live", "StopLive duration == 0");
            // Tag 4 is set on both the request's resource and the list entry, so ShareResource and
            // UpdateScreenshot see the new value.
            _resource.setTag(4);
            resourceListItem.tag = 4;
            sendingBoxManager.updateNetRequest(result);
            JSONObject message = new JSONObject();
            message.put("resource", _resource);
            // The resource update carries a fixed mask value; the other updates in this class use
            // other values.
            message.put("mask", 524288);
            // With sync done, the request is removed only after update_resource and
            // send_resource_notification have both answered, whatever their errors. Without sync
            // it is removed at once.
            if(NJSWrapper.getSingleton().syncCompleted()){
                NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                    @Override
                    public void call(Object error, Message data) {
                        JSONObject message = new JSONObject();
                        message.put("rid", _resource.getRid());
                        NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                            @Override
                            public void call(Object error, Message data) {
                                sendingBoxManager.removeNetRequest(result);
                            }
                        }).send("send_resource_notification", message);
                    }
                }).send("update_resource", message);
            }else {
                sendingBoxManager.removeNetRequest(result);
            }
        }else {
            // A normal stop marks the list entry with tag 3 but leaves the resource's own tag
            // unchanged.
            resourceListItem.tag = 3;
            // Looks up the same request again by the same id; the duration is written into both
            // the resource and the chat message.
            NetRequest data = sendingBoxManager.getNetRequest(endInfo.liveId);
            data.getResource().setFileSize(endInfo.liveSize);
            data.getResource().setMediaDuration(endInfo.duration);
            data.getMessage().setMediaDuration(endInfo.duration);
            // The stopped flag is saved with the request, so a send after sync still carries the
            // stop.
            data.setStopped(true);
            Log.e("live", "StopLive stop data is: " + JSON.toJSONString(data));
            sendingBoxManager.updateNetRequest(data);
            if(NJSWrapper.getSingleton().syncCompleted()){
                netRequestProcessor.startSendingSingle(data, null);
                Log.e("live", "StopLive...>>>>>>> RegistTaskCallback Success");
                // Registers uploadLiveStopCallback for this live URL and rid, so progress and
                // finish events reach the stop listeners and notifications. This only happens when
                // sync is complete.
                UploadService.getInstance().RegistTaskCallback(
                        data.getResource().getLiveUrl(), uploadLiveStopCallback, data.getResource().getRid());
            }
        }
    }

    /**
     * Renames the live recorded by the last ReturnLiveUrl. With no URL recorded or no entry for
     * it, the call does nothing.
     */
    public static void UpdateLiveTitle(String title){
        Log.e("UpdateLiveTitle","...>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        ResourceListItem resourceListItem = resourceList.get(_liveUrl);
        if(resourceListItem == null){return;}
        Resource res = resourceListItem.res;
        res.setTitle(title);
        JSONObject message = new JSONObject();
        message.put("resource", res);
        // The title change is sent with its own mask value, and the notification follows once the
        // server answers, whatever the error.
        message.put("mask", 16);

        NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
            @Override
            public void call(Object error, Message data) {
                JSONObject message = new JSONObject();
                message.put("rid", res.getRid());
                NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                    @Override
                    public void call(Object error, Message data) {}
                }).send("send_resource_notification", message);
            }
        }).send("update_resource", message);
    }

    /*
    * 更新直播截屏地址
    * @param liveUrl 直播地址
    * @param fileLink 本地截屏路径
    * @param taskId 更新直播截屏任务id
    * */
    public static void UpdateScreenshot(String liveUrl, String fileLink, String taskId, int liveId, long usreId,
           int screenshotWidth, int screenshotHeight){

        // Uploads a screenshot file for a live and, once uploaded, writes the returned link into
        // the live's resource on the server and locally.
        Log.e("live","UpdateScreenshot......>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        // An unregistered URL parks the path and task id in waitingScreenshot. The live id and
        // image size are not kept.
        ResourceListItem resourceListItem = resourceList.get(liveUrl);
        if(resourceListItem == null){
            WaitingScreenshotItem item = new WaitingScreenshotItem();
            item.liveUrl = liveUrl;
            item.fileLink = fileLink;
            item.taskId = taskId;
            waitingScreenshot.put(liveUrl, item);
            return;
        }

        Resource res = resourceListItem.res;

        // The uploading entry is keyed by task id, so frameUploadCallback can find the live id
        // when upload status arrives.
        ScreenshotUploadingItem item = new ScreenshotUploadingItem();
        item.res = res;
        item.tag = res.getTag();
        item.taskId = taskId;
        item.liveId = liveId;
        screenshotUploadingList.put(taskId, item);

        // One image file is uploaded to the configured upload server, with the task id attached so
        // status reports can be matched.
        List<FileUpload> files = new ArrayList<>();
        FileUpload file = new FileUpload();
        file.setUrl(fileLink);
        file.setType("image");
        file.setTaskId(taskId);
        files.add(file);
        UploadData uploadData = new UploadData();
        uploadData.setUploadServer(mAppConfig.getUploadSrv());
        uploadData.setFiles(files);
        uploadData.setFunctionName("frameUploadCallback");
        // The lambda carries the screenshot size, because the upload status does not include it.
        mUploader.initUploader(uploadData, (UploadCallback)status -> {
            Log.e("live", JSON.toJSONString(status));
            frameUploadCallback(status, screenshotWidth, screenshotHeight);});
    }
    /**
     * Handles upload status for a screenshot task; unknown task ids are ignored.
     */
    public static void frameUploadCallback(UploadStatus result, int screenshotWidth, int screenshotHeight){
        ScreenshotUploadingItem item = screenshotUploadingList.get(result.getTaskId());
        if(item == null){return;}

        // Only status 3 does any work; every other status leaves the uploading entry in place.
        switch(result.getStatus()){
            case 3:{
                NetRequest data = sendingBoxManager.getNetRequest(item.liveId);
                if(data == null){break;}
                Resource res = data.getResource();
                // The status message is used as the uploaded screenshot link, and the width and
                // height from UpdateScreenshot go on the same resource.
                res.setScreenshotLink(result.getMessage());
                res.setScreenshotHeight(screenshotHeight);
                res.setScreenshotWidth(screenshotWidth);

                JSONObject message = new JSONObject();
                message.put("resource", res);
                message.put("mask", 1048576);
                // After the server update answers, whatever the error, a notification is sent and
                // the stored request is saved again with the new link.
                NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                    @Override
                    public void call(Object error, Message data) {
                        JSONObject message = new JSONObject();
                        message.put("rid", res.getRid());
                        NJSWrapper.getSingleton().getSession().createRequest(new NJSRequestCallback() {
                            @Override
                            public void call(Object error, Message data) {}
                        }).send("send_resource_notification", message);
                        // The request is looked up again by live id, in case it was replaced or
                        // removed while the update was in flight.
                        int liveId = item.liveId;
                        NetRequest localData = sendingBoxManager.getNetRequest(liveId);

                        if(localData != null){
                            localData.getResource().setScreenshotLink(result.getMessage());
                            sendingBoxManager.updateNetRequest(localData);
                            // The task entry is cleared only when the local request still exists;
                            // otherwise it stays in screenshotUploadingList.
                            screenshotUploadingList.remove(result.getTaskId());
                        }
                    }
                }).send("update_resource", message);
                }
                break;
        }
    }

    public static void UploadingUpdateCallback(JSONObject data){
        Log.e("UploadingUpdateCallback","....>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
    }

    public static void OnClickThumbupToPage(int thumbupType){

    }

    /**
     * StopLive reads url, liveId, duration and liveSize. A duration of 0 sends the stop down the
     * path that marks the live with tag 4.
     */
    public static class LiveEndInfo{
        public String url;
        public long liveSize;
        public long duration;
        public long userId;
        public long direction;
        public int liveId;
    }

    /**
     * gids is the only field read in this class, and it feeds the group list of a new live
     * resource.
     */
    public static class TempLiveInfo{
        public List<Long> gids;
        public JSONObject creator;
        public List<String> groupNames;
    }

    /**
     * Links a screenshot upload task to its live id and resource between UpdateScreenshot and
     * frameUploadCallback.
     */
    public static class ScreenshotUploadingItem{
        int liveId;
        Resource res;
        int tag;
        String taskId;
    }

    /**
     * Holds the arguments of a screenshot call made before the live URL was registered.
     */
    public static class WaitingScreenshotItem{
        String liveUrl;
        String fileLink;
        String taskId;
    }

    /**
     * Holds the URL and groups of a share made before the live URL was registered.
     */
    public static class WaitingShareItem{
        String liveUrl;
        List<Long> gids;
    }

    /**
     * Entry of resourceList: the request id plus the same Resource object that was put into that
     * request.
     */
    public static class ResourceListItem{
        /**
         * Id of the NetRequest holding this resource, read by ShareResource to find it.
         */
        public int requestKey;
        public Resource res;
        public long file_size;
        /**
         * Set to 1 at creation, 3 on a normal stop and 4 when the stop has zero duration.
         */
        public int tag;
    }

    /**
     * Registers a listener for one URL; it is removed when that URL's upload finishes, or by
     * removeRefreshLiveStopProgressCallback.
     */
    public static void addRefreshLiveStopProgressCallback(String url, RefreshLiveStopProgressCallback callback){
        refreshLiveStopProgressCallbackMap.put(url, callback);
    }

    public static void removeRefreshLiveStopProgressCallback(String url){
        refreshLiveStopProgressCallbackMap.remove(url);
    }

    /**
     * Of the callbacks here, only OnReadyPlay does anything: it starts the live whose id arrives
     * as sid.
     */
    public static IUploadCallBack mIUploadCallBack = new IUploadCallBack() {
        @Override
        public void OnTaskStarted(long t) {

        }

        @Override
        public void OnTaskFinished(long t) {

        }

        @Override
        public void OnTaskFinished(String t, long rid) {

        }

        @Override
        public void OnTaskFailed(long t) {

        }

        @Override
        public void OnTaskFailed(String url, long rid) {

        }

        @Override
        public void OnRefreshSpeed(long s) {

        }

        @Override
        public void OnRefreshProgress(long task_id, long total_size, long uploaded_size) {}

        @Override
        public void OnRefreshProgress(String uploadid, long total_size, long uploaded_size, long rid) {}

        @Override
        public void OnReadyPlayNoDelay(long sid, long uid) {

        }

        @Override
        public void OnReadyPlay(long sid, long uid) {
            Log.e("OnReadyPlay", "断网直播，重启后注册全局回调函数>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            // The sid is narrowed to int to serve as the live id, and StartLive then resends the
            // stored request if sync is complete.
            StartLive((int)sid, uid);
        }
    };

    /**
     * Receives upload events for stopped lives and passes them to the stop listeners; it also
     * shows a notification while the app is in the background.
     */
    public static IUploadCallBack uploadLiveStopCallback = new IUploadCallBack() {
        // Time of the last background progress check, shared across all uploads; it starts when
        // this callback object is created.
        long tagTime = System.currentTimeMillis();
        @Override
        public void OnTaskStarted(long t) {}

        @Override
        public void OnTaskFinished(long t) {}

        @Override
        public void OnTaskFinished(String t, long rid) {
            // The single listener is called first, then the URL's one-shot listener, which is
            // removed from the map before it runs.
            if(refreshLiveStopProgressCallback != null){
                refreshLiveStopProgressCallback.finish(t, rid);
            }
            RefreshLiveStopProgressCallback action = refreshLiveStopProgressCallbackMap.remove(t);
            if(action != null){
                action.finish(t, rid);
            }
            // The finished notice appears only when the app is not in the foreground.
            if (!Utils.isAppOnForeground()){
                UploadNotifycation.notify("您的直播数据已传完",true);
            }
        }

        @Override
        public void OnTaskFailed(long t) {}

        @Override
        public void OnTaskFailed(String t, long rid) {}

        @Override
        public void OnRefreshSpeed(long s) {}

        @Override
        public void OnRefreshProgress(
                long task_id, long total_size, long uploaded_size) {}

        // Progress always goes to the single listener, but the background notice is throttled by
        // tagTime.
        @Override
        public void OnRefreshProgress(String uploadid, long total_size, long uploaded_size, long rid) {
            Log.e("OnRefreshProgress", "直播上传进度==>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>uploaded_size = " + uploaded_size + ",total_size = " + total_size);
            if(refreshLiveStopProgressCallback != null){
                refreshLiveStopProgressCallback.refresh(uploadid, total_size, uploaded_size, rid);
            }

            // tagTime advances only once more than 1000 ms have passed. For example, events 1500
            // ms and then 600 ms after the last mark give one check and one skip.
            long cur = System.currentTimeMillis();
            if (cur - tagTime >1000){
                tagTime = cur;
                if (!Utils.isAppOnForeground()){
                    UploadNotifycation.notify("您的直播数据未传完",false);
                }
            }
        }

        @Override
        public void OnReadyPlayNoDelay(long sid, long uid) {}

        @Override
        public void OnReadyPlay(long sid, long uid) {}
    };

    /**
     * Maps message type to retry limit: type 0 gets 2, type 3 gets 20, and every other type gets
     * 5. CreateResource compares the failure count against this limit.
     */
    public static int getNetRequestRetryTimes(NetRequest netRequest){
        if(netRequest.getMsgType() == 0){
            return 2;
        }
        if(netRequest.getMsgType() == 3){
            return 20;
        }
        return 5;
    }

}
