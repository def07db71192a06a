/*
 * Vertical letter index that draws one label per distinct first letter of the supplied contacts
 * and reports the label under the finger. setmSourceDatas builds the label array, onDraw lays
 * labels out in fixed rows starting at beginPosition, and dispatchTouchEvent maps a touch's y back
 * to a row with the same spacing and offset, so touches map against the offset from the latest
 * draw.
 */
package com.mellanix.commonlibrary.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mellanix.commonlibrary.bean.ContactBean;

import java.util.ArrayList;

public class SideBar extends View {

    private String[] mIndexer = new String[]{};
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private int curChoose = -1;
    private Paint mPaint;

    /**
     * Row height in pixels, shared by drawing and touch mapping; unlike the text size it is not
     * scaled by screen density.
     */
    private int sigleItemHight = 35;
    private int beginPosition = 0;
    private int height;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initData(canvas);
    }

    private void initData(Canvas canvas) {

        final float scale = getResources().getDisplayMetrics().density;
        int width = getWidth();
        height = getHeight();
        // Starts the labels a fifth of the spare height from the top: a 700-pixel view with 10
        // labels gives (700 - 350) / 5 = 70; more labels than fit make it negative.
        beginPosition = (getHeight() - mIndexer.length * sigleItemHight) / 5;
        /////绘制控件背景
        canvas.drawColor(Color.parseColor("#00000000"));
        mPaint = new Paint();

        for (int i = 0; i < mIndexer.length; i++) {
            mPaint.setTextSize(10 * scale);
            mPaint.setAntiAlias(true);
            //选中项高亮显示
            if (curChoose != -1 && i == curChoose) {

                mPaint.setColor(Color.parseColor("#FFFFFF"));

            } else {
                mPaint.setColor(Color.parseColor("#AAAAAA"));
            }
            float letterX = (width / 2.0f) - (mPaint.measureText(mIndexer[i]) / 2);
            // Baseline sits mid-row with integer halving: row 2 in the example above lands at 70 +
            // 70 + 17 = 157.
            float letterY = beginPosition + (i * sigleItemHight) + sigleItemHight / 2;
            canvas.drawText(mIndexer[i], letterX, letterY, mPaint);
            // Clears colour and size so each label gets its settings anew on the next iteration.
            mPaint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final float y = event.getY();
        final int oldChoose = curChoose;
        // Inverse of the row layout: with beginPosition 70, y = 140 gives (140 - 70) / 35 = 2. The
        // int cast truncates toward zero, so a touch up to one row above the labels still maps to
        // row 0.
        final int c = (int) ((y - beginPosition) / (sigleItemHight));
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                curChoose = -1;
                invalidate();
                break;
            default:
                // The callback fires only when the row changes, lies within the labels and a
                // listener is set; without a listener the highlight does not move either. Every
                // event is consumed by the return below.
                if (oldChoose != c) {
                    if (listener != null) {
                        if (c < mIndexer.length && c >= 0) {
                            //回调当前点击项的文字
                            listener.onTouchingLetterChanged(mIndexer[c]);
                            curChoose = c;
                            invalidate();
                        }
                    }
                }
                break;
        }
        return true;

    }

    /**
     * 触摸字母的点击事件监听接口
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * 设置相关数据
     *
     * @param mSourceDatas
     */
    public void setmSourceDatas(ArrayList<ContactBean> mSourceDatas) {
        // Null or empty input keeps the current labels; otherwise letters are kept in first-seen
        // order without duplicates, so A, A, C, A gives A, C.
        if (mSourceDatas == null || mSourceDatas.isEmpty()) {
            return;
        }
        ArrayList<String> indexList = new ArrayList<>();

        for (int i = 0; i < mSourceDatas.size(); i++) {
            String firstLetter = mSourceDatas.get(i).getFirstLetter();
            if (!indexList.contains(firstLetter)) {
                indexList.add(firstLetter);
            }
        }
        mIndexer = indexList.toArray(new String[indexList.size()]);
        invalidate();
    }

}
