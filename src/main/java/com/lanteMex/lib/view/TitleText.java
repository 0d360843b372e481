/*
 * TextView that, when supportAdjust is set, pads itself so its text is centred on the whole screen
 * rather than within the bar, and steps its font between 15 and 22 dp to fit that padded width.
 * With supportAdjust false, it draws as a plain TextView. The adjustment runs at most once between
 * forceLayout calls, guarded by adjusted.
 */
package com.lanteMex.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanteMex.lib.util.DensityUtil;
import com.lanteMex.lib.util.MLog;

/**
 * 此TextView封装的不完整，只考虑了TitleBar中的特殊布局，因此调用的setText需要在Layout充分显示之后
 * 
 *
 */
public class TitleText extends TextView {

    private CharSequence text = null;

    public static final String TAG = "title";

    private static final float MAX_TEXT_SIZE = 22;
    private static final float MIN_TEXT_SIZE = 15;

    private boolean adjusted = false;

    /** not work */
    private boolean supportAdjust = false;

    public TitleText(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void forceLayout() {
        MLog.d(TAG,"force layout");
        adjusted = false;
        super.forceLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!supportAdjust) {
            super.onDraw(canvas);
        } else {
            MLog.d(TAG,"ondraw");
            int w = getWidth();
            // The sizing pass draws nothing itself; setText at the end re-sets the text so a later
            // draw shows the new size.
            if (w > 0 && !adjusted && getText()!=null) {
                adjusted = true;
                text = getText();
                // 整个屏幕宽度减去titlebar左右View的宽度
                int dentryleft = this.getLeft();
                int dentryright = this.getRight();
                int dw = DensityUtil.getWidth();
                // 取两边宽度较大的值，作为真正可以显示的宽度，另一边进行居中
                int allWidth = (dw - dentryright > dentryleft)? dw - dentryright : dentryleft; // 一侧的
                int rightwidth = allWidth;
                // 通过设置padding，整个TextView占个中间，以便让Text在整个屏幕中居中显示，而不是TitleBar中居中
                this.setPadding(rightwidth - dentryleft, 0, rightwidth - (dw-dentryright), 0);

                MLog.d(TAG, String.format(" width:%d height:%d", getWidth(), getHeight()));
                TextPaint paint = getPaint();
                int textWidth = (int) paint.measureText(text.toString());

                int remainWidth = getWidth() - (rightwidth - dentryleft + rightwidth - (dw-dentryright));
                // Same rule as TitleDropText: no change within 20 px, otherwise 1 px font steps
                // bounded by 15 and 22 dp.
                if (Math.abs(textWidth - remainWidth) > 20) {
                    // 如果大于当前remainWidth,不断减小fontSize
                    float baseSize = paint.getTextSize();
                    float max_size = DensityUtil.dip2px( MAX_TEXT_SIZE);
                    float min_size = DensityUtil.dip2px( MIN_TEXT_SIZE);
                    float scantime=1;
                    if (textWidth > remainWidth) {

                        while (textWidth > remainWidth && baseSize > min_size) {
                            paint.setTextSize(baseSize-=scantime);
                            textWidth = (int) paint.measureText(text.toString());
                        }
                    } else if (textWidth < remainWidth) {

                        while (textWidth < remainWidth && baseSize < max_size) {
                            paint.setTextSize(baseSize+=scantime);
                            textWidth = (int) paint.measureText(text.toString());
                        }
                    }

                }

                setText(text);

            } else {
                super.onDraw(canvas);
            }
        }
    }

}
