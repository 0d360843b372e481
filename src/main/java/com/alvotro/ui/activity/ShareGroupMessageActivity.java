/*
 * Shows a web page for picking which groups to share content into, using details passed in as
 * intent extras. Once the page has loaded, it gets the groups the user can speak in, drops the
 * user's own private and public groups, and hands the rest to the page. The page answers through
 * AndroidLive: confirmSelectShareGroups gets a JSON array of group ids and either passes
 * everything to top.ShareResource or builds one ChatMessage per group and queues it. Both the
 * confirm and cancel calls then close the activity.
 */
package com.alvotro.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alvotro.dao.UserInfoDao;
import com.alvotro.entity.ChatMessage;
import com.alvotro.entity.Group;
import com.alvotro.entity.NetRequest;
import com.alvotro.entity.User;
import com.alvotro.entity.UserInfo;
import com.alvotro.jsi.JavascriptInterfaceObject;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.njs.top;
import com.alvotro.ui.widgets.AlvotroWebVewClient;
import com.alvotro.util.FragmentLoadWebTools;
import com.alvotro.util.LiveUtils;
import com.alvotro.vcloud.R;

import java.util.List;

public class ShareGroupMessageActivity extends WebPageActivity {

    @Override
    protected WebView getWebView() {
        return webview;
    }

    /**
     * The page name, which onCreate appends to "/mobile/html/" to build the URL it loads.
     */
    private static final String html = "share_group_select.html";

    private WebView webview;
    private ChatMessage chatMessage;

    /**
     * These fields are filled once from intent extras in onCreate and read later, when the page
     * confirms a selection.
     */
    private String shareUrl, content;
    private long fileSize, rid, duration;
    private int type, tag, width, height;
    private String title, thumbUrl, tags;
    private boolean isTextSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String webUrl = "/mobile/html/" + ShareGroupMessageActivity.html;
        if (webUrl.contains("/mobile/html/reg_page1.html")
                || webUrl.contains("/mobile/html/reg_page2.html")) {
            setColor(R.color.white);
        }
        setContentView(R.layout.activity_web_page);

        Intent intent = getIntent();
        shareUrl = intent.getStringExtra("shareUrl");
        isTextSend = intent.getBooleanExtra("isTextSend", false);
        content = intent.getStringExtra("content");
        fileSize = intent.getLongExtra("fileSize", 0);
        rid = intent.getLongExtra("rid", 0);
        // The default is the field's own value, which is still 0 here because this is its first
        // assignment.
        type = intent.getIntExtra("type", type);
        title = intent.getStringExtra("title");
        thumbUrl = intent.getStringExtra("thumbUrl");
        tag = intent.getIntExtra("tag", 0);
        duration = intent.getLongExtra("duration", 0);
        tags = intent.getStringExtra("tags");
        // This stays null when the starter put no "chatMessageData" extra; it is passed on to
        // top.ShareResource as it is.
        chatMessage = intent.getParcelableExtra("chatMessageData");
        width = intent.getIntExtra("width", 0);
        height = intent.getIntExtra("height", 0);
        webview = findViewById(R.id.web_view);

        webview.setWebViewClient(new AlvotroWebVewClient(this));
        webview.setWebChromeClient(new WebChromeClient());
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setAppCacheEnabled(true);
        webview.getSettings().setSaveFormData(false);
        webview.getSettings().setSavePassword(false);
        webview.getSettings().setAllowFileAccessFromFileURLs(true);
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webview.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // There are two bridges: "Android" for the shared interface object and "AndroidLive" for
        // this screen's confirm and cancel callbacks.
        webview.addJavascriptInterface(new JavascriptInterfaceObject(this, webview), "Android");
        // Load web tools and load web page
        FragmentLoadWebTools tools = new FragmentLoadWebTools(webview, this, null);
        webview.addJavascriptInterface(new AndroidLive(), "AndroidLive");
        tools.loadWebUrl(webUrl);

        // This client replaces the one set earlier on the same WebView, so group loading is hooked
        // into onPageFinished.
        webview.setWebViewClient(new AlvotroWebVewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //获取群组数据
                List<Group> gs = NJSWrapper.getSingleton().getController()
                        .getAllCanSpeakGroups();
                Group pri = null, pub = null;
                UserInfo userInfo = new UserInfoDao().findFirst();
                // With no stored user info, no filtering happens and every speakable group goes to
                // the page.
                if (userInfo != null) {
                    User user = userInfo.getUser();
                    long pri_gid = user.getPrivateGroupId(),//私有群组
                            pub_gid = user.getPublicGroupId();//公开群组

                    // Only the last group with a matching gid is kept. It is removed after the
                    // loop because removing during a for-each would throw
                    // ConcurrentModificationException.
                    for (Group g : gs) {
                        if (g.getGid() == pri_gid) {
                            pri = g;
                        }
                    }

                    //剔除私人和公开群组
                    if (pri != null) {
                        gs.remove(pri);
                    }

                    // This scan runs after the private group is gone. If both ids are equal, the
                    // group was already removed, pub stays null and nothing more is removed.
                    for (Group g : gs) {
                        if (g.getGid() == pub_gid) {
                            pub = g;
                        }
                    }

                    //剔除私人和公开群组
                    if (pub != null) {
                        gs.remove(pub);
                    }
                }
                //发送至web
                LiveUtils.returnGroupsToWebView(gs, view);
            }
        });
    }


    /**
     * Sends one plain text message, type 1, to each selected group. The title is the current
     * session user's nickname followed by a fixed suffix.
     */
    private void sendSingleMessage(List<Long> gids) {
        //发送文本数据
        for (Long gid : gids) {
            ChatMessage cm = new ChatMessage();
            cm.setType(1);
            cm.setTitle(NJSWrapper.getSingleton().getSession().getUser().getNickname()
                    + "的文本消息");
            cm.setGid(gid);
            cm.setSendTime(System.currentTimeMillis());
            cm.setContent(content);
            NetRequest nr = new NetRequest();
            nr.setMessage(cm);
            // Both senders mark the request with step 4, put it in the sending box, then start
            // sending it at once with no callback.
            nr.setStep(4);
            top.sendingBoxManager.sendNetRequest(nr);
            top.netRequestProcessor.startSendingSingle(nr, null);
        }
    }

    //邀请短视频原件
    private void sendInviteMessage(List<Long> gids) {
        // This works like sendSingleMessage but uses type 37 and sets no title. It reuses the
        // content extra for every group.
        for (Long gid : gids) {
            ChatMessage cm = new ChatMessage();
            cm.setType(37);
            cm.setGid(gid);
            cm.setSendTime(System.currentTimeMillis());
            cm.setContent(content);
            NetRequest nr = new NetRequest();
            nr.setMessage(cm);
            nr.setStep(4);
            top.sendingBoxManager.sendNetRequest(nr);
            top.netRequestProcessor.startSendingSingle(nr, null);
        }
    }

    /**
     * Its methods are called from page script, off the UI thread. They read the fields set in
     * onCreate.
     */
    private class AndroidLive {
        /**
         * 用于分享视频，支持多选，支持分享文本。web页面传回选择的群id
         *
         * @param list
         */
        @JavascriptInterface
        public void confirmSelectShareGroups(String list) {
            // For example, "[12,34]" gives two ids, and each id gets its own message or a share.
            List<Long> gids = JSON.parseArray(list, Long.class);

            if (gids == null || gids.isEmpty()) {
                // The Toast is posted to the UI thread because bridge calls arrive on another
                // thread. The activity stays open so the user can pick again.
                runOnUiThread(() -> Toast.makeText(ShareGroupMessageActivity.this, "不能为空", Toast.LENGTH_LONG).show());
                return;
            }

            // There are three cases: a non-text share goes entirely to top.ShareResource, a text
            // share of type 37 sends invites, and any other text share sends plain text.
            if (!isTextSend) {/**发送视频数据*/
                top.ShareResource(shareUrl, gids, fileSize, rid, type, title,
                        thumbUrl, tag, duration, tags, chatMessage, width, height, content);
            } else {
                //邀请短视频原件消息
                if (type == 37) {
                    sendInviteMessage(gids);
                } else {//文本数据
                    sendSingleMessage(gids);
                }
            }
            //关闭当前页面
            finish();
        }


        @JavascriptInterface
        public void cancelSelectShareGroups() {
            // Closes the picker without sending anything.
            finish();
        }
    }

}
