/*
 * Supplies the photo rows shown while a post is being edited, from one of two sources: a list of
 * ImageItem entries, or a list of path strings followed by UploadBitmap entries, merged into
 * dataList in that order. Each refresh overload rebuilds dataList from the lists it receives,
 * treating null as empty, and then redraws. UploadBitmap rows show either a progress bar or their
 * bitmap. ImageItem rows show an add-photo icon or load their path through the image loader,
 * fading in the first time each URI finishes loading.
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
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 文件说明 : 发布动态时候编辑图片，显示已添加照片
 */
public class PhotoListAdapter extends BaseAdapter {
	private Activity context = null;
	private ArrayList<String> list = null;
	private ArrayList<UploadBitmap> bimapList = null;
	/**
	 * A flat list built from whichever source lists were given, read by getCount, getItem and
	 * getView through its positions. For example, two path strings and one UploadBitmap give
	 * positions 0 and 1 to the strings and 2 to the bitmap.
	 */
	private ArrayList<Object> dataList = null;
	private ArrayList<ImageItem> imageItemList = null;

	private LayoutInflater inflater = null;
	// 显示页面时，图片的icon图样式设置
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public PhotoListAdapter() {
		super();
	}

	public PhotoListAdapter(Activity context, ArrayList<ImageItem> list) {
		super();
		this.context = context;
		// A null list is replaced with an empty one so that addAll and getCount work; the list
		// object itself is kept, while dataList holds its own copy of the elements.
		this.imageItemList = list == null ? new ArrayList<ImageItem>() : list;
		this.dataList = new ArrayList<Object>();
		this.dataList.addAll(this.imageItemList);
		this.inflater = LayoutInflater.from(context);
	}

	public PhotoListAdapter(Activity context, ArrayList<String> list,
			ArrayList<UploadBitmap> list1) {
		super();
		this.context = context;
		this.list = list == null ? new ArrayList<String>() : list;
		this.bimapList = list1 == null ? new ArrayList<UploadBitmap>() : list1;
		this.dataList = new ArrayList<Object>();
		this.dataList.addAll(this.list);
		this.dataList.addAll(this.bimapList);
		this.inflater = LayoutInflater.from(context);
	}

	public void refresh(ArrayList<ImageItem> list) {
		this.imageItemList = list == null ? new ArrayList<ImageItem>() : list;
		// dataList is still null when the no-argument constructor was used, so it is created here
		// in that case.
		if (dataList != null) {
			dataList.clear();
		} else {
			dataList = new ArrayList<Object>();
		}
		dataList.addAll(imageItemList);
		notifyDataSetChanged();
	}

	public void refresh(ArrayList<String> list, ArrayList<UploadBitmap> list1) {
		this.list = list == null ? new ArrayList<String>() : list;
		this.bimapList = list1 == null ? new ArrayList<UploadBitmap>() : list1;
		if (dataList != null) {
			dataList.clear();
		} else {
			dataList = new ArrayList<Object>();
		}
		dataList.addAll(this.list);
		dataList.addAll(this.bimapList);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.release_photolist_item_layout, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.release_photolist_item_imageview);
			holder.bar = (ProgressBar) convertView
					.findViewById(R.id.release_photolist_item_ProgressBar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Object obj = dataList.get(position);
		// The progress flag decides which view is visible: uploading rows hide the image
		// completely, and finished rows set the bitmap only when one is present.
		if (obj instanceof UploadBitmap) {
			UploadBitmap upload = (UploadBitmap) obj;
			if (upload.isShowProgress()) {
				holder.bar.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
			} else {
				holder.bar.setVisibility(View.GONE);
				holder.image.setVisibility(View.VISIBLE);
				if (upload.getBitmap() != null)
					holder.image.setImageBitmap(upload.getBitmap());
			}

		} else if (obj instanceof ImageItem) {
			ImageItem item = (ImageItem) obj;

			holder.bar.setVisibility(View.GONE);
			holder.image.setVisibility(View.VISIBLE);
			// The add entry uses a fixed drawable instead of a path, so it never goes through the
			// image loader.
			if (item.isAdd) {
				holder.image.setImageResource(R.drawable.icon_add_photo);
			} else {
				UniversalImageLoader.getInstance().displayImage(item.imagePath,
						holder.image, animateFirstListener);
			}
		}

		return convertView;
	}

	public final class ViewHolder {
		public ImageView image;
		public ProgressBar bar;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so every adapter instance shares the record of displayed URIs for the life of
		 * the process; the synchronized wrapper guards the list against concurrent calls.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, the first completed load of a URI fades in over 500 ms and is
				// recorded; a later load of the same URI, such as after scrolling back, is shown
				// without the animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
