/*
 * Animates a PointF along a quadratic Bezier curve from the start value to the end value, pulled
 * toward a fixed control point. The same PointF instance is returned on every call, so a caller
 * that keeps a result must copy it.
 */
package com.mellanix.commonlibrary.widget;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class PointFTypeEvaluator implements TypeEvaluator<PointF> {
    PointF mPointF = new PointF();
    PointF control;
    public PointFTypeEvaluator(PointF control) {
        this.control = control;
    }
    @Override
    public PointF evaluate(float fraction, PointF startValue, PointF endValue) {

        // At fraction 0.5 with x values 0, 100 and 200 for start, control and end, x is 0.25·0 +
        // 0.5·100 + 0.25·200 = 100.
        return getBezierPoint(startValue,endValue,control,fraction);
    }
    // quadratic Bezier curve: p0 start, p1 control, p2 end
    private PointF getBezierPoint(PointF p0 , PointF p2 ,PointF p1,float t) {
        mPointF.x = (1-t)*(1-t)*p0.x + 2*t*(1-t)*p1.x + t*t*p2.x ;
        mPointF.y = (1-t)*(1-t)*p0.y + 2*t*(1-t)*p1.y + t*t*p2.y ;
        return mPointF;
    }

}
