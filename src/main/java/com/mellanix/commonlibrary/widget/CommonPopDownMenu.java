/*
 * Shows a full-screen popup with up to three side-by-side lists, where picking a row in one list
 * asks a CommonPopGetNextData provider for the items of the next list. The first list is loaded
 * once, from the company id, while the popup is built. Each click records the chosen position,
 * clears the positions of the levels below it, fetches the next level and redraws its adapter so
 * the chosen row is highlighted. The three adapters read the shared list and index fields
 * directly. When a level has no children, when position zero is picked in the first or second
 * list, or when a third-level row is picked, the current item of each level goes to the registered
 * CommonPopCallbackListener, with null for levels that have no selection.
 */
package com.mellanix.commonlibrary.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mellanix.commonlibrary.R;
import com.mellanix.commonlibrary.interfaces.CommonPopCallbackListener;
import com.mellanix.commonlibrary.interfaces.CommonPopGetNextData;
import com.mellanix.commonlibrary.interfaces.CommonPopOrDialogGetMsg;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 三级联动
 * <p>
 * 弹出框，带三级联动的spinner  下拉框
 */
public class CommonPopDownMenu extends PopupWindow {
    /**
     * Marks a level with no selection. The adapters compare against this constant, while
     * callbackInternal compares against the literal -1.
     */
    private static final int INDEX_INVALID = -1;
    private static final int WHAT_FIRST_PROVIDED  = 0;
    private static final int WHAT_SECOND_PROVIDED = 1;
    private static final int WHAT_THIRD_PROVIDED  = 2;
    private Context        mContext;
    private ListView       lvFirst;
    private ListView       lvSecond;
    private ListView       lvThird;
    private LinearLayout   layoutLiseView;
    private LinearLayout   layoutRight;
    private View           view;
    /**
     * Stays 0 when the constructor receives a null string. It is passed unchanged as the argument
     * of the first-level query.
     */
    private int            companyId;
    /**
     * Each index is only meaningful for the list it was chosen from. A click on a parent level
     * therefore resets the lower indices before that lower list is replaced.
     */
    private int            firstIndex             = INDEX_INVALID;
    private int            secondIndex            = INDEX_INVALID;
    private int            thirdIndex             = INDEX_INVALID;
    /**
     * Each list is replaced wholesale by whatever the provider returns, including null. Each
     * adapter's getCount treats null as zero rows.
     */
    private List<? extends CommonPopOrDialogGetMsg> firstList          = new ArrayList<>();
    private List<? extends CommonPopOrDialogGetMsg> secondList         = new ArrayList<>();
    private List<? extends CommonPopOrDialogGetMsg> thirdList          = new ArrayList<>();
    /**
     * The adapters are created when the fields are initialised, before the constructor body runs,
     * and they read the outer lists and indices on every getView call.
     */
    private FirstAdapter   firstAdapter   = new FirstAdapter();
    private SecondAdapter  secondAdapter  = new SecondAdapter();
    private ThirdAdapter   thirdAdapter   = new ThirdAdapter();

    /**
     * May be null. In that case the first list stays null and has no rows to click, so the second-
     * and third-level fetches, which call the provider without checking it, are never reached.
     */
    private CommonPopGetNextData commonPopGetNextData;

    public CommonPopDownMenu(Context context, @Nullable String companyId, @Nullable CommonPopGetNextData commonPopGetNextData) {
        mContext = context;
        // A null value leaves the id at its default; a non-numeric value throws
        // NumberFormatException before any view exists.
        if (companyId != null) {
            this.companyId = Integer.parseInt(companyId);
        }
        this.commonPopGetNextData = commonPopGetNextData;
        view = LayoutInflater.from(mContext).inflate(
                R.layout.popup_triple_layout, null);
        layoutLiseView = (LinearLayout) view.findViewById(R.id.ll_listview);
        lvFirst = (ListView) view.findViewById(R.id.pop_listview_left);
        lvSecond = (ListView) view.findViewById(R.id.pop_listview_center);
        lvThird = (ListView) view.findViewById(R.id.pop_listview_right);
        layoutRight = (LinearLayout) view.findViewById(R.id.layout_right);
        // Sets a transparent ColorDrawable background together with outside touchability, so taps
        // outside the content can dismiss the full-screen, focusable popup.
        setContentView(view);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Must run after the list views above are looked up, because it attaches adapters and
        // click listeners to them.
        initData();
    }

    private void initData() {
        // The first list is fetched before its adapter is attached, so the first layout pass
        // already sees its rows.
        retrieveFirstWith(companyId);
        lvFirst.setAdapter(firstAdapter);
        lvFirst.setOnItemClickListener((parent, view, position, id) -> {
            CommonPopOrDialogGetMsg firstBean = firstAdapter.getItem(position);
            LogUtils.d("xiaoxiao","firstBean.error_code = " + firstBean.hashCode());
            LogUtils.d("xiaoxiao","firstBean = " + firstBean.getItemName() + " " + firstBean.getItemId() + " child.size = "  + (firstBean.getNextChild() == null ? "000" : firstBean.getNextChild().size()));
            // Indices are updated before retrieveSecondWith runs, because that method may call
            // callbackInternal at once when there are no children. The report then already carries
            // the new first item, with null for levels two and three.
            firstIndex = position;
            secondIndex = INDEX_INVALID;
            thirdIndex = INDEX_INVALID;
            retrieveSecondWith(firstBean);
            // Redraws the list so getView moves the highlight to the newly chosen row.
            firstAdapter.notifyDataSetChanged();
            // Position zero reports the selection straight away, even while a second list is being
            // shown. This is in addition to any report retrieveSecondWith has already made.
            if (firstIndex == 0) {
                callbackInternal();
            }
        });
        lvSecond.setAdapter(secondAdapter);
        lvSecond.setOnItemClickListener((parent, view, position, id) -> {
            CommonPopOrDialogGetMsg secondBean = secondAdapter.getItem(position);
            // The same ordering as the first level: the third index is cleared before the fetch so
            // that a report for an empty third level carries null there.
            secondIndex = position;
            thirdIndex = INDEX_INVALID;
            retrieveThirdWith(secondBean);
            secondAdapter.notifyDataSetChanged();
            if (secondIndex == 0) {
                callbackInternal();
            }
        });
        lvThird.setAdapter(thirdAdapter);
        lvThird.setOnItemClickListener((parent, view, position, id) -> {
            // The third level is the last one, so any pick reports the full selection without
            // fetching anything.
            thirdIndex = position;
            thirdAdapter.notifyDataSetChanged();
            callbackInternal();
        });

    }

    /**
     * Highlights every row whose id equals the id of the selected row, so rows that share that id
     * are highlighted together.
     */
    class FirstAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return firstList == null ? 0 : firstList.size();
        }

        @Override
        public CommonPopOrDialogGetMsg getItem(int position) {
            return firstList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item's id, widened to long, doubles as the adapter row id.
            return getItem(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Standard view-holder recycling: a new row is inflated and tagged once, and recycled
            // rows reuse the holder stored in their tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_area, parent, false);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            CommonPopOrDialogGetMsg buttonsBean = getItem(position);
            holder.textView.setText(buttonsBean.getItemName());
            boolean isSelected = false;
            // Example: with firstIndex 2 and that item's id 7, every row with id 7 is drawn
            // selected. With firstIndex -1, no row is.
            if (firstIndex != INDEX_INVALID && firstList.get(firstIndex).getItemId() == buttonsBean.getItemId()) {
                isSelected = true;
            }
            // The selected row's text view is disabled, and all other rows are enabled again.
            holder.textView.setEnabled(!isSelected);
            if (isSelected) {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_1B88EE));
                // A selected id of 0 gets the check mark and a white background. Any other
                // selected id gets the color_F9F9F9 background and no check mark.
                if (buttonsBean != null && buttonsBean.getItemId() == 0) {
                    holder.ivCheck.setVisibility(View.VISIBLE);
                    holder.layoutItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                } else {
                    holder.ivCheck.setVisibility(View.GONE);
                    holder.layoutItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_F9F9F9));
                }
            } else {
                // Every branch sets the check mark, text colour and background, because a recycled
                // view keeps the state of the row it last showed.
                holder.ivCheck.setVisibility(View.GONE);
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                holder.layoutItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }
            return convertView;
        }

        class Holder {

            TextView       textView;
            RelativeLayout layoutItem;
            ImageView ivCheck;


        }
    }

    /**
     * Uses the same selection rule over secondList, with its own backgrounds. Unselected rows and
     * a selected id 0 use color_F9F9F9, and other selected ids use color_F2F3F5.
     */
    class SecondAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return secondList == null ? 0 : secondList.size();
        }

        @Override
        public CommonPopOrDialogGetMsg getItem(int position) {
            return secondList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_area, parent, false);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            CommonPopOrDialogGetMsg buttonsBean = getItem(position);
            holder.textView.setText(buttonsBean.getItemName());
            boolean isSelected = false;
            if (secondIndex != INDEX_INVALID && secondList.get(secondIndex).getItemId() == buttonsBean.getItemId()) {
                isSelected = true;
            }
            holder.textView.setEnabled(!isSelected);
            if (isSelected) {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_1B88EE));
                if (buttonsBean != null && buttonsBean.getItemId() == 0) {
                    holder.ivCheck.setVisibility(View.VISIBLE);
                    holder.layoutItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_F9F9F9));
                } else {
                    holder.ivCheck.setVisibility(View.GONE);
                    holder.layoutItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_F2F3F5));
                }
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                holder.layoutItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_F9F9F9));
                holder.ivCheck.setVisibility(View.GONE);
            }
            return convertView;
        }

        class Holder {

            TextView       textView;
            RelativeLayout layoutItem;
            ImageView ivCheck;
        }
    }

    /**
     * Uses the same selection rule over thirdList. A selected row always shows the check mark
     * whatever its id, and the row background is never changed.
     */
    class ThirdAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return thirdList == null ? 0 : thirdList.size();
        }

        @Override
        public CommonPopOrDialogGetMsg getItem(int position) {
            return thirdList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.item_area, parent, false);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            CommonPopOrDialogGetMsg buttonsBean = getItem(position);
            holder.textView.setText(buttonsBean.getItemName());
            boolean isSelected = false;
            if (thirdIndex != INDEX_INVALID && thirdList.get(thirdIndex).getItemId() == buttonsBean.getItemId()) {
                isSelected = true;
            }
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

            TextView       textView;
            RelativeLayout layoutItem;
            ImageView ivCheck;
        }
    }

    /**
     * When this is null, selections are still tracked and highlighted but never reported.
     */
    private CommonPopCallbackListener listener;

    public void setCallbackListener(CommonPopCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Attaches the listener to the root content view, which fills the whole popup.
     */
    public void setOnTouchListener(View.OnTouchListener mOnTouchListener) {
        view.setOnTouchListener(mOnTouchListener);
    }

    //三级联动
    private void retrieveFirstWith(int provinceId) {
        // Called from the constructor; with no data provider the first list stays empty.
        firstList = commonPopGetNextData == null ? null : commonPopGetNextData.getFirstData(provinceId);
        if (firstList != null && firstList.size() > 0) {
            firstAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Called only from a first-level click. A non-empty result shows the right panel with the
     * second list and hides the third list, whose rows belonged to the previous second item. An
     * empty or null result hides the right panel and reports the first-level choice as final.
     */
    private void retrieveSecondWith(CommonPopOrDialogGetMsg first) {
        secondList = commonPopGetNextData.getSecondData(first);
        if (secondList != null && secondList.size() > 0) {
            layoutRight.setVisibility(View.VISIBLE);
            lvSecond.setVisibility(View.VISIBLE);
            lvThird.setVisibility(View.GONE);
            secondAdapter.notifyDataSetChanged();
        } else {
            layoutRight.setVisibility(View.GONE);
            callbackInternal();
        }
    }

    /**
     * Called only from a second-level click. A non-empty result shows both the second and third
     * lists. An empty or null result hides the third list and reports the first two levels, with
     * null for the third.
     */
    private void retrieveThirdWith(CommonPopOrDialogGetMsg second) {
        thirdList = commonPopGetNextData.getThirdData(second);
        if (thirdList != null && thirdList.size() > 0) {
            lvSecond.setVisibility(View.VISIBLE);
            lvThird.setVisibility(View.VISIBLE);
            thirdAdapter.notifyDataSetChanged();
        } else {
            lvThird.setVisibility(View.GONE);
            callbackInternal();
        }
    }

    /**
     * Builds the report from the current lists and indices. A level is null when its list is null
     * or nothing is selected there. Example: after picking row 1 in the first list and row 0 in
     * the second, the listener gets firstList item 1, secondList item 0 and null.
     */
    private void callbackInternal() {
        if (listener != null) {
            CommonPopOrDialogGetMsg commonPopOrDialogGetMsg01 = null;
            CommonPopOrDialogGetMsg commonPopOrDialogGetMsg02 = null;
            CommonPopOrDialogGetMsg commonPopOrDialogGetMsg03 = null;
            if (firstList != null && firstIndex != -1) {
                commonPopOrDialogGetMsg01 = firstList.get(firstIndex);
            }
            if(secondList != null && secondIndex != -1){
                commonPopOrDialogGetMsg02 = secondList.get(secondIndex);
            }
            if(thirdList != null && thirdIndex != -1){
                commonPopOrDialogGetMsg03 = thirdList.get(thirdIndex);
            }
            listener.onSelected(commonPopOrDialogGetMsg01,commonPopOrDialogGetMsg02,commonPopOrDialogGetMsg03);
        }
    }


    /**
     * Replaces the list container's layout params with new LinearLayout params of full width and
     * content height, so any margins or weight set on it in the layout file are dropped.
     */
    public void setListViewWrapContent(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutLiseView.setLayoutParams(params);
    }
}
