/*
 * Runs in the background to keep the merchant account signed in to the chat service and to turn
 * incoming messages into stored chat entries, alerts and payment notices. onCreate registers this
 * service as a listener on both chat clients, and onStartCommand then starts a login that retries
 * with a growing delay on failure. Ordinary messages are saved through doReceiveMessage, and the
 * last one in a batch decides between a sound/vibration alert and a system notification. Custom
 * messages with action 20 go to doPayResult, which posts a payment notification and may speak the
 * amount. A forced logout or an expired signature logs the user out through exit.
 */
package com.im;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.ChatDetailActivity;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.activity.PayDetailActivity;
import com.cn.tc.client.eetopin_merchant.dao.ChatMessageDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatLatestItem;
import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.NotificationHelper;
import com.cn.tc.client.eetopin_merchant.utils.TimeFormatter;
import com.cn.tc.client.eetopin_merchant.voice.BaiduTTSUtils;
import com.im.message.BaseChatMessage;
import com.im.message.ChatMessageHelper;
import com.im.tim.TimBaseMessage;
import com.im.tim.TimCustomMessage;
import com.im.tim.TimManager;
import com.im.tim.TimMessageFactory;
import com.im.wildfire.CustomMessage;
import com.im.wildfire.ImClient;
import com.im.wildfire.MessageFactory;
import com.im.wildfire.WildfireMessage;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserStatusListener;

import androidx.core.app.NotificationCompat;

import cn.wildfirechat.remote.OnReceiveMessageListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * 后台消息
 *
 */
public class IService extends Service implements TIMMessageListener, TIMUserStatusListener, OnReceiveMessageListener {
	/**
	 * One fixed id, so each new chat notification replaces the previous one instead of stacking.
	 */
	private final int NOTIFY_ID_CHAT = 990;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Listeners are registered for both clients, so messages are handled whichever backend
		// imType selects.
		TimManager.getInstance().addMessageListener(this);
		TimManager.getInstance().setUserConfig(this, this);
		ImClient.getInstance().addReceiveListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogger.logDebug("", "tcim onStartCommand");
		// A fresh start resets the backoff, so the first retry after a new start waits 1 second
		// again.
		retrycount = 1;
		loginIM();
		// START_STICKY asks the system to recreate the service after it is killed, which runs
		// loginIM again.
		return START_STICKY;
	}

	private void loginIM() {
		SharedPrefs pre = SharedPrefs.getInstance(this);
		String identifier = pre.getString("userId", "");
		String usersig = pre.getString("USER_SIG", "");
		// Without a stored user id and signature there is nothing to log in with, so no retry is
		// scheduled either.
		if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(usersig)) {
			return;
		}
		TIMCallBack callBack = new TIMCallBack() {
			@Override
			public void onSuccess() {
				AppLogger.logDebug("", "tcim login success");
				if (AppConstants.imType == 1) {
					TimManager.getInstance().enableOfflinePush();// 注册离线推送
				}
				sendBroadcast(new Intent("CHAT_BROADCAST_ACTION_IMLOGINSUCCESS"));
			}

			@Override
			public void onError(int code, String desc) {
				AppLogger.logDebug("", "tcim login fail "+desc);
				// The no-argument Handler binds to the calling thread's Looper, so onError must
				// arrive on a thread that has one.
				Handler handler = new Handler();
				// Each failure waits 1000 ms times retrycount and then increments it, giving
				// delays of 1 s, 2 s, 3 s and so on until a login succeeds.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loginIM();
					}
				}, 1000*retrycount++);
			}
		};
		// imType 1 logs in through TimManager; any other value connects through ImClient with the
		// same callback.
		if (AppConstants.imType == 1) {
			TimManager.getInstance().login(identifier, usersig, callBack);
		} else {
			ImClient.getInstance().connect(identifier, usersig, callBack);
		}
	}
	/**
	 * Backoff multiplier shared by all retries of loginIM.
	 */
	private int retrycount = 1;
	//被其他终端踢下线
	@Override
	public void onForceOffline() {
		AppLogger.logDebug("", "tcim force offline");
		exit();
	}

	@Override
	public void onUserSigExpired() {
		//票据过期
		exit();
	}
	private void exit(){
		// When activeCount is above zero, the logout navigates in the foreground and a toast shows
		// the conflict text with the current time as HH:mm; otherwise it logs out without that.
		if(EETOPINApplication.activeCount > 0) {
			CommonUtils.logoutAndNavigate(IService.this, true, true);
			showToast(String.format(getString(R.string.chat_error_login_conflict), TimeFormatter.formatTime(System.currentTimeMillis(), "HH:mm")));
		} else {
			CommonUtils.logoutAndNavigate(IService.this, true, false);
		}
	}
	private Toast mToast;
	/**
	 * Listener callbacks may not run on the main thread, so the toast text is posted to the
	 * main-looper handler below.
	 */
	private void showToast(String text) {
		Message msg = mHandler.obtainMessage();
		msg.what = SHOW_TOAST;
		msg.obj = text;
		mHandler.sendMessage(msg);
	}

	private final int SHOW_TOAST = 1;
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case SHOW_TOAST:
					String text = (String)msg.obj;
					// A toast that is still on screen gets its text replaced instead of a second
					// toast being queued.
					if(mToast == null || !mToast.getView().isShown()) {
						mToast = Toast.makeText(IService.this, text, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(text);
					}
					mToast.show();
				break;
			}
		}
	};

	//收到消息
	@Override
	public boolean onNewMessages(List<TIMMessage> timMessages) {
		// Messages from the current user and ids the DAO already holds are skipped. Custom
		// messages are handled at once, while for ordinary ones only the last stored item and its
		// TIMMessage are kept to decide on a single alert.
		String my_id = SharedPrefs.getInstance(this).getString("userId", "");
		ChatLatestItem chatLatestItem = null;
		boolean isAlive = false;
		TIMMessage timMessage = null;
		for(int i=0; i<timMessages.size(); ++i) {
			TIMMessage msg = timMessages.get(i);
			if (msg != null) {
				//判断消息是否已存在
				if(my_id.equals(msg.getSender())){
					AppLogger.logDebug("", "tcim sender is my_id");
					continue;
				}
				if(ChatMessageDao.getInstance(this).exists(msg.getMsgId())){
					continue;
				}
				TimBaseMessage baseMessage = TimMessageFactory.fromTimMessage(msg);
				if(baseMessage != null) {
					AppLogger.logDebug("", "tcim receive message bodytext:" + baseMessage.getTextContent() + ", custom:" + baseMessage.getCustomJson());
					if (baseMessage instanceof TimCustomMessage) {
						doReceiveCustomMessage(baseMessage);
					} else {
						// With no logged-in user id, the method returns at the first ordinary
						// message and drops the rest of the batch unprocessed.
						isAlive = !TextUtils.isEmpty(my_id);
						if (!isAlive) {
							return true;
						}
						chatLatestItem = doReceiveMessage(baseMessage, msg.getSender());
						timMessage = msg;
					}
				}
			}
		}
		// An alert only goes out for group or one-to-one conversations and never for the user's
		// own message. With activeCount above zero, only a sound or vibration plays, and not when
		// the sender is the peer currently open; otherwise a notification is posted.
		if(chatLatestItem != null && timMessage!=null && (timMessage.getConversation().getType() == TIMConversationType.Group || timMessage.getConversation().getType() == TIMConversationType.C2C) && !timMessage.isSelf()) {
			if(EETOPINApplication.activeCount > 0){
				if(!timMessage.getSender().equals(EETOPINApplication.getInstance().getCurrentChatPeer()))
				playBeepSoundAndVibrate();
			}else{
				PushNotify_Chat(chatLatestItem);
			}
		}

		return false;
	}

	//收到野火消息
	@Override
	public void onReceiveMessage(List<cn.wildfirechat.message.Message> messages, boolean hasMore) {
		// Follows the same flow for the second client. Duplicates are detected by messageUid
		// turned into a string, and there is no conversation-type filter before alerting.
		String my_id = SharedPrefs.getInstance(this).getString("userId", "");
		ChatLatestItem chatLatestItem = null;
		String sender = null;
		for (cn.wildfirechat.message.Message msg : messages) {
			if (my_id.equals(msg.sender) || ChatMessageDao.getInstance(this).exists("" + msg.messageUid)) {
				continue;
			}
			WildfireMessage baseMessage = MessageFactory.fromMessage(msg);
			if (baseMessage instanceof CustomMessage) {
				// Only custom action 20 is acted on; other custom actions are ignored.
				if (((CustomMessage) baseMessage).getAction() == 20) doPayResult(((CustomMessage) baseMessage).getDescription());
			} else if (baseMessage != null && !TextUtils.isEmpty(my_id)) {
				chatLatestItem = doReceiveMessage(baseMessage, msg.sender);
				sender = msg.sender;
			}
		}
		// sender is non-null here, because it is set in the same step that sets chatLatestItem.
		if (chatLatestItem != null) {
			if (EETOPINApplication.activeCount > 0) {
				if (!sender.equals(EETOPINApplication.getInstance().getCurrentChatPeer()))
				playBeepSoundAndVibrate();
			} else {
				PushNotify_Chat(chatLatestItem);
			}
		}
	}
	private final long VIBRATE_DURATION = 200L;
	private void playBeepSoundAndVibrate() {
			if(EETOPINApplication.notifyEnabled){
				// notifyMode is a bit set: bit 0 means sound and bit 1 means vibrate, so mode 3
				// does both and mode 2 only vibrates for 200 ms.
				boolean playSound = (EETOPINApplication.notifyMode&0x01) != 0;
				boolean vibrate = (EETOPINApplication.notifyMode&0x02) != 0;
				if(playSound) doplayring();
				if (vibrate) {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(VIBRATE_DURATION);
				}
			}
	}
	/**
	 * Plays the default notification ringtone on the notification stream. If that tone reports it
	 * is already playing, it is stopped instead.
	 */
	private void doplayring()
	{
		Uri soundUri = null;
		if(soundUri == null)
			soundUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_NOTIFICATION);
		Ringtone ringtone = null;
		if(soundUri != null && ringtone == null) {
			ringtone = RingtoneManager.getRingtone(getApplicationContext(), soundUri);
			ringtone.setStreamType( AudioManager.STREAM_NOTIFICATION );
		}
		if(ringtone != null) {
			if(ringtone.isPlaying()) {
				ringtone.stop();
			}else{
				ringtone.play();
			}
		}
	}
	private PendingIntent getPendingChatIntent(ChatLatestItem item) {
		Intent intent = new Intent(this, ChatDetailActivity.class);
		intent.putExtra("to_id", item.getTo_id());
		intent.putExtra("to_name", item.getTo_name());
		intent.putExtra("to_head_url", item.getTo_head_avater());
		intent.putExtra("chat_type", item.getChat_type());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its extras always
		// point to the newest chat.
		return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	private PendingIntent getPendingPayIntent(JSONObject obj){
		Intent intent=new Intent(this,PayDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The payment JSON is not put into the intent, so the detail screen opens without it.
		return PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

	}
	/**
	 * Builds one notification for the newest chat item, titled with the peer name, with its body
	 * text as content and ticker.
	 */
	private void PushNotify_Chat(ChatLatestItem item){
		if(EETOPINApplication.notifyEnabled){
			boolean playSound = (EETOPINApplication.notifyMode&0x01) != 0;
			boolean vibrate = (EETOPINApplication.notifyMode&0x02) != 0;
			String name = item.getTo_name();
			String body = item.getBody();

			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			NotificationCompat.Builder mBuilder = NotificationHelper.getInstance(this).createNotificationBuilder();
			PendingIntent pi = getPendingChatIntent(item);
			mBuilder.setContentTitle(name);
			mBuilder.setContentText(body);
			mBuilder.setContentIntent(pi);
			mBuilder.setTicker(name + ": " + body);
			mBuilder.setWhen(System.currentTimeMillis());
			mBuilder.setSmallIcon(R.drawable.icon_small);
			// setDefaults replaces rather than adds flags, so with both bits set the last call
			// switches to DEFAULT_ALL; with mode 1 only DEFAULT_SOUND remains.
			if(playSound){
				mBuilder.setDefaults(Notification.DEFAULT_SOUND);
			}
			if(vibrate){
				mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
			//两者+light
			if(vibrate && playSound){
				mBuilder.setDefaults(Notification.DEFAULT_ALL);
			}
			Notification notification = mBuilder.build();
			// FLAG_AUTO_CANCEL removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			//小米推送信息
			if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
				// On devices whose manufacturer matches this name, reflection sets the badge count
				// to IM_ALL_COUNT; any failure is only printed and the notification is still
				// posted.
				try {
					int allNewMsgCount = SharedPrefs.getInstance("PREF_NAME_IM_NEW_COUNT", this).getInt("IM_ALL_COUNT", 0);
					Field field = notification.getClass().getDeclaredField("extraNotification");
					Object extraNotification = field.get(notification);
					Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
					method.invoke(extraNotification, allNewMsgCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			nm.notify(NOTIFY_ID_CHAT, notification);
		}
	}
	private void PushNotify_Pay(JSONObject obj) {
		boolean playSound = (EETOPINApplication.notifyMode&0x01) != 0;
		boolean vibrate = (EETOPINApplication.notifyMode&0x02) != 0;
		// A flag of -1 sets every default bit, as DEFAULT_ALL does; with neither bit set no
		// defaults are used. Unlike chat, this path ignores notifyEnabled.
		int flag = vibrate&&playSound?-1:vibrate?Notification.DEFAULT_VIBRATE:playSound?Notification.DEFAULT_SOUND:0;
		String body =  "\u6536\u6b3e"+obj.optString("amt")+"\u5143";

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = NotificationHelper.getInstance(this).createNotificationBuilder();
		PendingIntent pi=getPendingPayIntent(obj);
		mBuilder.setContentTitle("\u8304\u5b50\u5361");
		mBuilder.setContentText(body);
		mBuilder.setContentIntent(pi);
		mBuilder.setTicker("\u8304\u5b50\u5361" + ": " + body);
		mBuilder.setWhen(System.currentTimeMillis());
		mBuilder.setDefaults(flag);
		mBuilder.setSmallIcon(R.drawable.icon_small);

		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Id 2 differs from the chat id, so a payment notice replaces the previous payment notice
		// only.
		nm.notify(2, notification);
	}
	private ChatLatestItem doReceiveMessage(BaseChatMessage message, String from_id) {
		// Media is requested before the item is saved, and the saved result becomes the
		// latest-chat entry used for alerts.
		message.downloadMedia();
		String my_id = SharedPrefs.getInstance(this).getString("userId", "");
		ChatMessageItem chatMessageItem = message.toChatMessageItem(false, my_id, from_id);
		ChatLatestItem chatLatestItem = ChatMessageHelper.saveMessage(this, chatMessageItem, null);
		sendBroadcast(new Intent("CHAT_BROADCAST_ACTION_UPDATELIST"));
		// No unread count is added while this sender's chat is the one open.
		if(!from_id.equals(EETOPINApplication.getInstance().getCurrentChatPeer())){
			ChatMessageHelper.addUnread(this, from_id, 1);
		}
		return chatLatestItem;
	}

	private void doReceiveCustomMessage(TimBaseMessage message) {
		int action = ((TimCustomMessage) message).getAction();
		// Only action 20 is handled; other actions fall through without effect.
		switch (action){
			case 20:// 收款结果
				doPayResult(((TimCustomMessage) message).getDescription());
				break;
		}
	}
	private void speakPayAmount(String amt){
		BaiduTTSUtils.getInstance(this).speak("\u6536\u6b3e\u6210\u529f:"+amt+"\u5143");
	}
	private void doPayResult(JSONObject obj){
		// A null description is ignored. Otherwise the notification is always posted, and speech
		// follows only when paySoundEnabled is set.
		if(obj!=null){
			PushNotify_Pay(obj);
			if(EETOPINApplication.paySoundEnabled)
			speakPayAmount(obj.optString("amt"));
		}
	}
}
