/*
 * Image and barcode helpers: finding the newest file in a directory, writing a Bitmap to a PNG or
 * JPEG at a path, decoding an image file downsampled by a power of two and turned upright, and
 * drawing a QR or Code 128 barcode with optional caption text below it. The downsampling decoders
 * first read only the bounds, choose inSampleSize from them, decode for real, and then rotate by
 * either the ImageItem's orientation or the file's EXIF orientation from readExifRotation.
 * createBarcodeBitmap chains encodeBarcode, renderTextBitmap and combineBitmaps.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.ExifInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageUtils {
	static String TAG="ImageUtils--->zhangsan";
	
	/**
     * 查找文件夹中最后一个修改的文件
     * @param dirPath
     * @return
     */
    public static File findLatestFile(String dirPath){
    	File dir = new File(dirPath);
    	File[] files = dir.listFiles();
    	// An empty directory gives no file, and a missing or unreadable directory makes
    	// listFiles return null, which also gives no file.
    	if (files == null || files.length == 0) {
    		return null;
    	}
    	File lastModifiledFile = files[0];
		// The strict comparison keeps the earliest-listed file when several share the newest time,
		// and listFiles gives no fixed order.
		for (int i = 0; i < files.length; i++) {
			if (lastModifiledFile.lastModified() < files[i].lastModified()) {
				lastModifiledFile = files[i];
			}
		}
		return lastModifiledFile;
    }
    /**
     * 将bitmap保存为PNG图片
     * @return
     */
    public static File saveBitmapAsPng(Bitmap bitmap ,String path)
    {
    	File file = null;
		BufferedOutputStream bos = null;
		try {
			file = new File(path);
			// The path must contain a separator. Without one, lastIndexOf returns -1, substring
			// throws, and the catch returns null. Example: "/a/b/c.png" gives the directory
			// "/a/b".
			String dirPath = path.substring(0,path.lastIndexOf(File.separator));
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// This returns false for an existing file, but FileOutputStream below truncates it, so
			// the old image is overwritten.
			file.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(file));
			// PNG is lossless, so the quality value 80 has no effect here; in saveBitmapAsJpeg the
			// same value sets the JPEG quality.
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, bos);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
    }
    
    /**
     * 将bitmap保存为JPEG图片
     * @return
     */
    public static File saveBitmapAsJpeg(Bitmap bitmap , String path){
    	File file = null;
		BufferedOutputStream bos = null;
		try {
			file = new File(path);
			String dirPath = path.substring(0,path.lastIndexOf(File.separator));
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file.createNewFile();
			bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
    }
    
    
    public static int readExifRotation(String imageUrl) {
    	int degree = 0;
		ExifInterface exif;
		try {
			exif = new ExifInterface(imageUrl);
			//getAttributeInt(key, defaultInt)。第一个参数是要读取的属性名，这里就是读取有关方向的值。第二个参数是如果没有读到的话默认值,这里表示读不到就会赋值为ORIENTATION_NORMAL.
	        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        // Only the three pure rotations map to degrees. Mirrored or transposed orientations, a
	        // missing tag and an unreadable file all return 0.
	        switch (orientation) {
	        case ExifInterface.ORIENTATION_ROTATE_90:
	            degree = 90;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	            degree = 180;
	            break;
	        case ExifInterface.ORIENTATION_ROTATE_270:
	            degree = 270;
	            break;
	        }
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
    /**
     * Decodes im.imagePath at a reduced size, then rotates it by im.orientation, which is passed
     * to Matrix.setRotate as degrees.
     */
    public static Bitmap loadScaledBitmap(ImageItem im , int maxSize) {
		Bitmap ret = null;
		
		/**
		 * 如果要判断图片尺寸且不加载图片到内存中，可以使用BitmapFactory的decodeFile()方法解析文件，其中有2个参数declare in BitmapFactory.Options ：
		 * 	inJustDecodeBounds 
		 * 	如果设置为true，解析bitmap不会申请内存，但是可以得到bitmap的大小、类型。也就是说你可以通过BitmapFactory.decodeFile提供的Bitmap来获得这张图片的尺寸。
		 * 	
		 * 	inSampleSize 
		 * 	收缩的比率，得到新bitmap是原来图片的几分之一。比如收缩比率inSampleSize = 4，则得到bitmap的宽高是原来图片的四分之一、像素个数是原来图片的十六分之一。
		 */
        BitmapFactory.Options opts = new BitmapFactory.Options();
        
        // The bounds-only pass fills outWidth and outHeight without allocating pixels. For an
        // unreadable file both are -1, which the halving turns into 0, so the sample size stays 1.
        opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(im.imagePath, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		
		int inSampleSize = 1;
		// Calculate inSampleSize
        	w/=2;
			h/=2;
			
        	// The loop ends on the largest power of two that still leaves both sides at least
        	// maxSize, or on 1. Example: 4000x3000 with maxSize 800 starts at 2000x1500 and
        	// doubles once to 2; the next step, 1000x750, fails because 750 < 800, so the image
        	// decodes at 2000x1500. maxSize is expected to be positive, because the loop stops
        	// only once a halved side drops below it.
        	while(w>=maxSize && h>=maxSize){
        		inSampleSize*=2;
            	w/=2;
    			h/=2;
        	}
        	
            // A fresh Options object is needed because the old one still has inJustDecodeBounds
            // set, which would decode no pixels.
            opts = new BitmapFactory.Options();
            opts.inSampleSize  = inSampleSize;
            ret = BitmapFactory.decodeFile(im.imagePath, opts);
            
            // 把bitmap转换成位图和原图一样的方向
            if( im.orientation != 0 ){
            	
            	Matrix m = new Matrix();
    			m.setRotate(im.orientation);
    			// createBitmap with the rotation matrix builds a new, filtered bitmap sized to the
    			// rotated bounds. The unrotated original is recycled right after to free its
    			// pixels.
    			Bitmap tempBitmap = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), m,
    					true);
    			ret.recycle();
    			ret = tempBitmap;
            }
		
		return ret;
	}

    // 与loadScaledBitmap(ImageItem, int)相同：按maxSize缩小加载，并按orientation旋转
    public static Bitmap decodeRotatedBitmap(ImageItem im , int maxSize) {
		Bitmap ret = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(im.imagePath, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		
		int inSampleSize = 1;
		w/=2;
		h/=2;
		while(w>=maxSize && h>=maxSize){
			inSampleSize*=2;
			w/=2;
			h/=2;
		}
		
		opts = new BitmapFactory.Options();
		opts.inSampleSize = inSampleSize;
		// Same two-pass sampling as loadScaledBitmap. Example: 1200x900 with maxSize 400 gives
		// 600x450, which passes, then 300x225, which fails, so inSampleSize is 2.
		ret = BitmapFactory.decodeFile(im.imagePath, opts);
		
		if( im.orientation != 0 ){
			Matrix m = new Matrix();
			m.setRotate(im.orientation);
			Bitmap tempBitmap = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), m,
					true);
			ret.recycle();
			ret = tempBitmap;
		}
		return ret;
	}

	public static Bitmap loadScaledBitmap(String image , int maxSize) {
		Bitmap ret = null;
		
		/**
		 * 如果要判断图片尺寸且不加载图片到内存中，可以使用BitmapFactory的decodeFile()方法解析文件，其中有2个参数declare in BitmapFactory.Options ：
		 * 	inJustDecodeBounds 
		 * 	如果设置为true，解析bitmap不会申请内存，但是可以得到bitmap的大小、类型。也就是说你可以通过BitmapFactory.decodeFile提供的Bitmap来获得这张图片的尺寸。
		 * 	
		 * 	inSampleSize 
		 * 	收缩的比率，得到新bitmap是原来图片的几分之一。比如收缩比率inSampleSize = 4，则得到bitmap的宽高是原来图片的四分之一、像素个数是原来图片的十六分之一。
		 */
        BitmapFactory.Options opts = new BitmapFactory.Options();
        
        opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		
		int inSampleSize = 1;
		// Calculate inSampleSize
        	w/=2;
			h/=2;
			
        	while(w>=maxSize && h>=maxSize){
        		inSampleSize*=2;
            	w/=2;
    			h/=2;
        	}
        	
            opts = new BitmapFactory.Options();
            opts.inSampleSize = inSampleSize;
            ret = BitmapFactory.decodeFile(image , opts);
            
            // 把bitmap转换成位图和原图一样的方向
        	int rotation = readExifRotation(image);
            if( rotation !=0 ){
            	Matrix m = new Matrix();
    			m.setRotate(rotation);
    			Bitmap tempBitmap = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), m,
    					true);
    			ret.recycle();
    			ret = tempBitmap;
            }
		return ret;
	}
	
	/**
	 * 二维码加的部分
	 */
	public static Bitmap createBarcodeBitmap(Context context, String contents, int desiredWidth, int desiredHeight , boolean withCaptionText ,boolean useQRcode) {
		BarcodeFormat format = null;
		if (useQRcode) {
			format = BarcodeFormat.QR_CODE;
		}else{
			format = BarcodeFormat.CODE_128;
		}
		if( withCaptionText ){
			Bitmap originalBitmap;
			originalBitmap = encodeBarcode(contents, format, desiredWidth, desiredHeight);
			// The caption is 40 pixels wider than the requested barcode, as tall as it, and drawn
			// directly below at y = desiredHeight. Example: for 300x100, assuming the encoder
			// yields exactly that size, the caption is 340x100 and the combined bitmap is 340x200.
			Bitmap renderedBitmap = renderTextBitmap(contents, desiredWidth+40,
					desiredHeight, context);
			Bitmap printBarcodeBitmap = combineBitmaps(originalBitmap, renderedBitmap,new PointF(0,desiredHeight));
			return printBarcodeBitmap;
		}else{
			return encodeBarcode(contents, format, desiredWidth, desiredHeight);
		}

	}

	protected static Bitmap encodeBarcode(String contents, BarcodeFormat format,
			int desiredWidth, int desiredHeight) {

		Map<EncodeHintType, Object> hst = new HashMap<EncodeHintType, Object>();
        hst.put( EncodeHintType.CHARACTER_SET, "utf-8" ); //内容所使用字符集编码
        //二维码纠错等级，L (~7%)最低、M(~15%)、Q(~25%)、H(~30%)最高，纠错越高生成的码越大。内容大的情况下，纠错越高越不容易扫码
        hst.put( EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M );
        hst.put(EncodeHintType.MARGIN, 3);//生成的二维码所使用的边距
        MultiFormatWriter writer = new MultiFormatWriter();

		BitMatrix matrix = null;
		try {
			matrix = writer.encode(contents, format, desiredWidth, desiredHeight ,
					hst);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}

		// If encode threw, null was already returned above, so matrix is set here.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// The matrix becomes row-major pixels, black where a module is set and white elsewhere. In
		// a 200-wide matrix, point (5, 2) lands at index 2*200+5 = 405.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? Color.BLACK
						: Color.WHITE;
			}
		}

		Bitmap barcodeBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		barcodeBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return barcodeBitmap;
	}

	protected static Bitmap renderTextBitmap(String text, int width,
			int height, Context context) {

		// Builds an off-screen TextView and snapshots it through its drawing cache. The view is
		// never attached to a window, so measure and layout are called by hand before
		// buildDrawingCache.
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(layoutParams);
		textView.setText(text);
		textView.setHeight(height);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setWidth(width);
		textView.setDrawingCacheEnabled(true);
		textView.setTextColor(Color.BLACK);
		
		// With UNSPECIFIED specs the size comes from setWidth and setHeight, which fix both the
		// minimum and the maximum, so the snapshot is width by height pixels.
		textView.measure(
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		textView.layout(0, 0, textView.getMeasuredWidth(), textView.getMeasuredHeight());
		
		textView.buildDrawingCache();
		Bitmap textBitamp = textView.getDrawingCache();
		return textBitamp;
	}
	
	protected static Bitmap combineBitmaps(Bitmap barcodeBitmap,
			Bitmap textBitmap, PointF textPoint) {
		// A failed encode gives null here, and createBarcodeBitmap then returns null.
		if(barcodeBitmap == null || textBitmap == null || textPoint == null){
			return null;
		}
		
		// The barcode is drawn 20 pixels in from the left, so the width is the larger of the
		// barcode plus that offset and the caption. The height stacks the two. ARGB_4444 stores
		// each pixel in 16 bits.
		Bitmap combinedBitmap = Bitmap.createBitmap(Math.max(barcodeBitmap.getWidth() + 20,
				textBitmap.getWidth()), barcodeBitmap.getHeight() + textBitmap.getHeight() , Bitmap.Config.ARGB_4444);
		
		Canvas combinedCanvas = new Canvas(combinedBitmap);
		combinedCanvas.drawBitmap(barcodeBitmap, 20, 0, null);
		combinedCanvas.drawBitmap(textBitmap, textPoint.x, textPoint.y, null);
		combinedCanvas.save();
		combinedCanvas.restore();
		return combinedBitmap;
	}
	
}
