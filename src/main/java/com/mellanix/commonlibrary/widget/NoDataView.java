/*
 * Draws an empty-state placeholder, made of an icon and a hint, from an inflated layout. Each
 * constructor passes into init, which looks up the two child views that every setter relies on.
 * The setters change the hint text, the icon, the icon's top margin and the text size, and a
 * change in visibility is passed down to the children.
 */
package com.mellanix.commonlibrary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellanix.commonlibrary.R;
import com.mellanix.commonlibrary.utils.ScreenUtils;

/**
 * 显示无数据图标的控件
 */

public class NoDataView extends LinearLayout {
    private Context context;
    private View rootView;
    private TextView tvHint;
    private ImageView ivIcon;

    public NoDataView(Context context) {
        super(context);
        init(context, null);
    }

    public NoDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public NoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // With a non-null root, inflate attaches the layout to this view and returns this view, so
        // rootView is the NoDataView itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_nodata, this);
        ivIcon = rootView.findViewById(R.id.iv_icon_success);
        tvHint = rootView.findViewById(R.id.tv_hint);
    }

    /**
     * 设置显示的View
     *
     * @param text
     * @param icon
     */
    public void setEmpty(String text, int icon) {
        // A null text leaves the current hint unchanged, but the icon is always replaced.
        if (text != null) {
            tvHint.setText(text);
        }
        ivIcon.setImageResource(icon);
    }

    public void setEmpty(int icon) {
        // Always overwrites the hint with a fixed default text.
        tvHint.setText("\u54ce\u5440\uff0c\u8fd9\u91cc\u7a7a\u7a7a\u7684");
        ivIcon.setImageResource(icon);
    }

    /**
     * 设置显示的View
     *
     * @param text
     */
    public void setText(String text) {
        if (text != null) {
            tvHint.setText(text);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Applies the same visibility to every direct child as well as to this layout.
        for (int i = 0; i != getChildCount(); ++i) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    /**
     * 描述：设置 margimTop.
     *
     * @param margimTop the margim top
     */
    public void setIconMarginTop(int margimTop) {
        // The cast requires the icon's layout params to be LinearLayout.LayoutParams, so the
        // icon's parent in the layout must be a LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ivIcon.getLayoutParams();
        // The value is taken in dp and converted to pixels, and any existing left, right and
        // bottom margins are reset to zero.
        linearParams.setMargins(0, ScreenUtils.dp2px(context, margimTop), 0, 0);
        ivIcon.setLayoutParams(linearParams);
    }

    /**
     * 设置TextView的text字体大小
     *
     * @param size
     */
    public void setTextSize(int size) {
        if (tvHint != null) {
            // The size is read in sp, so it scales with the user's font setting.
            tvHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        }
    }
}
