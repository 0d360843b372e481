/*
 * Connects LiveHostView's view fields to the children of its inflated layout, and later detaches
 * them. bind looks up each id in source through the Finder, casts the view to the field's declared
 * type and stores it on target. For the screen-copy image it also installs a click listener that
 * calls target.onClickScreenCopy. unbind sets every field that bind assigned back to null.
 * LiveHostView.initView calls ButterKnife.bind(this) right after inflating its layout, so these
 * fields are filled before any other setup code in that view reads them.
 */
package com.alvotro.vcloud.ui.view;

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

/**
 * Typed on T extends LiveHostView so that the field assignments and the onClickScreenCopy call
 * compile against the concrete view class. Any subclass can reuse it as long as it keeps these
 * package-visible fields.
 */
public class LiveHostView$$ViewBinder<T extends LiveHostView> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup goes through findRequiredView, so each listed id must exist under source or
   * binding throws and names the field from the description string. castView likewise throws if a
   * view's class does not match the field type, for example if gv_share were not a GridView.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each binding is a find-then-cast pair. The single local view is reused for every pair, so
    // the listener installed below must capture the value it needs at that point.
    view = finder.findRequiredView(source, R.id.gv_share, "field 'gvShare'");
    target.gvShare = finder.castView(view, R.id.gv_share, "field 'gvShare'");
    view = finder.findRequiredView(source, R.id.sv_player, "field 'svlayerView'");
    target.svlayerView = finder.castView(view, R.id.sv_player, "field 'svlayerView'");
    view = finder.findRequiredView(source, R.id.rl_start, "field 'rlStart'");
    target.rlStart = finder.castView(view, R.id.rl_start, "field 'rlStart'");
    view = finder.findRequiredView(source, R.id.iv_infobar_shrink, "field 'ivInfoBarBtn'");
    target.ivInfoBarBtn = finder.castView(view, R.id.iv_infobar_shrink, "field 'ivInfoBarBtn'");
    view = finder.findRequiredView(source, R.id.ll_infobar, "field 'llInfoBar'");
    target.llInfoBar = finder.castView(view, R.id.ll_infobar, "field 'llInfoBar'");
    view = finder.findRequiredView(source, R.id.tv_player_live_switch, "field 'tvPlay'");
    target.tvPlay = finder.castView(view, R.id.tv_player_live_switch, "field 'tvPlay'");
    view = finder.findRequiredView(source, R.id.ll_play_info, "field 'llPlayInfo'");
    target.llPlayInfo = finder.castView(view, R.id.ll_play_info, "field 'llPlayInfo'");
    // The description names both the field and the method because this one view serves both. The
    // listener is attached to the same found view before view is reassigned.
    view = finder.findRequiredView(source, R.id.iv_screen_copy, "field 'ivScreenCopy' and method 'onClickScreenCopy'");
    target.ivScreenCopy = finder.castView(view, R.id.iv_screen_copy, "field 'ivScreenCopy'");
    // The debouncing listener drops further clicks until its re-enable step has run on the main
    // thread, so a quick double tap reaches onClickScreenCopy once. LiveHostView's own onClick
    // switch has no screen-copy case, so this listener is the only click path for that button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickScreenCopy();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.tv_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tv_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tv_upload_speed, "field 'tvUploadSpeed'");
    target.tvUploadSpeed = finder.castView(view, R.id.tv_upload_speed, "field 'tvUploadSpeed'");
    view = finder.findRequiredView(source, R.id.ll_infobar_shrink, "field 'rlInfoBarBtn'");
    target.rlInfoBarBtn = finder.castView(view, R.id.ll_infobar_shrink, "field 'rlInfoBarBtn'");
    view = finder.findRequiredView(source, R.id.id_arcmenu_button, "field 'ivArcmenuButton'");
    target.ivArcmenuButton = finder.castView(view, R.id.id_arcmenu_button, "field 'ivArcmenuButton'");
    view = finder.findRequiredView(source, R.id.am_root, "field 'amRoot'");
    target.amRoot = finder.castView(view, R.id.am_root, "field 'amRoot'");
    view = finder.findRequiredView(source, R.id.iv_red_dot, "field 'ivRedDot'");
    target.ivRedDot = finder.castView(view, R.id.iv_red_dot, "field 'ivRedDot'");
    view = finder.findRequiredView(source, R.id.rl_title_bar, "field 'rlTitleBar'");
    target.rlTitleBar = finder.castView(view, R.id.rl_title_bar, "field 'rlTitleBar'");
    view = finder.findRequiredView(source, R.id.ll_player_infoblock, "field 'llPlayerInfoblock'");
    // There is no castView here because llPlayerInfoblock is declared as plain View. The same
    // holds for rl_rotate_info further down.
    target.llPlayerInfoblock = view;
    view = finder.findRequiredView(source, R.id.iv_focus, "field 'ivFocus'");
    target.ivFocus = finder.castView(view, R.id.iv_focus, "field 'ivFocus'");
    view = finder.findRequiredView(source, R.id.vpb_zoom, "field 'pbZoom'");
    target.pbZoom = finder.castView(view, R.id.vpb_zoom, "field 'pbZoom'");
    view = finder.findRequiredView(source, R.id.rl_player_bk, "field 'rlPlayerBg'");
    target.rlPlayerBg = finder.castView(view, R.id.rl_player_bk, "field 'rlPlayerBg'");
    view = finder.findRequiredView(source, R.id.ll_info_bar, "field 'llPlayInfoBar'");
    target.llPlayInfoBar = finder.castView(view, R.id.ll_info_bar, "field 'llPlayInfoBar'");
    view = finder.findRequiredView(source, R.id.user_icon, "field 'mCImgUserIcon'");
    target.mCImgUserIcon = finder.castView(view, R.id.user_icon, "field 'mCImgUserIcon'");
    view = finder.findRequiredView(source, R.id.iv_back, "field 'ivBack'");
    target.ivBack = finder.castView(view, R.id.iv_back, "field 'ivBack'");
    view = finder.findRequiredView(source, R.id.iv_share_close, "field 'ivShareClose'");
    target.ivShareClose = finder.castView(view, R.id.iv_share_close, "field 'ivShareClose'");
    view = finder.findRequiredView(source, R.id.rl_share_close, "field 'rlShareClose'");
    target.rlShareClose = finder.castView(view, R.id.rl_share_close, "field 'rlShareClose'");
    view = finder.findRequiredView(source, R.id.ll_share, "field 'llShare'");
    target.llShare = finder.castView(view, R.id.ll_share, "field 'llShare'");
    view = finder.findRequiredView(source, R.id.pb_img_loading, "field 'pbImgLoading'");
    target.pbImgLoading = finder.castView(view, R.id.pb_img_loading, "field 'pbImgLoading'");
    view = finder.findRequiredView(source, R.id.rl_cam_mask, "field 'rlCamMask'");
    target.rlCamMask = finder.castView(view, R.id.rl_cam_mask, "field 'rlCamMask'");
    view = finder.findRequiredView(source, R.id.iv_cam_bottom, "field 'ivBottom'");
    target.ivBottom = finder.castView(view, R.id.iv_cam_bottom, "field 'ivBottom'");
    view = finder.findRequiredView(source, R.id.iv_cam_top, "field 'ivTop'");
    target.ivTop = finder.castView(view, R.id.iv_cam_top, "field 'ivTop'");
    view = finder.findRequiredView(source, R.id.player, "field 'rlPlayer'");
    target.rlPlayer = finder.castView(view, R.id.player, "field 'rlPlayer'");
    view = finder.findRequiredView(source, R.id.rl_control, "field 'rlControl'");
    target.rlControl = finder.castView(view, R.id.rl_control, "field 'rlControl'");
    view = finder.findRequiredView(source, R.id.rl_phone_ratate_info, "field 'rl_rotate_info'");
    target.rl_rotate_info = view;
    view = finder.findRequiredView(source, R.id.iv_phone_rotate, "field 'ivPhoneRotate'");
    target.ivPhoneRotate = finder.castView(view, R.id.iv_phone_rotate, "field 'ivPhoneRotate'");
    view = finder.findRequiredView(source, R.id.tv_phone_rotate, "field 'tvPhoneRotate'");
    target.tvPhoneRotate = finder.castView(view, R.id.tv_phone_rotate, "field 'tvPhoneRotate'");
    view = finder.findRequiredView(source, R.id.tv_thumb_number, "field 'tvThumbNumber'");
    target.tvThumbNumber = finder.castView(view, R.id.tv_thumb_number, "field 'tvThumbNumber'");
    view = finder.findRequiredView(source, R.id.tv_user_number, "field 'tvUserNumber'");
    target.tvUserNumber = finder.castView(view, R.id.tv_user_number, "field 'tvUserNumber'");
    view = finder.findRequiredView(source, R.id.tv_comment_number, "field 'tvCommentNumber'");
    target.tvCommentNumber = finder.castView(view, R.id.tv_comment_number, "field 'tvCommentNumber'");
  }

  /**
   * Clears the fields in the same order bind set them. The screen-copy click listener is left on
   * the view and still refers to target. Any LiveHostView code that runs after this, such as a
   * still-posted playTimeCounter, would meet null fields.
   */
  @Override public void unbind(T target) {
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
