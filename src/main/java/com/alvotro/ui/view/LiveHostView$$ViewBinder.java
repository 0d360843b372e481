/*
 * Copies each view that LiveHostView needs out of its inflated layout into the view's
 * package-private fields, and wires the screenshot button to its click method. ButterKnife.bind on
 * the view picks this class by its name and calls bind with the view as both target and source.
 * unbind later drops the same field references. Every lookup goes through the finder's
 * required-view call, so a layout lacking any of these ids makes binding fail at once rather than
 * leaving a null field to be hit later.
 */
package com.alvotro.ui.view;

import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.alvotro.vcloud.R;
import com.alvotro.vcloud.ui.control.CircularImage;
import com.alvotro.vcloud.utils.ArcMenu;

/** ButterKnife view binder of LiveHostView */
// CHECKSTYLE IGNORE
public class LiveHostView$$ViewBinder<T extends LiveHostView> implements ButterKnife.ViewBinder<T>
{

	/**
	 * Runs once per bind, looking up each id in source and casting it to the field's declared
	 * type. The quoted descriptions only feed the finder's error messages, naming which field or
	 * method needed the view. A wrong widget type in the layout makes castView fail with that text
	 * rather than with a bare ClassCastException at some later use.
	 */
	@Override
	public void bind(ButterKnife.Finder finder, final T target, Object source)
	{
		// Reused for every lookup; each block overwrites it before use, so the blocks do not
		// depend on each other's order.
		View view;
		
		// gvShare, like every other target field, must not be private in LiveHostView, because
		// this binder in the same package writes it directly.
		view = (View) finder.findRequiredView(source, R.id.gv_share, "field 'gvShare'");
		target.gvShare = (GridView) finder.castView(view, R.id.gv_share, "field 'gvShare'");
		
		view = (View) finder.findRequiredView(source, R.id.sv_player, "field 'svlayerView'");
		target.svlayerView = (SurfaceView) finder.castView(view, R.id.sv_player,
				"field 'svlayerView'");
		
		view = (View) finder.findRequiredView(source, R.id.rl_start, "field 'rlStart'");
		target.rlStart = (RelativeLayout) finder.castView(view, R.id.rl_start, "field 'rlStart'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_infobar_shrink,
				"field 'ivInfoBarBtn'");
		target.ivInfoBarBtn = (ImageView) finder.castView(view, R.id.iv_infobar_shrink,
				"field 'ivInfoBarBtn'");
		
		view = (View) finder.findRequiredView(source, R.id.ll_infobar, "field 'llInfoBar'");
		target.llInfoBar = (RelativeLayout) finder.castView(view, R.id.ll_infobar, "field 'llInfoBar'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_player_live_switch, "field 'tvPlay'");
		target.tvPlay = (TextView) finder.castView(view, R.id.tv_player_live_switch,
				"field 'tvPlay'");
		
		view = (View) finder.findRequiredView(source, R.id.ll_play_info, "field 'llPlayInfo'");
		target.llPlayInfo = (LinearLayout) finder.castView(view, R.id.ll_play_info,
				"field 'llPlayInfo'");
		
		// The description names both the field and the click method because this one view feeds
		// two bindings. The listener is attached to the found view, which is the same object the
		// cast stores in ivScreenCopy.
		view = (View) finder.findRequiredView(source, R.id.iv_screen_copy,
				"field 'ivScreenCopy' and method 'onClickScreenCopy'");
		target.ivScreenCopy = (ImageView) finder.castView(view, R.id.iv_screen_copy,
				"field 'ivScreenCopy'");
		((View) view).setOnClickListener(new DebouncingOnClickListener() {
			// ButterKnife's debouncing base class calls doClick only for a click that does not
			// arrive while an earlier click is still being processed, so a fast double tap reaches
			// onClickScreenCopy once. The target is captured through the final parameter.
			@Override
			public void doClick(View p0)
			{
				target.onClickScreenCopy();
			}
		});
		
		view = (View) finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
		target.tvTime = (TextView) finder.castView(view, R.id.tv_time, "field 'tvTime'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
		target.tvTitle = (TextView) finder.castView(view, R.id.tv_title, "field 'tvTitle'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_upload_speed, "field 'tvUploadSpeed'");
		target.tvUploadSpeed = (TextView) finder.castView(view, R.id.tv_upload_speed,
				"field 'tvUploadSpeed'");
		
		view = (View) finder.findRequiredView(source, R.id.ll_infobar_shrink, "field 'rlInfoBarBtn'");
		target.rlInfoBarBtn = (RelativeLayout) finder.castView(view, R.id.ll_infobar_shrink,
				"field 'rlInfoBarBtn'");
		
		view = (View) finder.findRequiredView(source, R.id.id_arcmenu_button, "field 'ivArcmenuButton'");
		target.ivArcmenuButton = (ImageView) finder.castView(view, R.id.id_arcmenu_button,
				"field 'ivArcmenuButton'");
		
		// ArcMenu and CircularImage are app widget classes; these casts succeed only if the layout
		// declares that class, or a subclass, at these ids.
		view = (View) finder.findRequiredView(source, R.id.am_root, "field 'amRoot'");
		target.amRoot = (ArcMenu) finder.castView(view, R.id.am_root, "field 'amRoot'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_red_dot, "field 'ivRedDot'");
		target.ivRedDot = (ImageView) finder.castView(view, R.id.iv_red_dot, "field 'ivRedDot'");
		
		view = (View) finder.findRequiredView(source, R.id.rl_title_bar, "field 'rlTitleBar'");
		target.rlTitleBar = (RelativeLayout) finder.castView(view, R.id.rl_title_bar,
				"field 'rlTitleBar'");
		
		view = (View) finder.findRequiredView(source, R.id.ll_player_infoblock, "field 'llPlayerInfoblock'");
		// The field is declared as a plain View, so no cast is needed and the found view is stored
		// directly; rl_rotate_info below works the same way.
		target.llPlayerInfoblock = (View) view;
		
		view = (View) finder.findRequiredView(source, R.id.iv_focus, "field 'ivFocus'");
		target.ivFocus = (ImageView) finder.castView(view, R.id.iv_focus, "field 'ivFocus'");
		
		view = (View) finder.findRequiredView(source, R.id.vpb_zoom, "field 'pbZoom'");
		target.pbZoom = (ProgressBar) finder.castView(view, R.id.vpb_zoom, "field 'pbZoom'");
		
		view = (View) finder.findRequiredView(source, R.id.rl_player_bk, "field 'rlPlayerBg'");
		target.rlPlayerBg = (RelativeLayout) finder.castView(view, R.id.rl_player_bk, "field 'rlPlayerBg'");
		
		view = (View) finder.findRequiredView(source, R.id.ll_info_bar, "field 'llPlayInfoBar'");
		target.llPlayInfoBar = (LinearLayout) finder.castView(view, R.id.ll_info_bar,
				"field 'llPlayInfoBar'");
		
		view = (View) finder.findRequiredView(source, R.id.user_icon, "field 'mCImgUserIcon'");
		target.mCImgUserIcon = (CircularImage) finder.castView(view, R.id.user_icon,
				"field 'mCImgUserIcon'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
		target.ivBack = (ImageView) finder.castView(view, R.id.iv_back, "field 'ivBack'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_share_close, "field 'ivShareClose'");
		target.ivShareClose = (ImageView) finder.castView(view, R.id.iv_share_close,
				"field 'ivShareClose'");
		
		view = (View) finder.findRequiredView(source, R.id.rl_share_close, "field 'rlShareClose'");
		target.rlShareClose = (RelativeLayout) finder.castView(view, R.id.rl_share_close,
				"field 'rlShareClose'");
		
		view = (View) finder.findRequiredView(source, R.id.ll_share, "field 'llShare'");
		target.llShare = (LinearLayout) finder.castView(view, R.id.ll_share, "field 'llShare'");
		
		view = (View) finder.findRequiredView(source, R.id.pb_img_loading, "field 'pbImgLoading'");
		target.pbImgLoading = (ProgressBar) finder.castView(view, R.id.pb_img_loading,
				"field 'pbImgLoading'");
		
		view = (View) finder.findRequiredView(source, R.id.rl_cam_mask, "field 'rlCamMask'");
		target.rlCamMask = (RelativeLayout) finder.castView(view, R.id.rl_cam_mask, "field 'rlCamMask'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_cam_bottom, "field 'ivBottom'");
		target.ivBottom = (ImageView) finder.castView(view, R.id.iv_cam_bottom, "field 'ivBottom'");
		
		view = (View) finder.findRequiredView(source, R.id.iv_cam_top, "field 'ivTop'");
		target.ivTop = (ImageView) finder.castView(view, R.id.iv_cam_top, "field 'ivTop'");
		
		view = (View) finder.findRequiredView(source, R.id.player, "field 'rlPlayer'");
		target.rlPlayer = (RelativeLayout) finder.castView(view, R.id.player, "field 'rlPlayer'");
		
		view = (View) finder.findRequiredView(source, R.id.rl_control, "field 'rlControl'");
		target.rlControl = (RelativeLayout) finder.castView(view, R.id.rl_control, "field 'rlControl'");
		
		view = (View) finder.findRequiredView(source, R.id.rl_phone_ratate_info, "field 'rl_rotate_info'");
		target.rl_rotate_info = (View) view;
		
		view = (View) finder.findRequiredView(source, R.id.iv_phone_rotate, "field 'ivPhoneRotate'");
		target.ivPhoneRotate = (ImageView) finder.castView(view, R.id.iv_phone_rotate,
				"field 'ivPhoneRotate'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_phone_rotate, "field 'tvPhoneRotate'");
		target.tvPhoneRotate = (TextView) finder.castView(view, R.id.tv_phone_rotate,
				"field 'tvPhoneRotate'");
	
		view = (View) finder.findRequiredView(source, R.id.tv_thumb_number, "field 'tvThumbNumber'");
		target.tvThumbNumber = (TextView) finder.castView(view, R.id.tv_thumb_number,
				"field 'tvThumbNumber'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_user_number, "field 'tvUserNumber'");
		target.tvUserNumber = (TextView) finder.castView(view, R.id.tv_user_number,
				"field 'tvUserNumber'");
		
		view = (View) finder.findRequiredView(source, R.id.tv_comment_number, "field 'tvCommentNumber'");
		target.tvCommentNumber = (TextView) finder.castView(view, R.id.tv_comment_number,
				"field 'tvCommentNumber'");
	}

	/**
	 * Nulls every field that bind assigned, in the same order, so the target stops referencing the
	 * layout's views. Any code in LiveHostView that touches these fields after this point would
	 * get null.
	 */
	@Override
	public void unbind(T target)
	{
		target.gvShare = null;
		target.svlayerView = null;
		target.rlStart = null;
		target.ivInfoBarBtn = null;
		target.llInfoBar = null;
		target.tvPlay = null;
		target.llPlayInfo = null;
		target.ivScreenCopy = null;
		target.tvTime = null;
		target.tvTitle = null;
		target.tvUploadSpeed = null;
		target.rlInfoBarBtn = null;
		target.ivArcmenuButton = null;
		target.amRoot = null;
		target.ivRedDot = null;
		target.rlTitleBar = null;
		target.llPlayerInfoblock = null;
		target.ivFocus = null;
		target.pbZoom = null;
		target.rlPlayerBg = null;
		target.llPlayInfoBar = null;
		target.mCImgUserIcon = null;
		target.ivBack = null;
		target.ivShareClose = null;
		target.rlShareClose = null;
		target.llShare = null;
		target.pbImgLoading = null;
		target.rlCamMask = null;
		target.ivBottom = null;
		target.ivTop = null;
		target.rlPlayer = null;
		target.rlControl = null;
		target.rl_rotate_info = null;
		target.ivPhoneRotate = null;
		target.tvPhoneRotate = null;
		target.tvThumbNumber = null;
		target.tvUserNumber = null;
		target.tvCommentNumber = null;
	}
}
