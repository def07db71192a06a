/*
 * Binds each card bill entry to a row through BaseQuickAdapter: a formatted time label, an amount
 * whose sign chooses the icon and colour, a formatted card number, and a refund-status label. The
 * context field is only used for colours and for amount highlighting.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.EggplantCardBillItem;
import com.cn.tc.client.eetopin_merchant.utils.StringUtil;
import com.cn.tc.client.eetopin_merchant.utils.TimeFormatter;

import java.util.List;

public class EggplantCardBillAdapter extends BaseQuickAdapter<EggplantCardBillItem, BaseViewHolder> {

    private Context context;


    public EggplantCardBillAdapter(Context context, int layoutResId, @Nullable List<EggplantCardBillItem> data) {
        super(layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, EggplantCardBillItem item) {

        ImageView iv = helper.getView(R.id.iv_type);
        // receive_time must be a numeric string; anything else makes Long.parseLong throw while
        // binding.
        helper.setText(R.id.tv_time, TimeFormatter.formatDateLabel(Long.parseLong(item.getReceive_time())));

        String amout = item.getAmount();
        TextView tv = helper.getView(R.id.tv_amout);
        // Sign decides the look: "-12.50" gets the xiaofei icon and colour FC6860, while "30.00"
        // gets the chongzhi icon and colour 52CC9B.
        if(amout.startsWith("-")){
            iv.setImageResource(R.drawable.xiaofei);
            tv.setTextColor(ContextCompat.getColor(context,R.color.color_FC6860));
        }else{
            iv.setImageResource(R.drawable.chongzhi);
            tv.setTextColor(ContextCompat.getColor(context,R.color.color_52CC9B));
        }

        tv.setText(StringUtil.highlightSymbols(context,amout));
        helper.setText(R.id.tv_name, StringUtil.formatCardNumber(item.getCard_no()));

        // Status codes map "1" to 待审核, "2" to 已拒绝 and "3" to 已退款; empty or other codes set empty
        // text, which also clears a label left on a recycled row.
        if (!TextUtils.isEmpty(item.getRefund_status())){
            String status = item.getRefund_status();
            if("1".equals(status)){
                helper.setText(R.id.tv_status,"待审核");
            }else if("2".equals(status)){
                helper.setText(R.id.tv_status,"已拒绝");
            }else if("3".equals(status)){
                helper.setText(R.id.tv_status,"已退款");
            }else {
                helper.setText(R.id.tv_status, "");
            }
        }else {
            helper.setText(R.id.tv_status,"");
        }

    }
}
