/*
 * Shows a full-screen popup with three lists for picking a building, then a floor, then a room,
 * and reports the choice through OnAddressSelectedListener. Lists come from UserConfigManager.
 * Each result is sent as a Message to an internal Handler, which refills the shared builds, floors
 * or rooms list, prepends an id-0 entry and switches which columns are visible. Item clicks store
 * the clicked position, reset the lower levels and request the next level. callbackInternal reads
 * the three stored positions against the current lists and calls the listener only once the
 * selection is complete.
 */
package com.mellanix.commonlibrary.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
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

import androidx.core.content.ContextCompat;

import com.mellanix.commonlibrary.R;
import com.mellanix.commonlibrary.bean.RoomBeanX;
import com.mellanix.commonlibrary.interfaces.OnAddressSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class LocationPopDownMenu extends PopupWindow {

    /**
     * Marks "nothing selected" for the three indices; callbackInternal and the adapters skip any
     * level whose index holds it.
     */
    private static final int INDEX_INVALID = -1;
    private static final int WHAT_BUILD_PROVIDED = 0;
    private static final int WHAT_FLOOR_PROVIDED = 1;
    private static final int WHAT_ROOMS_PROVIDED = 2;

    /**
     * Positions into builds, floors and rooms, not ids. They stay valid only while the list they
     * point into is unchanged, which is why each click resets the lower-level indices.
     */
    private int buildIndex = INDEX_INVALID;
    private int floorIndex = INDEX_INVALID;
    private int roomIndex = INDEX_INVALID;

    private Context mContext;
    private ListView lvBuild;
    private ListView lvFloor;
    private ListView lvRoom;
    private LinearLayout layoutRight;
    /**
     * Shared by the handler, the click listeners and the adapters; once filled, each list begins
     * with the id-0 entry added in handleMessage.
     */
    private List<RoomBeanX.RoomBean> builds = new ArrayList<>();
    private List<RoomBeanX.RoomBean.ChildBeanXX> floors = new ArrayList<>();
    private List<RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX> rooms;
    private View view;
    private BuildAdapter buildAdapter = new BuildAdapter();
    private FloorAdapter floorAdapter = new FloorAdapter();
    private RoomAdapter roomAdapter = new RoomAdapter();
    private List<RoomBeanX.RoomBean> roomBeans;
    private int companyId;
    private OnAddressSelectedListener listener;
    private UserConfigManager userConfigManager;
    /**
     * Built without an explicit Looper, so it binds to the looper of the constructing thread and
     * throws if that thread has none. When clicks run on that same thread, a message posted from a
     * retrieve method is handled on a later loop pass, after the click listener has finished
     * setting its indices.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // The id-0 entry is always added first, so builds is never empty here and the list
                // is refreshed even when obj is null.
                case WHAT_BUILD_PROVIDED: {
                    builds.clear();
                    builds.add(new RoomBeanX.RoomBean(0, "全部"));
                    if (msg.obj != null) {
                        builds.addAll((List<RoomBeanX.RoomBean>) msg.obj);
                    }
                    if (null != builds && builds.size() > 0) {
                        buildAdapter.notifyDataSetChanged();
                    }
                }
                break;
                // A null or empty floor list leaves floors empty, with no id-0 entry, which hides
                // the right-hand columns and offers the current selection to callbackInternal. For
                // example, choosing the id-0 building makes retrieveFloorsWith send an empty list,
                // and the selection ends there.
                case WHAT_FLOOR_PROVIDED: {
                    floors.clear();
                    List<RoomBeanX.RoomBean.ChildBeanXX> buildChildren = (List<RoomBeanX.RoomBean.ChildBeanXX>) msg.obj;
                    if (buildChildren != null && buildChildren.size() > 0) {
                        floors.add(new RoomBeanX.RoomBean.ChildBeanXX(0, "全部"));
                        floors.addAll(buildChildren);
                    }
                    if (null != floors && floors.size() > 0) {
                        layoutRight.setVisibility(View.VISIBLE);
                        lvFloor.setVisibility(View.VISIBLE);
                        lvRoom.setVisibility(View.GONE);
                        floorAdapter.notifyDataSetChanged();
                    } else {
                        layoutRight.setVisibility(View.GONE);
                        callbackInternal();
                    }
                }
                break;
                // Same pattern one level down: a floor's rooms fill the right column after an id-0
                // entry, while an empty result hides that column and lets callbackInternal report
                // the building and floor with no room.
                case WHAT_ROOMS_PROVIDED: {
                    rooms.clear();
                    List<RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX> childBeans
                            = (List<RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX>) msg.obj;
                    if (childBeans != null && childBeans.size() > 0) {
                        rooms.add(new RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX(0, "全部"));
                        rooms.addAll(childBeans);
                    }
                    if (null != rooms && rooms.size() > 0) {
                        lvFloor.setVisibility(View.VISIBLE);
                        lvRoom.setVisibility(View.VISIBLE);
                        roomAdapter.notifyDataSetChanged();
                    } else {
                        lvRoom.setVisibility(View.GONE);
                        callbackInternal();
                    }
                }
                break;
            }
            return true;
        }
    });

    /**
     * orgId must be a decimal integer string, or Integer.parseInt throws NumberFormatException
     * before any view is built.
     */
    public LocationPopDownMenu(Context context, String orgId) {

        this.mContext = context;
        companyId = Integer.parseInt(orgId);
        view = LayoutInflater.from(mContext).inflate(R.layout.popup_triple_layout, null);
        lvBuild = (ListView) view.findViewById(R.id.pop_listview_left);
        lvFloor = (ListView) view.findViewById(R.id.pop_listview_center);
        lvRoom = (ListView) view.findViewById(R.id.pop_listview_right);
        layoutRight = (LinearLayout) view.findViewById(R.id.layout_right);
        rooms = new ArrayList<>();
        this.setContentView(view);
        this.setFocusable(true);
        // ColorDrawable(0) is a fully transparent background, so only the inflated layout is
        // visible over the host.
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setOutsideTouchable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        initData();
    }

    private void initData() {
        userConfigManager = new UserConfigManager(mContext);
        roomBeans = userConfigManager.getBuildList(companyId);
        // The building column fills only when the queued WHAT_BUILD_PROVIDED message is handled,
        // not during the constructor.
        retrieveBuildWith(companyId);
        lvBuild.setAdapter(buildAdapter);
        // The floor lookup runs against the current builds before the lower lists are cleared and
        // buildIndex is set. The resulting message is only queued, so when handleMessage runs,
        // buildIndex already points at the clicked row and floorIndex and roomIndex are reset.
        lvBuild.setOnItemClickListener((parent, view, position, id) -> {
            retrieveFloorsWith(buildAdapter.getItem(position).getId());
            floors.clear();
            rooms.clear();
            floorAdapter.notifyDataSetChanged();
            roomAdapter.notifyDataSetChanged();
            buildIndex = position;
            floorIndex = INDEX_INVALID;
            roomIndex = INDEX_INVALID;
            buildAdapter.notifyDataSetChanged();
        });

        lvFloor.setAdapter(floorAdapter);
        // Same order for floors: rooms are looked up against the current floors list, then the
        // room column is emptied and roomIndex reset until the new rooms arrive.
        lvFloor.setOnItemClickListener((parent, view, position, id) -> {
            retrieveRoomsWith(floorAdapter.getItem(position).getId());
            rooms.clear();
            roomAdapter.notifyDataSetChanged();
            floorIndex = position;
            roomIndex = INDEX_INVALID;
            floorAdapter.notifyDataSetChanged();
        });

        lvRoom.setAdapter(roomAdapter);
        // A room is the deepest level, so a click reports the selection at once.
        lvRoom.setOnItemClickListener((parent, view, position, id) -> {
            roomIndex = position;
            roomAdapter.notifyDataSetChanged();
            callbackInternal();
        });
    }

    private void retrieveBuildWith(int orgId) {
        // This local list shadows the builds field; the field itself is replaced only inside
        // handleMessage.
        List<RoomBeanX.RoomBean> builds = userConfigManager.getBuildList(orgId);
        handler.sendMessage(Message.obtain(handler, WHAT_BUILD_PROVIDED, builds));
    }

    /**
     * Id 0, the id-0 entry, skips the lookup and sends an empty list, which handleMessage treats
     * as "no floors" and uses to finish the selection. Other ids are resolved by getFloorList
     * against the current builds list.
     */
    private void retrieveFloorsWith(int buildId) {
        List<RoomBeanX.RoomBean.ChildBeanXX> floors = new ArrayList<>();
        if (buildId != 0) {
            floors = userConfigManager.getFloorList(buildId, builds);
        }
        Message msg = Message.obtain(handler, WHAT_FLOOR_PROVIDED, floors);
        handler.sendMessage(msg);
    }

    /**
     * Mirrors retrieveFloorsWith: choosing the id-0 floor sends an empty room list, so the
     * building and that floor are reported with no room.
     */
    private void retrieveRoomsWith(int floorId) {
        List<RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX> rooms = new ArrayList<>();
        if (floorId != 0) {
            rooms = userConfigManager.getRoomList(floorId, floors);
        }
        Message msg = Message.obtain(handler, WHAT_ROOMS_PROVIDED, rooms);
        handler.sendMessage(msg);
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the listener on the inflated content view rather than on the popup window.
     */
    public void setOnTouchListener(View.OnTouchListener listener) {
        view.setOnTouchListener(listener);
    }

    /**
     * Turns each set index into its bean, leaving null where unset, and passes null as the first
     * listener argument. Traced cases: the id-0 building is reported alone. A building with a
     * nonzero id and no chosen floor returns without a call, even when that building has no
     * floors. A nonzero floor with rooms available but none chosen also returns. A floor whose
     * room list is empty is reported with a null room.
     */
    private void callbackInternal() {
        if (listener != null) {
            RoomBeanX.RoomBean bean = null;
            RoomBeanX.RoomBean.ChildBeanXX floor = null;
            RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX room = null;
            if (builds != null && buildIndex != INDEX_INVALID) {
                bean = builds.get(buildIndex);
            }
            if (floors != null && floorIndex != INDEX_INVALID) {
                floor = floors.get(floorIndex);
            }
            if (rooms != null && roomIndex != INDEX_INVALID) {
                room = rooms.get(roomIndex);
            }
            // a specific building still needs a floor, a specific floor with rooms still needs a room
            if (bean != null && bean.getId() != 0 && floor == null) {
                return;
            }
            if (floor != null && floor.getId() != 0 && room == null && rooms != null && !rooms.isEmpty()) {
                return;
            }
            listener.onAddressSelected(null, bean, floor, room);
        }
    }

    /**
     * The adapters read builds, floors and rooms directly, so each notifyDataSetChanged in the
     * handler or click listeners is what makes a list change visible.
     */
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
            // The row id is the bean's own id, so the id-0 entry has item id 0.
            return getItem(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_area, parent, false);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            RoomBeanX.RoomBean target = getItem(position);

            holder.textView.setText(target.getName());

            // Selection is matched by id, not position, and the selected row's text is disabled. A
            // selected id-0 entry shows the check icon on white; a selected specific building
            // shows no icon on color_F9F9F9.
            boolean checked = buildIndex != INDEX_INVALID && builds.get(buildIndex).getId() == target.getId();
            holder.textView.setEnabled(!checked);

            if (checked) {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_1B88EE));

                if (target != null && target.getId() == 0) {
                    holder.ivCheck.setVisibility(View.VISIBLE);
                    holder.layoutItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
                } else {
                    holder.ivCheck.setVisibility(View.GONE);
                    holder.layoutItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_F9F9F9));
                }

            } else {
                holder.ivCheck.setVisibility(View.GONE);
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                holder.layoutItem.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }

            return convertView;
        }

        class Holder {
            RelativeLayout layoutItem;
            TextView textView;
            ImageView ivCheck;
        }
    }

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
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            RoomBeanX.RoomBean.ChildBeanXX target = getItem(position);

            holder.textView.setText(target.getName());

            // Same logic as the building rows with other backgrounds: color_F9F9F9 for unselected
            // rows and a selected id-0 row, and color_F2F3F5 for a selected specific floor.
            boolean checked = floorIndex != INDEX_INVALID && floors.get(floorIndex).getId() == target.getId();
            holder.textView.setEnabled(!checked);

            if (checked) {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_1B88EE));

                if (target != null && target.getId() == 0) {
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
            RelativeLayout layoutItem;
            TextView textView;
            ImageView ivCheck;
        }
    }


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
                holder.textView = (TextView) convertView.findViewById(R.id.textView);
                holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layout_item);
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            RoomBeanX.RoomBean.ChildBeanXX.ChildBeanX target = getItem(position);

            holder.textView.setText(target.getName());


            // There is no id-0 special case here: any selected room, the id-0 entry included, gets
            // the check icon. This adapter never sets the row background.
            boolean checked = roomIndex != INDEX_INVALID && rooms.get(roomIndex).getId() == target.getId();
            holder.textView.setEnabled(!checked);

            if (checked) {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_1B88EE));
                holder.ivCheck.setVisibility(View.VISIBLE);

            } else {
                holder.textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_666666));
                holder.ivCheck.setVisibility(View.GONE);
            }
            return convertView;
        }

        class Holder {
            RelativeLayout layoutItem;
            TextView textView;
            ImageView ivCheck;
        }
    }
}
