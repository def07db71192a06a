/*
 * Runs one chat screen for a single peer or a group: history is read from SQLChatMessageDao in
 * pages of PAGESIZE on a background thread, and outgoing text, image and voice messages are stored
 * locally by doBeforeSend before intents are broadcast for other components to send or upload
 * them. Send results, incoming messages, call interruptions and room removal arrive through
 * AllBroadcastReceiver, and background callbacks reach the UI through messageHandler.
 * chatMessageList is the working model; refreshList is the adapter's copy and is rebuilt from it
 * on every refresh. For groups the member list gates sending, feeds the @-mention popup and
 * resolves avatar taps, while grouptype 6 also fetches the service agent and VIP state. initView
 * has to run before the first initData, because initData binds the adapter to chatListView.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.ChatPersonalMsgAdapter;
import com.cn.tc.client.eetopin_merchant.adapter.FaceAdapter;
import com.cn.tc.client.eetopin_merchant.custom.PullToRefreshBase;
import com.cn.tc.client.eetopin_merchant.custom.PullToRefreshListView;
import com.cn.tc.client.eetopin_merchant.dao.SQLChatMessageDao;
import com.cn.tc.client.eetopin_merchant.dao.SQLCustomerInfoDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatHistoryData;
import com.cn.tc.client.eetopin_merchant.entity.ChatListData;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.JYGroupInfo;
import com.cn.tc.client.eetopin_merchant.entity.JYGroupInfoList;
import com.cn.tc.client.eetopin_merchant.entity.UserInfo;
import com.cn.tc.client.eetopin_merchant.entity.VoiceEntity;
import com.cn.tc.client.eetopin_merchant.http.HttpParams;
import com.cn.tc.client.eetopin_merchant.http.JYGroupAPIMethod;
import com.cn.tc.client.eetopin_merchant.interfaces.APIMethodListener;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.FaceData;
import com.cn.tc.client.eetopin_merchant.utils.ImageUtils;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;
import com.cn.tc.client.eetopin_merchant.utils.TextDisposeUtils;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.XmppManager;
import com.cn.tc.client.eetopin_merchant.utils.XmppUtils;
import com.cn.tc.client.eetopin_merchant.voice.VoicePlayer;
import com.cn.tc.client.eetopin_merchant.voice.VoiceRecord;
import com.cn.tc.client.eetopin_merchant.volley.RequestUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatActivity extends TitleBarActivity{
	private static final String TAG = "Chatactivity";
	private final boolean DEBUG_ENABLE = false;
	/**
	 * Request codes checked in onActivityResult; doBtnCamera passes the literal 0, which is the
	 * value of FLAG_PHOTO.
	 */
	private final static int FLAG_PHOTO = 0; // camera
	private final static int FLAG_CHOOSE = 1; // album
	private final static int FLAG_GROUP_SETTING = 2;
	/**
	 * Volume images indexed 0 to 3 by the bucket that doRefreshRecording computes from the
	 * recorder's mic level.
	 */
	private final int[] micres = {R.drawable.mic_1, R.drawable.mic_2, R.drawable.mic_3, R.drawable.mic_4};
	/**
	 * The "what" codes below are handled by messageHandler on the main thread.
	 */
	private final int HIDE_MICDIALOG = 9;
	private final int REFRESH_HISTORY = 10;
	private final int REFRESH_LIST_POS = 11;
	private final int REFRESH_LIST_NO_POS = 12;
	private final int REFRESH_LIST_AUTO_POS = 16;
	private final int SHOW_TOAST = 13;
	private final int REFRESH_POS = 14;
	private final int UPLOAD_BROADCAST = 15;
	/**
	 * Character limit enforced twice: the input watcher trims pasted overflow and the send button
	 * refuses longer text.
	 */
	private final int MESSAGE_LENGTH = 2000;
	private final int PAGESIZE = 10;
	/**
	 * Total stored messages for this conversation, recounted by each loadHistoryData call and read
	 * by getHistoryRunnable and by the scroll logic in refreshChatMessageListView.
	 */
	private int allhistorycount = 0;
	/**
	 * Static, so it is shared by all instances of this activity; initData resets it to 1, and each
	 * history load increments it, so after the first load it holds 2.
	 */
	private static int currentPage = 1;
	private XmppManager xmppManager = XmppManager.getInstance();

	private ChatPersonalMsgAdapter chatMessageListAdapter;
	/**
	 * Working model of the shown conversation, in the order in which messages are displayed; list
	 * positions passed to onItemLongClick index into it.
	 */
	private List<ChatHistoryData> chatMessageList = null;
	/**
	 * List held by the adapter; it is refilled from chatMessageList in refreshChatMessageListView,
	 * so direct changes to chatMessageList appear only after a refresh.
	 */
	private List<ChatHistoryData> refreshList = null;
	/**
	 * Latest batch of outgoing messages, copied into the application's chat message list after
	 * each image, voice or resend action.
	 */
	private LinkedList<ChatHistoryData> sendMessageList;
	private ArrayList<ImageItem> imageSelectedList;
	private FaceAdapter gridAppAdapter;

	private PullToRefreshListView mPullListView;
	/**
	 * my_id_server and to_id_server are full chat addresses: the first is my_id plus the chat
	 * server suffix, and the second comes from the "called_people" extra.
	 */
	private String my_name, my_head_url, my_id_server, my_id, my_ent_id = "", to_id_server, to_name, to_head_url, groupname = "", to_global_id;
	/**
	 * Global user id returned by the customer-service request; checkGroupAvailable blocks sending
	 * when it is set and differs from my_id.
	 */
	private String kefuglobalid;
	private TextView title;
	private SharedPrefs mSharedPreferences;

	private EditText sendMessageEditText = null;
	private GridView faceGridView;
	private TextView txtVip;
	private Button btnAdd, btnAudioText, btnRecord;
	private ImageView btnFace, btnCamera, btnPhoto, btnAtCancel;
	private LinearLayout layoutBtns, layoutText;

	private Toast mToast = null;
	private PopupWindow atlistPopupwindow = null;
	private VoiceRecord mRecord = null;
	private VoicePlayer mPlayer = null;
	private ChatHistoryData curPlayingCmsg;
	private Dialog recordIndicator;
	private View micview;
	/**
	 * Set when the user confirms a resend and cleared on the next send result; while it is set, a
	 * successful result moves the matching message to the end of the list.
	 */
	private boolean isReSending = false;
	private boolean VOICE_MODE = false;
	private boolean isGroup = false;
	/**
	 * -1 means unknown; it comes from the intent or is derived from the group list. Value 6 turns
	 * on the service-agent and VIP flow, and value 4 allows to_global_id to be taken from the
	 * member list.
	 */
	private int grouptype = -1;
	/**
	 * -1 means unknown; refreshVipUI hides the label for any value of 0 or less.
	 */
	private int shopvipState = -1;
	/**
	 * memList holds the group members from the server, atlist the members picked for @-mention,
	 * and atfreshList the filtered members shown in the popup.
	 */
	private ArrayList<UserInfo> memList, atlist, atfreshList;
	private int atPos = -1;
	/**
	 * Cleared when the member request returns no list or a list without the current user;
	 * checkGroupAvailable then blocks sending in groups.
	 */
	private boolean isGroupAvailable = true;

	private View atPopView;
	private AtAdapter atAdapter;
	private Filter atsearchFilter;
	private ListView chatListView;

	/**
	 * Set in onDestroy so that late network callbacks do not touch the VIP label of a finished
	 * screen.
	 */
	private boolean exit = false;

	int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature and the soft input mode have to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.xmpp_chat_activity);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MERCHANT_CHAT_UPLOADDONE_BROADCAST_ACTION");
		intentFilter.addAction("MERCHANT_CHAT_RECEIVEMESSAGE_BROADCAST_ACTION");
		intentFilter.addAction("MERCHANT_CHAT_SENDRESULT_BROADCAST_ACTION");
		intentFilter.addAction("MERCHANT_CHAT_CALL_BROADCAST_ACTION");
		intentFilter.addAction("MERCHANT_CHAT_DESTROY_ROOM_ACTION");
		// Registered with a permission string, so only broadcasters holding that permission reach
		// mReceiver; onDestroy unregisters it.
		registerReceiver(mReceiver, intentFilter, "com.cn.tc.client.eetopin.mypermission", null);

		// initView comes first because initData binds the adapter to chatListView, which initView
		// assigns.
		initView();
		initData(getIntent());
		// initData skips history loading and peer setup without a stored user id, so the screen is
		// closed instead.
		if (TextUtils.isEmpty(my_id)) {
			Toast.makeText(this, this.getString(R.string.chat_error_nouser), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("Chatactivity", "onNewIntent()--->in");
		// Reuses this instance for a new peer: initData clears the lists, resets the page and
		// reloads history from the new extras, and initView then rebinds the views.
		initData(intent);
		initView();
	}

	public void initData(Intent intent) {
		// Lists are created once and cleared on each call, so repeated calls from onNewIntent
		// reuse the same objects that the adapters hold.
		if (sendMessageList == null) {
			sendMessageList = new LinkedList<ChatHistoryData>();
		}
		sendMessageList.clear();
		if (imageSelectedList == null) {
			imageSelectedList = new ArrayList<ImageItem>();
		}
		imageSelectedList.clear();

		if (chatMessageList == null) {
			chatMessageList = new ArrayList<ChatHistoryData>();
		}
		chatMessageList.clear();
		if (refreshList == null) {
			refreshList = new ArrayList<ChatHistoryData>();
		}
		refreshList.clear();

		if (atfreshList == null) {
			atfreshList = new ArrayList<UserInfo>();
		}

		if (atlist == null) {
			atlist = new ArrayList<UserInfo>();
		}

		// Restarting at page 1 makes the first query return the newest PAGESIZE messages.
		currentPage = 1;
		if (mRecord == null) {
			mRecord = new VoiceRecord();
		}
		if (mPlayer == null) {
			mPlayer = new VoicePlayer(mPlayListener, this);
		}

		// A new adapter is bound to refreshList on every call; its callbacks come back through
		// mChatListener.
		chatMessageListAdapter = new ChatPersonalMsgAdapter(ChatActivity.this, refreshList, chatListView, mChatListener);
		chatListView.setAdapter(chatMessageListAdapter);
		// The @-mention popup is rebuilt here so that its adapter and filter point at the current
		// atfreshList.
		initPopAtlistWindow();

		mSharedPreferences = SharedPrefs.getInstance("sharedpref", this);
		my_ent_id = mSharedPreferences.getString("ent_id", "");
		my_name = mSharedPreferences.getString("shot_name", "");
		my_head_url = mSharedPreferences.getString("avatar_path", "");
		my_id = mSharedPreferences.getString("global_user_id", "");
		
		if (!TextUtils.isEmpty(my_id)) {
			// Own chat address, compared with stored rows in every dao query of this screen.
			my_id_server = my_id + XmppManager.getInstance().getChatServer();
			if (intent.getExtras() != null) {
				to_id_server = intent.getExtras().getString("called_people");
				// Whether the peer is a group is decided from the address alone.
				isGroup = XmppUtils.isMultiGroup(to_id_server);
				to_name = intent.getExtras().getString("name");
				to_head_url = intent.getExtras().getString("avatar_path");
				grouptype = intent.getExtras().getInt("grouptype", -1);
				shopvipState = intent.getExtras().getInt("shopvipstate", -1);
				to_global_id = intent.getExtras().getString("global_user_id");
				// For one-to-one chats without an explicit id, the username part of the peer
				// address is used as the peer's global id.
				if (!isGroup && TextUtils.isEmpty(to_global_id)) {
					to_global_id = XmppUtils.getUsername(to_id_server);
				}
				// Marks this peer as the open conversation at application level; onDestroy clears
				// it with an empty string.
				EETOPINApplication.getInstance().setCurrentChatPeer(to_id_server);

				if (isGroup) {
					// Looks up the group by the username part of its address, using the group's
					// nickname as title and deriving grouptype from is_ent when the intent gave
					// none: "0" gives 0, "1" gives 1 and "2" gives 4.
					ArrayList<JYGroupInfo> rooms = EETOPINApplication.getInstance().getMyGroupList();
					for (JYGroupInfo room: rooms) {
						if (XmppUtils.getUsername(to_id_server).equals(room.getGroup_id())) {
							to_name = room.getg_nick();
							if (grouptype < 0) {
								if (room.getis_ent().equals("0")) {
									grouptype = 0;
								} else if (room.getis_ent().equals("1")) {
									grouptype = 1;
								} else if (room.getis_ent().equals("2")) {
									grouptype = 4;
								}
								// Writes the derived group type back to the conversation row, so
								// later openings find it there.
								SQLChatMessageDao.getInstance(this).updateChatListColumnValue(my_id_server, to_id_server, null, null, -1, grouptype, null, null);
							}
							break;
						}
					}
					groupname = to_name;
					// Passing true makes a successful member fetch join the room as well.
					getUserByGId(true);
				}

				// Type 6 first shows the stored VIP state, then asks the server for the current
				// state and agent.
				if (grouptype == 6) {
					checkLocalVip();
					getServiceInfo(my_ent_id);
				}
			}
			// History is loaded even when the intent carried no extras.
			loadHistoryData(currentPage);
			// Opening the conversation clears its unread counter and updates the conversation row
			// with false as its last value.
			XmppUtils.clearNewsCount(to_id_server, this);
			SQLChatMessageDao.getInstance(this).updateChatListColumnValue(my_id_server, to_id_server, null, null, -1, -1, null, false);
		}
	}

	private void getServiceInfo(String mer_ent_id) {
		// Query carries the peer's global id and the merchant's ent id; a failure is ignored and
		// the local VIP state stays shown.
		String url = HttpParams.getServiceState(AppConstants.apiBaseUrl + "my/customerService", to_global_id, mer_ent_id);
		RequestUtils.CreateGetRequest(url, new StringCallback() {

			@Override
			public void onSuccess(String response) {
				praseMerchantServiceJson(response);
			}

			@Override
			public void onFailure(String response) {
			}
		});
	}

	protected void praseMerchantServiceJson(String response) {
		// The response is changed only when it parses and its status code is 0 with a biz object;
		// any other response leaves the VIP state and agent id as they were.
		JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(response);
		if (null != jsonObj) {
			JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
			JSONObject biz = ResponseParser.getBizObject(jsonObj);
			if (null != biz && jsonStauts.getStatus_code() == 0) {
				shopvipState = biz.optInt("is_vip");
				// Persists the server's VIP level in the conversation row before updating the
				// label.
				SQLChatMessageDao.getInstance(this).updateChatListColumnValue(my_id_server, to_id_server, null, null, shopvipState, -1, null, null);
				refreshVipUI(shopvipState);
				kefuglobalid = biz.optString("global_user_id");
				// A toast tells the user when the service agent is someone else;
				// checkGroupAvailable then blocks further sends.
				if (!my_id.equals(kefuglobalid)) {
					Toast.makeText(this, R.string.change_kefu, Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	private void getUserByGId() {
		getUserByGId(false);
	}

	private void getUserByGId(final boolean firsttime) {
		// ent_id falls back to "-1" when nothing is stored.
		String user_id = mSharedPreferences.getString("userId", "");
		String ent_id = mSharedPreferences.getString("ent_id", "-1");
		JYGroupAPIMethod.getInstance(this).gchatGetUserInfoByGGId(ent_id, user_id, XmppUtils.getUsername(to_id_server), new APIMethodListener() {

			@Override
			public void onSuccessful(String json) {
				JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(json);
				JSONArray jsonArray = ResponseParser.getBizArray(jsonObj);
				// A missing member list marks the group unavailable, which blocks sending through
				// checkGroupAvailable.
				if (jsonArray == null) {
					Toast.makeText(ChatActivity.this, R.string.chat_hint_sorry, Toast.LENGTH_SHORT).show();
					isGroupAvailable = false;
				} else {

					JYGroupInfoList jyGroupInfoList = new JYGroupInfoList(jsonArray, ChatActivity.this);
					memList = jyGroupInfoList.getUserInfoList();
					// Being absent from the member list also hides the title's settings button.
					if (!checkContained(memList)) {
						Toast.makeText(ChatActivity.this, R.string.chat_hint_sorry, Toast.LENGTH_SHORT).show();
						isGroupAvailable = false;
						rightButton.setVisibility(View.GONE);
					} else {
						// The room is joined only on the first fetch from initData; later
						// refetches leave the connection alone.
						if (firsttime && isGroup) {
							XmppManager.getInstance().joinRoom(my_id, to_id_server, 0);
						}

						// For type 4 groups without a peer id, the second member (index 1)
						// supplies it, which needs at least two members.
						if (TextUtils.isEmpty(to_global_id) && memList.size() >= 2 && grouptype == 4) {
							to_global_id = memList.get(1).getGlobal_user_id();
						}
						// If the popup is already open, the list is refiltered so that members
						// fetched after it opened appear.
						if (atlistPopupwindow.isShowing()) {
							atsearchFilter.filter(null);
						}
					}
				}
			}

			@Override
			public void onFail(String json) {
				// A null body shows a generic failure toast; otherwise the server's error message
				// is shown when its status is non-zero.
				if (json != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(json);
					JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
					if (jsonStauts.getStatus_code() != 0) {
						Toast.makeText(ChatActivity.this, jsonStauts.getError_msg(), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ChatActivity.this, R.string.jygroup_userinfo_failed, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String error) {
			}
		});
	}

	/**
	 * Linear scan by global id; an empty list returns false.
	 */
	protected boolean checkContained(ArrayList<UserInfo> jyGroupInfoArray) {
		for (UserInfo user: jyGroupInfoArray) {
			if (user.getGlobal_user_id().equals(my_id)) {
				return true;
			}
		}
		return false;
	}

	private void checkLocalVip() {
		// The stored conversation row is consulted only while the state is unknown, and only a
		// stored value of 0 or more replaces it; with no row the label stays hidden.
		if (shopvipState < 0) {
			ChatListData data = SQLChatMessageDao.getInstance(this).getChatListMessage(my_id_server, to_id_server);
			if (data != null && data.getShop_vip_state() >= 0) {
				shopvipState = data.getShop_vip_state();
			}
		}
		refreshVipUI(shopvipState);
	}

	private void refreshVipUI(int vipstate) {
		// Skips the update once onDestroy has run.
		if (exit) {
			return;
		}
		if (vipstate <= 0) {
			txtVip.setVisibility(View.GONE);
		} else {
			txtVip.setVisibility(View.VISIBLE);
			// Levels 1 to 6 each set a fixed label; a positive value outside that range keeps the
			// label visible with its previous text.
			switch (vipstate) {
				case 1:
					txtVip.setText("该用户已成为会员");
					break;
				case 2:
					txtVip.setText("该用户是免费会员");
					break;
				case 3:
					txtVip.setText("该用户是准会员");
					break;
				case 4:
					txtVip.setText("该用户是银卡会员");
					break;
				case 5:
					txtVip.setText("该用户是金卡会员");
					break;
				case 6:
					txtVip.setText("该用户是钻石卡会员");
					break;
				default:
					break;
			}
		}
	}

	public void updateState(org.jivesoftware.smack.packet.Message msg, int state) {
		// Delegates by packet id; a null packet is ignored.
		if (null != msg && null != chatMessageList) {
			updateState(msg.getPacketID(), state);
		}
	}

	/**
	 * Marks only the first message with a matching packet id and redraws nothing;
	 * sendUpdateMessage redraws afterwards.
	 */
	public void updateState(String pkgid, int state) {
		if (!TextUtils.isEmpty(pkgid)) {
			for (ChatHistoryData msgtext: chatMessageList) {
				if (pkgid.equals(msgtext.getPkgId())) {
					msgtext.setSendState(state);
					break;
				}
			}
		}
	}

	public void initView() {
		// Clicks from these views go to onClick, which dispatches on the view id.
		Button send = (Button) findViewById(R.id.send);
		send.setOnClickListener(this);

		btnAdd = (Button) findViewById(R.id.chat_btn_add);
		btnAdd.setOnClickListener(this);
		btnAudioText = (Button) findViewById(R.id.chat_btn_audio_text);
		btnAudioText.setOnClickListener(this);
		btnRecord = (Button) findViewById(R.id.chat_btn_record);
		// Recording is driven by touch events rather than clicks, so that press, drag-out and
		// release can be handled separately.
		btnRecord.setOnTouchListener(voiceTouchListener);
		btnFace = (ImageView) findViewById(R.id.chat_btn_face);
		btnFace.setOnClickListener(this);
		btnCamera = (ImageView) findViewById(R.id.chat_btn_camera);
		btnCamera.setOnClickListener(this);
		btnPhoto = (ImageView) findViewById(R.id.chat_btn_photo);
		btnPhoto.setOnClickListener(this);
		btnAtCancel = (ImageView) findViewById(R.id.chat_at_cancel);
		btnAtCancel.setOnClickListener(this);

		layoutBtns = (LinearLayout) findViewById(R.id.chat_layout_btns);
		layoutText = (LinearLayout) findViewById(R.id.chat_layout_inputtext);

		sendMessageEditText = (EditText) findViewById(R.id.messageText);
		sendMessageEditText.addTextChangedListener(inputEditWatcher);
		sendMessageEditText.setOnClickListener(this);
		faceGridView = (GridView) findViewById(R.id.chat_gridview_face);
		txtVip = (TextView) findViewById(R.id.chat_txt_vip);

		setFaceGridView();
		initRecordDialog();

		mPullListView = (PullToRefreshListView) findViewById(R.id.chat_msg_list);
		// Only pull-down is enabled; it loads the next older page through loadHistoryData.
		mPullListView.setPullLoadEnabled(false);
		mPullListView.setPullRefreshEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		chatListView = mPullListView.getRefreshableView();
		// Transparent cache hint and selector keep list rows from flashing a background while
		// scrolling or when pressed.
		chatListView.setCacheColorHint(0);
		chatListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
		chatListView.setSelector(new ColorDrawable(0));
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadHistoryData(currentPage);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

	}

	/**
	 * 加载历史记录
	 */
	protected void loadHistoryData(int currentPage) {
		// Recounted on every call, so the page window in getHistoryRunnable follows messages added
		// since the last load.
		allhistorycount = SQLChatMessageDao.getInstance(this).getChatHistoryCount(my_id_server, to_id_server);
		// With stored history the query runs on a low-priority thread; with none, REFRESH_HISTORY
		// is still sent so the pull-down indicator finishes.
		if (allhistorycount > 0) {
			Thread t = new Thread(getHistoryRunnable);
			t.setPriority(Thread.MIN_PRIORITY);
			t.start();
		} else {
			messageHandler.sendEmptyMessage(REFRESH_HISTORY);
		}
	}

	Runnable getHistoryRunnable = new Runnable() {

		@Override
		public void run() {
			// The window grows from the newest end: with 25 stored messages, page 1 starts at
			// offset 15, page 2 at 5, and page 3 at max(0, -5) = 0.
			int start = Math.max(0, (allhistorycount - currentPage * PAGESIZE));
			int end = allhistorycount;
			// Incremented before the query, so afterwards currentPage is the next page to load;
			// refreshChatMessageListView relies on this.
			currentPage++;
			ArrayList<ChatHistoryData> temp = SQLChatMessageDao.getInstance(ChatActivity.this).getSayhiMessageHistory(my_id_server, to_id_server, start, end);
			// The list is replaced with the whole window, not just the new page, so earlier
			// changes to the list are discarded.
			chatMessageList.clear();
			chatMessageList.addAll(temp);
			for (ChatHistoryData msgtext: chatMessageList) {
				// Messages left in state 2 (set while resending) with a non-zero msgType are
				// turned into state 1, the failure state, in memory and in the database.
				if (msgtext.getMsgType() != 0 && msgtext.getSendState() == 2) {
					msgtext.setSendState(1);
					SQLChatMessageDao.getInstance(ChatActivity.this).updateMessageHistoryByMessage(msgtext.getPkgId(), null, 1);
				}
			}
			// An empty result sends no refresh, so the pull-down indicator is not completed in
			// that case.
			if (chatMessageList != null && chatMessageList.size() > 0) {
				messageHandler.sendEmptyMessage(REFRESH_HISTORY);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The superclass handles clicks first, and the switch then handles this screen's views.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.chat_btn_add:
			if (checkGroupAvailable()) {
				doBtnAdd();
			}
			break;
		case R.id.chat_btn_audio_text:
			if (checkGroupAvailable()) {
				doBtnAudioText();
			}
			break;
		case R.id.messageText:
			faceGridView.setVisibility(View.GONE);
			layoutBtns.setVisibility(View.GONE);
			break;
		case R.id.send:
			if (checkGroupAvailable()) {
				// Sends only non-empty text of at most MESSAGE_LENGTH characters.
				if ((sendMessageEditText.getText().toString() != null) && (!"".equals(sendMessageEditText.getText().toString()))) {
					if (sendMessageEditText.getText().toString().length() > MESSAGE_LENGTH) {
						Toast.makeText(this, "字数不能超过2000！", Toast.LENGTH_SHORT).show();
						break;
					}
					// doBeforeSend stores the message and appends it to chatMessageList; the clone
					// it returns is what gets broadcast for sending.
					ChatHistoryData msg = doBeforeSend(0, sendMessageEditText.getText().toString(), null);
					sendMessageEditText.getText().clear();
					sendMessageBrodcast(msg);
					// Refreshes and scrolls to the newest message.
					messageHandler.sendEmptyMessage(REFRESH_LIST_POS);
				} else {
					Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.chat_btn_face:
			doBtnFace();
			break;
		case R.id.chat_btn_camera:
			doBtnCamera();
			break;
		case R.id.chat_btn_photo:
			doBtnPhoto();
			break;
		}
	}

	private void goChatSettingActivity() {
		Intent intent = new Intent();
		intent.setClass(this, GroupSettingActivity.class);
		intent.putExtra("called_people", to_id_server);
		intent.putExtra("grouptype", grouptype);
		// The result comes back as FLAG_GROUP_SETTING in onActivityResult.
		startActivityForResult(intent, FLAG_GROUP_SETTING);
	}

	private boolean contain(View v, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		// Bounds are strict and in the view's own coordinates, so a point on an edge counts as
		// outside; on release, outside means the recording is discarded.
		return (x > 0.0f && x < v.getWidth() && y > 0.0f && y < v.getHeight());
	}

	private void showInputMethod(boolean toshow) {
		if (toshow) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.showSoftInput(sendMessageEditText, 0);
		} else {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(sendMessageEditText.getWindowToken(), 0);
		}
	}

	private void initRecordDialog() {
		// The dialog and its mic view are created once and reused for every recording.
		if (recordIndicator == null) {
			recordIndicator = new Dialog(this, R.style.like_toast_dialog_style);
			micview = getLayoutInflater().inflate(R.layout.mic_view, null);
			recordIndicator.setContentView(micview);
			recordIndicator.getWindow().getAttributes().gravity = Gravity.CENTER;
		}
	}

	private void doRefreshRecording(int micStatus) {
		int n = 0;
		// Buckets the recorder's level into 4 images: 0 or 1 gives 0, 2 to 4 give 1, 5 to 7 give
		// 2, 8 and 9 give 3; 6 shows micres[2], and anything above 9 keeps 0.
		if (micStatus <= 1) {
			n = 0;
		} else if (micStatus <= 4) {
			n = 1;
		} else if (micStatus <= 7) {
			n = 2;
		} else if (micStatus <= 9) {
			n = 3;
		}
		((ImageView) micview.findViewById(R.id.mic_iv_volume)).setImageResource(micres[n]);
		Log.d(TAG, "shc mic status=" + micStatus);
	}

	private void doBtnAudioText() {
		// Toggles between text input and the hold-to-talk button; entering voice mode also hides
		// the keyboard, the extras panel and the face grid.
		if (VOICE_MODE) {
			btnRecord.setVisibility(View.GONE);
			layoutText.setVisibility(View.VISIBLE);
			btnAudioText.setBackgroundResource(R.drawable.speak);
			VOICE_MODE = false;
		} else {
			btnRecord.setVisibility(View.VISIBLE);
			layoutText.setVisibility(View.GONE);
			btnAudioText.setBackgroundResource(R.drawable.keyboard);
			showInputMethod(false);
			VOICE_MODE = true;
			layoutBtns.setVisibility(View.GONE);
			faceGridView.setVisibility(View.GONE);
		}
	}

	private void doBtnAudioText(boolean showvoice) {
		// Toggles only when the current mode differs from the requested one.
		if (VOICE_MODE != showvoice) {
			doBtnAudioText();
		}
	}

	private void doBtnVoice(VoiceEntity voiceEntity) {
		sendMessageList.clear();
		// The voice entity is passed as item, so doBeforeSend also schedules the upload broadcast
		// for the recording.
		ChatHistoryData msg = doBeforeSend(2, XmppUtils.packageLocalAudioBody("", voiceEntity.getFileName(), voiceEntity.getVoiceTime()), voiceEntity);
		sendMessageList.add(msg);
		// The application-level list is replaced with just this message.
		EETOPINApplication.getInstance().getChatMessageList().clear();
		EETOPINApplication.getInstance().getChatMessageList().addAll(sendMessageList);
		messageHandler.sendEmptyMessage(REFRESH_LIST_POS);
	}

	private void doBtnPhoto() { // 调用相册FLAG_CHOOSE
		int hasSelectedFromCamera = imageSelectedList.size();
		Intent intent_album = new Intent(this, AlbumSelectActivity.class);
		// Passes the current selection so the album screen can count it against its own limit.
		intent_album.putExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", hasSelectedFromCamera);
		intent_album.putExtra("PHOTOS_HAS_SELECTED", imageSelectedList);
		startActivityForResult(intent_album, FLAG_CHOOSE);
		layoutBtns.setVisibility(View.GONE);
	}

	private void doBtnCamera() {
		// invoke system camera
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("return-data", true);
		File filepath = new File(AppConstants.uploadingImgDir);
		long time = System.currentTimeMillis();
		// The capture target is named by the current time inside uploadingImgDir;
		// disposePhotosFromCamera later takes the newest file in that directory rather than this
		// name.
		File file = new File(AppConstants.uploadingImgDir + "person_avatar_" + time + ".jpg");
		file.setLastModified(time);
		
		// The directory is created before the camera app is asked to write into it.
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		startActivityForResult(intent, 0);
		layoutBtns.setVisibility(View.GONE);
	}

	private void doBtnFace() {
		// The face grid and the keyboard are shown alternately, and the extras panel is closed
		// either way.
		if (faceGridView.getVisibility() == View.VISIBLE) {
			faceGridView.setVisibility(View.GONE);
			showInputMethod(true);
		} else {
			faceGridView.setVisibility(View.VISIBLE);
			showInputMethod(false);
		}
		layoutBtns.setVisibility(View.GONE);
	}

	private void doBtnAdd() {
		// Forces text mode before the extras panel is toggled.
		doBtnAudioText(false);
		if (layoutBtns.getVisibility() == View.VISIBLE) {
			layoutBtns.setVisibility(View.GONE);
		} else {
			layoutBtns.setVisibility(View.VISIBLE);
		}
		faceGridView.setVisibility(View.GONE);
	}

	private boolean checkIMConnected() {
		// Returns true only with network and a live chat connection; with network but no
		// connection it broadcasts a login request and returns false.
		boolean connected = false;
		if (CommonUtils.isNetworkConnected(this)) {
			if (!xmppManager.isConnected()) {
				Intent xmppLoginIntent = new Intent("MERCHANT_XMPP_LOGIN_BROADCAST_ACTION");
				sendBroadcast(xmppLoginIntent);
			} else {
				connected = true;
			}
		}
		return connected;
	}

	private ChatHistoryData doBeforeSend(int chattype, String chatbody, Object item) {
		String atlist_globalid = "";
		// Only text messages carry @-mention ids.
		if (chattype == 0) {
			atlist_globalid = getAtGlobalid(chatbody);
		}
		// Builds the chat packet with the current time, own profile fields and the group's type
		// and name, then converts it to the stored form.
		org.jivesoftware.smack.packet.Message sendMessage = XmppUtils.packageMessage(my_id_server, to_id_server, null, chattype, chatbody, my_name, my_head_url, System.currentTimeMillis(), my_ent_id,
				grouptype, atlist_globalid, groupname);
		ChatHistoryData mText = XmppUtils.packageChatMessage(sendMessage);
		// Types below 10 are stored and listed; higher types are only packaged and returned.
		if (chattype < 10) {
			// Images and voice get their upload broadcast 500 ms later through messageHandler.
			if (chattype != 0 && item != null) {
				sendUploadBrodcastByDelay(chattype, item);
			}
			insetChatHistoryWhenSend(mText);
			chatMessageList.add(mText);
		}
		// Returns a clone, so the caller's copy (broadcast for sending) is a separate object from
		// the list entry.
		return mText.clone();
	}

	private String getAtGlobalid(String content) {
		String result = "";
		// Prunes picked users whose "@nick" no longer appears in the text, stepping the index back
		// after each removal; with atlist [A, B] and text "@A hi", B is removed and the result is
		// A's id.
		if (atlist != null && atlist.size() > 0) {
			// 先清理掉没用的
			for (int i = 0; i < atlist.size(); i++) {
				UserInfo atuser = atlist.get(i);
				if (!content.contains("@" + atuser.getNick_name())) {
					atlist.remove(atuser);
					i--;
				}
			}

			if (atlist.size() <= 0) {
				return result;
			}

			// 然后有效的组织成需要的形式
			for (UserInfo user: atlist) {
				// Joins the remaining ids with commas and strips the trailing comma, so two users
				// give "idA,idB".
				result += user.getGlobal_user_id() + ",";
			}
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	private void sendUploadBrodcastByDelay(int chattype, Object item) {
		Message msg = messageHandler.obtainMessage();
		msg.what = UPLOAD_BROADCAST;
		msg.arg1 = chattype;
		msg.obj = item;
		// Delivered as UPLOAD_BROADCAST on the main thread, after doBeforeSend has stored and
		// listed the message.
		messageHandler.sendMessageDelayed(msg, 500);
	}

	private void sendUploadBrodcast(int chattype, Object item) {
		Intent uploadIntent = new Intent("MERCHANT_ACTION_UPLOAD_BITMAPS");
		uploadIntent.putExtra("type", chattype);
		// The item is attached only when its class matches the type; otherwise the broadcast
		// carries the type alone.
		if (chattype == 1 && item instanceof ImageItem) {
			uploadIntent.putExtra("UPLOAD_PHOTO_AUDIO", (ImageItem) item);
		} else if (chattype == 2 && item instanceof VoiceEntity) {
			uploadIntent.putExtra("UPLOAD_PHOTO_AUDIO", (VoiceEntity) item);
		}
		sendBroadcast(uploadIntent);
	}

	private void sendMessageBrodcast(ChatHistoryData msg) {
		// Any exception while building or sending the broadcast is swallowed, leaving the stored
		// message without a send result.
		try {
			Intent intent = new Intent("MERCHANT_CHAT_SENDMESSAGE_BROADCAST_ACTION");
			Bundle bundle = new Bundle();
			bundle.putSerializable("CHAT_MESSAGE", msg);
			intent.putExtras(bundle);
			sendBroadcast(intent);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen triggers a login broadcast if the connection has dropped.
		checkIMConnected();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back closes one layer per press: face grid, then extras panel, then @ popup; with none
		// open it hides the keyboard and lets the superclass handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (faceGridView.getVisibility() == View.VISIBLE) {
				faceGridView.setVisibility(View.GONE);
				return handled;
			} else if (layoutBtns.getVisibility() == View.VISIBLE) {
				layoutBtns.setVisibility(View.GONE);
				return handled;
			} else if (null != atlistPopupwindow && atlistPopupwindow.isShowing()) {
				atlistPopupwindow.dismiss();
				return handled;
			} else {
				showInputMethod(false);
			}
		}
		handled = super.onKeyUp(keyCode, event);
		return handled;
	}

	private void showToast(String hint) {
		// Posted through the handler, so recorder and player callbacks can call it from any
		// thread.
		Message msg = messageHandler.obtainMessage();
		msg.what = SHOW_TOAST;
		msg.obj = hint;
		messageHandler.sendMessage(msg);
	}

	private void sendUpdateMessage(org.jivesoftware.smack.packet.Message mess, int state) {
		int finalState;
		// An error-type packet is recorded as state 1 whatever state was passed.
		if (mess.getType().name().equals("error")) {
			finalState = 1;
		} else {
			finalState = state;
		}
		sendUpdateMessage(mess.getPacketID(), finalState);
	}

	private void sendUpdateMessage(String pkgid, int state) {
		updateState(pkgid, state);
		// Redraws without changing the scroll position.
		messageHandler.sendEmptyMessage(REFRESH_LIST_NO_POS);
	}

	/**
	 * Created during construction on the main thread, so its messages run on the UI thread.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HIDE_MICDIALOG:
					recordIndicator.dismiss();
					break;
				case REFRESH_HISTORY:
					// Ends the pull-down animation, then keeps the view at the boundary of the
					// newly loaded older page.
					mPullListView.onPullDownRefreshComplete();
					refreshChatMessageListView(false, true);
					break;
				case REFRESH_LIST_POS:
					refreshChatMessageListView(true, true);
					break;
				case REFRESH_LIST_NO_POS:
					refreshChatMessageListView(false, false);
					break;
				case REFRESH_LIST_AUTO_POS:
					// Redraws, then follows new messages only if the user is already near the
					// bottom.
					refreshChatMessageListView(false, false);
					refreshChatMessageListViewAuto();
					break;
				case SHOW_TOAST:
					String message = (String) msg.obj;
					// Reuses a toast that is still visible so that messages replace each other
					// instead of queueing.
					if (mToast != null && mToast.getView().isShown()) {
						mToast.setText(message);
					} else {
						mToast = Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT);
					}
					mToast.show();
					break;
				case REFRESH_POS:
					chatListView.setSelection(msg.arg1);
					break;
				case UPLOAD_BROADCAST:
					sendUploadBrodcast(msg.arg1, msg.obj);
					break;
			}
		}
	};

	/**
	 * curPlayingCmsg is a clone, so its playing flag is copied onto the list entry with the same
	 * packet id; this is needed again after history reloads replace the entries.
	 */
	protected void updatePlayingInList(ChatHistoryData cmsg) {
		if (cmsg != null && chatMessageList != null) {
			for (ChatHistoryData msgtext: chatMessageList) {
				if (cmsg.getPkgId().equals(msgtext.getPkgId())) {
					msgtext.setShow_playing(cmsg.isShow_playing());
					break;
				}
			}
		}
	}

	private void insetChatHistoryWhenSend(ChatHistoryData mText) {
		// The conversation summary is updated only if the message row was inserted.
		boolean result = SQLChatMessageDao.getInstance(this).insertMessageHistory(mText);
		if (result) {
			ChatHistoryData mText_to_list = mText.clone();
			if (mText_to_list != null) {
				// Image and voice messages get placeholder text in the conversation summary
				// instead of their file bodies.
				if (mText_to_list.getChatType() == 1) {
					mText_to_list.setBody("[图片]");
				} else if (mText_to_list.getChatType() == 2) {
					mText_to_list.setBody("[语音]");
				}

				// A new conversation row is created with the peer's name, avatar, VIP state and
				// global id; an existing row is updated with an empty avatar path.
				if (false == SQLChatMessageDao.getInstance(this).hasRecorded(mText.getFromJid(), mText.getToJid())) {
					if (to_name != null && to_head_url != null) {
						mText_to_list.setAvatarPath(to_head_url);
					}
					mText_to_list.setNickName(to_name);
					SQLChatMessageDao.getInstance(this).saveSayhiListMessage(mText_to_list, shopvipState, to_global_id);
				} else {
					mText_to_list.setAvatarPath("");
					SQLChatMessageDao.getInstance(this).updateChatListMessage(mText_to_list);
				}
				// Updates the conversation row with false as its last value, the same update made
				// when the screen opens.
				SQLChatMessageDao.getInstance(this).updateChatListColumnValue(my_id_server, to_id_server, null, null, -1, -1, null, false);
			}
		}
	}

	private void refreshChatMessageListView(boolean bottom, boolean updatepos) {
		// The playing flag and time headers are recomputed before the adapter's copy is rebuilt.
		updatePlayingInList(curPlayingCmsg);
		updateShowTime();
		refreshList.clear();
		refreshList.addAll(chatMessageList);
		chatMessageListAdapter.notifyDataSetChanged();
		// bottom scrolls to the end; updatepos after the second or a later history load keeps the
		// previous top in place.
		if (bottom || updatepos) {
			int pos = 0;
			if (!bottom && currentPage > 2) {
				// With 25 messages, after the second load currentPage is 3 and 25 > 20, so the
				// view is placed at 10 with more to load; after the third, 25 > 30 fails, giving
				// 25 - 20 = 5 and no more data.
				if (allhistorycount > (currentPage - 1) * PAGESIZE) {
					pos = PAGESIZE;
					mPullListView.setHasMoreData(true);
				} else {
					pos = allhistorycount - (currentPage - 2) * PAGESIZE;
					mPullListView.setHasMoreData(false);
				}
			} else {
				// The first load and new messages both scroll to the end.
				pos = chatMessageList.size();
			}
			
			if(pos < 0) pos = 0;
			chatListView.setSelection(pos);

		}
	}

	private void refreshChatMessageListViewAuto() {
		int count = chatMessageList.size();
		int pos = chatListView.getLastVisiblePosition();
		// Scrolls only when the last visible row is within 2 of the end: with 30 messages, row 28
		// scrolls and row 27 does not.
		if ((count - pos) < 3) {
			chatListView.setSelection(count);
		}
	}

	private void updateShowTime() {
		// Flags are only set to true here; lasttime moves only when a header is shown.
		long lasttime = 0, nowtime = System.currentTimeMillis();
		for (int i = 0; i < chatMessageList.size(); i++) {
			ChatHistoryData msg = chatMessageList.get(i);
			if (i == 0) {
				msg.setShow_time(true);
				lasttime = msg.getSendTime();
			} else {
				// A header is shown after more than an hour since the last shown header, for
				// example for messages at 0, 10 and 70 minutes the third gets one.
				if ((msg.getSendTime() - lasttime) / 1000 > (3600)) {
					msg.setShow_time(true);
					lasttime = msg.getSendTime();
				}
			}
			// Within the last 5 minutes a gap of more than 300 s is enough: a message 2 minutes
			// ago, after a header 10 minutes ago, gets its own header.
			if ((nowtime - msg.getSendTime()) / 1000 < (300)) {
				if ((msg.getSendTime() - lasttime) / 1000 > 300) {
					msg.setShow_time(true);
					lasttime = msg.getSendTime();
				}
			}
		}
	}

	/**
	 * Each callback copies the playing flag onto the list entry through updatePlayingInList and
	 * redraws the list.
	 */
	private VoicePlayer.MediaPlayerListener mPlayListener = new VoicePlayer.MediaPlayerListener() {

		@Override
		public void onCompleted() {
			if (curPlayingCmsg != null) {
				curPlayingCmsg.setShow_playing(false);
				updatePlayingInList(curPlayingCmsg);
				chatMessageListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onStarted() {
			if (curPlayingCmsg != null) {
				curPlayingCmsg.setShow_playing(true);
				updatePlayingInList(curPlayingCmsg);
				chatMessageListAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailed() {
			if (curPlayingCmsg != null) {
				showToast(getString(R.string.chat_error_fileerror));
				curPlayingCmsg.setShow_playing(false);
				updatePlayingInList(curPlayingCmsg);
				chatMessageListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Dispatches on the intent's action; all list changes are followed by a refresh through
	 * messageHandler.
	 */
	public class AllBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				if (intent.getAction().equals("MERCHANT_CHAT_SENDRESULT_BROADCAST_ACTION")) {
					String pkgid = intent.getStringExtra("MERCHANT_CHAT_SENDRESULT_PKGID");
					boolean issuccess = intent.getBooleanExtra("MERCHANT_CHAT_SENDRESULT_SUCCESS_FAIL", false);
					// A successful resend moves the message to the end of the list and updates its
					// stored time, so it shows as newest; the state becomes 0 on success and 1 on
					// failure.
					if (issuccess) {
						if (isReSending) {
							for (int pos = 0; pos < chatMessageList.size(); pos++) {
								ChatHistoryData msgtext = chatMessageList.get(pos);
								if (msgtext.getPkgId().equals(pkgid)) {
									chatMessageList.remove(pos);
									chatMessageList.add(msgtext);
									break;
								}
							}
							SQLChatMessageDao.getInstance(context).updateMessageHistoryTime(pkgid);
						}
						sendUpdateMessage(pkgid, 0);
						// Only one resend is tracked at a time; any result clears the flag.
						isReSending = false;
					} else {
						sendUpdateMessage(pkgid, 1);
						isReSending = false;
					}
				} else if (intent.getAction().equals("MERCHANT_CHAT_UPLOADDONE_BROADCAST_ACTION")) {

				} else if (intent.getAction().equals("MERCHANT_CHAT_DESTROY_ROOM_ACTION")) {
					finish();
				} else if (intent.getAction().equals("MERCHANT_CHAT_RECEIVEMESSAGE_BROADCAST_ACTION")) {
					// The conversation row is updated, the message appended, and the list scrolled
					// only if the user was near the bottom.
					ChatHistoryData mText = (ChatHistoryData) intent.getSerializableExtra("CHAT_MESSAGE");
					int type = intent.getIntExtra("type", 0);
					if (mText != null) {
						SQLChatMessageDao.getInstance(ChatActivity.this).updateChatListColumnValue(my_id_server, to_id_server, null, null, -1, -1, null, false);
						LogUtils.d("Chatactivity", "shc receive CHAT_MESSAGE body:" + mText.getBody());
						XmppUtils.getUsername(mText.getGroupFrom());
						chatMessageList.add(mText);
						messageHandler.sendEmptyMessage(REFRESH_LIST_AUTO_POS);
						// Type 11 retitles the screen with the message's nickname; types 12 and 13
						// refetch the member list.
						switch (type) {
							case 11:
								title.setText(mText.getNickName());
								break;
							case 12:
								getUserByGId();
								break;
							case 13:
								getUserByGId();
								break;
						}
					}
				} else if (intent.getAction().equals("MERCHANT_CHAT_CALL_BROADCAST_ACTION")) {
					// An incoming call stops recording with true, the same value the touch
					// listener passes when the finger leaves the button, and stops playback.
					if (mRecord.isRecording()) {
						btnRecord.setText(R.string.chat_speak_normal);
						btnRecord.setBackgroundResource(R.drawable.speak_btn_normal);
						mRecord.stopRecording(true);
					}
					if (mPlayer.isPlaying()) {
						mPlayer.stop();
					}
				}
			}
		}
	}

	/**
	 * Initialized with the other fields, before onCreate registers it.
	 */
	private BroadcastReceiver mReceiver = new AllBroadcastReceiver();

	@Override
	protected void onPause() {
		super.onPause();
		// Playback pauses while the screen is hidden.
		mPlayer.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Set before the asynchronous callbacks can arrive, so refreshVipUI ignores them.
		exit = true;
		if (mPlayer != null) {
			mPlayer.destroy();
		}
		// The application's current peer is cleared, and the receiver registered in onCreate is
		// removed.
		EETOPINApplication.getInstance().setCurrentChatPeer("");
		unregisterReceiver(mReceiver);
		Log.d("Chatactivity", "onDestroy()--->OK");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case FLAG_PHOTO:
				// RESULT_CANCELED is 0, so any other code is treated as a captured photo.
				if (resultCode != 0) { // success
					disposePhotosFromCamera(data);
				}

				break;
			case FLAG_CHOOSE:
				if (resultCode != 0 && data != null) {
					// Album results are processed on a new thread, one message per selected image.
					final ArrayList<ImageItem> imageListTemp = (ArrayList<ImageItem>) data.getSerializableExtra("PHOTOS_LIST");
					if (imageListTemp != null && imageListTemp.size() > 0) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								disposePhotosFromCustomAlbum(imageListTemp);
							}
						}).start();
					}
				}
				break;
			case FLAG_GROUP_SETTING:
				// RESULT_OK from settings closes the chat; result code 1 carries a message to
				// append, then the member list is refetched.
				if (resultCode == Activity.RESULT_OK) {
					finish();
				} else if (resultCode == 1 && data != null) {
					ChatHistoryData mText = (ChatHistoryData) data.getSerializableExtra("CHAT_MESSAGE");
					if (mText != null) {
						Log.d("Chatactivity", "shc receive CHAT_MESSAGE body:" + mText.getBody());
						chatMessageList.add(mText);
						getUserByGId();
						messageHandler.sendEmptyMessage(REFRESH_LIST_POS);
					}
				}
				break;
		}
	}

	private void disposePhotosFromCamera(Intent data) {
		// The newest file in the upload directory is taken as the capture; with no file nothing is
		// sent.
		File file = ImageUtils.findLatestFile(AppConstants.uploadingImgDir);
		if(file != null){
			ImageItem item = new ImageItem();
			String filePath = file.getAbsolutePath();
			// EXIF rotation is read so the upload can be oriented.
			int orientation = ImageUtils.readExifRotation(filePath);
			item.imagePath = filePath;
			item.orientation = orientation;
			sendMessageList.clear();
			ChatHistoryData msg = doBeforeSend(1, item.imagePath, item);
			sendMessageList.add(msg);
			EETOPINApplication.getInstance().getChatMessageList().clear();
			EETOPINApplication.getInstance().getChatMessageList().addAll(sendMessageList);
			messageHandler.sendEmptyMessage(REFRESH_LIST_POS);
		}
	}

	private void disposePhotosFromCustomAlbum(ArrayList<ImageItem> imageListTemp) {
		if (imageListTemp != null) {
			// Each image becomes its own type-1 message with its own delayed upload, and the whole
			// batch replaces the application-level list.
			sendMessageList.clear();
			for (ImageItem item: imageListTemp) {
				ChatHistoryData msg = doBeforeSend(1, item.imagePath, item);
				sendMessageList.add(msg);
			}
			EETOPINApplication.getInstance().getChatMessageList().clear();
			EETOPINApplication.getInstance().getChatMessageList().addAll(sendMessageList);
			messageHandler.sendEmptyMessage(REFRESH_LIST_POS);
		}
	}

	private void setFaceGridView() {
		gridAppAdapter = new FaceAdapter(this, FaceData.faceResIds);
		faceGridView.setAdapter(gridAppAdapter);
		faceGridView.setVisibility(View.GONE);
		faceGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// faceResIds and faceTexts are indexed by the same position, so both arrays have
				// to stay in the same order and length.
				TextDisposeUtils.addImageSpan(ChatActivity.this, sendMessageEditText, FaceData.faceResIds[position], FaceData.faceTexts[position]);
			}
		});
	}

	private boolean checkGroupAvailable() {
		boolean available = false;
		// A mismatched service agent in type 6 chats is checked first, then group availability;
		// one-to-one chats of other types pass.
		if (grouptype == 6 && !TextUtils.isEmpty(kefuglobalid) && !my_id.equals(kefuglobalid)) {
			Toast.makeText(this, R.string.change_kefu, Toast.LENGTH_SHORT).show();
		} else if (isGroup && !isGroupAvailable) {
			Toast.makeText(this, R.string.chat_hint_sorry, Toast.LENGTH_SHORT).show();
		} else {
			available = true;
		}
		return available;
	}

	public boolean onItemLongClick(final int pos) {
		final ChatHistoryData cmsg = chatMessageList.get(pos);
		String[] items = { "删除" };
		// Text messages offer copy and delete, others only delete, so choice 0 means copy for text
		// and delete otherwise.
		if (cmsg.getChatType() == 0) {
			String[] items1 = { "复制", "删除" };
			items = items1;
		}
		AlertDialog.Builder dialog = new AlertDialog.Builder(ChatActivity.this);
		dialog.setTitle("选择操作");
		dialog.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (cmsg != null) {
					switch (which) {
						case 0:
							if (cmsg.getChatType() == 0) {
								CommonUtils.copyToClipboard(ChatActivity.this, cmsg.getBody());
							} else {
								chatMessageList.remove(pos);
								SQLChatMessageDao.getInstance(ChatActivity.this).deleteMessageByPkgid(cmsg.getPkgId());
								messageHandler.sendEmptyMessage(REFRESH_LIST_NO_POS);
								// Deleting the last shown message also removes the conversation
								// row.
								if (chatMessageList.size() <= 0) {
									SQLChatMessageDao.getInstance(ChatActivity.this).deleteSayhiListMessage(cmsg.getFromJid(), cmsg.getToJid());
								}
							}
							break;
						case 1:
							chatMessageList.remove(pos);
							SQLChatMessageDao.getInstance(ChatActivity.this).deleteMessageByPkgid(cmsg.getPkgId());
							messageHandler.sendEmptyMessage(REFRESH_LIST_NO_POS);
							if (chatMessageList.size() <= 0) {
								SQLChatMessageDao.getInstance(ChatActivity.this).deleteSayhiListMessage(cmsg.getFromJid(), cmsg.getToJid());
							}
							break;
					}
				}
			}
		});
		dialog.show();
		// Returns false whatever the user picks.
		return false;
	}

	private void showPopAtlistWindow() {
		// Opens only in groups and only when not already showing.
		if (null != atlistPopupwindow && !atlistPopupwindow.isShowing()) {
			if (isGroup) {
				if (memList == null || memList.size() <= 0) {
					// The fetch is asynchronous; its success handler refilters the popup if it is
					// open by then.
					getUserByGId();
				}
				View rootview = (RelativeLayout) findViewById(R.id.chat_layout_parent);
				atlistPopupwindow.showAtLocation(rootview, android.view.Gravity.TOP, 0, 0);
				// A null constraint lists every member except the current user.
				atsearchFilter.filter(null);
			}
		}
	}

	private void initPopAtlistWindow() {
		atPopView = LayoutInflater.from(this).inflate(R.layout.popwindow_atlist, null);
		TextView back = (TextView) atPopView.findViewById(R.id.atlist_back);
		final EditText searchtext = (EditText) atPopView.findViewById(R.id.atlist_edt_search);
		final ImageView cancel = (ImageView) atPopView.findViewById(R.id.atlist_cancelview);
		ListView listview = (ListView) atPopView.findViewById(R.id.atlist_listview);
		atAdapter = new AtAdapter(this, atfreshList);
		listview.setAdapter(atAdapter);
		listview.setDivider(getResources().getDrawable(R.drawable.shape_line_more_gray));
		listview.setDividerHeight(1);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				atlistPopupwindow.dismiss();
				UserInfo user = atfreshList.get(position);
				// The '@' was already typed, so appending the nickname and a space leaves "@nick "
				// in the text, which getAtGlobalid looks for; picking a member twice adds them
				// twice.
				atlist.add(user);
				sendMessageEditText.append(user.getNick_name() + " ");
			}
		});

		atsearchFilter = new Filter() {

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				atAdapter.notifyDataSetChanged();
			}

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Runs on the filter's worker thread and fills atfreshList directly;
				// publishResults only redraws. With no members, atfreshList keeps its contents.
				if (memList != null && memList.size() > 0) {
					ArrayList<UserInfo> list = new ArrayList<UserInfo>();
					if (!TextUtils.isEmpty(constraint)) {
						for (UserInfo user: memList) {
							// Matches on nickname substrings.
							if (user.getNick_name().contains(constraint)) {
								list.add(user);
							}
						}
					} else {
						list.addAll(memList);
					}
					for (UserInfo user: list) {
						// Removes the current user, only the first match.
						if (user.getGlobal_user_id().equals(my_id)) {
							list.remove(user);
							break;
						}
					}

					FilterResults results = new FilterResults();
					results.count = list.size();
					results.values = list;
					atfreshList.clear();
					atfreshList.addAll(list);
				}
				return null;
			}
		};

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				atlistPopupwindow.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchtext.setText(null);
			}
		});

		searchtext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(s.toString())) {
					cancel.setVisibility(View.VISIBLE);
				} else {
					cancel.setVisibility(View.GONE);
				}
				atsearchFilter.filter(s);
			}
		});
		// Full-screen, focusable popup with a white background that closes on outside touches.
		atlistPopupwindow = new PopupWindow(atPopView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(0xFFFFFFFF);
		atlistPopupwindow.setBackgroundDrawable(dw);
		atlistPopupwindow.setFocusable(true);
		atlistPopupwindow.setOutsideTouchable(true);
		atlistPopupwindow.setAnimationStyle(android.R.style.Animation_Dialog);
		atlistPopupwindow.update();
	}

	@Override
	protected void onTitleLeftClick() {
		showInputMethod(false);
		finish();
	}

	@Override
	protected void onTitleRightClick() {
		// Settings open only when the chat is usable and CommonUtils.checkClickInterval returns
		// true.
		if (checkGroupAvailable()) {
			if (CommonUtils.checkClickInterval()) {
				goChatSettingActivity();
			}
		}
	}

	@Override
	protected String getTitleText() {
		// Read by the title bar setup; type-11 messages change the title later through the title
		// field.
		return to_name;
	}

	@Override
	protected void setupTitleButtons(ImageView left, ImageView right) {
		// Kept so that receiver updates can retitle the screen.
		title = titleText;
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.selector_btn_title_back);
		right.setImageResource(R.drawable.group_setting);
		// The settings button is shown only for groups.
		if (isGroup) {
			right.setVisibility(View.VISIBLE);
		} else {
			right.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds atfreshList by reference, so the filter's clear and add followed by
	 * notifyDataSetChanged refresh it.
	 */
	private class AtAdapter extends BaseAdapter {
		Context mContext;
		ArrayList<UserInfo> list;

		public AtAdapter(Context context, ArrayList<UserInfo> list) {
			mContext = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			final UserInfo item = list.get(position);
			// Rows are inflated once and their views cached in a ViewHolder stored as the row's
			// tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.popwindow_atlist_item, null);
				vh.ivHead = (ImageView) convertView.findViewById(R.id.atlist_item_ivhead);
				vh.ivName = (TextView) convertView.findViewById(R.id.atlist_item_name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			UniversalImageLoader.getInstance().displayImage(item.getAvatar(), vh.ivHead);
			vh.ivName.setText(item.getNick_name());
			return convertView;
		}

		public class ViewHolder {
			public ImageView ivHead;
			public TextView ivName;
		}

	}

	/**
	 * Callbacks that ChatPersonalMsgAdapter invokes on row actions.
	 */
	public interface ChatListener {
		public void reSend(ChatHistoryData msg);

		public void clickToPlay(ChatHistoryData msg);

		public void clickheadview(View view);

		public void itemLongClick(int pos);
	}

	private ChatListener mChatListener = new ChatListener() {

		@Override
		public void reSend(final ChatHistoryData msg) {
			if (msg != null) {
				// Works on a clone so the dialog does not change the list entry.
				final ChatHistoryData cmsg = msg.clone();
				String[] items = { "重发", "取消" };
				AlertDialog.Builder dialog = new AlertDialog.Builder(ChatActivity.this);
				dialog.setTitle("选择操作");
				dialog.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
							case 0:
								isReSending = true;
								// Text is broadcast again; images and voice need their local file
								// to exist, otherwise a toast is shown, the flag is cleared, and
								// the break skips the state change below.
								if (cmsg.getChatType() == 0) {
									sendMessageBrodcast(cmsg);
								} else {
									if (cmsg.getChatType() == 1) {
										ImageItem imageitem = new ImageItem();
										imageitem.imagePath = cmsg.getBody();
										if (TextUtils.isEmpty(imageitem.imagePath) || imageitem.imagePath.equals("null") || !new File(imageitem.imagePath).exists()) {
											showToast(getString(R.string.chat_error_lost_pic));
											isReSending = false;
											break;
										}
										// EXIF rotation is read again because the rebuilt
										// ImageItem carries only the path.
										imageitem.orientation = ImageUtils.readExifRotation(imageitem.imagePath);
										sendUploadBrodcast(cmsg.getChatType(), imageitem);
									} else if (cmsg.getChatType() == 2) {
										VoiceEntity voice = XmppUtils.analyseMsgBody(cmsg.getBody(), false);
										String filepath = voice.getFileName();
										if (TextUtils.isEmpty(filepath) || filepath.equals("null") || !new File(filepath).exists()) {
											showToast(getString(R.string.chat_error_lost_voice));
											isReSending = false;
											break;
										}
										sendUploadBrodcast(cmsg.getChatType(), voice);
									}
									// Non-text resends replace the application-level list with
									// this message.
									sendMessageList.clear();
									sendMessageList.add(cmsg);
									EETOPINApplication.getInstance().getChatMessageList().clear();
									EETOPINApplication.getInstance().getChatMessageList().addAll(sendMessageList);
								}
								showToast(getString(R.string.chat_resending));
								// State 2 is stored and shown until the send result arrives; a
								// history reload turns it into 1.
								SQLChatMessageDao.getInstance(ChatActivity.this).updateMessageHistoryByMessage(cmsg.getPkgId(), null, 2);
								sendUpdateMessage(cmsg.getPkgId(), 2);
								break;
							case 1:
								dialog.dismiss();
								break;
						}
					}
				});
				dialog.show();
			}
		}

		@Override
		public void clickToPlay(ChatHistoryData msg) {
			String body = msg.getBody();
			if (!TextUtils.isEmpty(body)) {
				// Tapping the message that is playing stops it.
				if (curPlayingCmsg != null && curPlayingCmsg.getPkgId().equals(msg.getPkgId()) && mPlayer.isPlaying()) {
					mPlayer.stop();
				} else {
					// When a local copy of the audio exists, the body is rewritten to point at it
					// and stored.
					String filepath = XmppUtils.checkAudioLocalFile(body);
					if (filepath != null) {
						body = XmppUtils.replaceAudioBody(filepath, body, 1);
						SQLChatMessageDao.getInstance(ChatActivity.this).updateMessageHistoryByMessage(msg.getPkgId(), body, null);
					}
					// The play path is derived from the message's own body.
					filepath = XmppUtils.getAudioPlayPath(msg.getBody());
					if (TextUtils.isEmpty(filepath)) {
						showToast(getString(R.string.chat_error_fileerror));
					} else {
						if (mPlayer.isPlaying()) {
							mPlayer.stop();
						}
						// The clone is what the player callbacks mark as playing or stopped.
						curPlayingCmsg = msg.clone();
						mPlayer.play(filepath);
					}
				}
			}
		}

		@Override
		public void clickheadview(View view) {
			// The row's tag holds the member's global id.
			String id = (String) view.getTag();
			if (!TextUtils.isEmpty(id)) {
				// The fetch is asynchronous, so this tap still uses the member list as it is now.
				if (isGroup && (memList == null || memList.size() <= 0)) {
					getUserByGId();
				}
				// A locally stored customer opens its details first; otherwise the group member's
				// identity decides, and identities other than "4" and "0" do nothing.
				CustomerInfo cuser = SQLCustomerInfoDao.getInstance(ChatActivity.this).getUserInfoById(id);
				if (cuser != null) {
					Intent intent = new Intent(ChatActivity.this, ContactDetailActivity.class);
					intent.putExtra("CONTACT_DETAIL", cuser);
					startActivity(intent);
				} else if (memList != null) {
					UserInfo userinfo = null;
					for (UserInfo user: memList) {
						if (user.getGlobal_user_id().equals(id)) {
							userinfo = user;
							break;
						}
					}

					if (userinfo != null) {
						if (userinfo.getUser_identity().equals("4")) { // 已成为该商户的消费用户
							CustomerInfo user = new CustomerInfo();
							user.setUser_id(Integer.valueOf(userinfo.getUser_id()));
							Intent intent = new Intent(ChatActivity.this, ContactDetailActivity.class);
							intent.putExtra("CONTACT_DETAIL", user);
							startActivity(intent);
						} else if (userinfo.getUser_identity().equals("0")) { // 没关系的人
							Toast.makeText(ChatActivity.this, "该用户还不是您的客户！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}

		}

		@Override
		public void itemLongClick(int pos) {
			ChatActivity.this.onItemLongClick(pos);
		}

	};

	private View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					Log.d(TAG, "shc mouse down");
					// Pressing stops any playback before recording starts.
					if (mPlayer.isPlaying()) {
						mPlayer.stop();
					}
					btnRecord.setText(R.string.chat_speak_press);
					btnRecord.setBackgroundResource(R.drawable.speak_btn_pressed);
					// The indicator is reset on each press because recordLimited swaps in the
					// too-short image.
					recordIndicator.show();
					((ImageView) micview.findViewById(R.id.mic_iv_volume)).setVisibility(View.VISIBLE);
					((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel)).setVisibility(View.GONE);
					((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel)).setImageResource(R.drawable.mic_cancel);
					// Callbacks may arrive off the main thread; toasts go through showToast, and
					// the too-short case hides the dialog 1000 ms later through HIDE_MICDIALOG.
					mRecord.startRecording(new VoiceRecord.VoiceCallback() {

						@Override
						public void refreshMicStatus(int micStatus, float time) {
							doRefreshRecording(micStatus);
						}

						@Override
						public void recordFailed(String reson) {
							showToast(reson);
							recordIndicator.dismiss();
						}

						@Override
						public void recordSuccess(VoiceEntity voiceEntity) {
							doBtnVoice(voiceEntity);
							recordIndicator.dismiss();
						}

						@Override
						public void recordLimited(String reson) {
							showToast(reson);
							((ImageView) micview.findViewById(R.id.mic_iv_volume)).setVisibility(View.GONE);
							((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel)).setVisibility(View.VISIBLE);
							((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel)).setImageResource(R.drawable.mic_tooshort);
							messageHandler.sendEmptyMessageDelayed(HIDE_MICDIALOG, 1000);
						}
					});
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					Log.d(TAG, "shc mouse up");
					// Release restores the button; recording stops and is discarded when the
					// finger is outside the button.
					btnRecord.setText(R.string.chat_speak_normal);
					btnRecord.setBackgroundResource(R.drawable.speak_btn_normal);
					if (mRecord.isRecording()) {
						mRecord.stopRecording(!contain(v, event));
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging outside shows the cancel image, warning that release will discard
					// the recording.
					if (contain(v, event)) {
						((ImageView) micview.findViewById(R.id.mic_iv_volume)).setVisibility(View.VISIBLE);
						((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel)).setVisibility(View.GONE);
					} else {
						((ImageView) micview.findViewById(R.id.mic_iv_volume)).setVisibility(View.GONE);
						((ImageView) micview.findViewById(R.id.mic_iv_volume_cancel)).setVisibility(View.VISIBLE);
					}
					break;
			}
			return false;
		}
	};

	TextWatcher inputEditWatcher = new TextWatcher() {
		private int selectionStart;
		private int selectionEnd;
		private int insertEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			selectionEnd = s.length();
			// In groups, an insertion that leaves '@' as the last character hides the keyboard and
			// opens the member popup; an '@' typed before the end does not.
			if (isGroup && selectionEnd > 0 && before <= 0 && s.charAt(selectionEnd - 1) == '@') {
				showInputMethod(false);
				showPopAtlistWindow();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Records where the current edit starts and ends, for the trimming in
			// afterTextChanged.
			selectionStart = start;
			insertEnd = start + after;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > MESSAGE_LENGTH) {
				Toast.makeText(ChatActivity.this, "你输入的字数已经超过了" + MESSAGE_LENGTH + "！", Toast.LENGTH_SHORT).show();
				// Trims the overflow from the end of the inserted text: 1995 characters plus a
				// 10-character paste gives max(1995, 2005 - 5) = 2000, deleting positions 2000 to
				// 2005.
				int deleteStart = Math.max(selectionStart, insertEnd - (s.length() - MESSAGE_LENGTH));
				s.delete(deleteStart, insertEnd);
				int tempSelection = deleteStart;
				// setText triggers the watcher again, but the length is now within the limit, so
				// nothing more is trimmed.
				sendMessageEditText.setText(s);
				sendMessageEditText.setSelection(tempSelection);
			}
		}
	};

}
