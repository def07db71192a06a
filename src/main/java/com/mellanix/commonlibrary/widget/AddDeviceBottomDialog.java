/*
 * A full-width bottom dialog, 350 dp tall, whose content is an AddDeviceSelector built from an
 * optional list of RoomEquipmentBean. Every constructor runs init, which creates the selector and
 * sizes the window. The other instance methods forward listeners, colours, text size and the
 * selected item to that selector. Only the list constructor supplies data, and the others leave
 * the list null.
 */
package com.mellanix.commonlibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.mellanix.commonlibrary.R;
import com.mellanix.commonlibrary.bean.RoomEquipmentBean;
import com.mellanix.commonlibrary.interfaces.OnAddDeviceSelectedListener;

import java.util.List;

public class AddDeviceBottomDialog extends Dialog {
    private AddDeviceSelector selector;
    private List<RoomEquipmentBean> nameList;

    public AddDeviceBottomDialog(Context context,List<RoomEquipmentBean> nameList) {
        super(context,R.style.bottom_dialog);
        // This assignment must come before init, because init builds the selector from nameList.
        this.nameList = nameList;
        init(context);
    }

    public AddDeviceBottomDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public AddDeviceBottomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        selector = new AddDeviceSelector(context,nameList);
        setContentView(selector.getView());
        Window window = this.getWindow();
        // Width and height are edited on the window's params and applied with setAttributes, and
        // gravity then pins the dialog to the bottom.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = dp2px(context, 350);
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM); // 显示在底部

    }

    /**
     * Replaces the selector's listener, the same step the static show performs at creation.
     */
    public void setOnNameSelectedListener(OnAddDeviceSelectedListener onDeviceSelectedListener) {
        this.selector.setOnDeviceSelectedListener(onDeviceSelectedListener);
    }

    public static AddDeviceBottomDialog show(Context context) {
        // Shows the dialog with no selection listener.
        return show(context, null);
    }

    public static AddDeviceBottomDialog show(Context context, OnAddDeviceSelectedListener onDeviceSelectedListener) {
        // Uses the theme constructor, so the selector gets no item list. The listener is attached
        // before the dialog appears.
        AddDeviceBottomDialog dialog = new AddDeviceBottomDialog(context, R.style.bottom_dialog);
        dialog.selector.setOnDeviceSelectedListener(onDeviceSelectedListener);
        dialog.show();
        return dialog;
    }

    public void setDialogDismisListener(AddDeviceSelector.OnDialogCloseListener dialogDismisListener){
        selector.setOnDialogCloseListener(dialogDismisListener);
    }

    public void setTextSelectedColor(int color) {
        selector.setTextSelectedColor(color);
    }

    public void setTextUnSelectedColor(int color) {
        selector.setTextUnSelectedColor(color);
    }

    public void setTextSize(float size) {
        selector.setTextSize(size);
    }

    public void setBackgroundColor(int color) {
        selector.setBackgroundColor(color);
    }

    public void setIndicatorBackgroundColor(int color) {
        selector.setIndicatorBackgroundColor(color);
    }

    public void setIndicatorBackgroundColor(String color) {
        selector.setIndicatorBackgroundColor(color);
    }

    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Rounds up: 350 dp at density 2.75 is 962.5, giving 963 px.
        return (int) Math.ceil((dp * scale));
    }
    public void setSelectedItem(RoomEquipmentBean item) {
        selector.setSelectedItem(item);
    }
}
