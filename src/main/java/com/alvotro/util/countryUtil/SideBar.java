/*
 * Draws the 27 labels in equal bands from top to bottom and maps the vertical touch position to a
 * label. While the finger moves, each newly reached label is reported to the listener once and
 * shown in the optional TextView. Lifting or cancelling clears the highlight and hides that
 * TextView. choose is shared by onDraw and onTouchEvent, and every touch event triggers a redraw.
 */
package com.alvotro.util.countryUtil;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条: A to Z and "#" down the right edge of the country list. Touching a letter reports it
 * to the listener and shows it in the dialog TextView while the finger is down.
 */
public class SideBar extends View {

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }

    private OnTouchingLetterChangedListener listener;
    private TextView mTextDialog;
    /**
     * -1 means no label is highlighted; any other value is an index into LETTERS.
     */
    private int choose = -1;
    private Paint paint = new Paint();

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        this.mTextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // Integer division gives each label height/27 pixels; for example, 540 px gives 20 px per
        // label. Leftover pixels stay empty at the bottom.
        int singleHeight = height / LETTERS.length;
        paint.setAntiAlias(true);
        // Text is 70% of the band height, which leaves a gap between labels.
        paint.setTextSize(singleHeight * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.BLUE : Color.GRAY);
            float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
            // The baseline sits at the bottom of band i; with 20 px bands, "B" is drawn at y 40.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Maps y to an index in proportion; for example, y 300 on a 540 px view gives 15, which is
        // "P". Values outside 0..26 are ignored below.
        int c = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // Only a change of label notifies, so holding a finger on one label fires once.
                if (c != choose && c >= 0 && c < LETTERS.length) {
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[c]);
                    }
                    if (mTextDialog != null) {
                        mTextDialog.setText(LETTERS[c]);
                        mTextDialog.setVisibility(View.VISIBLE);
                    }
                    choose = c;
                }
                break;
        }
        invalidate();
        // Returning true consumes the whole gesture, so move and up events keep arriving.
        return true;
    }
}
