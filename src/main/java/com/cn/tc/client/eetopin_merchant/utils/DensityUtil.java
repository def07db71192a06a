package com.cn.tc.client.eetopin_merchant.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px with the screen density taken from init(context); before init, the system density.
 */
public class DensityUtil {

	private static DensityUtil instance;
	private float density = Resources.getSystem().getDisplayMetrics().density;

	public static synchronized DensityUtil getInstance() {
		if (instance == null) {
			instance = new DensityUtil();
		}
		return instance;
	}

	public void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}

	public int dpToPx(float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel instead of truncating: 10 dp at
		// density 2.75 gives 27.5 + 0.5, which becomes 28.
		return (int) (dp * density + 0.5f);
	}
}
