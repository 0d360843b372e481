/*
 * Shows a page in a WebView from a per-class disk cache at once, then asks the data listener for
 * fresh data and refreshes the cached file. browse looks up the cache entry by htmlKey, loads its
 * file and keeps its timestamp, and asyncCheck passes that timestamp to loadWebviewData. On
 * success, an HTML payload (with its stylesheet inlined) or a JSON payload (rendered at the
 * WebView's dp size, with assets copied beside it) is written to the cache, recorded through
 * insertCache and loaded. stop and destroy only suppress later page loads and listener calls, not
 * cache writes.
 */
package com.lanteMex.lib.webview;

import android.webkit.WebView;

import com.lanteMex.lib.StaticWrapper;
import com.lanteMex.lib.async.http.Failture;
import com.lanteMex.lib.bitmap.FileManager;
import com.lanteMex.lib.dto.info.ZHWebviewCache;
import com.lanteMex.lib.dto.info.ZHWebviewData;
import com.lanteMex.lib.task.TaskCallback;
import com.lanteMex.lib.util.DensityUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.apache.http.util.EncodingUtils;

/**
 * 网页加载类
 */
public class BrowseController {
  static final String FILENAME_CSS = "zhisland.css";
  static final String FILENAME_HTML = "zhisland.html";
  /**
   * Asset names that workJson copies into the cache directory when they are not already there.
   */
  static final String VIDEO_ICON_BIG = "webview_video_icon_big.png";
  static final String INFO_CSS_FILE = "mobileinfo.css";
  WebShare share;
  /**
   * Charset used when writing cached HTML; loadFile decodes it back as UTF-8.
   */
  static final String UTF8 = "utf8";
  static final String NEWS_CSS_KEY = "zhmobilenewscsskey";
  private long classId = -1;
  private long id = -1;
  private String infourl = null;
  private int webviewWidthDp = -1;
  private int webviewHeightDp = -1;
  /**
   * Cache key, also used as the file name inside cacheDir.
   */
  private String htmlKey = null;
  /**
   * Timestamp of the cached entry, left at 0 when nothing is cached, and sent to loadWebviewData.
   */
  private long htmlTime = 0;
  /** 缓存命中，显示文件，显示失败则加载错误页面 */
  private boolean cacheHit = false;
  /**
   * Set by stop and destroy and never cleared, so once set every later loadFile and listener call
   * in browse, workHtml and workJson is skipped.
   */
  private boolean isStopped = false;
  private boolean isDestroyed = false;
  private final WebviewDataListener dataListener;
  private final File cacheDir;
  /**
   * Set from the cache entry in browse or from the result in workHtml; workJson does not set it.
   */
  private ZHWebviewData content;
  protected WebView webView;

  /**
   * Files go under the listener's cache dir in a folder named by classId. The name comes from a
   * positive id, e.g. 42 gives "42zhisland.html", else from infourl's hash; with neither, name
   * stays null and the key becomes "nullzhisland.html".
   */
  BrowseController(WebView webView, long classId, long id, String infourl,
      WebviewDataListener dataListener) {
    if (dataListener == null) {
      throw new IllegalArgumentException("data listener cannot be null");
    }
    this.dataListener = dataListener;
    this.webView = webView;
    this.classId = classId;
    this.id = id;
    this.infourl = infourl;
    cacheDir = new File(dataListener.getCacheDir(), classId + "");
    String name = null;
    if (id > 0) {
      name = id + "";
    }
    if (name == null && infourl != null) {
      name = infourl.hashCode() + "";
    }
    htmlKey = name + FILENAME_HTML;
  }

  void browse(String title) {
    browse(title, null);
  }

  void browse(String title, LoadListener listener) {
    ZHWebviewCache cache = dataListener.getCache(htmlKey);
    if (cache != null) {
      loadFile(cache.filepath);
      // Set only after the cached file is shown, so onFailure keeps that page instead of loading
      // the error page.
      cacheHit = true;
      htmlTime = cache.timestamp;
      if (cache.content != null) {
        if (!isStopped && !isDestroyed) {
          ZHWebviewData data = cache.content;
          content = data;
          // The listener may be called twice: here with cached data and again in onSuccess with
          // the fresh result.
          if (listener != null && data.hasContent()) {
            listener.loadFinish(data);
          }
        }
      }
    }
    // The network check runs whether or not the cache hit.
    asyncCheck(title, listener);
  }

  private void asyncCheck(final String title, final LoadListener listener) {
    dataListener.loadWebviewData(classId, id, infourl, htmlTime,
        new TaskCallback<ZHWebviewData, Failture, Void>() {

          @Override
          public void onSuccess(ZHWebviewData result) {
            if (result != null) {
              // FileOutputStream cannot create missing parent folders, so the folder must exist
              // before any write.
              if (!cacheDir.exists()) {
                cacheDir.mkdirs();
              }
              // HTML wins over JSON; with neither, nothing is written but the listener is still
              // notified.
              if (result.html != null) {
                workHtml(result);
              } else if (result.json != null && result.json.content != null) {
                workJson(result, title);
              }
              if (!isStopped && !isDestroyed && listener != null) {
                listener.loadFinish(result);
              }
            }
          }

          @Override
          public void onFailure(Failture error) {
            if (!cacheHit) {
              webView.loadUrl("file:///android_asset/error.html");
            }
          }
        });
  }

  public ZHWebviewData getZHWebviewData() {
    return content;
  }

  /**
   * Only an exact match of the link tag is replaced, so pages with a different tag keep the
   * external reference. The cache entry is recorded only if the write succeeds, but loading is
   * still tried, and loadFile falls back to the error page if the file is unreadable.
   */
  private void workHtml(ZHWebviewData result) {
    content = result;
    File htmlFile = new File(cacheDir, htmlKey);
    String link = "<link rel=\"stylesheet\" href=\"zhisland.css\" />";

    // 将外链样式替换为内联样式
    if (result.css != null) {
      result.html.content = result.html.content.replace(link,
          "<style type=\"text/css\">" + result.css.content + "</style>");
    }
    if (writeStringToFile(result.html.content, htmlFile)) {
      dataListener.insertCache(htmlKey, htmlFile.getAbsolutePath(),
          htmlFile.length(), result.html.maxAge, result.html.timestamp,
          result);
    }
    if (!isStopped && !isDestroyed) {
      loadFile(htmlFile.getAbsolutePath());
    }
  }

  public WebShare getWebShare(String htmlString) {

    return share;
  }

  /**
   * Renders the JSON into HTML sized to the WebView, writes and records it like workHtml, then
   * copies the support assets.
   */
  private void workJson(ZHWebviewData result, String title) {
    initWebviewSize();
    String htmlString = result.getJsonHtml(title, webviewWidthDp,
        webviewHeightDp);

    File htmlFile = new File(cacheDir, htmlKey);
    if (writeStringToFile(htmlString, htmlFile)) {
      dataListener.insertCache(htmlKey, htmlFile.getAbsolutePath(),
          htmlFile.length(), result.json.maxage, result.json.timestamp,
          result);
    }

    File infoCssFile = new File(cacheDir, INFO_CSS_FILE);
    // Copies only when missing, so an existing copy is never refreshed; failures are printed and
    // ignored.
    if (!infoCssFile.exists()) {
      try {
        FileManager
            .copyStream(StaticWrapper.APP_CONTEXT.getResources().getAssets()
                .open(INFO_CSS_FILE), new FileOutputStream(infoCssFile));
      } catch (FileNotFoundException e1) {
        e1.printStackTrace();
      } catch (IOException e1) {
        e1.printStackTrace();
      }

    }

    File videoIcon = new File(cacheDir, VIDEO_ICON_BIG);
    if (!videoIcon.exists()) {
      try {
        FileManager.copyStream(StaticWrapper.APP_CONTEXT.getResources()
            .getAssets().open(VIDEO_ICON_BIG),
            new FileOutputStream(videoIcon));
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }

    }

    if (!isStopped && !isDestroyed) {
      loadFile(htmlFile.getAbsolutePath());
    }
  }

  /**
   * Reads the whole file into a buffer, decodes it as UTF-8 and loads it with the assets folder as
   * base URL, so relative URLs resolve against app assets; any exception shows the error page.
   */
  private void loadFile(String filepath) {
    try {
      FileInputStream fin = new FileInputStream(filepath);
      int length = fin.available();
      byte[] buffer = new byte[length];
      fin.read(buffer);

      String res = EncodingUtils.getString(buffer, "UTF-8");
      fin.close();
      webView.loadDataWithBaseURL("file:///android_asset/", res, "text/html",
          "utf-8", null);
    } catch (Exception e) {
      webView.loadUrl("file:///android_asset/error.html");
    }
  }

  /**
   * Returns true only when both write and flush complete; every exception is swallowed and gives
   * false.
   */
  private boolean writeStringToFile(String content, File file) {
    boolean isSuccess = false;
    OutputStream fos = null;
    OutputStreamWriter outs = null;
    try {
      fos = new FileOutputStream(file);
      outs = new OutputStreamWriter(fos, UTF8);
      outs.write(content);
      outs.flush();
      isSuccess = true;
    } catch (Exception e) {
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (Exception ee) {
        }
      }
      if (outs != null) {
        try {
          outs.close();
        } catch (Exception ee2) {
        }
      }
    }
    return isSuccess;
  }

  public void stop() {
    isStopped = true;
  }

  public void destroy() {
    isDestroyed = true;
  }

  /**
   * Measures only while the stored height is not positive, so once a positive height is stored
   * later calls reuse it; 10 dp is taken off the height.
   */
  private void initWebviewSize() {
    if (webviewHeightDp <= 0) {
      int hp = webView.getHeight();
      int wp = webView.getWidth();
      webviewHeightDp = DensityUtil.px2dip(hp) - 10;
      webviewWidthDp = DensityUtil.px2dip(wp);
    }
  }
}
