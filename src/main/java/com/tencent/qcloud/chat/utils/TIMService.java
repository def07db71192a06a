package com.tencent.qcloud.chat.utils;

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
import android.support.v4.app.w;
import android.widget.Toast;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.ChatDetailActivity;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.activity.PayDetailActivity;
import com.cn.tc.client.eetopin_merchant.g.a;
import com.cn.tc.client.eetopin_merchant.utils.k;
import com.cn.tc.client.eetopin_merchant.utils.t;
import com.cn.tc.client.eetopin_merchant.utils.v;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserStatusListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * 后台消息
 *
 */
public class TIMService extends Service implements TIMMessageListener, TIMUserStatusListener {
	private final int NOTIFY_ID_CHAT = 990;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		TIMManager.getInstance().addMessageListener(this);
		TCIMUtils.getInstance().initListener(this, this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		k.c("", "tcim onStartCommand");
		retrycount = 1;
		loginIM();
		return START_STICKY;
	}

	private void loginIM() {
		a pre = a.a(this);
		String identifier = pre.a("userId", "");
		String usersig = pre.a("USER_SIG", "");
		TCIMUtils.getInstance().login(identifier, usersig, new TIMCallBack() {
			@Override
			public void onSuccess() {
				k.c("", "tcim login success");
				TCIMUtils.getInstance().setPush();// 注册离线推送
				sendBroadcast(new Intent("CHAT_BROADCAST_ACTION_IMLOGINSUCCESS_MER"));
			}

			@Override
			public void onError(int code, String desc) {
				k.c("", "tcim login fail "+desc);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loginIM();
					}
				}, 1000*retrycount++);
			}
		});
	}
	private int retrycount = 1;
	//被其他终端踢下线
	@Override
	public void onForceOffline() {
		k.c("", "tcim force offline");
		exit();
	}

	@Override
	public void onUserSigExpired() {
		//票据过期
		exit();
	}
	private void exit(){
		if(Foreground.get().isForeground()) {
			v.a(TIMService.this, true, true);
			showToast(String.format(getString(R.string.chat_error_login_conflict), t.a(System.currentTimeMillis(), "HH:mm")));
		} else {
			v.a(TIMService.this, true, false);
		}
	}
	private Toast mToast;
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
					if(mToast == null || !mToast.getView().isShown()) {
						mToast = Toast.makeText(TIMService.this, text, Toast.LENGTH_SHORT);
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
		String my_id = a.a(this).a("userId", "");
		ChatLatestItem chatLatestItem = null;
		boolean isAlive = false;
		TIMMessage timMessage = null;
		for(int i=0; i<timMessages.size(); ++i) {
			TIMMessage msg = timMessages.get(i);
			if (msg != null) {
				//判断消息是否已存在
				if(my_id.equals(msg.getSender())){
					k.c("", "tcim sender is my_id");
					continue;
				}
				if(SQLChatMessageItemDao.getInstance(this).isChatHistoryExist(msg.getMsgId())){
					continue;
				}
				BaseMessage baseMessage = MessageFactory.getMessage(msg);
				if(baseMessage != null) {
					k.c("", "tcim receive message bodytext:" + baseMessage.getBodyText() + ", custom:" + baseMessage.getCustomElem());
					if (baseMessage instanceof CustomMessage) {
						doReceiveCustomMessage(baseMessage);
					} else {
						isAlive = v.e(this);
						if (!isAlive) {
							return true;
						}
						chatLatestItem = doReceiveMessage(baseMessage);
						timMessage = msg;
					}
				}
			}
		}
		if(chatLatestItem != null && timMessage!=null && (timMessage.getConversation().getType() == TIMConversationType.Group || timMessage.getConversation().getType() == TIMConversationType.C2C) && !timMessage.isSelf()) {
			if(Foreground.get().isForeground()){
				if(!timMessage.getSender().equals(EETOPINApplication.a().g()))
				playBeepSoundAndVibrate();
			}else{
				PushNotify_Chat(chatLatestItem);
			}
		}

		return false;
	}
	private final long VIBRATE_DURATION = 200L;
	private void playBeepSoundAndVibrate() {
			if(EETOPINApplication.e){
				boolean playSound = (EETOPINApplication.f&0x01) != 0;
				boolean vibrate = (EETOPINApplication.f&0x02) != 0;
				if(playSound) doplayring();
				if (vibrate) {
					Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(VIBRATE_DURATION);
				}
			}
	}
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
		return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
	private PendingIntent getPendingPayIntent(JSONObject obj){
		Intent intent=new Intent(this,PayDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return PendingIntent.getActivity(this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

	}
	private void PushNotify_Chat(ChatLatestItem item){
		if(EETOPINApplication.e){
			boolean playSound = (EETOPINApplication.f&0x01) != 0;
			boolean vibrate = (EETOPINApplication.f&0x02) != 0;
			String name = item.getTo_name();
			String body = item.getBody();

			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			w.d mBuilder = new w.d(this);
			PendingIntent pi = getPendingChatIntent(item);
			mBuilder.a(name);
			mBuilder.b(body);
			mBuilder.a(pi);
			mBuilder.c(name + ": " + body);
			mBuilder.a(System.currentTimeMillis());
			mBuilder.a(R.drawable.icon_small);
			if(playSound){
				mBuilder.b(Notification.DEFAULT_SOUND);
			}
			if(vibrate){
				mBuilder.b(Notification.DEFAULT_VIBRATE);
			}
			//两者+light
			if(vibrate && playSound){
				mBuilder.b(Notification.DEFAULT_ALL);
			}
			Notification notification = mBuilder.a();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			//小米推送信息
			if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
				try {
					int allNewMsgCount = a.a("PREF_NAME_IM_NEW_COUNT", this).a("IM_ALL_COUNT", 0);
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
		boolean playSound = (EETOPINApplication.f&0x01) != 0;
		boolean vibrate = (EETOPINApplication.f&0x02) != 0;
		int flag = vibrate&&playSound?-1:vibrate?Notification.DEFAULT_VIBRATE:playSound?Notification.DEFAULT_SOUND:-1;
		String body =  "\u6536\u6b3e"+obj.optString("amt")+"\u5143";

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		w.d mBuilder = new w.d(this);
		PendingIntent pi=getPendingPayIntent(obj);
		mBuilder.a("\u8304\u5b50\u5361");
		mBuilder.b(body);
		mBuilder.a(pi);
		mBuilder.c("\u8304\u5b50\u5361" + ": " + body);
		mBuilder.a(System.currentTimeMillis());
		mBuilder.b(flag);
		mBuilder.a(R.drawable.icon_small);

		Notification notification = mBuilder.a();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		nm.notify(2, notification);
	}
	private ChatLatestItem doReceiveMessage(BaseMessage message) {
		message.saveToFile();
		String my_id = a.a(this).a("userId", "");
		String from_id = message.getTIMMessage().getSender();
		ChatMessageItem chatMessageItem = TCIMUtils.getInstance().packageMessage(message, false, my_id, from_id);
		ChatLatestItem chatLatestItem = TCIMUtils.getInstance().doInsertDB(this, chatMessageItem, null);
		sendBroadcast(new Intent("CHAT_BROADCAST_ACTION_UPDATELIST_MER"));
		if(!from_id.equals(EETOPINApplication.a().g())){
			TCIMUtils.getInstance().updateChatNewCountByToid(this, from_id, 1);
		}
		return chatLatestItem;
	}

	private void doReceiveCustomMessage(BaseMessage message) {
		int action = ((CustomMessage) message).getAction();
		switch (action){
			case 20:// 收款结果
				doPayResult(message);
				break;
		}
	}
	private void playSound(String amt){
		com.cn.tc.client.eetopin_merchant.h.a.a(this).a("\u6536\u6b3e\u6210\u529f:"+amt+"\u5143");
	}
	private void doPayResult(BaseMessage message){
		JSONObject obj=((CustomMessage) message).getDescription();
		if(obj!=null){
			PushNotify_Pay(obj);
			if(EETOPINApplication.g)
			playSound(obj.optString("amt"));
		}
	}
}
