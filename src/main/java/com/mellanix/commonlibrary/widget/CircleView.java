/*
 * Draws a spinning 200-degree arc. A repeating ValueAnimator runs from 0 to 1 each second, each
 * frame sets the start angle to that value times 360 and invalidates, and onDraw paints the arc
 * from that angle. The arc fits a square the size of the smaller measured side, inset by 3dp, and
 * the animator stops on detach and restarts on reattach if it was running.
 */
package com.mellanix.commonlibrary.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.mellanix.commonlibrary.utils.ScreenUtils;

public class CircleView extends View {

    private Paint mPaint;
    private float mWidth = 0;

    private int padding;

    private float startAngle = 0;
    private int color = Color.WHITE;
    private Context context;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint(context);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The smaller side keeps the arc circular; a 40x60 view gives mWidth 40.
        if (getMeasuredWidth() > getMeasuredHeight() ) {
            mWidth = getMeasuredHeight();
        } else {
            mWidth = getMeasuredWidth();
        }
        // The inset equals the stroke width, so the stroke, centred on the arc path, stays inside
        // the square.
        padding = ScreenUtils.dp2px(context,3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Set on every draw, so the colour from initPaint is replaced before anything is painted.
        mPaint.setColor(Color.parseColor("#1B88EE"));
        // Sweeps 200 degrees clockwise from startAngle; at animated value 0.25 the arc starts at
        // 90 and ends at 290.
        canvas.drawArc(new RectF( padding,  padding, mWidth-padding, mWidth-padding), startAngle, 200, false, mPaint);
    }

    private void initPaint(Context context) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(ScreenUtils.dp2px(context,3));
    }

    /**
     * 开启动画
     */
    public void startAnim(){
        // Stopping first means a repeated call replaces the old animator instead of leaving it
        // running alongside the new one.
        this.stopAnim();
        this.startViewAnim(0f, 1f, 1000);
    }

    /**
     * 停止动画
     */
    public void stopAnim(){
        if(valueAnimator!=null){
            this.clearAnimation();
            valueAnimator.setRepeatCount(1);
            valueAnimator.cancel();
            valueAnimator.end();
        }
    }

    private boolean resumeOnAttach = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (resumeOnAttach) {
            resumeOnAttach = false;
            this.startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Records whether it was spinning so onAttachedToWindow can restart it.
        resumeOnAttach = valueAnimator != null && valueAnimator.isRunning();
        this.stopAnim();
        super.onDetachedFromWindow();
    }

    ValueAnimator valueAnimator;
    private ValueAnimator startViewAnim(float start, float end, long time) {
        valueAnimator = ValueAnimator.ofFloat(start, end);
        valueAnimator.setDuration(time);
        valueAnimator.setInterpolator(new LinearInterpolator());
        // -1 is ValueAnimator.INFINITE, so it loops until stopAnim cancels it.
        valueAnimator.setRepeatCount(-1);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.addUpdateListener(animation -> {
            startAngle = (float) animation.getAnimatedValue()*360;
            invalidate();
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }
        });
        if (!valueAnimator.isRunning()) {
            valueAnimator.start();
        }
        return valueAnimator;
    }
}
