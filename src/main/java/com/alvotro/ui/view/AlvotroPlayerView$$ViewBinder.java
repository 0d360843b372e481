/*
 * Copies views out of an inflated layout into the package-visible fields of an AlvotroPlayerView,
 * and clears them again. bind looks up each resource id in source through the Butter Knife Finder,
 * casts the result to the field's declared type and stores it on the target. unbind sets exactly
 * the same 27 fields to null. The two methods must stay in step with the @Bind fields of the
 * target class: a field added there needs a lookup here and a matching null here.
 */
package com.alvotro.ui.view;

import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvotro.vcloud.R;

/**
 * Generic over T so a subclass of AlvotroPlayerView can be bound through the same code;
 * ButterKnife.bind(this) in the view's initView is what leads here.
 */
public class AlvotroPlayerView$$ViewBinder<T extends AlvotroPlayerView> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(ButterKnife.Finder finder, T target, Object source) {
		// One local is reused for every lookup, because each found view is only needed until its
		// cast.
		View view;
		// findRequiredView fails when the id is not present under source, so every id listed here
		// must exist in the inflated layout. The quoted field name is only used in the failure
		// message.
		view = finder.findRequiredView(source, R.id.live_player, "field 'mSvPlayerView'");
		// castView performs the unchecked cast to the field type, so a layout element of a
		// different widget class for this id fails here rather than at later use.
		target.mSvPlayerView = finder.castView(view, R.id.live_player, "field 'mSvPlayerView'");
		view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
		target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
		view = finder.findRequiredView(source, R.id.seekbar_vert, "field 'mSeekBarV'");
		target.mSeekBarV = finder.castView(view, R.id.seekbar_vert, "field 'mSeekBarV'");
		view = finder.findRequiredView(source, R.id.seekbar_hori, "field 'mSeekBarH'");
		target.mSeekBarH = finder.castView(view, R.id.seekbar_hori, "field 'mSeekBarH'");
		view = finder.findRequiredView(source, R.id.iv_play, "field 'ivPlay'");
		target.ivPlay = finder.castView(view, R.id.iv_play, "field 'ivPlay'");
		view = finder.findRequiredView(source, R.id.tv_share, "field 'tvShare'");
		target.tvShare = finder.castView(view, R.id.tv_share, "field 'tvShare'");
		view = finder.findRequiredView(source, R.id.control_bar, "field 'controlBar'");
		target.controlBar = finder.castView(view, R.id.control_bar, "field 'controlBar'");
		view = finder.findRequiredView(source, R.id.pb_waiting, "field 'pbWaiting'");
		target.pbWaiting = finder.castView(view, R.id.pb_waiting, "field 'pbWaiting'");
		view = finder.findRequiredView(source, R.id.iv_share_close, "field 'ivShareClose'");
		target.ivShareClose = finder.castView(view, R.id.iv_share_close, "field 'ivShareClose'");
		view = finder.findRequiredView(source, R.id.rl_share_close, "field 'rlShareClose'");
		target.rlShareClose = finder.castView(view, R.id.rl_share_close, "field 'rlShareClose'");
		view = finder.findRequiredView(source, R.id.ll_share, "field 'llShare'");
		target.llShare = finder.castView(view, R.id.ll_share, "field 'llShare'");
		view = finder.findRequiredView(source, R.id.rl_webview_loading, "field 'mLoading'");
		target.mLoading = finder.castView(view, R.id.rl_webview_loading, "field 'mLoading'");
		view = finder.findRequiredView(source, R.id.gv_share, "field 'gvShare'");
		target.gvShare = finder.castView(view, R.id.gv_share, "field 'gvShare'");
		view = finder.findRequiredView(source, R.id.rl_start, "field 'rlStart'");
		target.rlStart = finder.castView(view, R.id.rl_start, "field 'rlStart'");
		view = finder.findRequiredView(source, R.id.title_bar, "field 'mRlTitle'");
		target.mRlTitle = finder.castView(view, R.id.title_bar, "field 'mRlTitle'");
		view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
		target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
		view = finder.findRequiredView(source, R.id.ll_info_bar, "field 'llInfoBar'");
		target.llInfoBar = finder.castView(view, R.id.ll_info_bar, "field 'llInfoBar'");
		view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
		target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
		view = finder.findRequiredView(source, R.id.tv_thumb_number, "field 'tvThumbNumber'");
		target.tvThumbNumber = finder.castView(view, R.id.tv_thumb_number, "field 'tvThumbNumber'");
		view = finder.findRequiredView(source, R.id.tv_user_number, "field 'tvUserNumber'");
		target.tvUserNumber = finder.castView(view, R.id.tv_user_number, "field 'tvUserNumber'");
		view = finder.findRequiredView(source, R.id.tv_comment_number, "field 'tvCommentNumber'");
		target.tvCommentNumber = finder.castView(view, R.id.tv_comment_number, "field 'tvCommentNumber'");
		view = finder.findRequiredView(source, R.id.iv_report, "field 'ivReport'");
		target.ivReport = finder.castView(view, R.id.iv_report, "field 'ivReport'");
		view = finder.findRequiredView(source, R.id.iv_thumbup, "field 'ivThumbup'");
		target.ivThumbup = finder.castView(view, R.id.iv_thumbup, "field 'ivThumbup'");
		view = finder.findRequiredView(source, R.id.tv_time_played, "field 'tvTimePlayed'");
		target.tvTimePlayed = finder.castView(view, R.id.tv_time_played, "field 'tvTimePlayed'");
		view = finder.findRequiredView(source, R.id.tv_time_total, "field 'tvTimeTotal'");
		target.tvTimeTotal = finder.castView(view, R.id.tv_time_total, "field 'tvTimeTotal'");
		view = finder.findRequiredView(source, R.id.iv_fullscreen, "field 'ivFullScreen'");
		target.ivFullScreen = finder.castView(view, R.id.iv_fullscreen, "field 'ivFullScreen'");
		view = finder.findRequiredView(source, R.id.tv_net_speed, "field 'tvNetSpeed'");
		// Lookup order has no effect on the result; each id is looked up independently. The last
		// pair binds the network speed label that the player listener updates.
		target.tvNetSpeed = finder.castView(view, R.id.tv_net_speed, "field 'tvNetSpeed'");

	}

	/**
	 * Drops every bound reference, so after this call any use of these fields on the target sees
	 * null.
	 */
	@Override
	public void unbind(T target) {
		// Same field list and order as bind; a field added to bind but left out here keeps its
		// reference after unbind.
		target.mSvPlayerView = null;
		target.tvTime = null;
		target.mSeekBarV = null;
		target.mSeekBarH = null;
		target.ivPlay = null;
		target.tvShare = null;
		target.controlBar = null;
		target.pbWaiting = null;
		target.ivShareClose = null;
		target.rlShareClose = null;
		target.llShare = null;
		target.mLoading = null;
		target.gvShare = null;
		target.rlStart = null;
		target.mRlTitle = null;
		target.ivBack = null;
		target.llInfoBar = null;
		target.tvTitle = null;
		target.tvThumbNumber = null;
		target.tvUserNumber = null;
		target.tvCommentNumber = null;
		target.ivReport = null;
		target.ivThumbup = null;
		target.tvTimePlayed = null;
		target.tvTimeTotal = null;
		target.ivFullScreen = null;
		target.tvNetSpeed = null;
	}
}
