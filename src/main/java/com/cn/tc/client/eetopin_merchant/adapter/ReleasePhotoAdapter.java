/*
 * Backs a photo grid for composing a post, where each cell is either an ImageItem (a picked photo
 * or the add-photo tile) or an UploadBitmap (an upload in progress or finished). Items live in
 * displayItems, an Object list rebuilt from imageItems by the constructor and by setImageItems,
 * and getView picks the rendering by runtime type. Picked photos load asynchronously and fade in
 * only the first time each URI is shown.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.entity.UploadBitmap;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ReleasePhotoAdapter extends BaseAdapter {

	private ArrayList<String> paths = null;
	private ArrayList<UploadBitmap> uploadBitmaps = null;
	/**
	 * Mixed list read by getCount, getItem and getView; how each entry is drawn depends on its
	 * runtime type.
	 */
	private ArrayList<Object> displayItems = null;

	private ArrayList<ImageItem> imageItems = null;

	private Activity activity;
	private LayoutInflater inflater = null;

	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener displayListener = new FadeInImageListener();

	// ImageLoader
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private static class FadeInImageListener extends
			com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

		/**
		 * Static, so shared across all adapter instances: each URI fades in once, and later loads
		 * of it appear at once.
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
					// The 500 ms fade runs on first display only; rebinding a recycled cell to the
					// same URI skips the animation.
					com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(
							imageView, 500);
					loadedUrls.add(imageUri);
				}
			}
		}

	};

	public ReleasePhotoAdapter() {
	}

	public ReleasePhotoAdapter(Activity a, ArrayList<ImageItem> imageItems) {
		activity = a;
		// A null argument becomes an empty list, so imageItems and displayItems are non-null after
		// construction.
		this.imageItems = (imageItems == null ? new ArrayList<ImageItem>()
				: imageItems);
		this.displayItems = new ArrayList<Object>();
		displayItems.addAll(this.imageItems);
		inflater = LayoutInflater.from(activity);

		
	}
	
	public void setImageItems(ArrayList<ImageItem> imageItems) {
		this.imageItems = (imageItems == null ? new ArrayList<ImageItem>()
				: imageItems);
		
		// Reuses the display list if present; either way it ends up holding exactly the new
		// imageItems, in order.
		if(displayItems != null){
			displayItems.clear();
		}else{
			displayItems = new ArrayList<Object>();
		}
		
		displayItems.addAll(this.imageItems);
		
		notifyDataSetChanged();
	}

	public int getCount() {
		return displayItems.size();
	}

	public Object getItem(int position) {
		return displayItems.get(position);
	}

	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		PhotoViewHolder viewHolder = null;
		if (view == null) {
			viewHolder = new PhotoViewHolder();
			view = inflater.inflate(R.layout.release_photolist_item_layout,
					null);
			viewHolder.imageView = (ImageView) view
					.findViewById(R.id.release_photolist_item_imageview);
			viewHolder.progressBar = (ProgressBar) view
					.findViewById(R.id.release_photolist_item_ProgressBar);
			view.setTag(viewHolder);
		} else {
			viewHolder = (PhotoViewHolder) view.getTag();
		}

		Object object = displayItems.get(position);

		if (object instanceof UploadBitmap) {
			UploadBitmap bitmapS = (UploadBitmap) object;

			// While uploading, only the spinner shows; afterwards the bitmap is shown when
			// present, otherwise the view keeps its last image.
			if (bitmapS.isShowProgress()) {
				viewHolder.progressBar.setVisibility(View.VISIBLE);
				viewHolder.imageView.setVisibility(View.GONE);
			} else {
				viewHolder.progressBar.setVisibility(View.GONE);
				viewHolder.imageView.setVisibility(View.VISIBLE);

				if (bitmapS.getBitmap() != null) {
					viewHolder.imageView.setImageBitmap(bitmapS.getBitmap());
				}

			}
		} else if (object instanceof ImageItem) {
			ImageItem item = (ImageItem) object;
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.imageView.setVisibility(View.VISIBLE);

			// isAdd marks the add-photo tile, drawn from a local resource rather than loaded from
			// a path.
			if (item.isAdd) {
				viewHolder.imageView.setImageResource(R.drawable.icon_add_photo);
			} else {
				ImageLoaderHelper.getInstance().display(item.imagePath,
						viewHolder.imageView, displayListener);
			}
		}

		return view;
	}

	public final class PhotoViewHolder {
		public ImageView imageView;
		public ProgressBar progressBar;
	}

}
