/*
 * Stand-in for com.umeng.socialize.controller.UMSocialService (umeng social SDK, not served). No
 * platform can be reached: sign-in reports onError, profile and share report a non-success code
 * (StatusCode.ST_CODE_ERROR_CANCEL), so the caller learns that nothing was signed in or shared.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {
    private final SocializeEntity mEntity = new SocializeEntity();
    private String mShareContent;
    private UMImage mShareMedia;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setShareMedia(UMImage media) {
        mShareMedia = media;
    }

    /**
     * Both callbacks run before this returns; unlike the SDK, no sign-in screen opens and
     * onComplete never comes.
     */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        listener.onError(new SocializeException("No " + platform + " sign-in in this build"), platform);
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        listener.onComplete(StatusCode.ST_CODE_ERROR_CANCEL, null);
    }

    /**
     * Unlike the SDK, which posts the stored share text and image, this never reads them.
     */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, StatusCode.ST_CODE_ERROR_CANCEL, mEntity);
    }
}
