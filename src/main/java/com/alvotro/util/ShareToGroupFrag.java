/*
 * Shows a group-picker web page in a small centered overlay and sends the user's choice back into
 * native sharing. A show method wraps an inflated layout in a new RelativeLayout added to the
 * caller's root view and stores the share data, thumb URL and live flag. It then calls initData,
 * which builds a WebView, passes LiveUtils a callback that writes the group list into it, and
 * exposes an AndroidLive bridge. The page's confirm or cancel calls hide the overlay, either
 * through a supplied Handler or by posting to the view itself. A static field holds the current
 * instance, removeFragment detaches everything and clears it, and commands from JsApiManagement
 * handle close, back and send-link actions.
 */
package com.alvotro.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alvotro.entity.Group;
import com.alvotro.njs.top;
import com.alvotro.vcloud.R;
import com.alvotro.vcloud.ui.activity.WebContentActivity;
import com.alvotro.vcloud.ui.commond.JsApiHandler;
import com.alvotro.vcloud.ui.commond.JsApiManagement;
import com.alvotro.vcloud.ui.fragment.CloudWebViewFragment;
import com.alvotro.vcloud.utils.NativeToJsMsg;

import java.util.List;

/**
 * Registered with JsApiManagement in onCreate and unregistered in onDestroyView, so callJSApi
 * reaches an instance only between those two lifecycle calls.
 */
public class ShareToGroupFrag extends CloudWebViewFragment implements JsApiHandler {

    private ViewGroup mRootView;
    private FragmentActivity mAct;
    private View mFragView;
    /**
     * Shared instance handed out by getInstance and replaced by getNewInstance; removeFragment
     * sets it back to null.
     */
    private static ShareToGroupFrag mShareToGroupFrag;
    private ShareData mShareData;
    /**
     * Set from the thumbURL argument of the show methods and passed to sendShareLink and to both
     * share calls in the bridge.
     */
    public String mPlayUrl;
    /**
     * Chooses in callJSApi between sendShareLink when true and sendRepostMessage when false.
     */
    private boolean isLive = false;

    /**
     * When non-null, removeFragment removes this wrapper instead of mFragView.
     */
    RelativeLayout rlWvView;

    public void showGroupSelectViewFull(ShareData data, ViewGroup rootView, FragmentActivity activity) {

    }

    /**
     * Views are added straight to rootView, not through a fragment transaction, and rootView must
     * sit inside activity's hierarchy because initData finds the list container through
     * activity.findViewById.
     */
    public void showGroupSelectViewSmall(ShareData data,ViewGroup rootView, Activity activity, boolean islive, String thumbURL) {
        this.mRootView = rootView;
        //create a RelativeLayout to host the fragment, this RelativeLayout is for centering the webview
        rlWvView = new RelativeLayout(activity);
        ViewGroup.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlWvView.setLayoutParams(lp2);
        mRootView.addView(rlWvView);
        // inflate with a non-null root attaches the layout to rlWvView and returns rlWvView
        // itself, so mFragView, the params and the id set below all apply to the wrapper.
        mFragView = LayoutInflater.from(activity).inflate(R.layout.share_group_select_small, rlWvView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFragView.setLayoutParams(lp);
        mFragView.setId(R.id.id_share_group);
        this.mPlayUrl = thumbURL;
        this.isLive = islive;
        initData(activity, R.id.id_share_group,data);
    }

    /**
     * Same steps as showGroupSelectViewSmall, plus the handler, which makes the bridge callbacks
     * hide the whole mRootView instead of only the wrapper.
     */
    public void showGroupSelectViewSmallForPerformer(ShareData data,ViewGroup rootView, Activity activity, boolean islive, String thumbURL, Handler handler) {
        this.mRootView = rootView;
        this.handler = handler;
        //create a RelativeLayout to host the fragment, this RelativeLayout is for centering the webview
        rlWvView = new RelativeLayout(activity);
        ViewGroup.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rlWvView.setLayoutParams(lp2);
        mRootView.addView(rlWvView);
        mFragView = LayoutInflater.from(activity).inflate(R.layout.share_group_select_small, rlWvView);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mFragView.setLayoutParams(lp);
        mFragView.setId(R.id.id_share_group);
        this.mPlayUrl = thumbURL;
        this.isLive = islive;
        initData(activity, R.id.id_share_group,data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JsApiManagement.registerCaller(this);
        mAct = getActivity();
    }

    public static ShareToGroupFrag getInstance() {
        if (mShareToGroupFrag == null)
            mShareToGroupFrag = new ShareToGroupFrag();
        return mShareToGroupFrag;
    }

    /**
     * Removes any previous instance first, so the static field never points at a stale overlay
     * that is still attached.
     */
    public static ShareToGroupFrag getNewInstance() {
        if(mShareToGroupFrag != null)
           mShareToGroupFrag.removeFragment();

        mShareToGroupFrag = new ShareToGroupFrag();
        return mShareToGroupFrag;
    }

    public void initData(Activity activity, int containerId, ShareData data) {
         mShareData= data;
        String url = top.mAppConfig.getServerUrl() + "/mobile/html/share_group_select.html";
        // The callback reads mShareData when it runs, so it sends the group list of the latest
        // initData call.
        WebView webView = LiveUtils.newWebView(activity, (webview, url1) -> {
            LiveUtils.returnGroupsToWebView(mShareData.groupList,webview);
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        // If the inflated layout is not yet under the activity's content, this lookup returns null
        // and addView throws.
        LinearLayout rl = activity.findViewById(R.id.share_groups_list);

        rl.addView(webView);
        // Added before loadUrl because a WebView exposes a newly added interface only to pages
        // loaded after the call.
        webView.addJavascriptInterface(new AndroidLive(), "AndroidLive");

        webView.loadUrl(url);
    }

    /**
     * The transaction runs only if onCreate set mAct; clearing the static field afterwards makes
     * getInstance build a fresh object.
     */
    public void removeFragment() {
        if(mAct !=null)
        mAct.getSupportFragmentManager().beginTransaction().remove(this).commit();

        if (mRootView != null) {
            if (rlWvView == null)
                mRootView.removeView(mFragView);
            else
                mRootView.removeView(rlWvView);
        }
        mFragView = null;
        mRootView = null;
        rlWvView = null;
        mShareToGroupFrag = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        JsApiManagement.unRegisterCaller(this);
    }

    public Handler handler;

    @Override
    public void callJSApi(JsApiManagement.ApiName apiName, Object... datas) {
        switch (apiName) {
            case CLOSE_WEBVIEW:
                removeFragment();
                break;
            case BACK_PRESSED: {
                // 返回方法
                removeFragment();

            }break;
            case GET_GROUP_DATA: {
                String msg = (String) datas[0];

                int category = (int) datas[1];
                if(mShareData != null){
                    List<Group> groups = mShareData.groupList;
                }
            } break;
            // The group string is forwarded unchanged, and the cast requires the host activity to
            // be a WebContentActivity.
            case SEND_SHARE_LINK: {
                String groups = (String) datas[0];
                if(isLive){
                    NativeToJsMsg.getInstance((WebContentActivity) mAct).sendShareLink(groups,  mPlayUrl);
                }else{
                    NativeToJsMsg.getInstance((WebContentActivity) mAct).sendRepostMessage(groups,  mShareData);
                }
              break;
            }
        }
    }


    /**
     * The WebView calls these methods on a background thread, which is why every view change is
     * posted rather than done directly.
     */
    class AndroidLive {
        private AndroidLive() {}

        @JavascriptInterface
        public void confirmSelectShareGroups(String arrayJson){
            // A null or empty id list skips sharing but still falls through to hide the overlay.
            List<Long> gids = JSON.parseArray(arrayJson,Long.class);

            if(gids!= null&& !gids.isEmpty()){
                // A positive fileSize sends the full resource metadata; with fileSize 0 only the
                // URL and ids go to the two-argument call.
                if(mShareData.fileSize>0){
                    top.ShareResource(mPlayUrl,gids,mShareData.fileSize,mShareData.rid,mShareData.type,mShareData.title,mShareData.thumbUrl,mShareData.tag,mShareData.duration,mShareData.tags,mShareData.chatMessage,mShareData.width,mShareData.height,mShareData.content);
                }
                else {
                   top.ShareToAlvotro(mPlayUrl,gids);
                }
            }
            // The overlay is hidden, not removed, so its views stay attached until removeFragment
            // runs.
            if(handler != null) {
                 handler.post(new Runnable() {
                     @Override
                     public void run() {
                         mRootView.setVisibility(View.GONE);
                     }
                 });
            }
            else{
                mFragView.post(()-> {
                    mFragView.setVisibility(View.GONE);
                });
            }
        }

        @JavascriptInterface
        public void cancelSelectShareGroups(){
            if(handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRootView.setVisibility(View.GONE);
                    }
                });
            }
            else{
                // Since inflate returned the wrapper, rlWvView here and mFragView in the confirm
                // path are the same view.
                rlWvView.post(()-> {
                    rlWvView.setVisibility(View.GONE);
                });
            }
        }
    }
}
