/*
 * Static helpers that act on a Context, which must be an Activity for the finish and fullscreen
 * paths. DealLocal turns an indicator into an activity class and starts it with path and query as
 * its data, optionally finishing the caller. DealControl handles the "mute" and "togglefullscreen"
 * indicators. getUrlPath resolves a URI that has no host against the configured server URL.
 */
package com.alvotro.vcloud.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.WindowManager;

import com.alvotro.njs.top;
import com.alvotro.vcloud.ui.activity.WebContentActivity;

public class UriUtils {

    public static void DealLocal(Context context, String action, String
            indicator, String query, String path, boolean finish) {
        // Both strings must be non-empty; action is not used beyond this check.
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(indicator)) {
            return;
        }

        Intent i = null;
        Class<?> cls = getClassByIndicator(indicator);

        if (cls != null) {
            i = new Intent(context, cls);
            // The query always follows a "?", so path "/live" and query "id=3" give "/live?id=3".
            Uri uri = Uri.parse(path + "?" + query);
            i.setData(uri);
            openActivity(i, context);
            // Finishing casts context to Activity, so finish=true needs an Activity context.
            if (finish) {
                ((Activity) context).finish();
            }
        }
    }

    public static void DealControl(Context context, String indicator, String
            query) {
        if ("mute".equals(indicator)) {
            // These are substring checks, so a query holding both words mutes and then unmutes.
            if (query.contains("true")) {
                muted(context, true);
            }
            if (query.contains("false")) {
                muted(context, false);
            }
        }
        if ("togglefullscreen".equals(indicator)) {
            UiUtils.rotateScreen(context);
        }
    }

    private static Class<?> getClassByIndicator(String indicator) {
        // "live_viewer" falls through to default, so every indicator maps to WebContentActivity
        // and DealLocal always gets a class.
        switch (indicator) {
            case "live_viewer":
            default:
                return WebContentActivity.class;
        }
    }

    private static void openActivity(Intent i, Context context) {
        try {
            // Launch failures are printed and swallowed, so DealLocal still finishes the caller
            // when asked.
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getUrlPath(Context context, Uri uri) {

        // A null uri gives null and a uri with a host is returned as text. A host-less uri is
        // returned unchanged when isLoadLocal is set; otherwise the server URL is prefixed, so
        // "/a.html" becomes the server URL followed by "/a.html".
        return uri == null ? null : TextUtils.isEmpty(uri.getHost()) ? top
                .mAppConfig.isLoadLocal ? uri
                .toString() : top.mAppConfig.getServerUrl() + uri
                .toString() : uri.toString();
    }

    public static void imageFullscreen(Context context) {
        if (context != null) {
            Activity act = (Activity) context;
            act.getWindow().addFlags(WindowManager.LayoutParams
                    .FLAG_FULLSCREEN);
        }
    }

    public static void imageCancelFullscreen(Context context) {
        if (context != null) {
            Activity act = (Activity) context;
            act.getWindow().clearFlags(WindowManager.LayoutParams
                    .FLAG_FULLSCREEN);
        }
    }

    public static void muted(Context context, boolean mute) {
        if (context != null) {
            final AudioManager audioMamager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            audioMamager.setStreamMute(AudioManager.STREAM_MUSIC, mute);
        }
    }
}
