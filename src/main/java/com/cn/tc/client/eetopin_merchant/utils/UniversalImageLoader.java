package com.cn.tc.client.eetopin_merchant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

@SuppressWarnings("deprecation")
public class UniversalImageLoader {

    /**
     * The wrapper holds the library's single ImageLoader, so clearing caches here affects every
     * user of that loader.
     */
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    public static UniversalImageLoader mImageLoader;

    @SuppressWarnings("deprecation")
    public UniversalImageLoader() {
        // One options object is shared by all display calls. Images are decoded with an integer
        // sample size, cached in memory and on disc, and rotated per EXIF. They are stored as
        // RGB_565, which uses two bytes per pixel and drops alpha.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)//设置在内存中缓存
                .cacheOnDisc(true)//设置在硬盘缓存
                .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .build();
    }

    //初始化
    public void init(Context context) {
        // The memory cache holds bitmaps through weak references, and LIFO order starts the most
        // recently queued image first.
        ImageLoaderConfiguration imageLoaderConfiguration = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new WeakMemoryCache())
                .threadPriority(3) //线程的优先级
                .discCacheFileNameGenerator(new Md5FileNameGenerator())//缓存文件命名
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        imageLoader.init(imageLoaderConfiguration);
    }

    public static UniversalImageLoader getInstance() {
        // The instance is created on the first call and reused after that; the library stays
        // unconfigured until init runs.
        if (mImageLoader == null) {
            mImageLoader = new UniversalImageLoader();
        }
        return mImageLoader;
    }

	/* 第一步: init(Context context)在初始化的时候调用一次就可以了
	 * 第二步: getImageLoader() return imageLoader
     */

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }

    public void clearAllCache() {
        this.imageLoader.clearMemoryCache();
        this.imageLoader.clearDiscCache();
    }

    public boolean isValidUrl(String url) {
        // A null or empty url, or the DEFAULT_AVATAR marker, makes every displayImage overload
        // return without touching the view.
        return !TextUtils.isEmpty(url) && !url.equals("DEFAULT_AVATAR");
    }

    public void displayImage(String url, ImageView iv) {
        if (isValidUrl(url)) {
            if (!url.startsWith("http")) {
                imageLoader.displayImage("file://" + url, iv, options);

            } else {
                imageLoader.displayImage(url, iv, options);
            }
        }
    }

    public void displayImage(String url, ImageView iv, ImageLoadingListener animateFirstListener) {
        if (isValidUrl(url)) {
            if (!url.startsWith("http")) {
                imageLoader.displayImage("file://" + url, iv, options, animateFirstListener);

            } else {
                imageLoader.displayImage(url, iv, options, animateFirstListener);
            }
        }
    }

    public void displayImage(String url, final ImageView iv, final SimpleImageLoadingListener l) {
        if (isValidUrl(url)) {
            if (!url.startsWith("http")) {
                // For local files the listener l is passed with the file:// uri, so its callbacks
                // run for both kinds of url.
                imageLoader.displayImage("file://" + url, iv, options, l);
            } else {
                imageLoader.displayImage(url, iv, options, l);
            }
        }

    }

    public void displayImage(String url, final ImageView iv, final ProgressBar progressBar) {
        if (isValidUrl(url)) {
            // The listener drives the progress bar: it is shown when loading starts and hidden
            // when loading completes. On failure both the bar and the image view are hidden.
            SimpleImageLoadingListener l = new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    super.onLoadingFailed(imageUri, view, failReason);
                    progressBar.setVisibility(View.GONE);
                    iv.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    super.onLoadingStarted(imageUri, view);
                    progressBar.setVisibility(View.VISIBLE);
                }
            };
            // Local files are displayed without the listener, so the progress bar's visibility is
            // left as it is for them.
            if (!url.startsWith("http")) {
                imageLoader.displayImage("file://" + url, iv, options);
            } else {
                imageLoader.displayImage(url, iv, options, l, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        // Progress is current out of total as a percentage, so 512 of 2048 gives
                        // 25.
                        progressBar.setProgress(Math.round(100.0f * current / total));
                    }
                });
            }
        }
    }

    public Bitmap getBitmapFromSd(String uri) {
        // Looks up the memory cache by uri first. A missing or recycled bitmap falls back to
        // decoding the disc-cache file, and null is returned when there is no such file.
        Bitmap result = imageLoader.getMemoryCache().get(uri);
        if (result == null || result.isRecycled()) {
            File imageFile = imageLoader.getDiscCache().get(uri);
            if (imageFile != null && imageFile.exists())
                result = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
            else
                result = null;
        }
        return result;
    }
}
