/*
 * Helpers that turn upload and chat data into display objects for a chat screen. buildChatMessage
 * creates a pending message from a picked file, and buildResource later merges the upload result
 * into a Resource while writing the same values back into that message. generateLastMessageTitle
 * derives the one-line preview that updataGroupInf stores on a Group before passing it to the
 * NJSWrapper controller, and GroupComparator orders groups for the list. getMyNetRequest reads
 * pending sends from the shared top.sendingBoxManager queue, and getMyNetRequestChatMessage turns
 * them into message copies merged with messages already loaded. The image conversion methods
 * expand image and image-package messages into BigImgData entries for a viewer.
 */
package com.alvotro.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alvotro.dao.ChatMessageDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.entity.ImagePackage;
import com.alvotro.entity.NetRequest;
import com.alvotro.entity.ResInfo;
import com.alvotro.entity.Resource;
import com.alvotro.entity.bean.H5Beans;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.top;
import com.alvotro.ui.bean.BigImgData;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.data.FileUpload;
import com.alvotro.vcloud.ui.data.SelFileInfo;
import com.alvotro.vcloud.ui.data.UploadExtra;
import com.alvotro.vcloud.ui.data.UploadStatus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Static helpers only; the shared state they touch is reached through the NJSWrapper singleton and
 * top.sendingBoxManager.
 */
public class ChatUtils {

    /**
     * Builds the Resource for a finished upload. It uses the file attached to the request's
     * message and falls back to the request's own file when the message has none.
     * uploadStatus.getMessage() fills both content and link. Server-reported sizes are also
     * written back into netRequest's message, so callers holding that message see the updated
     * dimensions.
     */
    public static Resource buildResource(final NetRequest netRequest, UploadStatus uploadStatus) {
        FileUpload fileUpload = netRequest.getMessage().getFile();
        if (fileUpload == null) {
            fileUpload = netRequest.getFile();
        }
        // At least one of the two FileUpload objects must be present, since getFileInfo is called
        // on whichever was chosen.
        SelFileInfo file = fileUpload.getFileInfo();
        ChatMessage message = netRequest.getMessage();
        Resource resource = new Resource();
        resource.setContent(uploadStatus.getMessage());
        resource.setUid(NJSWrapper.getSingleton().getUid());
        resource.setLink(uploadStatus.getMessage());
        resource.setHeight(file.getHeight());
        resource.setWidth(file.getWidth());
        resource.setLongitude(file.getLongitude());
        resource.setLatitude(file.getLatitude());
        resource.setIsOriginalImage(file.getIsOriginal());
        resource.setShotTime(file.getShotTime());
        resource.setScreenshotWidth(file.getScreenshotWidth());
        resource.setScreenshotHeight(file.getScreenshotHeight());
        resource.setTags(message.getTags());
        resource.setFileSize(file.getFileSize());
        resource.setTitle(message.getTitle());
        resource.setShortContent(message.getShortContent());
        // Type 2 is what buildChatMessage assigns to image and screen files. Extra values replace
        // the local ones only when the image was sent as original and each value is positive; for
        // example, an extra of 0x0 keeps the picker's width and height.
        if (message.getType() == 2) {
            if (file.getIsOriginal() && uploadStatus.getExtra() != null) {
                if (uploadStatus.getExtra().getWidth() > 0 && uploadStatus.getExtra().getHeight() > 0) {
                    message.setWidth(uploadStatus.getExtra().getWidth());
                    resource.setWidth(uploadStatus.getExtra().getWidth());
                    message.setHeight(uploadStatus.getExtra().getHeight());
                    resource.setHeight(uploadStatus.getExtra().getHeight());
                }
                if (uploadStatus.getExtra().getFileSize() > 0) {
                    resource.setFileSize(uploadStatus.getExtra().getFileSize());
                }
            }
            // Resource type 1 matches the resource type buildChatMessage sets for images.
            resource.setResourceType(1);
        } else if (message.getType() == 4) {
            resource.setResourceType(2);
            UploadExtra extra = uploadStatus.getExtra();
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
                // A null screenshot leaves any link already on the resource and message untouched.
                if (extra.getScreenshot() != null) {
                    resource.setScreenshotLink(extra.getScreenshot());
                    message.setScreenshotLink(extra.getScreenshot());
                }
            }
        }
        return resource;
    }
    
    /**
     * Creates a pending message with send state 2 for a picked file, copying caption fields from
     * resInfo and media fields from file. Only image, screen and video file types get a message
     * type, link and resource type; other types keep the defaults of a new ChatMessage.
     */
    public static ChatMessage buildChatMessage(long gid, SelFileInfo file, ResInfo resInfo) {
        final int defaultScreenshotWidth = 640;
        final int defaultScreenshotHeight = 480;
        ChatMessage message = new ChatMessage();
        message.setFileUrl(file.getFileUrl());
        message.setTitle(resInfo.getTitle());
        message.setShortContent(resInfo.getShortContent());
        message.setTags(resInfo.getTags());
        message.setGid(gid);
        message.setSendState(2);
        message.setFileSize(file.getFileSize());
        message.setLongitude(file.getLongitude());
        message.setLatitude(file.getLatitude());
        message.setScreenshotWidth(file.getScreenshotWidth());
        message.setScreenshotHeight(file.getScreenshotHeight());
        // Image and screen files share type 2. Missing dimensions default to 1280x720, so a file
        // reporting 0 by 0 shows as 1280x720, and a missing shot time falls back to the file
        // timestamp.
        if ("image".equals(file.getType()) || "screen".equals(file.getType())) {
            message.setType(2);
            message.setLink(file.getFileUrl());
            message.setWidth(file.getWidth() > 0 ? file.getWidth() : 1280);
            message.setHeight(file.getHeight() > 0 ? file.getHeight() : 720);
            message.setResourceType(1);
            message.setShotTime(file.getShotTime() > 0 ? file.getShotTime() : file.getTimestamp());
            ImageUtil.picResize(message.getWidth(), message.getHeight());
        } else if ("video".equals(file.getType())) {
            message.setType(4);
            message.setLink(file.getFileUrl());
            message.setMediaDuration(file.getMediaDuration());
            // Video frames default to 640x480, and the screenshot size uses the same pair of
            // constants.
            message.setWidth(file.getWidth() > 0 ? file.getWidth() : 640);
            message.setHeight(file.getHeight() > 0 ? file.getHeight() : 480);
            message.setScreenshotWidth(file.getScreenshotWidth() > 0 ? file.getScreenshotWidth() : defaultScreenshotWidth);
            message.setScreenshotHeight(file.getScreenshotHeight() > 0 ? file.getScreenshotHeight() : defaultScreenshotHeight);
            message.setResourceType(2);
            message.setShotTime(file.getShotTime() > 0 ? file.getShotTime() : file.getTimestamp());
            if (message.getScreenshotWidth() > 0 && message.getScreenshotHeight() > 0) {
                ImageUtil.picResize(message.getScreenshotWidth(), message.getScreenshotHeight());
            } else {
                ImageUtil.picResize(message.getWidth(), message.getHeight());
            }
        }
        // Send and deliver times both come from the local clock at creation; they are read by two
        // separate calls, so they can differ slightly.
        message.setSendTime(System.currentTimeMillis());
        message.setDeliverTime(System.currentTimeMillis());
        return message;
    }

	/**
	 * 根据情况计算最后一条消息的显示标题
	 */
	public static String generateLastMessageTitle(ChatMessage msg) {
		String last_message_title;
		// The send state is checked first. State 0 gives a failure text, state 2 a sending text
		// built on the 正在 prefix, and any other state a text chosen by message type, usually led
		// by the creator's remark or nickname.
		if (msg.getSendState() == 0) {
			last_message_title = "发送失败";
		} else if (msg.getSendState() == 2) {
			// For messages still sending, text messages (type 1) show their content; types not
			// listed fall back to a generic sending text.
			String str = "正在";
			switch (msg.getType()) {
				case 1:
					last_message_title = str + "发送: " + msg.getContent();
					break;
				case 2:
					last_message_title = str + "发送: 图片";
					break;
				case 5:
					last_message_title = str + ": 发起直播";
					break;
				case 17:
					last_message_title = str + ": 开始直播";
					break;
				case 18:
					last_message_title = str + ": 停止直播";
					break;
				case 22:
					last_message_title = str + ": 取消直播";
					break;
				case 4:
					last_message_title = str + "发送: 视频";
					break;
				case 38:
					last_message_title = str + "发送: 图集";
					break;
				default:
					last_message_title = "发送中...";
					break;
			}
		}else {
			// msg.getCreator() must be non-null for every case here that reads it.
			switch (msg.getType()) {
				case 1:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": " + msg.getContent();
					break;
				case 17:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": 开始直播";
					break;
				case 2:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": 发送图片";
					break;
				case 4:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": 发送视频";
					break;
				case 5:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": 发起直播";
					break;
				case 18:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": 停止直播";
					break;
				case 22:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": 取消直播";
					break;
				case 6:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": 发送链接";
					break;
				case 8:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": 发送名片";
					break;
				case 9:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": 发送文件";
					break;
				case 26:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": 直播截屏";
					break;
				case 23:
					// Type 23 summarizes unread messages; when isExact() is false a plus is
					// appended, e.g. count 99 inexact gives 您有99+ 条未读消息.
					last_message_title = "您有" + (msg.getCount()) + (msg.isExact()?"":"+") + " 条未读消息";
					break;
				case 19:
					last_message_title = "你收到了来自" + msg.getCreator().getRemarkOrNickname() + "的好友请求:" + msg.getContent();
					break;
				case 20:
					last_message_title = msg.getCreator().getRemarkOrNickname() + "同意了你的好友请求";
					break;
				case 13:
				case 14:
				case 28:
				case 29:
					last_message_title = msg.getContent();
					break;
				case 30:
					// Types 30 and 31 overwrite the message content with the generated sentence.
					// The caller's message object is therefore changed as a side effect, not only
					// the returned title.
					msg.setContent(msg.getCreator().getRemarkOrNickname() + "将群设置为公有群");
					last_message_title = msg.getContent();
					break;
				case 31:
					msg.setContent(msg.getCreator().getRemarkOrNickname() + "将群设置为私密群");
					last_message_title = msg.getContent();
					break;
				case 32:
					last_message_title = "";
					// Type 32 takes its preview from the latest stored message of the same group,
					// read through a ChatMessageDao for the session user, and builds that
					// message's title recursively. An empty or null result leaves the title empty.
					List<ChatMessage> msgs = new ChatMessageDao(NJSWrapper.getSingleton().getSession().getUid(), msg.getGid()).getLatestMessages(1);
					if (msgs != null && !msgs.isEmpty()) {
						ChatMessage message = msgs.get(0);
						last_message_title = generateLastMessageTitle(message);
					}
					break;
				case 33: {
					// Type 33 compares the creator's uid with the session uid so the current user
					// sees a first-person text; like 30 and 31, it rewrites the content.
					if (msg.getCreator().getUid() == NJSWrapper.getSingleton().getSession().getUid()) {
						msg.setContent("你撤回了一条消息");
					}else{
                        msg.setContent(msg.getCreator().getRemarkOrNickname() + "撤回了一条消息");
                    }
					last_message_title = msg.getContent();
					break;
				}
				case 35:
					last_message_title ="你收到1条新评论";
					break;
				case 36:
					last_message_title = msg.getContent();
					break;
				case 37:
					// getInviteShowTitle returns an empty string when the share info or the
					// inviter name is missing.
					last_message_title = getInviteShowTitle(msg);
					break;
				case 38:
					last_message_title = msg.getCreator().getRemarkOrNickname() + ": 发送图集";
					break;
				default:
					// Types above 38 get an upgrade prompt; unlisted types at or below 38 get an
					// empty title.
					if (msg.getType() > 38) {
						last_message_title = "您的版本不支持接收此消息，请升级到最新版本";
					}else{
						last_message_title = "";
					}
					break;
			}
		}
		// Titles are capped at 256 chars, so a 300-char text message keeps only its first 256. A
		// null title, such as a null content in types 13, 14, 28, 29 or 36, becomes an empty
		// string.
		if (last_message_title != null) {
			if (last_message_title.length() > 256) {
				last_message_title = last_message_title.substring(0, 256);
			}
		} else {
			last_message_title = "";
		}
		return last_message_title;
	}
	
	/**
	 * Returns a new list of only the type 17 messages, in input order; datas must be non-null, and
	 * an empty input yields an empty list.
	 */
	public static ArrayList<ChatMessage> getLiveMessage(ArrayList<ChatMessage> datas){
		ArrayList<ChatMessage> result = new ArrayList<ChatMessage>();
		if(!datas.isEmpty()){
			for(ChatMessage message : datas){
				if(message.getType() == 17){
					result.add(message);
				}
			}
		}
		return result;
	}
	
	/**
	 * Counts type 17 messages using the same filter as getLiveMessage, without building a list.
	 */
	public static int getLiveMessageCount(List<ChatMessage> datas){
	    int result = 0;
        for(ChatMessage message : datas){
            if(message.getType() == 17){
                result++;
            }
        }
        return result;
	}
	
    /**
     * Filters the shared sending-box queue to requests owned by uid that target gid, either
     * through the message's gid or through the resource's gid list. A request sent to several
     * groups therefore appears for each of them.
     */
    public static List<NetRequest> getMyNetRequest(long uid, long gid){
        List<NetRequest> q = top.sendingBoxManager.enumNetRequest();
        List<NetRequest> resultList = new ArrayList<NetRequest>();
        if (!q.isEmpty()) {
            for (NetRequest netRequest : q) {
                if (netRequest.getUid() == uid) {
                    if (netRequest.getMessage().getGid() == gid || (netRequest.getResource() != null && netRequest.getResource().getGids() != null &&
                            netRequest.getResource().getGids().contains(gid))) {
                        resultList.add(netRequest);
                    }
                }
                
            }
        }
        
        return resultList;
    }
	
	/**
	 * Converts pending requests into message copies for display, merging live-stream stop or
	 * cancel state into matching messages already in dataList instead of adding duplicates.
	 * listMap records handled request ids, so a request converted in an earlier call with the same
	 * map is skipped. Only newly added copies are returned, each flagged as coming from a request.
	 */
	public static ArrayList<ChatMessage> getMyNetRequestChatMessage(List<NetRequest> q, Map<Integer, String> listMap, ArrayList<ChatMessage> dataList){
	    ArrayList<ChatMessage> resultList = new ArrayList<ChatMessage>();
	    if (!q.isEmpty()) {
            for (NetRequest netRequest : q) {
            	ChatMessage chatMessage = null;
                try {
                	// The copy keeps later type and state changes off the queued request's
                	// message; if cloning is unsupported, the original message is used and
                	// modified directly.
                	chatMessage = (ChatMessage)netRequest.getMessage().clone();
                } catch (CloneNotSupportedException e) {
                	e.printStackTrace();
                	chatMessage = netRequest.getMessage();
                }
            	// While retries remain, live-stream requests (types 5, 17, 18, 22) take their
            	// shown type from the request: resource tag 4 shows as type 22 and a stopped
            	// request as type 18. Once the fail count reaches the retry limit, the copy gets
            	// send state 0, which generateLastMessageTitle shows as a failure.
            	if(netRequest.getFailCount() < top.getNetRequestRetryTimes(netRequest)){
            		if (netRequest.getMessage().getType() == 5 || netRequest.getMessage().getType() == 17
            				|| netRequest.getMessage().getType() == 18 || netRequest.getMessage().getType() == 22) {
            			// getResource() must be non-null for these live-stream requests, since
            			// this access has no null check.
            			if (netRequest.getResource().getTag() == 4) {
            				chatMessage.setType(22);
            			}else if(netRequest.isStopped()) {
            				chatMessage.setType(18);
            			}
            		}
            	}else{
            		chatMessage.setSendState(0);
            		chatMessage.setErrorMessage(true);
            	}
            	chatMessage.setNetRequestId(netRequest.getId());
            	// The placeholder value only marks the id as seen; any non-null value would do.
            	if(listMap.get(netRequest.getId()) == null){
            		listMap.put(netRequest.getId(), " ");
            		// A stop or cancel copy is not listed on its own when dataList already has a
            		// live message with the same link; that message is updated in place instead.
            		// Example: a loaded type 17 message with the same link becomes type 18 and
            		// takes the copy's duration if it is nonzero.
            		if (chatMessage.getType() == 18 || chatMessage.getType() == 22) {
            		    boolean isFind = false;
            			for (ChatMessage dataMessage : dataList) {
            				if ((dataMessage.getType() == 18 || dataMessage.getType() == 17 
            						|| dataMessage.getType() == 5) && dataMessage.getLink().equals(chatMessage.getLink())) {
		            			if (chatMessage.getMediaDuration() != 0) {
		            				dataMessage.setMediaDuration(chatMessage.getMediaDuration());
								}
		            			if (dataMessage.getType() == 17){
		            				dataMessage.setType(18);
                                }else if (dataMessage.getType() == 5){
                                    if (netRequest.getResource() != null) {
                                    	if (netRequest.getResource().getTag() == 4) {
                                    		dataMessage.setType(22);
    			            			}else if (netRequest.getResource().getTag() == 3) {
    			            				dataMessage.setType(18);
    			            			}
									}
                                }
		            			isFind = true;
                                // Only the first matching message is updated.
                                break;
                            }
						}
            			if(!isFind){
            				chatMessage.setFromNetRequest(true);
            				resultList.add(chatMessage);
            			}
            		}else{
            			chatMessage.setFromNetRequest(true);
            			resultList.add(chatMessage);
            		}
            	}
            }
        }
	    return resultList;
	}
	
    /**
     * Orders groups by most recent send time first, e.g. 2000 before 1000. Equal times fall back
     * to a case-insensitive pinyin name order, and the pair counts as equal when either name is
     * null.
     */
    public static class GroupComparator implements Comparator<Group> {
        @Override
        public int compare(Group group1, Group group2) {
            long lastSentTime1 = group1.getLastSentTime();
            long lastSentTime2 = group2.getLastSentTime();
            int diff;
            if (lastSentTime1 > lastSentTime2) {
                diff = -1;
            } else if (lastSentTime1 < lastSentTime2) {
                diff = 1;
            } else {
                if (group1.getNamePinyin() == null || group2.getNamePinyin() == null)
                    return 0;
                diff = group1.getNamePinyin().compareToIgnoreCase(group2.getNamePinyin());
            }
            return diff;
        }
    }
    
    /**
     * Refreshes a group's preview from message, or clears it when message is null. Only the clear
     * path resets the last sent time to 0; the other path keeps the time the group already has.
     * Either way the group is saved and moved to the top through the controller, and a null group
     * does nothing.
     */
    public static void updataGroupInf(ChatMessage message, Group group) {
        if (group != null) {
            if (message == null) {
                group.setLastMessageTitle(null);
                group.setLastSentTime(0);
                group.setLastMessageType(0);
            } else {
                group.setLastMessageTitle(ChatUtils.generateLastMessageTitle(message));
                group.setLastMessageType(message.getType());
            }
            NJSWrapper.getSingleton().getController().updateGroupInfo(group);
            NJSWrapper.getSingleton().getController().topGroup(group);
        }
    }
    
    /**
     * Builds an invitation preview. The verb depends on isPublic, and 群 is appended unless the
     * group name already ends with it; groupName must be non-null once an inviter name is present.
     */
    public static String getInviteShowTitle(ChatMessage message) {
		String title = "";
		H5Beans.InvitionShareInfo shareInfo = message.getInvitionShareInfo();
		if(shareInfo != null && shareInfo.name != null){
			title = shareInfo.name + "邀请你" + (shareInfo.isPublic ? "关注":"加入") + shareInfo.groupName + (shareInfo.groupName.endsWith("群")?"":"群");
		}
		return title;
	}
    
    /**
     * Wraps a single image message for the viewer. Content that doesn't start with http is
     * replaced by the link, which changes the message itself, and every URL below is built from
     * that content. Widths above 900 get a sized normal URL from picResizeWidth900 plus the raw
     * original; narrower images use the raw URL for both. An empty title falls back to the
     * creator's name.
     */
    public static BigImgData imageMessageToBigImgData(ChatMessage chatMessage) {
		// getContent() must be non-null here.
		if (!chatMessage.getContent().startsWith("http")) {
			chatMessage.setContent(chatMessage.getLink());
		}

		BigImgData bid = new BigImgData();
		bid.setUid(chatMessage.getCreator().getUid());
		ImageUtil.Size size = ImageUtil.picResize(AlvotroApplication.screenWidth,
				chatMessage.getWidth(), chatMessage.getHeight());
		bid.setThumbnail_url(chatMessage.getContent() + StringUtils.getImageSize(size));
		if (chatMessage.getWidth() > 900) {
			bid.setNormal_url(chatMessage.getContent() + StringUtils
					.getImageSize(ImageUtil.picResizeWidth900(chatMessage.getWidth(), chatMessage.getHeight())));
			bid.setOriginal_url(chatMessage.getContent());
		} else {
			bid.setNormal_url(chatMessage.getContent());
			bid.setOriginal_url(chatMessage.getContent());
		}
		bid.setIs_original(false);
		bid.setThumbnail_url(chatMessage.getContent());
		bid.setResource_id(chatMessage.getResourceId());
		bid.setShare_id(chatMessage.getSharedId());
		bid.setTitle(
				TextUtils.isEmpty(chatMessage.getTitle()) ? chatMessage.getCreator().getRemarkOrNickname() + "上传的图片"
						: chatMessage.getTitle());
		bid.setShort_content(chatMessage.getShortContent());
		bid.setThumb_up_count(chatMessage.getCount());
		bid.setTags(getStringArray(chatMessage.getTags()));
		bid.setFile_size(chatMessage.getFileSize());

		return bid;
	}



	/**
	 * Expands an image-package message into one viewer entry per image. Entry 0 comes from the
	 * message itself and the rest from the JSON array stored in its screenshot link field. Every
	 * entry carries the first resource id, its position and the total count, e.g. an array of
	 * three images gives four entries at positions 0 to 3 with count 4.
	 */
	public static List<BigImgData> imagePackageMessageToBigImgData(ChatMessage chatMessage) {
		List<BigImgData> dataList = new ArrayList<>();
		if (!chatMessage.getContent().startsWith("http")) {
			chatMessage.setContent(chatMessage.getLink());
		}

		BigImgData bid = new BigImgData();
		bid.setUid(chatMessage.getCreator().getUid());
		ImageUtil.Size size = ImageUtil.picResize(AlvotroApplication.screenWidth,
				chatMessage.getWidth(), chatMessage.getHeight());
		bid.setThumbnail_url(chatMessage.getContent() + StringUtils.getImageSize(size));
		if (chatMessage.getWidth() > 900) {
			bid.setNormal_url(chatMessage.getContent() + StringUtils
					.getImageSize(ImageUtil.picResizeWidth900(chatMessage.getWidth(), chatMessage.getHeight())));
			bid.setOriginal_url(chatMessage.getContent());
		} else {
			bid.setNormal_url(chatMessage.getContent());
			bid.setOriginal_url(chatMessage.getContent());
		}
		bid.setIs_original(false);
		bid.setThumbnail_url(chatMessage.getContent());
		bid.setResource_id(chatMessage.getResourceId());
		bid.setFirstResource_id(chatMessage.getResourceId());
		bid.setShare_id(chatMessage.getSharedId());
		bid.setTitle(
				TextUtils.isEmpty(chatMessage.getTitle()) ? chatMessage.getCreator().getRemarkOrNickname() + "发送的图集"
						: chatMessage.getTitle());
		bid.setShort_content(chatMessage.getShortContent());
		bid.setThumb_up_count(chatMessage.getCount());
		bid.setTags(getStringArray(chatMessage.getTags()));
		bid.setFile_size(chatMessage.getFileSize());
		bid.setSendTime(chatMessage.getSendTime());
		bid.setPeopleUrl(chatMessage.getCreator().getAvatar());
		bid.setIsImagePackage(true);
		bid.setImagePackagePosition(0);
		dataList.add(bid);
		// With no array, or an empty one, the first entry keeps the default count of a new
		// BigImgData and is the only entry returned.
		if (!TextUtils.isEmpty(chatMessage.getScreenshotLink())) {
			List<ImagePackage> imagePackages = JSON.parseArray(chatMessage.getScreenshotLink(), ImagePackage.class);
			if (imagePackages != null && imagePackages.size() > 0) {
				dataList.get(0).setImagePackageCount(imagePackages.size() + 1);
				for (int i = 0;i < imagePackages.size(); i++){
					ImagePackage imagePackage = imagePackages.get(i);
					BigImgData data = new BigImgData();
					data.setUid(chatMessage.getCreator().getUid());
					ImageUtil.Size bSize = ImageUtil.picResize(AlvotroApplication.screenWidth,
							imagePackage.getWidth(), imagePackage.getHeight());
					data.setThumbnail_url(imagePackage.getContent() + StringUtils.getImageSize(bSize));
					// Each package image follows the same 900-pixel rule as the first entry, using
					// its own width, height and content URL.
					if (imagePackage.getWidth() > 900) {
						data.setNormal_url(imagePackage.getContent() + StringUtils
								.getImageSize(ImageUtil.picResizeWidth900(imagePackage.getWidth(), imagePackage.getHeight())));
						data.setOriginal_url(imagePackage.getContent());
					} else {
						data.setNormal_url(imagePackage.getContent());
						data.setOriginal_url(imagePackage.getContent());
					}
					data.setTitle(TextUtils.isEmpty(chatMessage.getTitle()) ? chatMessage.getCreator().getRemarkOrNickname() + "发送的图集"
							: chatMessage.getTitle());
					data.setIs_original(false);
					data.setThumbnail_url(imagePackage.getContent());
					data.setResource_id(imagePackage.getRid());
					data.setFirstResource_id(chatMessage.getResourceId());
					data.setIsImagePackage(true);
					data.setImagePackageCount(imagePackages.size() + 1);
					data.setImagePackagePosition(i + 1);
					dataList.add(data);
				}
			}
		}
		return dataList;
	}



	/**
	 * Copies tags into an array in the same order; null or empty input gives a zero-length array,
	 * never null.
	 */
	private static String[] getStringArray(List<String> tags) {
		String[] tagsList;
		if (tags != null && !tags.isEmpty()) {
			tagsList = new String[tags.size()];
			for (int i = 0; i < tags.size(); i++) {
				tagsList[i] = tags.get(i);
			}
		} else {
			tagsList = new String[0];
		}
		return tagsList;
	}
}
