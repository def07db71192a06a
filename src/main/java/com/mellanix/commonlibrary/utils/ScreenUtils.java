package com.mellanix.commonlibrary.utils;

import android.content.Context;

public class ScreenUtils {

	/** dp to pixels on this screen. */
	public static int dp2px(Context context, float dp) {
		// The + 0.5f rounds to nearest: 3 dp at density 1.5 is 4.5, giving 5 px, where truncation
		// alone would give 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
