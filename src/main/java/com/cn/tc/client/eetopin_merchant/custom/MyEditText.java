package com.cn.tc.client.eetopin_merchant.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text box of the release screen; a plain EditText that layouts name by this class.
 */
public class MyEditText extends EditText {

	/**
	 * Adds nothing to EditText; the three constructors let layouts inflate it with or without a
	 * style.
	 */
	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
