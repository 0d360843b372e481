/*
 * Stand-in for com.umeng.socialize.media.UMImage (umeng social SDK, not served): the image of a
 * share, given by its URL. Nothing is shared, so the stand-in keeps nothing.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
