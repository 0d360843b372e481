/*
 * Custom view that draws a rounded horizontal progress bar. A light track with rounded ends is
 * drawn first, then a blue fill whose length grows with flag (a percent from 0 to 100) and ends in
 * a rounded cap, then the percentage text at the right. All sizes are fractions of the measured
 * width, so the bar scales with the view. setFlag only stores the value, while setText also builds
 * the label and calls invalidate.
 */
package com.alvotro.vcloud.update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class MyProgressBar extends View {


    private Paint mPaint1;
    private Paint mPaint2;
    private String text;
    /**
     * Pads the label to a fixed width so it stays aligned: 5 gives "  5%", 42 gives " 42%", and
     * anything from 100 upward gives "100%". Negative values fall into the first branch.
     */
    public String setText(int flag){
        if (flag<=9){
            text = "  "+String.valueOf(flag)+"%";
        }else if (flag>=10&&flag<100){
            text = " "+String.valueOf(flag)+"%";
        }
        if (flag>=100){
            text = "100%";
        }
        this.flag=flag;
        invalidate();
        return text;
    }
    /**
     * Read by onDraw through getFlag for both the fill length and the label.
     */
    private int flag;//渐变bar的增长值
    public void setFlag(int flag){
        this.flag=flag;
    }
    public int getFlag(){
        return this.flag;
    }
    //计算进度条的增长宽度
    public float getIncrement(int flag){
        // The length of the track body is width*(1 - 1/10 - 2/15 - 2/15) = width*19/30, so at flag
        // 100 the fill ends exactly at the track's right edge. Example: width 300 gives
        // 100*300*19/3000 = 190, and 35 + 190 = 225, which is the track's right end.
        float i =(float) flag *getMeasuredWidth()*19/3000;
        return i;
    }
    public MyProgressBar(Context context) {
        this(context,null);
    }
    public MyProgressBar(Context context,AttributeSet attrs) {
        this(context,attrs,0);
    }
    public MyProgressBar(Context context,AttributeSet attrs,int defStyleAttr){
        super(context,attrs,defStyleAttr);
        initPaint();
        invalidate();
    }
    @Override
    protected synchronized void onDraw(Canvas canvas){
        super.onDraw(canvas);
        int width = getMeasuredWidth();//获取组件的宽
        int height = getMeasuredHeight();//获取组件的高

        //圆角半径
        float r = width/20f;
        float rectWidth1=width/15.0f;
        float rectWidth2=2f*width/15.0f;
        //绘制白色进度条
        canvas.drawRect(rectWidth1+r,height/2-r,width-r-rectWidth1-rectWidth2+1,height/2+r,mPaint1);
        RectF rectF0= new RectF(rectWidth1,height/2-r,rectWidth1+2*r,height/2+r);
        canvas.drawArc(rectF0,90,180,true,mPaint2);
        RectF rectF1= new RectF(width-rectWidth2-rectWidth1-2*r,height/2-r,width-rectWidth2-rectWidth1,height/2+r);
        // 新建一个RectF封装好圆角矩形
        canvas.drawArc(rectF1, 270, 180, true, mPaint1);

        //绘制蓝色进度条
        canvas.drawRect(rectWidth1+r-1,height/2-r,rectWidth1+r+getIncrement(getFlag())+1,height/2+r,mPaint2);
        RectF rectF3= new RectF(rectWidth1+getIncrement(getFlag()),height/2-r,rectWidth1+2*r+getIncrement(getFlag()),height/2+r);
        canvas.drawArc(rectF3,270,180,true,mPaint2);
        //绘制文字
        mPaint2.setTextSize(26);

        // The text begins where the right inset starts, and its baseline sits at 45/80 of the view
        // height.
        canvas.drawText(setText(getFlag()),width-rectWidth1-rectWidth2,height*45/80,mPaint2);
    }
    private void initPaint (){
        mPaint1 = new Paint();
        mPaint1.setAntiAlias(true);//抗锯齿
        mPaint1.setARGB(255, 213, 226, 231);

        mPaint2 = new Paint();
        mPaint2.setAntiAlias(true);//抗锯齿
        mPaint2.setARGB(255, 4, 116, 187);


    }
}
