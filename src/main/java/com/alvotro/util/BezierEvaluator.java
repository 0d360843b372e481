/*
 * Maps an animation fraction to a point on a cubic Bezier curve running from the start value
 * through two fixed control points to the end value, for use as an animator's TypeEvaluator.
 */
package com.alvotro.util;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

/**
 * 自定义动画估值器（三阶贝塞尔曲线）
 */
public class BezierEvaluator implements TypeEvaluator<PointF> {

    PointF mPointF1;
    PointF mPointF2;

    /**
     * 构造函数
     * @param pointF1 第一个控制点
     * @param pointF2 第二个控制点
     */
    public BezierEvaluator(PointF pointF1,PointF pointF2){
        this.mPointF1 = pointF1;
        this.mPointF2 = pointF2;
    }

    @Override
    public PointF evaluate(float fraction, PointF startValue,
                           PointF endValue) {
        // A new PointF per call, so the evaluator keeps no reference to any point it returns.
        PointF pointF = new PointF();
        //三阶贝塞尔曲线方程
        pointF.x = startValue.x*(1-fraction)*(1-fraction)*(1-fraction)
                +3*mPointF1.x*fraction*(1-fraction)*(1-fraction)
                +3*mPointF2.x*fraction*fraction*(1-fraction)
                +endValue.x*fraction*fraction*fraction;
        // At fraction 0.5 the four weights are 1/8, 3/8, 3/8 and 1/8; for y values 0, 0, 100, 100
        // that gives 37.5 + 12.5 = 50.
        pointF.y = startValue.y*(1-fraction)*(1-fraction)*(1-fraction)
                +3*mPointF1.y*fraction*(1-fraction)*(1-fraction)
                +3*mPointF2.y*fraction*fraction*(1-fraction)
                +endValue.y*fraction*fraction*fraction;
        return pointF;
    }
}
