/*
 * Static helpers shared by the chat, group and login screens. Some are pure functions: group
 * search, the phone-number check, string equality and converting image messages. Others use app
 * singletons: NJSWrapper for the session, the group cache and node requests, UserInfoDao for the
 * stored user, and AlvotroApplication for the text-size scale. The request helpers send a named
 * event to the node layer, then in the callback post to the caller's Handler, where the reply is
 * parsed and screens are opened. openVedioOrLive picks a target by message type: the big-image
 * viewer, the player, or LiveBiz.
 */
package com.alvotro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.bussinessmodels.InvitionBiz;
import com.alvotro.bussinessmodels.LiveBiz;
import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.entity.MessageTypeDefine;
import com.alvotro.entity.ResourceInfo;
import com.alvotro.entity.User;
import com.alvotro.entity.UserInfo;
import com.alvotro.entity.bean.MessageBodyBean;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.ui.activity.BigImageViewActivity;
import com.alvotro.ui.activity.NewPlayerActivity;
import com.alvotro.ui.bean.BigImgData;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.utils.NetWorkUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 聊天、群组、登录等处共用的静态方法
 */
public class Utils {

    /**
     * Mainland rule: "1" followed by exactly ten digits, eleven digits in all.
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Rule for every other area: only digits, from 5 to 15 of them, with no "+", spaces or dashes.
     */
    private static final Pattern OTHER_PHONE = Pattern.compile("^\\d{5,15}$");

    /** 名称(或备注)、拼音中包含关键字的群组，不区分大小写 */
    public static List<Group> getSearchGroup(List<Group> groups, String filter) {
        List<Group> result = new ArrayList<Group>();
        // filter must not be null. Both sides are lowercased, so "ab" matches a name "ABC" or a
        // pinyin containing "AB".
        String key = filter.toLowerCase();
        for (Group group : groups) {
            String name = group.getNameOrRemark();
            String pinyin = group.getNamePinyin();
            // A group is added at most once, even when both the name and the pinyin match. A null
            // name or null pinyin just fails its own side of the test.
            if ((name != null && name.toLowerCase().contains(key))
                    || (pinyin != null && pinyin.toLowerCase().contains(key))) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * 检查手机号：86区为1开头的11位数字，其他地区为5到15位数字；不合格时提示并返回false
     */
    public static boolean checkLoginName(String area, String name, Activity activity) {
        if (StringUtils.isNullOrEmpty(name)) {
            ToastUtil.ToastMessage(activity, "请输入手机号");
            return false;
        }
        // The area must equal the string "86" exactly; "+86" or null falls to the 5–15 digit rule.
        // The name is not trimmed, so a number with spaces around it fails both patterns.
        boolean valid = "86".equals(area) ? CHINA_PHONE.matcher(name).matches() : OTHER_PHONE.matcher(name).matches();
        if (!valid) {
            ToastUtil.ToastMessage(activity, "手机号格式不正确");
        }
        return valid;
    }

    /** 两个都为null也算相等 */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /** 把图片和图集消息转成大图浏览的数据 */
    public static List<BigImgData> getImageMessage(List<ChatMessage> messages) {
        List<BigImgData> result = new ArrayList<BigImgData>();
        for (ChatMessage message : messages) {
            // Other message types are dropped. An image package can add several entries, so
            // indexes in the result do not match indexes in the message list.
            if (message.getType() == MessageTypeDefine.IMAGE) {
                result.add(ChatUtils.imageMessageToBigImgData(message));
            } else if (message.getType() == MessageTypeDefine.IMAGE_PACKAGE) {
                result.addAll(ChatUtils.imagePackageMessageToBigImgData(message));
            }
        }
        return result;
    }

    public static boolean isAppOnForeground() {
        return AlvotroApplication.getInstance().isAppOnForeground();
    }

    /** 用户设置了免打扰(updateIsNoDisturbing)，或消息所在群组设置了免打扰 */
    public static boolean isNoDisturbing(ChatMessage message) {
        // The user-wide setting is read first, from the first stored UserInfo row. Only if that is
        // off is the message's group looked up in the NJS controller cache; a group that is not
        // found counts as not muted.
        UserInfo userInfo = new UserInfoDao().findFirst();
        if (userInfo != null && userInfo.isNoDisturbing()) {
            return true;
        }
        Group group = NJSWrapper.getSingleton().getController().getGroupInfo(message.getGid());
        return group != null && group.isNoDisturbing();
    }

    public static boolean containsUid(JSONArray uids, long uid) {
        // Linear scan that compares each element as a long; an empty array returns false.
        for (int i = 0; i < uids.size(); i++) {
            if (uids.getLongValue(i) == uid) {
                return true;
            }
        }
        return false;
    }

    /** 去掉当前用户的私有群组 */
    public static void removePrivateGroupId(List<Long> gids) {
        User user = NJSWrapper.getSingleton().getSession().getUser();
        if (gids != null && user != null) {
            // Boxing to Long selects List.remove(Object), which removes the first matching id
            // instead of treating the value as an index.
            gids.remove(Long.valueOf(user.getPrivateGroupId()));
        }
    }

    /** wifi/gprs/none/other */
    public static String getNetworkType(Activity activity, String callback) {
        // Returns the name of the network state that NetWorkUtils reports for this activity.
        return NetWorkUtils.getNetworkState(activity).getName();
    }

    /** 设置窗口背景透明度(弹出窗口时变暗) */
    public static void backgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // alpha 1.0 leaves the window opaque; smaller values such as 0.7 dim the whole window.
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 字体大小选择：保存缩放比例并通知首页刷新
     */
    public static void showChangeDialog(final Activity activity) {
        final float[] scals = {AlvotroStrings.APP_TEXTSIZE_SMALL_SCAL, AlvotroStrings.APP_TEXTSIZE_NOMAL_SCAL,
                AlvotroStrings.APP_TEXTSIZE_BIG_SCAL};
        // Chooses the checked item from the current scale: below 1.0 is item 0, above 1.0 is item
        // 2, and exactly 1.0 is item 1.
        int current = AlvotroApplication.textSizeScal < 1.0f ? 0 : AlvotroApplication.textSizeScal > 1.0f ? 2 : 1;
        // The dialog is built inside runOnUiThread, so this method can be called from any thread.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("字体大小")
                .setSingleChoiceItems(new String[]{"小", "标准", "大"}, current, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Order of steps: update the in-memory scale that getCustomTextSize reads,
                        // save it under APP_TEXTSIZE_SCAL, then broadcast APP_TEXTSIZE_CHANGE with
                        // the chosen item index (not the scale) as "textsizeScal".
                        AlvotroApplication.textSizeScal = scals[which];
                        SharePreferenceManager.getInstance(activity).setValue(AlvotroStrings.APP_TEXTSIZE_SCAL, scals[which]);
                        Intent intent = new Intent(BroadcastKey.APP_TEXTSIZE_CHANGE);
                        intent.putExtra("textsizeScal", which);
                        activity.sendBroadcast(intent);
                        dialog.dismiss();
                    }
                })
                .show());
    }

    /**
     * 点击聊天中的图片、视频、直播：图片/图集打开大图浏览(带上列表里的所有图片)，视频和已结束的直播打开播放页，
     * 未开始或进行中的直播取直播信息后进入观看页
     *
     * @param dataList 当前聊天的消息列表，可为null
     */
    public static void openVedioOrLive(Activity activity, Handler handler, ChatMessage message,
                                       ArrayList<ChatMessage> dataList) {
        switch (message.getType()) {
            case MessageTypeDefine.IMAGE:
            case MessageTypeDefine.IMAGE_PACKAGE: {
                // With no list, the viewer shows only the tapped message.
                List<ChatMessage> messages = dataList == null ? Collections.singletonList(message) : dataList;
                ArrayList<BigImgData> images = new ArrayList<BigImgData>();
                int position = 0;
                ChatMessage first = null;
                // Collects the pictures of every image message in order. position is the index of
                // the tapped message's first picture in that flat list; for example, after a
                // 3-picture package and one single image it is 4. The match is by identity, so the
                // tapped object must be the same instance as in dataList, or position stays 0.
                for (ChatMessage m : messages) {
                    if (m.getType() != MessageTypeDefine.IMAGE && m.getType() != MessageTypeDefine.IMAGE_PACKAGE) {
                        continue;
                    }
                    // first is the earliest image message in the list; its mid and sendTime go to
                    // the viewer along with the tapped message's gid.
                    if (first == null) {
                        first = m;
                    }
                    if (m == message) {
                        position = images.size();
                    }
                    images.addAll(getImageMessage(Collections.singletonList(m)));
                }
                Intent intent = new Intent(activity, BigImageViewActivity.class);
                intent.putExtra("bigImagedata", images);
                intent.putExtra("position", position);
                intent.putExtra("gid", message.getGid());
                intent.putExtra("mid", first.getMid());
                intent.putExtra("sendTime", first.getSendTime());
                activity.startActivity(intent);
                break;
            }
            case MessageTypeDefine.VIDEO:
            case MessageTypeDefine.LIVE_STOP: {
                // A message without a positive resource id does nothing.
                if (message.getResourceId() <= 0) {
                    return;
                }
                Intent intent = new Intent(activity, NewPlayerActivity.class);
                intent.putExtra("rid", message.getResourceId());
                activity.startActivity(intent);
                break;
            }
            case MessageTypeDefine.LIVE:
            case MessageTypeDefine.LIVE_START: {
                try {
                    // The content is used as the stream URL, with the link as a fallback when the
                    // content is null.
                    String startUrl = message.getContent();
                    if (startUrl == null) {
                        startUrl = message.getLink();
                    }
                    // Builds a relative page path that carries the URL-encoded stream address,
                    // rid, tag and live flag as query parameters. Any exception, including both
                    // fields being null, is logged and swallowed.
                    String tarUrl = "/mobilemlplay.html?url=" + URLEncoder.encode(startUrl, "UTF-8") + "&rid="
                            + message.getResourceId() + "&tag=" + message.getTag() + "&live=" + message.isLiveMessage();
                    LiveBiz.getIns().goLiveInfoAndGoWatcherActivity(message, startUrl, tarUrl, activity);
                } catch (Exception e) {
                    LogUtils.e("Utils", "openVedioOrLive " + e);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 使用聊天中收到的邀请码加入群组
     */
    public static void inviteJoinGroup(final Activity activity, final Handler handler, String inviteCode) {
        // Builds the request body from the invite code, with 1 passed through as the second
        // argument.
        JSONObject use = MessageBodyBean.getUseInvitionJsonObj(inviteCode, 1);
        NJSWrapper.getSingleton().emitToNode("use_invite_code", use, new NJSRequestCallback() {
            @Override
            public void call(final Object err, final Message data) {
                // Posting moves handling from the node callback's thread to the handler's thread.
                // Success requires no error and code 200; the body is then parsed into
                // UserInvition and the user is taken to the team. Any other result goes to
                // InvitionBiz's failure handler with err and data unchanged.
                handler.post(() -> {
                    if (err == null && data.getCode() == 200) {
                        MessageBodyBean.UserInvition userInvition = JSON.parseObject(data.getBody().toString(),
                                MessageBodyBean.UserInvition.class);
                        InvitionBiz.gotoTargetTeam(activity, userInvition);
                    } else {
                        InvitionBiz.dealWithUseInvitionCodeUnsuccessRequestData(activity, err, data);
                    }
                });
            }
        });
    }

    /**
     * 分享聊天中的资源：先取资源的最新信息，再打开分享
     */
    public static void openShareStateRequest(final Activity activity, final Handler handler, final ChatMessage message,
                                             final ShareUtils shareUtils) {
        JSONObject body = new JSONObject();
        // The request carries the message's resource id and the current session's uid.
        body.put("rid", message.getResourceId());
        body.put("uid", NJSWrapper.getSingleton().getSession().getUid());
        NJSWrapper.getSingleton().emitToNode("get_resource_info", body, new NJSRequestCallback() {
            @Override
            public void call(final Object err, final Message data) {
                handler.post(() -> {
                    // Any error or a non-200 code shows the failure toast and stops, so nothing is
                    // parsed.
                    if (err != null || data.getCode() != 200) {
                        ToastUtil.ToastMessage(activity, "分享失败，资源不存在或已删除");
                        return;
                    }
                    // The resource fields come from the "content" object of the reply body. The
                    // screenshot link fills both screenshotLink and thumbUrl, tag is taken from
                    // the message and not from the resource, and tags is stored as a JSON string.
                    ResourceInfo info = JSON.parseObject(data.getBody().getJSONObject("content").toString(), ResourceInfo.class);
                    ShareData sd = new ShareData();
                    sd.chatMessage = message;
                    sd.groupList = NJSWrapper.getSingleton().getController().getAllGroups();
                    sd.screenshotLink = info.getScreenshotLink();
                    sd.type = info.getType();
                    sd.thumbUrl = info.getScreenshotLink();
                    sd.duration = info.getDuration();
                    sd.content = info.getShortContent();
                    sd.fileSize = info.getFile_size();
                    sd.height = info.getScreenshotHeight();
                    sd.width = info.getScreenshotWidth();
                    sd.mediaUrl = info.getLink();
                    sd.rid = info.getRid();
                    sd.tag = message.getTag();
                    sd.title = info.getTitle();
                    sd.tags = JSON.toJSONString(info.getTags());
                    shareUtils.postShare(activity, sd);
                });
            }
        });
    }
}
