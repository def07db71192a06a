/*
 * Base for screens with a shared title bar. Once the layout is set, onStart finds the bar, wires
 * both buttons to this activity's onClick, sets the title from getTitleText and lets the subclass
 * adjust the buttons. Clicks are then routed to onTitleLeftClick or onTitleRightClick.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;

public abstract class TitleBarActivity extends BaseActivity implements View.OnClickListener {
    protected ImageView leftButton, rightButton;
    protected TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected abstract void setupTitleButtons(ImageView leftButton, ImageView rightButton);

    protected abstract void onTitleLeftClick();


    protected abstract void onTitleRightClick();

    protected abstract String getTitleText();

    @Override
    protected void onStart() {
        super.onStart();
        // Run in onStart rather than onCreate so subclasses have already called setContentView; it
        // runs again on every start.
        initTitleBar();
    }
    protected void initTitleBar() {
        View titleBar = findViewById(R.id.title_bar);
        // Layouts without a title_bar view skip setup, leaving the button and title fields null
        // and the subclass hooks uncalled.
        if (titleBar == null) {
            return;
        }
        leftButton = (ImageView) titleBar.findViewById(R.id.title_btn_left);
        rightButton = (ImageView) titleBar.findViewById(R.id.title_btn_right);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleText = (TextView) titleBar.findViewById(R.id.title_text);
        titleText.setText(getTitleText());
        setupTitleButtons(leftButton, rightButton);
    }


    @Override
    public void onClick(View v) {
        // Only the two title buttons are routed; any other view id sent to this listener is
        // ignored.
        switch (v.getId()) {
            case R.id.title_btn_left:
                onTitleLeftClick();
                break;

            case R.id.title_btn_right:
                onTitleRightClick();

                break;
            default:
                break;
        }
    }

}
