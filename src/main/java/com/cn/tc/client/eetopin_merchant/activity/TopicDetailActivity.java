/*
 * Shows one topic in detail: an author header, the topic's first image, its body as a web page,
 * avatar grids of praising and forwarding users, and a paged comment list, with a title-bar menu
 * to reply or to hide or show the topic. onCreate reads the user ids, builds the views and then
 * loads the topic passed in the launching intent, which starts two Volley requests: one for the
 * comment page and one for the topic detail. Their responses post message codes to the handler,
 * which updates the views on the main thread. The shared fields loadMode and pageIndex decide
 * whether a comment page replaces the list or is appended to it. Comment and reply editing happens
 * in TopicSendCommentActivity, whose result is inserted locally at the top of the list.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.AvatarAdapter;
import com.cn.tc.client.eetopin_merchant.adapter.CommentAdapter;
import com.cn.tc.client.eetopin_merchant.callback.IntCallback;
import com.cn.tc.client.eetopin_merchant.custom.CircularImage;
import com.cn.tc.client.eetopin_merchant.custom.ListHeightHelper;
import com.cn.tc.client.eetopin_merchant.custom.LoadingDialog2;
import com.cn.tc.client.eetopin_merchant.custom.MyListView;
import com.cn.tc.client.eetopin_merchant.custom.NoScrollGridView;
import com.cn.tc.client.eetopin_merchant.dao.TopicDao;
import com.cn.tc.client.eetopin_merchant.entity.JSONPage;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.entity.TopicComment;
import com.cn.tc.client.eetopin_merchant.entity.TopicCommentList;
import com.cn.tc.client.eetopin_merchant.network.StringPostRequest;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.cn.tc.client.eetopin_merchant.utils.Params;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.TimeFormatter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in the TitleBarActivity hooks for the title text, button setup and left and right clicks;
 * the right button opens the reply or hide menu.
 */
public class TopicDetailActivity extends TitleBarActivity {

	private RefreshLayout refreshLayout;
	CircularImage authorAvatar;
	TextView authorName;
	TextView publishDate;
	EditText commentInput;
	TextView commentTotalText;
	MyListView commentListView;
	LoadingDialog2 loadingDialog;
	ProgressBar progressBar;
	LinearLayout trendDetailLayout;
	private LinearLayout contentLayout;
	LinearLayout noticeDetailLayout;
	TextView noticeTitle;
	TextView noticeContent;
	private ScrollView scrollView;
	TextView noticeTime;
	private ImageView topicImage;
	private WebView webView;
	private NoScrollGridView zanGridView;
	private NoScrollGridView zhuanfaGridView;
	TextView noCommentText;
	private CommentAdapter commentAdapter;
	private AvatarAdapter zanAdapter;
	private AvatarAdapter zhuanfaAdapter;
	private ArrayList<String> zanAvatars;
	private ArrayList<String> zhuanfaAvatars;
	private View zanLayout;
	private View zhuanfaLayout;
	private TopicCommentList commentListData;
	String topicId = "";
	/**
	 * 1 means the next comment is a reply to replyTarget; resetReplyState sets it back to 0.
	 */
	private int replyType; // 评论类型
	private TopicComment replyTarget;
	private String replyCommentId;
	private TextView replyTextView;
	private TextView hideTopicTextView;
	/**
	 * True when the topic's is_hide equals Params.IS_SHOW; it picks the menu label and whether
	 * hideTopic sends 1 (hide) or 0 (show).
	 */
	private boolean isTopicVisible;
	String action;
	private String userId;
	private String entId;
	private String userName;
	private String globalUserId;
	private String topicDetailUrl;
	private String topicEntId;
	/**
	 * Handler code posted when the topic-detail request ends; a final int constant, so it can be a
	 * case label, and distinct from the comment codes 5, 6 and 7.
	 */
	final int loadDoneWhat = 11;
	Topic topic = null;
	Topic fetchedTopic = null;
	/**
	 * Topic's index from the launching intent, -1 if absent; passed on in the hide broadcast and
	 * to the comment editor.
	 */
	int position = -1;
	/**
	 * Set from the server's total on a reload and from the topic's comment_num in
	 * refreshTopicViews, then incremented once for each locally added comment.
	 */
	int commentTotalCount = 0;
	int commentNum = 0;
	private ArrayList<TopicComment> comments = new ArrayList<TopicComment>();
	/**
	 * Next comment page to request: reset to 1 on a reload and incremented after each successful
	 * page.
	 */
	int pageIndex = 1;
	/**
	 * The value is also sent as the handler message code after a successful page.
	 */
	private int loadMode = 5; // 5: reload from the first page; 6: load the next page
	private PopupWindow morePopup = null;
	private SharedPrefs prefs;
	/**
	 * Set in onDestroy before super so later WebView callbacks skip their dialog work.
	 */
	private boolean isDestroyed = false;
	private CommentSuccessReceiver commentSuccessReceiver = new CommentSuccessReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initViews has to run before loadTopicFromIntent, because the requests it starts end in
		// handler cases that touch these views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail_activity);
		action = this.getIntent().getAction();
		prefs = SharedPrefs.getInstance("sharedpref", this);
		// userId and entId come from the application-wide prefs, userName and globalUserId from
		// the "sharedpref" instance; globalUserId defaults to "0".
		userId = EETOPINApplication.sharedPrefs.getString("userId", "");
		entId = EETOPINApplication.sharedPrefs.getString("ent_id", "");
		userName = prefs.getString("userName", "");
		globalUserId = prefs.getString("global_user_id", "0");
		registerCommentReceiver();
		initViews();
		loadTopicFromIntent();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// For this action the topic, position and visibility are read again from the intent on
		// every resume, as in loadTopicFromIntent but with no network fetch.
		if (action.equals("action_groupsetting_to_detail")) {
			topic = (Topic) this.getIntent().getSerializableExtra("object");
			position = this.getIntent().getIntExtra("position", -1);
			topicId = topic.getTopic_id();

			if (topic.getIs_hide() == Params.IS_SHOW) {
				isTopicVisible = true;
			} else {
				isTopicVisible = false;
			}

		}
	}

	@Override
	protected void onDestroy() {
		// Set first, so WebView callbacks that arrive during teardown see the flag.
		isDestroyed = true;
		super.onDestroy();
		dismissPopup(morePopup);
		// Pairs with the registration made in onCreate.
		unregisterReceiver(commentSuccessReceiver);
	}

	private void registerCommentReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("ACTION_SEND_COMMENT_SUCCESSFUL");
		// The permission argument means only broadcasters holding that permission reach this
		// receiver.
		registerReceiver(commentSuccessReceiver, mFilter, "com.cn.tc.client.eetopin.mypermission", null);
	}

	/**
	 * The avatar lists are created once and handed to the adapters; later code clears and refills
	 * these same list objects.
	 */
	private void initAdapters() {
		if (zanAvatars == null) {
			zanAvatars = new ArrayList<>();
		}
		zanAdapter = new AvatarAdapter(this, zanAvatars, zanClickListener, scrollView);
		zanGridView.setAdapter(zanAdapter);
		if (zhuanfaAvatars == null) {
			zhuanfaAvatars = new ArrayList<>();
		}
		zhuanfaAdapter = new AvatarAdapter(this, zhuanfaAvatars, zhuanfaClickListener, scrollView);
		zhuanfaGridView.setAdapter(zhuanfaAdapter);
	}

	/**
	 * Copies the praise and forward user lists from the topic into the two grids. A grid's layout
	 * is made visible only when its list is non-empty; otherwise it is left as it was.
	 */
	private void bindAvatarLists() {
		// （点赞用户的信息 也就是头像数组）
		List<HashMap<String, String>> list = topic.getPraiseUserInfoList();
		if (list != null) {
			int avatarCount = list.size();
			if (avatarCount > 0) {
				zanAvatars.clear();
				for (int i = 0; i < list.size(); i++) {
					HashMap<String, String> map = list.get(i);
					zanAvatars.add(map.get("avtar_path"));
				}
				// 头像数大于8，要显示更多按钮
				if (avatarCount > 8) {
					// Example: 12 users gives 12 entries; clearing indices 7 to 11 leaves 7, and
					// the "more" marker makes 8. Exactly 8 users are shown with no marker.
					zanAvatars.subList(7, avatarCount).clear();
					zanAvatars.add("more");
				}
				zanLayout.setVisibility(View.VISIBLE);
				zanAdapter.setUrls(zanAvatars);
			}
		}

		// （转发用户的信息 也就是头像数组）
		List<HashMap<String, String>> list2 = topic.getTranspondUserInfoList();
		if (list2 != null) {
			int avatarCount = list2.size();
			if (avatarCount > 0) {
				zhuanfaAvatars.clear();
				for (int i = 0; i < list2.size(); i++) {
					HashMap<String, String> map = list2.get(i);
					zhuanfaAvatars.add(map.get("avtar_path"));
				}
				// 头像数大于8，要显示更多按钮
				if (avatarCount > 8) {
					zhuanfaAvatars.subList(7, avatarCount).clear();
					zhuanfaAvatars.add("more");
				}
				zhuanfaLayout.setVisibility(View.VISIBLE);
				zhuanfaAdapter.setUrls(zhuanfaAvatars);
			}
		}
	}

	/**
	 * Inflates the scrolling content without a parent, wires its child views and adds it to the
	 * R.id.include container.
	 */
	public void initViews() {
		scrollView = (ScrollView) this.findViewById(R.id.scrollview);

		LayoutInflater inflater = LayoutInflater.from(this);
		View contentScrollView = inflater.inflate(R.layout.scrollview_topic_content, null);
		initRefreshLayout();
		zanLayout = contentScrollView.findViewById(R.id.img_zan_layout);
		zhuanfaLayout = contentScrollView.findViewById(R.id.img_zhuanfa_layout);

		trendDetailLayout = (LinearLayout) contentScrollView.findViewById(R.id.trend_detail_layout);
		noticeDetailLayout = (LinearLayout) contentScrollView.findViewById(R.id.notice_detail_layout);
		contentLayout = (LinearLayout) contentScrollView.findViewById(R.id.content_layout);

		noticeTitle = (TextView) contentScrollView.findViewById(R.id.notice_detail_title);
		noticeContent = (TextView) contentScrollView.findViewById(R.id.notice_detail_content);
		noticeTime = (TextView) contentScrollView.findViewById(R.id.notice_detail_time);

		authorAvatar = (CircularImage) contentScrollView.findViewById(R.id.msg_detail_head_imgae);
		authorName = (TextView)contentScrollView.findViewById(R.id.msg_detail_name);
		publishDate = (TextView)contentScrollView.findViewById(R.id.msg_detail_date);

		commentTotalText = (TextView) contentScrollView.findViewById(R.id.comment_total_tv);
		noCommentText = (TextView) contentScrollView.findViewById(R.id.nocomment_tv);

		progressBar = (ProgressBar) contentScrollView.findViewById(R.id.bar);

		topicImage = (ImageView) contentScrollView.findViewById(R.id.topic_detail_image);
		webView = (WebView) contentScrollView.findViewById(R.id.topic_detail_webview);
		setupWebView(webView);

		zanGridView = (NoScrollGridView) contentScrollView.findViewById(R.id.gridview_zan);
		zhuanfaGridView = (NoScrollGridView) contentScrollView.findViewById(R.id.gridview_zhuanfa);
		commentListView = (MyListView) contentScrollView.findViewById(R.id.msg_detail_listview);
		// The adapter gets the same comments list that appendComments and addNewComment change.
		commentAdapter = new CommentAdapter(this, comments, scrollView);
		commentListView.setAdapter(commentAdapter);
		ListHeightHelper listHeightHelper = new ListHeightHelper();
		// The list height is recomputed here and again after every data change in the handler.
		listHeightHelper.adjustHeight(commentListView);

		LinearLayout include = (LinearLayout) this.findViewById(R.id.include);
		include.addView(contentScrollView);

		// Keeps the embedded list and grids from taking focus inside the scroll view.
		commentListView.setFocusable(false);
		zanGridView.setFocusable(false);
		zhuanfaGridView.setFocusable(false);

		contentLayout.setOnClickListener(this);
		noticeContent.setMovementMethod(LinkMovementMethod.getInstance());
		loadingDialog = LoadingDialog2.create(this);

		// Items with a blank cmt_id, such as those that addNewComment inserts with "", and the
		// user's own comments open no reply.
		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long itemId) {
				if (!TextUtils.isEmpty(comments.get(itemPosition).getCmt_id().trim())) {
					replyTarget = comments.get(itemPosition);
					if (userId.equals(replyTarget.getUser_id())) {
						return;
					}
					replyType = 1;
					replyCommentId = replyTarget.getCmt_id();
					openCommentEditor();
				}
			}
		});
		initAdapters();
	}

	// 初始化刷新控件
	private void initRefreshLayout() {
		// Pull to refresh reloads the web page and comment page 1 (mode 5). Load more asks for
		// pageIndex (mode 6). Neither fetches the topic detail again.
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadmore(true);
		refreshLayout.setOnRefreshLoadmoreListener(new com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshlayout) {
				loadMode = 6;
				fetchComments();
			}

			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				progressBar.setVisibility(View.VISIBLE);
				loadMode = 5;
				loadTopicWebPage();
				fetchComments();
			}
		});
	}

	/**
	 * Called with the webView field. File access is off, JavaScript and DOM storage are on, and
	 * the cache is bypassed so every load goes to the network.
	 */
	private void setupWebView(WebView webview) {
		webView.setWebChromeClient(new TopicWebChromeClient());
		webView.setWebViewClient(new TopicWebViewClient());

		webview.setVerticalScrollbarOverlay(true);
		WebSettings settings = webview.getSettings();
		settings.setAllowFileAccessFromFileURLs(false);
		settings.setAllowFileAccess(false);
		settings.setDatabaseEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setBuiltInZoomControls(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setJavaScriptEnabled(true);

		// enable navigator.geolocation
		settings.setGeolocationEnabled(true);
		settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

		settings.setCacheMode(settings.LOAD_NO_CACHE);
		settings.setPluginState(WebSettings.PluginState.ON);
	}

	/**
	 * The switch matches no ids, so taps on contentLayout, which is registered with this listener,
	 * go on to the base class handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
		super.onClick(v);
	}

	/**
	 * Acts only when the tapped item is the "more" marker; the grid is refilled with every
	 * praising user. Example: 12 users shows 8 items, and tapping index 7 gives 12.
	 */
	private void expandZanAvatars(int position) {
		if (zanAvatars.get(position).equals("more")) {
			zanAvatars.clear();
			List<HashMap<String, String>> list = topic.getPraiseUserInfoList();
			for (int i = 0; i < list.size(); i++) {
				HashMap<String, String> map = list.get(i);
				zanAvatars.add(map.get("avtar_path"));
			}
			zanAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same as expandZanAvatars but for the forward grid, using the forwarding user list.
	 */
	private void expandZhuanfaAvatars(int position) {
		if (zhuanfaAvatars.get(position).equals("more")) {
			zhuanfaAvatars.clear();
			List<HashMap<String, String>> list2 = topic.getTranspondUserInfoList();
			for (int i = 0; i < list2.size(); i++) {
				HashMap<String, String> map = list2.get(i);
				zhuanfaAvatars.add(map.get("avtar_path"));
			}
			zhuanfaAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Needs a Topic in the "object" extra. Both requests run at once; loadMode starts at 5, so the
	 * first comment page replaces the list.
	 */
	private void loadTopicFromIntent() {
		topic = (Topic) this.getIntent().getSerializableExtra("object");
		position = this.getIntent().getIntExtra("position", -1);
		topicId = topic.getTopic_id();
		if (topic.getIs_hide() == Params.IS_SHOW) {
			isTopicVisible = true;
		} else {
			isTopicVisible = false;
		}
		fetchComments();
		fetchTopicDetail();
	}

	/**
	 * Builds the topic's page URL and loads it into the web view.
	 */
	private void loadTopicWebPage() {
		topicEntId = topic.getEnt_id();
		// The page URL is AppConstants.topicInnerPageUrl followed by the topic id, the viewer's user id and
		// the topic's merchant id, in path segments.
		topicDetailUrl = AppConstants.topicInnerPageUrl + topic.getTopic_id() + "/user_id/" + userId + "/ent_id/" + topicEntId;
		if ((topicDetailUrl != null)
				&& (topicDetailUrl.startsWith("http://", 0) || topicDetailUrl.startsWith("https://", 0))) {
			webView.loadUrl(this.topicDetailUrl);
		} else {
			webView.loadUrl("http://" + this.topicDetailUrl);
		}
	}

	/**
	 * Runs when the detail request ends. The avatar is set to a placeholder before the remote
	 * image loads.
	 */
	public void refreshTopicViews() {
		loadTopicWebPage();
		bindAvatarLists();
		authorAvatar.setImageResource(R.drawable.face);
		ImageLoaderHelper.getInstance().display(CommonUtils.getSmallAvatarUrl(topic.getAvtar_path()), authorAvatar);
		commentNum = topic.getComment_num();
		// Resets the counter that onActivityResult later increments.
		commentTotalCount = commentNum;
		authorName.setText(topic.getShot_name());
		// A zero creation time leaves the date text as it was.
		if (topic.getGmt_create() != 0) {
			publishDate.setText("发布于" + TimeFormatter.formatChatTime(topic.getGmt_create()));
		}
		if (!TextUtils.isEmpty(topic.getImages())) {
			// images holds comma-separated URLs and only the first is shown: "a.jpg,b.jpg" shows
			// "a.jpg".
			String imageUrl = topic.getImages().split(",")[0];
			ImageLoaderHelper.getInstance().display(imageUrl, topicImage);
			topicImage.setVisibility(View.VISIBLE);
		} else {
			topicImage.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取话题详情
	 */
	private void fetchTopicDetail() {
		// The response is decrypted and parsed. Status 0 with a biz array posts loadDoneWhat. A
		// JSON error or a network error also posts it, so the header is still built from the
		// intent's topic. A non-zero status or a null response posts nothing.
		String url = ApiParams.topicGroupUrl(AppConstants.apiBaseUrl + "user/topicDetail", topicId, "");
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				if (response != null) {
					JSONObject jsonObject = EncryptedJsonParser.parseEncryptedJson(response);
					JSONStatus status = ResponseParser.parseStatus(jsonObject);
					if (status.getStatus_code() == 0) {
						try {
							JSONArray jsonArray = ResponseParser.getBizArray(jsonObject);
							if (jsonArray != null) {
								fetchedTopic = new Topic(jsonArray.getJSONObject(0), Topic.TOPIC);
								// only the praise user list is taken over from the fetched topic
								topic.setPraiseUserInfoList(fetchedTopic.getPraiseUserInfoList());
								handler.sendEmptyMessage(loadDoneWhat);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(loadDoneWhat);
						}
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(TopicDetailActivity.this, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(loadDoneWhat);
			}
		});
		EETOPINApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 获取话题评论列表
	 */
	private void fetchComments() {
		// A reload always starts from page 1, whatever pageIndex has reached.
		if (loadMode == 5) {
			pageIndex = 1;
		}
		if (topic != null && !TextUtils.isEmpty(topic.getTopic_id())) {
			topicId=topic.getTopic_id();
		}

		// Requests one page of comments for the topic.
		String url = ApiParams.topicPageUrl(AppConstants.apiBaseUrl + "user/commentlist", topicId, pageIndex);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				handleCommentResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(TopicDetailActivity.this, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
				// Both indicators are stopped, since either pull gesture may have started this
				// request.
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
				progressBar.setVisibility(View.GONE);
			}
		});

		EETOPINApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Takes the total item count only on a reload. On status 0 the page is merged in, the handler
	 * is sent loadMode and pageIndex moves on: a reload fetches page 1 and leaves 2, then a load
	 * more fetches 2 and leaves 3. Any other status sends code 7.
	 */
	private void handleCommentResponse(String response) {
		Message msg = handler.obtainMessage();
		JSONObject jsonObject = EncryptedJsonParser.parseEncryptedJson(response);
		JSONPage jsonPage = ResponseParser.parsePage(jsonObject);
		if (loadMode == 5) {
			commentTotalCount = jsonPage.getTotal_items();
		}
		JSONStatus status = ResponseParser.parseStatus(jsonObject);
		JSONArray jsonArray = ResponseParser.getBizArray(jsonObject);
		if (status.getStatus_code() == 0) {
			appendComments(jsonArray);
			msg.what = loadMode;
			handler.sendMessage(msg);
			pageIndex++;
		} else {
			msg.what = 7;
			handler.sendMessage(msg);
		}
	}

	/**
	 * A reload clears the list before adding, so page 1 replaces old data; load more appends. A
	 * null array adds nothing, and on a reload the list stays empty.
	 */
	private void appendComments(JSONArray dataArray) {
		if (loadMode == 5) {
			comments.clear();
		}
		if (dataArray != null) {
			commentListData = new TopicCommentList(dataArray);
			comments.addAll(commentListData.getCommentList());
		}
	}

	/**
	 * Runs view updates on the main thread, keyed by message code: 11 for the topic detail, 5 and
	 * 6 for comment pages, 7 for a failed comment status.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case loadDoneWhat:
				refreshTopicViews();
				break;
			case 0:
				refreshTopicViews();
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
				loadingDialog.dismiss();
				break;
			case 1:
				// Codes 1 and 4 need a non-null msg.obj for the toast text.
				Toast.makeText(TopicDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
				progressBar.setVisibility(View.GONE);
				loadingDialog.dismiss();
				break;
			case 4:
				Toast.makeText(TopicDetailActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// With a total of 0 the adapter is not updated; only "0" and the no-comment text
				// are shown.
				if (commentTotalCount > 0) {
					commentTotalText.setText("" + commentTotalCount);
					commentAdapter.updateComments(comments);
					ListHeightHelper listHeightHelper = new ListHeightHelper();
					listHeightHelper.adjustHeight(commentListView);
				} else {
					commentTotalText.setText("0");
					noCommentText.setVisibility(View.VISIBLE);
				}
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
				progressBar.setVisibility(View.GONE);
				break;
			// An appended page leaves the total text unchanged.
			case 6:
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
				commentAdapter.updateComments(comments);
				ListHeightHelper l = new ListHeightHelper();
				l.adjustHeight(commentListView);
				break;
			case 7:
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
				progressBar.setVisibility(View.GONE);
				noCommentText.setVisibility(View.VISIBLE);
				commentTotalText.setText("0");
				break;
			case 10:
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Every link opens inside this WebView, because the override loads it and returns true. The
	 * loading dialog shows while a page loads and is skipped once the activity is destroyed.
	 */
	private class TopicWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (isDestroyed) {
				return;
			}
			loadingDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (isDestroyed) {
				return;
			}
			loadingDialog.cancel();
		}
	}

	/**
	 * After destruction each JavaScript dialog callback returns true, so the WebView shows no
	 * dialog of its own; before that the default handling applies.
	 */
	private class TopicWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			if (isDestroyed) {
				return true;
			}
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			if (isDestroyed) {
				return true;
			}
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			if (isDestroyed) {
				return true;
			}
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {

		}
	}

	/**
	 * Posts the new hide flag for the topic, 1 to hide or 0 to show, with the user and merchant
	 * ids; failures are shown as toasts.
	 */
	private void hideTopic(final String topicId, final int hideFlag) {
		HashMap<String, String> params = null;
		params = ApiParams.hideTopicParams(userId, entId, topicId, hideFlag + "");
		StringPostRequest request = new StringPostRequest(AppConstants.apiBaseUrl + "shop/admin/hideTopic",
				params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jsonObject = EncryptedJsonParser.parseEncryptedJson(response);
						JSONStatus status = ResponseParser.parseStatus(jsonObject);
						if (status.getStatus_code() == 0) {
							// On success the topic takes the new flag and is saved, and its position
							// and flag are broadcast so the list screen can update. Then this screen
							// closes.
							topic.setIs_hide(hideFlag);
							TopicDao.getInstance(TopicDetailActivity.this).save(topic);
							Intent intent = new Intent("MERCHANT_HIDE_TOPIC_BROADCAST_ACTION");
							intent.putExtra("position", position);
							intent.putExtra("topic", topic);
							intent.putExtra("is_hide_flag", hideFlag);
							String prompt;
							// isTopicVisible still holds the state from before this change, so a
							// topic that was visible gets the hide-success text.
							if (isTopicVisible) {
								prompt = TopicDetailActivity.this.getString(R.string.hide_topic_success);
								Toast.makeText(TopicDetailActivity.this, prompt, Toast.LENGTH_SHORT).show();
							} else {
								prompt = TopicDetailActivity.this.getString(R.string.show_topic_success);
								Toast.makeText(TopicDetailActivity.this, prompt, Toast.LENGTH_SHORT).show();
							}
							sendBroadcast(intent);
							finish();
						} else {
							Toast.makeText(TopicDetailActivity.this, status.getError_msg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(TopicDetailActivity.this, CommonUtils.getErrorMessage(error), Toast.LENGTH_SHORT).show();
					}
				});
		EETOPINApplication.getInstance().getRequestQueue().add(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 23 is the request code that openCommentEditor uses.
		if (requestCode == 23) {
			if (data != null) {
				TopicComment comment = (TopicComment) data.getSerializableExtra("PARAMS_TOPIC_DATA_FROM_COMMENT");
				if (comment != null) {
					// The count goes up before addNewComment so the topic stores the new number.
					commentTotalCount++;
					addNewComment(comment);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	private void addNewComment(TopicComment comment) {
		if (noCommentText.isShown()) {
			noCommentText.setVisibility(View.GONE);
		}
		if (comment == null) {
			comment = new TopicComment();
		}
		if (replyType == 1) {
			comment
					.setContent("回复 " + replyTarget.getUsername() + ": " + comment == null ? commentInput.getText().toString() : comment.getContent());
		}
		comment.setCmt_id("");
		comment.setGmt_create(String.valueOf(System.currentTimeMillis() / 1000));
		comment.setUsername(comment.getUsername());
		comments.add(0, comment);
		// When no page has been parsed yet, an empty wrapper is created to hold the list.
		if (commentListData == null) {
			commentListData = new TopicCommentList(new JSONArray());
		}
		commentListData.setCommentList(comments);

		topic.setCommentList(commentListData);
		topic.setComment_num(commentTotalCount);
		commentAdapter.updateComments(comments);
		commentListView.smoothScrollToPosition(0);
		commentTotalText.setText("" + commentTotalCount);
		ListHeightHelper listHeightHelper = new ListHeightHelper();
		listHeightHelper.adjustHeight(commentListView);
	}

	/**
	 * Clears the reply target so the next editor opens as a plain comment, and toggles the soft
	 * keyboard with HIDE_NOT_ALWAYS.
	 */
	private void resetReplyState() {
		replyType = 0;
		replyTarget = null;
		replyCommentId = "";
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Passes the topic, the reply target only when replyType is 1, and the position; the result
	 * comes back in onActivityResult under code 23.
	 */
	private void openCommentEditor() {
		Intent intent = new Intent(TopicDetailActivity.this, TopicSendCommentActivity.class);
		intent.putExtra("PARAMS_TOPIC_DATA_FOR_COMMENT", topic);
		if (replyType == 1) {
			intent.putExtra("PARAMS_COMMENT_FOR_COMMENT", replyTarget);
		}
		intent.putExtra("position", position);
		startActivityForResult(intent, 23);
	}

	/**
	 * Builds the menu each time it is opened; the hide item's label follows isTopicVisible.
	 */
	private void showMorePopup(Context ctx, View parent) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.popwindow__more_layout, null, false);
		replyTextView = (TextView) popupView.findViewById(R.id.replyTextView);
		hideTopicTextView = (TextView) popupView.findViewById(R.id.hideTopicTextView);

		if (isTopicVisible) {
			hideTopicTextView.setText(R.string.hide_topic);
		} else {
			hideTopicTextView.setText(R.string.show_topic);
		}

		replyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup(morePopup);
				// Replying from the menu drops any earlier reply target so the editor opens as a
				// top-level comment.
				if (replyType == 1) {
					resetReplyState();
				}
				openCommentEditor();
			}
		});
		hideTopicTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopup(morePopup);
				if (isTopicVisible) {
					hideTopic(topicId, 1);
				} else {
					hideTopic(topicId, 0);
				}
			}
		});

		morePopup = new PopupWindow(popupView, RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, true);
		morePopup.setFocusable(true);
		morePopup.setOutsideTouchable(false);
		// A ColorDrawable of 0 is fully transparent.
		ColorDrawable dw = new ColorDrawable(0);
		morePopup.setBackgroundDrawable(dw);
		Bitmap localBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.pop_bg);
		// The bitmap is decoded only for its width. Example: a 200 px background and a 60 px
		// anchor give x = 70, so the popup is shown 70 px left and 20 px above the anchor's
		// drop-down spot.
		int x = localBitmap.getWidth() / 2 - parent.getWidth() / 2;
		morePopup.update();
		morePopup.showAsDropDown(parent, -x, -20);
	}

	@Override
	protected void onTitleLeftClick() {
		finish();
	}

	@Override
	protected void onTitleRightClick() {
		// Anchors the menu to the title bar's right button.
		showMorePopup(this, findViewById(R.id.title_btn_right));
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.detail);
	}

	@Override
	protected void setupTitleButtons(ImageView leftButton, ImageView rightButton) {
		leftButton.setVisibility(View.VISIBLE);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setImageResource(R.drawable.contacts_title_more);
	}

	/**
	 * Null-tolerant; used from onDestroy and from both menu items.
	 */
	private void dismissPopup(PopupWindow popupWindow) {
		if ((popupWindow != null) && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Registered in onCreate for ACTION_SEND_COMMENT_SUCCESSFUL and unregistered in onDestroy.
	 */
	class CommentSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("ACTION_SEND_COMMENT_SUCCESSFUL")) {
				}
			}
		}

	}

	/**
	 * && binds tighter than ||, so this reads (merchant id set and not "0") or the item is "more".
	 * expandZanAvatars checks for "more" again, so only the marker expands the grid.
	 */
	public IntCallback zanClickListener = new IntCallback() {
		@Override
		public void onResult(int position) {
			// only acts for a merchant account or on the "more" item
			if (!TextUtils.isEmpty(entId) && !"0".equals(entId) || "more".equals(zanAvatars.get(position))) {
				expandZanAvatars(position);
			}
		}
	};

	/**
	 * No merchant check here; expandZhuanfaAvatars ignores everything but the "more" item.
	 */
	public IntCallback zhuanfaClickListener = new IntCallback() {
		@Override
		public void onResult(int position) {
			expandZhuanfaAvatars(position);
		}
	};

}
