/*
 * Connects the login screen's views to the fields of a WorldLoginActivity. bind looks up each view
 * by resource ID in the given source and casts it to the field's declared type, and unbind clears
 * the same nine fields. bind therefore has to run before the fields are read, and unbind once the
 * views are no longer needed.
 */
package com.alvotro.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.alvotro.vcloud.R;

public class WorldLoginActivity$$ViewBinder<T extends WorldLoginActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required: if an ID is missing from the source, the finder fails, and the quoted
   * field name in the description shows which field could not be bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_phone, "field 'loginName'");
    target.loginName = finder.castView(view, R.id.login_phone, "field 'loginName'");
    view = finder.findRequiredView(source, R.id.login_choose, "field 'choose'");
    target.choose = finder.castView(view, R.id.login_choose, "field 'choose'");
    view = finder.findRequiredView(source, R.id.login_country_choice, "field 'country'");
    target.country = finder.castView(view, R.id.login_country_choice, "field 'country'");
    view = finder.findRequiredView(source, R.id.login_area_num, "field 'area_number'");
    target.area_number = finder.castView(view, R.id.login_area_num, "field 'area_number'");
    view = finder.findRequiredView(source, R.id.world_sign_in_button, "field 'mSignInButton'");
    target.mSignInButton = finder.castView(view, R.id.world_sign_in_button, "field 'mSignInButton'");
    view = finder.findRequiredView(source, R.id.world_password, "field 'mPasswordView'");
    target.mPasswordView = finder.castView(view, R.id.world_password, "field 'mPasswordView'");
    view = finder.findRequiredView(source, R.id.world_login_forget, "field 'mForget'");
    target.mForget = finder.castView(view, R.id.world_login_forget, "field 'mForget'");
    view = finder.findRequiredView(source, R.id.world_back, "field 'back'");
    target.back = finder.castView(view, R.id.world_back, "field 'back'");
    view = finder.findRequiredView(source, R.id.world_progressBar, "field 'pb'");
    target.pb = finder.castView(view, R.id.world_progressBar, "field 'pb'");
  }

  /**
   * Sets every field bound above back to null, so the target keeps no view references after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.loginName = null;
    target.choose = null;
    target.country = null;
    target.area_number = null;
    target.mSignInButton = null;
    target.mPasswordView = null;
    target.mForget = null;
    target.back = null;
    target.pb = null;
  }
}
