/*
 * Shows and edits the settings of one group chat: its name, introduction, source topic and member
 * grid, and lets the owner dissolve the group or a member leave it. onCreate builds the views,
 * then initData reads identity from shared preferences and the intent and matches the group in the
 * application's cached group list. It then starts up to three requests: topic detail (only when no
 * topic is stored locally), group detail and member list. Their callbacks fill mCurrentroom,
 * isAdmin, topic and memList, and updateGroupMember copies memList into refreshList, the adapter's
 * list, adding "+" and "-" entries for the owner. Membership changes call the HTTP API first and
 * then send XMPP messages; leaving or dissolving ends in doBtnClickExit.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.JYGroupMemberAdapter;
import com.cn.tc.client.eetopin_merchant.custom.CustomProgressDialog;
import com.cn.tc.client.eetopin_merchant.dao.SQLChatMessageDao;
import com.cn.tc.client.eetopin_merchant.dao.SQLTopicOrNoticeDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatHistoryData;
import com.cn.tc.client.eetopin_merchant.entity.ComStaff;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.JYGroupInfo;
import com.cn.tc.client.eetopin_merchant.entity.JYGroupInfoList;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.entity.UserInfo;
import com.cn.tc.client.eetopin_merchant.http.HttpParams;
import com.cn.tc.client.eetopin_merchant.http.JYGroupAPIMethod;
import com.cn.tc.client.eetopin_merchant.interfaces.APIMethodListener;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.ReplaceAllFace;
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.XmppManager;
import com.cn.tc.client.eetopin_merchant.utils.XmppUtils;
import com.cn.tc.client.eetopin_merchant.network.StringPostRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 圈子设置界面
public class GroupSettingActivity extends TitleBarActivity implements AdapterView.OnItemClickListener{
	private static final String TAG = GroupSettingActivity.class.getSimpleName();
	/**
	 * Read from the "grouptype" extra, -1 when absent; the value 4 hides the name, intro, topic
	 * and dissolve controls and turns on the customerId extraction.
	 */
	private int group_type;
	public static final int CHANGE_NICK = 2;
	private View layoutTopic; // 组织话题项
	private Button btnDissolve; // 解散/退出圈子按钮
	private TextView jygroupContentTxt; // 建群话题内容
	private TextView jygroupCreateByTxt; // 建群来源说明
	private LinearLayout jygroupCreateByLayout;
	private TextView groupNickname; // 群组名称
	private TextView groupDes; // 群介绍
	private ImageView jygroupImg; // 群图片
	private ImageView btnDone;
	private RequestQueue mQueue;
	private CustomProgressDialog pDialog = null;
	private String g_id;
	/**
	 * Stays empty unless group_type is 4 and g_id contains an underscore after its first
	 * character; a member whose user id equals it is ignored by grid taps.
	 */
	private String customerId = "";
	/**
	 * Set first from the cached group list and then replaced by the server detail; it stays null
	 * when neither source finds the group.
	 */
	private JYGroupInfo mCurrentroom;
	/**
	 * global_id and the XMPP chat server string joined with no separator; used as the sender of
	 * system messages.
	 */
	private String myjid;
	private String global_id;
	private String user_id = "-1";
	/**
	 * True while the grid is in removal mode: no "+"/"-" entries are appended, the Done title
	 * button is shown and taps on members kick them.
	 */
	private boolean is_subtract = false;

	private String ent_id;
	private GridView gridView = null;
	private JYGroupMemberAdapter adapter = null;
	/**
	 * Used both as the request code for the contact picker and as the result code returned after a
	 * successful invite.
	 */
	private final int FLAG_CONTACTS_SELECT = 1;
	/**
	 * Members as returned by the server; refreshList holds the same entries plus any trailing
	 * placeholders, so member positions match in both lists.
	 */
	private ArrayList<UserInfo> memList;
	private ArrayList<UserInfo> refreshList;
	private Topic topic;
	private boolean isAdmin;
	private SharedPrefs mSharedPreferences;
	private String user_name;
	private String roomJID;
	private boolean is_loadfinish = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.group_setting_activity);
		// initView must run first, because initData writes into the views and attaches the adapter
		// to gridView.
		initView();
		initData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView() {
		layoutTopic = findViewById(R.id.jiwai_group_setting_layout_topic);
		jygroupCreateByLayout = (LinearLayout)findViewById(R.id.jygroup_create_by_layout);
		jygroupCreateByTxt = (TextView) findViewById(R.id.jygroup_create_by_textview);
		jygroupContentTxt = (TextView) findViewById(R.id.jygroup_content_textview);
		jygroupImg = (ImageView)findViewById(R.id.jygroup_create_by_imageview);
		btnDissolve = (Button) findViewById(R.id.dissolve_jiwai_group_btn);
		groupNickname = (TextView) findViewById(R.id.edt_jiwai_group_nickname);
		groupDes = (TextView) findViewById(R.id.edt_jiwai_group_des);
		groupNickname.setOnClickListener(this);
		groupDes.setOnClickListener(this);
		jygroupCreateByLayout.setOnClickListener(this);
		btnDissolve.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.jiwai_group_member_gridview);
		// The dialog stays up until one of the requests started in initData calls hideDialog.
		pDialog = CustomProgressDialog.createDialog(this);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.show();
	}
	
	private void initData() {
		mQueue = EETOPINApplication.getInstance().getRequestQueue();
		mSharedPreferences = SharedPrefs.getInstance("sharedpref",this);
		group_type = getIntent().getIntExtra("grouptype", -1);
		roomJID = getIntent().getStringExtra("called_people");
		user_id = mSharedPreferences.getString("userId", "");
		ent_id = mSharedPreferences.getString("ent_id", "-1");
		global_id = mSharedPreferences.getString("global_user_id", "-1");
		myjid = new StringBuilder(String.valueOf(global_id)).append(XmppManager.getInstance().getChatServer()).toString();
		
		// User type "1" shows the stored short name in messages; any other type uses the full
		// name.
		if(mSharedPreferences.getString("user_type", "").equals("1"))
		{
			user_name = mSharedPreferences.getString("shot_name", "");
		}
		else
		{
			user_name = mSharedPreferences.getString("name", "");
		}
		
		g_id = XmppUtils.getUsername(roomJID);
		if(group_type==4){
			// For example g_id "88_123" gives customerId "88"; an underscore at index 0, or none
			// at all, leaves customerId empty.
			int i=g_id.indexOf("_");
			if(i>0){
				customerId=g_id.substring(0, i);
			}
		}
		
		
		memList = new ArrayList<UserInfo>();
		refreshList = new ArrayList<UserInfo>();
		adapter = new JYGroupMemberAdapter(this,refreshList,customerId);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
		// A room JID with no name part cannot identify a group, so the screen closes.
		if (!TextUtils.isEmpty(g_id)) {
			ArrayList<JYGroupInfo> rooms=EETOPINApplication.getInstance().getMyGroupList();
			
			// The loop does not stop at a match, so the last matching entry wins; isAdmin is only
			// ever set to true here.
			for (JYGroupInfo room : rooms) {
				// The group id must equal the room JID's name part.
				if (g_id.equals(room.getGroup_id())) {
					mCurrentroom = room;
					if(room.getuser_id().equals(user_id))
						isAdmin = true;
				}
			}
			
			// Uses isAdmin from the cache; loadGroupInfo recomputes it once the server detail
			// arrives.
			refreshAdminUI();
			if(group_type==4){
				
				groupNickname.setVisibility(View.GONE);
				groupDes.setVisibility(View.GONE);
				layoutTopic.setVisibility(View.GONE);
				btnDissolve.setVisibility(View.GONE);
			}else{
				btnDissolve.setVisibility(View.VISIBLE);
				if(mCurrentroom!=null){
					groupNickname.setText(mCurrentroom.getg_nick());
					groupDes.setText(mCurrentroom.getintro());
				}
				
				layoutTopic.setVisibility(View.VISIBLE);
				// The locally stored topic is preferred. The network is only asked when none is
				// stored, and is_loadfinish is set once a topic is available or that request ends.
				topic = SQLTopicOrNoticeDao.getInstance(this).getTopicByGid(g_id);
				if(topic!=null){
					is_loadfinish = true;
					refreshTopicUI(topic);
				}else{
					getTopicByGId(g_id);
				}
				
			}
			
			// The detail and member requests run in parallel and may answer in either order;
			// updateGroupMember is called by both and does nothing while memList is still empty.
			loadGroupInfo();
			getUserByGId();
		}else {
			finish();
		}
	}
	
	
	
	@Override
	protected void onTitleLeftClick() {
		finish();
	}
	
	@Override
	protected void onTitleRightClick() {
		// Leaving removal mode hides Done and rebuilds the grid with the "+"/"-" entries again.
		btnDone.setVisibility(View.GONE);
		is_subtract = false;
		updateGroupMember();
	}
	
	
	
	@Override
	protected String getTitleText() {
		return getString(R.string.jiwai_group_setting);
	}
	
	@Override
	protected void setupTitleButtons(ImageView left, ImageView right) {
		// The right button starts hidden and is kept as btnDone so removal mode can show it.
		left.setVisibility(View.VISIBLE);
		right.setVisibility(View.GONE);
		right.setImageResource(R.drawable.selector_btn_title_done);
		btnDone = right;
	}
	
	/**
	 * The owner may edit the name and intro and gets the dissolve label; anyone else sees disabled
	 * fields and the exit label.
	 */
	private void refreshAdminUI() {
		btnDissolve.setBackgroundResource(R.drawable.selector_btn_logout);
		if(isAdmin) {
			groupNickname.setEnabled(true);
			groupDes.setEnabled(true);
			btnDissolve.setText(getResources().getString(R.string.dissolve_jiwai_group));
		}else {
			groupNickname.setEnabled(false);
			groupDes.setEnabled(false);
			btnDissolve.setText(getResources().getString(R.string.exit_jiwai_group));
		}
	}
	
	private void refreshTopicUI(Topic topic) {
		// A non-empty title is shown in preference to the body; both go through ReplaceAllFace.
		if(!TextUtils.isEmpty(topic.getTitle())){
			StringBuffer content = new StringBuffer();
			content.append(topic.getTitle());
			jygroupContentTxt.setText(ReplaceAllFace.getreplaceface(this, content.toString()));
		}else{
			jygroupContentTxt.setText(ReplaceAllFace.getreplaceface(this, topic.getContent()));
		}
		jygroupCreateByTxt.setText("本群通过"+topic.getUsername()+"发布的小喇叭建立");
		// Images are a comma-separated list, and only the first is shown, as a middle-size avatar.
		if(!TextUtils.isEmpty(topic.getImages())){
			String[] address_str = topic.getImages().split(",");
			UniversalImageLoader.getInstance().displayImage(CommonUtils.getMiddleAvatarUrl(address_str[0]), jygroupImg);
		}else{
			jygroupImg.setImageResource(R.drawable.jiwai_group_img_default);
		}
	}
	
	
	/**
	 * Fetches the topic detail with a GET request and decrypts the reply. A status code of 0 means
	 * success, and the first element of the biz array becomes the topic. Success and error both
	 * set is_loadfinish and hide the dialog, so the source row becomes tappable even when no topic
	 * was found.
	 */
	public void getTopicByGId(String g_id){
		String url = HttpParams.getTopicDetail(AppConstants.apiBaseUrl + "user/topicDetail", null, g_id);
		mQueue.add(new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				hideDialog();
				is_loadfinish = true;
				if (response != null) {
					JSONObject jsObject = EncryptedJsonParser.parseEncryptedJson(response);
					JSONStatus jsonStatus = ResponseParser.parseStatus(jsObject);
					if (jsonStatus.getStatus_code() == 0) {
						try {
							JSONArray array = ResponseParser.getBizArray(jsObject);
							if(array!=null){
								// An empty array makes getJSONObject(0) throw JSONException, which
								// is caught, so topic stays null.
								topic = new Topic(array.getJSONObject(0),Topic.TOPIC);
								refreshTopicUI(topic);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}else{
						Toast.makeText(GroupSettingActivity.this, jsonStatus.getError_msg(), 0).show();
					}
				}
			}
		}, new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			is_loadfinish = true;
			Toast.makeText(GroupSettingActivity.this, CommonUtils.getErrorMessage(error), 0).show();
			hideDialog();
			}
		}));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.jygroup_create_by_layout:
				// Taps on the source row are ignored until the topic request has finished. When
				// the topic came from local storage, is_loadfinish is set at once.
				if(is_loadfinish){
					if(topic!=null){
						Intent intent = new Intent(this,TopicDetailActivity.class);
						intent.setAction("action_groupsetting_to_detail");
						intent.putExtra("object", topic);
						startActivity(intent);
					}else{
						EETOPINApplication.showToast(getString(R.string.get_weibo_detail_failed));
					}
					
				}else{
					// Returning here also skips super.onClick for this tap.
					return;
				}
				break;
	
			case R.id.edt_jiwai_group_nickname:
				showEditDlg(groupNickname.getText().toString().trim(), true);
				break;
			
			case R.id.edt_jiwai_group_des:
				showEditDlg(groupDes.getText().toString().trim(), false);
				break;
				
				
			case R.id.dissolve_jiwai_group_btn:
				// Without a loaded member list the tap only requests members again; the
				// confirmation appears on a later tap.
				if ((memList==null) || (memList.size()<=0)){
					getUserByGId();
					return ;
				}
				showCheckDlg();
				break;
		}
		// Every case except the early returns also passes the click on to the base class.
		super.onClick(v);
	}
	
	/**
	 * Opens a dialog to edit the nickname (at most 16 characters) or the intro (at most 200). The
	 * watcher keeps oldstr as the last accepted text and puts it back when an edit goes past the
	 * limit.
	 */
	private void showEditDlg(String str, final boolean isnick) {
		final EditText edt = new EditText(this);
		edt.setText(str);
		edt.addTextChangedListener(new TextWatcher() {
			int selectionStart, selectionEnd;
			String oldstr = str;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				selectionEnd = start + count;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				selectionStart = start;
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// Deletions are taken as the new oldstr; unchanged text returns at once, which
				// ends the second pass caused by edt.setText(oldstr) below.
				if(oldstr.length() > text.length()) {
					oldstr = text;
				}else if(oldstr.equals(text)) {
					return ;
				}
				int tempSelection = selectionStart;
				// Empty text is allowed and does not change oldstr.
				if(TextUtils.isEmpty(text))
					return;
				boolean result;
				if(isnick)
					result = text.matches("^.{0,16}$"); //最多16个字符
				else
					result = text.matches("^.{0,200}$");
				if(result) {
					oldstr = text;
				}else {
					EETOPINApplication.showToast(getString(isnick?R.string.nickname_max_num:R.string.des_max_num));
					edt.setText(oldstr);
					// The cursor goes back to where the rejected change started; for example,
					// typing a 17th character at index 16 restores 16 characters with the cursor
					// at 16.
					edt.setSelection(tempSelection);
				}
			}
		});
		new AlertDialog.Builder(this).setView(edt)
			.setTitle(getString(isnick?R.string.jiwai_group_nickname:R.string.jiwai_group_introduce))
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					dlg.dismiss();
				}
			}).setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					dlg.dismiss();
					String str = edt.getText().toString();
					if(str == null)
						str = "";
					// Only the edited field is sent; the other argument is null.
					if(isnick) {
						doUpdateGroupInfo(str, null);
					}else {
						doUpdateGroupInfo(null, str);
					}
				}
			}).create().show();
	}

	
	/**
	 * Sends the change to the server and on success updates both the TextView and mCurrentroom. An
	 * empty nickname is not applied locally because of the isEmpty check, but an empty intro is,
	 * since only null is tested.
	 */
	private void doUpdateGroupInfo(final String g_nick, final String intro) {
		JYGroupAPIMethod.getInstance(this).updateGroupInfo(g_id, g_nick, intro, new APIMethodListener() {
			@Override
			public void onSuccessful(String json) {
				if(!TextUtils.isEmpty(g_nick)){
					groupNickname.setText(g_nick);
					mCurrentroom.setg_nick(g_nick);
				}
					
				if(intro!=null){
					groupDes.setText(intro);
					mCurrentroom.setintro(intro);
				}
					
			}
		
			@Override
			public void onFail(String json) {
				hideDialog();
				Toast.makeText(GroupSettingActivity.this, getString(R.string.jiwai_group_modify_failed), Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onError(String error) {
				hideDialog();
			}
			
		});
	}
	
	/**
	 * Loads the group detail. A null biz array shows a toast and closes the screen. Otherwise the
	 * first element becomes mCurrentroom, isAdmin is recomputed both ways, the fields are
	 * refreshed and the cached list entry is replaced.
	 */
	private void loadGroupInfo() {
		JYGroupAPIMethod.getInstance(this).getGroupDetail(g_id, new APIMethodListener() {
			@Override
			public void onSuccessful(String json) {
				JSONObject jsonStr = EncryptedJsonParser.parseEncryptedJson(json); 
				JSONArray array = ResponseParser.getBizArray(jsonStr);
				
				if(array == null) {
					Toast.makeText(GroupSettingActivity.this, R.string.chat_hint_sorry, Toast.LENGTH_SHORT).show();
					finish();
				}
				else {
					mCurrentroom = (JYGroupInfo) JYGroupInfo.JYGroupInfoList(array).get(0);
					if(mCurrentroom != null) {
						if(mCurrentroom.getuser_id().equals(user_id))
							isAdmin = true;
						else
							isAdmin = false;
						refreshAdminUI();
						// The topic row shows only when is_ent is "0"; this overrides the
						// visibility set in initData, including for group_type 4.
						if(mCurrentroom.getis_ent().equals("0"))
							layoutTopic.setVisibility(View.VISIBLE);
						else
							layoutTopic.setVisibility(View.GONE);
						groupNickname.setText(mCurrentroom.getg_nick());
						groupDes.setText(mCurrentroom.getintro());
						
						
						/*
						 * 更新方法（删除，插入）
						 */
						ArrayList<JYGroupInfo> rooms = EETOPINApplication.getInstance().getMyGroupList();
						// Removing and inserting at the same index keeps the size, so the loop
						// index stays valid and other users of the shared list see the new object.
						for(int i=0;i < rooms.size();i++){
							JYGroupInfo room = rooms.get(i);
							if (g_id.equals(room.getGroup_id())) {
								rooms.remove(i);
								rooms.add(i, mCurrentroom);
							}
						}
						
						
						// The grid is rebuilt because isAdmin decides whether placeholders are
						// added.
						updateGroupMember();
					}
				}
			}
			
			@Override
			public void onFail(String json) {
				hideDialog();
			}
			
			@Override
			public void onError(String error) {
				hideDialog();
			}
		});
	}
	
	
	/**
	 * Requests the member list; success replaces memList with the parsed users, and a failure with
	 * a nonzero status shows the server's error message.
	 */
	private void getUserByGId() {
		JYGroupAPIMethod.getInstance(this).gchatGetUserInfoByGGId(ent_id,user_id,g_id, new APIMethodListener() {
			@Override
			public void onSuccessful(String json) {
				hideDialog();
				JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(json);
				JSONArray jsonArray = ResponseParser.getBizArray(jsonObj);
				JYGroupInfoList jyGroupInfoList = new JYGroupInfoList(jsonArray,GroupSettingActivity.this);
				memList = jyGroupInfoList.getUserInfoList();
				updateGroupMember();
			}
			
			@Override
			public void onFail(String json) {
				hideDialog();
				if(json != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(json);
					JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
					if(jsonStauts.getStatus_code() != 0)
						Toast.makeText(GroupSettingActivity.this, jsonStauts.getError_msg(), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(GroupSettingActivity.this, R.string.jygroup_userinfo_failed, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(String error) {
				hideDialog();
			}
		});
	}
	
	/**
	 * Copies memList into the adapter list and sizes the grid for five columns. For example, 7
	 * members plus "+" and "-" make 9 entries, so lines = (9+4)/5 = 2. Items 0 and 5, the first of
	 * each row, are measured, and with a tallest height of 100 the grid height is (int)(100 + 25)
	 * * 2 = 250.
	 */
	private void updateGroupMember() {
		if ((memList != null) && (memList.size() > 0)) {
			refreshList.clear();
			refreshList.addAll(memList);
			// In removal mode only real members are shown, and the adapter is told the mode
			// through setState.
			if(!is_subtract) {
				addMoreIcon();  // 添加 "+" 和 "-" 选项
			}
			adapter.setState(is_subtract);
			adapter.notifyDataSetChanged();
			
			// 设置Gridview的高度
			int itemheight = 0;
			int lines = (refreshList.size()+4)/5;
			for(int i=0; i<adapter.getCount(); i+=5) {
				View listItem = adapter.getView(i, null, gridView);
				listItem.measure(0, 0);
				int tmp = listItem.getMeasuredHeight();
				if(tmp > itemheight) {
					itemheight = tmp;
				}
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gridView.getLayoutParams();
			params.height = (int) (itemheight + (itemheight*0.25))*lines;
			gridView.setLayoutParams(params);
		}
	}
	
	/**
	 * Only the owner gets placeholders: "+" always, and "-" once refreshList holds more than 2
	 * entries after "+", that is, with at least 2 members. With 1 member the size is 2, so no "-"
	 * is added.
	 */
	private void addMoreIcon() {
		if (isAdmin) {
			UserInfo add = new UserInfo();
			add.setGlobal_user_id("+");
			refreshList.add(add);
			if (refreshList.size() > 2) {
				UserInfo add2 = new UserInfo();
				add2.setGlobal_user_id("-");
				refreshList.add(add2);
			}
		}
	}
	
	private void hideDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.cancel();
		}
	}
	
	/**
	 * After the server dismisses the group, the XMPP room is destroyed, and then the local data is
	 * cleared and the screen closes.
	 */
	private void doDissolve() {
		JYGroupAPIMethod.getInstance(this).gchatGroupDismiss(ent_id,user_id,g_id, new APIMethodListener() {
			@Override
			public void onSuccessful(String json) {
				XmppManager.getInstance().destroyRoom(roomJID);
				Toast.makeText(GroupSettingActivity.this, R.string.dissolve_jygroup_success, Toast.LENGTH_SHORT).show();
				doBtnClickExit();
			}
			
			@Override
			public void onFail(String json) {
				hideDialog();
				if(json != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(json);
					JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
					if(jsonStauts.getStatus_code() != 0)
						Toast.makeText(GroupSettingActivity.this, jsonStauts.getError_msg(), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(GroupSettingActivity.this, R.string.dissolve_jygroup_failed, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(String error) {
				hideDialog();
			}
		});
		
	}
	
	/**
	 * Removes the current user on the server, then posts a type-12 system message carrying
	 * user_name to the room before leaving the screen.
	 */
	private void doExitGroup() {
		String user_ids = user_id;
		JYGroupAPIMethod.getInstance(this).gchatOut(ent_id,user_ids,g_id, new APIMethodListener() {
			@Override
			public void onSuccessful(String json) {
				XmppUtils.sendSysMessage(GroupSettingActivity.this,myjid,roomJID,12,user_name,user_name,"",ent_id);
				Toast.makeText(GroupSettingActivity.this, R.string.eixt_jygroup_success, Toast.LENGTH_SHORT).show();
				doBtnClickExit();
			}
			
			@Override
			public void onFail(String json) {
				hideDialog();
				if(json != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(json);
					JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
					if(jsonStauts.getStatus_code() != 0)
						Toast.makeText(GroupSettingActivity.this, jsonStauts.getError_msg(), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(GroupSettingActivity.this, R.string.eixt_jygroup_failed, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(String error) {
				hideDialog();
			}
		});
	}
	
	/**
	 * Removes the local group data, broadcasts so the chat list can refresh, and returns RESULT_OK
	 * to the caller.
	 */
	private void doBtnClickExit() {
		XmppUtils.removeGroupInfo(roomJID,this);
		Intent BroadCastIntent = new Intent("MERCHANT_CHAT_UPDATELIST_BROADCAST_ACTION");
		sendBroadcast(BroadCastIntent);
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Asks for confirmation, with the title and message chosen by isAdmin, and then dissolves the
	 * group or leaves it.
	 */
	private void showCheckDlg() {
		new AlertDialog.Builder(this).setTitle(getString(isAdmin?R.string.dissolve_jiwai_group:R.string.exit_jiwai_group))
			.setMessage("您确定要"+getString(isAdmin?R.string.dissolve_jiwai_group:R.string.exit_jiwai_group)+"?")
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					dlg.dismiss();
				}
			}).setNeutralButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dlg, int which) {
					dlg.dismiss();
					
					// Both follow-up paths send XMPP operations, so without a connection a failure
					// toast is shown and no server call is made.
					if(!XmppManager.getInstance().isConnected()){
						Toast.makeText(GroupSettingActivity.this, isAdmin?R.string.dissolve_jygroup_failed:R.string.eixt_jygroup_failed, Toast.LENGTH_SHORT).show();
						return;
					}
					
					if(isAdmin) {
						doDissolve();
					}else {
						doExitGroup();
					}
				}
			}).create().show();
	}

	/**
	 * "+" opens the contact picker. "-" enters removal mode when there are more than 2 members;
	 * otherwise, outside type 4, it offers the leave/dissolve confirmation. Taps on other items
	 * kick that member only in removal mode.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserInfo item = refreshList.get(position);
		if(item.getGlobal_user_id().equals("+")) {
			is_subtract = false;
			goAddContact();
		}else if(item.getGlobal_user_id().equals("-")) {
			if(memList.size() > 2) {
				is_subtract = true;
				btnDone.setVisibility(View.VISIBLE);
				updateGroupMember();
			}else {
				if(group_type != 4){
					showCheckDlg();
				}
			}
		}else {
			// 群主踢出群
			if((!TextUtils.isEmpty(customerId))&&(item.getUser_id().equals(customerId)))
				return ;
			// Position 0 cannot be kicked. position indexes memList directly because in removal
			// mode refreshList has no placeholders.
			if(is_subtract && (position > 0)) {
				if(memList.size() > 2) {
					// kick runs asynchronously, so the entry leaves the grid before the server
					// answers.
					kick(memList.get(position));
					memList.remove(position);
					updateGroupMember();
				}else {
					showCheckDlg();
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any result code is accepted as long as data is present.
		if(requestCode == FLAG_CONTACTS_SELECT && data != null) {
			ArrayList<ComStaff> list = (ArrayList<ComStaff>) data.getSerializableExtra("SELECT_RECIPIENTS_LIST");
			if(list != null &&list.size()>0){
				doInviteJoin(list);
			}
		}
	}
	
	/**
	 * Builds a JSON array of user_id, global_user_id and nick_name for the picked contacts,
	 * skipping the current user. It sends each one an XMPP invitation before the HTTP request.
	 * Names are gathered as a leading space followed by each name and a comma, for example "
	 * A,B,".
	 */
	private void doInviteJoin(final ArrayList<ComStaff> list) {
		final String myjid = new StringBuilder(String.valueOf(global_id)).append(XmppManager.getInstance().getChatServer()).toString();
		String temp = " ";
		JSONArray jsonArray = new JSONArray();
		for(ComStaff mem : list) {
			
			if(mem.getGlobalUser_id().equals(global_id))
				continue;
			
			try {
				JSONObject obj = new JSONObject();
				obj.put("user_id",mem.getUser_id());
				obj.put("global_user_id", mem.getGlobalUser_id());
				obj.put("nick_name", mem.getUsername());
				jsonArray.put(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			XmppManager.getInstance().inviteMultiUser(new StringBuilder(mem.getGlobalUser_id()).append(XmppManager.getInstance().getChatServer()).toString(),roomJID,user_name);
			temp += mem.getUsername() + ",";
		}
		String user_info = jsonArray.toString();
		final String nick_info = temp;
		pDialog.show();
		String url = new StringBuilder(AppConstants.apiBaseUrl).append("gchat/inMember").toString();
		Map<String, String> params = HttpParams.getGChatInMember(ent_id, g_id,user_info);
		StringPostRequest request = new StringPostRequest(url, params, new Response.Listener<String>() {
			
			@Override
			public void onResponse(String response) {
				hideDialog();
				// Any non-null response counts as success; its status is not parsed.
				if (response == null) {
					Toast.makeText(GroupSettingActivity.this, getString(R.string.invite_jygroup_failed), Toast.LENGTH_SHORT).show();
				} else {
					// Records the invite as a local system message and returns it to the caller
					// under result code FLAG_CONTACTS_SELECT.
					ChatHistoryData msgText = SQLChatMessageDao.getInstance(GroupSettingActivity.this).insertSysMessageHistory(myjid,roomJID,"您邀请了"+nick_info + "加入群聊！");
					Intent intent = new Intent();
					intent.putExtra("CHAT_MESSAGE", msgText);
					setResult(FLAG_CONTACTS_SELECT, intent);
					// The full picked list, built without the self check used above, is appended
					// to memList.
					memList.addAll(getdatachange(list));
					updateGroupMember();
				}
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(GroupSettingActivity.this, CommonUtils.getErrorMessage(arg0), Toast.LENGTH_SHORT).show();
				hideDialog();
			}
		});
		EETOPINApplication.getInstance().getRequestQueue().add(request);
		
	}
	
	/**
	 * Opens the picker with an empty selection and the current members as a fixed list.
	 */
	private void goAddContact() {
		Intent intent_re = new Intent(this,SubContactsActivity.class);
		intent_re.setAction("ACTION_SELECT_RECIPIENTS_GROUP");
		intent_re.putExtra("SELECT_RECIPIENTS_LIST", new ArrayList<ComStaff>());
		intent_re.putExtra("SELECT_RECIPIENTS_LIST_NOCHANGE", getdatachange());
		startActivityForResult(intent_re, FLAG_CONTACTS_SELECT);
	}
	
	private ArrayList<ComStaff> getdatachange() {
		ArrayList<ComStaff> list = new ArrayList<ComStaff>();
		for(UserInfo user : memList) {
			ComStaff com = new ComStaff();
			// Integer.valueOf throws NumberFormatException, so every member user id must be a
			// numeric string.
			com.setUser_id(Integer.valueOf(user.getUser_id()));
			com.setUsername(user.getNick_name());
			com.setGlobalUser_id(user.getGlobal_user_id());
			list.add(com);
		}
		return list;
	}
	
	/**
	 * Converts picked contacts into members; the username fills both the nick name and the name.
	 */
	private ArrayList<UserInfo> getdatachange(ArrayList<ComStaff> comlist) {
		ArrayList<UserInfo> list = new ArrayList<UserInfo>();
		for(ComStaff user : comlist) {
			UserInfo com = new UserInfo();
			com.setUser_id(user.getUser_id()+"");
			com.setNick_name(user.getUsername());
			com.setName(user.getUsername());
			com.setGlobal_user_id(user.getGlobalUser_id());
			com.setAvatar(user.getAvtar_path());
			list.add(com);
		}
		return list;
	}
	
	/**
	 * Removes the member on the server, then posts a type-14 system message and kicks the user
	 * from the XMPP room; onError does nothing.
	 */
	private void kick(final UserInfo userInfo) {
		JYGroupAPIMethod.getInstance(this).gchatOut(ent_id, userInfo.getUser_id(), g_id, new APIMethodListener() {
			@Override
			public void onSuccessful(String json) {
				XmppUtils.sendSysMessage(GroupSettingActivity.this,myjid,roomJID,14,userInfo.getGlobal_user_id(),userInfo.getNick_name(),"",ent_id);
				XmppManager.getInstance().kickUser(roomJID,userInfo.getGlobal_user_id(),user_name);
			}
		
			@Override
			public void onFail(String json) {
				if(json != null) {
					JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(json);
					JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
					if(jsonStauts.getStatus_code() != 0)
						Toast.makeText(GroupSettingActivity.this, jsonStauts.getError_msg(), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(GroupSettingActivity.this, R.string.eixt_jygroup_failed, Toast.LENGTH_SHORT).show();
				}
			}
		
			@Override
			public void onError(String error) {
			}
		});
	}
}
