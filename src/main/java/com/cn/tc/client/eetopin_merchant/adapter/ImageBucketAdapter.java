/*
 * Lists photo albums in a BaseAdapter, showing each bucket's first image as a thumbnail with its
 * name, image count and, when nonzero, how many images are selected. The list is held by
 * reference, and setImageBuckets swaps it and redraws. Rows are reused through a holder kept in
 * the view tag.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.ImageBucket;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class ImageBucketAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<ImageBucket> imageBuckets;

    /**
     * Leaves activity and the list unset; the list view must not query this adapter until both
     * have values.
     */
    public ImageBucketAdapter() {
    }

    public ImageBucketAdapter(Activity activity, ArrayList<ImageBucket> imageBuckets) {
        this.activity = activity;
        this.imageBuckets = imageBuckets;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to it appear on the next
     * redraw.
     */
    public void setImageBuckets(ArrayList<ImageBucket> imageBuckets) {
        this.imageBuckets = imageBuckets;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageBuckets.size();
    }

    @Override
    public Object getItem(int position) {
        return imageBuckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each bucket must hold at least one image, since the thumbnail and orientation both come
        // from imageList.get(0).
        ImageBucket imageBucket = imageBuckets.get(position);
        ImageBucketViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ImageBucketViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.album_item_layout, null);
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.album_item_image);
            viewHolder.title = (TextView) convertView.findViewById(R.id.album_item_text);
            viewHolder.count = (TextView) convertView.findViewById(R.id.album_item_text_num);
            viewHolder.selectedCount = (TextView) convertView.findViewById(R.id.album_item_text_selected_num);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageBucketViewHolder) convertView.getTag();
        }
        int orientation = imageBucket.imageList.get(0).orientation;
        // 一开始设置成404，如果没有找到就显示这张图片
        viewHolder.thumbnail.setImageResource(R.drawable.img_no_found);
        // The not-found placeholder set just above stays if loading the first image's path fails,
        // and it also hides a recycled row's old thumbnail.
        ImageLoaderHelper.getInstance().display(imageBucket.imageList.get(0).imagePath,viewHolder.thumbnail);

        viewHolder.title.setText(imageBucket.bucketName);
        // A bucket count of 12 shows as "(12)".
        viewHolder.count.setText("(" + imageBucket.count + ")");
        // 显示已经被选中的图片的数量
        int i = imageBucket.selectedNum;
        // selectedNum 3 shows a visible "3" badge; zero or less hides it, and setting GONE
        // explicitly clears a badge left on a recycled row.
        if (i > 0) {
            viewHolder.selectedCount.setVisibility(View.VISIBLE);
            viewHolder.selectedCount.setText(i + "");
        } else {
            viewHolder.selectedCount.setVisibility(View.GONE);
        }

        return convertView;
    }

    class ImageBucketViewHolder {
        private ImageView thumbnail;
        private TextView title;
        private TextView count;
        private TextView selectedCount;
    }
}
