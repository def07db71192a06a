/*
 * Title bar that inflates its layout into itself and configures it from XML attributes: title text
 * and colour, background colour, an optional left icon, and optional right text and icon. Parts
 * without a value are hidden; callers reach the child views or attach click handlers through the
 * getters and setters.
 */
package com.mellanix.commonlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellanix.commonlibrary.R;

public class TcBar extends RelativeLayout {
    private ImageView mLeftIv;// 左侧图片
    private TextView tvTitle;// 中心文字
    private TextView mRightTv;// 右侧文字
    private ImageView mRightIv;// 右侧图片
    private View mRoot;

    public TcBar(Context context) {
        this(context, null);
    }

    public TcBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TcBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Passing this as the root attaches the layout's views as children of the bar, so the
        // lookups below search the bar itself.
        View inflate = LayoutInflater.from(context).inflate(R.layout.view_topbar, this);
        mRoot = inflate.findViewById(R.id.root);
        mLeftIv = inflate.findViewById(R.id.iv_left);
        tvTitle = inflate.findViewById(R.id.tv_title);
        mRightTv = inflate.findViewById(R.id.tv_right);
        mRightIv = inflate.findViewById(R.id.iv_right);

        TypedArray tcBar = context.obtainStyledAttributes(attrs, R.styleable.TcBar);
        String title = tcBar.getString(R.styleable.TcBar_title);
        // The left icon defaults to back_arr, so it shows unless left_show is false.
        int left_icon = tcBar.getResourceId(R.styleable.TcBar_left_icon,
                R.drawable.back_arr);
        // -1 marks an unset right icon, which hides the right image below.
        int right_icon = tcBar.getResourceId(R.styleable.TcBar_right_icon, -1);
        // Without attributes the title is black on a white background.
        int titleColor = tcBar.getColor(R.styleable.TcBar_titleColor,
                Color.BLACK);
        int tc_bgcolor = tcBar.getColor(R.styleable.TcBar_bgColor,
                Color.WHITE);
        tvTitle.setTextColor(titleColor);
        mRoot.setBackgroundColor(tc_bgcolor);
        boolean left_show = tcBar.getBoolean(R.styleable.TcBar_left_show,
                true);
        String right_text = tcBar.getString(R.styleable.TcBar_right_text);
        tvTitle.setText(title);
        if (left_show) {
            mLeftIv.setVisibility(VISIBLE);
            mLeftIv.setImageResource(left_icon);
        } else {
            mLeftIv.setVisibility(GONE);
        }
        // Null or empty right_text hides the right text view instead of showing a blank one.
        if (TextUtils.isEmpty(right_text)) {
            mRightTv.setVisibility(GONE);
        } else {
            mRightTv.setVisibility(VISIBLE);
            mRightTv.setText(right_text);
        }
        if (right_icon == -1) {
            mRightIv.setVisibility(GONE);
        } else {
            mRightIv.setVisibility(VISIBLE);
            mRightIv.setImageResource(right_icon);
        }
    }

    public ImageView getLeftView() {
        return mLeftIv;
    }

    public TextView getRightView() {
        return mRightTv;
    }

    public ImageView getRightImgView() {
        return mRightIv;
    }

    public void setLeftImgClickListener(OnClickListener listener) {
        mLeftIv.setOnClickListener(listener);
    }

    public void setRightImgClickListener(OnClickListener listener) {
        mRightIv.setOnClickListener(listener);
    }

    public void setRightTextOnClickListener(OnClickListener listener) {
        mRightTv.setOnClickListener(listener);
    }
}
