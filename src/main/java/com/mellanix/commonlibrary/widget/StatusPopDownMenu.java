/*
 * Full-screen drop-down popup listing equipment statuses from UserConfigManager, headed by an
 * added all-statuses entry with id 0. The constructor inflates the list, then initData loads the
 * statuses and posts them through a Handler, so the list fills on a later pass of the constructing
 * thread's message loop. A row tap records the index, redraws the rows so the chosen one is
 * highlighted, and hands that status to the listener.
 */
package com.mellanix.commonlibrary.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellanix.commonlibrary.R;
import com.mellanix.commonlibrary.bean.UserConfig;
import com.mellanix.commonlibrary.interfaces.OnStatusSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备状态的下拉选择菜单
 */
public class StatusPopDownMenu extends PopupWindow {

    private static final int INDEX_INVALID = -1;
    private static final int WHAT_STATUS_PROVIDED = 0;

    private Context mContext;
    private View view;
    private ListView lvStatus;
    /**
     * Position of the chosen row in statusBeans; stays INDEX_INVALID until the user taps a row.
     */
    private int statusIndex = INDEX_INVALID;
    private List<UserConfig.EquipmentBaseStatusBean> statusBeans = new ArrayList<>();
    private StatusAdapter statusAdapter = new StatusAdapter();
    private OnStatusSelectedListener listener;
    private UserConfigManager userConfigManager;

    public StatusPopDownMenu(Context context) {
        this.mContext = context;
        setContentView(view = LayoutInflater.from(mContext).inflate(R.layout.popup_one_layout, null));
        lvStatus = (ListView) view.findViewById(R.id.pop_listview);
        //设置弹出窗体的宽
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        //设置弹出窗体的高
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        //设置弹出窗体可点击
        setFocusable(true);
        //实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        //设置弹出窗体的背景
        setBackgroundDrawable(dw);
        //控制内部与外部的点击事件
        setOutsideTouchable(true);

        // Runs after all field initializers, so handler and statusAdapter already exist here
        // although they are declared further down.
        initData();
    }

    private void initData() {
        userConfigManager = new UserConfigManager(mContext);
        retrieveStatus();
        lvStatus.setAdapter(statusAdapter);
        lvStatus.setOnItemClickListener((adapterView, view, i, l) -> {
            statusIndex = i;
            statusAdapter.notifyDataSetChanged();
            callbackInternal();
        });
    }

    private void retrieveStatus() {
        List<UserConfig.EquipmentBaseStatusBean> equipmentStatus = userConfigManager.getStatusList();
        handler.sendMessage(Message.obtain(handler, WHAT_STATUS_PROVIDED, equipmentStatus));
    }

    /**
     * Created without an explicit Looper, so it binds to the constructing thread's Looper; that
     * thread must have one, such as the main thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case WHAT_STATUS_PROVIDED:
                    // Clearing first keeps the list from growing if statuses are posted again; the
                    // all entry is always added first, so row 0 selects it.
                    statusBeans.clear();
                    statusBeans.add(new UserConfig.EquipmentBaseStatusBean(0, "全部"));
                    statusBeans.addAll((List<UserConfig.EquipmentBaseStatusBean>) message.obj);
                    if (statusBeans != null && statusBeans.size() > 0)
                        statusAdapter.notifyDataSetChanged();
                    break;
            }
            return true;
        }
    });

    public void setOnStatusSelectedListener(OnStatusSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        view.setOnTouchListener(touchListener);
    }

    private void callbackInternal() {
        if (listener != null) {
            // Hands over the bean at the selected row, or null when no row has been chosen.
            UserConfig.EquipmentBaseStatusBean statusBean = statusBeans != null && statusIndex != INDEX_INVALID ? statusBeans.get(statusIndex) : null;
            listener.onEquipStatusSelected(statusBean);
        }
    }

    class StatusAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return statusBeans == null ? 0 : statusBeans.size();
        }

        @Override
        public UserConfig.EquipmentBaseStatusBean getItem(int i) {
            return statusBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return getItem(i).getId();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_area, viewGroup, false);
                holder = new Holder();
                holder.textView = convertView.findViewById(R.id.textView);
                holder.layoutItem = convertView.findViewById(R.id.layout_item);
                holder.ivCheck = convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else holder = (Holder) convertView.getTag();

            UserConfig.EquipmentBaseStatusBean statusBean = getItem(i);
            holder.textView.setText(statusBean.getName());
            // Selection is matched by id rather than position, so every row sharing the chosen id
            // is highlighted. Those rows get disabled text in the accent colour and a visible
            // check mark.
            boolean isSelected = statusIndex != INDEX_INVALID && statusBeans.get(statusIndex).getId() == statusBean.getId();
            holder.textView.setEnabled(!isSelected);
            if (isSelected) {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_1B88EE));
                holder.ivCheck.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                holder.ivCheck.setVisibility(View.GONE);
            }
            return convertView;
        }

        class Holder {
            TextView textView;
            RelativeLayout layoutItem;
            ImageView ivCheck;
        }
    }
}
