/*
 * Shows a merchant's publishing screen with switchable lists in one ListView: notices (tab 4, the
 * default), topics (tab 5) and, for brand merchants only, product dynamics (tab 6). Changing tab
 * swaps the ListView's adapter. The pull-to-refresh layout drives loading: its refresh and
 * load-more callbacks dispatch on currentTab to loadNotices, loadTopics or loadDynamics. Notice
 * and topic responses change the shared lists and then post a Message to the handler, which
 * updates the adapter, stops the refresh animation and shows any LoadResult text; dynamics update
 * their adapter directly. A broadcast receiver, registered per view and removed in onDestroyView,
 * applies deletions and hide flags by list position and refreshes after a publish.
 */
package com.cn.tc.client.eetopin_merchant.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.activity.MainTabActivity;
import com.cn.tc.client.eetopin_merchant.activity.NoticeDetailActivity;
import com.cn.tc.client.eetopin_merchant.activity.ReleaseDynamicActivity;
import com.cn.tc.client.eetopin_merchant.activity.TopicDetailActivity;
import com.cn.tc.client.eetopin_merchant.activity.TrendPulishActivity;
import com.cn.tc.client.eetopin_merchant.activity.WebViewActivity;
import com.cn.tc.client.eetopin_merchant.adapter.DynamicListAdapter;
import com.cn.tc.client.eetopin_merchant.adapter.NoticeListAdapter;
import com.cn.tc.client.eetopin_merchant.adapter.TopicAdapter;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.dao.TopicDao;
import com.cn.tc.client.eetopin_merchant.entity.DynamicListItem;
import com.cn.tc.client.eetopin_merchant.entity.JSONPage;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.entity.TopicList;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明 发布界面
 */
public class PublishFragment extends Fragment implements View.OnClickListener {
	/**
	 * These hold a parsed page only until its items are appended to notices or topics; the notice
	 * holder is set back to null right after the append.
	 */
	TopicList pendingNoticeList = null;
	TopicList pendingTopicList = null;

	/**
	 * Each of the three adapters receives this callback, so a row tap comes back here as a
	 * position into whichever adapter is currently set on listView.
	 */
	public interface OnItemClickListener {
		public void onItemClick(int position);
	}

	private TopicAdapter topicAdapter; // 观点（话题）
	private NoticeListAdapter noticeAdapter; // 公告
	private DynamicListAdapter dynamicAdapter; // 动态

	private ListView listView;

	private ImageView editBtn;

	private Button leftTabBtn;
	private Button rightTabBtn;
	private Button dynamicTabBtn;

	private RefreshLayout refreshLayout;

	/**
	 * The adapters are built over these list objects, and the response handlers and the broadcast
	 * receiver change them in place before notifying the adapter.
	 */
	private List<Topic> topics = new ArrayList<Topic>();
	private List<Topic> notices = new ArrayList<Topic>();
	private List<DynamicListItem> dynamics = new ArrayList<DynamicListItem>();

	/**
	 * This one-based page counter is shared by the notice and dynamics tabs. Refresh resets it to
	 * 1, load-more increments it, and both response handlers clear their list only when it is 1.
	 */
	private int page = 1;
	/**
	 * This is the cursor for topic load-more: the gmt_create of the last topic loaded, as a
	 * decimal string.
	 */
	private String lastGmtCreate;

	private OnItemClickListener itemClickListener = null;

	private String userId; // 用户id
	private String entId; // 商家id
	private int isBrand;

	/**
	 * A LoadResult travels in Message.obj to the handler. Non-empty text is shown as a toast;
	 * success is set false when a load-more returns no items.
	 */
	class LoadResult {
		boolean success = true;
		String text;
	}

	private Context context;

	private View rootView;

	/**
	 * Tab codes are 4 for notices, 5 for topics and 6 for dynamics; every tab switch in this class
	 * dispatches on these three values.
	 */
	private int currentTab = 4; // 默认显示公告

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so on return it must be detached from
		// its old parent first; a view that still has a parent cannot be added to a new container.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			// Only on first creation: inflate the view, bind the widgets and read the stored user
			// info, which also starts the first refresh.
			rootView = inflater.inflate(R.layout.publish_fragment, null);
			context = getActivity();
			// 初始化视图
			initViews(rootView);

			// 加载用户信息
			loadUserInfo();
		}

		// The receiver is registered on every onCreateView, which matches the unregister in
		// onDestroyView.
		registerActionReceiver();

		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The host activity must be a MainTabActivity. When its topicHidden flag is set while the
		// topic tab is showing, the list refreshes once and the flag is cleared.
		MainTabActivity activity = (MainTabActivity) getActivity();
		if (activity.topicHidden && currentTab == 5) {
			refreshLayout.autoRefresh(0);
			activity.topicHidden = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each adapter is notified so that rows changed while the fragment was paused are redrawn.
		noticeAdapter.notifyDataSetChanged();
		topicAdapter.notifyDataSetChanged();
		dynamicAdapter.notifyDataSetChanged();
	}

	private void initItemClickListener(){
		itemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// For notices and topics, the row's Topic and its position are passed to the
				// detail screen; the broadcast receiver below uses a "position" extra to index
				// into notices or topics.
				switch (currentTab) {
					case 5:
						// 进入话题详情
						Intent intent = new Intent(getActivity(),
								TopicDetailActivity.class);
						intent.setAction("action_topic_list_to_detail");
						intent.putExtra("object",
								(Topic) listView.getAdapter().getItem(position));
						intent.putExtra("position", position);
						startActivity(intent);
						break;
					case 4:
						// 进入公告详情
						Intent intent2 = new Intent(getActivity(),
								NoticeDetailActivity.class);
						intent2.putExtra("object",
								(Topic) listView.getAdapter().getItem(position));
						intent2.putExtra("position", position);
						startActivity(intent2);
						break;
					case 6:
						// 动态进不进详情页，进入动态的链接，不进入详情页了
						String url = ((DynamicListItem) dynamicAdapter.getItem(position))
								.getGoods_url() + "&merchant=1";

						Intent intent3 = new Intent(getActivity(),
								WebViewActivity.class);
						intent3.putExtra("INTENT_WEBVIEW_URL", url);

						startActivity(intent3);
						break;
				}
			}
		};
	}

	/**
	 * 初始化视图
	 *
	 * @param view
	 */
	private void initViews(View view) {
		editBtn = (ImageView) view.findViewById(R.id.editBtn);
		leftTabBtn = (Button) view.findViewById(R.id.tabLeftBtn);
		rightTabBtn = (Button) view.findViewById(R.id.tabRightBtn);
		dynamicTabBtn = (Button) view.findViewById(R.id.tabDynamicBtn);
		listView = (ListView) rootView.findViewById(R.id.listview);

		initRefreshLayout(rootView);

		editBtn.setOnClickListener(this);
		leftTabBtn.setOnClickListener(this);
		rightTabBtn.setOnClickListener(this);
		dynamicTabBtn.setOnClickListener(this);

		// 初始化
		initItemClickListener();
		topicAdapter = new TopicAdapter(getActivity(), topics, listView, itemClickListener);
		noticeAdapter = new NoticeListAdapter(getActivity(), notices, listView, itemClickListener);
		dynamicAdapter = new DynamicListAdapter(getActivity(), dynamics, listView, itemClickListener);

		// Any tab value other than 4 or 5 falls through to the dynamics adapter.
		if (currentTab == 4) {
			listView.setAdapter(noticeAdapter);
		} else if (currentTab == 5) {
			listView.setAdapter(topicAdapter);
		} else {
			listView.setAdapter(dynamicAdapter);
		}
	}

	private void initRefreshLayout(View view) {

		refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadmore(true);
		refreshLayout.setEnableAutoLoadmore(true);

		refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {

			@Override
			public void onLoadmore(RefreshLayout refreshLayout) {
				// Topics page by a time cursor (type "1" plus lastGmtCreate), while notices and
				// dynamics page by number. For example, with page at 1, a load-more on tab 4
				// requests page "2".
				switch (currentTab) {
					case 5:
						// load more
						loadTopics("1", lastGmtCreate);
						break;
					case 6:
						// 上拉加载更多动态
						page++;
						loadDynamics(page + "");
						break;
					case 4:
						// 上拉加载更多公告
						page++;
						loadNotices(page + "");
						break;
				}
			}

			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// A topic refresh sends type "0" with no cursor; the other tabs reset page to 1 so
				// that their response handler clears the old list.
				switch (currentTab) {
					case 5:
						// refresh
						loadTopics("0", null);
						break;
					case 6:
						// 刷新动态
						page = 1;
						loadDynamics(page + "");
						break;
					case 4:
						// 刷新公告
						page = 1;
						loadNotices(page + "");
						break;
				}
			}
		});
	}

	/**
	 * 加载用户信息
	 */
	private void loadUserInfo() {
		// Missing ids default to "-1". An is_brand of 1 shows the dynamics tab and uses the
		// three-segment tab styling.
		SharedPrefs sharedPrefs = SharedPrefs.getInstance("sharedpref", context);
		userId = sharedPrefs.getString("userId", "-1");
		entId = sharedPrefs.getString("ent_id", "-1");
		isBrand = sharedPrefs.getInt("is_brand", 0);

		if (isBrand == 1) {
			dynamicTabBtn.setVisibility(View.VISIBLE);

			updateBrandTabs();
		} else {
			dynamicTabBtn.setVisibility(View.GONE);

			updateNormalTabs();
		}

		// autoRefresh triggers onRefresh above, which loads the first page for currentTab.
		refreshLayout.autoRefresh(1);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.editBtn:
				// 去编辑
				switch (currentTab) {
					case 4:
						// 发布公告
						intent = new Intent(context,
								TrendPulishActivity.class);
						intent.putExtra("notice_or_topic_flag", true);
						break;
					case 5:
						// 发布观点
						intent = new Intent(context,
								TrendPulishActivity.class);
						intent.putExtra("notice_or_topic_flag", false);
						break;
					case 6:
						// 发布动态
						intent = new Intent(context,
								ReleaseDynamicActivity.class);
						break;
					default:
						intent = null;
				}
				startActivity(intent);
				break;
			// Every tab button follows the same steps: ignore a repeat tap, set currentTab,
			// restyle the tabs, end the running refresh, attach a fresh adapter over the shared
			// list, then autoRefresh to load the new tab's first page.
			case R.id.tabLeftBtn: // 左侧按钮
				if (currentTab == 4) {
					return;
				}
				currentTab = 4;

				if (isBrand == 1) {
					updateBrandTabs();
				} else {
					updateNormalTabs();
				}

				// refresh
				refreshLayout.finishRefresh();

				noticeAdapter = new NoticeListAdapter(getActivity(), notices, listView, itemClickListener);
				listView.setAdapter(noticeAdapter);
				refreshLayout.autoRefresh(1);
				break;
			case R.id.tabRightBtn: // 右侧按钮
				if (currentTab == 5) {
					return;
				}
				currentTab = 5;

				if (isBrand == 1) {
					updateBrandTabs();
				} else {
					updateNormalTabs();
				}

				// refresh
				refreshLayout.finishRefresh();

				topicAdapter = new TopicAdapter(getActivity(), topics, listView, itemClickListener);
				listView.setAdapter(topicAdapter);
				refreshLayout.autoRefresh(1);
				break;
			case R.id.tabDynamicBtn: // 动态按钮
				if (currentTab == 6) {
					return;
				}
				currentTab = 6;

				if (isBrand == 1) {
					updateBrandTabs();
				} else {
					updateNormalTabs();
				}

				// 刷新
				refreshLayout.finishRefresh();

				dynamicAdapter = new DynamicListAdapter(getActivity(), dynamics, listView, itemClickListener);
				listView.setAdapter(dynamicAdapter);
				// 使refreshLayout加载中
				refreshLayout.autoRefresh(1);
				break;
		}
	}

	/**
	 * 加载公告
	 *
	 * @param page
	 *            当前页
	 */
	private void loadNotices(String page) {
		// 获取shopid
		String url = ApiParams
				.entPageUrl(AppConstants.apiBaseUrl
								+ "notice/list", EETOPINApplication.sharedPrefs
						.getString("ent_id", ""), page, "10");
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						onNoticesResponse(response);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 刷新
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();

				notices.clear();
				notices.addAll(TopicDao.getInstance(getActivity())
						.findByNoticeTopic(Topic.NOTICE));
				noticeAdapter = new NoticeListAdapter(getActivity(),
						notices, listView, itemClickListener);
				listView.setAdapter(noticeAdapter);

				Toast.makeText(getActivity(),
						CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT)
						.show();

			}
		});
		EETOPINApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 加载公告 请求响应
	 *
	 * @param response
	 */
	private void onNoticesResponse(String response) {
		// 构建消息对象
		Message msg = handler.obtainMessage();
		LoadResult result = new LoadResult();

		JSONObject jsonObject = EncryptedJsonParser.parseEncryptedJson(response);
		JSONStatus status = ResponseParser.parseStatus(jsonObject);
		// This local page shadows the field, so this.page below refers to the int counter.
		JSONPage page = ResponseParser.parsePage(jsonObject);

		if (status.getStatus_code() == 0) {
			try {
				// 项目数量
				int totalSize = page.getTotal_items();
				// Only page 1 clears the list and replaces the notice cache. Later pages are
				// appended but not cached.
				if (this.page == 1) {
					notices.clear();
					// 清除公告缓存
					TopicDao.getInstance(getActivity()).deleteByNoticeTopic(Topic.NOTICE);
				}
				// If total_items is 0, the "no notices" text is shown and the list stays as
				// cleared. A non-zero total with an empty array, such as a load-more past the end,
				// marks success false and appends nothing.
				if (totalSize != 0) {
					JSONArray list = ResponseParser.getBizArray(jsonObject);
					if (list.length() == 0) {
						result.success = false;
					} else {
						pendingNoticeList = new TopicList(
								ResponseParser.getBizArray(jsonObject), 0);
						if (this.page == 1) {
							// 缓存公告列表
							TopicDao.getInstance(getActivity()).saveAll(
									pendingNoticeList.getList());
						}
						notices.addAll(pendingNoticeList.getList());
						pendingNoticeList = null;
					}
				} else {
					result.text = "没有发布任何公告哦!";
				}
				msg.obj = result;
				msg.what = 2;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				result.text = "请求数据失败,请重试！";
				msg.what = 3;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		} else {
			msg.what = 3;
			result.text = status.getError_msg();
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 加载话题
	 *
	 * @param type
	 *            0:刷新
	 * @param lastTime
	 *            上一次加载后最后一个话题的发布时间
	 */
	private void loadTopics(final String type, String lastTime) {
		String url = ApiParams.directionUrl(
				AppConstants.apiBaseUrl + "user/entTopic",
				entId, type, lastTime);

		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						onTopicsResponse(response, type);
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();

				topics.clear();
				topics.addAll(TopicDao.getInstance(getActivity())
						.findByNoticeTopic(Topic.TOPIC));
				topicAdapter = new TopicAdapter(getActivity(),
						topics, listView, itemClickListener);
				listView.setAdapter(topicAdapter);

				Toast.makeText(getActivity(),
						CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT)
						.show();

			}
		});
		EETOPINApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 加载话题 请求响应
	 *
	 * @param response
	 * @param type
	 *            0:刷新;1:加载更多
	 */
	private void onTopicsResponse(String response, final String type) {
		// Message code 0 makes the handler refresh the topic adapter, and code 1 only stops the
		// animations and shows the text.
		Message msg = handler.obtainMessage();
		LoadResult result = new LoadResult();

		JSONObject jsonObject = EncryptedJsonParser.parseEncryptedJson(response);
		if (jsonObject != null) {
			JSONStatus status = ResponseParser.parseStatus(jsonObject);

			if (status.getStatus_code() != 0) {
				msg.what = 1;
				result.text = status.getError_msg();
				msg.obj = result;
				handler.sendMessage(msg);
				return;
			}
			JSONArray userAtts = ResponseParser.getBizArray(jsonObject);
			// 请求到话题列表为空
			if (userAtts.length() <= 0) {
				if (type.trim().equals("0")) {
					topics.clear();
					result.text = getResources().getString(
							R.string.get_user_att_topic_zero);
				} else {
					result.success = false;
				}
				msg.what = 0;
				msg.obj = result;
				handler.sendMessage(msg);
				return;
			}
			if (status.getStatus_code() == 0) {
				// A refresh clears the list and the topic cache before adding. Every non-empty
				// page, including load-more pages, is then saved to the cache.
				if (type.trim().equals("0")) {
					topics.clear();
					// 清除话题缓存
					TopicDao.getInstance(getActivity()).deleteByNoticeTopic(Topic.TOPIC);
				}
				try {
					pendingTopicList = new TopicList(userAtts, 1);
					topics.addAll(pendingTopicList.getList());
					// 将话题 放入缓存
					TopicDao.getInstance(getActivity()).saveAll(
							pendingTopicList.getList());
					// The cursor becomes the gmt_create of the last topic in the whole list after
					// the append, so the next load-more continues from there.
					lastGmtCreate = Long.toString(topics.get(topics.size() - 1)
							.getGmt_create());
					msg.what = 0;
					msg.obj = result;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
					result.text = getResources().getString(
							R.string.get_user_att_topic_failed);
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} else {
				result.text = status.getError_msg();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		} else {
			// An empty message carries no LoadResult, so the handler stops the animations and
			// shows no toast.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * 加载商品动态列表
	 * 
	 * @param page
	 */
	private void loadDynamics(String page) {
		// Requests 10 dynamics per page. Success parses the response and then stops both
		// animations, while failure only stops them; unlike the other tabs, there is no cache
		// fallback.
		String url = ApiParams.pagedEntUrl(AppConstants.apiBaseUrl
				+ "shop/Dynamic/DynamicList", entId, page, "10");

		RequestUtils.get(url, new StringCallback() {
			@Override
			public void onSuccess(String response) {
				onDynamicsResponse(response);

				// 刷新
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
			}

			@Override
			public void onFailure(String response) {
				// 刷新
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
			}
		});
	}

	/**
	 * 加载动态的响应
	 * 
	 * @param response
	 */
	protected void onDynamicsResponse(String response) {
		// A null parse shows a network-error toast and leaves the list as is. A total of 0 shows a
		// hint but still clears the list on page 1.
		JSONObject jsonObject = EncryptedJsonParser
				.parseEncryptedJson(response);
		if (jsonObject == null) {
			EETOPINApplication.showToast("网络错误！");
		} else {
			JSONStatus status = ResponseParser.parseStatus(jsonObject);
			JSONArray jsonArray = ResponseParser.getBizArray(jsonObject);
			JSONPage page = ResponseParser.parsePage(jsonObject);

			int totalSize = page.getTotal_items();

			if (status.getStatus_code() == 0) {
				if (totalSize == 0) {
					EETOPINApplication.showToast("没有商品动态，请发布动态");
				}

				if (this.page == 1) {
					dynamics.clear();
				}

				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each item is parsed separately, so an entry that fails is skipped
						// without dropping the rest of the page.
						try {
							DynamicListItem dynamicListItem = new DynamicListItem(
									jsonArray.getJSONObject(i));
							dynamics.add(dynamicListItem);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				dynamicAdapter.updateItems(dynamics);
			} else {
				EETOPINApplication.showToast(status.getError_msg());
			}
		}
	}

	/**
	 * Codes 0 and 2 push the list into its adapter and record the time in "lastupdatetime_pulish".
	 * For every code, both animations are stopped and any non-empty LoadResult text is shown as a
	 * toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					// 更新话题列表
					topicAdapter.updateTopics(topics);
					EETOPINApplication.sharedPrefs.putString(
							"lastupdatetime_pulish", new Date().toLocaleString());
					break;

				case 2:
					noticeAdapter.setTopics(notices);

					EETOPINApplication.sharedPrefs.putString(
							"lastupdatetime_pulish", new Date().toLocaleString());
					break;
			}
			// 刷新
			refreshLayout.finishRefresh();
			refreshLayout.finishLoadmore();

			String msgStr = msg.obj != null ? ((LoadResult) msg.obj).text : null;

			if (msg.obj != null && !TextUtils.isEmpty(msgStr)) {
				Toast.makeText(PublishFragment.this.getActivity(), msgStr,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 更新为品牌商的Tabs
	 * 
	 */
	private void updateBrandTabs() {
		// The selected tab gets title_bg_color text and its pressed drawable. The others get white
		// text at alpha 0x50, which is 80 of 255, about 31 percent opacity, and their normal
		// drawables.
		switch (currentTab) {
			case 4:
				leftTabBtn.setTextColor(getResources().getColor(
						R.color.title_bg_color));
				leftTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_left_pressed));
				rightTabBtn.setTextColor(Color.argb(0x50, 0xFF, 0xFF, 0xFF));
				rightTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_middle));

				dynamicTabBtn.setTextColor(Color.argb(0x50, 0xFF, 0xFF, 0xFF));
				dynamicTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_rigth));
				break;
			case 5:
				leftTabBtn.setTextColor(Color.argb(0x50, 0xFF, 0xFF, 0xFF));
				leftTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_left));
				rightTabBtn.setTextColor(getResources().getColor(
						R.color.title_bg_color));
				rightTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_middle_pressed));
				dynamicTabBtn.setTextColor(Color.argb(0x50, 0xFF, 0xFF, 0xFF));
				dynamicTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_rigth));
				break;
			case 6:
				leftTabBtn.setTextColor(Color.argb(0x50, 0xFF, 0xFF, 0xFF));
				leftTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_left));
				rightTabBtn.setTextColor(Color.argb(0x50, 0xFF, 0xFF, 0xFF));
				rightTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_middle));
				dynamicTabBtn.setTextColor(getResources().getColor(
						R.color.title_bg_color));
				dynamicTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_right_pressed));
				break;
		}
	}

	/**
	 * 更新为普通商家的Tabs
	 * 
	 */
	private void updateNormalTabs() {
		// Normal merchants see two segments, so the right button uses the right-edge drawables
		// here rather than the middle ones.
		switch (currentTab) {
			case 4:
				leftTabBtn.setTextColor(getResources().getColor(
						R.color.title_bg_color));
				leftTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_left_pressed));
				rightTabBtn.setTextColor(Color.argb(0x50, 0xFF, 0xFF, 0xFF));
				rightTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_rigth));
				break;
			case 5:
				leftTabBtn.setTextColor(Color.argb(0x50, 0xFF, 0xFF, 0xFF));
				leftTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_left));
				rightTabBtn.setTextColor(getResources().getColor(
						R.color.title_bg_color));
				rightTabBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.btn_tab_right_pressed));
				break;
		}
	}

	/**
	 * 注册广播
	 */
	private void registerActionReceiver() {
		IntentFilter actionFilter = new IntentFilter();
		actionFilter.addAction("MERCHANT_DELETE_NOTICE_BROADCAST_ACTION");
		actionFilter
				.addAction("MERCHANT_HIDE_TOPIC_BROADCAST_ACTION");
		actionFilter.addAction("MERCHANT_PUBLISH_NOTICE_SUCCESS");
		actionFilter.addAction("MERCHANT_PUBLISH_TOPIC_SUCCESS");
		actionFilter.addAction("RELEASE_DYNAMIC_SUCCESS");

		// Passing a broadcast permission means only senders holding
		// "com.cn.tc.client.eetopin.mypermission" can deliver these five actions to the receiver.
		getActivity().registerReceiver(actionReceiver, actionFilter,
				"com.cn.tc.client.eetopin.mypermission", null);
	}

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals(
							"MERCHANT_DELETE_NOTICE_BROADCAST_ACTION")) {
				// A missing position extra gives -1 and is ignored. Otherwise the notice at that
				// index is removed, or the topic's is_hide is set to the flag, which defaults to
				// 1. The publish actions refresh whichever tab is current.
				int position = intent.getIntExtra("position", -1);
				if (position > -1) {
					notices.remove(position);
					noticeAdapter.setTopics(notices);
				}
			} else if (intent != null
					&& intent.getAction().equals(
							"MERCHANT_HIDE_TOPIC_BROADCAST_ACTION")) {
				int position = intent.getIntExtra("position", -1);
				int is_hide_flag = intent.getIntExtra("is_hide_flag", 1);
				if (position > -1) {
					topics.get(position).setIs_hide(is_hide_flag);
					topicAdapter.updateTopics(topics);
				}
			} else if (intent != null
					&& (intent.getAction().equals(
							"MERCHANT_PUBLISH_NOTICE_SUCCESS")
							|| intent
									.getAction()
									.equals("MERCHANT_PUBLISH_TOPIC_SUCCESS") || intent
							.getAction().equals(
									"RELEASE_DYNAMIC_SUCCESS"))) {

				// refresh
				refreshLayout.autoRefresh(1);
			}
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// This unregisters the receiver added in onCreateView, so each view lifecycle has exactly
		// one registration.
		getActivity().unregisterReceiver(actionReceiver);

        /* 结束广播 */
	}
}
