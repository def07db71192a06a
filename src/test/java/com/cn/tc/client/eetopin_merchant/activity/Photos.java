package com.cn.tc.client.eetopin_merchant.activity;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The phone's photos for the tests: JPEGs saved into the media store the way a camera app saves them. */
public final class Photos {
	/**
	 * Static helpers only; this class has no instances.
	 */
	private Photos() {
	}

	/** Saves count photos into the album DCIM/&lt;album&gt; (the last one newest); returns their file paths. */
	public static String[] add(String album, int count) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		String[] paths = new String[count];
		for (int i = 0; i < count; i++) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DISPLAY_NAME, album + "_" + i + ".jpg");
			row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			row.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/" + album + "/");
			// Photos of one album share a bucket id derived from the album name's hashCode.
			row.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(album.hashCode()));
			// Each later photo gets a larger modification time, so the last one added is the
			// newest.
			row.put(MediaStore.Images.Media.DATE_MODIFIED, 1000 + i);
			Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
			// the album is named after the photo's folder, as the media scanner names it
			row.clear();
			row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
			resolver.update(uri, row, null, null);
			// Inserting the row writes no file. The JPEG is created at the DATA path the store
			// assigned to the row.
			try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
				cursor.moveToFirst();
				paths[i] = cursor.getString(0);
			}
			new File(paths[i]).getParentFile().mkdirs();
			// Each photo is a blank 640x480 picture.
			ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(paths[i]));
		}
		return paths;
	}
}
