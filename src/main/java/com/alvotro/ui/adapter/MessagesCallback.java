/*
 * Adapts GroupDataController.GetMessagesFromNetCallback to ChatListAdapter. The row position
 * captured at creation is passed, together with the error and the message list received in call,
 * to _lambda$null$194. The list parameter is raw-typed, so its element type is not checked here.
 */
package com.alvotro.ui.adapter;

import com.alvotro.ctl.GroupDataController;

import java.util.List;

final class MessagesCallback implements GroupDataController.GetMessagesFromNetCallback {
  private final ChatListAdapter adapter;
  private final int position;

  private MessagesCallback(ChatListAdapter adapter, int position) {
    this.adapter = adapter;
    this.position = position;
  }

  private static GroupDataController.GetMessagesFromNetCallback get(ChatListAdapter adapter,
      int position) {
    return new MessagesCallback(adapter, position);
  }

  public static GroupDataController.GetMessagesFromNetCallback create(ChatListAdapter adapter,
      int position) {
    return new MessagesCallback(adapter, position);
  }

  @Override
  public void call(Object err, List list) {
    adapter._lambda$null$194(position, err, list);
  }
}
