/*
 * Settings-style row that inflates a title, an optional left image, an arrow and a bottom divider
 * into itself, then applies XML attributes to them. init runs initView, initAttrs and initData in
 * that order, because initData needs both the child views and the attribute values.
 */
package com.mellanix.commonlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mellanix.commonlibrary.R;
import com.mellanix.commonlibrary.utils.ScreenUtils;

public class TcFrameLayout extends FrameLayout {

    private View mLinearLayout;
    private TextView tvTitle;
    private String title;
    private ImageView ivImg,ivArr,line;

    private Drawable drawableLeft;
    private Drawable drawableright;

    private int lineColor;
    private int lineMarginLeft,lineMarginRight;
    private LinearLayout rlItem;
    private boolean lineVisible;//是否显示底部分隔线


    public TcFrameLayout(@NonNull Context context) {
        super(context);
    }

    public TcFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public TcFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        initView(context);
        initAttrs(context,attrs);
        initData(context);

    }

    private void initData(Context context) {
        tvTitle.setText(title);

        // Without drawable_left the image is removed from the layout rather than left blank.
        if(drawableLeft == null){
            ivImg.setVisibility(GONE);
        }else{
            ivImg.setImageDrawable(drawableLeft);
        }

        // Copies the divider's existing width and height into LinearLayout params so only its
        // horizontal margins change.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(line.getLayoutParams());
        params.setMargins(lineMarginLeft,0,lineMarginRight,0);
        line.setLayoutParams(params);
        // The divider shows by default; line_visible false removes it.
        line.setVisibility(lineVisible?VISIBLE:GONE);

    }

    private void initView(Context context) {
        //先加载布局
        mLinearLayout = LayoutInflater.from(context).inflate(R.layout.item_framelayout, null);
        rlItem = (LinearLayout) mLinearLayout.findViewById(R.id.rl_item);

        tvTitle = (TextView) mLinearLayout.findViewById(R.id.tv_title);
        ivImg = (ImageView) mLinearLayout.findViewById(R.id.iv_img);
        ivArr = (ImageView) mLinearLayout.findViewById(R.id.iv_arr);
        line = (ImageView) mLinearLayout.findViewById(R.id.line);

        addView(mLinearLayout);
    }

    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray attr =
                context.obtainStyledAttributes(attrs,R.styleable.TcFrameLayout);
        title = attr.getString(R.styleable.TcFrameLayout_TcFrameLayout_title);
        drawableLeft =  attr.getDrawable(R.styleable.TcFrameLayout_drawable_left);
        drawableright =  attr.getDrawable(R.styleable.TcFrameLayout_drawable_right);

        lineColor = attr.getColor(R.styleable.TcFrameLayout_line_color, getResources().getColor(R.color.color_EBEBED));
        // Both divider margins default to 16dp converted through ScreenUtils.dp2px when the
        // attribute is absent.
        lineMarginLeft = attr.getDimensionPixelOffset(R.styleable.TcFrameLayout_line_marginleft, ScreenUtils.dp2px(context,16.0f));
        lineMarginRight = attr.getDimensionPixelOffset(R.styleable.TcFrameLayout_line_marginright, ScreenUtils.dp2px(context,16.0f));
        lineVisible = attr.getBoolean(R.styleable.TcFrameLayout_line_visible,true);

         attr.recycle();
    }

}
