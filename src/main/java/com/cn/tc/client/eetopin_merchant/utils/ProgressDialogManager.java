/*
 * Keeps at most one ProgressDialog per activity class, keyed by its simple name, plus a count of
 * show requests for that key. show(true) creates the dialog on demand, shows it and raises the
 * count. show(false) lowers the count, and only the last such call cancels the dialog and drops
 * both entries, so nested show and hide pairs balance. Before each call, entries whose owner
 * activity is finishing or destroyed are removed.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 按页面管理进度对话框，并记录每个页面的显示次数
 */
public class ProgressDialogManager {
    private static ProgressDialogManager instance;
    /**
     * Two live instances of the same activity class share one key, and so one dialog and one
     * count.
     */
    private HashMap<String, ProgressDialog> dialogs = new HashMap<>();
    private HashMap<String, Integer> dialogCounts = new HashMap<>();
    private String message = "正在处理中...";

    public static ProgressDialogManager getInstance() {
        if (instance == null) {
            instance = new ProgressDialogManager();
        }
        return instance;
    }

    public void show(Context context, boolean show) {
        show(context, show, false);
    }

    @SuppressLint("NewApi")
    public void show(Context context, boolean show, boolean cancelOnTouchOutside) {
        // Only Activity contexts get a dialog; anything else, including null, is ignored.
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        try {
            removeDestroyedDialogs();
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                // A finishing or destroyed activity turns the request into a hide, so no window is
                // added to it.
                show = false;
            }
            String name = context.getClass().getSimpleName();
            ProgressDialog dialog = dialogs.get(name);
            if (dialog == null && show) {
                dialog = new ProgressDialog(context);
                dialog.setMessage(message);
                dialog.setOwnerActivity(activity);
                // Applies the caller's choice for cancelling on outside touch.
                dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
                dialogs.put(name, dialog);
            }
            if (show) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                if (dialogCounts.get(name) == null) {
                    dialogCounts.put(name, 0);
                }
                // Example: two show(true) calls give a count of 2; the first show(false) lowers it
                // to 1 and leaves the dialog up, and the second cancels it.
                dialogCounts.put(name, dialogCounts.get(name) + 1);
            } else {
                if (null != dialogCounts.get(name)
                        && dialogCounts.get(name) > 1) {
                    dialogCounts.put(name, dialogCounts.get(name) - 1);
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    dialogs.remove(name);
                    dialogCounts.remove(name);
                }
            }
        } catch (Exception e) {
        }
    }

    @SuppressLint("NewApi")
    private void removeDestroyedDialogs() {
        Iterator<String> iterator = dialogs.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ProgressDialog dialog = dialogs.get(key);
            // The owner activity is set when the dialog is created, so entries of a dead activity
            // are removed by this check.
            Activity activity = dialog.getOwnerActivity();
            // Each dialog is created with setOwnerActivity, so a dead activity's entry is found
            // here and removed together with its count.
            if (activity != null && (activity.isDestroyed() || activity.isFinishing())) {
                iterator.remove();
                dialogCounts.remove(key);
            }
        }
    }
}
