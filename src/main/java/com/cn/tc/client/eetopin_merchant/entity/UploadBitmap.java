/*
 * Mutable holder that pairs a Bitmap with two flags, showProgress and isAdd, through plain getters
 * and setters; no logic here ties the flags to the bitmap.
 */
package com.cn.tc.client.eetopin_merchant.entity;

import android.graphics.Bitmap;

public class UploadBitmap {
	private Bitmap bitmap;
	private boolean showProgress;
	private boolean isAdd;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isShowProgress() {
		return showProgress;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public boolean isAdd() {
		return isAdd;
	}

	public void setAdd(boolean isAdd) {
		this.isAdd = isAdd;
	}

}
