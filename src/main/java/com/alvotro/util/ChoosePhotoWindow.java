/*
 * A full-width bottom popup with take-photo, choose-from-album and cancel buttons. Each button
 * dismisses the popup first. The first two then forward to the host activity only when it is a
 * CompleteInfo; otherwise they just close.
 */
package com.alvotro.util;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.alvotro.ui.activity.CompleteInfo;
import com.alvotro.vcloud.R;

/**
 * 设置头像时从底部弹出的选择框：拍照、从相册选择、取消
 */
public class ChoosePhotoWindow extends PopupWindow {

    private Activity mAct;

    public ChoosePhotoWindow(Activity act) {
        super(LayoutInflater.from(act).inflate(R.layout.photo_board, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mAct = act;
        View view = getContentView();
        // Together with setOutsideTouchable and the focusable flag passed to the constructor, a
        // non-null background lets a touch outside close the popup.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        view.findViewById(R.id.take_photo).setOnClickListener(v -> {
            dismiss();
            if (mAct instanceof CompleteInfo) {
                ((CompleteInfo) mAct).takeHeadPhoto();
            }
        });
        view.findViewById(R.id.choose_photo).setOnClickListener(v -> {
            dismiss();
            if (mAct instanceof CompleteInfo) {
                ((CompleteInfo) mAct).chooseHeadPhoto();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
    }
}
