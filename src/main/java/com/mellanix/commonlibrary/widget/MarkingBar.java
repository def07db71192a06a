/*
 * Draws a row of star images, fills them up to a mark, and lets touches set that mark. Layout
 * attributes give size, spacing, images, step mode and the initial and minimum marks. setStarMark
 * rounds each incoming value by stepType, raises it to minMark and notifies the listener. onDraw
 * paints the fill through a shader built from the fill image, and touch handling turns the x
 * position into a mark passed to setStarMark.
 */
package com.mellanix.commonlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellanix.commonlibrary.R;

public class MarkingBar extends View {

    private OnStarChangeListener onStarChangeListener;
    private int starDistance = 0;
    private int starSize;
    private int starCount = 5;
    private float starMark = 0;
    private int stepType = 1;
    private Drawable starEmptyDrawable;
    private Bitmap starFillBitmap;
    private Paint paint;
    private boolean canClick = true;
    private float minMark = 0;

    public MarkingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MarkingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setClickable(true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarkingBar);
        starDistance = (int) typedArray.getDimension(R.styleable.MarkingBar_starDistance, 0);
        // The default 20 is in pixels, since getDimension returns its default unconverted.
        starSize = (int) typedArray.getDimension(R.styleable.MarkingBar_starSize, 20);
        starCount = typedArray.getInteger(R.styleable.MarkingBar_starCount, 5);
        starEmptyDrawable = typedArray.getDrawable(R.styleable.MarkingBar_starEmpty);
        // starSize must be read before this call because the bitmap is sized from it. A missing
        // starFill leaves the bitmap null, and no BitmapShader is set below.
        starFillBitmap = drawableToBitmap(typedArray.getDrawable(R.styleable.MarkingBar_starFill));
        stepType = typedArray.getInteger(R.styleable.MarkingBar_starStep, 1);
        // Unless defaultMark is given the bar starts full at 5, and this value bypasses
        // setStarMark's rounding and minMark clamp.
        starMark = typedArray.getFloat(R.styleable.MarkingBar_defaultMark, 5);
        minMark = typedArray.getFloat(R.styleable.MarkingBar_minMark, 0);
        typedArray.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        if (starFillBitmap != null) {
            // BitmapShader maps the fill bitmap from the canvas's local origin, so onDraw
            // translates the canvas for each star instead of offsetting the rectangle. CLAMP
            // repeats edge pixels beyond the starSize square.
            paint.setShader(new BitmapShader(starFillBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public boolean isCanClick() {
        return canClick;
    }

    /**
     * 这里是快速设置好步长的方式
     *
     * @param stepType
     */
    public void setStepType(int stepType) {
        this.stepType = stepType;
    }

    /**
     * 用于设置当前的分数多少
     *
     * @param starMark
     */
    public void setStarMark(float starMark) {
        // stepType 1 rounds up to the next half: 2.0 stays 2, 2.3 and 2.5 give 2.5, and 2.7 gives
        // 3. stepType 2 rounds up to a whole star, so 2.1 gives 3. Any other value rounds to one
        // decimal: 2.34 gives 2.3 and 2.36 gives 2.4.
        switch (stepType) {
            case 1:
                int t1 = (int) starMark;
                float t2 = starMark - t1;
                if (t2 == 0) {
                    this.starMark = t1 + 0;
                } else if (t2 < 0.5 && t2 > 0) {
                    this.starMark = t1 + 0.5f;
                } else if (t2 == 0.5) {
                    this.starMark = t1 + 0.5f;
                } else {
                    this.starMark = t1 + 1;
                }
                break;
            case 2:
                this.starMark = (int) Math.ceil(starMark);
                break;
            default:
                this.starMark = 1.0f * Math.round(starMark * 10) / 10;
                break;

        }
        // The minimum applies only when it is positive, so with minMark 0 a mark of 0 is kept. The
        // listener hears every call, even when the mark is unchanged.
        if (minMark > 0 && this.starMark < minMark) {
            this.starMark = minMark;
        }
        if (null != onStarChangeListener) {
            onStarChangeListener.onStarChange(this.starMark);
        }
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }


    public void setOnStarChangeListener(OnStarChangeListener mOnStarChangeListener) {
        this.onStarChangeListener = mOnStarChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored: 5 stars of 20 px with 4 px spacing measure 5*20 + 4*4 =
        // 116 by 20.
        setMeasuredDimension(starSize * starCount + starDistance * (starCount - 1), starSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, not even the empty stars, unless both images were supplied.
        if (startFillNull()) {
            return;
        }
        for (int i = 0; i < starCount; i++) {
            starEmptyDrawable.setBounds((starDistance + starSize) * i, 0, (starDistance + starSize) * (i) + starSize, starSize);
            starEmptyDrawable.draw(canvas);
        }

        // Marks above 1 fill the first star, then translate one slot per further star. For 3.5 the
        // loop fills stars 1 and 2 (i < 2.5), and star 3 is filled to half its width. For a whole
        // 3 the loop fills stars 1 and 2 only. Marks of 1 or less fill that fraction of the first
        // star.
        if (starMark > 1) {
            canvas.drawRect(0, 0, starSize, starSize, paint);
            if (starMark - (int) starMark == 0) {
                for (int i = 1; i < starMark; i++) {
                    canvas.translate(starDistance + starSize, 0);
                    canvas.drawRect(0, 0, starSize, starSize, paint);
                }
            } else {
                for (int i = 1; i < starMark - 1; i++) {
                    canvas.translate(starDistance + starSize, 0);
                    canvas.drawRect(0, 0, starSize, starSize, paint);
                }
                canvas.translate(starDistance + starSize, 0);
                canvas.drawRect(0, 0, starSize * (1.0f * Math.round(10 * (starMark - (int) starMark)) / 10), starSize, paint);
            }
        } else {
            canvas.drawRect(0, 0, starMark * starSize, starSize, paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canClick) {
            return false;
        }
        int moveX = (int) event.getX();
        if (moveX < 0) {
            moveX = 0;
        }
        if (moveX > getMeasuredWidth()) {
            moveX = getMeasuredWidth();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Each mark unit spans one star slot including spacing: with width 116 and 5 stars
                // it is 23.2 px, so x = 58 gives 2.5 before rounding. Because x is clamped, the
                // raw value stays between 0 and starCount.
                setStarMark(1.0f * moveX / (1.0f * getMeasuredWidth() / starCount));
                break;
            case MotionEvent.ACTION_DOWN:
                setStarMark(1.0f * moveX / (1.0f * getMeasuredWidth() / starCount));
            // ACTION_UP and other actions leave the mark unchanged.
            default:
                break;
        }
        invalidate();
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (canClick) {
            // While clickable, the parent is asked not to intercept, so a scrolling container
            // cannot take over a drag. onTouchEvent is then called directly, bypassing any
            // OnTouchListener.
            getParent().requestDisallowInterceptTouchEvent(true);
            onTouchEvent(event);
            return true;
        } else {
            return super.dispatchTouchEvent(event);
        }
    }

    private boolean startFillNull() {
        return starFillBitmap == null || starEmptyDrawable == null;
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // The bitmap is always a starSize square, whatever the drawable's own size.
        Bitmap bitmap = Bitmap.createBitmap(starSize, starSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, starSize, starSize);
        drawable.draw(canvas);
        return bitmap;
    }

    public interface OnStarChangeListener {
        void onStarChange(float mark);
    }

}
