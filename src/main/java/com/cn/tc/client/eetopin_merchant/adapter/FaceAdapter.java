/*
 * Shows a grid of emoji-style face images given as drawable resource ids, one cell per id. Each
 * cell is resized to a square one eighth of the screen width, so eight cells fill one screen-wide
 * row.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cn.tc.client.eetopin_merchant.R;

public class FaceAdapter extends BaseAdapter{
	private Context context;// 运行上下文
	private int[] faceResIds;
	LayoutInflater inflater;// 视图容器 	
	/**
	 * On a 1080-pixel-wide screen each face cell becomes 1080 / 8 = 135 pixels square.
	 */
	private int columnDivisor = 8;
	
	public FaceAdapter(Context context, int[] faceResIds){
		super();
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.faceResIds = faceResIds;
	}
	
	@Override
	public final int getCount() {
		return faceResIds.length;
	}

	@Override
	public final Object getItem(final int position) {
		// Returns the drawable resource id boxed as an Integer, not a Drawable.
		return faceResIds[position];
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	class ImageHolder {
		ImageView imageView;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		ImageHolder holder = null;
		View view = convertView;
		if (view == null) {
			holder = new ImageHolder();
			view = inflater.inflate( R.layout.face_imageitem, null);
			holder.imageView = (ImageView) view.findViewById(R.id.ItemImage);
			view.setTag(holder);
		} else {
			holder = (ImageHolder) view.getTag();
		}

		if (faceResIds.length > 0) {
			// The layout params cast requires the ItemImage view in face_imageitem to sit inside a
			// RelativeLayout.
			holder.imageView.setImageDrawable(context.getResources().getDrawable(faceResIds[position]));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
			// The params object is changed in place without a requestLayout call, so the new size
			// takes effect at the next layout pass of the cell.
			layoutParams.width = getScreenWidth(context) / columnDivisor;
			layoutParams.height = getScreenWidth(context) / columnDivisor;
		}

		return view;
	}
	
   public static int getScreenWidth(Context context) {
	        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	        return metrics.widthPixels;
  }
}
