/*
 * Shows a customer list in which a header label appears above the first row of each group, grouped
 * either by first letter or by login date. The grouping depends on the isLetterOrder flag. Each
 * row shows the nickname, or the mobile number when there is none, a VIP icon and an avatar.
 * Tapping a row opens ContactDetailActivity with the customer passed as "CONTACT_DETAIL". The list
 * is held by reference, and refresh replaces both the list and the grouping mode before redrawing.
 * A header appears only where the key differs from the row above, so the list should already be
 * sorted by the chosen key, or a group's header repeats.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.ContactDetailActivity;
import com.cn.tc.client.eetopin_merchant.custom.CircularImage;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.cn.tc.client.eetopin_merchant.utils.TimeUtils;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;

import java.util.ArrayList;

public class CustomerListViewAdapter extends BaseAdapter {

    private Context mContext = null;
    private ArrayList<CustomerInfo> mDatalist = new ArrayList<CustomerInfo>();
    private ListView mListView;
    /**
     * The value true groups rows by first letter and false groups them by formatted login date,
     * which changes both the header text and where headers appear.
     */
    private boolean isLetterOrder = true;

    public CustomerListViewAdapter(Context context, ListView listview, ArrayList<CustomerInfo> mDatalist, boolean isLetterOrder) {
        this.mContext = context;
        this.mListView = listview;
        this.mDatalist = mDatalist;
        this.isLetterOrder = isLetterOrder;
    }

    /**
     * The mode is changed together with the data so that headers are never worked out with one
     * list under the other list's grouping.
     */
    public void refresh(ArrayList<CustomerInfo> mDatalist, boolean isLetterOrder) {
        this.mDatalist = mDatalist;
        this.isLetterOrder = isLetterOrder;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatalist.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final CustomerInfo mCustomer = mDatalist.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.customer_listview_item, null);
            viewHolder.customerLinearLayout = (LinearLayout) convertView
                    .findViewById(R.id.customerLinearLayout);
            viewHolder.headView = (CircularImage) convertView.findViewById(R.id.comstaff_head_view);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.comstaff_name);
            viewHolder.vipImageView = (ImageView) convertView
                    .findViewById(R.id.vipImageView);
            viewHolder.childLine = convertView.findViewById(R.id.line);
            viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Row 0 has no row above it, so previewStr stays "" and the header shows unless the key
        // itself is "". For example, letters A, A, B give headers above rows 0 and 2 only.
        String currentStr = "";
        String previewStr = "";
        if (isLetterOrder) {
            currentStr = mCustomer.getFirstletter();
            if (position - 1 >= 0) {
                previewStr = mDatalist.get(position - 1).getFirstletter();
            }
        } else {
            currentStr = formatDate(mCustomer.getLogin_time());
            if (position - 1 >= 0) {
                previewStr = formatDate(mDatalist.get(position - 1).getLogin_time());
            }
        }

        // When the keys match, the header is hidden with GONE, which also clears a header left
        // over on a recycled view.
        if (!previewStr.equals(currentStr)) {
            viewHolder.alpha.setVisibility(View.VISIBLE);
            viewHolder.alpha.setText(currentStr);
        } else {
            viewHolder.alpha.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(mCustomer.getNickName())) {
            viewHolder.nameTV.setText(mCustomer.getNickName());
        } else {
            viewHolder.nameTV.setText(mCustomer.getMobile());
        }

        // A shop VIP state of 1 or more shows the icon, and 0 or below hides it.
        if (mCustomer.getShop_vip_state()>=1) {
            viewHolder.vipImageView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vipImageView.setVisibility(View.GONE);
        }

        // The default face is set before loading so a recycled row does not show another
        // customer's avatar while the new one loads.
        viewHolder.headView.setImageResource(R.drawable.face);
        UniversalImageLoader.getInstance().displayImage(
                CommonUtils.getSmallAvatarUrl(mCustomer.getAvtar_path()), viewHolder.headView);

        // The click handler captures this row's customer, and putting it into an Intent extra
        // requires CustomerInfo to be Serializable or Parcelable.
        viewHolder.customerLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactDetailActivity.class);
                intent.putExtra("CONTACT_DETAIL", mCustomer);
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * A login time of 0 becomes "0000年00月00日", so every customer without a login time lands in one
     * shared group. Any other value is formatted by TimeUtils.
     */
    private String formatDate(long time) {
        if (time == 0) {
            return String.format("%1$s年%2$s月%3$s日", "0000", "00", "00");
        } else {
            return TimeUtils.FormatTimeToDate(time);
        }
    }

    /**
     * Caches the row's child views so getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder {
        LinearLayout customerLinearLayout = null;
        TextView alpha = null;
        TextView nameTV = null;
        CircularImage headView = null;
        ImageView vipImageView = null;
        boolean isChecked = false;
        View childLine = null;
    }

}
