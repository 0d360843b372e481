/*
 * Handles the result of a revoke request by posting onRevokeResult onto the adapter's mHandler.
 * Success has no visible effect; a failure shows a long toast over the adapter's activity.
 */
package com.alvotro.ui.adapter;

import android.widget.Toast;

import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;

class RevokeCallback extends NJSRequestCallback {

  RevokeCallback(ChatListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void call(final Object err, final Message data) {
    adapter.mHandler.post(new Runnable() {
      @Override
      public void run() {
        onRevokeResult(err, data);
      }
    });
  }

  final void onRevokeResult(Object err, Message data) {
    // The || short-circuits, so data.getCode is read only when err is null.
    if (err != null || data.getCode() != 200) {
      Toast.makeText(adapter.activity, "撤销失败", Toast.LENGTH_LONG).show();
    }
  }
  final ChatListAdapter adapter;
}
