/*
 * Holds one shared instance that remembers the current activity and the content to share, and
 * drives the Umeng social service. postShare shows a chooser. The in-app group entry opens a group
 * picker inside the current screen, and the social platforms go through performShare with the text
 * and image prepared by setShareContent. SMS opens the system messaging app, and copy-link writes
 * to the clipboard. getShareLink keeps URLs already on the configured share host and builds a link
 * from the media URL and rid otherwise. The host activity calls onCreate for SSO setup, forwards
 * onActivityResult, and calls onDestroy.
 */
package com.alvotro.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvotro.bussinessmodels.AlvotroBiz;
import com.alvotro.config.ConfigurationFactory;
import com.alvotro.njs.NJSWrapper;
import com.alvotro.vcloud.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 分享工具：QQ、QQ空间、微信、朋友圈、新浪微博通过友盟分享；视介好友（应用内的群）通过 ShareToGroupFrag；
 * 短信和复制链接通过系统完成。全局一个实例，保存当前要分享的内容。
 */
public class ShareUtils {

    /**
     * Created on first use by getInstance; the public constructor can still make separate
     * instances.
     */
    private static ShareUtils mShareUtils;

    /**
     * Replaced by getInstance and postShare, so it holds the latest caller's activity.
     */
    protected Activity mAct;
    protected UMSocialService mController;
    /**
     * The last callback given to performShare; a later share replaces it even before an earlier
     * one completes.
     */
    protected ShareCallback mShareCallback;
    /** 当前要分享的内容 */
    private ShareData mShareData;

    public ShareUtils(Activity act) {
        mAct = act;
        // Identifies the Umeng service instance used for every share.
        mController = UMServiceFactory.getUMSocialService("com.alvotro.vcloud");
    }

    /**
     * 取得全局的分享实例，act不为空时以它作为之后分享所在的界面
     */
    public static synchronized ShareUtils getInstance(Activity act) {
        if (mShareUtils == null) {
            mShareUtils = new ShareUtils(act);
        } else if (act != null) {
            mShareUtils.mAct = act;
        }
        return mShareUtils;
    }

    /** 配置QQ、微信、新浪的SSO（分享页面的onCreate中调用） */
    public void onCreate() {
        // Must run before any share that needs SSO; the QQ and WeChat handlers bind to the current
        // mAct.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        new UMQQSsoHandler(mAct, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
        new UMWXHandler(mAct, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET").addToSocialSDK();
    }

    /** SSO授权回调 */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a request code that belongs to a registered SSO handler is forwarded; other results
        // are ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        mController.getConfig().cleanListeners();
    }

    /**
     * 设置要分享的内容；各平台共用一份分享文字（按新浪微博的格式）和图片
     */
    public void setShareContent(ShareData sd) {
        mShareData = sd;
        if (sd == null) {
            return;
        }
        // An empty title falls back to content, and empty content falls back to the resolved
        // title. For example, title "" and content "Live now" give "Live now" for both. If both
        // are empty, the text is just the link.
        String title = TextUtils.isEmpty(sd.title) ? sd.content : sd.title;
        String content = TextUtils.isEmpty(sd.content) ? title : sd.content;
        String url = getShareLink(sd.mediaUrl, sd.rid);
        // The thumbnail falls back to screenshotLink. With neither, createUMImage returns null and
        // no image is attached.
        String thumb = TextUtils.isEmpty(sd.thumbUrl) ? sd.screenshotLink : sd.thumbUrl;
        // Every platform uses this one text and image, because the controller holds a single share
        // content.
        addSinaPlatform(content, url, createUMImage(thumb, null));
    }

    public ShareData getShareData() {
        return mShareData;
    }

    /**
     * 分享到指定的平台，完成（不论成功与否）后回调sc
     */
    public void performShare(final SHARE_MEDIA platform, ShareCallback sc) {
        mShareCallback = sc;
        // Captured so the toast goes to the activity that started this share, even if mAct changes
        // before the share completes.
        final Activity act = mAct;
        mController.postShare(act, platform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // onComplete runs on success and on failure; eCode decides the toast text, and the
                // callback runs either way.
                if (act != null) {
                    Toast.makeText(act, eCode == StatusCode.ST_CODE_SUCCESSED ? "分享成功" : "分享失败",
                            Toast.LENGTH_SHORT).show();
                }
                if (mShareCallback != null) {
                    mShareCallback.onComplete();
                }
            }
        });
    }

    /**
     * 在handler所在的线程（UI线程）分享，act已经关闭则不分享
     */
    public void performShareOnUiThread(final SHARE_MEDIA platform, final ShareCallback sc, final Activity act, Handler handler) {
        handler.post(() -> {
            // act must not be null. getInstance(act) also makes it the current activity before
            // sharing.
            if (!act.isFinishing()) {
                getInstance(act).performShare(platform, sc);
            }
        });
    }

    /**
     * 弹出分享选择框，选择分享到哪里
     */
    public void postShare(final Activity act, final ShareData sd) {
        // sd must not be null, because the group, SMS and copy-link entries read its fields
        // directly.
        mAct = act;
        setShareContent(sd);
        // Item order must match the case indices below: 0 group, 1 Sina, 2 WeChat, 3 Moments, 4
        // QQ, 5 Qzone, 6 SMS, 7 copy link.
        final String[] items = {act.getString(R.string.alvotro_friends), act.getString(R.string.sina_friends),
                act.getString(R.string.weixin_friends), act.getString(R.string.weixin_circle),
                act.getString(R.string.qq_friends), act.getString(R.string.qq_circle), "短信",
                act.getString(R.string.copy_link)};
        new AlertDialog.Builder(act).setTitle(R.string.share_to_where)
                .setItems(items, (dialog, which) -> {
                    switch (which) {
                        case 0:
                            // Sharing to a group requires a logged-in user.
                            if (NJSWrapper.getSingleton().getUser() == null) {
                                ToastUtil.ToastMessage(act, "您还未登录，无法分享到群组");
                            } else {
                                // 群组选择框要放在RelativeLayout里(它给自己的布局参数是RelativeLayout的)
                                RelativeLayout root = new RelativeLayout(act);
                                ((ViewGroup) act.findViewById(android.R.id.content)).addView(root);
                                ShareToGroupFrag.getNewInstance().showGroupSelectViewSmall(sd, root, act, false, sd.mediaUrl);
                            }
                            break;
                        case 1:
                            performShare(SHARE_MEDIA.SINA, null);
                            break;
                        case 2:
                            performShare(SHARE_MEDIA.WEIXIN, null);
                            break;
                        case 3:
                            performShare(SHARE_MEDIA.WEIXIN_CIRCLE, null);
                            break;
                        case 4:
                            performShare(SHARE_MEDIA.QQ, null);
                            break;
                        case 5:
                            performShare(SHARE_MEDIA.QZONE, null);
                            break;
                        case 6:
                            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
                            // The SMS body is the title, a space and the link, or just the link
                            // when the title is null.
                            it.putExtra("sms_body", (sd.title == null ? "" : sd.title + " ")
                                    + getShareLink(sd.mediaUrl, sd.rid));
                            act.startActivity(it);
                            break;
                        case 7:
                            copyLinkToShare(act, sd.mediaUrl, sd);
                            break;
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * 复制分享链接到剪贴板
     *
     * @param url 播放地址或者分享链接
     */
    public static void copyLinkToShare(Context context, String url, ShareData sd) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null sd passes rid 0 to the link builder.
        String link = getShareLink(url, sd == null ? 0 : sd.rid);
        clip.setPrimaryClip(ClipData.newPlainText("link", link));
        Toast.makeText(context, "链接已复制到粘贴板", Toast.LENGTH_SHORT).show();
    }

    /** 分享链接：已经是分享页地址的直接使用，否则用播放地址拼成分享页地址 */
    private static String getShareLink(String url, long rid) {
        // A null URL becomes empty, so startsWith cannot throw.
        if (url == null) {
            url = "";
        }
        // URLs already on the configured share page are returned unchanged. Anything else, such as
        // a play address, is rebuilt by AlvotroBiz.getShareUrl with rid.
        if (url.startsWith(ConfigurationFactory.getConfiguration().getShareUrl())) {
            return url;
        }
        return AlvotroBiz.getShareUrl(url, rid);
    }

    /**
     * 分享用的图片
     *
     * @param url        图片地址
     * @param defaultUrl 图片地址为空时使用的地址
     */
    protected UMImage createUMImage(String url, String defaultUrl) {
        // Returns null when both addresses are empty; setPlatformContent then sets null media.
        String imageUrl = TextUtils.isEmpty(url) ? defaultUrl : url;
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        return new UMImage(mAct, imageUrl);
    }

    protected void addQQPlatform(String content, String title, String url, UMImage image) {
        setPlatformContent(title + " " + content + " " + url, image);
    }

    protected void addWeixinPlatform(String content, String title, String url, UMImage image) {
        setPlatformContent(title + " " + content + " " + url, image);
    }

    protected void addWeixinCircle(String content, String title, String url, UMImage image) {
        setPlatformContent(title + " " + content + " " + url, image);
    }

    /** 新浪微博没有标题和链接字段，链接放在内容后面 */
    protected void addSinaPlatform(String content, String url, UMImage image) {
        // For example, content "Live now" and link L give "Live now L".
        setPlatformContent(content + " " + url, image);
    }

    private void setPlatformContent(String text, UMImage image) {
        // Each call overwrites the controller's single text and media, so the last platform set
        // applies to every platform.
        mController.setShareContent(text);
        mController.setShareMedia(image);
    }

    /** 分享完成的回调 */
    public interface ShareCallback {
        void onComplete();
    }
}
