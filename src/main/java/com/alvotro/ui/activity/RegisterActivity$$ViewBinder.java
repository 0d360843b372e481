/*
 * Connects the views of the registration screen to RegisterActivity's fields and disconnects them
 * again. bind looks up each view by its layout id in source and casts it to the type of the
 * matching field. unbind sets those same thirteen fields back to null. RegisterActivity calls
 * ButterKnife.bind(this) in onCreate, which runs this binder, so the fields are filled before any
 * of its listeners are attached.
 */
package com.alvotro.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.alvotro.vcloud.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines first finds a required view and then casts it to the field's declared type.
   * The quoted text names the field in the error ButterKnife raises when the id is absent from the
   * layout. Fields are filled in this fixed order, so a missing view stops binding at that point
   * and later fields stay unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.register_button, "field 'register'");
    target.register = finder.castView(view, R.id.register_button, "field 'register'");
    view = finder.findRequiredView(source, R.id.register_code, "field 'reg_code'");
    target.reg_code = finder.castView(view, R.id.register_code, "field 'reg_code'");
    view = finder.findRequiredView(source, R.id.register_password, "field 'reg_password'");
    target.reg_password = finder.castView(view, R.id.register_password, "field 'reg_password'");
    view = finder.findRequiredView(source, R.id.register_phone, "field 'reg_phone'");
    target.reg_phone = finder.castView(view, R.id.register_phone, "field 'reg_phone'");
    view = finder.findRequiredView(source, R.id.register_send, "field 'reg_send'");
    target.reg_send = finder.castView(view, R.id.register_send, "field 'reg_send'");
    view = finder.findRequiredView(source, R.id.register_protocol, "field 'mProtocol'");
    target.mProtocol = finder.castView(view, R.id.register_protocol, "field 'mProtocol'");
    view = finder.findRequiredView(source, R.id.register_country_choice, "field 'country_choice'");
    target.country_choice = finder.castView(view, R.id.register_country_choice, "field 'country_choice'");
    view = finder.findRequiredView(source, R.id.register_choose, "field 'reg_choose'");
    target.reg_choose = finder.castView(view, R.id.register_choose, "field 'reg_choose'");
    view = finder.findRequiredView(source, R.id.register_area_num, "field 'reg_area'");
    target.reg_area = finder.castView(view, R.id.register_area_num, "field 'reg_area'");
    view = finder.findRequiredView(source, R.id.reg_pwd_view, "field 'pwd_seen'");
    target.pwd_seen = finder.castView(view, R.id.reg_pwd_view, "field 'pwd_seen'");
    view = finder.findRequiredView(source, R.id.reg_back, "field 'iv_back'");
    target.iv_back = finder.castView(view, R.id.reg_back, "field 'iv_back'");
    view = finder.findRequiredView(source, R.id.reg_invite, "field 'et_invite'");
    target.et_invite = finder.castView(view, R.id.reg_invite, "field 'et_invite'");
    view = finder.findRequiredView(source, R.id.register_progressBar, "field 'pb'");
    target.pb = finder.castView(view, R.id.register_progressBar, "field 'pb'");
  }

  /**
   * Clears exactly the fields that bind assigned, dropping the view references. After this the
   * target's view fields are null and must not be touched until bind runs again.
   */
  @Override public void unbind(T target) {
    target.register = null;
    target.reg_code = null;
    target.reg_password = null;
    target.reg_phone = null;
    target.reg_send = null;
    target.mProtocol = null;
    target.country_choice = null;
    target.reg_choose = null;
    target.reg_area = null;
    target.pwd_seen = null;
    target.iv_back = null;
    target.et_invite = null;
    target.pb = null;
  }
}
