/*
 * Connects WebContentActivity's two layout fields to their views. bind looks up the required views
 * with ids content_frame and rl_webview_root and casts them into llWebView and rlWebviewRoot, and
 * unbind sets both fields back to null.
 */
package com.alvotro.vcloud.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.alvotro.vcloud.R;

public class WebContentActivity$$ViewBinder<T extends WebContentActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_frame, "field 'llWebView'");
    target.llWebView = finder.castView(view, R.id.content_frame, "field 'llWebView'");
    view = finder.findRequiredView(source, R.id.rl_webview_root, "field 'rlWebviewRoot'");
    target.rlWebviewRoot = finder.castView(view, R.id.rl_webview_root, "field 'rlWebviewRoot'");
  }

  @Override
  public void unbind(T target) {
    target.llWebView = null;
    target.rlWebviewRoot = null;
  }
}
