/*
 * Wraps a Context to post notifications through one channel, which it registers with
 * NotificationManager on Android 8.0 and later. showNotification posts a tappable message whose
 * sound and vibration follow EETOPINApplication.notifyMode. buildProgressNotification and
 * createNotificationBuilder return builders that the caller posts or updates with postNotification
 * under a chosen id and later removes with cancelNotification. The NotificationManager is looked
 * up once and cached in a field.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;

/**
 * android是通过channel来控制每一条消息通道的开关。 解决8.0
 */
public class NotificationHelper extends ContextWrapper {

    private final String channelId = "IM";
    private final String channelName = "消息通知";
    private final String channelDescription = "this is default channel!";
    private NotificationManager notificationManager;
    private final long[] vibratePattern = {0, 500, 1000, 1500 };
    private static NotificationHelper instance = null;

    /**
     * A lazily created singleton with no locking. The Context from the first call is kept for all
     * later calls. The public constructor can still make separate instances, and each one
     * registers the channel again.
     */
    public static NotificationHelper getInstance(Context base)
    {
        if (instance == null)
        {
            instance = new NotificationHelper(base);
        }
        return instance;
    }

    public NotificationHelper(Context base) {
        super(base);

        // Channels exist only from API 26. Older releases take priority, sound and vibration from
        // each builder instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel() {
        // Once a channel with this id exists on a device, creating it again can update its name
        // and description but not its importance, lights or vibration. Changes to those settings
        // reach only new installs or a new channel id.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.canBypassDnd();
        notificationChannel.enableLights(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        notificationChannel.setLightColor(Color.RED);
        // 是否在桌面图标上显示此渠道的角标
        notificationChannel.canShowBadge();
        // 是否允许震动
        notificationChannel.enableVibration(true);
        notificationChannel.getAudioAttributes();
        notificationChannel.getGroup();
        notificationChannel.setBypassDnd(true);
        // 震动的模式
        notificationChannel.setVibrationPattern(new long[]{100, 100, 200});
        // 是否会有灯光
        notificationChannel.shouldShowLights();

        getNotificationManager().createNotificationChannel(notificationChannel);

    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public void showNotification(int varId, String varTitle, String msgContent, String acticonContent, PendingIntent pendingIntent){
        NotificationCompat.Builder varBuilder = buildNotification(varTitle, msgContent, acticonContent, pendingIntent);
        getNotificationManager().notify(varId, varBuilder.build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    public NotificationCompat.Builder createNotificationBuilder() {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        return builder;
    }

    /**
     * On API 26 and later the channel's settings govern sound and vibration, so the setVibrate,
     * setSound and setDefaults calls below take effect only on older releases.
     */
    private NotificationCompat.Builder buildNotification(String title, String content, String ticker, PendingIntent mPendingIntent){
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setContentIntent(mPendingIntent);
        builder.setSmallIcon(R.drawable.icon_small);
        //点击后自动取消通知
        builder.setAutoCancel(true);
        builder.setTicker(ticker);
        // The pattern alternates off and on durations in milliseconds, starting with the off
        // delay: no wait, 500 on, 1000 off, 1500 on.
        builder.setVibrate(vibratePattern);
        //设置通知声音
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        // notifyMode is used as bit flags: bit 1 means sound and bit 2 means vibrate. Each
        // setDefaults call replaces the previous value, so both bits are needed to get
        // DEFAULT_ALL.
        boolean isJust_Sound = (EETOPINApplication.notifyMode & 1) != 0;
        boolean isJust_Vibrate = (EETOPINApplication.notifyMode & 2) != 0;
        if(isJust_Sound){
            builder.setDefaults(Notification.DEFAULT_SOUND);//设置通知声音
        }
        if(isJust_Vibrate){
            builder.setDefaults(Notification.DEFAULT_VIBRATE);//设置震动,需要震动权限
        }
        // Example: notifyMode 3 sets DEFAULT_SOUND, replaces it with DEFAULT_VIBRATE, and ends on
        // DEFAULT_ALL. notifyMode 0 never calls setDefaults, which leaves the explicit vibration
        // pattern and default-sound URI set above.
        if (isJust_Vibrate && isJust_Sound) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        return builder;
    }

    public void cancelNotification(int id)
    {
        getNotificationManager().cancel(id);
    }

    /**
     * Posting again with an id already on screen replaces that notification, which lets repeated
     * progress builders update one entry.
     */
    public void postNotification(NotificationCompat.Builder builder, int id){
        if(builder == null){
            return;
        }
        getNotificationManager().notify(id, builder.build());
    }

    public NotificationCompat.Builder buildProgressNotification(String title, String content, int progress )
    {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), channelId);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.icon_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_small));
        // Only values strictly between 0 and 100 show a bar. 0, 100 and anything outside that
        // range clear the bar and replace the text with a fixed completion message, so a download
        // reported at 0 already reads as finished. Example: 45 shows a bar at 45 of 100.
        if (progress > 0 && progress < 100)
        {
            builder.setProgress(100, progress, false);
        }
        else
        {
            builder.setProgress(0, 0, false);
            builder.setContentText("下载完成");
        }
        builder.setAutoCancel(true);
        builder.setVibrate(null); //不震动
        builder.setOnlyAlertOnce(true);//设置只alert一次
        builder.setTicker(getString(R.string.app_name) + "下载中...");
        builder.setWhen(System.currentTimeMillis());
        return builder;
    }
}
