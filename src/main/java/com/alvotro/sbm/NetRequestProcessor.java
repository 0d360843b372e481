/*
 * Drives each outgoing request in the shared outbox (top.sendingBoxManager) through numbered
 * steps: 1 upload file, 2 create resource, 3 share to groups, 4 send chat, 5 start live, 6 stop
 * live. executeSending picks one processable request, marks it as being processed and dispatches
 * on its step. Each async callback sets the next step, persists the request with updateNetRequest
 * and either calls the next stage directly or starts another pass, so the outbox drains through
 * these callbacks. Listeners stored per request id in two maps receive upload progress and chat
 * replies. Failures raise the fail count, resubmit the request while it is under the retry limit,
 * release it and move on.
 */
package com.alvotro.sbm;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.av.utils.Config;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.entity.NetRequest;
import com.alvotro.entity.Resource;
import com.alvotro.njs.Callback;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.ResCallback;
import com.alvotro.njs.UploadCallback;
import com.alvotro.njs.top;
import com.alvotro.util.ChatUtils;
import com.alvotro.util.GpsDataHolder;
import com.alvotro.util.Uploader;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.data.FileUpload;
import com.alvotro.vcloud.ui.data.SelFileInfo;
import com.alvotro.vcloud.ui.data.UploadData;
import com.alvotro.vcloud.ui.data.UploadExtra;
import com.alvotro.vcloud.ui.data.UploadStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetRequestProcessor {
    public static final String TAG = NetRequestProcessor.class.getSimpleName();
    /**
     * Issues the create, share, startLive and stopLive server calls whose callbacks advance steps
     * 2, 3, 5 and 6.
     */
    ResourceManager rscManager = new ResourceManager();
    private boolean isSending = false;
    /**
     * Keyed by NetRequest id. An entry is dropped once a chat send completes or once a
     * private-group publish finishes, so later replies for that id reach no listener.
     */
    private Map<Integer, Callback> requestCallbacks = new HashMap<Integer, Callback>();
    private Map<Integer, UploadCallback> uploadCallbacks = new HashMap<Integer, UploadCallback>();

    /**
     * Registers the listener that gets upload progress and the Uploader handle for this request
     * id. It replaces any listener already stored for the same id.
     */
    public void setUploadCallback(NetRequest request, UploadCallback callback) {
        uploadCallbacks.put(request.getId(), callback);
    }

    /**
     * Registers the listener that receives every chat reply for this request id. It replaces any
     * earlier listener for that id.
     */
    public void setMessageCallback(NetRequest request, Callback callback) {
        requestCallbacks.put(request.getId(), callback);
    }

    /**
     * A null callback keeps any listener registered earlier. A pass starts only after NJSWrapper
     * reports sync completed. Until then the request waits in the outbox for startSending or for a
     * later pass.
     */
    public void startSendingSingle(NetRequest request, Callback callback) {
        if (callback != null)
            requestCallbacks.put(request.getId(), callback);
        if (NJSWrapper.getSingleton().syncCompleted()) {
            executeSending();
        }
    }

    /**
     * Runs one pass over the outbox and dispatches at most one request. Stage handlers call back
     * into this method after they finish or release a request, which continues the draining.
     */
    private void executeSending() {
        List<NetRequest> q = top.sendingBoxManager.enumNetRequest();
        if (q.isEmpty()) {
            Log.e(TAG, "发件箱已空！");
            return;
        }
        Log.e(TAG, "发件箱有N条等待发送的消息, N = " + q.size());
        Log.e(TAG, JSON.toJSONString(q));
        // May reorder q in place, moving unprocessable requests behind the one chosen.
        NetRequest netRequest = getOneProcessableNetRequest(q);
        if (netRequest == null) {
            Log.e(TAG, "暂无可以发送的消息！");
            return;
        }
        // Set before dispatch so a later pass skips this request. Handlers clear the flag when
        // they release the request without finishing it.
        netRequest.setBeingProcessed(true);
        Log.e(TAG, "step is---------------->" + netRequest.getStep());
        switch (netRequest.getStep()) {
            case 1:
                uploadResource(netRequest);
                break;
            case 2:
                createResource(netRequest);
                break;
            case 3:
                shareResource(netRequest);
                break;
            case 4:
                sendMessage(netRequest, null);
                break;
            case 5:
                updateResourceToStartLive(netRequest);
                break;
            case 6:
                updateResourceToStopLive(netRequest);
                break;

        }
    }

    /**
     * For msgType 4 the count of successful URLs indexes the next file. For example, 3 files with
     * 1 URL picks files[1]. Once every file has a URL, the last file is picked again. When the
     * message yields no file, the request's own file is used.
     */
    private void uploadResource(final NetRequest netRequest) {
        FileUpload file;
        if (netRequest.getMsgType() == 4) {
            if (netRequest.getMessage().getImagePackageSuccessUrls().size() < netRequest.getMessage().getFiles().size()) {
                file = netRequest.getMessage().getFiles().get(netRequest.getMessage().getImagePackageSuccessUrls().size());
            } else {
                file = netRequest.getMessage().getFiles().get(netRequest.getMessage().getImagePackageSuccessUrls().size() - 1);

            }
        } else {
            file = netRequest.getMessage().getFile();
        }
        if (file == null) {
            file = netRequest.getFile();
        }
        upFileImageOrVideo(file, netRequest);

        // Runs right after the upload is started. The upload itself completes later through the
        // Uploader callback.
        if (netRequest.getMessage() != null) {
            ChatUtils.updataGroupInf(netRequest.getMessage(), NJSWrapper.getSingleton().getController().getGroupInfo(netRequest.getMessage().getGid()));
        }
    }

    /**
     * Does nothing for a cancelled request. The upload receiver is registered on the application
     * context before the uploader starts, and it is unregistered when status 3 or 4 arrives.
     */
    private void upFileImageOrVideo(final FileUpload file, final NetRequest netRequest) {
        if (!netRequest.isCancle()) {
            UploadData uData = new UploadData();
            uData.setFunctionName("updateSendingMessage");
            uData.setUploadServer(top.mAppConfig.getUploadSrv());
            List<FileUpload> files = new ArrayList<>();
            files.add(file);
            uData.setFiles(files);
            final Uploader uploader = new Uploader(AlvotroApplication.getInstance().getApplicationContext());
            uploader.uploadReceiver.register(AlvotroApplication.getInstance().getApplicationContext());
            // Every status listed here is forwarded to the request's upload listener together with
            // the uploader. Status 3 also advances the request through updateSendingMessage.
            // Status 4 only unregisters the receiver, so the request stays at step 1.
            uploader.initUploader(uData, data -> {
                switch (data.getStatus()) {
                    case 1:
                    case 6:
                        UploadCallback call = uploadCallbacks.get(netRequest.getId());
                        if (call != null) {
                            data.setUploader(uploader);
                            call.call(data);
                        }

                        break;
                    case 3:
                        UploadCallback call1 = uploadCallbacks.get(netRequest.getId());
                        if (call1 != null) {
                            data.setUploader(uploader);
                            call1.call(data);
                        }
                        if (data.getStatus() == 3) {
                            updateSendingMessage(data, netRequest);
                            uploader.uploadReceiver.unregister(AlvotroApplication.getInstance().getApplicationContext());
                        }
                        break;
                    case 4:
                        UploadCallback call2 = uploadCallbacks.get(netRequest.getId());
                        if (call2 != null) {
                            data.setUploader(uploader);
                            call2.call(data);
                        }
                        uploader.uploadReceiver.unregister(AlvotroApplication.getInstance().getApplicationContext());
                        break;
                }
            });
            // Gives the listener an UploadStatus that holds only the uploader, before any progress
            // arrives, so the caller has the handle from the start.
            UploadStatus status = new UploadStatus();
            status.setUploader(uploader);
            UploadCallback call = uploadCallbacks.get(netRequest.getId());
            if (call != null)
                call.call(status);
        }
    }

    /**
     * On status 3 the uploaded URL is data.getMessage(). For msgType 4 the URL is appended and
     * persisted, and while files remain the next upload starts and this call ends. For example,
     * with 3 files the first two successes each trigger another upload, and only the third one
     * builds the resource.
     */
    private void updateSendingMessage(UploadStatus data, final NetRequest netRequest) {
        switch (data.getStatus()) {
            case 3:
                if (!netRequest.isCancle()) {
                    if (netRequest.getMsgType() == 4) {
                        if (netRequest.getMessage().getImagePackageSuccessUrls().size() < netRequest.getMessage().getFiles().size()) {
                            List<String> strings = netRequest.getMessage().getImagePackageSuccessUrls();
                            strings.add(data.getMessage());
                            netRequest.getMessage().setImagePackageSuccessUrls(strings);
                            top.sendingBoxManager.updateNetRequest(netRequest);
                            if (netRequest.getMessage().getImagePackageSuccessUrls().size() < netRequest.getMessage().getFiles().size()) {
                                uploadResource(netRequest);
                                break;
                            } else {
                                // After the last package upload, Config.DeleteDir is called on the
                                // last file's URL.
                                Config.DeleteDir(netRequest.getMessage().getFiles().get(netRequest.getMessage().getFiles().size() - 1).getFileInfo().getFileUrl());
                            }
                        }
                    }

                    //1,更新消息
                    ChatMessage message = netRequest.getMessage();
                    // The uploaded URL becomes both the content and the link of the message.
                    message.setContent(data.getMessage());
                    message.setLink(data.getMessage());
                    //2,生成 resource
                    FileUpload file;
                    // For msgType 4 the last file is treated as the main file of the resource.
                    if (netRequest.getMsgType() == 4) {
                        file = netRequest.getMessage().getFiles().get(netRequest.getMessage().getFiles().size() - 1);
                    } else {
                        file = netRequest.getMessage().getFile();
                    }
                    if (file == null) {
                        file = netRequest.getFile();
                    }
                    SelFileInfo fileInfo = file.getFileInfo();
                    Resource resource = newResource(fileInfo, data.getMessage(), message);
                    // Message type 2 gives resource type 1. Upload extras override the dimensions
                    // only for original files and only when both values are positive. The size is
                    // overridden only when it is positive.
                    if (message.getType() == 2) {
                        if (fileInfo.getIsOriginal() && data.getExtra() != null) {
                            if (data.getExtra().getWidth() > 0 && data.getExtra().getHeight() > 0) {
                                message.setWidth(data.getExtra().getWidth());
                                message.setHeight(data.getExtra().getHeight());
                                resource.setWidth(data.getExtra().getWidth());
                                resource.setHeight(data.getExtra().getHeight());
                            }
                            if (data.getExtra().getFileSize() > 0) {
                                resource.setFileSize(data.getExtra().getFileSize());
                            }
                        }
                        resource.setResourceType(1);
                    } else if (message.getType() == 38) {
                        List<Resource> resources = new ArrayList<>();
                        for (int i = 0; i < netRequest.getMessage().getFiles().size() - 1; i++) {
                            Resource res = newResource(netRequest.getMessage().getFiles().get(i).getFileInfo(), netRequest.getMessage().getImagePackageSuccessUrls().get(i), message);
                            resources.add(res);
                        }
                        if (fileInfo.getIsOriginal() && data.getExtra() != null) {
                            if (data.getExtra().getWidth() > 0 && data.getExtra().getHeight() > 0) {
                                message.setWidth(data.getExtra().getWidth());
                                message.setHeight(data.getExtra().getHeight());
                                resource.setWidth(data.getExtra().getWidth());
                                resource.setHeight(data.getExtra().getHeight());
                            }
                            if (data.getExtra().getFileSize() > 0) {
                                resource.setFileSize(data.getExtra().getFileSize());
                            }

                        }
                        resource.setScreenshotLink(JSON.toJSONString(resources));
                        resource.setResourceType(9);
                    } else if (message.getType() == 4) {
                        resource.setResourceType(2);
                        UploadExtra extra = data.getExtra();
                        if (extra != null) {
                            if (extra.getWidth() > 0 && extra.getHeight() > 0) {
                                resource.setWidth(extra.getWidth());
                                resource.setHeight(extra.getHeight());
                                message.setWidth(extra.getWidth());
                                message.setHeight(extra.getHeight());
                            }
                            if (extra.getFileSize() > 0) {
                                resource.setFileSize(extra.getFileSize());
                                message.setFileSize(extra.getFileSize());
                            }
                            if (extra.getScreenshot() != null) {
                                resource.setScreenshotLink(extra.getScreenshot());
                                message.setScreenshotLink(extra.getScreenshot());
                            }
                        }
                    }
                    // Step 2 is persisted before createResource runs, so a later pass resumes at
                    // resource creation instead of uploading again.
                    netRequest.setStep(2);
                    netRequest.setResource(resource);
                    top.sendingBoxManager.updateNetRequest(netRequest);
                    createResource(netRequest);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses url as both content and link. Latitude and longitude come from the device's
     * GpsDataHolder, while the source coordinates come from the file info. Callers may later
     * override the width, height and size.
     */
    private Resource newResource(SelFileInfo fileInfo, String url, ChatMessage message) {
        Resource resource = new Resource();
        resource.setContent(url);
        resource.setUid(NJSWrapper.getSingleton().getUid());
        resource.setLink(url);
        resource.setHeight(fileInfo.getHeight());
        resource.setWidth(fileInfo.getWidth());
        resource.setLatitude(GpsDataHolder.getLatitude());
        resource.setLongitude(GpsDataHolder.getLongitude());
        resource.setSourceLatitude(fileInfo.getLatitude());
        resource.setSourceLongitude(fileInfo.getLongitude());
        resource.setSourceAddTime(fileInfo.getTimestamp());
        resource.setIsOriginalImage(fileInfo.getIsOriginal());
        resource.setShotTime(fileInfo.getShotTime());
        resource.setScreenshotWidth(fileInfo.getScreenshotWidth());
        resource.setScreenshotHeight(fileInfo.getScreenshotHeight());
        resource.setTags(message.getTags());
        resource.setFileSize(fileInfo.getFileSize());
        resource.setTitle(message.getTitle());
        resource.setShortContent(message.getShortContent());
        return resource;
    }

    /**
     * Handles step 3 when a pass resumes at sharing. Message and request id are recorded under the
     * rid in top.resourceSendingList before the server call. If none of the groups is found, the
     * request is removed and the next pass starts. Otherwise the share_rids from the reply go to
     * step 4.
     */
    private void shareResource(final NetRequest netRequest) {
        List<Long> gids = netRequest.getResource().getGids();
        Utils.removePrivateGroupId(gids);
        if (gids.isEmpty()) {
            return;
        }
        final JSONArray groups = new JSONArray();
        Resource resource = netRequest.getResource();
        long rid = resource.getRid();

        JSONObject resourceSendingListItem = new JSONObject();
        resourceSendingListItem.put("message", netRequest.getMessage());
        resourceSendingListItem.put("requestKey", netRequest.getId());
        top.resourceSendingList.put(rid, resourceSendingListItem);
        List<Group> groupList = NJSWrapper.getSingleton().getController().getGroupsInfo(gids);
        if (groupList.isEmpty()) {
            top.sendingBoxManager.removeNetRequest(netRequest);
            executeSending();
        } else {
            for (Group g : groupList) {
                JSONObject group = new JSONObject();
                group.put("gid", g.getGid());
                group.put("is_public", g.isPublic());
                group.put("file_size", netRequest.getResource().getFileSize());

                groups.add(group);
            }
            rscManager.shareResource(resource, groups, (err, message) -> {
                if (message == null) {
                    // A missing reply counts as a share failure, which drops the request back to
                    // step 2.
                    dealShareResourseError(netRequest);
                    return;
                }
                JSONObject body = message.getBody();
                stepUpdateToSending(netRequest, body.getJSONArray("share_rids"));
            });
        }
    }

    /**
     * Step 5. Until the start signal arrives, the request is released and a new pass runs, where
     * processable rejects it. On success a resource notification is emitted. Its callback marks
     * the start as sent, sets tag 2 and step 6, and persists. If the stop signal is already
     * present, the stop runs at once.
     */
    private void updateResourceToStartLive(final NetRequest netRequest) {
        if (netRequest.isCancle()) return;
        if (!netRequest.isStarted()) {
            Log.e("top", "未收到start消息，等待触发...");
            netRequest.setBeingProcessed(false);
            executeSending();
            return;
        }
        rscManager.startLive(netRequest.getResource(), new Callback() {
            @Override
            public void call(Object err, Message res) {
                if (netRequest.isCancle()) return;
                if (err != null) {
                    Log.e("top", "start live error :" + err);
                    dealSendLiveMessageError(netRequest);
                    return;
                }
                JSONObject message1 = new JSONObject();
                message1.put("rid", netRequest.getResource().getRid());
                NJSWrapper.getSingleton().emitToNode("send_resource_notification", message1, new Callback() {
                    @Override
                    public void call(Object err, Message res) {
                        if (netRequest.isCancle()) return;
                        netRequest.setStartMessageSent(true);
                        netRequest.getResource().setTag(2);
                        netRequest.setStep(6);
                        top.sendingBoxManager.updateNetRequest(netRequest);
                        if (netRequest.isStopped()) {
                            Log.e("top", "已经存在stop消息，接着处理stop消息...");
                            updateResourceToStopLive(netRequest);
                        } else {
                            netRequest.setBeingProcessed(false);
                            Log.e("top", "等待stop消息...");
                        }
                    }
                });

            }

        });
    }

    /**
     * Step 6. It waits for the stop signal the same way step 5 waits for start. On success the
     * request leaves the outbox before the notification is emitted. The next pass starts only when
     * that emit reports no error.
     */
    private void updateResourceToStopLive(final NetRequest netRequest) {
        if (netRequest.isCancle()) return;
        if (!netRequest.isStopped()) {
            Log.e("top", "未收到stop消息，等待触发...");
            netRequest.setBeingProcessed(false);
            executeSending();
            return;
        }
        rscManager.stopLive(netRequest.getResource(), (err, data) -> {
            if (netRequest.isCancle()) return;
            if (err != null) {
                Log.e("top", String.valueOf(err));
                dealSendLiveMessageError(netRequest);
                return;
            }
            top.sendingBoxManager.removeNetRequest(netRequest);


            JSONObject message = new JSONObject();
            message.put("rid", netRequest.getResource().getRid());
            NJSWrapper.getSingleton().emitToNode("send_resource_notification", message, new Callback() {
                @Override
                public void call(Object err, Message data) {
                    if (err != null) {
                        Log.e("top", String.valueOf(err));
                        return;
                    }
                    executeSending();
                }
            });
        });
    }

    /**
     * Live resources get tag 1 before creation. A reply containing fromRedis stores a positive
     * rid, persists it and passes the rid to the request's callback in top.resourceSendingSuccess,
     * without moving to a further step. Any other reply takes rid, addTime and screenshot_link
     * from the reply, then moves on to tagging and sharing.
     */
    private void createResource(final NetRequest netRequest) {
        if (netRequest.isCancle()) return;
        JSONObject body = new JSONObject();
        Resource resource = netRequest.getResource();
        if (isLiveMessage(netRequest)) {
            resource.setTag(1);
        }
        body.put("resource", resource);
        rscManager.createResource(body, (err, data) -> {
            if (netRequest.isCancle()) return;
            // A missing reply counts as a create failure and goes through the retry path.
            if (data == null) {
                dealCreatResourseError(netRequest);
            } else {
                if (data.getBody().containsKey("fromRedis")) {
                    long rid = data.getBody().getLongValue("rid");
                    if (rid > 0) {
                        netRequest.getResource().setRid(rid);
                    }
                    top.sendingBoxManager.updateNetRequest(netRequest);
                    ResCallback callback = top.resourceSendingSuccess.get(netRequest.getId());
                    if (callback != null) {
                        callback.call(rid);
                    }
                } else {
                    long rid = data.getBody().getLongValue("rid");
                    if (rid > 0) {
                        netRequest.getResource().setRid(rid);
                        top.sendingBoxManager.updateNetRequest(netRequest);
                    }
                    netRequest.getResource().setAddTime(data.getBody().getJSONObject("resource").getLongValue("addTime"));
                    netRequest.getMessage().setScreenshotLink(data.getBody().getJSONObject("resource").getString("screenshot_link"));
                    updateResourceMessageAndShare(netRequest);
                }
            }
        });
    }

    /**
     * Tags are sent to node without waiting. The reply is only logged and does not affect the
     * step.
     */
    private void updateResourceMessageAndShare(final NetRequest netRequest) {
        if (netRequest.isCancle()) return;
        ChatMessage message = netRequest.getMessage();
        Resource resource = netRequest.getResource();
        if (message.getTags() != null && message.getTags().size() > 0) {
            JSONObject body = new JSONObject();
            body.put("rid", resource.getRid());
            body.put("resourceType", resource.getResourceType());
            body.put("tags", message.getTags());
            NJSWrapper.getSingleton().emitToNode("add_tag", body, (Callback) (error, data) -> Log.d("updateResourceMessageAndShare", String.valueOf(data)));
        }
        // Non-live media published to the user's own private group ends here. Since live messages
        // are excluded, updateStepToStartLiveOrRemoveRequest removes the request.
        if (isPublishingResourceInPrivateGroup(netRequest)) {
            requestCallbacks.remove(netRequest.getId());
            updateStepToStartLiveOrRemoveRequest(netRequest);
            executeSending();
            return;
        }

        // Without target groups on the resource, the message's own group becomes the only target.
        List<Long> gids = resource.getGids();
        if (gids == null) {
            gids = new ArrayList<>();
            gids.add(message.getGid());
            resource.setGids(gids);
        }

        Utils.removePrivateGroupId(gids);
        message.setResourceId(resource.getRid());
        message.setResourceType(resource.getResourceType());
        // A live message with no shareable group skips sharing. It is parked at step 5 and
        // released until the start signal arrives.
        if (isLiveMessage(netRequest) && gids.size() == 0) {
            netRequest.setStep(5);
            top.sendingBoxManager.updateNetRequest(netRequest);
            netRequest.setBeingProcessed(false);
            executeSending();
        } else {
            netRequest.setStep(3);
            top.sendingBoxManager.updateNetRequest(netRequest);

            // With no group left, sharing is skipped and the message is sent without share ids.
            if (gids.isEmpty()) {
                stepUpdateToSending(netRequest, null);
            } else {
                final JSONArray groups = new JSONArray();
                List<Group> groupList = NJSWrapper.getSingleton().getController().getGroupsInfo(gids);
                for (Group g : groupList) {
                    JSONObject groupInfo = new JSONObject();
                    groupInfo.put("gid", g.getGid());
                    groupInfo.put("is_public", g.isPublic());
                    groupInfo.put("file_size", resource.getFileSize());
                    groups.add(groupInfo);
                }
                rscManager.shareResource(resource, groups, (err, data) -> {
                    if (data == null) {
                        dealShareResourseError(netRequest);

                    } else {
                        stepUpdateToSending(netRequest, data.getBody().getJSONArray("share_rids"));
                    }
                });
            }
        }
    }

    /**
     * True only for non-live requests whose message targets the user's private group and has
     * message type 2, 38 or 4.
     */
    private boolean isPublishingResourceInPrivateGroup(final NetRequest netRequest) {
        long gid = netRequest.getMessage().getGid();
        int msgType = netRequest.getMessage().getType();
        return !isLiveMessage(netRequest) && gid == NJSWrapper.getSingleton().getUser().getPrivateGroupId() && (msgType == 2 || msgType == 38 || msgType == 4);
    }

    /**
     * Step 4 is persisted before sending, so a later pass resends the chat instead of sharing
     * again.
     */
    private void stepUpdateToSending(NetRequest netRequest, JSONArray shareRids) {
        netRequest.setStep(4);
        top.sendingBoxManager.updateNetRequest(netRequest);
        sendMessage(netRequest, shareRids);
    }

    private boolean isLiveMessage(final NetRequest netRequest) {
        return netRequest.getMsgType() == 3;
    }

    /**
     * Returns the head request if it is processable and free. If the head is processable but busy,
     * it returns the first free msgType 0 request after it. If the head is not processable, it
     * finds the first processable free request and rotates the list in place. For example, [A, B,
     * C] with only B eligible becomes [B, C, A] and returns B. Otherwise it returns null.
     */
    private NetRequest getOneProcessableNetRequest(List<NetRequest> messageSendingList) {
        NetRequest netRequest;
        if (messageSendingList.isEmpty()) {
            return null;
        }
        netRequest = messageSendingList.get(0);
        // 如果第一个 processable, 并且未处于 BeingProcessed，直接返回
        if (processable(netRequest)) {
            if (!netRequest.isBeingProcessed()) {
                return netRequest;
            } else if (messageSendingList.size() > 1) {
                // 队列中搜索第一个类型为 0 且未在处理中的消息
                for (NetRequest request : messageSendingList.subList(1, messageSendingList.size())) {
                    if (request.getMsgType() == 0 && !request.isBeingProcessed()) {
                        netRequest = request;
                        return netRequest;
                    }
                }
            }
        } else if (messageSendingList.size() > 1) {
            // 寻找下一个processable并且未在处理中的，并把它之前的请求移到队尾
            int index = -1;
            for (int i = 1; i < messageSendingList.size(); i++) {
                NetRequest request = messageSendingList.get(i);
                if (processable(request) && !request.isBeingProcessed()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                List<NetRequest> list = new ArrayList<>();
                list.addAll(messageSendingList.subList(index, messageSendingList.size()));
                list.addAll(messageSendingList.subList(0, index));
                NetRequest rq = messageSendingList.get(index);
                messageSendingList.clear();
                messageSendingList.addAll(list);
                netRequest = rq;
                return netRequest;
            }
        }
        return null;
    }

    /**
     * A request is rejected once its fail count reaches the retry limit. A live request at step 5
     * also needs the start signal, and one at step 6 needs the stop signal.
     */
    private boolean processable(NetRequest request) {
        if (request.getFailCount() >= top.getNetRequestRetryTimes(request)) {
            return false;
        }
        if (3 == request.getMsgType()) {
            if (request.getStep() == 5) {
                return request.isStarted();
            }
            if (request.getStep() == 6) {
                return request.isStopped();
            }
        }
        return true;
    }

    /**
     * Sends the same message object once per target group, setting its gid each time. The
     * share_rid whose gid matches is copied into the message first. For example, gids [10, 20]
     * with shareIds [{gid:20}] find no match for 10 but do set the shared id before sending to 20.
     */
    private void sendMessage(final NetRequest request, JSONArray shareIds) {
        if (request.isCancle()) return;
        // Message type 1 refreshes the group info before sending.
        if (request.getMessage().getType() == 1 && request.getMessage() != null) {
            ChatUtils.updataGroupInf(request.getMessage(), NJSWrapper.getSingleton().getController().getGroupInfo(request.getMessage().getGid()));
        }
        if (shareIds == null) shareIds = new JSONArray();


        final ChatMessage message = request.getMessage();


        final Resource resource = request.getResource();
        List<Long> gids = null;
        if (resource != null)
            gids = resource.getGids();
        if (gids == null)
            gids = new ArrayList<>();

        // An empty target list falls back to the message's own group.
        if (gids.isEmpty()) {
            gids.add(message.getGid());
        }
        for (long gid : gids) {
            for (int i = 0; i < shareIds.size(); i++) {
                if (shareIds.getJSONObject(i).getLongValue("gid") == gid) {
                    message.setSharedId(shareIds.getJSONObject(i).getString("share_rid"));
                    break;
                }
            }

            message.setGid(gid);
            NJSWrapper.getSingleton().sendChat(message, (err, data) -> {
                Callback callback = requestCallbacks.get(request.getId());
                if (callback != null) {
                    callback.call(err, data);
                }
                // The caller's callback sees every reply. Only a 200 reply without fromRedis
                // completes the request. A failed send or a non-200 reply of a request that no
                // caller handles counts toward the retry limit and releases the request.
                if (data != null && data.getCode() == 200 && !data.getBody().containsKey("fromRedis")) {
                    requestCallbacks.remove(request.getId());
                    updateStepToStartLiveOrRemoveRequest(request);
                    executeSending();
                } else if (callback == null && (data == null || data.getCode() != 200)) {
                    dealSendLiveMessageError(request);
                }
            });
        }
    }

    /**
     * For live requests where the stop signal has already come and the media duration is 0, tag 4
     * is set and step 6 is next. Otherwise step 5 waits for the start. The request is persisted
     * and released. A non-live request is finished and removed from the outbox.
     */
    private void updateStepToStartLiveOrRemoveRequest(NetRequest request) {
        if (isLiveMessage(request)) {
            if (request.isStopped() && request.getResource().getMediaDuration() == 0) {
                request.getResource().setTag(4);
                request.setStep(6);
            } else {
                request.setStep(5);
            }
            top.sendingBoxManager.updateNetRequest(request);
            request.setBeingProcessed(false);
        } else {
            top.sendingBoxManager.removeNetRequest(request);
        }
    }

    /**
     * Starts a pass without the sync check that startSendingSingle makes.
     */
    public void startSending() {
        executeSending();
    }

    /**
     * With a retry limit of 3, the first two failures remove the request and submit it again. The
     * third failure leaves it with a count of 3, which processable then rejects. The request is
     * released either way, and the next pass starts.
     */
    private void dealCreatResourseError(NetRequest netRequest) {
        Log.e(TAG, "CreatResourseError >>>>>>>>>>>>>>>>");
        netRequest.setFailCount(netRequest.getFailCount() + 1);
        if (netRequest.getFailCount() < top.getNetRequestRetryTimes(netRequest)) {
            top.sendingBoxManager.removeNetRequest(netRequest);
            top.sendingBoxManager.sendNetRequest(netRequest);
        }
        netRequest.setBeingProcessed(false);
        executeSending();
    }

    private void dealShareResourseError(NetRequest netRequest) {
        Log.e(TAG, "ShareResourseError >>>>>>>>>>>>>>>>");
        // The step is reset to 2, so a retry creates the resource again before sharing.
        netRequest.setStep(2);
        netRequest.setFailCount(netRequest.getFailCount() + 1);
        if (netRequest.getFailCount() < top.getNetRequestRetryTimes(netRequest)) {
            top.sendingBoxManager.removeNetRequest(netRequest);
            top.sendingBoxManager.sendNetRequest(netRequest);
        }
        netRequest.setBeingProcessed(false);
        executeSending();
    }

    /**
     * Used for live start and stop errors, and for failed chat sends that have no listener. The
     * step is left unchanged, so a retry repeats the same stage.
     */
    private void dealSendLiveMessageError(NetRequest netRequest) {
        Log.e(TAG, "dealSendLiveMessageError >>>>>>>>>>>>>>>>");
        netRequest.setFailCount(netRequest.getFailCount() + 1);
        if (netRequest.getFailCount() < top.getNetRequestRetryTimes(netRequest)) {
            top.sendingBoxManager.removeNetRequest(netRequest);
            top.sendingBoxManager.sendNetRequest(netRequest);
        }
        netRequest.setBeingProcessed(false);
        executeSending();
    }
}
