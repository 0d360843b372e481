/*
 * Loads images into ImageViews with Glide as bitmaps with full disk caching, and most overloads
 * funnel into the seven-argument setImageBmp. Each load with a non-empty URL tags the view with
 * that URL under one fixed tag id, so other code can tell which URL a view was last asked to show.
 * The portrait helpers show a default avatar at once and also pass it as the placeholder.
 * getImageBmp and setImageByUri are separate entry points for a custom bitmap target and for Uri
 * sources.
 */
package com.alvotro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alvotro.ui.view.RoundedImageView;
import com.alvotro.vcloud.R;

public class GlideUtils {

    private static final String TAG = GlideUtils.class.getSimpleName();

    public final static int DEFAULT_MAX_WIDTH = 1080;
    public final static int DEFAULT_MAX_HEIGHT = 1280;

    public static void setPortraitBmp(String imgUrl, RoundedImageView imageview) {

        // The default is set before the URL check, so an empty URL leaves the avatar showing
        // rather than a blank view.
        Drawable drawable = DrawableModel.getDefaultUserAvatar();
        imageview.setImageDrawable(drawable);
        if (!TextUtils.isEmpty(imgUrl)) {
            imageview.setTag(getImageViewTagId(), imgUrl);
            setImageBmp(imgUrl, drawable, -1, imageview, -1, -1, null);
        }

        return;
    }

    public static void setPortraitGroupBmp(String imgUrl, RoundedImageView imageview) {
        Drawable drawable = DrawableModel.getDefaultGroupAvatar();
        imageview.setImageDrawable(drawable);
        if (!TextUtils.isEmpty(imgUrl)) {
            imageview.setTag(getImageViewTagId(), imgUrl);
            setImageBmp(imgUrl, drawable, -1, imageview, -1, -1, null);
        }

        return;
    }

    public static void setImageBmp(String imgUrl, ImageView imageview) {
        // -1 for the resource id and sizes means none, because the main method applies only
        // positive values.
        setImageBmp(imgUrl, null, -1, imageview, -1, -1, null);
        return;
    }

    public static void setImageBmp(String imgUrl, Drawable defaultDrawable, ImageView imageview) {
        setImageBmp(imgUrl, defaultDrawable, -1, imageview, -1, -1, null);
        return;
    }

    public static void setImageBmp(String imgUrl, int defaultResId, ImageView imageview) {
        setImageBmp(imgUrl, null, defaultResId, imageview, -1, -1, null);
        return;
    }


    public static void getImageBmp(Context ctx, String imgUrl, SimpleTarget<Bitmap> simpleTarget) {
        // A null context or empty URL returns silently and the target never gets a callback.
        if (ctx == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        Glide.with(ctx)
                .load(imgUrl)
                .asBitmap()
                .into(simpleTarget);

        return;
    }

    public static void setImageByUri(Uri uri, ImageView imageview) {
        // No placeholder or tag here; exceptions thrown while starting the Glide request are
        // logged and dropped.
        if (imageview == null || uri == null) {
            return;
        }

        try {
            Glide.with(imageview.getContext())
                    .load(uri)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageview);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return;
    }

    public static void setImageBmp(String imgUrl, Drawable defaultDrawable, int defaultResId, ImageView imageview
            , int resizeW, int resizeH, RequestListener<String, Bitmap> requestListener) {
        LogUtils.d(TAG, "setImageBmp: " + imgUrl);
        // A null view or empty URL returns before tagging or loading, so the view keeps whatever
        // it showed.
        if (imageview == null) {
            return;
        }
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }

        imageview.setTag(getImageViewTagId(), imgUrl);

        BitmapRequestBuilder<String, Bitmap> filter =
                Glide
                        .with(imageview.getContext())
                        .load(imgUrl)
                        .asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

        // Each placeholder is passed to the builder only when set: a non-null drawable, or a
        // resource id above 0.
        if (defaultDrawable != null) {
            filter.placeholder(defaultDrawable);
        }

        if (defaultResId > 0) {
            filter.placeholder(defaultResId);
        }

        // Resizing needs both sizes positive, e.g. 200 by 0 leaves the size to Glide's default.
        if (resizeW > 0 && resizeH > 0) {
            filter.override(resizeW, resizeH);
        }

        if (requestListener != null) {
            filter.listener(requestListener);
        }

        filter.into(imageview);
        return;
    }

    /**
     * One shared tag key for every view loaded through this class.
     */
    public static int getImageViewTagId() {
        return R.id.tag_uri_for_image_view_in_photo_wall;
    }

}
