/*
 * Shows goods in a ListView, each row with its first image, name, price and bonus, and reports a
 * tapped row's position to the selection listener passed in. Items live in an internal list
 * replaced by setGoods, and row views are reused through a holder stored as the view tag.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.BindGoodsListActivity;
import com.cn.tc.client.eetopin_merchant.entity.GoodsItem;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;

import java.util.ArrayList;

public class GoodsListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<GoodsItem> goods;
    /**
     * Called with the tapped row's position, which indexes the list last passed to setGoods.
     */
    private BindGoodsListActivity.OnGoodsSelectedListener listener;

    public GoodsListAdapter(Context context,BindGoodsListActivity.OnGoodsSelectedListener listener) {
        this.context = context;
        goods = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * A null list is ignored and the current goods stay; otherwise the elements are copied in and
     * the list redraws.
     */
    public void setGoods(ArrayList<GoodsItem> goods) {
        if (goods == null) {
            return;
        }
        this.goods.clear();
        this.goods.addAll(goods);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int i) {
        return goods.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GoodsItem goodsItem = goods.get(position);
        GoodsViewHolder goodsViewHolder;
        View view = null;
        // A new row is inflated only when none is recycled; the holder caches the four child views
        // in the tag so reused rows skip findViewById.
        if (convertView == null) {
            goodsViewHolder = new GoodsViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.goods_listview_item, null);
            goodsViewHolder.image = view.findViewById(R.id.goods_imgae);
            goodsViewHolder.name = view.findViewById(R.id.goods_title);
            goodsViewHolder.price = view.findViewById(R.id.goods_price);
            goodsViewHolder.bonus = view.findViewById(R.id.goods_bonus);
            view.setTag(goodsViewHolder);
        }else{
            view = convertView;
            goodsViewHolder = (GoodsViewHolder) convertView.getTag();
        }

        // Resetting to the placeholder first stops a recycled row from showing the previous item's
        // picture; with no image string the placeholder stays.
        goodsViewHolder.image.setImageResource(R.drawable.chat_default_img);
        if (!TextUtils.isEmpty(goodsItem.getGoods_img())) {
            // goods_img may list several images separated by commas; only the first is shown, e.g.
            // "a.jpg,b.jpg" loads a.jpg through getMiddleAvatarUrl.
            String[] split = goodsItem.getGoods_img().split(",");
            ImageLoaderHelper.getInstance().display(CommonUtils.getMiddleAvatarUrl(split[0]), goodsViewHolder.image);
        }
        goodsViewHolder.name.setText(goodsItem.getGoods_name());
        // The empty-string prefix adds nothing; a price of 12.5 shows as "¥12.5", and the bonus
        // gets the same "¥" prefix.
        goodsViewHolder.price.setText(""+"¥"+goodsItem.getPrice());
        goodsViewHolder.bonus.setText("¥"+goodsItem.getBonus());

        // A fresh listener is set on every bind so a recycled row reports its current position,
        // not the one it was first created for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                listener.onGoodsSelected(position);
            }
        });

        return view;
    }

    class GoodsViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        TextView bonus;
    }
}
