/*
 * Lays out a grid of image URLs in a GridView of one to three columns. The constructor picks the
 * column count from the number of images, sets 5dp spacing and sizes the GridView itself. getView
 * sizes each square cell from the grid's measured width and starts loading its image. A shared
 * listener fades each image in on its first successful load.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.utils.DisplayUtil;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 9方格图片载入适配器
 * 
 */
public class Grid9Adapter extends BaseAdapter {

	/**
	 * Each adapter has its own listener, but the record of already shown URIs it checks is static
	 * and shared.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	LayoutInflater inflater;
	RelativeLayout.LayoutParams gridLayoutParams;
	private Context context;
	private String[] mImage;
	int column = 1;
	int screenW;
	int itemtW;
	GridView mGridView;
	String action;

	public Grid9Adapter(Context context, String[] mImage, GridView mGridView, String action) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.mImage = mImage;
		this.action = action;
		this.mGridView = mGridView;
		screenW = getScreenWidth(context);
		itemtW = (int) screenW / (3);
		// getClum maps counts to columns: 1 to 3 images give that many columns, 4 gives 2 for a
		// two-by-two block, and 5 or more give 3.
		column = getClum(mImage.length);
		mGridView.setNumColumns(column);
		// The cast requires the GridView's parent to be a RelativeLayout; with any other parent it
		// throws ClassCastException.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mGridView.getLayoutParams();
		if (screenW <= 540) {
			mGridView.setHorizontalSpacing(DisplayUtil.getInstance().dip2px(5));
			mGridView.setVerticalSpacing(DisplayUtil.getInstance().dip2px(5));
		} else {
			mGridView.setHorizontalSpacing(DisplayUtil.getInstance().dip2px(5));
			mGridView.setVerticalSpacing(DisplayUtil.getInstance().dip2px(5));
		}
		// A single image gets a grid three quarters of the screen wide and high; any other count
		// gets a full-width square.
		if (mImage.length == 1) {

			lp.width = screenW * 3 / 4;
			lp.height = screenW * 3 / 4;
		} else {
			lp.width = screenW;
			lp.height = screenW;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_9_item_layout, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.ItemImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (mImage.length > 0) {
			holder.icon.setBackgroundResource(R.drawable.chat_default_img);

			String url = mImage[position];
			UniversalImageLoader.getInstance().displayImage(url, holder.icon, animateFirstListener);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
			// Before the first layout pass the measured width is 0, so the screen width is used
			// instead.
			int width = mGridView.getMeasuredWidth();
			width = width <= 0 ? screenW : width;
			if (column == 1 && mImage.length == 1) {
				lp.width = width;
				lp.height = width;
			} else if (column == 1 && mImage.length > 1) {
				lp.width = width * 3 / 4;
				lp.height = width * 3 / 4;
			} else if (column == 2) {
				lp.width = (width - DisplayUtil.getInstance().dip2px(5)) / 2;
				lp.height = (width - DisplayUtil.getInstance().dip2px(5)) / 2;
			} else {
				lp.width = (width - DisplayUtil.getInstance().dip2px(10)) / 3;
				lp.height = (width - DisplayUtil.getInstance().dip2px(10)) / 3;
			}
		}
		return convertView;
	}

	@Override
	public final int getCount() {
		return mImage.length;
	}

	@Override
	public final Object getItem(int position) {
		return mImage[position];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * 获取屏幕宽度
	 */
	public static int getScreenWidth(Context context) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// 获取屏幕信息
		return dm.widthPixels;
	}

	class ViewHolder {
		ImageView icon;
	}

	// 计算列数
	private int getClum(int n) {

		int Result = 0;

		if (n <= 3) {
			Result = n;
		} else if (n == 4) {
			Result = 2;
		} else if (n > 3) {
			Result = 3;
		}
		return Result;
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the fade-in runs once per URI across all adapters in the
		 * process; entries are never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
