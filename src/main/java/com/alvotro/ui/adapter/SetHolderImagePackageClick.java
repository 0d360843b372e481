/*
 * Click listener that holds a ChatMessage and, on a click, traces the event with
 * NBSEventTrace.onClickEvent and then calls ChatListAdapter._lambda$setHolderImagePackage$172 with
 * that message and the clicked view. The constructor is private, so instances come from create or
 * get, which behave the same.
 */
package com.alvotro.ui.adapter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;

final class SetHolderImagePackageClick implements View.OnClickListener {
  private final ChatListAdapter adapter;
  private final ChatMessage message;

  private SetHolderImagePackageClick(ChatListAdapter adapter, ChatMessage message) {
    this.adapter = adapter;
    this.message = message;
  }

  private static View.OnClickListener get(ChatListAdapter adapter, ChatMessage message) {
    return new SetHolderImagePackageClick(adapter, message);
  }

  public static View.OnClickListener create(ChatListAdapter adapter, ChatMessage message) {
    return new SetHolderImagePackageClick(adapter, message);
  }

  @Override
  public void onClick(View view) {
    NBSEventTrace.onClickEvent(view);
    adapter._lambda$setHolderImagePackage$172(message, view);
  }
}
