package com.im.tim;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.im.message.SendCallback;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;

import java.util.List;

public class TimManager {
    private static TimManager instance;

    public static TimManager getInstance() {
        if (instance == null) {
            instance = new TimManager();
        }
        return instance;
    }

    public void init(Context context) {
        TIMSdkConfig config = new TIMSdkConfig(AppConstants.timSdkAppId)
                .setAccoutType(AppConstants.timAccountType)
                .enableCrashReport(AppConstants.isDebug)
                .enableLogPrint(AppConstants.isDebug).setLogLevel
                        (TIMLogLevel.DEBUG);
        boolean result = TIMManager.getInstance().init(context, config);

        AppLogger.logDebug("", "loginim result=" + result);
    }

    public void addMessageListener(TIMMessageListener timMessageListener) {
        TIMManager.getInstance().addMessageListener(timMessageListener);
    }

    public void removeMessageListener(TIMMessageListener timMessageListener) {
        TIMManager.getInstance().removeMessageListener(timMessageListener);
    }

    public void setUserConfig(Context context, TIMUserStatusListener timUserStatusListener) {
        //初始化config对象
        TIMUserConfig userConfig = new TIMUserConfig()
                .setUserStatusListener(timUserStatusListener)
                //设置连接状态事件监听器
                .setConnectionListener(new TIMConnListener() {
                    @Override
                    public void onConnected() {
                        Log.i("tcim", "onConnected");
                    }

                    @Override
                    public void onDisconnected(int code, String desc) {
                        Log.i("tcim", "onDisconnected");
                    }

                    @Override
                    public void onWifiNeedAuth(String name) {
                        Log.i("tcim", "tcim onWifiNeedAuth");
                    }
                })
                        //设置群组资料更新通知
                .setGroupEventListener(new TIMGroupEventListener() {
                    @Override
                    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
                        Log.i("tcim", "tcim onGroupTipsEvent, type: " + elem.getTipsType());
                    }
                })
                        //设置会话刷新监听器
                .setRefreshListener(new TIMRefreshListener() {
                    @Override
                    public void onRefresh() {
                        Log.i("tcim", "tcim onRefresh");
                    }

                    @Override
                    public void onRefreshConversation(List<TIMConversation> conversations) {
                        Log.i("tcim", "tcim onRefreshConversation, conversation size: " + conversations.size());
                    }
                });

        TIMUserConfigMsgExt ext = new TIMUserConfigMsgExt(userConfig)
                .enableStorage(false).enableRecentContact(false)
                .enableRecentContactNotify(false).enableReadReceipt
                (false);

        //将用户配置与通讯管理器进行绑定
        TIMManager.getInstance().setUserConfig(ext);
    }

    public void enableOfflinePush() {
        //设置IMSDK离线推送配置
        TIMOfflinePushSettings config = new TIMOfflinePushSettings();
        //开启离线推送
        config.setEnabled(true);
        TIMManager.getInstance().setOfflinePushSettings(config);
    }

    public void login(String identifier, String userSig, TIMCallBack timCallBack) {
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            return;
        }

        if (!TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            return;
        }
        TIMManager.getInstance().login(identifier, userSig, timCallBack);
    }

    public void logout(TIMCallBack timCallBack) {
        TIMManager.getInstance().logout(timCallBack);
    }

    public TIMConversationType getConversationType(boolean isSingleChat) {
        if (isSingleChat) {
            return TIMConversationType.C2C;
        }

        return TIMConversationType.Group;
    }

    /**
     * 构造离线推送
     */
    public void applyOfflinePush(final TimBaseMessage message) {
        //构建消息离线推送配置对象
        TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
        switch (message.getMessageType()) {
            case 1:
                // 图片消息
                //设置离线推送文字内容
                settings.setDescr(message.getSummary());
                //是否将消息设置为离线推送消息
                settings.setEnabled(true);
                break;
            case 2:
                //设置离线推送文字内容
                settings.setDescr(message.getSummary());
                //是否将消息设置为离线推送消息
                settings.setEnabled(true);
                break;
            case 10:
                // 自定义消息
                settings.setEnabled(false);
                break;
            default:
                break;
        }
        //收消息的用户关闭应用之后，可以通过IM后台收到离线推送，拿到自定义字段
        settings.setExt(
                message.getCustomJson().toString().getBytes());

        //将离线推送配置绑定到消息对象
        message.getTimMessage().setOfflinePushSettings(settings);
    }

    public TIMConversation getConversation(String identifier, TIMConversationType timConversationType) {
        return TIMManager.getInstance().getConversation(timConversationType, identifier);
    }

    public void reloginIfNeeded() {
        if (AppConstants.imType != 1) {
            return;
        }

        String identifier = EETOPINApplication.sharedPrefs.getString
                ("userId", "");
        String imToken = EETOPINApplication.sharedPrefs.getString
                ("USER_SIG", "");

        if (TextUtils.isEmpty(TIMManager.getInstance().getLoginUser())) {
            this.login(identifier, imToken, null);
        }
    }

    public void sendMessage(TIMConversation timConversation, final TimBaseMessage timBaseMessage, final SendCallback sendCallback, final ChatMessageItem chatMessageItem) {
        applyOfflinePush(timBaseMessage);
        TIMValueCallBack valueCallBack = new TIMValueCallBack() {
            @Override
            public void onSuccess(Object obj) {
                handleSendResult((TIMMessage)obj);
            }
            @Override
            public void onError(int code, String desc) {
                // 错误码code和错误描述desc，可用于定位请求失败原因
                // 错误码code含义请参见错误码表
                AppLogger.logDebug("", "tcim send message failed. code: " + code + " errmsg: " + desc);

                if (code == 6014 || code == 6013) {
                    AppLogger.logDebug("", "tcim relogin");
                    reloginIfNeeded();
                }

                if (chatMessageItem != null && sendCallback != null) {
                    sendCallback.onSendFailure(chatMessageItem.getMsg_id(), chatMessageItem);
                }
            }

            public void handleSendResult(TIMMessage timMessage) {
                if (chatMessageItem != null) {
                    String msg_id = chatMessageItem.getMsg_id();
                    chatMessageItem.setSend_time(timMessage.timestamp());
                    if (sendCallback != null) {
                        sendCallback.onSendSuccess(msg_id, chatMessageItem);
                    }
                }
            }
        };
        timConversation.sendMessage(timBaseMessage.getTimMessage(), valueCallBack);
    }
}
