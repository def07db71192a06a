/*
 * Shows the merchant's published posts. Each row carries the same avatar and short name, read once
 * from the "sharedpref" prefs at construction, along with the post's emoji text, an optional
 * picture grid and a relative creation time. The adapter keeps its own copy of the items;
 * updateItems recopies only when the new list differs and always notifies. Tapping a row or a
 * blank grid area reports the row position to the PublishFragment callback. Tapping a picture
 * opens ImgSwitchActivity at that picture.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.ImgSwitchActivity;
import com.cn.tc.client.eetopin_merchant.custom.NoScrollGridView;
import com.cn.tc.client.eetopin_merchant.entity.DynamicListItem;
import com.cn.tc.client.eetopin_merchant.fragment.PublishFragment;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.DensityUtil;
import com.cn.tc.client.eetopin_merchant.utils.EmojiSpanUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.cn.tc.client.eetopin_merchant.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表中数据适配器
 * */
public class DynamicListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<DynamicListItem> dynamics = new ArrayList<DynamicListItem>();
	private ListView listView;
	/**
	 * Must be non-null, because the row and blank-area click handlers call it without a check.
	 */
	private PublishFragment.OnItemClickListener callback;
	/**
	 * Read only in the constructor, so a later change in prefs shows only in a new adapter.
	 */
	private String avatarPath;	//头像地址
	private String shotName;

    public DynamicListAdapter(Context context, List<DynamicListItem> dynamics, ListView listView, PublishFragment.OnItemClickListener callback) {
        this.context = context;
        // Copies the elements, so later changes to the caller's list have no effect until
        // updateItems.
        this.dynamics.clear();
        this.dynamics.addAll(dynamics);
        this.listView = listView;
        this.callback = callback;
        SharedPrefs sp = 
        		SharedPrefs.getInstance("sharedpref", context);
        avatarPath = sp.getString("avatar_path", "");
        shotName = sp.getString("shot_name", "");
        DensityUtil.getInstance().init(this.context);
    }

    public void updateItems(List<DynamicListItem> dynamics) {
    	// List equality compares element by element. An equal list skips the copy, but the notify
    	// still runs.
    	if (!this.dynamics.equals(dynamics)) {
    		this.dynamics.clear();
    		this.dynamics.addAll(dynamics);
    	}
    	this.notifyDataSetChanged();
    }
    
    public int getCount() {
        return this.dynamics.size();
    }

    public Object getItem(int position) {
        return this.dynamics.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        DynamicHolder holder;
        final DynamicListItem item = this.dynamics.get(position);
        // Inflates and caches views only for new rows; recycled rows reuse the holder from the
        // tag.
        if (convertView == null) {  
            holder = new DynamicHolder();  
            convertView = LayoutInflater.from(this.context).inflate(R.layout.dynamic_list_item, null);
            //头像
            holder.avatarImage = (ImageView) convertView.findViewById(R.id.dynamic_avatar_pic);
            //公司名字
            holder.entNameText = (TextView) convertView.findViewById(R.id.dynamic_ent_name);
            //内容
            holder.contentText = (TextView) convertView.findViewById(R.id.dynamic_content);
            //图片阵列
            holder.picGrid = (NoScrollGridView) convertView.findViewById(R.id.dynamic_gridview);
            //时间
            holder.timeText = (TextView) convertView.findViewById(R.id.dynamic_time);
            
            convertView.setTag(holder);
        } else {  
            holder = (DynamicHolder)convertView.getTag();
        }
        
        // Resets the grid to hidden on each bind; the pics check below shows it again when needed.
        // It is also made non-focusable.
        holder.picGrid.setVisibility(View.GONE);
        holder.picGrid.setFocusable(false);
        
        //显示头像
        holder.avatarImage.setImageResource(R.drawable.def_face_square);
        // Uses the merchant avatar from prefs for every row, not a per-item author.
        String avatarUrl = CommonUtils.getSmallAvatarUrl(avatarPath);
        ImageLoaderHelper.getInstance().display(avatarUrl, holder.avatarImage);
        //显示企业名称
        holder.entNameText.setText(this.shotName);
        //显示内容
        holder.contentText.setText(EmojiSpanUtils.buildSpannable(this.context, item.getContent()));
        
		// Requires pics to be non-empty and not the literal text "null". The comma-separated paths
		// go to a fresh NineGridAdapter on each bind, so "a.jpg,b.jpg" gives two cells.
		if (!(TextUtils.isEmpty(item.getPics())) && !item.getPics().equals("null")) {
			holder.picGrid.setVisibility(View.VISIBLE);
			NineGridAdapter adapter = new NineGridAdapter(this.context, item.getPics().split(","), holder.picGrid, 
													"HOMEPAGE_GRIDVIEW" );
			holder.picGrid.setAdapter(adapter);
		} else {
			holder.picGrid.setVisibility(View.GONE);
		}
		//显示时间
		if (!TextUtils.isEmpty(item.getCreate_time())) {
			// Expects create_time to be epoch digits, trimmed before parsing. An empty value
			// leaves the text from the recycled row's earlier item.
			String time = TimeFormatter.formatTimeAgo(Long.parseLong(item.getCreate_time().trim()));
			holder.timeText.setText(time);
		}
		
		//dynamicListView列表中每条listView单独的点击触发事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports the outer row position captured when this row was bound.
				DynamicListAdapter.this.callback.onItemClick(position);
			}
		});
		
		// Inside the handler, position is the tapped grid cell and shadows the row position. It
		// becomes the viewer's starting index.
		holder.picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!TextUtils.isEmpty(item.getPics())) {
					String input =  item.getPics();	
					String [] arrayStr = input.split(",");
					// Guards input made only of commas, such as ",", which splits into an empty
					// array, so nothing opens.
					if(arrayStr.length > 0) {
						Intent i = new Intent(DynamicListAdapter.this.context, ImgSwitchActivity.class);
			            i.putExtra("address_array", arrayStr);
			            i.putExtra("address_array_pos", position);
			            i.setAction("action_scan_big_pic");
			            DynamicListAdapter.this.context.startActivity(i);  
					}
				}
			}
		});
		//点击图片阵列的空白处时触发整条的点击事件
		holder.picGrid.setOnTouchBlankPositionListener(new NoScrollGridView.BlankTouchListener() {
            @Override
            public void onTouchBlank(MotionEvent event) {
                // Lets a tap on empty grid space act like a tap on the whole row.
                callback.onItemClick(position);
            }
        });
		
		return convertView;
    }


    /**
     * Caches the child views of one post row for reuse by recycled rows.
     */
    class DynamicHolder {
    	private ImageView avatarImage;
		private TextView entNameText;
		private TextView contentText;
		private NoScrollGridView picGrid;
		private TextView timeText;
    }
}
