/*
 * Generated binder for NewPlayerActivity. bind looks up each annotated view by its layout id in
 * the bound source and stores it in the matching activity field. unbind clears the same fifteen
 * fields in the same order, leaving every other field of the activity as it is.
 */
package com.alvotro.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.alvotro.vcloud.R;

// Generated code from Butter Knife. Do not modify!
public class NewPlayerActivity$$ViewBinder<T extends com.alvotro.ui.activity.NewPlayerActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * For each field, findRequiredView looks up the id and fails with the given description, such as
   * "field 'commentListView'", when the id is absent. Every id here must therefore exist in the
   * layout the activity has set. castView then converts the found view to the field's declared
   * type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each value is consumed by the following castView
    // before it is overwritten.
    View view;
    view = finder.findRequiredView(source, R.id.player_comment_list, "field 'commentListView'");
    target.commentListView = finder.castView(view, R.id.player_comment_list, "field 'commentListView'");
    view = finder.findRequiredView(source, R.id.vp_view, "field 'mAlvotroPlayerView'");
    target.mAlvotroPlayerView = finder.castView(view, R.id.vp_view, "field 'mAlvotroPlayerView'");
    view = finder.findRequiredView(source, R.id.chat_inputview, "field 'et_sendmessage'");
    target.et_sendmessage = finder.castView(view, R.id.chat_inputview, "field 'et_sendmessage'");
    view = finder.findRequiredView(source, R.id.ll_share_for_playeractivity, "field 'llShare'");
    target.llShare = finder.castView(view, R.id.ll_share_for_playeractivity, "field 'llShare'");
    view = finder.findRequiredView(source, R.id.ll_thumb, "field 'llThumb'");
    target.llThumb = finder.castView(view, R.id.ll_thumb, "field 'llThumb'");
    view = finder.findRequiredView(source, R.id.player_thumb, "field 'mThumb'");
    target.mThumb = finder.castView(view, R.id.player_thumb, "field 'mThumb'");
    view = finder.findRequiredView(source, R.id.player_share, "field 'mShare'");
    target.mShare = finder.castView(view, R.id.player_share, "field 'mShare'");
    view = finder.findRequiredView(source, R.id.bt_send, "field 'mSend'");
    target.mSend = finder.castView(view, R.id.bt_send, "field 'mSend'");
    view = finder.findRequiredView(source, R.id.player_thumb_count, "field 'thumbCounts'");
    target.thumbCounts = finder.castView(view, R.id.player_thumb_count, "field 'thumbCounts'");
    view = finder.findRequiredView(source, R.id.player_face_custom_layout, "field 'mFaceRelative'");
    target.mFaceRelative = finder.castView(view, R.id.player_face_custom_layout, "field 'mFaceRelative'");
    view = finder.findRequiredView(source, R.id.chat_emoji_layout, "field 'mFaceLayout'");
    target.mFaceLayout = finder.castView(view, R.id.chat_emoji_layout, "field 'mFaceLayout'");
    view = finder.findRequiredView(source, R.id.chat_face_view, "field 'mFaceTextView'");
    target.mFaceTextView = finder.castView(view, R.id.chat_face_view, "field 'mFaceTextView'");
    view = finder.findRequiredView(source, R.id.ll_unLogin, "field 'mUnLogin'");
    target.mUnLogin = finder.castView(view, R.id.ll_unLogin, "field 'mUnLogin'");
    view = finder.findRequiredView(source, R.id.tv_login, "field 'goLogin'");
    target.goLogin = finder.castView(view, R.id.tv_login, "field 'goLogin'");
    view = finder.findRequiredView(source, R.id.player_bottom, "field 'mBottom'");
    target.mBottom = finder.castView(view, R.id.player_bottom, "field 'mBottom'");
  }

  /**
   * Nulls all fifteen bound fields so the activity drops its references to those views. Fields the
   * activity fills by hand, such as the views taken from infoView in onCreate, are not touched
   * here.
   */
  @Override public void unbind(T target) {
    target.commentListView = null;
    target.mAlvotroPlayerView = null;
    target.et_sendmessage = null;
    target.llShare = null;
    target.llThumb = null;
    target.mThumb = null;
    target.mShare = null;
    target.mSend = null;
    target.thumbCounts = null;
    target.mFaceRelative = null;
    target.mFaceLayout = null;
    target.mFaceTextView = null;
    target.mUnLogin = null;
    target.goLogin = null;
    target.mBottom = null;
  }
}
