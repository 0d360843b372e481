/*
 * Supplies data and cache storage to BrowseController: it loads content asynchronously given the
 * cached timestamp, reads and records cached files by key, and gives the root cache folder.
 */
package com.lanteMex.lib.webview;

import com.lanteMex.lib.async.http.Failture;
import com.lanteMex.lib.dto.info.ZHWebviewCache;
import com.lanteMex.lib.dto.info.ZHWebviewData;
import com.lanteMex.lib.task.TaskCallback;

import java.io.File;

public interface WebviewDataListener {
  void loadWebviewData(final long classId, final long infoId,
      final String infoUrl, long htmlTime,
      TaskCallback<ZHWebviewData, Failture, Void> callback);

  ZHWebviewCache getCache(String htmlKey);

  void insertCache(String htmlKey, String absolutePath, long length,
      long maxAge, long timestamp, ZHWebviewData content);

  File getCacheDir();

  void cleanData();
}
