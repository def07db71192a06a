/*
 * Runs the background chat connection: it keeps one XMPP session logged in, reconnects after
 * network changes or failures, sends queued outgoing messages and records incoming ones. Broadcast
 * intents from screens drive it. A login request starts a connection thread, and a send request or
 * a finished file upload turns a stored chat record into an XMPP message. After each login it
 * pages the group list from a web API through the main-thread handler and joins each room.
 * Incoming packets are deduplicated by packet id, written through the chat message DAO, counted
 * for unread badges and raised as notifications, while send results go back out as broadcasts
 * keyed by packet id.
 */
package com.cn.tc.client.eetopin_merchant.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.ChatActivity;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.dao.SQLChatMessageDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatHistoryData;
import com.cn.tc.client.eetopin_merchant.entity.ChatListData;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.entity.JSONPage;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.JYGroupInfo;
import com.cn.tc.client.eetopin_merchant.entity.VoiceEntity;
import com.cn.tc.client.eetopin_merchant.http.HttpParams;
import com.cn.tc.client.eetopin_merchant.http.JYGroupAPIMethod;
import com.cn.tc.client.eetopin_merchant.interfaces.APIMethodListener;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;
import com.cn.tc.client.eetopin_merchant.utils.NotificationCenter;
import com.cn.tc.client.eetopin_merchant.utils.NetworkUtils;
import com.cn.tc.client.eetopin_merchant.utils.PublicBroadcast;
import com.cn.tc.client.eetopin_merchant.utils.TimeUtils;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.XmppManager;
import com.cn.tc.client.eetopin_merchant.utils.XmppUtils;
import com.cn.tc.client.eetopin_merchant.network.MultipartRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.json.JSONArray;
import org.json.JSONObject;

public class IMservice extends Service {
	public static boolean BACKGROUND = false;

	private final String TAG = "IMService";
	
	// Handler消息类型
	private final int SHOW_TOAST = 1;
	/**
	 * Handler message that counts a retry and starts the connection thread when it is idle and not
	 * connected; it is posted 10 seconds after a failed connect or login.
	 */
	private final int RECONNECT_XMPP = 2;
	/**
	 * Handler message that fetches the next page of groups; it is posted 10 ms after a full page
	 * and 5 seconds after a failed request.
	 */
	private final int GET_GROUPINFO = 3;

	/**
	 * Captured after each connect so loginXmpp can read the logged-in user's JID; the binder reads
	 * the connection from the manager instead.
	 */
	private XMPPConnection xmppConnection = null;
    private SharedPrefs mSharedPreferences;
    private Toast mToast = null;

    private String userAccount = null;
    private String password = null;

    private MyBinder binder = new MyBinder();

    private XmppManager xmppManager;
    /**
     * Set only in onDestroy; once true, a connection attempt skips connecting.
     */
    private boolean exit = false;
    /**
     * Last seen network name, with the Wi-Fi SSID appended on Wi-Fi, so a switch between two Wi-Fi
     * networks also forces a reconnect.
     */
    private String currentNet = "";

    /**
     * Reconnect messages handled since the last successful login or offline event; going over 3
     * while messages are pending makes all pending sends fail.
     */
    private int reconnect_count = 0;
    
    private PacketListener subPacketListener;
    private OfflineMessageManager offlineManager;
    
    private String message;
    /**
     * Last sender JID from a processed chat packet, or the room JID for groups; updateChatActivity
     * compares it with the open chat, and the binder hands it out.
     */
    private String from;
    private String user_id,ent_id,my_id;
    /**
     * Page number for the group list request; it is reset to 1 after the last page, after an empty
     * result, and on each new login.
     */
    private int cur_page = 1;
    /**
     * A page holding exactly this many groups is taken to mean that more may follow.
     */
    private final int page_size = 20;
    
    /**
     * Body of the connection thread; it clears the started flag at the end so that a later request
     * can start a new thread.
     */
    private Runnable connectXmppRun = new Runnable() {
        public void run() {
        	connectXmpp(true);
        	connectThreadStarted = false;
        }
    };
    
    private Thread connectThread = null;
    /**
     * Guard checked by startConnectThread, the retry handler and pingFailed so that one connect
     * attempt runs at a time; the failure paths of connectXmpp and loginXmpp also clear it.
     */
    private boolean connectThreadStarted = false;
    
    private EETOPINApplication eeApplication;
    
    /**
     * Outgoing messages awaiting a server result, in order. A success removes one and sends the
     * next head, a login success resends the head, and going offline or too many retries fails
     * them all.
     */
    private LinkedList<Message> sendMessageList;
    
    /* 接收上传文件、登录XMPP、上传完成和发送消息的广播 */
    private BroadcastReceiver imServiceReciver = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent intent) {
            if (intent != null) {
            	if (intent.getAction().equals("MERCHANT_ACTION_UPLOAD_BITMAPS")) {
            		int type = intent.getIntExtra("type", 0);
            		// Uploads the picked image (type 1) or voice file (type 2); the result comes
            		// back as the upload-done broadcast handled below.
            		uploadIMFile(type, intent.getSerializableExtra("UPLOAD_PHOTO_AUDIO"));
            	} else if (intent.getAction().equals("MERCHANT_XMPP_LOGIN_BROADCAST_ACTION")) {
                    // Starts a connection unless one is already in progress.
                    startConnectThread();
                } else if (intent.getAction().equals("MERCHANT_CHAT_LOADROOMS_BROADCAST_ACTION")) {
                	// 不做处理
                } else if (intent.getAction().equals("MERCHANT_CHAT_UPLOADDONE_BROADCAST_ACTION")) {
                	// Both the upload response path and the error path report failure through an
                	// empty URL.
                	String url = intent.getStringExtra("UPLOAD_PHOTO_AUDIO_URL");
                	boolean uploadsuccess;
                	if (TextUtils.isEmpty(url))
                		uploadsuccess = false;
                	else
                		uploadsuccess = true;
                	// Pending media messages are matched to uploads first-in first-out, so each
                	// upload result is applied to the oldest waiting record; nothing happens if
                	// the list is empty.
                	LinkedList<ChatHistoryData> uploadMessageList = EETOPINApplication.getInstance().getChatMessageList();
                	if (uploadMessageList != null && uploadMessageList.size() > 0) {
                		ChatHistoryData mess = uploadMessageList.getFirst();
                		uploadMessageList.removeFirst();
                		int type = mess.getChatType();
        				if (uploadsuccess) {
        					String body = url;
        					// For voice, the stored body is rewritten with the uploaded URL before
        					// the send body is packaged, so the local record keeps the replaced
        					// form while the packaged audio form is what gets sent.
        					if(type == 2){
        						body = XmppUtils.replaceAudioBody(url,mess.getBody(),0);
                				SQLChatMessageDao.getInstance(IMservice.this).updateMessageHistoryByMessage(mess.getPkgId(), body, null);
                				body = XmppUtils.packageSendAudioBody(body);
        					}
        					mess.setBody(body);
        					Message newMsg = XmppUtils.packageMessage(mess);
                			// Queued and sent; the outcome arrives later through sendListener.
                			sendChatMessage(newMsg);
        				} else {
        					showToast(getString(R.string.chat_error_sendfail));
        					// Send state 1 marks the stored record as failed, matching doSendFail
        					// and clearSendList.
        					SQLChatMessageDao.getInstance(IMservice.this).updateMessageHistoryByMessage(mess.getPkgId(), null, 1);
        					sendResultBroadcast(mess.getPkgId(), false);
        				}
                	}
                } else if (intent.getAction().equals("MERCHANT_CHAT_SENDMESSAGE_BROADCAST_ACTION")) {
                	// Plain send: the chat record travels in the intent and is turned straight
                	// into an XMPP message.
                	ChatHistoryData msg = (ChatHistoryData) intent.getExtras().getSerializable("CHAT_MESSAGE");
					Message newMsg = XmppUtils.packageMessage(msg);
					sendChatMessage(newMsg);
                }
            }
        }
    };
    
    /**
     * Bound to the main looper, so toasts and reconnect thread launches posted from the connection
     * thread or from callbacks all run on one thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_TOAST:
				String message = (String) msg.obj;
				// Reuses the toast that is already on screen, so quick successive hints replace
				// its text instead of stacking.
				if (mToast != null && mToast.getView().isShown())
					mToast.setText(message);
				else
					mToast = Toast.makeText(IMservice.this, message,
							Toast.LENGTH_SHORT);
				mToast.show();
				break;

			case RECONNECT_XMPP:
				// Example: after three failed retries, the fourth handled message raises the count
				// to 4, so pending sends are reported failed and the count restarts at 0. With
				// nothing pending, the count just keeps rising.
				reconnect_count++;
				if (reconnect_count > 3) {
					if (sendMessageList != null
							&& sendMessageList.size() > 0) {
						showToast(getString(R.string.chat_error_sendfail));
						reconnect_count = 0;
						clearSendList();
					}
				}
				// A thread starts only if none is running and the manager reports no connection,
				// so a late retry after a successful login does nothing.
				if (!connectThreadStarted && !xmppManager.isConnected()) {
					connectThreadStarted = true;
					connectThread = new Thread(connectXmppRun);
		            connectThread.start();
				}
				break;

			case GET_GROUPINFO:
				loadGroupData();
				break;
			}
		};
	};
	
	private BroadcastReceiver networkConnectionReceiver = new BroadcastReceiver() {
	    @Override
		public void onReceive(Context context, Intent intent) {
	    	// Drops any scheduled retry, since this change decides afresh whether to connect.
	    	mHandler.removeMessages(RECONNECT_XMPP);
	        if (CommonUtils.isNetworkConnected(context)) {
				userAccount = mSharedPreferences.getString(
						"global_user_id", "");
				// No stored user id means nobody is logged in, so no connection is attempted.
				if (!TextUtils.isEmpty(userAccount)) {
					String net = NetworkUtils.getNetworkName(context);
					// On Wi-Fi the name becomes the network name plus an underscore and the SSID,
					// so moving between two access points changes it.
					if (net.toLowerCase().equals("wifi")) {
						net += "_" + ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getSSID();
					}
					Log.d(TAG, "shc IMservice---network changed : " + net);
					// Only a real change of network tears the old session down; the connect thread
					// is started either way, and connectXmpp does nothing if the manager is still
					// connected.
					if (!currentNet.equals(net)) {
						xmppManager.disconnectXMPP();
						currentNet = net;
					}
					startConnectThread();
				}
			} else {
				Log.d(TAG, "shc IMservice---network offline");
				// Offline: the session is dropped, retries reset, and every queued message is
				// marked failed so chat screens stop waiting.
				xmppManager.disconnectXMPP();
				EETOPINApplication app = (EETOPINApplication) getApplicationContext();
				app.setIsOffline(false);
				reconnect_count = 0;
				clearSendList();
			}
        }
    };
    
    @Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
    
    @Override
	public void onCreate() {
		super.onCreate();
		// Data is set up before the receivers are registered because their callbacks use the
		// manager, the preferences and the send queue.
		initData();
		registerBroadcast();
		Log.d(TAG, "IMservice-->onCreate");
	}
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.d(TAG, "IMservice-->onStartCommand");
    	// Restores the cached group list from local storage each time the service is started.
    	XmppUtils.loadGroupInfoLocal(IMservice.this);
    	return super.onStartCommand(intent, flags, startId);
    }
    
    private void initData() {
    	initParams();
    	Context context = getApplicationContext();
		if (context != null) {
			// Touches SmackConfiguration so that its static setup runs here, before any connection
			// is made.
			SmackConfiguration.getVersion();
		}
		xmppManager = XmppManager.getInstance();
		subPacketListener = new SubscribePacketListener();
		// Incoming packets are routed to SubscribePacketListener, and connection events such as
		// ping failure or login conflict are routed to mListener.
		xmppManager.setPacketListener(subPacketListener);
		xmppManager.init(mListener);
    }
    
    private void initParams() {
    	mSharedPreferences = SharedPrefs.getInstance("sharedpref", IMservice.this);
    	user_id = mSharedPreferences.getString("userId", "-1");
		ent_id = mSharedPreferences.getString("ent_id", "-1");
		my_id = mSharedPreferences.getString("global_user_id", "");
		// Notification settings live in a separate preference file; notifyMode is a bit set, and
		// its default of 3 turns on both sound and vibration.
		EETOPINApplication.notifyEnabled = new SharedPrefs("sharedpref_others", this).getBoolean(
				"notify_enable", true);
		EETOPINApplication.notifyMode = new SharedPrefs("sharedpref_others", this).getInt(
				"notify_mode", 3);
		eeApplication = (EETOPINApplication) getApplication();
		eeApplication.setIsOffline(false);
		// Created only once because onStart calls this method again and must keep the messages
		// already queued.
		if (sendMessageList == null)
			sendMessageList = new LinkedList<Message>();
    }
    
    private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MERCHANT_XMPP_LOGIN_BROADCAST_ACTION");
		intentFilter.addAction("MERCHANT_CHAT_UPLOADDONE_BROADCAST_ACTION");
		intentFilter.addAction("MERCHANT_CHAT_SENDMESSAGE_BROADCAST_ACTION");
		intentFilter.addAction("MERCHANT_CHAT_LOADROOMS_BROADCAST_ACTION");
		intentFilter.addAction("MERCHANT_ACTION_UPLOAD_BITMAPS");
		// Only senders that hold the given permission can reach this receiver with these actions.
		registerReceiver(imServiceReciver, intentFilter, "com.cn.tc.client.eetopin.mypermission", null);
		
		IntentFilter networkIntentFilter = new IntentFilter(
				"android.net.conn.CONNECTIVITY_CHANGE");
		// Connectivity changes drive reconnecting and the failing of queued messages.
		registerReceiver(networkConnectionReceiver, networkIntentFilter);
	}
    
    private void sendChatMessage(Message msg) {
    	// contains skips a message that is already queued, so a resend does not enqueue it twice;
    	// it is still handed to the manager immediately.
    	if(sendMessageList != null && !sendMessageList.contains(msg))
    		sendMessageList.addLast(msg);
    	xmppManager.sendChatMessage(msg, sendListener);
    }
    /**
     * Tells chat screens the outcome of one message, keyed by its packet id.
     */
    private void sendResultBroadcast(String pkgid, boolean issuccess){
    	Intent intent = new Intent("MERCHANT_CHAT_SENDRESULT_BROADCAST_ACTION");
    	intent.putExtra("MERCHANT_CHAT_SENDRESULT_PKGID", pkgid);
    	intent.putExtra("MERCHANT_CHAT_SENDRESULT_SUCCESS_FAIL", issuccess);
    	sendBroadcast(intent);
    }
    /**
     * Reports only whether the device has a network; when it has none, the network-error toast is
     * shown.
     */
    private boolean checkIMConnected(boolean showtoast) {
		boolean connected = true;
		if (!CommonUtils.isNetworkConnected(IMservice.this)) {
			connected = false;
			showToast(getString(R.string.system_neterror));
		}
		return connected;
	}
    
    /**
     * Runs on the connection thread and connects and logs in only when not connected and not
     * shutting down. Only an XMPPException schedules a retry ten seconds later; other exceptions
     * just clear the thread flag.
     */
    private void connectXmpp(boolean showtoast) {
		if (!CommonUtils.isNetworkConnected(IMservice.this)) {
			if (showtoast)
				showToast(getString(R.string.system_neterror));
			connectThreadStarted = false;
			return;
		}
		// The message is taken up front so the XMPPException handler can post it as the delayed
		// retry.
		android.os.Message msg = mHandler.obtainMessage();
		if (!xmppManager.isConnected()) {
			try {
				// 如果系统不是退出状态，则进行这些操作：
				if (!exit) {
					xmppManager.connectXMPP();
					xmppConnection = xmppManager.getXmppConnection();
					loginXmpp();
					Log.d(TAG, "shc connectXMPP success!");
				}
			} catch (XMPPException xxe) {
				xxe.printStackTrace();
				connectThreadStarted = false;
				msg.what = RECONNECT_XMPP;
				mHandler.sendMessageDelayed(msg, 10 * 1000);
				Log.d(TAG, "shc connectXMPP fail!");
			} catch (IllegalStateException ex) {
				ex.printStackTrace();
				connectThreadStarted = false;
			} catch (Exception e) {
				e.printStackTrace();
				connectThreadStarted = false;
			}
		}
	}
    
    /**
     * Called right after connecting. Credentials are re-read each time so a changed login is
     * picked up, and an empty user id disconnects instead of logging in.
     */
    private void loginXmpp() {
		if (xmppManager.isConnected()) {
			try {
				userAccount = mSharedPreferences.getString(
						"global_user_id", "");
				password = mSharedPreferences.getString(
						"password", "");	
				if (TextUtils.isEmpty(userAccount)) {
					xmppManager.disconnectXMPP();
				} else {
					xmppManager.setUserName(userAccount);
					// The server login uses the lowercase hex MD5 of the stored password rather
					// than the stored value itself.
					password = CommonUtils.md5(password).toLowerCase();
					xmppManager.setPassword(password);
					xmppManager.login();
					if (xmppConnection.getUser() != null
							&& !xmppConnection.getUser().trim().equals("")) {
						// Example: a user JID of u1@srv/res gives the suffix @srv/res, which is
						// later appended to user ids to build JIDs and nicknames.
						String server = xmppConnection.getUser().substring(
								xmppConnection.getUser().indexOf("@"));
						xmppManager.setChatServer(server);
					}
					doLoginSuccessful();
				}
			} catch (SmackException.AlreadyLoggedInException e) {
				e.printStackTrace();
				doLoginSuccessful();
			} catch (Exception e2) {
				e2.printStackTrace();
				connectThreadStarted = false;
				doLoginFail();
			}
		}
	}
    
    /**
     * Drops the half-open connection and schedules a retry ten seconds later through the handler.
     */
    private void doLoginFail(){
    	xmppManager.disconnectXMPP();
    	android.os.Message msg = mHandler.obtainMessage();
    	msg.what = RECONNECT_XMPP;
    	mHandler.sendMessageDelayed(msg, 10 * 1000);
    	connectThreadStarted = false;
    }
    /**
     * After login: marks the user online, starts keep-alive pings, resets retries and resends the
     * head of the pending queue. It then clears the in-memory group list and reloads it from page
     * 1, so every room is joined again.
     */
    private void doLoginSuccessful(){
    	eeApplication.setIsOffline(false);
		xmppManager.setOnlineStatus(true);
		xmppManager.startPingThread(30, 50, 2);
		connectThreadStarted = false;
		reconnect_count = 0;
		if (sendMessageList != null && sendMessageList.size() > 0) {
			xmppManager.sendChatMessage(sendMessageList.getFirst(), sendListener);
		}
		EETOPINApplication.getInstance().getMyGroupList().clear();
		cur_page = 1;
		loadGroupData();
    }
    
    /** 获取聊天群的信息 获取到群Jid,群名字等 **/
	private void loadGroupData() {
		// Ids are re-read from preferences for every page request.
		my_id = mSharedPreferences.getString("global_user_id", "");
		user_id = SharedPrefs.getInstance("sharedpref", IMservice.this).
				getString("userId", "-1");          
		ent_id = SharedPrefs.getInstance("sharedpref", IMservice.this).
				getString("ent_id", "-1");
		// Requests page cur_page of page_size groups; the response callback may chain the next
		// page through the handler.
		JYGroupAPIMethod.getInstance(IMservice.this).getUserGroup(ent_id, user_id, "", cur_page+"", page_size+"", 0, new APIMethodListener() {
        	
            @Override
            public void onSuccessful(String json) {
            	// Cancels any pending retry or next-page message, so only this response decides
            	// what happens next.
            	mHandler.removeMessages(GET_GROUPINFO);
            	JSONObject jsonStr = EncryptedJsonParser.parseEncryptedJson(json);
				JSONPage jsonPage = ResponseParser.parsePage(jsonStr);
				JSONArray array = ResponseParser.getBizArray(jsonStr);
				int TotalItems = jsonPage.getTotal_items();
				// An empty result leaves the group list as login cleared it and restarts paging at
				// 1.
				if(TotalItems <= 0)
					cur_page = 1;
				else{
					ArrayList<JYGroupInfo> temp = JYGroupInfo.JYGroupInfoList(array);
					ArrayList<JYGroupInfo> rooms = EETOPINApplication.getInstance().getMyGroupList();
					rooms.addAll(temp);
					joinMyRooms(temp);
					// Example: 45 groups load as pages of 20, 20 and 5. Each of the two full pages
					// schedules another request 10 ms later, and the short third page saves the
					// list locally and resets the page.
					if(temp.size() == page_size){
						cur_page++;
						Log.d(TAG,"第"+cur_page+"加载群信息。");
						mHandler.sendEmptyMessageDelayed(GET_GROUPINFO,10);
					}
					else{
						XmppUtils.saveGroupInfoLocal(IMservice.this);
						cur_page = 1;
					}
				}
            }
			@Override
            public void onFail(String json) {
				// A failed request retries the same page after 5 seconds; errors are not retried.
				mHandler.sendEmptyMessageDelayed(GET_GROUPINFO,5*1000);
            }

            @Override
            public void onError(String error) {
            }
        });    
    }
	
	private void joinMyRooms(ArrayList<JYGroupInfo> rooms){
		for(JYGroupInfo room : rooms){
			// The room JID is the group id plus the multi-user chat server suffix, and the join
			// passes my_id as the nickname.
			String roomjid = room.getGroup_id() + XmppManager.getInstance().getMultiChatServer();
			String nickname = my_id + XmppManager.getInstance().getChatServer();
			if (xmppManager.joinRoom(my_id, roomjid, 10)) {
				Log.d("", "shc join room success");
			} else {
				Log.d("", "shc join room fail");
			}
		}
	}

    /**
     * Posts to the main-thread handler so that callers on the connection thread can show toasts.
     */
    private void showToast(String hint) {
    	android.os.Message msg = mHandler.obtainMessage();
    	msg.what = SHOW_TOAST;
		msg.obj = hint;
		mHandler.sendMessage(msg);
	}
    
    /**
     * Marks every queued message failed, both in storage and to the screens, and then empties the
     * queue; initParams makes sure the list exists.
     */
    private void clearSendList(){
    	for (Message mess : sendMessageList) {
			SQLChatMessageDao.getInstance(IMservice.this).updateMessageHistoryByMessage(mess.getPacketID(), null, 1);
			sendResultBroadcast(mess.getPacketID(), false);
		}
		sendMessageList.clear();
    }

    public Binder getbinder() {
        return binder;
    }

    /**
     * Entry point for every packet the manager forwards. Errors mark sends failed, presences
     * handle kicks and room destruction, and every other packet is handled as a chat message.
     */
    private class SubscribePacketListener implements PacketListener {

		public SubscribePacketListener() {
		}

		public void processPacket(Packet paramPacket) {
			XMPPError err = paramPacket.getError();
			if (err != null) {
				praseError(paramPacket);
			} else if (paramPacket instanceof Presence) {
				prasePresence(paramPacket);
			} else {
				// Anything that is neither an error nor a presence is cast to Message.
				Message message = (Message) paramPacket;
				boolean isGroup = false;
				Map<String, Object> jpm = JivePropertiesManager
						.getProperties(paramPacket);
				// Messages without Jive properties carry no type and are ignored.
				if (jpm != null) {
					if (message.getType() == Message.Type.groupchat) {
						isGroup = true;
						Object obj = jpm.get("type");
						// 没有type属性的群聊消息不处理
						if (obj == null)
							return;
					}
					// A packet id that is already stored means the message was handled before, so
					// it is skipped.
					if (!SQLChatMessageDao.getInstance(IMservice.this).hasRecordedById(message.getPacketID())){
						Log.d(TAG, "processPacket()---> xml : "+paramPacket.toXML());
						String from = paramPacket.getFrom();
						String to = paramPacket.getTo();
						String group_to = to;
						// In group chat the from address is room/sender: the room JID becomes the
						// peer and the sender part becomes group_to.
						if(isGroup){
							group_to = XmppUtils.getGroupTo(from);
							from = XmppUtils.getRoomJid(from);
						}
						String from_simple = XmppUtils.getUsername(from);
						IMservice.this.from = from;
						String body = message.getBody();
						// The type and send_time properties must be present here, while ent_id,
						// grouptype and atlist_globalid below are optional and have defaults.
						int type = (Integer) jpm.get("type");
						long sendTime = (long) jpm.get("send_time");
						String nickName = (String) jpm.get("name");
						String userLogo = (String) jpm.get("avatar_path");
						String ent_id = "";
						int grouptype = -1;
						Object obj = jpm.get("ent_id");
						if(obj != null)
							ent_id = (String) obj;
						obj = jpm.get("grouptype");
						if(obj != null)
							grouptype = (int)obj;
						String atlist = "";
						obj = jpm.get("atlist_globalid");
						if(obj != null)
							atlist = (String)obj;
						// Type 11: a member renamed their group nickname. The text differs when
						// the sender is this user, and the cached group entry takes the new name.
						if (type == 11) {
							String content;
							if (group_to.contains(userAccount)) {
								content = "我修改群昵称为:" + body;
							} else {
								content = nickName + "修改群昵称为:" + body;
							}
							ChatHistoryData mText = SQLChatMessageDao.getInstance(IMservice.this).insertSysMessageHistory(message.getPacketID(), to, from, content, group_to,"");
							mText.setNickName(body);
							
							updateChatActivity(mText, 11);
							SQLChatMessageDao.getInstance(IMservice.this).updateChatListColumnValue(to, from, body,null,-1,-1,null,null);
							ArrayList<JYGroupInfo> rooms = EETOPINApplication.getInstance().getMyGroupList();
							for(JYGroupInfo room:rooms){
								if (from_simple.equals(room.getGroup_id())){
									room.setg_nick(body);
									break;
								}
							}
						} else if (type == 14) {
							// Types 14 and 12 are skipped when they are delayed offline group
							// deliveries, so old events do not replay. If this user is named in
							// the body, the room is left.
							if(!isGroup || XmppManager.getInstance().getDateOfflineMessage(paramPacket) == null){
								if(body.contains(userAccount)){
									xmppManager.leaveRoom(from);
								}
								String content = nickName + "被踢出该群!";
								ChatHistoryData mText = SQLChatMessageDao.getInstance(IMservice.this).insertSysMessageHistory(message.getPacketID(), to, from, content, group_to,nickName);
								updateChatActivity(mText, 14);
							}
						} else if (type == 12) {
							if(!isGroup || XmppManager.getInstance().getDateOfflineMessage(paramPacket) == null){
								// If this user is the leaver, the room is left without a notice;
								// otherwise a system line is stored and shown.
								if(group_to.contains(userAccount)){
									xmppManager.leaveRoom(from);
								}
								else{
									String content = body + "退出该群!";
									ChatHistoryData mText = SQLChatMessageDao.getInstance(IMservice.this)
											.insertSysMessageHistory(message.getPacketID(), to, from, content, group_to,body);
									updateChatActivity(mText, 12);
								}
							}
						} else if (type == 13) {
								// Type 13: a join notice, stored only when someone other than this
								// user joins.
								if(!group_to.contains(userAccount)){
									String content = body + "加入群聊!";
									ChatHistoryData mText = SQLChatMessageDao.getInstance(IMservice.this).insertSysMessageHistory(message.getPacketID(), to, from, content, group_to,body);
									updateChatActivity(mText, 13);
								}
						} else if (type == 15) {
							// Type 15 applies only to service groups whose body is "user" followed
							// by a global id. Any cached entry for the group is replaced with a
							// service room pointing at that id, and a chat list row is saved.
							if (XmppUtils.isServiceGroup(from_simple) && 
									body.startsWith("user")) {
								String to_global_id = body.substring("user".length());
								JYGroupInfo serviceroom = new JYGroupInfo(from_simple, "2", "", "", nickName, "", userLogo);
								serviceroom.setTo_global_id(to_global_id);
								ArrayList<JYGroupInfo> rooms = EETOPINApplication.getInstance().getMyGroupList();
								// Decrementing i after a removal keeps the loop from skipping the
								// element that shifts into the removed slot.
								for(int i=0; i<rooms.size(); i++){
									JYGroupInfo room = rooms.get(i);
									if (from_simple.equals(room.getGroup_id())){
										rooms.remove(i);
										i--;
									}
								}
								rooms.add(serviceroom);
								SQLChatMessageDao.getInstance(IMservice.this).saveGChatList(to,from, nickName,userLogo,"2",4,-1,to_global_id);
							}
						} else if (type < 10) {
							if(!from.equals(EETOPINApplication.getInstance().getCurrentChatPeer())){
								updateNewsCount(from);
							}
							if (type == 2) {
								// Voice bodies are comma separated with the remote file first; the
								// audio is downloaded and the body is rewritten with the local
								// path.
								String filepath = CommonUtils.downloadAudio(body.split(",")[0], null, false);
								body = XmppUtils.replaceAudioBody(filepath,body,1);
							}
							String pkgid = paramPacket.getPacketID();
							// A packet without an id gets a fresh one from a new Message, so the
							// stored record still has a key.
							if (TextUtils.isEmpty(pkgid)) {
								Message tmp = new Message();
								pkgid = tmp.getPacketID();
							}
							// Service groups without an explicit grouptype are treated as
							// grouptype 4.
							if(grouptype < 0 && isGroup && XmppUtils.isServiceGroup(from_simple))
								grouptype = 4;
								
							ChatHistoryData msgText = new ChatHistoryData();
							msgText.setPkgId(pkgid);
							msgText.setFromJid(to);
							msgText.setToJid(from);
							msgText.setGroupFrom(group_to);
							msgText.setChatType(type);
							msgText.setBody(body);
							msgText.setSendState(0);
							// msgType is 1 only for a group message whose sender part equals the
							// local to address; otherwise it is 2.
							msgText.setMsgType(isGroup && group_to.equals(to) ? 1 : 2);
							msgText.setSendTime(sendTime);
							msgText.setSaveTime(System.currentTimeMillis());
							msgText.setNickName(nickName);
							msgText.setAvatarPath(userLogo);
							msgText.setEntId(ent_id);
							msgText.setGrouptype(grouptype);
							msgText.setAtlist_globalid(atlist);
							// A copy of this user's own message, where the sender equals the own
							// account, gets a _copy suffix so it does not share a packet id with
							// the record of the sent message.
							if (userAccount.equals(from_simple))
								msgText.setPkgId(msgText.getPkgId() + "_copy");
							String room_name = "";
							if (isGroup){
								JYGroupInfo room = EETOPINApplication.getInstance().getGroupByGid(from);
								if(room != null)
									room_name = room.getg_nick();
								else 
									room_name = nickName;
							}
							// The chat list is touched only when the history insert succeeds, and
							// it shows a placeholder instead of the raw body for images (1) and
							// voice (2).
							boolean result = SQLChatMessageDao.getInstance(IMservice.this).insertMessageHistory(msgText);
							ChatHistoryData tmp = msgText.clone();
							if(result){
								if(tmp.getChatType() == 1)
									tmp.setBody("[图片]");
								else if(tmp.getChatType() == 2)
									tmp.setBody("[语音]");
								// A peer with no chat list row gets a new row; otherwise the row
								// is updated, with the nickname overwritten only outside service
								// groups.
								if (!SQLChatMessageDao.getInstance(IMservice.this).hasRecorded(tmp.getFromJid(), tmp.getToJid())) {
									SQLChatMessageDao.getInstance(IMservice.this).saveSayhiListMessage(tmp);
								} else {
									String tmpnick = null;
									if(grouptype != 4){
										if(isGroup)
											tmpnick = room_name;
										else
											tmpnick = nickName;
									}
									SQLChatMessageDao.getInstance(IMservice.this).updateChatListMessage(tmp, tmpnick);
								}
							}
							if(EETOPINApplication.notifyEnabled) {
								// Example: the default mode 3 sets both bits, so sound and
								// vibration are both on; mode 2 vibrates only.
								boolean isAudio = (EETOPINApplication.notifyMode&1) != 0;
								boolean isVibrate = (EETOPINApplication.notifyMode&2) != 0;
								
								// Delayed offline group messages still notify, but silently.
								if(isGroup && XmppManager.getInstance().getDateOfflineMessage(paramPacket) != null){
									isAudio = false;
									isVibrate = false;
								}
								
								Intent notificationIntent = new Intent(
										IMservice.this, ChatActivity.class);
								notificationIntent.putExtra("called_people", from);
								notificationIntent.putExtra("name", isGroup ? room_name
										: nickName);
								notificationIntent.putExtra("grouptype", grouptype);
								notificationIntent.putExtra("avatar_path", userLogo);
								PendingIntent contentIntent = PendingIntent
										.getActivity(IMservice.this, 0,
												notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
								NotificationCenter.getInstance(IMservice.this)
										.initNotification(R.drawable.ic_launcher,
												isAudio, isVibrate);
								String notifybody = tmp.getBody();
								boolean isat = false;
								// A mention of this user in atlist prefixes the text and flags the
								// notification as a mention.
								if(atlist.contains(userAccount)) {
									notifybody = "[有人@我]" + notifybody;
									isat = true;
								}
								String s = isGroup ? room_name : nickName;
								// For service groups, the title uses the name stored in the chat
								// list row when one exists.
								if(grouptype == 4) {
									ChatListData data = SQLChatMessageDao.getInstance(IMservice.this).getChatListMessage(to, from);
									if(data != null)
										s = data.getNickName();
								}
								NotificationCenter.getInstance(IMservice.this)
										.pushChatNotificaction("消息提醒", "message from " + s,
												notifybody, contentIntent, isat);
							}
							
							// The open chat screen is updated last, after storage and
							// notification.
							updateChatActivity(msgText, 0);
						}
					}
				}
			}
		}
    }
    
    @Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG, "shc onstart service id=" + startId);
		// Re-reads ids and notification settings and reloads cached groups on each start, while
		// the send queue is kept.
		initParams();
		XmppUtils.loadGroupInfoLocal(IMservice.this);
		super.onStart(intent, startId);
	}

    /**
     * Uses the from field set by the last processed message, so it matches the record only right
     * after processPacket assigns it; screens receive the record only if that peer's chat is open.
     */
    private void updateChatActivity(ChatHistoryData msgText, int type) {
		if (from.equals(EETOPINApplication.getInstance().getCurrentChatPeer())) {
			Intent updateIntent = new Intent("MERCHANT_CHAT_RECEIVEMESSAGE_BROADCAST_ACTION");
			updateIntent.putExtra("CHAT_MESSAGE", msgText);
			updateIntent.putExtra("type", type);
			sendBroadcast(updateIntent);
		}
	}
    
    /**
     * An error reply marks the message with that packet id as failed; errors without a packet id
     * are ignored.
     */
    public void praseError(Packet paramPacket) {
    	XMPPError err = paramPacket.getError();
    	String pkgid = paramPacket.getPacketID();
    	if(!TextUtils.isEmpty(pkgid)) {
			SQLChatMessageDao.getInstance(IMservice.this).updateMessageHistoryByMessage(pkgid, null, 1);
			sendResultBroadcast(pkgid, false);
			Log.d(TAG, "shc processPacket()---> error : "+err.toXML());
    	}
    }
    
    private String getMessageBody(String xml){
    	int start = xml.lastIndexOf("<body>");
    	int end = xml.lastIndexOf("</body>");
    	String message_text = xml.substring(start+"<body>".length(), end);
    	message = message_text;
    	return message_text;
    }
    
    /**
     * Handles two cases. An unavailable presence with status 307 for this user's own occupant JID
     * goes to bekicked with the reason, and a MUC extension that carries a destroy element means
     * the room was dissolved.
     */
    public void prasePresence(Packet paramPacket) {
    	Presence presence = (Presence) paramPacket;
        if (presence.getType() == Presence.Type.unavailable) {
        	MUCUser mucUser = xmppManager.getMUCUserExtension(presence);
            if (mucUser != null && 
            		mucUser.getStatus() != null && 
            		"307".equals(mucUser.getStatus().getCode())) {
            	String from = presence.getFrom();
            	// The own occupant JID is room JID/my_id, matching the nickname used when joining.
            	String myRoomJID = XmppUtils.getRoomJid(from) + "/" + my_id;
                if (presence.getFrom().equals(myRoomJID)) {
                	mListener.bekicked(XmppUtils.getRoomJid(from),mucUser.getItem().getReason());
                } 
                // Every status-307 presence returns here, including one about another member.
                return;
            }
        }
        
        MUCUser mucUser = xmppManager.getMUCUserExtension(paramPacket);
        if (mucUser != null) {
        	MUCUser.Destroy destroy = mucUser.getDestroy();
        	// 房间已被解散
            if (destroy != null) {
            	String from = paramPacket.getFrom();
        		String roomjid = XmppUtils.getRoomJid(from);
        		// Looked up before removeGroupInfo runs, so the toast can name the group.
        		String gnick = getRoomNick(roomjid);
        		XmppUtils.removeGroupInfo(roomjid, IMservice.this);
        		SQLChatMessageDao.getInstance(IMservice.this).insertSysMessageHistory(my_id+XmppManager.getInstance().getChatServer(), roomjid, "该群已被解散！");
        		// If a chat list row exists, it is updated with a dissolved notice and list
        		// screens are told to refresh.
        		if(SQLChatMessageDao.getInstance(IMservice.this).hasRecorded(my_id+XmppManager.getInstance().getChatServer(), roomjid)){
        			ChatHistoryData msgText = new ChatHistoryData();
        			msgText.setFromJid(my_id+XmppManager.getInstance().getChatServer());
        			msgText.setToJid(roomjid);
        			msgText.setBody("该群已被解散");
        			msgText.setSendTime(System.currentTimeMillis());
        			msgText.setSaveTime(System.currentTimeMillis());
        			SQLChatMessageDao.getInstance(IMservice.this).updateChatListMessage(msgText);
        			Intent broadCastIntent = new Intent("MERCHANT_CHAT_UPDATELIST_BROADCAST_ACTION");
        			sendBroadcast(broadCastIntent);
        		}
            	if(!TextUtils.isEmpty(EETOPINApplication.getInstance().getCurrentChatPeer())){
            		// The open chat screen is closed only when the sender contains its peer id.
            		if (from.contains(EETOPINApplication.getInstance().getCurrentChatPeer())){
            			Intent intent = new Intent("MERCHANT_CHAT_DESTROY_ROOM_ACTION");
            			sendBroadcast(intent);
            		}
            	}
            	showToast("您处的叽歪群"+gnick+"已被解散");
            	Log.d(TAG, "shc processPacket()---> destroy "+destroy.toXML());
            }
        }
    }
    
    /**
     * Unread counts live in one preference string of alternating peer and count, such as a,1,b,3.
     * A new peer is appended with 1, and an existing peer has its count incremented in place, so b
     * becomes b,4. Any parse failure clears the whole string and skips the badge.
     */
    public void updateNewsCount(String to) {
		String newcount = mSharedPreferences.getString("MSG_NEW_CHAT_COUNT", "");
		try {
			int start = newcount.indexOf(to + ",");
			if (start < 0) {
				if(newcount.length() <= 0)
					newcount += to + ",1";
				else
					newcount += ","+to + ",1";
			}
			else{
				// Skips past the peer and its comma to reach the count, which ends at the next
				// comma or at the end of the string for the last entry.
				String temp = newcount.substring(start + to.length() + 1);
				int end = temp.indexOf(",");
				if (end > 0) {
					temp = temp.substring(0, end);
				}
				int count = Integer.valueOf(temp);
				newcount = newcount.replace(to + ","
						+ count, to + ","
						+ String.valueOf(count + 1));
			}
			mSharedPreferences.putString("MSG_NEW_CHAT_COUNT",
					newcount);
		} catch (Exception et) {
			mSharedPreferences.putString("MSG_NEW_CHAT_COUNT", "");
			return;
		}
		// Reached only on success: sets the new-message flag and asks for the red badge.
		mSharedPreferences.putBoolean("JY_HAS_NEW_MSG", true);
		PublicBroadcast.sendRedPointBroadcast(IMservice.this, true);
	}

    /**
     * Sets exit before waiting, so a connect thread that has not yet reached its check skips
     * connecting. join blocks until the current attempt finishes, and only then is the manager
     * torn down and the receivers unregistered.
     */
    @Override
    public void onDestroy() {  //在onDestroy()中要作相应的清理工作。
    	super.onDestroy();
    	
        exit = true;
        if (connectThread != null && connectThread.isAlive()) {
            try {
                connectThread.join();
                connectThread = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }

        xmppManager.uninitXMPP();
        unregisterReceiver(imServiceReciver);//取消recevier注册
        unregisterReceiver(networkConnectionReceiver);
        Log.d(TAG, "IMservice"+"---onDestroy---->OK");
    }
    
    /**
     * Cancels any scheduled retry and starts a thread only when none is marked as running; if
     * starting fails, the flag is reset so that a later call can try again.
     */
    private void startConnectThread() {
    	try {
			mHandler.removeMessages(RECONNECT_XMPP);
			Log.d(TAG,"xmpp startConnectThread! connectThreadStarted=" + connectThreadStarted);
			if (!connectThreadStarted) {
				connectThreadStarted = true;
				connectThread = new Thread(connectXmppRun);
				connectThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			connectThreadStarted = false;
		}
	}
    
    /**
     * Marks the message failed, notifies screens and removes it from the queue without sending the
     * next one.
     */
    private void doSendFail(Message sendmsg){
    	SQLChatMessageDao.getInstance(IMservice.this).updateMessageHistoryByMessage(sendmsg.getPacketID(), null, 1);
		sendResultBroadcast(sendmsg.getPacketID(), false);
		if (sendMessageList != null && sendMessageList.size() > 0) {
			sendMessageList.remove(sendmsg);
		}
    }
    /**
     * For type 1 messages, the stored body is replaced with the body that was sent. The message
     * then leaves the queue, and the next queued message, if any, is sent.
     */
    private void doSendSuccess(Message sendmsg){
    	String updatebody = null;
		Map<String, Object> jpm = JivePropertiesManager
				.getProperties(sendmsg);
		if(jpm != null){
			int type = (Integer) jpm.get("type");
			if(type == 1)
				updatebody = sendmsg.getBody();
		}
		SQLChatMessageDao.getInstance(IMservice.this).updateMessageHistoryByMessage(sendmsg.getPacketID(), updatebody, 0);
		
    	sendResultBroadcast(sendmsg.getPacketID(), true);
    	if (sendMessageList != null && sendMessageList.size() > 0) {
			sendMessageList.remove(sendmsg);
			if(sendMessageList.size() > 0)
				xmppManager.sendChatMessage(sendMessageList.getFirst(), sendListener);
		}
    }
    
    /** 发送消息发送方的状态回调*/
	public XmppManager.SendMessageListener sendListener = new XmppManager.SendMessageListener() {

		// With no network the message fails at once. Otherwise it stays queued, retries reset and
		// a reconnect starts, and the login success later resends the queue head.
		@Override
		public void disconnected(Message sendmsg) {
			if (!checkIMConnected(true)) {
				doSendFail(sendmsg);
			}
			else{
				reconnect_count = 0;
				startConnectThread();
			}
		}

		@Override
		public void sendSuccessful(Message sendmsg) {
			doSendSuccess(sendmsg);
		}

		@Override
		public void sendFailed(Message sendmsg) {
			showToast(getString(R.string.chat_error_sendfail));
			doSendFail(sendmsg);
		}
	};
	
	/**
	 * Returns the cached nickname of the group whose id is the user part of the room JID, or the
	 * room JID itself when no group matches.
	 */
	private String getRoomNick(String roomjid){
		String nick = roomjid;
		ArrayList<JYGroupInfo> rooms = EETOPINApplication.getInstance().getMyGroupList();
		for (JYGroupInfo room : rooms) {
			if (XmppUtils.getUsername(roomjid).equals(room.getGroup_id())) {
				nick = room.getg_nick();
				break;
			}
		}
		return nick;
	}

	/**
	 * Binder handed to bound clients; it exposes the live connection and the last sender and
	 * message seen.
	 */
	public class MyBinder extends Binder {
		public XMPPConnection getXmppConnection() {
			return xmppManager.getXmppConnection();
		}

		public String getFrom() {
			return from;
		}

		public String getMessage() {
			return message;
		}
	}
	
	/** IM 监听器*/
	public interface IMListener {
		public void pingFailed();
		public void loginConflict();
		public void userJoined(String room, String participant);
		public void userLeft(String room, String participant);
		public void bekicked(String roomJid, String actor);
		public void beinvited(String roomJid, String to_nickname, String to_jid);
	}

	/**
	 * Connection-level callbacks from the manager; the join and leave events of other members are
	 * ignored.
	 */
	public IMListener mListener = new IMListener() {
		@Override
		public void pingFailed() {
			Log.d(TAG, "shc ping pingFailed!与服务器连接异常断开");
			((EETOPINApplication)getApplicationContext()).setIsOffline(false);
			// Reconnects only when no attempt is running and the device has a network; otherwise
			// the network receiver handles reconnecting later.
			if (!connectThreadStarted && CommonUtils.isNetworkConnected(IMservice.this))
			{
				xmppManager.disconnectXMPP();
				startConnectThread();
			}
		}

		@Override
		public void loginConflict() {
			// This local exit is the application's flag, not the service field. When it is set,
			// the user is logged out here and told the time of the conflict; otherwise screens get
			// a logout broadcast.
			boolean exit = EETOPINApplication.getInstance().getIsExit();
			if(exit){
				CommonUtils.logoutAndNavigate(IMservice.this, true, false);
				String message = getString(R.string.chat_error_login_conflict);
				String time = TimeUtils.FormatTimeFormMS(System.currentTimeMillis(),
						"HH:mm");
				// The conflict string is used as a format and filled with the current time as
				// HH:mm.
				message = String.format(message, time);
				showToast(message);
			}
			else{
				Intent intent = new Intent("MERCHANT_LOGOUT_BROADCAST_ACTION");
				sendBroadcast(intent);
			}
		}
		
		@Override
		public void userJoined(String room, String participant) {
		}

		@Override
		public void userLeft(String room, String participant) {
		}

		@Override
		public void bekicked(String roomjid, String participant) {
			String gnick = getRoomNick(roomjid);
			XmppUtils.removeGroupInfo(roomjid, IMservice.this);
			SQLChatMessageDao.getInstance(IMservice.this).insertSysMessageHistory(my_id+XmppManager.getInstance().getChatServer(), roomjid, "您被"+participant+"踢出群"+gnick);
			
        	if(!TextUtils.isEmpty(EETOPINApplication.getInstance().getCurrentChatPeer())){
        		if (roomjid.contains(EETOPINApplication.getInstance().getCurrentChatPeer())){
        			Intent intent = new Intent("MERCHANT_CHAT_DESTROY_ROOM_ACTION");
        			sendBroadcast(intent);
        		}
        	}
			showToast("您被"+participant+"踢出群 "+gnick);
		}

		@Override
		public void beinvited(String roomJid, String to_nickname, String to_jid) {
			// For an invited room, any cached entry with the same id is replaced by a new one
			// named to_nickname with this user's avatar, and a chat list row is created if none
			// exists.
			String myjid = my_id + XmppManager.getInstance().getChatServer();
			String my_head = mSharedPreferences.getString("avatar_path","");
			String roomid = XmppUtils.getUsername(roomJid);
			JYGroupInfo topicroom = new JYGroupInfo(roomid, "0","", "",
					to_nickname, "", my_head);
			ArrayList<JYGroupInfo> rooms = EETOPINApplication.getInstance().getMyGroupList();
			for(int i=0; i<rooms.size(); i++){
				JYGroupInfo room = rooms.get(i);
				if (roomid.equals(room.getGroup_id())){
					rooms.remove(i);
					i--;
				}
			}
			rooms.add(topicroom);
			if(!SQLChatMessageDao.getInstance(IMservice.this).hasRecorded(myjid, roomJid))
				SQLChatMessageDao.getInstance(IMservice.this).saveGChatList(myjid,roomJid, to_nickname,my_head, "0",0,-1,"");
		}

	};
	
	/**
	 * Runs a multipart upload on the image request queue. Both success and failure end in an
	 * upload-done broadcast, which the receiver pairs with the oldest pending media message.
	 */
	protected void uploadIMFile(int type, Object obj) {
		String global_user_id = mSharedPreferences.getString("global_user_id", "-1");
		String global_ent_id = mSharedPreferences.getString("global_ent_id", "-1");
		
		String url = AppConstants.apiBaseUrl + "public/uploadIMFile";
		HashMap<String, String> params = new HashMap<String, String>();
		params = HttpParams.getIMUploadParams(type, global_user_id, global_ent_id);
		HashMap<String, File> fileUploads = new HashMap<String, File>();
		// Type 1 uploads an image file and type 2 a voice file; any other type sends no file.
		if (type == 1) {
			ImageItem imageItem = (ImageItem) obj;
			fileUploads.put("file", new File(imageItem.imagePath));
		} else if (type == 2) {
			VoiceEntity voice = (VoiceEntity) obj;
			fileUploads.put("file", new File(voice.getFileName()));
		}
		RequestQueue mQueue = EETOPINApplication.getInstance().getImageRequestQueue();
		mQueue.add(new MultipartRequest(url, fileUploads, params,
		        new Response.Listener<String>() {
		            @Override
		            public void onResponse(String arg0) {
		            	String returnUrl = "";
		            	if (arg0 != null) {
			            	try {
			            		JSONObject jsonObj = EncryptedJsonParser.parseEncryptedJson(arg0);
			            		JSONStatus jsonStauts = ResponseParser.parseStatus(jsonObj);
			            		JSONObject obj = ResponseParser.getBizObject(jsonObj);
			            		// Only status code 0 yields a URL. A parse error or any other
			            		// status leaves it empty, which the receiver treats as a failed
			            		// send.
			            		if (jsonStauts.getStatus_code() == 0) {
				            		returnUrl = obj.optString("file_url");
				            		LogUtils.d(TAG, "上传图片返回的URL : " + returnUrl);
			            		}
			            	} catch (Exception e) {
			            		e.printStackTrace();
			            	}
		            	}
						Intent intent = new Intent("MERCHANT_CHAT_UPLOADDONE_BROADCAST_ACTION");
						intent.putExtra("UPLOAD_PHOTO_AUDIO_URL", returnUrl);
						sendBroadcast(intent);
		            }
		        },
		        new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError arg0) {
		                // The error path also reports through an empty URL, so the pending message
		                // is still consumed and marked failed.
		                Toast.makeText(IMservice.this, CommonUtils.getErrorMessage(arg0), Toast.LENGTH_SHORT).show();
		                Intent intent = new Intent("MERCHANT_CHAT_UPLOADDONE_BROADCAST_ACTION");
		                intent.putExtra("UPLOAD_PHOTO_AUDIO_URL", "");
		                sendBroadcast(intent);
		            }
		        }
		));
	}
}
