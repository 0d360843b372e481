/*
 * Wires a BigImageView to the views of its inflated layout. bind looks up each view by resource id
 * in source through the Finder, casts it to the field's type and stores it on the target. unbind
 * clears the same fields. The string passed with each id names the field, for the Finder's error
 * message when a view is missing or has the wrong type. bind must run before the target touches
 * these fields, and after unbind they are null again.
 */
package com.alvotro.vcloud.ui.view;

import android.view.View;

import butterknife.ButterKnife;

import com.alvotro.vcloud.R;

public class BigImageView$$ViewBinder<T extends BigImageView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each of the fifteen fields takes the same two steps, findRequiredView and then castView. A new
   * bound view needs one such pair here and a matching null in unbind.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup is required, so a layout without this id makes ButterKnife throw here instead of
    // leaving the field null.
    view = finder.findRequiredView(source, R.id.big_image, "field 'mBigImageViewTouch'");
    target.mBigImageViewTouch = finder.castView(view, R.id.big_image, "field 'mBigImageViewTouch'");
    view = finder.findRequiredView(source, R.id.small_image, "field 'mSmallImageViewTouch'");
    target.mSmallImageViewTouch = finder.castView(view, R.id.small_image, "field 'mSmallImageViewTouch'");
    view = finder.findRequiredView(source, R.id.pb_img_loading, "field 'mLoading'");
    target.mLoading = finder.castView(view, R.id.pb_img_loading, "field 'mLoading'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.rl_back, "field 'rlBack'");
    target.rlBack = finder.castView(view, R.id.rl_back, "field 'rlBack'");
    view = finder.findRequiredView(source, R.id.rl_save, "field 'rlSave'");
    target.rlSave = finder.castView(view, R.id.rl_save, "field 'rlSave'");
    view = finder.findRequiredView(source, R.id.tv_original, "field 'tvOriginal'");
    target.tvOriginal = finder.castView(view, R.id.tv_original, "field 'tvOriginal'");
    view = finder.findRequiredView(source, R.id.tv_save, "field 'tvSave'");
    target.tvSave = finder.castView(view, R.id.tv_save, "field 'tvSave'");
    view = finder.findRequiredView(source, R.id.iv_save_finished, "field 'ivSaveFinished'");
    target.ivSaveFinished = finder.castView(view, R.id.iv_save_finished, "field 'ivSaveFinished'");
    view = finder.findRequiredView(source, R.id.tv_tile, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_tile, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_introduction, "field 'tvIntroduction'");
    target.tvIntroduction = finder.castView(view, R.id.tv_introduction, "field 'tvIntroduction'");
    view = finder.findRequiredView(source, R.id.tv_thumbup, "field 'tvThumbNumber'");
    target.tvThumbNumber = finder.castView(view, R.id.tv_thumbup, "field 'tvThumbNumber'");
    view = finder.findRequiredView(source, R.id.iv_thumbup, "field 'ivThumbup'");
    target.ivThumbup = finder.castView(view, R.id.iv_thumbup, "field 'ivThumbup'");
    view = finder.findRequiredView(source, R.id.tv_tags, "field 'tvTags'");
    target.tvTags = finder.castView(view, R.id.tv_tags, "field 'tvTags'");
    view = finder.findRequiredView(source, R.id.ll_thumbup, "field 'llThumbup'");
    target.llThumbup = finder.castView(view, R.id.ll_thumbup, "field 'llThumbup'");
  }

  /**
   * Drops the target's references to every view that bind set, one line per field, so the target
   * no longer holds the layout's views; the views themselves are not touched.
   */
  @Override public void unbind(T target) {
    target.mBigImageViewTouch = null;
    target.mSmallImageViewTouch = null;
    target.mLoading = null;
    target.ivBack = null;
    target.rlBack = null;
    target.rlSave = null;
    target.tvOriginal = null;
    target.tvSave = null;
    target.ivSaveFinished = null;
    target.tvTitle = null;
    target.tvIntroduction = null;
    target.tvThumbNumber = null;
    target.ivThumbup = null;
    target.tvTags = null;
    target.llThumbup = null;
  }
}
