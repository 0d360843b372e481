/*
 * Bridges a WebView page to native app features: each @JavascriptInterface method is called from
 * the page's JavaScript, does group, friend, remark, user, live or navigation work through the
 * NJSWrapper singleton, local DAOs and activities, and reports back by loading a
 * "javascript:callback(...)" URL into the same WebView. Most results are serialized with fastjson,
 * and many callbacks follow an (error, data) argument order. Callback loads are posted to the
 * WebView, and activity work is posted to the handler or run on the UI thread, because the bridge
 * calls these methods off the UI thread. The activity and webView from the constructor are shared
 * by every method. The isCanClick flag is a debounce shared by openLive, showImage and showImages.
 */
package com.alvotro.jsi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alvotro.dao.GroupMemberDao;
import com.alvotro.dao.RemarkInfoDao;
import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.ContactInfo;
import com.alvotro.entity.Friend;
import com.alvotro.entity.Group;
import com.alvotro.entity.GroupMember;
import com.alvotro.entity.LiveInfoData;
import com.alvotro.vcloud.ui.data.NetworkType;
import com.alvotro.entity.RemarkInfo;
import com.alvotro.entity.User;
import com.alvotro.entity.UserInfo;
import com.alvotro.njs.Message;
import com.alvotro.njs.Callback;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.top;
import com.alvotro.ui.activity.BigImageViewActivity;
import com.alvotro.ui.activity.ChatActivity;
import com.alvotro.ui.activity.LiveActivity;
import com.alvotro.ui.activity.LoginActivity;
import com.alvotro.ui.activity.NewPlayerActivity;
import com.alvotro.ui.activity.PlainWebPageActivity;
import com.alvotro.ui.activity.WebPageActivity;
import com.alvotro.ui.activity.base.AppManager;
import com.alvotro.ui.bean.BigImgData;
import com.alvotro.util.ChatUtils;
import com.alvotro.util.ContactUtil;
import com.alvotro.util.GpsDataHolder;
import com.alvotro.util.ImageUtil;
import com.alvotro.util.ShareData;
import com.alvotro.util.ShareUtils;
import com.alvotro.util.StringUtils;
import com.alvotro.util.Utils;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.AlvotroApplication;
import com.alvotro.vcloud.ui.commond.JsApiManagement;
import com.alvotro.vcloud.ui.data.AlvotroInfo;
import com.alvotro.vcloud.utils.InfoUtils;
import com.alvotro.util.TakePhontUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * js调用本地的方法
 */
public class JavascriptInterfaceObject {
    private static final String TAG = "Javascript";
    private boolean isFromMainActivityLive = false;//if true, keep the activity when starting live; else finish the activity
    /**
     * Debounce flag shared by openLive, showImage and showImages. Each of them clears it before
     * opening a screen and sets it back with a task delayed by 1000 ms, so a second call to any of
     * the three within that second does nothing.
     */
    private boolean isCanClick = true;
    ViewLoadFinish mViewLoadFinish;
    /**
     * Built for the constructor's activity. choosePhoto and takePhoto use the
     * PlainWebPageActivity's own mTakePhontUtils field instead of this one.
     */
    protected final TakePhontUtils mTakePhontUtils;

    public interface ViewLoadFinish {
        void loadFinish();
    }

    protected Activity activity;
    protected WebView webView;

    /**
     * Fetched once when the object is built. Several methods below call NJSWrapper.getSingleton()
     * directly instead.
     */
    protected NJSWrapper njsWrapper = NJSWrapper.getSingleton();

    /**
     * Created in the constructor, so it is bound to the Looper of the thread that builds this
     * object. Runnables posted to it run on that thread, not on the bridge thread that calls the
     * interface methods.
     */
    protected Handler handler;
    //因为h5多个回调暂时处理方式不同，添加变量，false的话，在emitToNode（）方法里直接执行回调。true的话，在接口处理里处理。
    boolean isCallBackSycn = false;

    /**
     * Must run on a thread that has a Looper, because new Handler() binds to the current thread.
     * The activity is used both as the Context for intents and system services and as the target
     * for finish and navigation calls.
     */
    public JavascriptInterfaceObject(Activity activity, WebView webView) {
        this.activity = activity;
        this.handler = new Handler();
        this.webView = webView;
        this.mTakePhontUtils = new TakePhontUtils(activity);
    }

    /**
     * return to the last screen
     */
    @JavascriptInterface
    public void back() {
        // A WebPageActivity is closed through its own close(), and any other activity gets
        // onBackPressed(). Both calls are posted to the handler because bridge calls arrive off
        // the UI thread.
        if (activity instanceof WebPageActivity) {
            final WebPageActivity webPageActivity = (WebPageActivity) activity;
            handler.post(() -> webPageActivity.close());
        } else {
            handler.post(() -> activity.onBackPressed());
        }
    }

    /**
     * return to a screen specified
     *
     * @param backActNumber
     */
    @JavascriptInterface
    public void back(final int backActNumber) {
        // Any count of 1 or less, including 0 and negative values, behaves like back(). Larger
        // counts are passed unchanged to AppManager.finishActivity.
        if (backActNumber <= 1) {
            if (activity instanceof WebPageActivity) {
                final WebPageActivity webPageActivity = (WebPageActivity) activity;
                handler.post(() -> webPageActivity.close());
            } else {
                handler.post(() -> activity.onBackPressed());
            }
        } else {
            handler.post(() -> AppManager.getAppManager().finishActivity(backActNumber));
        }
    }

    /**
     * return to a screen specified
     *
     * @param backActNumber
     */
    @JavascriptInterface
    public void back(int backActNumber, String jsonData) {
        // A non-null jsonData sets the static refresh flag and data on top. A null jsonData leaves
        // any values stored earlier untouched.
        if (jsonData != null) {
            top.mIsRefreshJsUi = true;
            top.mRefreshJsUiDate = jsonData;
        }
        if (backActNumber <= 1) {
            // Unlike back(int), a single step here always calls finish(), for WebPageActivity as
            // well.
            handler.post(() -> activity.finish());
        } else {
            handler.post(() -> AppManager.getAppManager().finishActivity(backActNumber));
        }
    }

    @JavascriptInterface
    public void logout() {
        // The logout callback ignores err. The "logout_from_webView" broadcast goes out and
        // LoginActivity opens whatever the result of the logout was.
        njsWrapper.logout((err, data) -> {
            Intent i = new Intent();
            i.setAction("logout_from_webView");
            activity.sendBroadcast(i);
            Intent   intent1 = new Intent(activity, LoginActivity.class);
            activity.startActivity(intent1);
        });
    }

    @JavascriptInterface
    public void choosePhoto(String callback, String data) {

        ((PlainWebPageActivity) activity).mTakePhontUtils.launchPicChoose(callback, data);

    }

    @JavascriptInterface
    public void takePhoto(String callback, String data) {
        ((PlainWebPageActivity) activity).mTakePhontUtils.launchCamera(callback, data);
    }

    /**
     * get all joined groups
     */
    @JavascriptInterface
    public String getAllJoinedGroups() {
        // Returned synchronously, so the page gets the JSON array string as the direct return
        // value of the call rather than through a callback.
        List<Group> groups = njsWrapper.getController().getAllJoinedGroups();
        return JSON.toJSONString(groups);
    }

    @JavascriptInterface
    public void showKeyboard() {
        // Focus and the input method must be handled on the UI thread. The WebView requests focus
        // first so that showSoftInput targets the view that is focused.
        activity.runOnUiThread(() -> {
            webView.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(webView, 0);
        });
    }

    /**
     * 根据gid 得到群信息
     */
    @JavascriptInterface
    public void getGroupInfo(long gid, String callback) {
        Group g = njsWrapper.getController().getGroupInfo(gid);
        String jsonString = JSON.toJSONString(g);
        // Node-style callback with a null error first. A group that is not in local storage
        // serializes as null, so the page receives (null, null).
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(null," + jsonString + ")"));
    }

    @JavascriptInterface
    public void getGroupsInfo(String gidsJsonArray, String callback) {
        // Parses a JSON array of ids, for example "[3,7]" into [3L, 7L]. The callback receives
        // only the group list, with no error argument, unlike getGroupInfo.
        List<Long> gids = JSON.parseArray(gidsJsonArray, long.class);
        List<Group> gs = njsWrapper.getController().getGroupsInfo(gids);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + JSON.toJSONString(gs) + ")"));
    }

    @JavascriptInterface
    public void getGroupMembers(long gid, String callback) {
        njsWrapper.getController().getGroupMembers(gid, (err, groupMembers) -> {
            // err is joined into the script by plain string conversion, not JSON. A null error
            // becomes the literal null, and any other value is inserted as its toString() text.
            webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + err + ", " + JSON.toJSONString(groupMembers) + ")"));
        });
    }

    @JavascriptInterface
    public void updateGroupMemberInfo(long gid, String member, String callback) {
        // The member JSON is parsed into a GroupMember and stored synchronously. The callback is
        // then called with no arguments.
        njsWrapper.getController().updateGroupMemberInfo(gid, JSON.parseObject(member, GroupMember.class));
        webView.post(() -> webView.loadUrl("javascript:" + callback + "()"));
    }

    /**
     * get the info of a member in a group
     */
    @JavascriptInterface
    public void getGroupMemberInfo(long gid, long uid, String callback) {
        GroupMember gm = njsWrapper.getController().getGroupMemberInfo(gid, uid);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(null," + JSON.toJSONString(gm) + ")"));
    }

    /**
     * 更新群信息
     *
     * @param gid
     * @param groupJson
     * @param callback
     */
    @JavascriptInterface
    public void updateGroupInfo(int gid, String groupJson, String callback) {
        // Any icon in the JSON is copied into the image field as well. The record updated is
        // chosen by the Group parsed from groupJson, and the gid parameter is never read.
        Group group = JSON.parseObject(groupJson, Group.class);
        if (group.getIcon() != null) {
            group.setImage(group.getIcon());
        }

        njsWrapper.getController().updateGroupInfo(group);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + null + ")"));
    }

    @JavascriptInterface
    public void NativeAddLatestGroup(long gid, String callback) {
        // Looks for gid with a linear scan of all local groups. If the group is missing, or
        // present but not tracked, it is first fetched through getGroupInfoFromNetAndTop. The ||
        // short-circuits, so getGroupInfo is only called for a group the scan found. The group is
        // then added to the latest list either way.
        List<Group> groups = njsWrapper.getController().getAllGroups();
        boolean isHave = false;
        for (Group group : groups) {
            if (group.getGid() == gid) {
                isHave = true;
                break;
            }
        }
        if (!isHave || !njsWrapper.getController().getGroupInfo(gid).isTracked()) {
            njsWrapper.getController().getGroupInfoFromNetAndTop(gid);
        }
        njsWrapper.getController().addLatestGroup(gid);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "()"));
    }

    @JavascriptInterface
    public void NativeCloseGroup(long gid, String callback) {
        // Closes the group through the controller, then calls the callback with no arguments.
        njsWrapper.getController().closeGroup(gid);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "()"));
    }

    /**
     * 删除群相关
     *
     * @param gid
     */
    @JavascriptInterface
    public void deleteGroup(long gid, String callback) {
        // Clears the group record, then its messages, then its member table. The member table is
        // reached through a GroupMemberDao scoped to this gid.
        njsWrapper.getController().deleteGroup(gid);

        njsWrapper.getController().deleteAllMessages(gid);

        GroupMemberDao dao = new GroupMemberDao(gid);
        dao.clearMembers();
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + null + ")"));
    }

    @JavascriptInterface
    public void unTrackedGroup(long gid, String callback) {

        // A group that is joined and tracked only has its tracked flag cleared, and its data is
        // kept. A group that is joined but untracked, or not joined at all, is removed the same
        // way deleteGroup removes it. The final (null, null) callback runs in every branch, and
        // for a missing group it runs after the not-found callback.
        Group group = njsWrapper.getController().getGroupInfo(gid);
        if (group != null) {
            if (group.isJoined()) {
                if (group.isTracked()) {
                    group.setIsTracked(false);
                    njsWrapper.getController().updateGroupInfo(group);
                } else {
                    njsWrapper.getController().deleteGroup(gid);

                    njsWrapper.getController().deleteAllMessages(gid);

                    GroupMemberDao dao = new GroupMemberDao(gid);
                    dao.clearMembers();
                }
            } else {
                njsWrapper.getController().deleteGroup(gid);

                njsWrapper.getController().deleteAllMessages(gid);

                GroupMemberDao dao = new GroupMemberDao(gid);
                dao.clearMembers();
            }

        } else {
            webView.post(() -> webView.loadUrl("javascript:" + callback + "(没有在本地数据库找到该群组," + null + ")"));
        }
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + null + ")"));
    }

    /**
     * get the user info from the cache
     *
     * @return
     */
    @JavascriptInterface
    public String getUserInfo() {
        // Returned synchronously as the JSON of the session's cached User. When no user is cached
        // the page receives the text null.
        User user = njsWrapper.getSession().getUser();
        Log.d("GroupListFragment", "getUserInfo: " + user);
        return JSON.toJSONString(user);
    }

    /**
     * update the user info in the session
     *
     * @param user
     */
    @JavascriptInterface
    public void updateUserInfo(String user, String callback) {
        Log.d(TAG, "updateUserInfo: " + user);
        // The parsed User replaces the session user. The callback echoes the input through
        // JSON.toJSONString of a String, so the page receives the original text as a quoted JSON
        // string rather than as an object.
        NJSWrapper.getSingleton().getSession().updateUser(JSON.parseObject(user, User.class));
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(null," + JSON.toJSONString(user) + ")"));
    }

    @JavascriptInterface
    public void updateNickname(String nickname, String callback) {
        Log.d(TAG, "updateNickname: ");
        // Builds the request body {"userInfo":{"uid":<session uid>,"nickname":<nickname>}} for the
        // "modify_data" message.
        JSONObject userInfo = new JSONObject();
        userInfo.put("uid", NJSWrapper.getSingleton().getSession().getUid());
        userInfo.put("nickname", nickname);
        JSONObject body = new JSONObject();
        body.put("userInfo", userInfo);
        try {
            njsWrapper.emitToNode("modify_data", body, (error, data) -> {
                // The cached session nickname changes only when the response code is 200. The page
                // always gets the JSON of the error and of the full response message.
                if (data.getCode() == 200) {
                    NJSWrapper.getSingleton().getSession().getUser().setNickname(nickname);
                }

                webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + JSON.toJSONString(error) + "," + JSON.toJSONString(data) + ")"));
            });
        } catch (Exception e) {
            // Exceptions thrown synchronously by emitToNode reach the page as a quoted exception
            // string followed by null.
            e.printStackTrace();
            webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + JSON.toJSONString(e.toString()) + ", null)"));
        }
    }

    @JavascriptInterface
    public long getUid() {
        // Returned synchronously from the wrapper singleton.
        return NJSWrapper.getSingleton().getUid();
    }

    @JavascriptInterface
    public long getHeight() {
        // Returned synchronously. This is the display height in physical pixels from
        // DisplayMetrics, not the WebView's own height and not CSS pixels.
        return webView.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * get the native latitude and longitude
     *
     * @return
     */
    @JavascriptInterface
    public String getLocation() {
        // Returns {"location":{"latitude":..,"longitude":..}} built from whatever values
        // GpsDataHolder currently holds.
        JSONObject data = new JSONObject();
        JSONObject location = new JSONObject();

        location.put("latitude", GpsDataHolder.getLatitude());
        location.put("longitude", GpsDataHolder.getLongitude());

        data.put("location", location);
        return data.toString();
    }

    /**
     * open a new screen by the web url specified
     *
     * @param url
     */
    @JavascriptInterface
    public void openWebPage(String url) {
        // Opens the URL in a new PlainWebPageActivity. The current activity stays on the back
        // stack.
        Intent intent = new Intent(activity, PlainWebPageActivity.class);
        intent.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, url);
        activity.startActivity(intent);
    }

    /**
     * 跳转播放page
     *
     * @param url
     */
    @JavascriptInterface
    public void openLive(String url) {
        // The player needs a numeric rid query parameter; for example "...?rid=42" passes 42L. A
        // URL without rid makes Long.parseLong(null) throw NumberFormatException. The full URL is
        // also passed under PlainWebPageActivity's URL extra.
        if (isCanClick) {
            isCanClick = false;
            Intent intent = new Intent(activity, NewPlayerActivity.class);
            intent.putExtra(PlainWebPageActivity.EXTRA_WEB_PAGE_URL, url);
            intent.putExtra("rid", Long.parseLong(Uri.parse(url).getQueryParameter("rid")));
            activity.startActivity(intent);
            new Handler().postDelayed(() -> isCanClick = true, 1000);
        }
    }

    /**
     * 进入聊天界面
     *
     * @param groupJsonData
     */
    @JavascriptInterface
    public void openChat(String groupJsonData) {
        // A group already stored locally opens ChatActivity directly. An unknown group is saved
        // and added to the latest list first. When it also has a name or remark, it is marked as
        // joined and owned by the session uid, its pinyin is blanked, and startType -1 is passed
        // to the chat screen.
        Group group = JSON.parseObject(groupJsonData, Group.class);
        if (group != null) {
            Intent intent = new Intent(activity, ChatActivity.class);
            boolean isOnePeopleGroup = false;

            if (njsWrapper.getController().getGroupInfo(group.getGid()) == null) {
                if (group.getNameOrRemark() != null) {
                    group.setIsJoined(true);
                    group.setUid(njsWrapper.getSession().getUid());
                    group.setNamePinyin("");

                    //singleGroupFlag 为 1 表示单人群
                    if (JSON.parseObject(groupJsonData).getIntValue("singleGroupFlag") == 1) {
                        isOnePeopleGroup = true;
                        intent.putExtra("isOnePeopleGroup", isOnePeopleGroup);
                        // A single-person group gets placeholder last-message text. Its
                        // lastSentTime is set to one more than that of the group GroupComparator
                        // sorts first; for example, 1000 gives 1001. With no stored groups, the
                        // time is left as parsed.
                        group.setLastMessageTitle("邀请好友加入群吧");

                        List<Group> groups = njsWrapper.getController().getAllGroups();
                        if (groups != null && groups.size() > 0) {
                            Collections.sort(groups, new ChatUtils.GroupComparator());
                            group.setLastSentTime(groups.get(0).getLastSentTime() + 1);
                        }

                    }
                    intent.putExtra("startType", -1);
                }

                njsWrapper.getController().saveGroup(group);
                njsWrapper.getController().addLatestGroup(group.getGid());
            }
            // gid and theOtherUid are passed for every group, whether it was already stored or was
            // just saved.
            intent.putExtra("gid", group.getGid());
            intent.putExtra("theOtherUid", group.getTheOtherUid());
            activity.startActivity(intent);
        }
    }

    /**
     * Stores the listener in mViewLoadFinish.
     */
    public void setLoadFinish(ViewLoadFinish vlf) {
        mViewLoadFinish = vlf;
    }

    /**
     * 向服务器发消息 实现h5跟服务端通讯
     *
     * @param mn
     * @param body
     * @param callback
     */
    @JavascriptInterface
    public void emitToNode(String mn, String body, String callback) {
        try {
            // The body text is parsed into a JSONObject and sent under message name mn. Each
            // response is identified to the page by its ctx. In the normal mode the page receives
            // ("<ctx>", message); for example, ctx 17 gives callback("17",{...}). In the true
            // isCallBackSycn mode it receives only callback(17), with the ctx unquoted.
            njsWrapper.emitToNode(mn, JSON.parseObject(body), new Callback() {
                @Override
                public void call(Object err, Message message) {
                    // The request's ctx identifies it to the page, as the transaction id did.
                    String tsid = String.valueOf(message.getCtx());
                    Log.d(TAG, "call: mn = " + message.getMn() + ", ts id==" + tsid);

                    if (isCallBackSycn) {
                        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + tsid + ")"));
                        isCallBackSycn = false;
                    } else {
                        String pushStr = '"' + tsid + '"' + ',' + JSON.toJSONString(message);
                        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + pushStr + ")"));
                    }
                }
            });

        } catch (Exception e) {
            // Parse or send failures are only printed here, and the page's callback is never
            // called for them.
            e.printStackTrace();
        }
    }

    /**
     * 发起直播设置资源信息
     */
    @JavascriptInterface
    public void setResourceInfo(String json) {

        // top.resourceInfo is emptied and then refilled with every key from the JSON, so keys from
        // an earlier call do not remain. The "gid" value is read as text and parsed as a Long
        // array, for example "[5,6]". A null or empty result leaves any earlier tempLiveInfo.gids
        // in place.
        JSONObject info = JSON.parseObject(json);
        top.resourceInfo.clear();
        top.resourceInfo.putAll(info);
        List<Long> gids = JSON.parseArray(String.valueOf(top.resourceInfo.getString("gid")), Long.class);
        if (!(gids == null || gids.isEmpty())) {
            top.tempLiveInfo.gids = gids;
        }
        // PublishLive uses the shared top state prepared above. The id it returns is what
        // LiveActivity receives as "liveId".
        int liveId = top.PublishLive();

        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard of the currently focused view before the live screen opens.
        imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        Intent intent = new Intent(activity, LiveActivity.class);
        intent.putExtra("liveId", liveId);
        // When isFromMainActivityLive is true, LiveActivity is told so through an extra and the
        // current activity stays open. Otherwise the current activity is finished right after
        // LiveActivity starts.
        if (isFromMainActivityLive) {
            intent.putExtra("live_isfrom_mainactivity", true);
        }
        activity.startActivity(intent);
        if (!isFromMainActivityLive) {
            activity.finish();
        }
    }

    public boolean isFromMainActivityLive() {
        return isFromMainActivityLive;
    }

    /**
     * Passing true keeps the current activity when setResourceInfo starts a live, whatever the
     * parameter name suggests.
     */
    public void setIsFromMainActivityLive(boolean isShouldFinishActivity) {
        isFromMainActivityLive = isShouldFinishActivity;
    }

    @JavascriptInterface
    public void NativeAddFriend(long uid, String friend, String callback) {
        // Copies the JSON's uid into fid before storing, and NativeGetAllFriends copies it back
        // out. The uid parameter is never read. The page gets the boolean result of addFriend.
        Friend f = JSON.parseObject(friend, Friend.class);
        f.setFid(f.getUid());
        boolean res = NJSWrapper.getSingleton().getFriendController().addFriend(f);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + res + ")"));
    }

    @JavascriptInterface
    public void NativeIsFriend(long uid, String callback) {
        // The boolean result is inserted as a bare true or false literal.
        boolean isFriend = NJSWrapper.getSingleton().getFriendController().isFriend(uid);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + isFriend + ")"));
    }

    @JavascriptInterface
    public void NativeGetAllFriends(String callback) {
        List<Friend> list = NJSWrapper.getSingleton().getFriendController().getAllFriends();
        // Copies fid back into uid on each returned Friend, so the page sees the same shape it
        // passes to NativeAddFriend. The objects returned by the controller are changed in place.
        for (Friend f : list) {
            f.setUid(f.getFid());
        }
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + JSON.toJSONString(list) + ")"));
    }

    @JavascriptInterface
    public void NativeDeleteFriend(long fid, String callback) {
        // Removes the friend by fid, then calls the callback with no arguments.
        NJSWrapper.getSingleton().getFriendController().removeFriend(fid);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "()"));
    }

    /**
     * read the contact to the javascript
     */
    @JavascriptInterface
    public void NativeGetContacts(String callback) {
        // Contacts read from the device are wrapped as {"contact":[...]}. The whole payload is
        // also written to the log.
        List contacts = ContactUtil.fillMaps(activity);
        JSONObject json = new JSONObject();
        json.put("contact", contacts);
        Log.d("JS", "NativeGetContacts: " + JSON.toJSONString(json));
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + JSON.toJSONString(json) + ")"));
    }

    /**
     * open the native share
     *
     * @param data
     */
    @JavascriptInterface
    public void openShare(String data) {
        // With no logged-in user, the share data gets an empty group list. Otherwise it gets every
        // local group before ShareUtils shows the share UI.
        ShareData sd = JSON.parseObject(data, ShareData.class);
        if (njsWrapper.getUser() == null) {
            sd.groupList = Collections.emptyList();
        } else {
            sd.groupList = njsWrapper.getController().getAllGroups();
        }

        ShareUtils mShareUtils = ShareUtils.getInstance(activity);
        mShareUtils.postShare(activity, sd);
    }

    /**
     * 打开资源通知，结果分别回调给两个js方法
     *
     * @param uid
     * @param rid
     * @param call1
     * @param call2
     */
    @JavascriptInterface
    public void openResourceNotification(long uid, long rid, String call1, String call2) {
        // The controller takes two listeners. Results from the first go to call1 and results from
        // the second go to call2, each as the JSON of (err, data).
        njsWrapper.getController().openResourceNotification(uid, rid, (err, data) ->
                        webView.post(() -> webView.loadUrl("javascript:" + call1 + "(" + JSON.toJSONString(err) + "," + JSON.toJSONString(data) + ")")),
                (err, data) -> webView.post(() -> webView.loadUrl("javascript:" + call2 + "(" + JSON.toJSONString(err) + "," + JSON.toJSONString(data) + ")")));
    }

    @JavascriptInterface
    public void getNetworkType(String callback) {
        // Backslashes are escaped before quotes so the JSON can sit inside a JavaScript
        // double-quoted string. Doing it in the other order would double the backslashes added for
        // the quotes. For example, {"type":"wifi"} becomes {\"type\":\"wifi\"}. The second
        // argument reaches the page as the quoted text "null".
        String netString = Utils.getNetworkType(activity, callback);
        NetworkType typeData = new NetworkType();
        typeData.setType(netString);
        String jsonString = JSON.toJSONString(typeData)
                .replace("\\", "\\\\")
                .replace("\"", "\\\"");

        String url = "javascript:" + callback + "(\"" + jsonString + "\",\"" + null + "\")";
        webView.post(() -> webView.loadUrl(url));
    }

    /**
     * 获取设备信息
     *
     * @param callback
     */
    @JavascriptInterface
    public void getDeviceInfo(String callback) {

        // devid is a new random UUID on every call, so it is not stable across calls. If reading
        // the IMEI throws SecurityException, imei is left unset and the rest of the info is still
        // sent.
        AlvotroInfo vi = new AlvotroInfo();
        /**统计值*/
        vi.devid = UUID.randomUUID().toString();
        /**统计值*/
        try {
            vi.imei = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
        }
        /**统计值，计算得来*/
        vi.ip = InfoUtils.getLocalIpAddress();
        /**统计值，计算得来*/
        vi.netStandard = InfoUtils.checkSimInfo();
        /**统计值*/
        vi.platformType = "android" + " " + android.os.Build.VERSION.RELEASE;
        /**统计值*/
        vi.phoneModel = Build.MODEL;
        /**统计值*/
        vi.resolution = InfoUtils.getResolution(activity);
        /**统计值*/
        vi.longitude = String.valueOf(GpsDataHolder.getLongitude());
        /**统计值*/
        vi.latitude = String.valueOf(GpsDataHolder.getLatitude());
        /**统计值*/
        vi.version = InfoUtils.version();
        /**统计值*/
        vi.channel = null;


        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + JSON.toJSONString(vi) + ")"));
        Log.d(TAG, "getDeviceInfo: javascript:" + callback + "(" + JSON.toJSONString(vi) + ")");
    }

    /**
     * 删除群内的所有消息
     *
     * @param gid     群id
     * @param isClear 为 true 时调用 deleteAllMessagesWhole
     * @param callback
     */
    @JavascriptInterface
    public void deleteAllMessages(long gid, boolean isClear, String callback) {
        // deleteGroup and unTrackedGroup always use the non-whole deleteAllMessages variant.
        if (isClear) {
            njsWrapper.getController().deleteAllMessagesWhole(gid);
        } else {
            njsWrapper.getController().deleteAllMessages(gid);
        }
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + null + ")"));
    }

    @JavascriptInterface
    public void checkReminds(String callback) {
        // The reminder strings from the remind controller are sent as a JSON array, with a null
        // error first.
        List<String> list = NJSWrapper.getSingleton().getRemindController().checkReminds();
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + JSON.toJSONString(list) + ")"));
    }

    @JavascriptInterface
    public void removeRemind(String callback, String type) {
        // After removing the reminder of this type, broadcasts "main_remind_state". Its "state"
        // extra carries the controller's isShouldRemind() value as it is after the removal.
        NJSWrapper.getSingleton().getRemindController().removeRemind(type);
        Intent intent = new Intent();
        intent.setAction("main_remind_state");
        intent.putExtra("state", NJSWrapper.getSingleton().getRemindController().isShouldRemind());
        activity.sendBroadcast(intent);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + null + ")"));
    }

    @JavascriptInterface
    public void doLogin(String callback) {
        // Opens LoginActivity with tab index 1 and fromType "webview". The callback fires as soon
        // as the screen is started, not when the login finishes.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("tabIndexClicked", 1);
        intent.putExtra("fromType", "webview");
        Log.e(TAG, "doLogin: H5  go to login");
        activity.startActivity(intent);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + null + ")"));
    }


    @JavascriptInterface
    public void onClickThumbup(int thumbupType) {
        // Forwards the thumb-up type unchanged to JsApiManagement under CLICK_THUMB_UP.
        JsApiManagement.callJSApi(JsApiManagement.ApiName.CLICK_THUMB_UP, thumbupType);
    }


    @JavascriptInterface
    public void updateLiveInfo(String jsonDataStr) {
        // The JSON is parsed into LiveInfoData before being forwarded under UPDATE_LIVE_INFO.
        LiveInfoData jsonData = JSON.parseObject(jsonDataStr, LiveInfoData.class);
        JsApiManagement.callJSApi(JsApiManagement.ApiName.UPDATE_LIVE_INFO, jsonData);
    }

    @JavascriptInterface
    public void updateIsNoDisturbing(boolean isNoDisturbing, String callback) {
        UserInfoDao userInfoDao = new UserInfoDao();
        // Only the first stored UserInfo row is read, changed and written back.
        UserInfo userInfo = userInfoDao.findFirst();
        userInfo.setIsNoDisturbing(isNoDisturbing);
        userInfoDao.update(userInfo);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + null + ")"));
    }

    /**
     * 添加群成员
     *
     * @param gid
     * @param uid
     * @param member   群成员信息
     * @param callback
     */
    @JavascriptInterface
    public void addGroupMember(long gid, long uid, String member, String callback) {

        // The member JSON is parsed and added to group gid. The uid parameter is never read.
        GroupMember gMember = JSON.parseObject(member, GroupMember.class);

        njsWrapper.getController().addGroupMember(gid, gMember);

        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + null + ")"));
    }

    /**
     * 删除群成员
     *
     * @param gid
     * @param uid
     * @param member_id 群成员id
     * @param callback
     */
    @JavascriptInterface
    public void delGroupMember(long gid, long uid, long member_id, String callback) {

        // The member is removed by member_id. The uid parameter is never read.
        njsWrapper.getController().delGroupMember(gid, member_id);

        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + null + ")"));
    }


    @JavascriptInterface
    public void showImage(String jsonDataStr) {

        if (isCanClick) {
            isCanClick = false;

            // A single image is sent as a one-element list at position 0, under the same
            // one-second debounce as showImages.
            BigImgData bigImgData = JSON.parseObject(jsonDataStr, BigImgData.class);

            Intent intent = new Intent(activity, BigImageViewActivity.class);

            ArrayList<BigImgData> datalist = new ArrayList<>();
            datalist.add(bigImgData);
            intent.putExtra("bigImagedata", datalist);
            intent.putExtra("position", 0);

            activity.startActivity(intent);
            handler.postDelayed(() -> isCanClick = true, 1000);
        }
    }


    @JavascriptInterface
    public void showImages(int index, String jsonDataStr) {
        if (isCanClick) {
            isCanClick = false;
            List<BigImgData> bigImgDatas = JSON.parseArray(jsonDataStr, BigImgData.class);
            Intent intent = new Intent(activity, BigImageViewActivity.class);

            ArrayList<BigImgData> result = new ArrayList<>();
            //图集第一个图片的资源id
            long imagePackageFirstRid = 0;

            // Images wider than 900 get their normal_url rebuilt as the original_url plus a size
            // suffix from picResizeWidth900. Within an image package, each image takes the
            // resource id of the most recent package image at position 0. List order therefore
            // matters, and a package image that comes before any position-0 image gets 0.
            for (BigImgData bigImage : bigImgDatas) {

                if (bigImage.getWidth() > 900) {
                    bigImage.setNormal_url(bigImage.getOriginal_url() + StringUtils.getImageSize(ImageUtil.picResizeWidth900(bigImage.getWidth(), bigImage.getHeight())));
                }

                if (bigImage.getIsImagePackage()) {
                    if (bigImage.getImagePackagePosition() == 0) {
                        imagePackageFirstRid = bigImage.getResource_id();
                    }
                    bigImage.setFirstResource_id(imagePackageFirstRid);
                }
                result.add(bigImage);
            }

            intent.putExtra("bigImagedata", result);
            intent.putExtra("position", index);
            // Inside a PlainWebPageActivity, the screen is started on the UI thread with a scale
            // animation. overridePendingTransition has to follow startActivity. In any other
            // activity it starts directly, with no custom animation.
            if (activity instanceof PlainWebPageActivity) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.img_scale_in, R.anim.img_scale_out);
                    }
                });
            } else {
                activity.startActivity(intent);
            }
            handler.postDelayed(() -> isCanClick = true, 1000);
        }
    }

    @JavascriptInterface
    public void showChangeTextSizeView() {
        // Shows the text-size dialog through Utils for this activity.
        Utils.showChangeDialog(activity);
    }

    @JavascriptInterface
    public void sendMSGToContact(String data, String callback) {
        ContactInfo info = JSON.parseObject(data, ContactInfo.class);
        // Builds an smsto: URI from the contact's telephone and puts the message in "sms_body".
        // The callback fires right after the SMS app is launched, not after the message is sent.
        Uri smsToUri = Uri.parse("smsto:" + info.getTelephone());
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", info.getMessage());
        activity.startActivity(intent);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + null + ")"));
    }

    @JavascriptInterface
    public void updateMainDiscoverView(String data, String callback) {
        // Broadcasts "refresh_main_discover_view" and ignores the data parameter.
        Intent intent = new Intent();
        intent.setAction("refresh_main_discover_view");
        activity.sendBroadcast(intent);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + null + ")"));
    }

    @JavascriptInterface
    public void getAllRemarks(long uid, String callback) {
        RemarkInfoDao dao = new RemarkInfoDao(uid);
        // The remark list is read through a DAO scoped to uid.
        List remarksList = dao.getRemarksList();
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + JSON.toJSONString(remarksList) + ")"));
    }

    @JavascriptInterface
    public void getRemark(long uid, long ruid, String callback) {
        RemarkInfoDao dao = new RemarkInfoDao(uid);
        String remark = dao.getRemark(ruid);
        // The remark is JSON-encoded, so text arrives quoted and a missing remark arrives as null.
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + JSON.toJSONString(remark) + ")"));
    }

    @JavascriptInterface
    public void deleteRemark(long uid, long ruid, String callback) {
        RemarkInfoDao dao = new RemarkInfoDao(uid);
        boolean res = dao.removeRemark(ruid);
        // The application's in-memory remark map, keyed by ruid, is updated along with the
        // database. The entry is removed whether or not removeRemark succeeded.
        AlvotroApplication.getInstance().getRemarikMap().remove(ruid);
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + res + ")"));
    }

    @JavascriptInterface
    public void addRemark(long uid, long ruid, String remark, String callback) {
        Log.d(TAG, "addRemark: " + remark);
        RemarkInfoDao dao = new RemarkInfoDao(uid);
        RemarkInfo info = new RemarkInfo();
        info.setRemark(remark);
        info.setUid(uid);
        info.setRuid(ruid);
        boolean res = dao.addRemark(info);
        // The in-memory remark map is set to the new remark even when addRemark returns false.
        AlvotroApplication.getInstance().getRemarikMap().put(info.getRuid(), info.getRemark());
        webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + res + ")"));
    }

    @JavascriptInterface
    public void updateRemark(long uid, String s, String callback) {
        RemarkInfo info = JSON.parseObject(s, RemarkInfo.class);
        RemarkInfoDao dao = new RemarkInfoDao(uid);
        // Only an existing remark for this ruid is changed; its new text comes from the parsed
        // JSON. The DAO result goes to the page, and the in-memory map is updated either way.
        RemarkInfo remarkInfo = dao.getRemarkInfo(info.getRuid());
        if (remarkInfo != null) {
            remarkInfo.setRemark(info.getRemark());
            boolean res = dao.updateRemark(remarkInfo);
            AlvotroApplication.getInstance().getRemarikMap().put(info.getRuid(), info.getRemark());
            webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + null + "," + res + ")"));
        } else {
            webView.post(() -> webView.loadUrl("javascript:" + callback + "(" + ("the remark is not exist") + "," + false + ")"));
        }
    }

    /**
     * update the title of the chat message by rid
     * @param rid
     * @param uid
     * @param title
     */
    @JavascriptInterface
    public void updateChatMessageTitleByRid(long rid, long uid, String title) {
        // Updates the title of the chat message with this rid and uid through the controller. No
        // callback is made.
        njsWrapper.getController().updateChatMessageByRid(rid, uid, title);
    }

    /**
     * open the resource by rid
     * @param id
     */
    @JavascriptInterface
    public void openResource(String id) {
        // The id arrives as text and must parse as a long. Non-numeric text throws
        // NumberFormatException before any screen opens.
        long rid = Long.parseLong(id);
        Intent intent = new Intent(activity, NewPlayerActivity.class);
        intent.putExtra("rid", rid);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void emailAddress(String email) {
        Intent intent=new Intent();
        // Builds a mailto: URI from the address as given. The subject and body extras are empty
        // strings.
        intent.setData(Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT,"");
        intent.putExtra(Intent.EXTRA_TEXT,"");
        activity.startActivity(intent);
    }
}
