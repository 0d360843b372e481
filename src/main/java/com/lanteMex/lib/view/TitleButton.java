package com.lanteMex.lib.view;

import android.widget.LinearLayout;

import com.lanteMex.lib.R;

import java.io.Serializable;

/**
 * 标题栏上的按钮的参数,意义详见构造函数注释.
 *
 */
public class TitleButton implements Serializable {

    private static final long serialVersionUID = 1L;

    public int tagId;

    public int resId;
    public String title;
    public int type;
    public LinearLayout.LayoutParams param;

    /**
     * default TitleButton with resId-invalidResId,title and param is null;
     * @param tagId
     */
    public TitleButton(int tagId){
        // Uses R.id.invalidResId, so a title bar shows no icon for this button.
        this(tagId,R.id.invalidResId,null,null);
    }

    /**
     * default TitleButton with title is null;
     * @param tagId
     * @param resId
     * @param param
     */
    public TitleButton(int tagId,int resId,LinearLayout.LayoutParams param){
        this(tagId,resId,null,param);
    }

    /**
     *
     * @param tagId 标志
     * @param resId resource id for button
     * @param title button text,可空
     * @param param 可空
     */
    public TitleButton(int tagId, int resId, String title, LinearLayout.LayoutParams param) {
        this.tagId = tagId;
        this.resId = resId;
        this.title = title;
        this.param = param;
    }

}
