package com.cn.tc.client.eetopin_merchant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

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

public class ImageLoaderHelper {

    /**
     * Created lazily by getInstance; being public and non-final, it can also be read or assigned
     * directly.
     */
    public static ImageLoaderHelper instance;
    private ImageLoader imageLoader;
    /**
     * Built once in the constructor and reused by every display call; RGB_565 uses two bytes per
     * pixel instead of the four of ARGB_8888.
     */
    private DisplayImageOptions displayOptions;

    // 构造函数配置
    public ImageLoaderHelper() {
        imageLoader = ImageLoader.getInstance();
        displayOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void init(Context context) {
        // The weak memory cache lets the garbage collector reclaim bitmaps, MD5 names turn urls
        // into disc cache file names, and LIFO loads the most recently requested image first.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache())
                .threadPriority(3)
                .discCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // The library needs this configuration before its first display call, so init must run
        // before any display method.
        imageLoader.init(configuration);
    }

    // 使用单例模式
    public static ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
        }
        return instance;
    }

    // 清除缓存
    public void clearMemoryCache() {
        imageLoader.clearMemoryCache();
    }

    public void clearAllCache() {
        imageLoader.clearMemoryCache();
        imageLoader.clearDiscCache();
    }

    public boolean isValidUrl(String url) {
        // A null or empty url, or the literal "DEFAULT_AVATAR", means there is nothing to load,
        // and the display methods then do nothing.
        return !TextUtils.isEmpty(url) && !url.equals("DEFAULT_AVATAR");
    }

    // 核心方法封装
    public void display(String url, ImageView imageView) {
        if (isValidUrl(url)) {
            if (!url.startsWith("http")) {
                imageLoader.displayImage("file://" + url, imageView, displayOptions);
            } else {
                imageLoader.displayImage(url, imageView, displayOptions);
            }
        }
    }

    public void display(String url, ImageView imageView, ImageLoadingListener listener) {
        if (isValidUrl(url)) {
            if (!url.startsWith("http")) {
                imageLoader.displayImage("file://" + url, imageView, displayOptions, listener);
            } else {
                imageLoader.displayImage(url, imageView, displayOptions, listener);
            }
        }
    }

    public void displayWithListener(String url, ImageView imageView, SimpleImageLoadingListener listener) {
        if (isValidUrl(url)) {
            if (!url.startsWith("http")) {
                // Local files are loaded through the file:// scheme.
                imageLoader.displayImage("file://" + url, imageView, displayOptions, listener);
            } else {
                imageLoader.displayImage(url, imageView, displayOptions, listener);
            }
        }
    }

    public void displayWithProgress(String url, final ImageView imageView, final ProgressBar progressBar) {
        if (!isValidUrl(url)) {
            return;
        }

        // The bar is shown when loading starts and hidden when it completes; on failure the image
        // view is hidden as well.
        SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                super.onLoadingComplete(imageUri, view, loadedImage);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);
                progressBar.setVisibility(View.VISIBLE);
            }
        };

        if (!url.startsWith("http")) {
            // Local paths are loaded without the listener or the progress callback, so the bar
            // keeps whatever visibility and value the caller gave it.
            imageLoader.displayImage("file://" + url, imageView, displayOptions);
        } else {
            imageLoader.displayImage(url, imageView, displayOptions, listener, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // The result is a percentage: 512 of 2048 gives round(25.0) = 25, so the bar
                    // is meant to run from 0 to 100.
                    progressBar.setProgress(Math.round(100.0f * current / total));
                }
            });
        }
    }

    // 获取缓存Bitmap
    public Bitmap getCachedBitmap(String url) {
        // The memory cache is checked first; a recycled bitmap can no longer be drawn, so it is
        // passed over and the disc cache is tried.
        Bitmap bitmap = imageLoader.getMemoryCache().get(url);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }

        File file = imageLoader.getDiscCache().get(url);
        if (file != null && file.exists()) {
            // Each disc hit decodes a new full-size Bitmap from the file, so repeated calls
            // allocate again; null is returned when neither cache holds the url.
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }
}
