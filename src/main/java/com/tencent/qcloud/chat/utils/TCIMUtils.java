package com.tencent.qcloud.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cn.tc.client.eetopin_merchant.activity.ChatDetailActivity;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.cn.tc.client.eetopin_merchant.g.a;
import com.cn.tc.client.eetopin_merchant.utils.d;
import com.cn.tc.client.eetopin_merchant.utils.k;
import com.cn.tc.client.eetopin_merchant.utils.p;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConnListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupEventListener;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMLogLevel;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageOfflinePushSettings;
import com.tencent.imsdk.TIMOfflinePushSettings;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSdkConfig;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserStatusListener;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMUserConfigMsgExt;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TCIMUtils {

    private static TCIMUtils mTCIMUtils;

    /**
     * 聊天类型：
     * 0（普通用户） <-> 1（商家、服务人员）
     * 0（普通用户） <-> 0（普通用户）
     * 0（普通用户） <-> 3（医生）
     * 0（普通用户） <-> 2（公司客服）
     *
     * 1（商家、服务人员） <-> 1（商家、服务人员）
     */
    /*普通用户*/
    public static final int CHAT_TYPE_SINGLE = 0;
    /*普通用户 <-> 商家,服务人员*/
    public static final int CHAT_TYPE_SINGLE_SERVICE_MERCHANT = 1;
    /*普通用户 <-> 公司客服*/
    public static final int CHAT_TYPE_SINGLE_COMPANY = 2;
    /*普通用户 <-> 服务人员(医生)*/
    public static final int CHAT_TYPE_SINGLE_SERVICE_DOCTOR = 3;
    public static final int CHAT_TYPE_GROUP = 5;




    /**
     * 布局类型
     * <p>
     * 系统信息
     * 自己
     * 对方
     */
    public static final int CHAT_LAYOUT_TYPE_SYS = 0;
    public static final int CHAT_LAYOUT_TYPE_ME = 1;
    public static final int CHAT_LAYOUT_TYPE_HE = 2;

    /**
     * 信息类型
     * <p>
     * 文字
     * 图片
     * 录音
     */
    public static final int CHAT_MSG_TYPE_TEXT = 0;
    public static final int CHAT_MSG_TYPE_IMAGE = 1;
    public static final int CHAT_MSG_TYPE_VOICE = 2;
    public static final int CHAT_MSG_TYPE_SYS = 10;
    public static final int CHAT_MSG_TYPE_SYS_CHANGENICK = 11;/*改名*/
    public static final int CHAT_MSG_TYPE_SYS_EXITGROUP = 12;/*退出(解散)*/
    public static final int CHAT_MSG_TYPE_SYS_JOINGROUP = 13;/*加入*/
    public static final int CHAT_MSG_TYPE_SYS_KICKED = 14;/*踢出*/
    public static final int CHAT_MSG_TYPE_SYS_INVITE = 15;/*邀请*/
    public static final int CHAT_SYS_ACTION_PAY_SUCCESS = 20;/*支付成功意图*/

    /**
     * 发送状态
     * <p>
     * 发送成功
     * 发送失败
     * 正在发送
     */
    public static final int CHAT_STATE_SEND_SUCCESS = 0;
    public static final int CHAT_STATE_SEND_FAIL = 1;
    public static final int CHAT_STATE_SENDING = 2;


    /*消息发送结果*/
    public static final String CHAT_BROADCAST_ACTION_SENDRESULT = "CHAT_SENDRESULT_BROADCAST_ACTION_MER";
    /*消息发送*/
    public static final String CHAT_BROADCAST_ACTION_SENDMESSAGE = "CHAT_SENDMESSAGE_BROADCAST_ACTION_MER";
    /*上传资源完成*/
    public static final String CHAT_BROADCAST_ACTION_UPLOADDONE = "CHAT_BROADCAST_ACTION_UPLOADDONE_MER";
    /*列表更新*/
    public static final String CHAT_BROADCAST_ACTION_UPDATELIST = "CHAT_BROADCAST_ACTION_UPDATELIST_MER";
    /*接到呼叫*/
    public static final String CHAT_BROADCAST_ACTION_CALLCOMING = "CHAT_BROADCAST_ACTION_CALLCOMING_MER";
    /*IMSDK登录成功*/
    public static final String CHAT_BROADCAST_ACTION_IMLOGINSUCCESS = "CHAT_BROADCAST_ACTION_IMLOGINSUCCESS_MER";





    public static TCIMUtils getInstance() {
        if (mTCIMUtils == null) {
            mTCIMUtils = new TCIMUtils();
        }
        return mTCIMUtils;
    }




    public interface SendCallBack {
        void onSuccess(ChatMessageItem chatMessageItem);
        void onError(ChatMessageItem chatMessageItem);
    }




    public void initImsdk(Context mContext) {
        // 设置 sdk 配置
        TIMSdkConfig config = new TIMSdkConfig(d.l)
                .setAccoutType(d.k)                                          //用户帐号类型
                .enableCrashReport(d.c)                                      //异常崩溃时上报
                .enableLogPrint(d.c)                         //控制台打印日志
                .setLogLevel(TIMLogLevel.DEBUG); //设置日志输出等级

        // 初始化 imsdk
        boolean init = TIMManager.getInstance().init(mContext, config);
        k.c("", "loginim result=" + init);
    }

    public void initListener(Context mContext, TIMUserStatusListener statusListener) {


        TIMUserConfig userConfig = new TIMUserConfig()
                //设置用户状态监听器
                .setUserStatusListener(statusListener)
                //设置连接状态监听器
                .setConnectionListener(new TIMConnListener(){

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
                //设置群组事件监听器
                .setGroupEventListener(new TIMGroupEventListener() {
                    @Override
                    public void onGroupTipsEvent(TIMGroupTipsElem elem) {
                        Log.i("tcim", "tcim onGroupTipsEvent, type: " + elem.getTipsType());
                    }
                })
                //设置刷新监听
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

        //禁用存储、最近联系人和已读回执功能
        TIMUserConfigMsgExt msgConfig = new TIMUserConfigMsgExt(userConfig)
                .enableStorage(false)
                .enableRecentContact(false)
                .enableRecentContactNotify(false)
                .enableReadReceipt(false);
        TIMManager.getInstance().setUserConfig(msgConfig);
    }



    public void setPush() {
        TIMOfflinePushSettings Settings = new TIMOfflinePushSettings();
        Settings.setEnabled(true);//打开离线推送
        TIMManager.getInstance().setOfflinePushSettings(Settings);
    }

    /**
     * 仅在当前没有登录用户时登录
     */
    public  void login(String userId, String userSig, TIMCallBack loginCallback) {

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userSig)) {
            return;
        }

        String loginUser = TIMManager.getInstance().getLoginUser();

        if (TextUtils.isEmpty(loginUser)) {
            TIMManager.getInstance().login(userId, userSig, loginCallback);
        }
    }


    public void logout(TIMCallBack logoutCallback) {
        //登出
        TIMManager.getInstance().logout(logoutCallback);
    }

    /**
     * 设置离线推送
     * @param baseMessage
     */
    public void setOffPush(BaseMessage baseMessage) {
        TIMMessageOfflinePushSettings offlinePushSettings = new TIMMessageOfflinePushSettings();
        switch (baseMessage.getMessageType()) {
            case CHAT_MSG_TYPE_SYS:
                /*系统消息,不推送*/
                offlinePushSettings.setEnabled(false);
                break;
            case CHAT_MSG_TYPE_IMAGE:
                /*图片*/
            case CHAT_MSG_TYPE_VOICE:
                /*语音*/
                offlinePushSettings.setDescr(baseMessage.getOffPushText());
                offlinePushSettings.setEnabled(true);
                break;
            default:
                break;
        }
        offlinePushSettings.setExt(baseMessage.getCustomElem().toString().getBytes());
        baseMessage.getTIMMessage().setOfflinePushSettings(offlinePushSettings);

    }

    public TIMConversation getConversion(String toid, TIMConversationType type) {
        return TIMManager.getInstance().getConversation(type, toid);
    }

    public void sendMessage(final TIMConversation converstaion, BaseMessage baseMessage, final SendCallBack sendCallBack, final ChatMessageItem chatMessageItem) {

        setOffPush(baseMessage);

        converstaion.sendMessage(baseMessage.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                k.c("", "tcim send message failed. code: " + i + " errmsg: " + s);
                if (sendCallBack != null) {
                    sendCallBack.onError(chatMessageItem);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {

                if(chatMessageItem != null) {
                    chatMessageItem.setSend_time(timMessage.timestamp());
                }

                if (sendCallBack != null) {
                    sendCallBack.onSuccess(chatMessageItem);
                }
            }
        });
    }

    public void sendOnlineMessage(final TIMConversation converstaion, TIMMessage TIMMessage) {
        converstaion.sendOnlineMessage(TIMMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
            }
        });
    }

    public void addCustomParam(BaseMessage baseMessage , int chatType, String entid, String from_name, String from_head_avater, String to_head_avater, String to_name, String from_id) {
        JSONObject customParam = new JSONObject();
        try {
            customParam.put("from_name", from_name);
            customParam.put("from_head_avater", from_head_avater);
            customParam.put("from_user_id", from_id);
            customParam.put("from_user_type", "service");
            customParam.put("ent_id", entid);
            customParam.put("chat_type", chatType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        baseMessage.addCustomElem(customParam);
    }

    public ChatMessageItem packageMessage(BaseMessage baseMessage, boolean localCache, String fromId, String to_id) {

        ChatMessageItem chatMessageItem = new ChatMessageItem();
        String body = null;
        if (baseMessage instanceof VoiceMessage) {
            long duration = ((VoiceMessage) baseMessage).getMainElem().getDuration();
            String filepath = ((VoiceMessage) baseMessage).getMainElem().getPath();
            if (!localCache) {
                body = packageVoiceBody(duration, baseMessage.getLocalFile(), baseMessage.getBodyText());
            } else {
                body = packageVoiceBody(duration, filepath, baseMessage.getBodyText());
            }
            chatMessageItem.setBody(body);
        } else if (baseMessage instanceof TextMessage) {
            chatMessageItem.setBody(baseMessage.getBodyText());
        } else if (baseMessage instanceof ImageMessage) {
            String filepath = ((ImageMessage) baseMessage).getMainElem().getPath();
            if (!localCache) {
                body = packageImageBody(baseMessage.getLocalFile(), baseMessage.getBodyText());
            } else {
                body = packageImageBody(filepath, baseMessage.getBodyText());
            }
            chatMessageItem.setBody(body);
        }
        chatMessageItem.setMsg_id(baseMessage.getMsgId());
        chatMessageItem.setFrom_id(fromId);
        chatMessageItem.setTo_id(to_id);
        chatMessageItem.setFrom_name(baseMessage.getFromName());
        chatMessageItem.setFrom_head_avater(baseMessage.getFromHeadAvatar());
        chatMessageItem.setTo_ent_id(baseMessage.getEnt_id());
        chatMessageItem.setChat_type(baseMessage.getChatType());
        chatMessageItem.setMessage_type(baseMessage.getMessageType());
        chatMessageItem.setLayout_type(baseMessage.getLayoutType());
        if (!localCache) {
            chatMessageItem.setSend_time(baseMessage.timestamp());
        } else {
            chatMessageItem.setSend_time(System.currentTimeMillis() / 1000);
        }

        return chatMessageItem;
    }

    public ChatLatestItem packageListMessage(ChatMessageItem chatMessageItem, String to_name, String to_head_avater, String to_ent_id) {

        String body = chatMessageItem.getBody();
        switch (chatMessageItem.getMessage_type()) {
            case CHAT_MSG_TYPE_TEXT:
                body = chatMessageItem.getBody();
                break;
            case CHAT_MSG_TYPE_IMAGE:
                body = "[图片]";
                break;
            case CHAT_MSG_TYPE_VOICE:
                body = "[语音]";
                break;
        }
        ChatLatestItem chatLatestItem = new ChatLatestItem();
        chatLatestItem.setBody(body);
        chatLatestItem.setFrom_id(chatMessageItem.getFrom_id());
        chatLatestItem.setTo_id(chatMessageItem.getTo_id());
        chatLatestItem.setChat_type(chatMessageItem.getChat_type());
        chatLatestItem.setTo_head_avater(to_head_avater);
        chatLatestItem.setTo_name(to_name);
        chatLatestItem.setTo_ent_id(to_ent_id);
        chatLatestItem.setUpdate_time(chatMessageItem.getSend_time());

        return chatLatestItem;
    }

    public BaseMessage packageSysMessage(int action, JSONObject description) {
        JSONObject sysParam = new JSONObject();
        try {
            sysParam.put("action", action);
            sysParam.put("description", description);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new CustomMessage(sysParam);
    }

    public String packageImageBody(String filepath, String url) {
        JSONObject imageBody = new JSONObject();
        try {
            imageBody.put("filepath", filepath);
            imageBody.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imageBody.toString();
    }

    public String packageVoiceBody(long duration, String filepath, String url) {

        JSONObject imageBody = new JSONObject();
        try {
            imageBody.put("duration", duration);
            imageBody.put("filepath", filepath);
            imageBody.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return imageBody.toString();
    }

    public String getImageOrVoicePath(ChatMessageItem chatMessageItem) {

        String body = chatMessageItem.getBody();
        String filepath = null;
        try {
            JSONObject imageBody = new JSONObject(body);
            filepath = imageBody.optString("filepath");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return filepath;
    }

    public String getImageOrVoiceUrl(ChatMessageItem chatMessageItem) {

        String body = chatMessageItem.getBody();
        String url = null;
        try {
            JSONObject imageBody = new JSONObject(body);
            url = imageBody.optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return url;
    }

    public long getVoiceDuration(ChatMessageItem chatMessageItem) {

        String body = chatMessageItem.getBody();
        long duration = 0;
        try {
            JSONObject imageBody = new JSONObject(body);
            duration = imageBody.optInt("duration", 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return duration;
    }

    public void clearChatNewCountByToid(final Context context, final String to_id) {
        /*获取对应的value*/
        a mSPUtils = a.a("PREF_NAME_IM_NEW_COUNT", context);
        int ALL_COUNT = mSPUtils.a("IM_ALL_COUNT", 0);
        int old_count = mSPUtils.a(to_id, 0);

        if(ALL_COUNT > 0) {
            if (ALL_COUNT - old_count <= 0) {
                a.a(context).b("JY_HAS_NEW_MSG", false);
                p.a(context, false);
            }
        }

        mSPUtils.b("IM_ALL_COUNT", Math.max(0 ,(ALL_COUNT - old_count)));
        mSPUtils.a(to_id);
    }

    public void updateChatNewCountByToid(final Context context, final String to_id, int newCount) {
        /*获取对应的value*/
        a mSPUtils = a.a("PREF_NAME_IM_NEW_COUNT", context);
        int ALL_COUNT = mSPUtils.a("IM_ALL_COUNT", 0);
        int old_count = mSPUtils.a(to_id, 0);

        int result = old_count + newCount;
        mSPUtils.b("IM_ALL_COUNT", ALL_COUNT + newCount);
        mSPUtils.b(to_id, result);
        a.a(context).b("JY_HAS_NEW_MSG", true);
        p.a(context, true);
    }






    public void goChatActivity(Context context, ChatLatestItem chatLatestItem) {
        goChatActivity(context, chatLatestItem.getTo_id(), chatLatestItem.getTo_name(),
                chatLatestItem.getTo_head_avater(), chatLatestItem.getTo_ent_id(),
                chatLatestItem.getChat_type(), chatLatestItem.getVip_state());
    }

    public void goChatActivity(Context context, CustomerInfo ci, String entId, int type, int vipState) {
        goChatActivity(context, ci.a() + "", ci.g(), ci.e(),  entId, type, vipState);
    }

    public void goChatActivity(Context context, String to_id, String to_name, String to_avatar, String to_ent_id, int chat_type, int vip_state) {
        Intent intent = new Intent(context, ChatDetailActivity.class);
        intent.putExtra("to_id", to_id);
        intent.putExtra("to_name", to_name);
        intent.putExtra("to_head_url", to_avatar);
        intent.putExtra("chat_type", chat_type);
        intent.putExtra("to_ent_id", to_ent_id);
        intent.putExtra("shopvipstate", vip_state);
        context.startActivity(intent);
    }




    /*通用方法 用于辅助 消息入库，更新大列表*/
    public ChatLatestItem doInsertDB(Context context, ChatMessageItem chatMessageItem, ChatLatestItem first_chatLatestItem) {

        ChatLatestItem realUpdateItem;

        /*存储消息记录数据*/
        SQLChatMessageItemDao.getInstance(context).insert(chatMessageItem);
        /*更新大列表*/
        /*根据id获取列表*/
        ChatLatestItem chatLatestItem = SQLChatLatestItemDao.getInstance(context).getChatItemByToid(chatMessageItem.getFrom_id(), chatMessageItem.getTo_id());
        if (chatLatestItem == null) {
            /*没有列表记录 无需更新 只需新增*/
            if (first_chatLatestItem == null) {
                chatLatestItem = getInstance().packageListMessage(chatMessageItem, chatMessageItem.getFrom_name(),
                        chatMessageItem.getFrom_head_avater(), chatMessageItem.getTo_ent_id());
            } else {
                chatLatestItem = first_chatLatestItem;
            }
        } else {
            String body = chatMessageItem.getBody();
            switch (chatMessageItem.getMessage_type()) {
                case CHAT_MSG_TYPE_TEXT:
                    body = chatMessageItem.getBody();
                    break;
                case CHAT_MSG_TYPE_IMAGE:
                    body = "[图片]";
                    break;
                case CHAT_MSG_TYPE_VOICE:
                    body = "[语音]";
                    break;
            }
            if (first_chatLatestItem != null) {
                chatLatestItem.setTo_name(first_chatLatestItem.getTo_name());
                chatLatestItem.setTo_head_avater(first_chatLatestItem.getTo_head_avater());
            } else {
                chatLatestItem.setTo_name(chatMessageItem.getFrom_name());
                chatLatestItem.setTo_head_avater(chatMessageItem.getFrom_head_avater());
            }
            chatLatestItem.setBody(body);
            chatLatestItem.setUpdate_time(chatMessageItem.getSend_time());
        }

        realUpdateItem = chatLatestItem;

        SQLChatLatestItemDao.getInstance(context).insert(chatLatestItem);
        return realUpdateItem;
    }
}
