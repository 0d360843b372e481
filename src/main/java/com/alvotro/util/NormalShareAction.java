/*
 * Share targets that a caller can trigger, each taking a text payload; the invitation adapter
 * parses that payload as JSON.
 */
package com.alvotro.util;

public interface NormalShareAction {
    /** 分享到QQ */
    void shareQQ(String text);

    /** 分享到微信 */
    void shareWX(String text);

    /** 短信分享 */
    void shareMessage(String text);

    /** 分享到视介app */
    void shareAlvotro(String text);

    /** 分享到朋友圈 */
    void shareFriendGroup(String text);

    /** 分享到微博 */
    void shareSinaWeibo(String text);

}
