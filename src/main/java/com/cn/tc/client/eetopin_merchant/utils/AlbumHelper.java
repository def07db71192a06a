package com.cn.tc.client.eetopin_merchant.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cn.tc.client.eetopin_merchant.entity.ImageBucket;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Reads the device's photos from MediaStore and groups them into albums (buckets).
 */
public class AlbumHelper {

	/**
	 * Order matters: rows below are read by index 0–4 in this order.
	 */
	private static final String[] PROJECTION = {
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.BUCKET_ID,
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Images.Media.ORIENTATION
	};

	private final ContentResolver resolver;

	public AlbumHelper(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * Every album that holds at least one image, newest image first within each album and albums
	 * in the order of their newest image. Empty when the store can't be read.
	 */
	public ArrayList<ImageBucket> getAllBuckets() {
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(1);
					// Rows without a path are skipped, so an album is created only once it has an
					// image.
					if (TextUtils.isEmpty(path)) {
						continue;
					}
					// Images with a null bucket id share one album under the null key.
					String bucketId = cursor.getString(2);
					ImageBucket bucket = buckets.get(bucketId);
					if (bucket == null) {
						bucket = new ImageBucket();
						bucket.bucketId = bucketId;
						String name = cursor.getString(3);
						// A null album name becomes "".
						bucket.bucketName = name == null ? "" : name;
						bucket.imageList = new ArrayList<ImageItem>();
						buckets.put(bucketId, bucket);
					}
					ImageItem item = new ImageItem();
					long id = cursor.getLong(0);
					item.imageId = String.valueOf(id);
					item.imagePath = path;
					item.imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id).toString();
					item.orientation = cursor.getInt(4);
					bucket.imageList.add(item);
					// count always equals imageList's size.
					bucket.count++;
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}

	/**
	 * The album (id and name, no images) of the image at path. An image the store doesn't know
	 * gets the album MediaStore would give it: its folder's name, and the hash of the folder's
	 * lower-cased path as id.
	 */
	public ImageBucket getBucketByPath(String path) {
		ImageBucket bucket = new ImageBucket();
		bucket.imageList = new ArrayList<ImageItem>();
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
				MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					bucket.bucketId = cursor.getString(2);
					bucket.bucketName = cursor.getString(3);
				}
			} finally {
				cursor.close();
			}
		}
		// Used when no row matched or either column was null; both values are then replaced.
		if (bucket.bucketId == null || bucket.bucketName == null) {
			File folder = new File(path).getParentFile();
			String folderPath = folder == null ? "" : folder.getAbsolutePath();
			bucket.bucketId = String.valueOf(folderPath.toLowerCase().hashCode());
			// Example: for "/sdcard/DCIM/a.jpg" the name is "DCIM" and the id is the hash of
			// "/sdcard/dcim". A path with no parent gets an empty name.
			bucket.bucketName = folder == null ? "" : folder.getName();
		}
		return bucket;
	}
}
