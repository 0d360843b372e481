/*
 * Routes a WebView's navigation and resource loading for the app's bundled web pages.
 * shouldOverrideUrlLoading hands mail and phone links, and links to hosts other than the
 * configured server, to another activity through openOutsidePage. shouldInterceptRequest serves
 * file URLs from the update folder when a copy exists there, otherwise from the bundled assets,
 * and uses isInsideFolder to refuse paths that leave that folder. The Activity given to the
 * constructor starts those intents and opens the assets.
 */
package com.alvotro.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSWebViewClient;
import com.alvotro.njs.top;
import com.alvotro.vcloud.update.Decompress;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class CloudWebViewClient extends NBSWebViewClient {

    public CloudWebViewClient(Activity act) {
        mAct = act;
    }

    @Override
    public void onPageFinished(WebView webView, String s) {
        // The view is made visible only after a page has finished loading.
        webView.setVisibility(View.VISIBLE);
        return;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    /**
     * Opens a page from another site (neither a file nor the app's server) in the browser, away from
     * the bridges of the app's own pages; true when it did.
     */
    public static boolean openOutsidePage(Activity act, String url) {
        Uri uri = Uri.parse(url);
        // File URLs and URLs whose host equals the server URL's host stay in the WebView, so a
        // link to any other host goes to the browser instead.
        if ("file".equals(uri.getScheme()) || TextUtils.equals(uri.getHost(), Uri.parse(top.mAppConfig.getServerUrl()).getHost())) {
            return false;
        }
        act.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Empty URLs return false, which leaves the load to the WebView.
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, "about:black")) {
            if (url.contains(".html")) {
            }
            if (url.contains("mailto:") || url.contains("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mAct.startActivity(intent);
                return true;
            }
            if (openOutsidePage(mAct, url)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        String mimeStr = URLConnection.guessContentTypeFromName(url);
        if (null == mimeStr) {
            if (url.contains(".js")) {
                mimeStr = "text/java";
            }
            if (url.contains(".html")) {
                mimeStr = "text/html";
            }
        }
        InputStream in = null;
        int iParaPos = url.indexOf('?');
        if (-1 != iParaPos) {
            url = url.substring(0, iParaPos);
        }
        if (url.contains("file:///")) {
            // Prefer the updated copy on storage, fall back to the bundled assets
            String updateFilePath = url.replace("file:///", Decompress.ROOT_LOCATION_EX);

            File f = new File(updateFilePath);
            // Canonical paths resolve "..", so a URL that climbs out of the update folder gets
            // null and the WebView handles it itself.
            if (!isInsideFolder(new File(Decompress.ROOT_LOCATION_EX), f)) {
                return null;
            }
            if (f.exists()) {

                try {
                    in = new FileInputStream(f);

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                // Falls back to the same relative path under the WebContent asset folder.
                String localPath = url.replace("file:///", "WebContent/");
                try {
                    in = mAct.getAssets().open(localPath);

                } catch (IOException e) {
                    e.printStackTrace();
                }


            }
        }
        WebResourceResponse response = null;
        if (in != null) {
            response = new WebResourceResponse(mimeStr, "UTF-8", in);
        }
        return response;
    }

    private static boolean isInsideFolder(File base, File f) {
        try {
            String basePath = base.getCanonicalPath();
            String path = f.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            // Appending the separator keeps a sibling folder such as "root2" from matching the
            // base "root".
            return path.equals(basePath) || path.startsWith(prefix);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private Activity mAct;
}
