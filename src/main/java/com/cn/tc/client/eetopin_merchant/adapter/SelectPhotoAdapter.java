/*
 * Shows selectable photos from the items held by BaseListAdapter, each with a thumbnail and a
 * selected or unselected marker driven by ImageItem.isSelected. Thumbnails load through
 * ImageLoaderHelper and fade in the first time this class sees each URI.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SelectPhotoAdapter extends BaseListAdapter<ImageItem> {

	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayListener = new FadeInImageListener();

	class SelectViewHolder {

		private ImageView photoView;
		private ImageView iconView;
	}

	public SelectPhotoAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SelectViewHolder holder = null;
		ImageItem item = items.get(position);
		if (view == null) {
			holder = new SelectViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.photos_select_item_layout, null);
			holder.photoView = (ImageView) view.findViewById(R.id.photos_select_item_photo);
			holder.iconView = (ImageView) view.findViewById(R.id.photos_select_item_icon);
			view.setTag(holder);
		} else {
			holder = (SelectViewHolder) view.getTag();
		}

		String imagePath = item.imagePath;

		// The not-found image is set before loading so a recycled cell does not keep showing the
		// previous photo while the new one loads.
		holder.photoView.setImageResource(R.drawable.img_no_found);
		ImageLoaderHelper.getInstance().display(imagePath,
				holder.photoView, displayListener);

		// Both branches set the icon, so a recycled cell always reflects this item's selection.
		if (item.isSelected) {
			holder.iconView.setImageResource(R.drawable.icon_img_selected);
		}else{
			holder.iconView.setImageResource(R.drawable.icon_img_unselected);
		}

		return view;
	}

	private static class FadeInImageListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

		/**
		 * Separate from ReleasePhotoAdapter's set: a URI that already faded in there still fades
		 * in once here.
		 */
		static final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(
							imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}
	}
}
