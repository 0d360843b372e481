/*
 * Models a chat message as one row of the chat_message table, as a fastjson bean whose keys follow
 * the @JSONField names, and as a Parcelable for passing between Android components. Structured
 * parts are kept twice: a JSON string column and a parsed object that its getter builds lazily
 * from that string. These parts are attached files, uid and mid lists, members, tags, extras,
 * creator and image URLs. Once a parsed object is cached it takes precedence, and the matching
 * getJson getter serializes it instead of returning the stored string, so edits to the object
 * reach whatever later reads the string. Send progress, upload state, request id and the error and
 * network flags are plain fields that travel through a Parcel but have no column.
 */
package com.alvotro.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.alvotro.entity.bean.H5Beans;
import com.alvotro.util.Uploader;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.data.FileUpload;

import java.util.ArrayList;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The onCreated statement runs when xUtils first creates the table. Its unique index on mid, gid
 * and record_owner makes a second insert with the same three values fail. The same mid and gid can
 * still be stored once for each distinct record owner.
 */
@Table(name = "chat_message", onCreated = "create unique index idx_chatmessage_mid on chat_message(mid,gid,record_owner)")
public class ChatMessage implements Parcelable, Cloneable {
    /**
     * 发送消息失败
     */
    public static final int SEND_STATE_ERROR = 0;
    /**
     * 发送消息成功
     */
    public static final int SEND_STATE_SUCCESS = 1;
    /**
     * 发送消息中....
     */
    public static final int SEND_STATE_SENDING = 2;
    /**
     * Type of a message that puts a new resource into a group; its reply carries the processed
     * code and the resource link.
     */
    public static final int NEW_GROUP_RESOURCE = MessageTypeDefine.RESOURCE_MSG;
    /**
     * Local row key for xUtils, separate from mid, which is the message id used by the unique
     * index.
     */
    @Column(isId = true, name = "id")
    private int id;
    /**
     * Third part of the unique index, so one mid and gid pair can exist once for each value stored
     * here.
     */
    @Column(name = "record_owner")
    private long recordOwner;

    @Column(name = "file_url")
    private String fileUrl;
    @Column(name = "content")
    private String content;
    @Column(name = "count")
    private int count;
    @Column(name = "deliver_time")
    private long deliverTime;
    @Column(name = "end_deliver_time")
    private long endDeliverTime;
    @Column(name = "end_mid")
    private long endMid;
    @Column(name = "gid")
    private long gid;
    @Column(name = "is_exact")
    private boolean isExact;
    @Column(name = "mid")
    private long mid;
    @Column(name = "send_time")
    private long sendTime;
    @Column(name = "start_deliver_time")
    private long startDeliverTime;
    @Column(name = "start_mid")
    private long startMid;
    @Column(name = "title")
    private String title;
    @Column(name = "type")
    private int type;
    @Column(name = "sub_type")
    private int subType;
    @Column(name = "is_accepted")
    private boolean isAccepted;

    @Column(name = "is_public")
    private boolean isPublic;
    @Column(name = "file_size")
    private long fileSize;
    @Column(name = "height")
    private int height;
    @Column(name = "latitude")
    private double latitude;
    @Column(name = "link")
    private String link;
    @Column(name = "longitude")
    private double longitude;
    @Column(name = "media_duration")
    private long mediaDuration;
    @Column(name = "resource_id")
    private long resourceId;
    @Column(name = "friend_uid")
    private long friendUid;
    @Column(name = "resource_type")
    private int resourceType;
    @Column(name = "screenshot_height")
    private int screenshotHeight;
    @Column(name = "screenshot_link")
    private String screenshotLink;
    @Column(name = "screenshot_width")
    private int screenshotWidth;
    @Column(name = "shared_id")
    private String sharedId;
    @Column(name = "short_content")
    private String shortContent;
    @Column(name = "shot_time")
    private long shotTime;
    @Column(name = "status")
    private int status;
    @Column(name = "tag")
    private int tag;
    @Column(name = "group_name")
    private String groupName;
    @Column(name = "width")
    private int width;
    @Column(name = "new_owner_uid")
    private long newOwnerUid;
    @Column(name = "send_state")
    private int sendState = SEND_STATE_SUCCESS;
    /**
     * Not a column, so a row read back from the database starts at 0 here; the value survives only
     * in memory and through a Parcel.
     */
    private int sendProgress = 0;

    @Column(name = "json_files")
    private String jsonFiles;
    /**
     * Parsed cache of jsonFiles; null means not parsed yet, and getFiles replaces a null parse
     * with an empty list.
     */
    private List<FileUpload> files;
    /**
     * 附件多文件 多图 地址列表
     */
    @Column(name = "image_package_success_urlsjson")
    private String imagePackageSuccessUrlsJson;
    private List<String> imagePackageSuccessUrls;

    @Column(name = "json_extras")
    private String jsonExtras;
    private JSONObject extras;
    @Column(name = "json_uids")
    private String jsonUids;
    /**
     * Parsed cache of jsonUids, like the other list caches below; their getters leave the cache
     * null when the string is null, unlike getFiles, which falls back to an empty list.
     */
    private List<Long> uids;
    @Column(name = "json_canceled_mids")
    private String jsonCanceledMids;
    private List<Long> canceledMids;
    @Column(name = "json_deleted_mids")
    private String jsonDeletedMids;
    private List<Long> deletedMids;
    @Column(name = "json_members")
    private String jsonMembers;
    private List<GroupMember> members;
    @Column(name = "json_tags")
    private String jsonTags;
    private List<String> tags;

    /**
     * uploadId and upFlileState have no columns; they start as an empty string and -1 and keep
     * their values only in memory and across a Parcel.
     */
    private String uploadId = "";
    private int upFlileState = -1;
    /**
     * 头像创建者
     */
    @Column(name = "json_creator")
    private String creatorJson;
    /**
     * Parsed cache of creatorJson; it stays null until a parse returns an object or setCreator
     * runs, even though getCreator never returns null.
     */
    private Creator creator;
    @Column(name = "json_file")
    private String jsonFile;
    private FileUpload file;
    /**
     * These two flags, like netRequestId, are parceled but not stored as columns, so a row loaded
     * from the database has both false.
     */
    private boolean isErrorMessage = false;
    private boolean isFromNetRequest = false;


    /**
     * No column, not parceled, and left out of JSON output by getUpload's annotation, so a message
     * rebuilt from a Parcel or a row has no uploader.
     */
    private Uploader upload;
    private int netRequestId;
    /**
     * Only assigned inside getInvitionShareInfo, which parses content again on every call, so this
     * field is never read back as a cache.
     */
    private H5Beans.InvitionShareInfo invitionShareInfo;
    /**
     * Reply code and options of a NEW_GROUP_RESOURCE send; neither stored nor sent.
     */
    private int processedCode;
    private JSONObject options;

    /**
     * CREATOR builds instances through this no-arg constructor before filling fields, and xUtils
     * and fastjson need one as well, so the field initializers apply to every new object first.
     */
    public ChatMessage() {
    }

    public void setProcessedCode(int processedCode) {
        this.processedCode = processedCode;
    }

    /**
     * serialize=false keeps options out of toString and any other fastjson output of this object.
     */
    @JSONField(serialize = false)
    public JSONObject getOptions() {
        return options;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later read. Parsed caches are not carried, except
     * tags, so each lazy getter on the new object parses again from the carried strings.
     */
    public static final Parcelable.Creator<ChatMessage> CREATOR = new Parcelable.Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            ChatMessage chatMessage = new ChatMessage();
            chatMessage.id = in.readInt();
            chatMessage.fileUrl = in.readString();
            chatMessage.content = in.readString();
            chatMessage.count = in.readInt();
            chatMessage.deliverTime = in.readLong();
            chatMessage.endDeliverTime = in.readLong();
            chatMessage.endMid = in.readLong();
            chatMessage.gid = in.readLong();
            // Booleans travel as one byte each, and any nonzero byte reads as true.
            chatMessage.isExact = in.readByte() != 0;
            chatMessage.mid = in.readLong();
            chatMessage.sendTime = in.readLong();
            chatMessage.startDeliverTime = in.readLong();
            chatMessage.startMid = in.readLong();
            chatMessage.title = in.readString();
            chatMessage.type = in.readInt();
            chatMessage.subType = in.readInt();
            chatMessage.isAccepted = in.readByte() != 0;
            chatMessage.isPublic = in.readByte() != 0;
            chatMessage.fileSize = in.readLong();
            chatMessage.height = in.readInt();
            chatMessage.latitude = in.readDouble();
            chatMessage.link = in.readString();
            chatMessage.longitude = in.readDouble();
            chatMessage.mediaDuration = in.readLong();
            chatMessage.resourceId = in.readLong();
            chatMessage.friendUid = in.readLong();
            chatMessage.resourceType = in.readInt();
            chatMessage.screenshotHeight = in.readInt();
            chatMessage.screenshotLink = in.readString();
            chatMessage.screenshotWidth = in.readInt();
            chatMessage.sharedId = in.readString();
            chatMessage.shortContent = in.readString();
            chatMessage.shotTime = in.readLong();
            chatMessage.status = in.readInt();
            chatMessage.tag = in.readInt();
            chatMessage.groupName = in.readString();
            chatMessage.width = in.readInt();
            chatMessage.newOwnerUid = in.readLong();
            chatMessage.recordOwner = in.readLong();
            chatMessage.sendState = in.readInt();
            chatMessage.sendProgress = in.readInt();
            chatMessage.uploadId = in.readString();
            chatMessage.upFlileState = in.readInt();
            chatMessage.netRequestId = in.readInt();
            // createStringArrayList returns null when writeStringList was given null, so an unset
            // tag list stays unset and getTags can still parse jsonTags.
            chatMessage.tags = in.createStringArrayList();
            chatMessage.jsonUids = in.readString();
            chatMessage.jsonCanceledMids = in.readString();
            chatMessage.jsonDeletedMids = in.readString();
            chatMessage.jsonMembers = in.readString();
            chatMessage.jsonTags = in.readString();
            chatMessage.jsonExtras = in.readString();
            chatMessage.creatorJson = in.readString();
            chatMessage.jsonFile = in.readString();
            chatMessage.isErrorMessage = in.readByte() != 0;
            chatMessage.isFromNetRequest = in.readByte() != 0;
            chatMessage.jsonFiles = in.readString();
            chatMessage.imagePackageSuccessUrlsJson = in.readString();
            return chatMessage;
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };

    /**
     * Nothing written here is a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every column plus the in-memory send, upload and request fields. The uploader,
     * invitation object, options, processedCode, imagePackageCount and the parsed caches are not
     * written, except tags and creator, so the receiver rebuilds them from the strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(fileUrl);
        dest.writeString(content);
        dest.writeInt(count);
        dest.writeLong(deliverTime);
        dest.writeLong(endDeliverTime);
        dest.writeLong(endMid);
        dest.writeLong(gid);
        dest.writeByte((byte) (isExact ? 1 : 0));
        dest.writeLong(mid);
        dest.writeLong(sendTime);
        dest.writeLong(startDeliverTime);
        dest.writeLong(startMid);
        dest.writeString(title);
        dest.writeInt(type);
        dest.writeInt(subType);
        dest.writeByte((byte) (isAccepted ? 1 : 0));
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeLong(fileSize);
        dest.writeInt(height);
        dest.writeDouble(latitude);
        dest.writeString(link);
        dest.writeDouble(longitude);
        dest.writeLong(mediaDuration);
        dest.writeLong(resourceId);
        dest.writeLong(friendUid);
        dest.writeInt(resourceType);
        dest.writeInt(screenshotHeight);
        dest.writeString(screenshotLink);
        dest.writeInt(screenshotWidth);
        dest.writeString(sharedId);
        dest.writeString(shortContent);
        dest.writeLong(shotTime);
        dest.writeInt(status);
        dest.writeInt(tag);
        dest.writeString(groupName);
        dest.writeInt(width);
        dest.writeLong(newOwnerUid);
        dest.writeLong(recordOwner);
        dest.writeInt(sendState);
        dest.writeInt(sendProgress);
        dest.writeString(uploadId);
        dest.writeInt(upFlileState);
        dest.writeInt(netRequestId);
        // Writes the parsed list itself, not through getJsonTags, while jsonTags is written raw
        // further down; the reader restores each separately.
        dest.writeStringList(tags);
        dest.writeString(jsonUids);
        dest.writeString(jsonCanceledMids);
        dest.writeString(jsonDeletedMids);
        dest.writeString(jsonMembers);
        dest.writeString(jsonTags);
        dest.writeString(jsonExtras);
        dest.writeString(getCreatorJson()); // a creator parsed from a server reply is carried too
        dest.writeString(jsonFile);
        dest.writeByte((byte) (isErrorMessage ? 1 : 0));
        dest.writeByte((byte) (isFromNetRequest ? 1 : 0));
        dest.writeString(jsonFiles);
        dest.writeString(imagePackageSuccessUrlsJson);
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Parses jsonFile on first use and caches the result. A null string gives null, and because
     * null is not cached, the parse runs again on the next call.
     */
    public FileUpload getFile() {
        if (file == null) {
            file = JSON.parseObject(jsonFile, FileUpload.class);
        }
        return file;

    }

    public void setFile(FileUpload file) {
        this.file = file;
    }

    /**
     * Once a file object is cached, returns it re-serialized, so fields changed on that object
     * show up here. setJsonFile then changes neither this getter nor getFile until setFile(null)
     * clears the cache.
     */
    public String getJsonFile() {

        return file == null ? jsonFile : JSON.toJSONString(file);
    }

    public void setJsonFile(String jsonFile) {
        this.jsonFile = jsonFile;
    }

    /**
     * Never returns null: it parses first, then falls back to a new empty list, which is cached.
     * Example: with jsonFiles null, the first call caches an empty list, and getJsonFiles then
     * returns "[]" instead of null. Anything added to the returned list also appears in that
     * string.
     */
    public List<FileUpload> getFiles() {
        if (files == null) {
            files = JSON.parseArray(jsonFiles, FileUpload.class);
        }
        if (files == null) {
            files = new ArrayList<>();
        }
        return files;
    }

    public void setFiles(List<FileUpload> files) {
        this.files = files;
    }

    public String getJsonFiles() {
        return files == null ? jsonFiles : JSON.toJSONString(files);
    }

    public void setJsonFiles(String jsonfiles) {
        this.jsonFiles = jsonfiles;
    }

    /**
     * Same precedence as getJsonFiles. After getImagePackageSuccessUrls has run, even on a null
     * string, this returns the cached list serialized, so "[]" rather than null.
     */
    public String getImagePackageSuccessUrlsJson() {
        return imagePackageSuccessUrls == null ? imagePackageSuccessUrlsJson : JSON.toJSONString(imagePackageSuccessUrls);
    }

    public void setImagePackageSuccessUrlsJson(String imagePackageSuccessUrlsJson) {
        this.imagePackageSuccessUrlsJson = imagePackageSuccessUrlsJson;
    }

    /**
     * Parses imagePackageSuccessUrlsJson as a list of strings and caches an empty list when the
     * parse gives null, so callers may add to the result directly.
     */
    public List<String> getImagePackageSuccessUrls() {
        if (imagePackageSuccessUrls == null) {
            imagePackageSuccessUrls = JSON.parseArray(imagePackageSuccessUrlsJson, String.class);
        }
        if (imagePackageSuccessUrls == null) {
            imagePackageSuccessUrls = new ArrayList<>();
        }
        return imagePackageSuccessUrls;
    }

    public void setImagePackageSuccessUrls(List<String> imagePackageSuccessUrls) {
        this.imagePackageSuccessUrls = imagePackageSuccessUrls;
    }

    public long getRecordOwner() {
        return recordOwner;
    }

    public void setRecordOwner(long recordOwner) {
        this.recordOwner = recordOwner;
    }

    @JSONField(deserialize = false, serialize = false)
    public H5Beans.InvitionShareInfo getInvitionShareInfo() {
        try {
            this.invitionShareInfo = JSON.parseObject(content, H5Beans.InvitionShareInfo.class);
        } catch (Exception e) {
            return new H5Beans.InvitionShareInfo();
        }
        return invitionShareInfo == null ? new H5Beans.InvitionShareInfo() : invitionShareInfo;
    }

    @JSONField(deserialize = false, serialize = false)
    public void setInvitionShareInfo(H5Beans.InvitionShareInfo invitionShareInfo) {
        this.content = JSON.toJSONString(invitionShareInfo);
    }

    public boolean isErrorMessage() {
        return isErrorMessage;
    }

    public void setErrorMessage(boolean errorMessage) {
        isErrorMessage = errorMessage;
    }

    public boolean isFromNetRequest() {
        return isFromNetRequest;
    }

    public void setFromNetRequest(boolean fromNetRequest) {
        isFromNetRequest = fromNetRequest;
    }

    public int getNetRequestId() {
        return netRequestId;
    }

    public void setNetRequestId(int netRequestId) {
        this.netRequestId = netRequestId;
    }

    @JSONField(serialize = false)
    public Uploader getUpload() {
        return upload;
    }

    @JSONField(deserialize = false, serialize = false)
    public void setUpload(Uploader upload) {
        this.upload = upload;
    }

    /**
     * The getter and setter share the key send_state, so JSON written by toString reads back into
     * the same field; the other renamed pairs below follow the same pattern.
     */
    @JSONField(name = "send_state")
    public int getSendState() {
        return sendState;
    }

    @JSONField(name = "send_state")
    public void setSendState(int sendState) {
        this.sendState = sendState;
    }

    @JSONField(name = "new_owner_uid")
    public long getNewOwnerUid() {
        return newOwnerUid;
    }

    @JSONField(name = "new_owner_uid")
    public void setNewOwnerUid(long newOwnerUid) {
        this.newOwnerUid = newOwnerUid;
    }

    /**
     * A cached uids list wins over the stored string. Once a non-null list is cached by getUids or
     * setUids, a new string from setJsonUids is ignored by both getters until setUids(null) clears
     * the cache.
     */
    public String getJsonUids() {
        return uids == null ? jsonUids : JSON.toJSONString(uids);
    }

    public void setJsonUids(String jsonUids) {
        this.jsonUids = jsonUids;
    }

    public String getJsonCanceledMids() {
        return canceledMids == null ? jsonCanceledMids : JSON.toJSONString(canceledMids);
    }

    public void setJsonCanceledMids(String jsonCanceledMids) {
        this.jsonCanceledMids = jsonCanceledMids;
    }

    public String getJsonDeletedMids() {
        return deletedMids == null ? jsonDeletedMids : JSON.toJSONString(deletedMids);
    }

    public void setJsonDeletedMids(String jsonDeletedMids) {
        this.jsonDeletedMids = jsonDeletedMids;
    }

    public String getJsonMembers() {
        return members == null ? jsonMembers : JSON.toJSONString(members);
    }

    public void setJsonMembers(String jsonMembers) {
        this.jsonMembers = jsonMembers;
    }

    public String getJsonTags() {
        return tags == null ? jsonTags : JSON.toJSONString(tags);
    }

    public void setJsonTags(String jsonTags) {
        this.jsonTags = jsonTags;
    }

    /**
     * Unlike getFiles, this returns null when jsonTags is null and no list was parceled or set.
     */
    public List<String> getTags() {
        if (tags == null) {
            tags = JSON.parseArray(jsonTags, String.class);
        }
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getJsonExtras() {
        return extras == null ? jsonExtras : JSON.toJSONString(extras);
    }

    public void setJsonExtras(String jsonExtras) {
        this.jsonExtras = jsonExtras;
    }

    @JSONField(name = "is_public")
    public boolean isPublic() {
        return isPublic;
    }

    @JSONField(name = "is_public")
    public void setIsPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    @JSONField(name = "is_accepted")
    public boolean isAccepted() {
        return isAccepted;
    }

    @JSONField(name = "is_accepted")
    public void setIsAccepted(boolean accepted) {
        isAccepted = accepted;
    }

    @JSONField(name = "sub_type")
    public int getSubType() {
        return subType;
    }

    @JSONField(name = "sub_type")
    public void setSubType(int subType) {
        this.subType = subType;
    }

    public List<Long> getUids() {
        if (uids == null) {
            uids = JSON.parseArray(jsonUids, Long.class);
        }
        return uids;
    }

    public void setUids(List<Long> uids) {
        this.uids = uids;
    }

    /**
     * Parses each array element into a GroupMember; a null jsonMembers yields null, not an empty
     * list, and null is not cached.
     */
    public List<GroupMember> getMembers() {
        if (members == null) {
            members = JSON.parseArray(jsonMembers, GroupMember.class);
        }
        return members;
    }

    public void setMembers(List<GroupMember> members) {
        this.members = members;
    }

    /**
     * Parses jsonDeletedMids as Long values on first use; a null string gives null, and the parse
     * is retried on later calls.
     */
    public List<Long> getDeletedMids() {
        if (deletedMids == null) {
            deletedMids = JSON.parseArray(jsonDeletedMids, Long.class);
        }
        return deletedMids;
    }

    public int getUpFlileState() {
        return upFlileState;
    }

    public void setUpFlileState(int upFlileState) {
        this.upFlileState = upFlileState;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }


    public void setDeletedMids(List<Long> deletedMids) {
        this.deletedMids = deletedMids;
    }

    @JSONField(name = "friend_uid")
    public long getFriendUid() {
        return friendUid;
    }

    @JSONField(name = "friend_uid")
    public void setFriendUid(long friendUid) {
        this.friendUid = friendUid;
    }

    @JSONField(name = "group_name")
    public String getGroupName() {
        return groupName;
    }

    @JSONField(name = "group_name")
    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @JSONField(name = "deliver_time")
    public long getDeliverTime() {
        return deliverTime;
    }

    @JSONField(name = "deliver_time")
    public void setDeliverTime(long deliverTime) {
        this.deliverTime = deliverTime;
    }

    @JSONField(name = "end_deliver_time")
    public long getEndDeliverTime() {
        return endDeliverTime;
    }

    @JSONField(name = "end_deliver_time")
    public void setEndDeliverTime(long endDeliverTime) {
        this.endDeliverTime = endDeliverTime;
    }

    @JSONField(name = "end_mid")
    public long getEndMid() {
        return endMid;
    }

    @JSONField(name = "end_mid")
    public void setEndMid(long endMid) {
        this.endMid = endMid;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    @JSONField(name = "is_exact")
    public boolean isExact() {
        return isExact;
    }

    @JSONField(name = "is_exact")
    public void setIsExact(boolean exact) {
        isExact = exact;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    @JSONField(name = "send_time")
    public long getSendTime() {
        return sendTime;
    }

    @JSONField(name = "send_time")
    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    @JSONField(name = "start_deliver_time")
    public long getStartDeliverTime() {
        return startDeliverTime;
    }

    @JSONField(name = "start_deliver_time")
    public void setStartDeliverTime(long startDeliverTime) {
        this.startDeliverTime = startDeliverTime;
    }

    @JSONField(name = "start_mid")
    public long getStartMid() {
        return startMid;
    }

    @JSONField(name = "start_mid")
    public void setStartMid(long startMid) {
        this.startMid = startMid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @JSONField(name = "file_size")
    public long getFileSize() {
        return fileSize;
    }

    @JSONField(name = "file_size")
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @JSONField(name = "media_duration")
    public long getMediaDuration() {
        return mediaDuration;
    }

    @JSONField(name = "media_duration")
    public void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    @JSONField(name = "resource_id")
    public long getResourceId() {
        return resourceId;
    }

    @JSONField(name = "resource_id")
    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    @JSONField(name = "resource_type")
    public int getResourceType() {
        return resourceType;
    }

    @JSONField(name = "resource_type")
    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    @JSONField(name = "screenshot_height")
    public int getScreenshotHeight() {
        return screenshotHeight;
    }

    @JSONField(name = "screenshot_height")
    public void setScreenshotHeight(int screenshotHeight) {
        this.screenshotHeight = screenshotHeight;
    }

    @JSONField(name = "screenshot_link")
    public String getScreenshotLink() {
        return screenshotLink;
    }

    @JSONField(name = "screenshot_link")
    public void setScreenshotLink(String screenshotLink) {
        this.screenshotLink = screenshotLink;
    }

    @JSONField(name = "screenshot_width")
    public int getScreenshotWidth() {
        return screenshotWidth;
    }

    @JSONField(name = "screenshot_width")
    public void setScreenshotWidth(int screenshotWidth) {
        this.screenshotWidth = screenshotWidth;
    }

    @JSONField(name = "shared_id")
    public String getSharedId() {
        return sharedId;
    }

    @JSONField(name = "shared_id")
    public void setSharedId(String sharedId) {
        this.sharedId = sharedId;
    }

    @JSONField(name = "short_content")
    public String getShortContent() {
        return shortContent;
    }

    @JSONField(name = "short_content")
    public void setShortContent(String shortContent) {
        this.shortContent = shortContent;
    }

    /**
     * The JSON key for this pair is short_time, while the database column is shot_time.
     */
    @JSONField(name = "short_time")
    public long getShotTime() {
        return shotTime;
    }

    @JSONField(name = "short_time")
    public void setShotTime(long shotTime) {
        this.shotTime = shotTime;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Same lazy rule as getDeletedMids: the result is parsed from jsonCanceledMids as Longs and
     * cached only when non-null.
     */
    public List<Long> getCanceledMids() {
        if (canceledMids == null) {
            canceledMids = JSON.parseArray(jsonCanceledMids, Long.class);
        }
        return canceledMids;
    }

    public void setCanceledMids(List<Long> canceledMids) {
        this.canceledMids = canceledMids;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getSendProgress() {
        return sendProgress;
    }

    public void setSendProgress(int sendProgress) {
        this.sendProgress = sendProgress;
    }

    /**
     * JSON.parseObject on the stored string gives a JSONObject or null, and a non-null result is
     * cached. After that, getJsonExtras serializes this object, so keys put into it carry through
     * the string getter.
     */
    public JSONObject getExtras() {
        if (extras == null) {
            extras = JSON.parseObject(jsonExtras);
        }
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    /**
     * Cache for getImagePackageCount; not a column and not parceled, so a copy rebuilt from a
     * Parcel or a row counts again.
     */
    int imagePackageCount = 0;

    @JSONField(deserialize = false, serialize = false)
    public int getImagePackageCount() {
        if (imagePackageCount > 0) {
            return imagePackageCount;
        } else {
            if (screenshotLink != null && !screenshotLink.equals("")) {
                List<ImagePackage> itmes = JSON.parseArray(screenshotLink, ImagePackage.class);
                imagePackageCount = itmes.size();
            }
            return imagePackageCount;
        }


    }

    @JSONField(deserialize = false, serialize = false)
    public void setImagePackageCount(int imagePackageCount) {
        this.imagePackageCount = imagePackageCount;
    }

    /**
     * True for exactly five type codes: 5, 17, 18, 22 and 26. Any other type, for example 21,
     * gives false, and subType plays no part.
     */
    public boolean isLiveMessage() {
        return getType() == 5
                || getType() == 26
                || getType() == 22
                || getType() == 17
                || getType() == 18;
    }


    /**
     * fastjson serializes through the getters, so the lazy ones parse and cache as a side effect;
     * after this call getFiles and getImagePackageSuccessUrls hold lists even when their strings
     * were null. Getters marked serialize=false are left out.
     */
    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }


    /**
     * A cached creator wins, as with the other JSON getters; writeToParcel calls this getter
     * rather than reading creatorJson, so a parsed or set creator is carried.
     */
    public String getCreatorJson() {
        return creator == null ? creatorJson : JSON.toJSONString(creator);
    }


    public void setCreatorJson(String creatorJson) {
        this.creatorJson = creatorJson;
    }

    /**
     * Never returns null. A null creatorJson gives a fresh empty Creator on each call, which is
     * not cached, so edits to it are lost and getCreatorJson stays null until setCreator is
     * called.
     */
    public Creator getCreator() {
        if (creator == null) {
            creator = JSON.parseObject(creatorJson, Creator.class);
        }
        return creator == null ? new Creator() : creator;
    }

    public void setCreator(Creator creator) {
        this.creator = creator;
    }

    /**
     * Object.clone makes a shallow copy, so the parsed lists, extras, creator, file and uploader
     * are shared with the original. Changing one copy's list changes the other's list and its JSON
     * getter output.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Plain fastjson bean parsed from and written to creatorJson; its property names are the JSON
     * keys, with no renames.
     */
    public static class Creator {
        private long uid;
        private String username;
        private String nickname;
        private String avatar;
        private String initials;
        private String signature;

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getNickname() {
            return nickname;
        }

        /**
         * Looks up a remark for uid in the application-wide map; a null or empty remark falls back
         * to nickname, which may itself be null.
         */
        public String getRemarkOrNickname() {
            String remark = AlvotroApplication.getInstance().getMapRemark(uid);
            remark = TextUtils.isEmpty(remark) ? nickname : remark;
            return remark;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getInitials() {
            return initials;
        }

        public void setInitials(String initials) {
            this.initials = initials;
        }

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }
}
