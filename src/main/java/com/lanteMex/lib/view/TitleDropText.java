/*
 * Centres a title TextView with a drop arrow beside it, and scales the title font between 15 and
 * 22 dp so the text roughly fills the room left between the outer title bar views. Each measure
 * pass records the arrow width and then runs calcTextSize. That method acts only once the view has
 * a width, and only once until forceLayout clears the adjusted flag.
 */
package com.lanteMex.lib.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanteMex.lib.R;
import com.lanteMex.lib.util.DensityUtil;

/**
 * TitleDropText
 * 
 *
 */
public class TitleDropText extends LinearLayout {

    private TextView tv;
    private LinearLayout bg;
    /**
     * not null
     */
    private ImageView iv;
    /**
     * Copy of the title text taken at sizing time and written back after the font size is changed.
     */
    private CharSequence text = null;

    private static final float MAX_TEXT_SIZE = 22;
    private static final float MIN_TEXT_SIZE = 15;
    /** 最多显示的文字个数 */
    private static final int MAX_LENGTH = 10;

    /**
     * Measured arrow width plus 7 dp of spacing; it is taken out of the space the text may use.
     */
    private int ivWidth;

    /**
     * Keeps repeated measure passes from rescaling the font again; forceLayout resets it.
     */
    private boolean adjusted = false;

    public TitleDropText(Context context) {
        super(context);
        initViews(context);
    }

    public TitleDropText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {

        this.setGravity(Gravity.CENTER);

        tv = new TextView(context);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        tv.setId(R.id.title_text);
        // The length filter caps the shown title at MAX_LENGTH characters.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(MAX_LENGTH);
        tv.setFilters(filters);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(tv, lp);

        bg = new LinearLayout(context);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bg.setBackgroundResource(R.color.transparent);
        addView(bg, lp2);

        iv = new ImageView(context);
        iv.setId(R.id.title_drop_arrow);
        iv.setPadding(DensityUtil.dip2px( 5), DensityUtil.dip2px( 5), DensityUtil.dip2px( 5), DensityUtil.dip2px( 5));
        iv.setImageResource(R.drawable.drop_arrow);
        LayoutParams lp3 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bg.addView(iv, lp3);

    }

    @Override
    public void forceLayout() {
        adjusted = false;
        super.forceLayout();
    }

    private void calcTextSize() {
        int w = getWidth();
        if (w > 0 && !adjusted) {
            adjusted = true;
            int dw = DensityUtil.getWidth();
            // 整个屏幕宽度减去titlebar左右View的宽度
            int child1W = ((RelativeLayout)this.getParent()).getChildAt(0).getWidth();
            int child2W = dw - ((RelativeLayout)this.getParent()).getChildAt(1).getWidth();
            // 取两边宽度较大的值，作为真正可以显示的宽度，另一边进行居中
            int allWidth = (dw - child1W > child2W)? dw - child2W : child1W; // 一侧的，不含drop arrow
            allWidth = dw - allWidth * 2 - ivWidth;


            if (tv.getText() != null) {
                text = tv.getText();

                TextPaint paint = tv.getPaint();
                int textWidth = 0;
                // Longer text is measured on only its first MAX_LENGTH - 1 characters.
                if (text.length() > MAX_LENGTH) {
                    textWidth = (int) paint.measureText(text.subSequence(0, MAX_LENGTH - 1).toString());
                } else {
                    textWidth = (int) paint.measureText(text.toString());
                }
                // Widths within 20 px of the target are left as they are. Otherwise the font steps
                // by 1 px per measurement: it shrinks while too wide but not below 15 dp, or grows
                // while too narrow but not above 22 dp.
                if (Math.abs(textWidth - allWidth) > 20) {
                    // 如果大于当前allWidth,不断减小fontSize
                    float baseSize = paint.getTextSize();
                    float max_size = DensityUtil.dip2px(MAX_TEXT_SIZE);
                    float min_size = DensityUtil.dip2px(MIN_TEXT_SIZE);
                    float scantime=1;
                    if (textWidth > allWidth) {

                        while (textWidth > allWidth && baseSize > min_size) {
                            baseSize -= scantime;
                            paint.setTextSize(baseSize);
                            textWidth = (int) paint.measureText(text.toString());
                        }
                    } else if (textWidth < allWidth) {

                        while (textWidth < allWidth && baseSize < max_size) {
                            baseSize += scantime;
                            paint.setTextSize(baseSize);
                            textWidth = (int) paint.measureText(text.toString());
                        }
                    }

                }

                // Sets the text again after the size was written straight to the paint, so the
                // TextView lays out with the new size.
                tv.setText(text);
            }
        }
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Call super
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The arrow is nested inside the wrapper layout, so it is measured here directly to get
        // its width before calcTextSize uses ivWidth.
        this.measureChild(iv, widthMeasureSpec, heightMeasureSpec);
        ivWidth =  iv.getMeasuredWidth() + DensityUtil.dip2px(7);
        calcTextSize();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

}
