/*
 * A two-step picker view: the first tab lists RoomEquipmentBean items, and the second lists counts
 * from 0 up to the chosen item's can_repair_num. The constructor inflates the layout, builds both
 * adapters and queues a message on the handler, which attaches the first adapter. A click on an
 * item fills countList and queues a second message that swaps in the count adapter and switches
 * tabIndex. The OK button reads deviceGroupIndex and subDeviceGroupIndex back out of the lists and
 * reports them to the listener. setSelectedItem preloads an existing choice for editing, and the
 * handler applies that choice once the count list exists.
 */
package com.mellanix.commonlibrary.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.mellanix.commonlibrary.R;
import com.mellanix.commonlibrary.bean.RoomEquipmentBean;
import com.mellanix.commonlibrary.interfaces.OnAddDeviceSelectedListener;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AddDeviceSelector implements AdapterView.OnItemClickListener {
    /**
     * Values of tabIndex: which list the shared ListView is showing and which tab the indicator
     * sits under.
     */
    private static final int INDEX_TAB_DeviceGroup = 0x00;
    private static final int INDEX_TAB_SUBDeviceGroup = 0x01;

    /**
     * Message codes posted to the handler once the item list or the count list is ready to be
     * shown.
     */
    private static final int WHAT_DEVICEGROUP_PROVIDED = 0x00;
    private static final int WHAT_SUBDEVICEGROUP_PROVIDED = 0x01;

    /**
     * Marks deviceGroupIndex and subDeviceGroupIndex as "nothing chosen yet".
     */
    private static final int INDEX_INVALID = -1;

    private Context context;
    private List<RoomEquipmentBean> deviceGroups;
    /**
     * Holds the counts as strings "0" to "n" and is rebuilt in place, so the count adapter always
     * reads the current contents.
     */
    private List<String> countList=new ArrayList<>();
    private UserConfigManager userConfigManager;

    private final LayoutInflater inflater;

    private View view;
    private UninterceptableListView listView;
    private DeviceGroupAdapter deviceGroupAdapter;
    private SubDeviceGroupAdapter subDeviceGroupAdapter;
    private View indicator;
    private LinearLayout layout_tab;
    private TextView tvDeviceGroup;
    private TextView tvSubDeviceGroup;
    private TextView btnOk;
    private TextView btnCanle;
    private TextView bottom;
    private View bottomLine;
    private ImageView iv_colse;


    private OnAddDeviceSelectedListener listener;

    /**
     * Selection state shared by the click handlers, the adapters and callbackInternal. Both
     * indexes are positions in deviceGroups and countList respectively.
     */
    private int tabIndex = INDEX_TAB_DeviceGroup;
    private int deviceGroupIndex = INDEX_INVALID;
    private int subDeviceGroupIndex = INDEX_INVALID;
    /**
     * Set only by setSelectedItem and passed unchanged to onDeviceSelected, so the listener can
     * tell an edit from a new choice.
     */
    private boolean isRevise = false;

    private int selectedColor;
    private int unSelectedColor;
    /**
     * Preselection from setSelectedItem. secondPosition is consumed once by the handler and then
     * reset to -1.
     */
    private int firstPosition = -1;
    private int secondPosition = -1;
    private OnDialogCloseListener dialogCloseListener;

    public AddDeviceSelector(Context context, List<RoomEquipmentBean> deviceGroups) {
        this.context = context;
        this.deviceGroups = deviceGroups;
        inflater = LayoutInflater.from(context);
        userConfigManager=new UserConfigManager(context);
        initViews();
        initAdapters();
        // Runs after initAdapters because the handler attaches deviceGroupAdapter. The message is
        // queued, so the adapter is attached on a later pass of the looper rather than inside the
        // constructor.
        retrieveDeviceGroups();
    }
    private void initViews() {
        this.view = inflater.inflate(R.layout.address_selector, null);
        this.listView = (UninterceptableListView) view.findViewById(R.id.listview);
        this.indicator = view.findViewById(R.id.indicator);
        this.layout_tab = (LinearLayout) view.findViewById(R.id.layout_tab);
        this.tvDeviceGroup = (TextView) view.findViewById(R.id.textViewProvince);
        this.tvSubDeviceGroup = (TextView) view.findViewById(R.id.textViewCity);
        this.btnCanle = (TextView) view.findViewById(R.id.btn_cancle);
        this.btnOk = (TextView) view.findViewById(R.id.btn_OK);
        this.bottom = (TextView) view.findViewById(R.id.bottom);
        this.bottomLine = view.findViewById(R.id.bottom_line);

        this.tvDeviceGroup.setOnClickListener(new OnDeviceGroupTabClickListener());
        this.tvSubDeviceGroup.setOnClickListener(new OnCityTabClickListener());
        this.listView.setOnItemClickListener(this);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackInternal();
            }
        });
        btnCanle.setOnClickListener(new onCloseClickListener());
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the listener without a null check, so setOnDeviceSelectedListener must be
                // called before this row can be tapped.
                listener.onBottomClick();
            }
        });
        // The indicator move is posted to the view, so the tab positions and widths it reads are
        // taken after layout rather than while they are still zero.
        updateIndicator();
    }
    public void setTextSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }
    public void setTextUnSelectedColor(int unSelectedColor) {
        this.unSelectedColor = unSelectedColor;
    }

    public void setTextSize(float size) {
        this.tvDeviceGroup.setTextSize(size);
        this.tvSubDeviceGroup.setTextSize(size);
    }

    /**
     * Takes a color resource id rather than a packed ARGB value, because it is resolved through
     * getResources().getColor.
     */
    public void setBackgroundColor(int color) {
        layout_tab.setBackgroundColor(context.getResources().getColor(color));
    }

    public void setIndicatorBackgroundColor(int color) {
        indicator.setBackgroundColor(context.getResources().getColor(color));
    }

    /**
     * Accepts a string that Color.parseColor understands, such as "#1B88EE". An unparsable string
     * throws IllegalArgumentException.
     */
    public void setIndicatorBackgroundColor(String color) {
        indicator.setBackgroundColor(Color.parseColor(color));
    }
    private void initAdapters() {
        deviceGroupAdapter = new DeviceGroupAdapter();
        subDeviceGroupAdapter = new SubDeviceGroupAdapter();
    }
    private void updateIndicator() {
        view.post(new Runnable() {
            @Override
            public void run() {
                switch (tabIndex) {
                    case INDEX_TAB_DeviceGroup:
                        buildIndicatorAnimatorTowards(tvDeviceGroup).start();
                        break;

                    case INDEX_TAB_SUBDeviceGroup:
                        buildIndicatorAnimatorTowards(tvSubDeviceGroup).start();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Slides the indicator's X from its current position to the target tab and resizes its width
     * to the tab's measured width, both in one AnimatorSet with a shared interpolator.
     */
    private AnimatorSet buildIndicatorAnimatorTowards(TextView view) {
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(indicator, "X", indicator.getX(), view.getX());

        final ViewGroup.LayoutParams params = indicator.getLayoutParams();
        ValueAnimator anim2 = ValueAnimator.ofInt(params.width, view.getMeasuredWidth());
        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Width is written back through the same LayoutParams object on every frame, and
                // setLayoutParams triggers a relayout at each step.
                params.width = (Integer) animation.getAnimatedValue();
                indicator.setLayoutParams(params);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(anim1, anim2);
        return set;
    }
    private void updateTabsVisibility() {
        // A tab is hidden while its list is empty, so the count tab stays hidden until an item has
        // been chosen.
        tvDeviceGroup.setVisibility(deviceGroups != null && deviceGroups.size() > 0 ? View.VISIBLE : View.GONE);
        tvSubDeviceGroup.setVisibility(countList != null && countList.size() > 0 ? View.VISIBLE : View.GONE);

        // The tab that is currently showing is disabled, so only the other tab reacts to clicks.
        tvDeviceGroup.setEnabled(tabIndex != INDEX_TAB_DeviceGroup);
        tvSubDeviceGroup.setEnabled(tabIndex != INDEX_TAB_SUBDeviceGroup);

        // Colors are applied only after both setters have supplied non-zero resource ids;
        // otherwise the layout's own text colors remain.
        if (selectedColor != 0 && unSelectedColor != 0) {
            updateTabTextColor();
        }
    }

    private void updateTabTextColor() {
        // The tab that is not currently shown gets selectedColor, and the current tab gets
        // unSelectedColor.
        if (tabIndex != INDEX_TAB_DeviceGroup) {
            tvDeviceGroup.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            tvDeviceGroup.setTextColor(context.getResources().getColor(unSelectedColor));
        }
        if (tabIndex != INDEX_TAB_SUBDeviceGroup) {
            tvSubDeviceGroup.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            tvSubDeviceGroup.setTextColor(context.getResources().getColor(unSelectedColor));
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (tabIndex) {
            case INDEX_TAB_DeviceGroup:
                // Choosing an item resets the count choice and rebuilds the counts. For example,
                // can_repair_num "3" gives the counts "0", "1", "2" and "3", and the queued
                // message then switches to the count tab. A non-numeric can_repair_num throws
                // NumberFormatException.
                RoomEquipmentBean DeviceGrouping = deviceGroupAdapter.getItem(position);
                tvDeviceGroup.setText(DeviceGrouping.getName());
                tvSubDeviceGroup.setText("报修数量");
                countList.clear();
                deviceGroupIndex = position;
                subDeviceGroupIndex = INDEX_INVALID;
                deviceGroupAdapter.notifyDataSetChanged();
                retrieveSubDeviceGroupWith(Integer.parseInt(DeviceGrouping.getCan_repair_num()));

                break;

            case INDEX_TAB_SUBDeviceGroup:
                String countGroup = subDeviceGroupAdapter.getItem(position);
                tvSubDeviceGroup.setText(countGroup);
                subDeviceGroupIndex = position;
                subDeviceGroupAdapter.notifyDataSetChanged();
                // A count pick stays on the count tab and only refreshes the highlight and the
                // indicator; nothing is reported until OK is pressed.
                updateIndicator();
                break;

            default:
                break;
        }
    }
    private void retrieveDeviceGroups() {
        handler.sendMessage(Message.obtain(handler, WHAT_DEVICEGROUP_PROVIDED, deviceGroups));
    }
    private void retrieveSubDeviceGroupWith(int nums) {
        countList.clear();
        // The bound is inclusive, so nums + 1 entries are added, starting with "0".
        for (int i = 0; i <=nums; i++) {
            countList.add(""+i);
        }
        handler.sendMessage(Message.obtain(handler, WHAT_SUBDEVICEGROUP_PROVIDED, countList));

    }
    /**
     * Reports only when both an item and a count have been chosen. The count string is parsed back
     * to an int, so choosing "2" delivers 2.
     */
    private void callbackInternal() {
        if (listener != null) {
            RoomEquipmentBean province = null;
            String num = null;
            if (deviceGroups != null && deviceGroupIndex != INDEX_INVALID) {
                province = deviceGroups.get(deviceGroupIndex);
            }
            if (countList != null && subDeviceGroupIndex != INDEX_INVALID) {
                num = countList.get(subDeviceGroupIndex);
            }
            if (province != null && num != null && !TextUtils.isEmpty(num)) {

                listener.onDeviceSelected(province, Integer.parseInt(num),isRevise);
            }
        }
    }
    /**
     * A field initializer, so the handler exists before the constructor body queues its first
     * message. It runs on the looper of the thread that constructs the selector.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_DEVICEGROUP_PROVIDED:
                    deviceGroupAdapter.notifyDataSetChanged();
                    listView.setAdapter(deviceGroupAdapter);
                    break;

                case WHAT_SUBDEVICEGROUP_PROVIDED:
                    subDeviceGroupAdapter.notifyDataSetChanged();
                    // The list is swapped and the tab switched only when counts exist. An empty
                    // list leaves the current tab and adapter in place.
                    if (countList != null && countList.size() > 0) {
                        listView.setAdapter(subDeviceGroupAdapter);
                        tabIndex = INDEX_TAB_SUBDeviceGroup;
                        // restore the preselected count when editing an existing entry
                        if (secondPosition>0){
                            String countGroup = subDeviceGroupAdapter.getItem(secondPosition);
                            tvSubDeviceGroup.setText(countGroup);
                            subDeviceGroupIndex = secondPosition;
                            subDeviceGroupAdapter.notifyDataSetChanged();
                            updateIndicator();
                            secondPosition=-1;
                        }
                    }
                    break;

                default:
                    break;
            }
            // Runs after either message so that tab visibility, enabled state and indicator
            // position match the new tabIndex.
            updateTabsVisibility();
            updateIndicator();
            return true;
        }
    });


    /**
     * Adapter over the shared deviceGroups list. It reads the list directly each time, so the list
     * is expected to be non-null.
     */
    class DeviceGroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return deviceGroups.size();
        }

        @Override
        public RoomEquipmentBean getItem(int position) {
            return deviceGroups.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the bean's id string as the row id, so each id must parse as a long.
            return Long.parseLong(deviceGroups.get(position).getId());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            RoomEquipmentBean item = getItem(position);
            holder.textView.setText(item.getName());
            LogUtils.d("dbgtag","deviceGroupIndex = "+deviceGroupIndex);
            boolean deviceGroupEnabled = true;
            // The highlight is matched by name rather than by position, so every row whose name
            // equals the chosen item's name is shown as selected.
            if (deviceGroupIndex != INDEX_INVALID && deviceGroups.get(deviceGroupIndex).getName().equals(item.getName())) {
                deviceGroupEnabled = false;
            }
            // The chosen row is disabled and drawn in the accent color, and all other rows use the
            // grey color.
            holder.textView.setEnabled(deviceGroupEnabled);
            if (!deviceGroupEnabled) {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.color_1B88EE));
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.color_666666));
            }
            return convertView;
        }

        class Holder {
            TextView textView;
        }
    }

    /**
     * Adapter over countList, where the row id is just the position.
     */
    class SubDeviceGroupAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return countList.size();
        }

        @Override
        public String getItem(int position) {
            return countList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.textView.setText(countList.get(position));
            boolean subDeviceGroupEnabled = true;
            // The counts are unique strings, so at most one row matches the chosen count and is
            // highlighted.
            if (subDeviceGroupIndex != INDEX_INVALID
                    && countList.get(subDeviceGroupIndex) != null
                    && countList.get(position).equals(countList.get(subDeviceGroupIndex))) {
                subDeviceGroupEnabled = false;
            }
            holder.textView.setEnabled(subDeviceGroupEnabled);
            if (!subDeviceGroupEnabled) {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.color_1B88EE));
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(context, R.color.color_666666));
            }
            return convertView;
        }
        class Holder {
            TextView textView;
        }
    }

    class OnDeviceGroupTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Switches the shared list back to the items and scrolls to the chosen one, if any.
            tabIndex = INDEX_TAB_DeviceGroup;
            listView.setAdapter(deviceGroupAdapter);
            if (deviceGroupIndex != INDEX_INVALID) {
                listView.setSelection(deviceGroupIndex);
            }
            updateTabsVisibility();
            updateIndicator();
        }
    }
    class OnCityTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Shows the count list and scrolls to the chosen count. The tab is hidden while
            // countList is empty, so it can only be clicked once counts exist.
            tabIndex = INDEX_TAB_SUBDeviceGroup;
            listView.setAdapter(subDeviceGroupAdapter);
            if (subDeviceGroupIndex != INDEX_INVALID) {
                listView.setSelection(subDeviceGroupIndex);
            }
            updateTabsVisibility();
            updateIndicator();
        }
    }
    public View getView() {
        return this.view;
    }
    public OnAddDeviceSelectedListener getOnEquipmentSelectedListener() {
        return listener;
    }
    public void setOnDeviceSelectedListener(OnAddDeviceSelectedListener listener) {
        this.listener = listener;
    }


    public void setOnDialogCloseListener(OnDialogCloseListener onDialogCloseListener){
        this.dialogCloseListener=onDialogCloseListener;
    }

    /**
     * Only forwards the close request. The selection state is left as it is, and nothing is
     * reported to the item listener.
     */
    class onCloseClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if (dialogCloseListener!=null){
                dialogCloseListener.dialogclose();
            }
        }
    }

    /**
     * Preloads a choice for editing, so it is called after construction. The constructor's queued
     * item message is handled first and this method's count message after it, which leaves the
     * count tab showing. For example, select_num "2" sets secondPosition to 2, and the handler
     * later highlights "2".
     */
    public void setSelectedItem(RoomEquipmentBean selectedItem){
        isRevise=true;
        bottom.setVisibility(View.VISIBLE);
        bottomLine.setVisibility(View.VISIBLE);
        // indexOf relies on equals. An item not found in deviceGroups gives -1, which is
        // INDEX_INVALID, so nothing is highlighted on the first tab and the OK button reports
        // nothing.
        firstPosition=deviceGroups.indexOf(selectedItem);
        secondPosition=Integer.parseInt(selectedItem.getSelect_num());
        tvDeviceGroup.setText(selectedItem.getName());
        tvSubDeviceGroup.setText("报修数量");
        countList.clear();
        deviceGroupIndex = firstPosition;
        deviceGroupAdapter.notifyDataSetChanged();
        // Builds the counts from the preloaded item's can_repair_num. The queued message then
        // restores secondPosition once countList exists.
        retrieveSubDeviceGroupWith(Integer.parseInt(selectedItem.getCan_repair_num()));
    }
    public interface OnDialogCloseListener{
        void dialogclose();
    }
}
