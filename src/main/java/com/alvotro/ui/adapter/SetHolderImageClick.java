/*
 * Click listener bound to one ChatMessage. On a click it records the event through
 * NBSEventTrace.onClickEvent and then calls ChatListAdapter._lambda$setHolderImage$169 with that
 * message and the clicked view. The static create and get methods construct identical instances.
 */
package com.alvotro.ui.adapter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;

final class SetHolderImageClick implements View.OnClickListener {
  private final ChatListAdapter adapter;
  private final ChatMessage message;

  private SetHolderImageClick(ChatListAdapter adapter, ChatMessage message) {
    this.adapter = adapter;
    this.message = message;
  }

  private static View.OnClickListener get(ChatListAdapter adapter, ChatMessage message) {
    return new SetHolderImageClick(adapter, message);
  }

  public static View.OnClickListener create(ChatListAdapter adapter, ChatMessage message) {
    return new SetHolderImageClick(adapter, message);
  }

  @Override
  public void onClick(View view) {
    NBSEventTrace.onClickEvent(view);
    adapter._lambda$setHolderImage$169(message, view);
  }
}
