/*
 * Builds a four-level picker (company, building, floor, room) as an inflated view with a tab row,
 * a sliding indicator and one shared list whose adapter is swapped for each level. Tapping a row
 * records the choice, clears every deeper level and asks UserConfigManager for the next level's
 * list. That list arrives as a Handler message, whose callback stores it, switches the list and
 * current tab when it is non-empty, then refreshes the tabs and the indicator. The list fields,
 * the index fields and tabIndex are shared by the adapters, tab listeners and handler. OK reports
 * the chosen beans only when building, floor and room are all set, and the company too when it is
 * required.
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
import com.mellanix.commonlibrary.bean.CompanyBean;
import com.mellanix.commonlibrary.bean.RoomBeanX;
import com.mellanix.commonlibrary.interfaces.OnAddressSelectedListener;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;

import java.util.List;

public class AddressSelector implements AdapterView.OnItemClickListener {
    /**
     * Message codes for the handler; each one names the list field that msg.obj fills.
     */
    private static final int WHAT_COMPANY_PROVIDED = 0;
    private static final int WHAT_BUILD_PROVIDED = 1;
    private static final int WHAT_FLOOR_PROVIDED = 2;
    private static final int WHAT_ROOMS_PROVIDED = 3;

    /**
     * INDEX_INVALID marks a level with no chosen row. The tab constants order the levels and are
     * the values tabIndex takes.
     */
    private static final int INDEX_INVALID = -1;
    private static final int INDEX_TAB_COMPANY = 0;
    private static final int INDEX_TAB_BUILD = 1;
    private static final int INDEX_TAB_FLOOR = 2;
    private static final int INDEX_TAB_ROOM = 3;

    private View view;
    /**
     * Level currently shown in the shared list. It is read by onItemClick, by the tab refresh and
     * by the posted indicator runnable at the moment it runs.
     */
    private int tabIndex = INDEX_TAB_COMPANY;

    /**
     * Position of the chosen row in each level's current list, or INDEX_INVALID; countyIndex
     * belongs to the floor level. Adapters and callbackInternal read these against the current
     * lists, so onItemClick resets the deeper ones whenever a higher level changes.
     */
    private int companyIndex = INDEX_INVALID;
    private int buildIndex = INDEX_INVALID;
    private int countyIndex = INDEX_INVALID;
    private int roomIndex = INDEX_INVALID;

    /**
     * Lists for the four levels. Null means not loaded yet or cleared after a higher level
     * changed, and the adapters report null as zero rows.
     */
    private List<CompanyBean> companys;
    private List<RoomBeanX.RoomBean> builds;
    private List<RoomBeanX.RoomBean.ChildBeanXX> floors;
    private List<RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX> rooms;
    private UninterceptableListView listView;

    private View indicator;
    private TextView tvCompany;
    private TextView tvBuild;
    private TextView tvFloor;
    private TextView tvRoom;
    private TextView btnOk;
    private TextView btnCanle;
    private ImageView iv_colse;

    private CompanyAdapter companyAdapter;
    private BuildAdapter buildAdapter;
    private FloorAdapter floorAdapter;
    private RoomAdapter roomAdapter;
    private LinearLayout layout_tab;

    private Context context;

    private final LayoutInflater inflater;

    private OnAddressSelectedListener listener;
    private UserConfigManager userConfigManager;
    /**
     * Colour resource ids, not colour values. If either one is still 0, tab recolouring is
     * skipped.
     */
    private int selectedColor;
    private int unSelectedColor;
    private OnDialogCloseListener dialogCloseListener;
    /**
     * Stays true unless the three-argument constructor turns it off. When off, no company list is
     * loaded and buildings come from defaultCompanyId.
     */
    private boolean isNeedCompany = true;
    private int defaultCompanyId;

    /**
     * Order matters here: views and adapters must exist before the company tab is hidden and
     * before the first load, whose handler callback uses both. tabIndex is moved to the building
     * tab before the indicator runnable posted by initViews runs, so the indicator lands on the
     * building tab.
     */
    public AddressSelector(Context context, boolean needCompany, int defaultCompanyId) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        userConfigManager = new UserConfigManager(context);

        initViews();

        initAdapters();

        if (!needCompany) {
            tvCompany.setVisibility(View.GONE);
            // The cast requires the tab row to be a LinearLayout. Clearing the margin lets the
            // building tab sit flush left once the company tab is gone.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvBuild.getLayoutParams();
            layoutParams.leftMargin = 0;
            tvBuild.setLayoutParams(layoutParams);
            isNeedCompany = false;
            this.defaultCompanyId = defaultCompanyId;
            tabIndex = INDEX_TAB_BUILD;
        }

        if (needCompany) {
            // Loading only enqueues a message, so the lists are filled after the constructor
            // returns, when the creating thread's message loop handles it.
            retrieveCompany();
        } else {
            retrieveBuildWith(this.defaultCompanyId);
        }
    }

    /**
     * isNeedCompany still holds its initial true here, so this constructor always loads companies
     * and defaultCompanyId stays 0.
     */
    public AddressSelector(Context context) {
        this.context = context;

        inflater = LayoutInflater.from(context);
        userConfigManager = new UserConfigManager(context);
        initViews();

        initAdapters();

        if (isNeedCompany) {
            retrieveCompany();
        } else {
            retrieveBuildWith(defaultCompanyId);
        }

    }

    /**
     * Inflates with no parent, so the caller must attach getView() to a container. Wires the four
     * tabs, the list and both buttons back to this object.
     */
    private void initViews() {
        // 初始化视图
        view = inflater.inflate(R.layout.address_selector, null);
        listView = view.findViewById(R.id.listview);
        indicator = view.findViewById(R.id.indicator);
        layout_tab = view.findViewById(R.id.layout_tab);
        tvCompany = view.findViewById(R.id.textViewProvince);
        tvBuild = view.findViewById(R.id.textViewCity);
        tvFloor = view.findViewById(R.id.textViewCounty);
        tvRoom = view.findViewById(R.id.textViewStreet);

        btnCanle = view.findViewById(R.id.btn_cancle);
        btnOk = view.findViewById(R.id.btn_OK);

        tvCompany.setOnClickListener(new OnCompanyTabClickListener());
        tvBuild.setOnClickListener(new OnBuildTabClickListener());
        tvFloor.setOnClickListener(new onFloorTabClickListener());
        tvRoom.setOnClickListener(new OnRoomTabClickListener());

        listView.setOnItemClickListener(this);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callbackInternal();
            }
        });

        btnCanle.setOnClickListener(new onCloseClickListener());

        // The posted runnable reads tabIndex when it runs, so a tab change made later in the
        // constructor still takes effect.
        updateIndicator();
    }

    /**
     * Takes effect at the next tab refresh, and only once setTextUnSelectedColor has also been
     * given a non-zero id.
     */
    public void setTextSelectedColor(int color) {
        selectedColor = color;
    }

    public void setTextUnSelectedColor(int color) {
        unSelectedColor = color;
    }

    /**
     * TextView.setTextSize(float) reads the value in sp units.
     */
    public void setTextSize(float textSize) {
        tvCompany.setTextSize(textSize);
        tvBuild.setTextSize(textSize);
        tvFloor.setTextSize(textSize);
        tvRoom.setTextSize(textSize);
    }

    /**
     * Expects a colour resource id, which is resolved through the context's resources.
     */
    public void setBackgroundColor(int colorRes) {
        layout_tab.setBackgroundColor(context.getResources().getColor(colorRes));
    }

    public void setIndicatorBackgroundColor(int colorRes) {
        indicator.setBackgroundColor(context.getResources().getColor(colorRes));
    }

    /**
     * Color.parseColor accepts strings such as #RRGGBB and throws IllegalArgumentException on any
     * string it cannot parse.
     */
    public void setIndicatorBackgroundColor(String colorString) {
        indicator.setBackgroundColor(Color.parseColor(colorString));
    }

    private void initAdapters() {
        // 初始化适配器
        companyAdapter = new CompanyAdapter();
        buildAdapter = new BuildAdapter();
        floorAdapter = new FloorAdapter();
        roomAdapter = new RoomAdapter();
    }

    // 更新下方的指示器
    private void updateIndicator() {
        // Posting defers the work until layout has run, so the tab's getX() and getMeasuredWidth()
        // hold real values rather than zero.
        view.post(new Runnable() {
            @Override
            public void run() {
                switch (tabIndex) {
                    case INDEX_TAB_COMPANY:
                        buildIndicatorAnimatorTowards(tvCompany).start();
                        break;
                    case INDEX_TAB_BUILD:
                        buildIndicatorAnimatorTowards(tvBuild).start();
                        break;
                    case INDEX_TAB_FLOOR:
                        buildIndicatorAnimatorTowards(tvFloor).start();
                        break;
                    case INDEX_TAB_ROOM:
                        buildIndicatorAnimatorTowards(tvRoom).start();
                        break;
                }
            }
        });
    }

    /**
     * Slides the indicator's X and resizes its width together under one interpolator. For example,
     * moving from x 0 and width 40 to a tab at x 120 and width 60 changes both values in step over
     * the same duration.
     */
    private AnimatorSet buildIndicatorAnimatorTowards(TextView tv) {
        final ObjectAnimator oa = ObjectAnimator.ofFloat(indicator, "X", indicator.getX(), tv.getX());
        final ViewGroup.LayoutParams params = indicator.getLayoutParams();
        // The width has no animatable property, so each frame writes the value back through the
        // layout params.
        ValueAnimator va = ValueAnimator.ofInt(params.width, tv.getMeasuredWidth());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                params.width = animatedValue;
                indicator.setLayoutParams(params);
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.setInterpolator(new FastOutSlowInInterpolator());
        set.playTogether(oa, va);
        return set;
    }

    /**
     * A tab is shown only for a level with a non-empty list, so a building with no floors leaves
     * the floor and room tabs hidden.
     */
    private void updateTabsVisibility() {
        tvCompany.setVisibility(companys != null && companys.size() > 0 ? View.VISIBLE : View.GONE);
        tvBuild.setVisibility(builds != null && builds.size() > 0 ? View.VISIBLE : View.GONE);
        tvFloor.setVisibility(floors != null && floors.size() > 0 ? View.VISIBLE : View.GONE);
        tvRoom.setVisibility(rooms != null && rooms.size() > 0 ? View.VISIBLE : View.GONE);

        // 禁止选中同样的Tab
        tvCompany.setEnabled(tabIndex != INDEX_TAB_COMPANY);
        tvBuild.setEnabled(tabIndex != INDEX_TAB_BUILD);
        tvFloor.setEnabled(tabIndex != INDEX_TAB_FLOOR);
        tvRoom.setEnabled(tabIndex != INDEX_TAB_ROOM);

        if (selectedColor != 0 && unSelectedColor != 0) {
            updateTabTextColor();
        }
    }

    /**
     * Every tab except the current one gets selectedColor, and the current tab gets
     * unSelectedColor. Both are resolved as resource ids.
     */
    private void updateTabTextColor() {
        if (tabIndex != INDEX_TAB_COMPANY) {
            tvCompany.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            tvCompany.setTextColor(context.getResources().getColor(unSelectedColor));
        }

        if (tabIndex != INDEX_TAB_BUILD) {
            tvBuild.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            tvBuild.setTextColor(context.getResources().getColor(unSelectedColor));
        }
        if (tabIndex != INDEX_TAB_FLOOR) {
            tvFloor.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            tvFloor.setTextColor(context.getResources().getColor(unSelectedColor));
        }
        if (tabIndex != INDEX_TAB_ROOM) {
            tvRoom.setTextColor(context.getResources().getColor(selectedColor));
        } else {
            tvRoom.setTextColor(context.getResources().getColor(unSelectedColor));
        }
    }

    /**
     * Records the tapped row for the current level, resets the label and choice of every deeper
     * level, then requests the next level. The request only enqueues a message, so the deeper
     * lists are nulled here before the new list arrives and is stored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 列表项点击事件
        switch (tabIndex) {
            case INDEX_TAB_COMPANY:
                CompanyBean company = companyAdapter.getItem(position);
                companyPostion = position;
                tvCompany.setText(company.getName());
                tvBuild.setText("楼幢");
                tvFloor.setText("楼层");
                tvRoom.setText("房间号");
                // When the company level is not needed, the tapped company's id is ignored and
                // defaultCompanyId is used.
                if (isNeedCompany) {
                    retrieveBuildWith(company.getId());
                } else {
                    retrieveBuildWith(defaultCompanyId);
                }
                builds = null;
                floors = null;
                rooms = null;

                buildAdapter.notifyDataSetChanged();
                floorAdapter.notifyDataSetChanged();
                roomAdapter.notifyDataSetChanged();

                companyIndex = position;
                buildIndex = INDEX_INVALID;
                countyIndex = INDEX_INVALID;
                roomIndex = INDEX_INVALID;

                // The company adapter is refreshed last, so the newly chosen row redraws as
                // selected.
                companyAdapter.notifyDataSetChanged();
                break;
            case INDEX_TAB_BUILD:
                RoomBeanX.RoomBean build = buildAdapter.getItem(position);
                cityPosition = position;
                tvBuild.setText(build.getName());
                tvFloor.setText("楼层");
                tvRoom.setText("房间号");
                // getFloorList receives the current builds list, which this case keeps; only
                // floors and rooms are cleared below.
                retrieveFloorsWith(build.getId());

                floors = null;
                rooms = null;

                floorAdapter.notifyDataSetChanged();
                roomAdapter.notifyDataSetChanged();

                buildIndex = position;
                countyIndex = INDEX_INVALID;
                roomIndex = INDEX_INVALID;

                buildAdapter.notifyDataSetChanged();
                break;
            case INDEX_TAB_FLOOR:
                RoomBeanX.RoomBean.ChildBeanXX floor = floorAdapter.getItem(position);
                countyPosition = position;
                tvFloor.setText(floor.getName());
                tvRoom.setText("房间号");
                // retrieveRoomsWith passes floors, which this case leaves in place; only rooms is
                // cleared.
                retrieveRoomsWith(floor.getId());

                rooms = null;
                roomAdapter.notifyDataSetChanged();

                countyIndex = position;
                roomIndex = INDEX_INVALID;

                floorAdapter.notifyDataSetChanged();
                break;
            // Room is the last level, so nothing is loaded. The stored positions of all four
            // levels are reported to the position listener, if one is set.
            case INDEX_TAB_ROOM:
                RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX room = roomAdapter.getItem(position);
                roomPosition = position;
                tvRoom.setText(room.getName());
                roomIndex = position;

                roomAdapter.notifyDataSetChanged();
                updateIndicator();
                if (selectorAreaPositionListener != null) {
                    selectorAreaPositionListener.selectorAreaPosition
                            (companyPostion, cityPosition, countyPosition, roomPosition);
                }
                break;
        }
    }

    /**
     * The callback runs on the looper of the thread that created this object. The company list
     * always becomes the shown list. A deeper list switches the list and tabIndex only when it is
     * non-empty, so an empty result keeps the user on the current level.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // 通过Handler处理数据加载完成后的消息
            switch (msg.what) {
                case WHAT_COMPANY_PROVIDED:
                    companys = (List<CompanyBean>) msg.obj;
                    companyAdapter.notifyDataSetChanged();
                    listView.setAdapter(companyAdapter);
                    break;
                case WHAT_BUILD_PROVIDED:
                    builds = (List<RoomBeanX.RoomBean>) msg.obj;
                    buildAdapter.notifyDataSetChanged();
                    // For an empty or null result the previous adapter stays set, but its data has
                    // been refreshed above.
                    if (builds != null && builds.size() > 0) {
                        listView.setAdapter(buildAdapter);
                        tabIndex = INDEX_TAB_BUILD;
                    }
                    break;

                case WHAT_FLOOR_PROVIDED:
                    floors = (List<RoomBeanX.RoomBean.ChildBeanXX>) msg.obj;
                    floorAdapter.notifyDataSetChanged();
                    if (floors != null && floors.size() > 0) {
                        listView.setAdapter(floorAdapter);
                        tabIndex = INDEX_TAB_FLOOR;
                    }
                    break;
                case WHAT_ROOMS_PROVIDED:
                    rooms = (List<RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX>) msg.obj;
                    roomAdapter.notifyDataSetChanged();
                    if (rooms != null && rooms.size() > 0) {
                        listView.setAdapter(roomAdapter);
                        tabIndex = INDEX_TAB_ROOM;
                    }
                    break;
            }

            // Runs for every message, after tabIndex may have moved, so tab visibility, enabled
            // state and the indicator follow the new level.
            updateTabsVisibility();
            updateIndicator();

            // Returning true marks the message as handled.
            return true;
        }
    });

    // 适配器类，用于处理每个Tab对应的列表的数据。
    class CompanyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return companys == null ? 0 : companys.size();
        }

        @Override
        public CompanyBean getItem(int position) {
            // ListView asks only for positions below getCount, so companys is non-null whenever
            // this is reached.
            return companys.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Standard view recycling: a row is inflated only when no recycled view is offered,
            // and the Holder tag saves the lookup on later reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new Holder();
                holder.textView = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            CompanyBean company = getItem(position);
            holder.textView.setText(company.getName());

            // A row counts as selected when its id equals the id at companyIndex, so every row
            // sharing that id shows as chosen. The chosen row is drawn disabled.
            boolean selected = (companyIndex != INDEX_INVALID
                    && companys.get(companyIndex).getId() == company.getId());

            holder.textView.setEnabled(!selected);


            return convertView;
        }

        class Holder {
            TextView textView;
        }
    }

    // 适配器类，用于处理每个Tab对应的列表的数据。
    class BuildAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return builds == null ? 0 : builds.size();
        }

        @Override
        public RoomBeanX.RoomBean getItem(int position) {
            return builds.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new Holder();
                holder.textView = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            RoomBeanX.RoomBean build = getItem(position);
            holder.textView.setText(build.getName());

            // Same selection rule as the company list, keyed on buildIndex.
            boolean selected = (buildIndex != INDEX_INVALID
                    && builds.get(buildIndex).getId() == build.getId());

            holder.textView.setEnabled(!selected);


            return convertView;
        }

        class Holder {
            TextView textView;
        }
    }

    // 适配器类，用于处理每个Tab对应的列表的数据。
    class FloorAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return floors == null ? 0 : floors.size();
        }

        @Override
        public RoomBeanX.RoomBean.ChildBeanXX getItem(int position) {
            return floors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new Holder();
                holder.textView = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            RoomBeanX.RoomBean.ChildBeanXX floor = getItem(position);
            holder.textView.setText(floor.getName());
            // Floor selection uses countyIndex, the floor level's index.
            boolean selected = (countyIndex != INDEX_INVALID
                    && floors.get(countyIndex).getId() == floor.getId());

            holder.textView.setEnabled(!selected);


            return convertView;
        }

        class Holder {
            TextView textView;
        }
    }

    // 适配器类，用于处理每个Tab对应的列表的数据。
    class RoomAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rooms == null ? 0 : rooms.size();
        }

        @Override
        public RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX getItem(int position) {
            return rooms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new Holder();
                holder.textView = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX room = getItem(position);
            holder.textView.setText(room.getName());

            boolean selected = (roomIndex != INDEX_INVALID && rooms.get(roomIndex).getId() == room.getId());
            holder.textView.setEnabled(!selected);
            // The chosen room also gets an explicit text colour, and every other row is set back
            // to the default colour because recycled views keep their old colour.
            if (selected) {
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
     * The last tapped position on each level, kept only for the position listener. They are sent
     * together when a room is tapped.
     */
    private int companyPostion;
    private int cityPosition;
    private int countyPosition;
    private int roomPosition;

    private onSelectorAreaPositionListener selectorAreaPositionListener;

    /**
     * Receives the four positions once a room row is tapped.
     */
    public interface onSelectorAreaPositionListener {
        void selectorAreaPosition(int companyPostion, int cityPosition, int countyPosition, int roomPosition);
    }

    // Tab点击事件
    class OnCompanyTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Returning to a level keeps its list and its choice, and setSelection scrolls back to
            // the chosen row.
            tabIndex = INDEX_TAB_COMPANY;
            listView.setAdapter(companyAdapter);
            if (companyIndex != INDEX_INVALID)
                listView.setSelection(companyIndex);
            updateTabsVisibility();
            updateIndicator();
        }
    }

    // Tab点击事件
    class OnBuildTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same as the company tab, for the building list and buildIndex.
            tabIndex = INDEX_TAB_BUILD;
            listView.setAdapter(buildAdapter);
            if (buildIndex != INDEX_INVALID)
                listView.setSelection(buildIndex);
            updateTabsVisibility();
            updateIndicator();
        }
    }

    // Tab点击事件
    class onFloorTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            tabIndex = INDEX_TAB_FLOOR;
            listView.setAdapter(floorAdapter);
            if (countyIndex != INDEX_INVALID)
                listView.setSelection(countyIndex);
            updateTabsVisibility();
            updateIndicator();
        }
    }

    // Tab点击事件
    class OnRoomTabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The room tab only shows when rooms is non-empty, so the room list here holds data.
            tabIndex = INDEX_TAB_ROOM;
            listView.setAdapter(roomAdapter);
            if (roomIndex != INDEX_INVALID)
                listView.setSelection(roomIndex);
            updateTabsVisibility();
            updateIndicator();
        }
    }

    // 从用户配置管理者中查询所有公司
    private void retrieveCompany() {
        // The lookup is synchronous; only delivery to the list goes through the handler.
        List<CompanyBean> companyList = userConfigManager.getCompanyList();
        handler.sendMessage(Message.obtain(handler, WHAT_COMPANY_PROVIDED, companyList));
    }

    // 从用户配置管理者中查询所有楼幢
    private void retrieveBuildWith(int companyId) {
        LogUtils.d("AddressSelector", "companyId = " + companyId);
        List<RoomBeanX.RoomBean> buildList = userConfigManager.getBuildList(companyId);
        handler.sendMessage(Message.obtain(handler, WHAT_BUILD_PROVIDED, buildList));
    }

    // 从用户配置管理者中查询所有楼层
    private void retrieveFloorsWith(int buildId) {
        // Floors are looked up by building id within the given builds list.
        List<RoomBeanX.RoomBean.ChildBeanXX> floorList = userConfigManager.getFloorList(buildId, builds);
        handler.sendMessage(Message.obtain(handler, WHAT_FLOOR_PROVIDED, floorList));
    }

    // 从用户配置管理者中查询所有房号
    private void retrieveRoomsWith(int floorId) {
        List<RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX> roomList = userConfigManager.getRoomList(floorId, floors);
        handler.sendMessage(Message.obtain(handler, WHAT_ROOMS_PROVIDED, roomList));
    }

    /**
     * Each level's bean is looked up only when its list is loaded and a row is chosen. Nothing is
     * reported unless building, floor and room all exist. The company is required only when
     * isNeedCompany is true; otherwise null may be passed for it.
     */
    private void callbackInternal() {
        if (null == listener) return;

        CompanyBean resultCompany = null;
        RoomBeanX.RoomBean resultBuild = null;
        RoomBeanX.RoomBean.ChildBeanXX resultFloor = null;
        RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX resultRoom = null;

        if (companys != null && companyIndex != INDEX_INVALID)
            resultCompany = companys.get(companyIndex);

        if (builds != null && buildIndex != INDEX_INVALID)
            resultBuild = builds.get(buildIndex);

        if (floors != null && countyIndex != INDEX_INVALID)
            resultFloor = floors.get(countyIndex);

        if (rooms != null && roomIndex != INDEX_INVALID)
            resultRoom = rooms.get(roomIndex);

        if (resultBuild == null || resultFloor == null
                || resultRoom == null) return;

        if (isNeedCompany && resultCompany == null) return;

        listener.onAddressSelected(resultCompany, resultBuild, resultFloor, resultRoom);
    }

    /**
     * Root view built in initViews, which the caller places inside its own container.
     */
    public View getView() {
        return view;
    }

    public OnAddressSelectedListener getOnAddressSelectedListener() {
        return listener;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    public void setOnDialogCloseListener(OnDialogCloseListener dialogCloseListener) {
        this.dialogCloseListener = dialogCloseListener;
    }

    public void setOnSelectorAreaPositionListener(onSelectorAreaPositionListener listener) {
        this.selectorAreaPositionListener = listener;
    }


    public interface OnDialogCloseListener {
        void dialogclose();
    }

    /**
     * Cancel only notifies the close listener, if one is set, and leaves the selection state as it
     * is.
     */
    class onCloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (dialogCloseListener != null) {
                dialogCloseListener.dialogclose();
            }
        }
    }

}
