/*
 * Builds a two-level picker where a category is chosen first and then one of its subcategories,
 * both shown in one shared ListView under two tabs with a sliding indicator line. Lists come from
 * UserConfigManager and are handed over through a Handler message, so they are installed on a
 * later turn of the message loop. When a non-empty subcategory list arrives, the handler swaps the
 * adapter and moves to the second tab. The tab index and the two selected row indexes are shared
 * state: the adapters read them to highlight rows, and the tab listeners read them to restore
 * scroll. OK reports the pair only when both levels are chosen.
 */
package com.mellanix.commonlibrary.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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
import com.mellanix.commonlibrary.bean.CategoryBean;
import com.mellanix.commonlibrary.interfaces.OnCategorySelectedListener;

import java.util.List;

/**
 * Acts as the list's item click listener itself; onItemClick branches on tabIndex to decide
 * whether a tap picks a category or a subcategory.
 */
public class CategorySelector implements AdapterView.OnItemClickListener {

    private static final int INDEX_TAB_CATEGORY = 0;
    private static final int INDEX_TAB_SUBCATEGORY = 1;
    private static final int INDEX_INVALID = -1;

    /**
     * Which tab, and so which adapter, the shared list is showing; clicks, tab refreshes and
     * indicator moves all branch on it.
     */
    private int tabIndex = INDEX_TAB_CATEGORY;
    /**
     * Row positions of the chosen category and subcategory, or INDEX_INVALID (-1) when nothing is
     * chosen; they index into categorys and subCategorys respectively.
     */
    private int categoryIndex = INDEX_INVALID;
    private int subCategoryIndex = INDEX_INVALID;

    private CategoryAdapter categoryAdapter;
    private SubCategoryAdapter subCategoryAdapter;

    /**
     * Lists backing the two adapters; either may be null before data arrives, which the adapters
     * treat as zero rows.
     */
    private List<CategoryBean> categorys;
    private List<CategoryBean.ChildBean> subCategorys;


    /**
     * Message codes telling the handler which kind of list message.obj carries.
     */
    private static final int WHAT_CATEGORY_PROVIDED = 0;
    private static final int WHAT_SUBCATEGORY_PROVIDED = 1;


    private Context context;
    private UninterceptableListView listView;
    private View indicator;
    private LinearLayout layout_tab;
    private TextView tvCategory, tvSubCategory;
    private ImageView iv_colse;
    private TextView btnCanle,btnOk;
    /**
     * Colour resource ids for the tab text; 0 means unset, and tab colouring is skipped unless
     * both are non-zero.
     */
    private int selectedColor;
    private int unSelectedColor;
    private OnCategorySelectedListener listener;
    private UserConfigManager userConfigManager;

    private final LayoutInflater inflater;

    private View view;

    /**
     * Public copies of the last tapped positions; cityPosition is not cleared when a new category
     * is picked, so it can still hold a row from the previous subcategory list.
     */
    public int categoryPostion;
    public int cityPosition;

    /**
     * Bound to the constructing thread's Looper; sendMessage only queues, so lists are applied on
     * a later turn of that loop rather than inside the call that fetched them.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case WHAT_CATEGORY_PROVIDED:
                    // The category list is replaced even when null or empty, and the adapter is
                    // re-attached so the list rebuilds from the new data.
                    categorys = (List<CategoryBean>) message.obj;
                    categoryAdapter.notifyDataSetChanged();
                    listView.setAdapter(categoryAdapter);
                    break;
                case WHAT_SUBCATEGORY_PROVIDED:
                    subCategorys = (List<CategoryBean.ChildBean>) message.obj;
                    subCategoryAdapter.notifyDataSetChanged();
                    // A null or empty subcategory list leaves the list on the category tab, and
                    // updateTabsVisibility below then hides the subcategory tab.
                    if (null != subCategorys && subCategorys.size() > 0) {
                        listView.setAdapter(subCategoryAdapter);
                        tabIndex = INDEX_TAB_SUBCATEGORY;
                    }
                    break;
            }
            // Both message kinds end by refreshing tab visibility, enabled state and colour, then
            // moving the indicator to whichever tab is now current.
            updateTabsVisibility();
            updateIndicator();
            return true;
        }
    });

    /**
     * initViews needs the inflater; initAdapters must finish before the handler processes the
     * message that retrieveCategorys queues, which happens after the constructor returns.
     */
    public CategorySelector(Context context) {

        this.context = context;
        inflater = LayoutInflater.from(context);
        userConfigManager = new UserConfigManager(context);

        initViews();
        initAdapters();
        retrieveCategorys();

    }

    private void initViews() {

        // Inflated without a parent, so placing getView() into a container is up to the caller.
        view = inflater.inflate(R.layout.address_selector, null);

        listView = (UninterceptableListView) view.findViewById(R.id.listview);
        indicator = view.findViewById(R.id.indicator);
        layout_tab = (LinearLayout) view.findViewById(R.id.layout_tab);
        tvCategory = (TextView) view.findViewById(R.id.textViewProvince);
        tvSubCategory = (TextView) view.findViewById(R.id.textViewCity);

        btnCanle = (TextView) view.findViewById(R.id.btn_cancle);
        btnOk = (TextView) view.findViewById(R.id.btn_OK);

        // Tab taps switch the shared list between the two adapters without fetching data again.
        tvCategory.setOnClickListener(new OnCategoryTabClickListener());
        tvSubCategory.setOnClickListener(new OnCityTabClickListener());

        listView.setOnItemClickListener(this);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callbackInternal();
            }
        });

        // Cancel only notifies the close listener; it does not clear any selection.
        btnCanle.setOnClickListener(new onCloseClickListener());

        // Places the indicator under the category tab, the starting value of tabIndex.
        updateIndicator();
    }

    /**
     * Takes a colour resource id, resolved later in updateTabTextColor; it has no effect until the
     * unselected colour is also non-zero, and shows only at the next tab refresh.
     */
    public void setTextSelectedColor(int resId) {
        selectedColor = resId;
    }

    public void setTextUnSelectedColor(int resId) {
        unSelectedColor = resId;
    }

    public void setTextSize(float size) {
        tvCategory.setTextSize(size);
        tvSubCategory.setTextSize(size);
    }

    public void setBackgroundColor(int resId) {
        // The argument is a colour resource id, resolved here through the context's resources.
        layout_tab.setBackgroundColor(context.getResources().getColor(resId));
    }

    public void setIndicatorBackgroundColor(int resId) {
        indicator.setBackgroundColor(context.getResources().getColor(resId));
    }

    public void setIndicatorBackgroundColor(String color) {
        // Color.parseColor accepts forms such as #RRGGBB and throws IllegalArgumentException for a
        // string it cannot parse.
        indicator.setBackgroundColor(Color.parseColor(color));
    }

    private void initAdapters() {
        categoryAdapter = new CategoryAdapter();
        subCategoryAdapter = new SubCategoryAdapter();
    }

    private void updateIndicator() {

        // 在ViewTree发生一次遍历后，updateIndicator将被执行一次，则此时控件已经被绘制过至少一次了。
        // 这个方法是post请求的，当前主线程运行完毕后，运行该请求
        view.post(new Runnable() {
            @Override
            public void run() {

                AnimatorSet animatorSet;
                switch (tabIndex) {
                    case INDEX_TAB_CATEGORY:
                        animatorSet = buildIndicatorAnimatorTowards(tvCategory);
                        animatorSet.start();
                        break;
                    case INDEX_TAB_SUBCATEGORY:
                        animatorSet = buildIndicatorAnimatorTowards(tvSubCategory);
                        animatorSet.start();
                        break;
                    // Any other tabIndex leaves the indicator where it is.
                    default:
                        break;
                }

            }
        });
    }

    /**
     * Builds, without starting, an animation that slides the indicator from its current X to the
     * tab's X while resizing its width to the tab's measured width; an indicator at x=0 and 120px
     * wide heading to a tab at x=200 and 150px wide travels 200px and grows 30px over the same
     * interval.
     */
    private AnimatorSet buildIndicatorAnimatorTowards(TextView tab) {

        // 指示线做水平移动动画
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(indicator, "X", indicator.getX(), tab.getX());

        // The same LayoutParams object is changed on every frame, so the next animation starts
        // from whatever width the last one left.
        final ViewGroup.LayoutParams params = indicator.getLayoutParams();

        // 指示线做宽度变化动画
        ValueAnimator widthAnimator = ValueAnimator.ofInt(params.width, tab.getMeasuredWidth());
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.width = (int) animation.getAnimatedValue();
                // 当使用ValueAnimator改变控件的宽度或高度时，必须调用这一行，否则控件不刷新
                indicator.setLayoutParams(params);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        // 使用开始加速最终减速的速度方式播放动画
        animatorSet.setInterpolator(new FastOutSlowInInterpolator());
        // Both animators share the interpolator, so position and width arrive together.
        animatorSet.playTogether(translationAnimator, widthAnimator);

        return animatorSet;
    }

    private void updateTabsVisibility() {
        // A tab is shown only when its list has rows, so the subcategory tab stays hidden until a
        // non-empty subcategory list arrives.
        tvCategory.setVisibility(null != categorys && categorys.size() > 0 ? View.VISIBLE : View.GONE);
        tvSubCategory.setVisibility(null != subCategorys && subCategorys.size() > 0 ? View.VISIBLE : View.GONE);

        // The current tab is disabled, so tapping it performs no click and only the other tab
        // responds.
        tvCategory.setEnabled(tabIndex != INDEX_TAB_CATEGORY);
        tvSubCategory.setEnabled(tabIndex != INDEX_TAB_SUBCATEGORY);

        if (selectedColor != 0 && unSelectedColor != 0) {
            updateTabTextColor();
        }
    }

    private void updateTabTextColor() {
        // Colours follow the enabled state: the tab that is not current gets selectedColor and the
        // current one gets unSelectedColor.
        if (tabIndex != INDEX_TAB_CATEGORY) {
            tvCategory.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            tvCategory.setTextColor(context.getResources().getColor(unSelectedColor));
        }

        if (tabIndex != INDEX_TAB_SUBCATEGORY) {
            tvSubCategory.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            tvSubCategory.setTextColor(context.getResources().getColor(unSelectedColor));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (tabIndex) {
            case INDEX_TAB_CATEGORY:
                // Records the row, shows its name on the first tab, resets the second tab's text
                // and queues a fetch of that category's subcategories.
                CategoryBean category = categoryAdapter.getItem(position);
                categoryPostion = position;
                tvCategory.setText(category.getName());
                tvSubCategory.setText("请选择");
                retrieveSubCategoryWith(category.getId());

                // Runs after the fetch is queued but before the handler handles it, so the old
                // subcategories and their selection are dropped now and the new list replaces null
                // afterwards.
                subCategorys = null;
                subCategoryAdapter.notifyDataSetChanged();
                categoryIndex = position;
                subCategoryIndex = INDEX_INVALID;
                // Redraws the category rows so the highlight moves to the newly chosen one.
                categoryAdapter.notifyDataSetChanged();
                break;
            case INDEX_TAB_SUBCATEGORY:
                // Only records the choice; the OK button is what reports it.
                CategoryBean.ChildBean subCategory = subCategoryAdapter.getItem(position);
                cityPosition = position;
                tvSubCategory.setText(subCategory.getName());
                subCategoryIndex = position;
                subCategoryAdapter.notifyDataSetChanged();
                // The tab text has just changed, so the indicator is re-aligned against the tab's
                // possibly new width.
                updateIndicator();
                break;
            default:
                break;
        }
    }

    private void retrieveCategorys() {
        // Reads the list from UserConfigManager right away but hands it over by message, so it is
        // installed only when the handler runs.
        List<CategoryBean> categorys = userConfigManager.getCategoryList();
        handler.sendMessage(Message.obtain(handler, WHAT_CATEGORY_PROVIDED, categorys));
    }

    private void retrieveSubCategoryWith(int newId) {
        // Fetches the children of the category with this id; a null or empty result keeps the
        // selector on the category tab.
        List<CategoryBean.ChildBean> subCategories = userConfigManager.getSubCategoryList(newId);
        handler.sendMessage(Message.obtain(handler, WHAT_SUBCATEGORY_PROVIDED, subCategories));
    }

    class OnCategoryTabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            tabIndex = INDEX_TAB_CATEGORY;
            listView.setAdapter(categoryAdapter);
            // Scrolls back to the chosen row so returning to this tab shows the current selection.
            if (categoryIndex != -1) {
                listView.setSelection(categoryIndex);
            }
            updateTabsVisibility();
            updateIndicator();
        }
    }

    class OnCityTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            tabIndex = INDEX_TAB_SUBCATEGORY;
            // This tab is GONE while the subcategory list is empty, so it can only be tapped when
            // there are rows to show.
            listView.setAdapter(subCategoryAdapter);
            if (subCategoryIndex != -1) {
                listView.setSelection(subCategoryIndex);
            }
            updateTabsVisibility();
            updateIndicator();
        }
    }


    /**
     * getCount returns 0 for a null list, and ListView asks getItem only for positions below that
     * count.
     */
    class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return null == categorys ? 0 : categorys.size();
        }

        @Override
        public CategoryBean getItem(int position) {
            return categorys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled rows through a Holder kept in the view's tag, so findViewById runs
            // only when a row is first inflated.
            Holder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_area, parent, false);
                holder = new Holder();

                holder.textView = (TextView) convertView.findViewById(R.id.textView);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            CategoryBean item = getItem(position);
            holder.textView.setText(item.getName());

            // Highlight is decided by id: a row counts as chosen when its id equals that of the
            // item at categoryIndex, and the chosen row is disabled and drawn in the accent
            // colour.
            boolean isSelected = categoryIndex != INDEX_INVALID && categorys.get(categoryIndex).getId() == item.getId();
            holder.textView.setEnabled(!isSelected);
            if (isSelected) {
                holder.textView.setTextColor(ContextCompat.getColor(context,R.color.color_1B88EE));
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(context,R.color.color_666666));
            }
            return convertView;
        }

        class Holder {
            TextView textView;
        }
    }

    class SubCategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return null == subCategorys ? 0 : subCategorys.size();
        }

        @Override
        public CategoryBean.ChildBean getItem(int position) {
            return subCategorys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new Holder();

                holder.textView = (TextView) convertView.findViewById(R.id.textView);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            CategoryBean.ChildBean item = getItem(position);
            holder.textView.setText(item.getName());

            // subCategoryIndex must index the current subcategory list; onItemClick keeps that
            // true by resetting it to INDEX_INVALID whenever a new category clears the list.
            boolean isSelected = subCategoryIndex != INDEX_INVALID && subCategorys.get(subCategoryIndex).getId() == item.getId();
            holder.textView.setEnabled(!isSelected);
            if (isSelected) {
                holder.textView.setTextColor(ContextCompat.getColor(context,R.color.color_1B88EE));
            } else {
                holder.textView.setTextColor(ContextCompat.getColor(context,R.color.color_666666));
            }
            return convertView;
        }

        class Holder {
            TextView textView;
        }
    }


    /**
     * Returns without calling the listener when none is set, when either list is null, or when
     * either index is INDEX_INVALID.
     */
    private void callbackInternal() {
        if (null == listener) {
            return;
        }
        CategoryBean category = null;
        CategoryBean.ChildBean subCategory = null;
        if (null != categorys && categoryIndex != INDEX_INVALID) {
            category = categorys.get(categoryIndex);
        }
        if (null != subCategorys && subCategoryIndex != INDEX_INVALID) {
            subCategory = subCategorys.get(subCategoryIndex);
        }
        if (null == category || null == subCategory) {
            return;
        }
        listener.onEqupimentSelected(category, subCategory);
    }


    public View getView() {
        return view;
    }


    public OnCategorySelectedListener getOnEquipmentSelectedListener() {
        return listener;
    }

    public void setOnEquipmentSelectedListener(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    class onCloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The close listener is optional; with none set, the cancel button does nothing.
            if (dialogCloseListener != null) {
                dialogCloseListener.dialogclose();
            }
        }
    }

    public interface OnDialogCloseListener {
        void dialogclose();
    }

    public void setOnDialogCloseListener(OnDialogCloseListener dialogCloseListener) {
        this.dialogCloseListener = dialogCloseListener;
    }

    private OnDialogCloseListener dialogCloseListener;

    // 当有需要标记选择器位置时，返回选择器的位置
    public interface onSelectorAreaPositionListener {
        void selectorAreaPosition(int leftx, int lefty, int rightx, int righty);
    }

    private onSelectorAreaPositionListener selectorAreaPositionListener;

    public void setOnSelectorAreaPositionListener(final onSelectorAreaPositionListener selectorAreaPositionListener) {
        this.selectorAreaPositionListener = selectorAreaPositionListener;
    }
}
