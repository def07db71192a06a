/*
 * Wires a shared title bar once the view exists. If the layout has a title_bar, both title buttons
 * are routed to this fragment's onClick, the title comes from getTitleText and the subclass styles
 * the buttons in setupTitleButtons. Clicks then reach onLeftButtonClick or onRightButtonClick.
 */
package com.cn.tc.client.eetopin_merchant.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cn.tc.client.eetopin_merchant.R;

/**
 * 带标题栏的基方法类
 */
public abstract class TitleBarFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        initTitleBar(rootView);
    }

    protected void initTitleBar(View view) {
        View titleBar = view.findViewById(R.id.title_bar);
        // Layouts without title_bar are left alone. When it is present, the two button ids and
        // title_text must exist inside it, or the calls below throw.
        if (titleBar == null) {
            return;
        }

        ImageView leftButton = (ImageView) titleBar.findViewById(R.id.title_btn_left);
        ImageView rightButton = (ImageView) titleBar.findViewById(R.id.title_btn_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        ((TextView)titleBar.findViewById(R.id.title_text)).setText(getTitleText());

        setupTitleButtons(leftButton, rightButton);
    }

    @Override
    public void onClick(View v) {
        // Only the two title button ids are handled; other views that use this listener are
        // ignored here.
        switch (v.getId()){
            case R.id.title_btn_left:
                onLeftButtonClick();
                break;
            case R.id.title_btn_right:
                onRightButtonClick();
                break;
        }
    }

    /**
     * 实现类设置左右两个button的初始状态
     */
    protected abstract void setupTitleButtons(ImageView leftBtn, ImageView rightBtn);

    /**
     * 左侧按钮点击事件
     */
    protected abstract void onLeftButtonClick();

    /**
     * 右侧按钮点击事件
     */
    protected abstract void onRightButtonClick();

    /**
     * 获取标题
     */
    protected abstract String getTitleText();
}
