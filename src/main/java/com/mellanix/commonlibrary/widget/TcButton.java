/*
 * Text button that enables itself only while every watched TextView holds non-blank text and a
 * non-empty image path is set. Each registered view gets one shared TextWatcher that re-runs the
 * check after every edit. The result is applied through init, which swaps between two background
 * resources along with the enabled state.
 */
package com.mellanix.commonlibrary.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.mellanix.commonlibrary.R;

import java.util.ArrayList;
import java.util.List;

public class TcButton extends AppCompatTextView {

    private int defaultBgRes;
    /**
     * The background used while the button is disabled.
     */
    private final int disabledBgRes;
    private String imagePath;
    /**
     * Views added by check calls; they accumulate across calls and are never removed.
     */
    private List<TextView> checkList  = new ArrayList<>();
    private boolean canPress;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkStatus();
        }
    };

    public TcButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray obtainAttr = getContext().obtainStyledAttributes(attrs,
                R.styleable.TcButton);
        this.defaultBgRes = obtainAttr.getResourceId(
                R.styleable.TcButton_BgResource, R.drawable.button_def_bg);
        this.disabledBgRes = obtainAttr.getResourceId(
                R.styleable.TcButton_EnableBgResource,
                R.drawable.button_noenable_bg);
        obtainAttr.recycle();
        // canPress is still false here, so the button starts disabled with the disabled
        // background.
        init(canPress);
    }

    public TcButton(Context context) {
        this(context, null);
    }

    public TcButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void check(TextView... textViews) {
        // Supplies a non-empty path so only the text fields decide the state.
        checkWithImagePath("imagePath", textViews);
    }

    public void checkWithImagePath(String imagePath, TextView... textViews) {
        this.imagePath = imagePath;
        for (TextView textView : textViews) {
            textView.addTextChangedListener(textWatcher);
            checkList.add(textView);
        }
        checkStatus();
    }

    private void checkStatus() {
        canPress = true;
        for (TextView textView : checkList) {
            // Whitespace-only text counts as empty: fields holding abc and two spaces leave the
            // button disabled.
            if (TextUtils.isEmpty(textView.getText().toString().trim())) {
                canPress = false;
                break;
            }
        }
        if (TextUtils.isEmpty(imagePath)) {
            canPress = false;
        }
        init(canPress);
    }

    /**
     * Public, so callers can force a state, but the next edit in a watched view recomputes it.
     */
    public void init(boolean canPress) {
        if (canPress) {
            setBackgroundResource(defaultBgRes);
            setEnabled(true);
        } else {
            setBackgroundResource(disabledBgRes);
            setEnabled(false);
        }
    }
}
