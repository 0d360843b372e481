/*
 * Click listener carrying one ChatMessage, fixed at construction. A click is traced through
 * NBSEventTrace.onClickEvent before the message and the clicked view are handed to
 * ChatListAdapter._lambda$setHolderImage$171. Both static factories, create and get, return a new
 * instance built the same way.
 */
package com.alvotro.ui.adapter;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;

final class SetHolderImageClick3 implements View.OnClickListener {
  private final ChatListAdapter adapter;
  private final ChatMessage message;

  private SetHolderImageClick3(ChatListAdapter adapter, ChatMessage message) {
    this.adapter = adapter;
    this.message = message;
  }

  private static View.OnClickListener get(ChatListAdapter adapter, ChatMessage message) {
    return new SetHolderImageClick3(adapter, message);
  }

  public static View.OnClickListener create(ChatListAdapter adapter, ChatMessage message) {
    return new SetHolderImageClick3(adapter, message);
  }

  @Override
  public void onClick(View view) {
    NBSEventTrace.onClickEvent(view);
    adapter._lambda$setHolderImage$171(message, view);
  }
}
