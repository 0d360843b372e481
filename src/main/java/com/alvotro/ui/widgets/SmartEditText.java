/*
 * Adds no behaviour beyond EditText; its constructors only pass their arguments to the matching
 * EditText constructors, so it works both from XML and from code.
 */
package com.alvotro.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天、评论的输入框（表情面板 FaceRelativeLayout 往里插入表情）
 */
public class SmartEditText extends EditText {

    public SmartEditText(Context context) {
        super(context);
    }

    public SmartEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
