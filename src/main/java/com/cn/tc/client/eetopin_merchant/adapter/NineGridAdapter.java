/*
 * Lays out one to many image URLs as a square grid whose column count depends on how many images
 * there are: 1, 2 or 3 images get one column each, 4 get a 2x2 grid, and 5 or more get three
 * columns. The constructor sets the GridView's columns, spacing and outer size once. getView then
 * sizes each cell from the grid's measured width and loads the image through ImageLoaderHelper
 * with a shared listener. That listener fades an image in only the first time its URL finishes
 * loading in the process.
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
import com.cn.tc.client.eetopin_merchant.utils.DensityUtil;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NineGridAdapter extends BaseAdapter {
    private String[] imageUrls;
    LayoutInflater inflater;// 视图容器
    private Context context;// 运行上下文
    int columnCount = 1;
    String title;
    private ImageLoadingListener imageListener = new FadeInImageListener();
    GridView gridView;
    int screenWidth;
    int itemSize;

    public NineGridAdapter(Context context, String[] imageUrls,
                    GridView gridView, String title) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.imageUrls = imageUrls;
        this.title = title;
        this.gridView = gridView;
        // Screen width in pixels drives both the grid's outer size here and the fallback cell
        // width in getView.
        screenWidth = NineGridAdapter.getScreenWidth(context);

        itemSize = screenWidth / 3;
        columnCount = columnCountFor(imageUrls.length);
        this.gridView.setNumColumns(columnCount);
        // The GridView must sit inside a RelativeLayout for this cast to work.
        RelativeLayout.LayoutParams gridViewParams = (RelativeLayout.LayoutParams) gridView
                .getLayoutParams();

        if (screenWidth <= 540) {
            // Both branches give the same 5dp gaps; the cell formulas in getView subtract one such
            // gap for two columns and two gaps for three.
            this.gridView.setHorizontalSpacing(DensityUtil.getInstance().dpToPx(5.0f));
            this.gridView.setVerticalSpacing(DensityUtil.getInstance().dpToPx(5.0f));
        } else {
            this.gridView.setHorizontalSpacing(DensityUtil.getInstance().dpToPx(5.0f));
            this.gridView.setVerticalSpacing(DensityUtil.getInstance().dpToPx(5.0f));
        }

        // A single image gets a square grid three quarters of the screen wide; for example 1080
        // pixels gives 810. Every other count uses a full-width square.
        if (imageUrls.length == 1) {
            gridViewParams.width = screenWidth * 3 / 4;
            gridViewParams.height = screenWidth * 3 / 4;
        } else {
            gridViewParams.width = screenWidth;
            gridViewParams.height = screenWidth;
        }

    }

    @Override
    public final int getCount() {
        return imageUrls.length;
    }

    @Override
    public final Object getItem(final int position) {
        return imageUrls[position];
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    class GridViewHolder {
        ImageView imageView;
    }

    @Override
    public View getView(final int position, final View convertView,
                              final ViewGroup parent) {
        GridViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new GridViewHolder();
            view = inflater.inflate(R.layout.grid_9_item_layout, null);
            holder.imageView = (ImageView) view.findViewById(R.id.ItemImage);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }

        if (imageUrls.length > 0) {

            // The default image is set as the background, so it stays behind the loaded bitmap.
            holder.imageView
                    .setBackgroundResource(R.drawable.chat_default_img);
            String url = imageUrls[position];
            ImageLoaderHelper.getInstance().display(url, holder.imageView, imageListener);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();

            // Before the first layout pass the measured width is 0, so screen width stands in.
            int width = gridView.getMeasuredWidth();
            if (width <= 0) {
                width = screenWidth;
            }

            // One column with one image fills the whole grid width, which the constructor already
            // limited to three quarters of the screen.
            if (columnCount == 1 && imageUrls.length == 1) {
                layoutParams.width = width;
                layoutParams.height = width;
            } else if (columnCount == 1 && imageUrls.length > 1) {
                layoutParams.width = layoutParams.height = width * 3 / 4;
            } else if (columnCount == 2) {
                // Two columns share the width minus one 5dp gap; at 1080 pixels and 3 pixels per
                // dp that is (1080 - 15) / 2 = 532 pixels per side.
                layoutParams.width = (width - DensityUtil.getInstance().dpToPx(5.0f)) / 2;
                layoutParams.height = (width - DensityUtil.getInstance().dpToPx(5.0f)) / 2;
            } else {
                // Three columns share the width minus two gaps; at 1080 pixels and 3 pixels per dp
                // that is (1080 - 30) / 3 = 350 pixels per side.
                layoutParams.width = (width - DensityUtil.getInstance().dpToPx(10.0f)) / 3;
                layoutParams.height = (width - DensityUtil.getInstance().dpToPx(10.0f)) / 3;
            }
        }

        return view;
    }

    /**
     * @param imageCount number of images shown in the grid
     * @return column count of the GridView; up to three images use one column per image
     */
    private int columnCountFor(final int imageCount) {
        // Counts of 0 to 3 are returned unchanged, so 0 images gives 0 columns; 4 gives 2 and any
        // larger count gives 3.
        int columnCount = imageCount;
        if (imageCount > 3) {
            if (imageCount == 4) {
                columnCount = 2;
            } else if (imageCount > 3) {
                columnCount = 3;
            } else {
                columnCount = 0;
            }
        }
        return columnCount;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    private static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * The set of seen URLs is static, shared by every adapter instance, and synchronized
         * because loader callbacks may run off the main thread.
         */
        static final List<String> loadedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                              Bitmap loadedBitmap) {
            if (loadedBitmap != null) {
                ImageView imageView = (ImageView) view;
                // A URL fades in only on its first completed load; later loads of the same URL,
                // such as on scroll-back, appear at once.
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }

}
