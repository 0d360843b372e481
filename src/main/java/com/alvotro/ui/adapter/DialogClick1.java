/*
 * Click listener that reports the click to NBSEventTrace.onClickEvent and then passes the
 * ChatMessage and Dialog it captured, along with the clicked view, to
 * ChatListAdapter._lambda$null$205. Both static factories, create and get, just call the private
 * constructor, and the captured values are final.
 */
package com.alvotro.ui.adapter;

import android.app.Dialog;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;

final class DialogClick1 implements View.OnClickListener {
  private final ChatListAdapter adapter;
  private final ChatMessage message;
  private final Dialog dialog;

  private DialogClick1(ChatListAdapter adapter, ChatMessage message, Dialog dialog) {
    this.adapter = adapter;
    this.message = message;
    this.dialog = dialog;
  }

  private static View.OnClickListener get(ChatListAdapter adapter, ChatMessage message,
      Dialog dialog) {
    return new DialogClick1(adapter, message, dialog);
  }

  public static View.OnClickListener create(ChatListAdapter adapter, ChatMessage message,
      Dialog dialog) {
    return new DialogClick1(adapter, message, dialog);
  }

  @Override
  public void onClick(View view) {
    // Tracing runs before the adapter call, so the click is recorded even if that call throws.
    NBSEventTrace.onClickEvent(view);
    adapter._lambda$null$205(message, dialog, view);
  }
}
