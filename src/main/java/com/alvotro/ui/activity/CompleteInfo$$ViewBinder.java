/*
 * Looks up the four views this screen needs by id in the given source and casts each into the
 * matching field of the target, failing with the quoted field name if one is missing; unbind
 * clears the same four fields.
 */
package com.alvotro.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.alvotro.vcloud.R;

public class CompleteInfo$$ViewBinder<T extends CompleteInfo> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.Info_back, "field 'back'");
    target.back = finder.castView(view, R.id.Info_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.Info_icon, "field 'head'");
    target.head = finder.castView(view, R.id.Info_icon, "field 'head'");
    view = finder.findRequiredView(source, R.id.Info_nick, "field 'info_nick'");
    target.info_nick = finder.castView(view, R.id.Info_nick, "field 'info_nick'");
    view = finder.findRequiredView(source, R.id.Info_open, "field 'open'");
    target.open = finder.castView(view, R.id.Info_open, "field 'open'");
  }

  /**
   * Nulls each bound field so the target no longer holds the views after unbinding.
   */
  @Override public void unbind(T target) {
    target.back = null;
    target.head = null;
    target.info_nick = null;
    target.open = null;
  }
}
