/*
 * Runnable that passes a captured list and a row position to ChatListAdapter._lambda$null$193 when
 * run. Both values are fixed at construction, so the call receives the same list object that was
 * captured, in whatever state it is in by then.
 */
package com.alvotro.ui.adapter;

import java.util.List;

final class RefreshRunnable implements Runnable {
  private final ChatListAdapter adapter;
  private final List list;
  private final int position;

  private RefreshRunnable(ChatListAdapter adapter, List list, int position) {
    this.adapter = adapter;
    this.list = list;
    this.position = position;
  }

  private static Runnable get(ChatListAdapter adapter, List list, int position) {
    return new RefreshRunnable(adapter, list, position);
  }

  public static Runnable create(ChatListAdapter adapter, List list, int position) {
    return new RefreshRunnable(adapter, list, position);
  }

  @Override
  public void run() {
    adapter._lambda$null$193(list, position);
  }
}
