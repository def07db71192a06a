/*
 * Hosts a CommonSelector in a dialog pinned to the bottom of the screen, full width and 350dp
 * tall, and passes styling and callback setters straight through to it. The selector's close event
 * dismisses the dialog. setDialogDismisListener replaces that hook with one that dismisses and
 * then notifies the caller.
 */
package com.mellanix.commonlibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.mellanix.commonlibrary.R;
import com.mellanix.commonlibrary.interfaces.CommonBottomDialogCallbackListener;
import com.mellanix.commonlibrary.interfaces.CommonBottomDialogGetNextData;

import java.util.List;

public class CommonBottomDialog extends Dialog {

    private CommonSelector selector;

    public CommonBottomDialog(@NonNull Context context,@NonNull CommonBottomDialogGetNextData commonBottomDialogGetNextData,@NonNull List<String> optionItems) {
        super(context, R.style.bottom_dialog);
        init(context,commonBottomDialogGetNextData,optionItems);
    }

    private void init(Context context,CommonBottomDialogGetNextData commonBottomDialogGetNextData,List<String> optionItems) {

        selector = new CommonSelector(context,commonBottomDialogGetNextData,optionItems);

        // The selector's view becomes the dialog content before the window is sized.
        this.setContentView(selector.getView());

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Fixed height in pixels from dp2px; 350dp at density 2.75 is 962.5, rounded up to 963.
        lp.height = dp2px(context,350);
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);

        // Default close handling, in effect until setDialogDismisListener installs its own.
        selector.setOnDialogCloseListener(new CommonSelector.OnDialogCloseListener() {
            @Override
            public void dialogclose() {
                dismiss();
            }
        });

    }

    public void setTextSelectedColor(int resId) {
        selector.setTextSelectedColor(resId);
    }

    public void setTextUnSelectedColor(int resId) {
        selector.setTextUnSelectedColor(resId);
    }

    public void setTextSize(float size) {
        selector.setTextSize(size);
    }

    public void setBackgroundColor(int resId){
        selector.setBackgroundColor(resId);
    }

    public void setIndicatorBackgroundColor(int resId){
        selector.setIndicatorBackgroundColor(resId);
    }

    public void setIndicatorBackgroundColor(String color){
        selector.setIndicatorBackgroundColor(color);
    }

    public void setCallbackListener(CommonBottomDialogCallbackListener commonBottomDialogCallbackListener){
        selector.setCommonBottomDialogCallbackListener(commonBottomDialogCallbackListener);
    }

    public void setDialogDismisListener(CommonSelector.OnDialogCloseListener dialogDismisListener){
        // Dismisses before the caller's listener runs; passing null still keeps dismissal working.
        final CommonSelector.OnDialogCloseListener callerListener = dialogDismisListener;
        selector.setOnDialogCloseListener(new CommonSelector.OnDialogCloseListener() {
            @Override
            public void dialogclose() {
                dismiss();
                if (callerListener != null) {
                    callerListener.dialogclose();
                }
            }
        });
    }

    public int dp2px(Context context, float value) {
        int r;
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds up, so a fractional pixel becomes a whole one instead of being dropped.
        r = (int) Math.ceil((value * scale));
        return r;
    }
}
