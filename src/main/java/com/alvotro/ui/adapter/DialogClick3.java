/*
 * Click listener holding a ChatMessage and a Dialog that are fixed at construction. onClick passes
 * the view to NBSEventTrace.onClickEvent, then calls ChatListAdapter._lambda$null$207 with the
 * message, the dialog and that view. Instances come only from the static create and get methods,
 * which behave the same.
 */
package com.alvotro.ui.adapter;

import android.app.Dialog;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;
import com.alvotro.entity.ChatMessage;

final class DialogClick3 implements View.OnClickListener {
  private final ChatListAdapter adapter;
  private final ChatMessage message;
  private final Dialog dialog;

  private DialogClick3(ChatListAdapter adapter, ChatMessage message, Dialog dialog) {
    this.adapter = adapter;
    this.message = message;
    this.dialog = dialog;
  }

  private static View.OnClickListener get(ChatListAdapter adapter, ChatMessage message,
      Dialog dialog) {
    return new DialogClick3(adapter, message, dialog);
  }

  public static View.OnClickListener create(ChatListAdapter adapter, ChatMessage message,
      Dialog dialog) {
    return new DialogClick3(adapter, message, dialog);
  }

  @Override
  public void onClick(View view) {
    // Tracing comes before the adapter call, so a failure there still leaves the click recorded.
    NBSEventTrace.onClickEvent(view);
    adapter._lambda$null$207(message, dialog, view);
  }
}
