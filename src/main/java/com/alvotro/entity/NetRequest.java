/*
 * Stores one pending send job through xUtils in the table message_box_entity: its owner uid,
 * message kind (MSG_TYPE_*), current step (STEP_*), failure count, and flags for starting and
 * stopping a live. The message, resource and file are kept as JSON text columns and parsed lazily
 * into ChatMessage, Resource and FileUpload objects the first time each is read. Each getJson
 * method serializes the parsed object when one exists, so edits to it appear in the returned text.
 * beingProcessed and isCancle are not columns and exist only in memory.
 */
package com.alvotro.entity;

import com.alibaba.fastjson.JSON;
import com.alvotro.vcloud.ui.data.FileUpload;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "message_box_entity")
public class NetRequest  {
    @Column(isId = true, name = "id")
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Column(name = "uid")
    private long uid;
    /**
     * The step column holds one of these values; by number the order runs upload, create, share,
     * send, with live start and stop after them.
     */
    public static final int STEP_UPLOADING = 1;// 上传资源
    public static final int STEP_CREATING = 2;// 创建资源
    public static final int STEP_SHARING = 3;// 分享资源
    public static final int STEP_SENDING = 4;// 发送消息
    public static final int STEP_START_LIVE = 5;
    public static final int STEP_STOP_LIVE = 6;
    @Column(name = "msg_type")
    private int msgType;
    /**
     * These kinds start at 0, unlike MessageTypeDefine, where 0 is reserved, so the two sets of
     * codes are not interchangeable.
     */
    public static final int MSG_TYPE_TEXT = 0;// 文本消息
    public static final int MSG_TYPE_IMAGE = 1;// 图片消息
    public static final int MSG_TYPE_VIDEO = 2;// 视频消息
    public static final int MSG_TYPE_LIVE = 3;// 视频直播
    public static final int MSG_TYPE_IMAGE_PACKAGE = 4;// 图片包消息
    @Column(name = "step")
    private int step;
    @Column(name = "fail_count")
    private int failCount;
    @Column(name = "started")
    private boolean started;
    @Column(name = "stopped")
    private boolean stopped;
    @Column(name = "start_message_sent")
    private boolean startMessageSent;
    @Column(name = "json_message")
    private String jsonMessage;
    @Column(name = "json_resource")
    private String jsonResource;
    @Column(name = "json_file")
    private String jsonFile;
    private ChatMessage message;
    private Resource resource;
    private FileUpload file;
    /**
     * Not columns, so an entity read back from the table starts with both false.
     */
    private boolean beingProcessed;
    private boolean isCancle;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getJsonMessage() {
        // The parsed message wins over the stored text whenever it exists.
        return message==null ? jsonMessage : JSON.toJSONString(message);
    }

    public void setJsonMessage(String jsonMessage) {
        // Unlike Group.setExtraJson, this does not clear a parsed message, so getMessage and
        // getJsonMessage keep the old object once it exists; the same holds for the resource and
        // file setters.
        this.jsonMessage = jsonMessage;
    }

    public String getJsonResource() {
        return resource == null ? jsonResource : JSON.toJSONString(resource);
    }

    public void setJsonResource(String jsonResource) {
        this.jsonResource = jsonResource;
    }

    public ChatMessage getMessage() {
        // Parses only while nothing is cached; a null parse result leaves message null and is
        // retried on the next call.
        if(message==null){
            message = JSON.parseObject(jsonMessage,ChatMessage.class);
        }
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }

    public Resource getResource() {
        // Same lazy parse as getMessage, into a Resource.
        if(resource==null){
            resource = JSON.parseObject(jsonResource,Resource.class);
        }
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public FileUpload getFile() {
        // Same lazy parse, into a FileUpload read from jsonFile.
        if(file==null){
            file = JSON.parseObject(jsonFile,FileUpload.class);
        }
        return file;
    }

    public void setFile(FileUpload file) {
        this.file = file;
    }

    public boolean isBeingProcessed() {
        return beingProcessed;
    }

    public void setBeingProcessed(boolean beingProcessed) {
        this.beingProcessed = beingProcessed;
    }

    public boolean isCancle() {
        return isCancle;
    }

    public void setCancle(boolean cancle) {
        isCancle = cancle;
    }

    public String getJsonFile() {
        // Like the other JSON getters, this returns the live object's serialization over the
        // stored text.
        return file==null?jsonFile:JSON.toJSONString(file);
    }

    public void setJsonFile(String jsonFile) {
        this.jsonFile = jsonFile;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isStartMessageSent() {
        return startMessageSent;
    }

    public void setStartMessageSent(boolean startMessageSent) {
        this.startMessageSent = startMessageSent;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

}
