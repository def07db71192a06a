/*
 * Shows a new-version prompt that the user cannot close by pressing back or touching outside, and
 * passes each of its three buttons to a NewVersionCallback. The constructor stores its arguments
 * and then builds the view at once, so every field must be set before initView runs. Within this
 * class, only the cancel button dismisses the dialog; the start and problem buttons leave closing
 * to the callback.
 */
package com.mellanix.commonlibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mellanix.commonlibrary.R;

public class NewVersionDialog extends Dialog {
    private String message;
    private Context context;
    private NewVersionCallback callback;
    private int type;
    private String version;

    public NewVersionDialog(@NonNull Context context, String message, String version, int type, NewVersionCallback callback) {
        super(context, R.style.NewVersionDialog);
        this.context = context;
        this.message = message;
        this.type = type;
        this.callback = callback;
        this.version = version;
        initView();
    }

    private void initView() {
        // The layout is inflated with the application context and no parent, then set as the
        // dialog's content.
        View rootView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.new_version_dialog, null, false);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        TextView tv_content = rootView.findViewById(R.id.tv_content);
        // An empty or null message or version keeps the layout's own text.
        if (!TextUtils.isEmpty(message)) {
            tv_content.setText(message);
        }
        TextView tv_version = rootView.findViewById(R.id.tv_version);
        if (!TextUtils.isEmpty(version)) {
            tv_version.setText(version);
        }
        // A type of 1 hides cancel, which leaves no way to close the dialog from inside this
        // class.
        if (type == 1) {
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            // Dismisses before notifying, so the callback runs after the dialog has closed.
            dismiss();
            if (callback != null) {
                callback.onCancelClick();
            }
        });
        findViewById(R.id.tv_start).setOnClickListener(v -> {
            if (callback != null) {
                callback.onStartClick();
            }
        });
        findViewById(R.id.tv_problem).setOnClickListener(v -> {
            if (callback != null) {
                callback.onProblemClick();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //屏蔽物理返回键
    }

    public interface NewVersionCallback {
        void onCancelClick();

        void onStartClick();

        void onProblemClick();
    }
}
