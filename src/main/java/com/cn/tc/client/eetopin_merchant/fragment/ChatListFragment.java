package com.cn.tc.client.eetopin_merchant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.ChatLatestAdapter;
import com.cn.tc.client.eetopin_merchant.dao.ChatLatestDao;
import com.cn.tc.client.eetopin_merchant.dao.ChatMessageDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatLatestItem;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.RedPointUtils;
import com.im.message.ChatMessageHelper;

import java.util.ArrayList;

/**
 * Conversation list with name search. The view is kept in rootView and reused when the fragment
 * view is recreated.
 */
public class ChatListFragment extends TitleBarFragment {

    private ImageView welcomeImage, clearSearchButton;
    private EditText searchEditText;
    private ListView messageListView;
    private View rootView;

    private ArrayList<ChatLatestItem> chatItems;
    private ChatLatestAdapter chatAdapter;
    private Filter searchFilter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused rootView must first be detached from its old parent, or adding it again throws
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.chat_list_activity, null);
            initViews(rootView);
            initData();
        }

        // Registered on every onCreateView and unregistered in onDestroyView, so the two calls
        // stay paired across view recreation.
        registerUpdateReceiver();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must match the registration in onCreateView; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        applySearchFilter();
    }

    // 广播接收器
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            applySearchFilter();
        }
    };

    /**
     * 注册广播接收器
     */
    private void registerUpdateReceiver() {
        IntentFilter filter = new IntentFilter("CHAT_BROADCAST_ACTION_UPDATELIST");
        // Only senders holding this permission can deliver the list update broadcast.
        getActivity().registerReceiver(updateReceiver, filter, "com.cn.tc.client.eetopin.mypermission", null);
    }

    protected void initViews(View titleBar) {
        welcomeImage = (ImageView) titleBar.findViewById(R.id.chat_iv_welcome);

        clearSearchButton = (ImageView) titleBar.findViewById(R.id.chat_cancelview);
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            // 清空EditText内容
            @Override
            public void onClick(View v) {
                searchEditText.setText(null);
            }
        });

        searchEditText = (EditText) titleBar.findViewById(R.id.chat_edt_search);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.GONE);
                }
                // searchFilter is created in initData, which runs after initViews, but it is only
                // used on text changes made after both have run.
                searchFilter.filter(s);
            }
        });
        messageListView = (ListView) titleBar.findViewById(R.id.message_manager_listView);

        chatAdapter = new ChatLatestAdapter(getActivity());
        messageListView.setAdapter(chatAdapter);
        messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openChat(position);
            }
        });
        messageListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against stale positions; always returns true so a long press is consumed
                // and no click follows.
                if (position >= 0 && position < chatItems.size()) {
                    final Button buttonDelete = (Button) view.findViewById(R.id.chat_list_item_btn_del);
                    final View viewTime = view.findViewById(R.id.chat_list_item_time);
                    viewTime.setVisibility(View.GONE);
                    buttonDelete.setVisibility(View.VISIBLE);
                    // The item is stored in the tag so the delete handler removes the row that was
                    // long-pressed, even after the list changes.
                    buttonDelete.setTag(chatItems.get(position));
                    buttonDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ChatLatestItem item = (ChatLatestItem) arg0.getTag();
                            ChatLatestDao dao = ChatLatestDao.getInstance(getActivity());
                            // Removes the latest entry, its unread count and its message history,
                            // then the in-memory row.
                            dao.delete(item);// 删除最新聊天记录
                            ChatMessageHelper.clearUnread(getActivity(), item.getTo_id());// 清除未读消息
                            ChatMessageDao.getInstance(getActivity()).deleteByFromAndTo(item.getFrom_id(), item.getTo_id());// 删除聊天记录
                            chatItems.remove(item);
                            chatAdapter.setItems(chatItems);
                        }
                    });
                }
                return true;
            }
        });

        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                chatAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    protected void initData() {
        if (chatItems == null) {
            chatItems = new ArrayList<ChatLatestItem>();
        }
        // performFiltering runs on a Filter worker thread yet edits chatItems directly.
        // publishResults then hands that same list to the adapter on the UI thread.
        searchFilter = new Filter() {
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                chatAdapter.setItems(chatItems);
                // The list stays visible during a search even with no matches; the welcome image
                // only shows when there are no chats and the search box is empty.
                if (chatItems.size() > 0 || searchEditText.getText().toString().trim().length() > 0) {
                    welcomeImage.setVisibility(View.GONE);
                    messageListView.setVisibility(View.VISIBLE);
                } else {
                    welcomeImage.setVisibility(View.VISIBLE);
                    messageListView.setVisibility(View.GONE);
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                chatItems.clear();

                ChatLatestDao latestDao = ChatLatestDao.getInstance(getActivity());
                ArrayList<ChatLatestItem> all = latestDao.queryAll();
                // An empty or whitespace-only search shows every chat. Otherwise the match is a
                // case-sensitive substring of the non-empty to_name.
                if (constraint == null || constraint.toString().trim().length() <= 0) {
                    chatItems.addAll(all);
                } else {
                    String cons = constraint.toString().trim();
                    for (ChatLatestItem item : all) {
                        String name = item.getTo_name();
                        if (!TextUtils.isEmpty(name)) {
                            if (name.contains(cons)) {
                                chatItems.add(item);
                            }
                        }
                    }
                }
                // Unread counts are read again on each filter pass, so rows show the values saved
                // for each to_id.
                refreshUnreadCounts();
                results.count = chatItems.size();
                results.values = chatItems;
                return results;
            }
        };
    }

    /**
     * Copies each chat's saved unread count onto its item and adds them up, for example 2 + 0 + 3
     * = 5.
     */
    protected void refreshUnreadCounts() {
        SharedPrefs mSharedPrefs = SharedPrefs.getInstance("PREF_NAME_IM_NEW_COUNT", getActivity());
        int allCount = 0;
        for (ChatLatestItem item : chatItems) {
            int count = mSharedPrefs.getInt(item.getTo_id(), 0);
            item.setNew_count(count);
            allCount += count;
        }
        //刷新数字角标
        if (TextUtils.isEmpty(searchEditText.getText()) && allCount <= 0) {
            //清空IM_ALL_COUNT
            mSharedPrefs.putInt("IM_ALL_COUNT", 0);
            SharedPrefs.getInstance(getActivity()).putBoolean("JY_HAS_NEW_MSG", false);
            RedPointUtils.sendRedPointBroadcast(getActivity(), false);
        }
    }

    /**
     * Re-runs the current search, which reloads the list from the database; used on resume and on
     * update broadcasts.
     */
    private void applySearchFilter() {
        searchFilter.filter(searchEditText.getText());
    }

    protected void openChat(int ipos) {
        // The position indexes chatItems, which is the same list the adapter shows.
        ChatLatestItem item = chatItems.get(ipos);
        ChatMessageHelper.openChatByItem(getActivity(), item);
    }

    @Override
    protected void setupTitleButtons(ImageView leftBtn, ImageView rightBtn) {
        leftBtn.setVisibility(View.GONE);
        rightBtn.setVisibility(View.GONE);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.main_message);
    }

    @Override
    protected void onLeftButtonClick() {

    }

    @Override
    protected void onRightButtonClick() {

    }
}
