/*
 * Handles the result of a delete request for a chat message. call posts the work onto the
 * adapter's mHandler, so onDeleteResult runs on that handler's thread. On success it refreshes the
 * group info through updataGroupInf; on an error or a code other than 200 it shows a long toast.
 */
package com.alvotro.ui.adapter;

import android.widget.Toast;

import com.alvotro.entity.ChatMessage;
import com.alvotro.njs.Message;
import com.alvotro.njs.NJSRequestCallback;

class DeleteCallback extends NJSRequestCallback {

  DeleteCallback(ChatListAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void call(final Object err, final Message data) {
    adapter.mHandler.post(new Runnable() {
      @Override
      public void run() {
        onDeleteResult(err, data);
      }
    });
  }

  final void onDeleteResult(Object err, Message data) {
    if (err == null && data.getCode() == 200) {
      // With one item or none there is no earlier item, so null is passed. With five items, index
      // 3, the second-to-last, is passed instead.
      if (adapter.mDataList.size() <= 1) {
        adapter.updataGroupInf(null, adapter.activity.mGroup);
      } else {
        adapter.updataGroupInf((ChatMessage) adapter.mDataList.get(adapter.mDataList.size() - 2),
            adapter.activity.mGroup);
      }
    } else {
      Toast.makeText(adapter.activity, "删除失败", Toast.LENGTH_LONG).show();
    }
  }
  final ChatListAdapter adapter;
}
