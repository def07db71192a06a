/*
 * Represents an image message built on the IM SDK's image element. Outgoing messages are created
 * from a local path, with level 0 when the original is requested and 1 otherwise; received ones
 * wrap an existing TIMMessage. saveToFile, getLocalFile and getBodyText each look up the first
 * image element and its Original-type entry. The first two name the cache file from that entry's
 * uuid plus ".jpg", so the download target and the reported local path always match. getThumb
 * scales a local file down toward a 198-pixel box and applies EXIF rotation.
 */
package com.tencent.qcloud.chat.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMMessage;

import java.io.IOException;
import java.util.List;

/**
 * 图片消息实体
 *
 */

public class ImageMessage extends BaseMessage {

    /**
     * 根据TIMMessage 构造消息实体
     * @param message
     */
    public ImageMessage(TIMMessage message) {
        super(message);
    }

    /**
     * 创建图片消息
     * @param imagePath 图片文件
     */
    public ImageMessage(String imagePath){
    	this(imagePath,false);
    }
    
    /**
     * 创建图片消息
     * @param imagePath 图片文件
     */
    public ImageMessage(String imagePath,boolean original){
        super();
        TIMImageElem elem = new TIMImageElem();
        elem.setPath(imagePath);
        //PriorityList
        elem.setLevel(original?0:1);
        message.addElement(elem);
    }

    /**
     * Returns the first Image element, or null when the message has none; the other methods depend
     * on this null to bail out.
     */
    public TIMImageElem getMainElem() {
        for(int i = 0; i < message.getElementCount(); ++i)
        {
            if(message.getElement(i).getType() == TIMElemType.Image)
            {
                TIMImageElem image = (TIMImageElem) message.getElement(i);
                return image;
            }
        }
        return null;
    }

    @Override
    public void saveToFile(){
        TIMImageElem imgElem = (TIMImageElem)getMainElem();
        if (imgElem==null)
            return;
        List<TIMImage> imgList = imgElem.getImageList();
        for(int i = 0; i < imgList.size(); ++i) {
            TIMImage img = imgList.get(i);

            if (img.getType() == TIMImageType.Original) {
            	String uuid=img.getUuid();
                // Downloads only when the cache file is absent, and the callbacks ignore both
                // outcomes, so a failed download is not reported to the caller.
                if (!FileUtil.isCacheFileExist(uuid + ".jpg")) {
                    //原图
                	img.getImage(FileUtil.getCacheFilePath(uuid + ".jpg"), new TIMCallBack() {
						
						@Override
						public void onSuccess() {
						}
						
						@Override
						public void onError(int code, String desc) {
						}
					});
                } else {
                    // Returning here ends the loop, so a cached original stops any further entries
                    // from being examined.
                    return;
                }

            }
        }

    }

    /**
     * 获取原图的Url。
     */
    @Override
    public String getBodyText() {
        // Text from the base class wins; the Original entry's URL is used only when that text is
        // empty, and null comes back when there is no image element.
        String url = super.getBodyText();
        if(TextUtils.isEmpty(url)) {
            TIMImageElem imgElem = (TIMImageElem) getMainElem();
            if (imgElem == null) return null;

            List<TIMImage> imgList = imgElem.getImageList();
            for(int i = 0; i < imgList.size(); ++i){
                TIMImage image = imgList.get(i);
                        if(image.getType() == TIMImageType.Original){
                	url = image.getUrl();
                	break;
                }
            }
        }
        return url;
    }

    private Bitmap getThumb(String src) {

        Bitmap imageThumb =null;
        // Target length of the longer side; the shorter side is scaled by the aspect ratio using
        // integer division.
        int diff= 198;
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, op);
		int width = op.outWidth;
		int height = op.outHeight;
		int rw;
		int rh;
		// Example: an 800x600 image gives rw 198 and rh 198*600/800 = 148.
		if(width>height){
			rw = diff;
			rh=diff*height/width;
		}else{
			rw=diff*width/height;
			rh = diff;
		}		
        int sampleSize = 1;

        // The loop compares half-sizes and doubles the sample size while both still exceed the
        // target. For 800x600: dy 300, dx 400; size 1 gives 300>148 and 400>198, so 2; then
        // 150>148 and 200>198, so 4; then 75>148 fails and it stops, decoding at 200x150.
        if (height > rh || width > rw) {
            int dy = height / 2;
            int dx = width / 2;
            while ((dy/sampleSize) > rh && (dx/sampleSize) > rw) {
                sampleSize *= 2;
            }
        }
        try {
            op.inSampleSize = sampleSize;
            op.inJustDecodeBounds = false;
            Matrix matrix = new Matrix();
            Bitmap bitmap = BitmapFactory.decodeFile(src, op);
            // Only the 90 and 180 degree EXIF orientations rotate the bitmap; every other value
            // leaves the matrix as the identity.
            ExifInterface exifInterface = new ExifInterface(src);
            int rotate = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);;
            switch(rotate){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
            }
            imageThumb = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (IOException e) {
        }

        return imageThumb;
    }

    @Override
    public String getLocalFile() {
        TIMImageElem imgElem = (TIMImageElem)getMainElem();
        if (imgElem==null)
            return null;
        List<TIMImage> imgList = imgElem.getImageList();
        for(int i = 0; i < imgList.size(); ++i) {
            TIMImage img = imgList.get(i);
            // Returns the cache path for the Original entry whether or not saveToFile has
            // downloaded it yet; it is null with no image element or no Original entry.
            if (img.getType() == TIMImageType.Original) {
            	String uuid=img.getUuid();
                return FileUtil.getCacheFilePath(uuid + ".jpg");
            }
        }
        return null;
    }

    @Override
    public String getOffPushText() {
        String text = getFromName() + ":[图片]";
        return text;
    }
}
