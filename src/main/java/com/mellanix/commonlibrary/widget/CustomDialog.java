/*
 * Builds a confirm dialog in code, with no layout file. Builder collects a title, a message and up
 * to two buttons. create stacks them in a vertical LinearLayout and puts the buttons side by side
 * in one bottom row, negative on the left. Each setter replaces the earlier value and returns the
 * builder, so calls can be chained.
 */
package com.mellanix.commonlibrary.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * A confirm dialog: title, message (its clickable spans work) and up to two coloured buttons.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private CharSequence title;
		private CharSequence message;
		private String negativeText;
		private String positiveText;
		/**
		 * 0 means no colour was given, so the button keeps the default TextView colour.
		 */
		private int negativeColor;
		private int positiveColor;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int titleId) {
			title = context.getText(titleId);
			return this;
		}

		public Builder setMessage(int messageId) {
			message = context.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setNegativeButton(String text, int colorRes, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeColor = colorRes;
			negativeListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, int colorRes, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveColor = colorRes;
			positiveListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// 16 dp in pixels, rounded down; on a density-3 screen this is 48 px. It pads the
			// layout's sides and top, and the message and buttons top and bottom.
			int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
			LinearLayout root = new LinearLayout(context);
			root.setOrientation(LinearLayout.VERTICAL);
			// The bottom padding is 0 so the button row sits on the dialog's lower edge.
			root.setPadding(pad, pad, pad, 0);
			if (title != null) {
				TextView titleView = new TextView(context);
				titleView.setText(title);
				titleView.setTextSize(17);
				titleView.setTypeface(Typeface.DEFAULT_BOLD);
				titleView.setGravity(Gravity.CENTER);
				root.addView(titleView);
			}
			if (message != null) {
				TextView messageView = new TextView(context);
				messageView.setText(message);
				messageView.setTextSize(15);
				messageView.setPadding(0, pad, 0, pad);
				// Without a movement method, ClickableSpans in the message would not react to
				// taps.
				messageView.setMovementMethod(LinkMovementMethod.getInstance());
				root.addView(messageView);
			}
			LinearLayout buttons = new LinearLayout(context);
			addButton(buttons, dialog, negativeText, negativeColor, negativeListener, DialogInterface.BUTTON_NEGATIVE, pad);
			addButton(buttons, dialog, positiveText, positiveColor, positiveListener, DialogInterface.BUTTON_POSITIVE, pad);
			root.addView(buttons);
			dialog.setContentView(root);
			return dialog;
		}

		private void addButton(LinearLayout buttons, final CustomDialog dialog, String text, int colorRes,
				final DialogInterface.OnClickListener listener, final int which, int pad) {
			// A button whose text was never set is not added, so a dialog can have two buttons,
			// one or none.
			if (text == null) {
				return;
			}
			TextView button = new TextView(context);
			button.setText(text);
			button.setTextSize(16);
			button.setGravity(Gravity.CENTER);
			button.setPadding(0, pad, 0, pad);
			if (colorRes != 0) {
				button.setTextColor(ContextCompat.getColor(context, colorRes));
			}
			// With a listener, closing is its job: it gets the dialog and BUTTON_NEGATIVE or
			// BUTTON_POSITIVE and must dismiss the dialog itself. With no listener, the tap only
			// dismisses.
			button.setOnClickListener(v -> {
				if (listener != null) {
					listener.onClick(dialog, which);
				} else {
					dialog.dismiss();
				}
			});
			// Width 0 with weight 1 splits the row evenly among the buttons that are present.
			buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
