/*
 * Shows and sends one-to-one chat messages with a single peer, routing them through one of two IM
 * backends chosen by AppConstants.imType and keeping a local copy through ChatMessageDao. Incoming
 * messages arrive through the two listener callbacks and outgoing ones through sendPayload, and
 * both end up in the messages list, which the main-thread handler sorts, stamps with visible times
 * and hands to ChatListAdapter. Text is sent straight away, while images and voice clips are first
 * uploaded over HTTP and sent once the server returns a file URL. Each item's send state is 2
 * while sending, then 0 on success or 1 on failure, and a history reload turns any leftover 2 into
 * 1. Permission prompts, the emoji grid, the extra-buttons panel and the hold-to-talk recorder
 * drive the input area.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import cn.wildfirechat.model.Conversation;
import cn.wildfirechat.remote.OnReceiveMessageListener;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.ChatListAdapter;
import com.cn.tc.client.eetopin_merchant.adapter.FaceAdapter;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.dao.ChatLatestDao;
import com.cn.tc.client.eetopin_merchant.dao.ChatMessageDao;
import com.cn.tc.client.eetopin_merchant.dao.CustomerInfoDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.cn.tc.client.eetopin_merchant.entity.ImageItem;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.VoiceEntity;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.refresh.ChatHeader;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EditTextUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.FaceData;
import com.cn.tc.client.eetopin_merchant.utils.ImageUtils;
import com.cn.tc.client.eetopin_merchant.utils.PermissionUtils;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.voice.VoicePlayer;
import com.cn.tc.client.eetopin_merchant.voice.VoiceRecord;
import com.im.message.BaseChatMessage;
import com.im.message.ChatMessageHelper;
import com.im.message.SendCallback;
import com.im.tim.TimBaseMessage;
import com.im.tim.TimCustomMessage;
import com.im.tim.TimImageMessage;
import com.im.tim.TimMessageFactory;
import com.im.tim.TimManager;
import com.im.tim.TimSoundMessage;
import com.im.tim.TimTextMessage;
import com.im.wildfire.CustomMessage;
import com.im.wildfire.ImClient;
import com.im.wildfire.ImageMessage;
import com.im.wildfire.MessageFactory;
import com.im.wildfire.SoundMessage;
import com.im.wildfire.TextMessage;
import com.im.wildfire.WildfireMessage;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONObject;

/**
 * Registers with both IM backends at once, so messages from whichever one is active feed the same
 * list.
 */
public class ChatDetailActivity extends TitleBarActivity implements OnReceiveMessageListener, TIMMessageListener {

    /**
     * Own account details, reread from SharedPrefs in handleIntent; userId is compared with each
     * sender to tell own messages from the peer's.
     */
    private String userId;
    private String shotName;
    private String avatarPath;

    private String toId;            //联系人id
    private String toEntId;
    private String toName;
    private String toHeadUrl;
    /**
     * Read from the intent extra, -1 when absent; value 1 triggers the customer-service VIP
     * lookup, and the test chatType < 5 is the boolean handed to both backends when the
     * conversation type is chosen.
     */
    private int chatType;
    /**
     * -1 when the intent lacks it; any value of 0 or less hides the VIP tag.
     */
    private int shopVipState;

    /**
     * Hold either a TIMConversation and its type or a wildfire Conversation and its type,
     * depending on AppConstants.imType; sendMessage checks the class at run time.
     */
    private Object chatTarget;
    private Object conversationType;

    /**
     * What-codes for the main-thread handler; onHandlerMessage dispatches on them, and
     * refreshMessages receives the first three to decide how to move the list.
     */
    private final int MSG_SCROLL_BOTTOM = 11;
    private final int MSG_REFRESH_LIST = 12;
    private final int MSG_LOAD_HISTORY = 13;
    private final int MSG_SELECT_POSITION = 14;
    private final int MSG_DISMISS_DIALOG = 20;

    /**
     * Request code 101 covers this pair; 102 covers storage alone and 100 covers
     * recordPermissions.
     */
    private final String[] cameraPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    /**
     * Four volume levels shown in the recording dialog; updateVolumeIcon maps the recorder's
     * volume onto an index from 0 to 3.
     */
    private final int[] micIcons = {
            R.drawable.mic_1, R.drawable.mic_2,
            R.drawable.mic_3, R.drawable.mic_4
    };
    private View micView;

    private ArrayList<ChatMessageItem> messages;                // 要显示的聊天记录
    private ChatListAdapter chatAdapter;                        // 列表适配器

    /**
     * Passed to the album screen as the already chosen photos; handleIntent clears it for each new
     * peer.
     */
    private ArrayList<ImageItem> selectedImages;                // 选择照片时使用

    private VoiceRecord voiceRecorder;
    private VoicePlayer voicePlayer;
    /**
     * Item whose voice clip is playing; playVoice sets it, and the player callbacks flip its
     * playing flag and redraw the list.
     */
    ChatMessageItem playingItem;
    private String userType;

    /**
     * Soft-input resize keeps the input bar above the keyboard, and the keyboard starts hidden.
     * Receivers and IM listeners are registered before the views are found, and handleIntent runs
     * last because it calls showVipTag and loadHistory, which rely on the layout and the handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.chat_activity);

        registerReceivers();
        registerListeners();
        initViews();
        handleIntent(getIntent());

    }

    /**
     * Reuses this activity for another peer: handleIntent clears the list and reloads, and the
     * title is reset because getTitleText reads toName.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        if (titleText != null) {
            titleText.setText(getTitleText());
        }
    }

    private RefreshLayout refreshLayout;
    private ListView messageList; //消息列表
    private EditText messageText;   //文字输入
    private Button recordButton;    //录音按钮
    private Button audioTextButton; //开启录音按钮
    private Button addButton;       //开启多功能按钮
    private ImageView cameraButton; //拍照按钮
    private ImageView photoButton;  //选择图片按钮
    private ImageView faceButton;

    private LinearLayout moreBtnsLayout;
    private LinearLayout inputLayout;   //文字输入布局

    private GridView faceGrid;
    private FaceAdapter faceAdapter;


    private Dialog micDialog;

    /**
     * Size of messages after the last refresh, used to keep the reading position when older
     * history is added above it.
     */
    private int lastMessageCount;

    /**
     * Routes every tap target to onClick except the record button, which takes recordTouchListener
     * for press-and-hold; the adapter receives itemListener so row actions come back to this
     * activity.
     */
    private void initViews() {
        findViewById(R.id.send).setOnClickListener(this);

        addButton = (Button) findViewById(R.id.chat_btn_add);
        addButton.setOnClickListener(this);

        audioTextButton = (Button) findViewById(R.id.chat_btn_audio_text);
        audioTextButton.setOnClickListener(this);

        recordButton = (Button) findViewById(R.id.chat_btn_record);
        recordButton.setOnTouchListener(recordTouchListener);

        faceButton = (ImageView) findViewById(R.id.chat_btn_face);
        faceButton.setOnClickListener(this);

        cameraButton = (ImageView) findViewById(R.id.chat_btn_camera);
        cameraButton.setOnClickListener(this);

        photoButton = (ImageView) findViewById(R.id.chat_btn_photo);
        photoButton.setOnClickListener(this);

        moreBtnsLayout = (LinearLayout) findViewById(R.id.chat_layout_btns);

        inputLayout = (LinearLayout) findViewById(R.id.chat_layout_inputtext);
        messageText = findViewById(R.id.messageText);
        messageText.setOnClickListener(this);

        faceGrid = findViewById(R.id.chat_gridview_face);

        messageList = findViewById(R.id.chat_msg_list);
        initRefresh();
        messageList.setCacheColorHint(0);
        messageList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        messageList.setSelector(new ColorDrawable(0x00000000));     //去除点击效果
        chatAdapter = new ChatListAdapter(this, itemListener);
        messageList.setAdapter(chatAdapter);

        initFaceGrid();
        initRecordDialog();
    }

    /**
     * Rows per history page; loadHistory starts its window pageIndex * pageSize rows before the
     * end of the stored conversation.
     */
    private final int pageSize = 10;
    private int pageIndex = 1;

    /**
     * Only pull-down refresh is enabled; pulling recomputes pageIndex from the number of shown
     * messages with CommonUtils.getPageCount and reloads history from the database.
     */
    private void initRefresh() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setRefreshHeader(new ChatHeader(this));
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = CommonUtils.getPageCount(messages.size(), pageSize);
                loadHistory(pageIndex);
            }
        });
    }

    /**
     * Resets per-peer state: both lists are cleared, the recorder and player are created once and
     * reused, and own account data is reread from SharedPrefs. Peer details come from the extras,
     * and a missing to_ent_id falls back to the stored ent_id. The conversation is rebuilt before
     * history is loaded.
     */
    private void handleIntent(Intent intent) {
        if (messages == null) messages = new ArrayList<>();
        messages.clear();

        if (selectedImages == null) selectedImages = new ArrayList<>();
        selectedImages.clear();

        if (voiceRecorder == null) voiceRecorder = new VoiceRecord();

        if (voicePlayer == null) voicePlayer = new VoicePlayer(voicePlayCallback, this);

        shotName = SharedPrefs.getInstance(this).getString("shot_name", "");
        avatarPath = SharedPrefs.getInstance(this).getString("avatar_path", "");
        userId = SharedPrefs.getInstance(this).getString("userId", "");
        userType = SharedPrefs.getInstance(this).getString("user_type", "-1");

        if (intent.getExtras() != null) {
            toId = intent.getStringExtra("to_id");
            toName = intent.getExtras().getString("to_name");
            toHeadUrl = intent.getExtras().getString("to_head_url");
            chatType = intent.getIntExtra("chat_type", -1);

            // is_vip 0不显示vip标识，1显示
            toEntId = intent.getExtras().getString("to_ent_id");
            if (TextUtils.isEmpty(toEntId))
                toEntId = SharedPrefs.getInstance(this).getString("ent_id", "");
            shopVipState = intent.getIntExtra("shopvipstate", -1);
            showVipTag(shopVipState);

            // Only chat type 1 asks the server for the current VIP flag, whose answer can replace
            // the shopvipstate taken from the intent.
            if (chatType == 1) {
                fetchCustomerService(toId, toEntId);
            }
        }

        initConversation();
        loadHistory(pageIndex);
    }

    private void initConversation() {
        // AppConstants.imType picks the IM backend: 1 selects the Tim conversation, and any
        // other value selects the wildfire client. createMessage makes the same choice, and the
        // two must agree, because sendMessage dispatches on the conversation's class.
        if (AppConstants.imType == 1) {
            TIMConversationType timType = TimManager.getInstance().getConversationType(chatType < 5);
            this.conversationType = timType;
            this.chatTarget = TimManager.getInstance().getConversation(toId, timType);
        } else {
            Conversation.ConversationType type = ImClient.getInstance().toConversationType(chatType < 5);
            this.conversationType = type;
            this.chatTarget = ImClient.getInstance().getConversation(toId, type);
        }
    }

    /**
     * Listens on both backends whatever imType is; unregisterListeners removes both in onDestroy.
     */
    private void registerListeners() {
        TimManager.getInstance().addMessageListener((TIMMessageListener) this);
        ImClient.getInstance().addReceiveListener(this);
    }

    private void unregisterListeners() {
        TimManager.getInstance().removeMessageListener(this);
        ImClient.getInstance().removeReceiveListener(this);
    }

    /**
     * Does nothing when either id is empty; a failed request leaves the VIP tag as set from the
     * intent.
     */
    private void fetchCustomerService(String userId, String entId) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(entId)) return;

        String url = ApiParams.userEntUrl(AppConstants.apiBaseUrl + "my/customerService",
                userId, entId);
        RequestUtils.get(url, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                handleVipResponse(response);
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    /**
     * The reply is decrypted first; a null result, a nonzero status code or a missing business
     * object leaves the tag unchanged. A missing is_vip reads as 0, which hides the tag.
     */
    protected void handleVipResponse(String payload) {
        JSONObject json = EncryptedJsonParser.parseEncryptedJson(payload);
        if (json == null) return;

        JSONStatus status = ResponseParser.parseStatus(json);
        JSONObject responseJson = ResponseParser.getBizObject(json);

        if (responseJson == null || status.getStatus_code() != 0) return;

        shopVipState = responseJson.optInt("is_vip", 0);
        showVipTag(shopVipState);
    }

    /**
     * Skips the whole batch while offline. Messages sent by this account and custom messages are
     * dropped, the rest are added with self false, and one scroll-to-bottom refresh is queued for
     * the batch.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        if (!CommonUtils.isNetworkConnected(this)) return false;

        for (TIMMessage tim : msgs) {
            String wid = tim.getSender();
            if (userId.equals(wid))
                continue;

            TimBaseMessage timMsg = TimMessageFactory.fromTimMessage(tim);
            if (timMsg instanceof TimCustomMessage)
                continue;
            addMessage(timMsg, wid, false);
        }
        handler.sendEmptyMessage(MSG_SCROLL_BOTTOM);

        return false;
    }

    /**
     * Unlike the Tim path, this account's own messages are kept: the peer id becomes the
     * conversation target, so a message sent from elsewhere is filed under the right peer and
     * marked as self. Custom messages are dropped and one scroll-to-bottom refresh follows the
     * batch.
     */
    @Override
    public void onReceiveMessage(List<cn.wildfirechat.message.Message> msgs, boolean hasMore) {
        if (!CommonUtils.isNetworkConnected(this)) return;

        for (cn.wildfirechat.message.Message msg : msgs) {
            String wid = msg.sender;
            boolean self = false;
            if (userId.equals(wid)) {
                wid = msg.conversation.target;
                self = true;
            }

            WildfireMessage fire = MessageFactory.fromMessage(msg);
            if (fire instanceof CustomMessage)
                continue;
            addMessage(fire, wid, self);
        }
        handler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
    }

    /**
     * Linear scan by msg_id, so its cost grows with the number of shown messages.
     */
    private boolean containsMessage(ChatMessageItem item) {
        for (ChatMessageItem i : messages) {
            if (i.getMsg_id().equals(item.getMsg_id()))
                return true;
        }
        return false;
    }

    /**
     * A message joins the visible list only when its peer is this chat's toId and its id isn't
     * shown yet, but it is stored whenever the DAO lacks its id, whatever the peer. Each new store
     * broadcasts CHAT_BROADCAST_ACTION_UPDATELIST; no latest-conversation entry is passed here,
     * unlike saveMessage.
     */
    private void addMessage(BaseChatMessage msg, String wid, boolean self) {
        ChatMessageItem item = msg.toChatMessageItem(self, userId, wid);

        if (wid.equals(toId) && !containsMessage(item)) {
            messages.add(item);
        }
        if (!ChatMessageDao.getInstance(ChatDetailActivity.this).exists(msg.getMsgId())) {
            ChatMessageHelper.saveMessage(this, item, null);

            sendBroadcast(new Intent("CHAT_BROADCAST_ACTION_UPDATELIST"));
        }
    }

    /**
     * Marks this peer as the open chat with the application and clears its unread count each time
     * the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EETOPINApplication.getInstance().setCurrentChatPeer(toId);
        ChatMessageHelper.clearUnread(this, toId);
    }

    /**
     * Pauses voice playback, clears the open-chat peer set in onResume and hides the keyboard.
     */
    @Override
    protected void onPause() {

        super.onPause();
        voicePlayer.pause();
        EETOPINApplication.getInstance().setCurrentChatPeer("");
        toggleKeyboard(false);
    }

    /**
     * Setting handler to null after dropping its queued work makes updateMessageState stop after
     * its database write, so send callbacks that arrive later leave the list alone.
     */
    @Override
    protected void onDestroy() {
        if (voicePlayer != null) {
            voicePlayer.destroy();
        }
        unregisterReceiver(callReceiver);
        unregisterListeners();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    /**
     * 点击监听
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);

        // A tap on the text box closes the emoji grid and the extra-buttons panel.
        switch (view.getId()) {
            case R.id.send:
                sendTextMessage();
                break;
            case R.id.messageText:
                faceGrid.setVisibility(View.GONE);
                moreBtnsLayout.setVisibility(View.GONE);
                break;
            case R.id.chat_btn_face:
                toggleFacePanel();
                break;

            case R.id.chat_btn_add:
                toggleMoreMenu();
                break;

            // The camera needs both permissions in cameraPermissions; a rationale case shows the
            // explanation dialog first, and a plain denial asks the system directly with request
            // code 101, answered in onRequestPermissionsResult.
            case R.id.chat_btn_camera:
                PermissionUtils.checkPermissions(this, cameraPermissions, new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        openCamera();
                    }

                    @Override
                    public void onRationale(String... deniedPermissions) {
                        showPermissionDialog(101);
                    }

                    @Override
                    public void onDenied(String... deniedPermissions) {
                        PermissionUtils.requestPermissions(ChatDetailActivity.this, cameraPermissions, 101);
                    }
                });
                break;

            case R.id.chat_btn_audio_text:
                toggleVoiceMode();
                break;

            // Album access needs storage only and uses request code 102.
            case R.id.chat_btn_photo:
                PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                openAlbum();
                            }

                            @Override
                            public void onRationale(String... deniedPermissions) {
                                showPermissionDialog(102);
                            }

                            @Override
                            public void onDenied(String... deniedPermissions) {
                                PermissionUtils.requestPermission(ChatDetailActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
                            }
                        });
                break;

        }
    }

    /**
     * 处理权限被拒绝的情况
     * @param permissionType 权限类型
     */
    private void showPermissionDialog(int permissionType) {
        // Code 101 names camera and storage, 102 storage alone; any other code leaves message null
        // and no dialog appears. Confirming repeats the matching request with the same code.
        String notice = getResources().getString(R.string.permission_notice);
        String message = null;

        if (permissionType == 101) {
            message = String.format(notice, "相机和存储");
        } else if (permissionType == 102) {
            message = String.format(notice, "存储");
        }

        if (!TextUtils.isEmpty(message)) {
            new AlertDialog.Builder(this)
                    .setTitle("权限申请")
                    .setMessage(message)
                    .setPositiveButton(R.string.permisson_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (permissionType == 101) {
                                PermissionUtils.requestPermissions(ChatDetailActivity.this,
                                        cameraPermissions, 101);
                            } else if (permissionType == 102) {
                                PermissionUtils.requestPermission(ChatDetailActivity.this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE, 102);
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
    }

    /**
     * Back closes the emoji grid or, failing that, the extra panel and consumes the key; only with
     * both closed does it hide the keyboard and pass the key on to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (faceGrid.getVisibility() == View.VISIBLE) {
                faceGrid.setVisibility(View.GONE);
                return true;
            } else if (moreBtnsLayout.getVisibility() == View.VISIBLE) {
                moreBtnsLayout.setVisibility(View.GONE);
                return true;
            } else {
                toggleKeyboard(false);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Null intents are ignored; only the actions added in registerReceivers reach onBroadcast.
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            onBroadcast(intent);
        }
    };

    /**
     * 处理其他界面发送的广播
     */
    private void registerReceivers() {
        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("CHAT_BROADCAST_ACTION_IMLOGINSUCCESS");
        filter.addAction("CHAT_BROADCAST_ACTION_UPLOADDONE");
        filter.addAction("CHAT_BROADCAST_ACTION_CALLCOMING");
        // Only senders holding the com.cn.tc.client.eetopin.mypermission permission can deliver
        // these broadcasts; the receiver is unregistered in onDestroy.
        registerReceiver(callReceiver, filter, "com.cn.tc.client.eetopin.mypermission", null);
    }

    /**
     * Positive values show the VIP label; 0 and the -1 default hide it.
     */
    private void showVipTag(int vipState) {
        if (vipState <= 0) {
            findViewById(R.id.chat_txt_vip).setVisibility(View.GONE);
        } else {
            findViewById(R.id.chat_txt_vip).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Counts stored messages between userId and toId and, when there are any, posts historyLoader
     * with the start max(0, count - pageIndex * pageSize), using the pageIndex field. Example: 25
     * stored rows with pageIndex 2 give start 5, and pageIndex 3 gives max(0, -5) = 0. With no
     * rows it only sends MSG_LOAD_HISTORY, which stops the refresh animation.
     */
    protected void loadHistory(int pageIndex) {
        int count = (int) ChatMessageDao.getInstance(this).countByFromAndTo(userId, toId);
        if (count > 0) {
            int from = Math.max(0, count - (this.pageIndex * pageSize));
            historyLoader.setRange(from, count);
            handler.post(historyLoader);
        } else
            handler.sendEmptyMessage(MSG_LOAD_HISTORY);
    }

    /**
     * The item may now carry a different msg_id, so the old id locates both the database row and
     * the list entry. The database is always written, while the list update is skipped once
     * handler is null. Only the first matching entry is changed, then a plain refresh is queued.
     */
    protected void updateMessageState(String old, ChatMessageItem item) {
        ChatMessageDao.getInstance(this).updateMessage(old,
                item.getMsg_id(), item.getBody(), item.getSend_state(), item.getSend_time());
        if (handler == null || messages == null)
            return;
        for (ChatMessageItem tem : this.messages) {
            if (!tem.getMsg_id().equals(old))
                continue;
            tem.setSend_state(item.getSend_state());
            tem.setBody(item.getBody());
            tem.setSend_time(item.getSend_time());
            tem.setMsg_id(item.getMsg_id());
            break;
        }
        handler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    /**
     * One shared Runnable; setRange must be called right before each post because the range lives
     * in the object.
     */
    private HistoryLoader historyLoader = new HistoryLoader();

    class HistoryLoader implements Runnable {

        private int startIndex;
        private int count;

        public void setRange(int startIndex, int count) {
            this.startIndex = startIndex;
            this.count = count;
        }

        /**
         * Runs on the main thread through handler and replaces the whole shown list with the
         * queried window. Items with layout_type 0 are left out of the state fix-up, and each
         * changed item is written back so the database agrees with the list.
         */
        @Override
        public void run() {
            messages.clear();
            List<ChatMessageItem> sets = ChatMessageDao.getInstance(ChatDetailActivity.this).queryPage(userId, toId, startIndex, count);
            messages.addAll(sets);

            // 仍处于发送中的消息标记为发送失败
            for (ChatMessageItem item : messages) {
                if (item.getLayout_type() == 0)
                    continue;
                if (item.getSend_state() == 2) {
                    item.setSend_state(1);
                    ChatMessageDao.getInstance(ChatDetailActivity.this).updateMessage(item.getMsg_id(),
                            null, null, 1, 0);
                }
            }
            handler.sendEmptyMessageDelayed(MSG_LOAD_HISTORY, 100);
        }
    }

    /**
     * Orders items by send_time ascending; Collections.sort is stable, so items with equal times
     * keep their current order.
     */
    private TimeComparator messageComparator = new TimeComparator();

    class TimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareSendTime((ChatMessageItem) lhs, (ChatMessageItem) rhs);
        }

        public int compareSendTime(ChatMessageItem l, ChatMessageItem r) {
            long m = l.getSend_time();
            long n = r.getSend_time();

            if (m < n)
                return -1;
            else if (m > n)
                return 1;
            else
                return 0;
        }
    }

    /**
     * Created on the main thread, so every posted Runnable and message runs there; history loading
     * and list refreshes reach the adapter this way.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onHandlerMessage(msg);
        }
    };

    /**
     * MSG_LOAD_HISTORY stops the pull-to-refresh animation and, having no break, continues into
     * the MSG_SELECT_POSITION case.
     */
    protected void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_REFRESH_LIST:
                refreshMessages(MSG_REFRESH_LIST);
                break;

            case MSG_SCROLL_BOTTOM:
                refreshMessages(MSG_SCROLL_BOTTOM);

                break;

            case MSG_LOAD_HISTORY:
                refreshLayout.finishRefresh();
                refreshMessages(MSG_LOAD_HISTORY);

            case MSG_SELECT_POSITION:   // 只有重新加载数据记录 才会执行
                messageList.setSelection(msg.arg1);
                break;

            case MSG_DISMISS_DIALOG:
                micDialog.dismiss();
                break;

        }
    }

    /**
     * Sorts, sets time labels and gives the list to the adapter, then moves the list by cause.
     * After a history load the first previously shown row is selected: 10 rows before and 20 after
     * queue MSG_SELECT_POSITION with arg1 10. New messages scroll smoothly to the end, and a plain
     * refresh leaves the position alone.
     */
    private void refreshMessages(int from) {
        Collections.sort(this.messages, messageComparator);
        markShowTime();
        chatAdapter.setItems(messages);

        int currentCount = messages.size();
        switch (from) {
            case MSG_LOAD_HISTORY:
                Message msg = handler.obtainMessage();
                msg.arg1 = currentCount - lastMessageCount;
                msg.what = MSG_SELECT_POSITION;
                handler.sendMessage(msg);
                break;

            case MSG_SCROLL_BOTTOM:
                messageList.smoothScrollToPosition(currentCount);
                break;
        }
        lastMessageCount = currentCount;
    }

    /**
     * 确定每条消息要不要显示时间
     */
    private void markShowTime() {
        // Times are in seconds. The first item always shows its time, and a later one does when it
        // is more than an hour after the last shown time: 1000, 2000, 5000 show at 1000 and 5000,
        // since 2000 - 1000 is not over 3600. An item from the last five minutes also shows when
        // it is over 300 s after the last shown time.
        long currentTime = System.currentTimeMillis() / 1000;
        long previousTime = 0;
        for (int i = 0; i < messages.size(); i++) {
            ChatMessageItem item = messages.get(i);
            if (i == 0) {
                item.setShow_time(true);
                previousTime = item.getSend_time();
            } else if (item.getSend_time() - previousTime > 3600) {
                item.setShow_time(true);
                previousTime = item.getSend_time();
            }

            if ((currentTime - item.getSend_time()) < 300 && (item.getSend_time() - previousTime) > 300) {
                item.setShow_time(true);
                previousTime = item.getSend_time();
            }
        }
    }

    /**
     * Text messages (type 0) offer copy then delete, other types delete alone, which is why case 0
     * runs on into case 1 for them. Deleting drops the row from the list and from the database by
     * id, and when the list ends up empty the latest-conversation entry for that pair is removed
     * as well.
     */
    protected void showMessageMenu(final int position) {
        final ChatMessageItem item = messages.get(position);
        String[] items = {"删除"};
        if (item.getMessage_type() == 0)
            items = new String[]{"复制", "删除"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择操作");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (item.getMessage_type() == 0) { //复制
                            CommonUtils.copyToClipboard(ChatDetailActivity.this, item.getBody());
                            break;
                        }
                        // 非文本消息的第一项是删除

                    case 1: //删除
                        messages.remove(position);
                        ChatMessageDao.getInstance(ChatDetailActivity.this).deleteByMsgId(item.getMsg_id());

                        handler.sendEmptyMessage(MSG_REFRESH_LIST);

                        // 更新消息列表
                        if (messages.size() <= 0) {
                            ChatLatestDao.getInstance(ChatDetailActivity.this).deleteByFromAndTo(
                                    item.getFrom_id(), item.getTo_id());
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Layout type 1 rows do nothing; type 2 rows open ContactDetailActivity for the item's to_id,
     * using the cached CustomerInfo or a new one holding only the user id. A to_id that isn't
     * numeric makes Integer.valueOf throw NumberFormatException.
     */
    protected void openContact(ChatMessageItem item) {
        if (item.getLayout_type() == 1)
            return;

        if (item.getLayout_type() == 2) {
            String uid = item.getTo_id();
            CustomerInfo cus = CustomerInfoDao.getInstance(this).findByUserId(uid);
            if (cus == null) {
                cus = new CustomerInfo();
                cus.setUser_id(Integer.valueOf(uid));
            }
            Intent intent = new Intent(this, ContactDetailActivity.class);
            intent.putExtra("CONTACT_DETAIL", cus);
            startActivity(intent);
        }
    }


    /**
     * Turns adapter row events into this activity's resend dialog, message menu, voice playback
     * and contact screen.
     */
    private ChatItemListener itemListener = new ChatItemListener() {
        @Override
        public void onResend(final ChatMessageItem item) {
            resendMessage(item);
        }

        @Override
        public void onLongPress(int position) {
            showMessageMenu(position);
        }

        @Override
        public void onVoiceClick(ChatMessageItem item) {
            playVoice(item);

        }

        @Override
        public void onAvatarClick(ChatMessageItem item) {
            openContact(item);
        }
    };

    /**
     * Flips between text and hold-to-talk input; switchInputMode hides the keyboard and panels
     * when entering voice mode.
     */
    private void toggleVoiceMode() {
        voiceMode = !voiceMode;
        switchInputMode(voiceMode);
    }

    /**
     * Request code 1; onActivityResult reads the chosen photos from PHOTOS_LIST and sends each
     * one.
     */
    private void openAlbum() {
        int sizeCameraSelectedPhoto = selectedImages.size();
        Intent intent = new Intent(this, AlbumSelectActivity.class);
        intent.putExtra("PHOTOS_HAS_SELECTED_FROM_CAMEAR", sizeCameraSelectedPhoto);
        intent.putExtra("PHOTOS_HAS_SELECTED", selectedImages);
        startActivityForResult(intent, 1);

        moreBtnsLayout.setVisibility(View.GONE);
    }

    /**
     * Asks the camera to write into a new timestamped JPEG in AppConstants.saveDir, creating the
     * directory when needed. From Android 7.0 a file URI handed to another app throws
     * FileUriExposedException, so a FileProvider content URI is used there. The path isn't kept;
     * onCameraResult asks for the newest file in saveDir instead.
     */
    private void openCamera() {
        //启动系统相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  //启动相机
        intent.putExtra("return-data", true);
        File file = new File(AppConstants.saveDir);
        long currentTime = System.currentTimeMillis();
        File outfile = new File(AppConstants.saveDir + "person_avatar_" + currentTime + ".jpg");
        outfile.setLastModified(currentTime);
        if (!file.exists()) {
            file.mkdirs();
        }

        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //Android 7.0之后处理
            imageUri = FileProvider.getUriForFile(this, "com.cn.tc.client.eetopin_merchant.fileprovider", outfile);
        } else {
            imageUri = Uri.fromFile(outfile);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        startActivityForResult(intent, 0);

        moreBtnsLayout.setVisibility(View.GONE);

    }

    /**
     * 切换表情面板
     */
    private void toggleFacePanel() {
        // Opening the grid hides the keyboard and closing it shows the keyboard again; the extra
        // panel is closed either way.
        if (faceGrid.getVisibility() == View.VISIBLE) {
            faceGrid.setVisibility(View.GONE);
            toggleKeyboard(true);
        } else {
            faceGrid.setVisibility(View.VISIBLE);
            toggleKeyboard(false);
        }
        moreBtnsLayout.setVisibility(View.GONE);
    }

    /**
     * 切换多功能按钮面板
     */
    private void toggleMoreMenu() {
        // Switches the input area back to text before toggling the panel, and always closes the
        // emoji grid.
        switchInputMode(false);
        if (moreBtnsLayout.getVisibility() == View.VISIBLE) {
            moreBtnsLayout.setVisibility(View.GONE);
        } else {
            moreBtnsLayout.setVisibility(View.VISIBLE);
        }
        faceGrid.setVisibility(View.GONE);
    }

    /**
     * Empty text and text over 2000 characters are rejected with a toast and the box keeps its
     * content; otherwise the box is cleared after sendPayload returns.
     */
    private void sendTextMessage() {
        String text = messageText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            EETOPINApplication.showToast("请输入内容！");
            return;
        }
        if (text.length() > 2000) {
            EETOPINApplication.showToast("字数不能超过2000！");
            return;
        }
        sendPayload(0, text, null);
        messageText.getText().clear();
    }

    /**
     * Shared by both backends: success sets state 0 and failure state 1, and both pass the id the
     * item had when sending began so updateMessageState can find it.
     */
    private SendCallback sendCallback = new SendCallback() {
        @Override
        public void onSendSuccess(String old, ChatMessageItem item) {
            item.setSend_state(0);
            updateMessageState(old, item);
        }

        @Override
        public void onSendFailure(String old, ChatMessageItem item) {
            item.setSend_state(1);
            updateMessageState(old, item);
        }
    };

    /**
     * Dispatches on the target's class; a null target or any other type sends nothing and fires no
     * callback, so the item stays in state 2.
     */
    public void sendMessage(Object target, Object msg, ChatMessageItem item) {
        if (target instanceof Conversation)
            ImClient.getInstance().send((Conversation) target, (WildfireMessage) msg, sendCallback, item);
        else if (target instanceof TIMConversation)
            TimManager.getInstance().sendMessage((TIMConversation) target, (TimBaseMessage) msg, sendCallback, item);
    }

    /**
     * Type 0 sends text, type 1 sends the image at the path in content and needs that file to
     * exist, type 2 sends the voice clip in anotherBody. The new item enters the list and the
     * database in state 2 before any network work, so it shows at once; text then goes straight to
     * the backend, while image and voice first go through uploadFile with the local path.
     */
    private void sendPayload(int messageType, String content, Object anotherBody) {
        if (!CommonUtils.isNetworkConnected(this)) {
            EETOPINApplication.showToast("您没有相应权限");
            return;
        }

        BaseChatMessage chatMessage = null;
        String anotherContent = null;
        switch (messageType) {
            case 0:
                chatMessage = createMessage(0, new Object[]{content});
                break;

            case 1:
                File file = new File(content);
                if (!file.exists()) {
                    EETOPINApplication.showToast("本地文件不存在：" + content);
                    return;
                }
                anotherContent = content;
                chatMessage = createMessage(1, new Object[]{content});
                break;

            case 2:
                VoiceEntity voice = (VoiceEntity) anotherBody;
                anotherContent = voice.getFileName();
                chatMessage = createMessage(2,
                        new Object[]{voice.getVoiceTime(), voice.getFileName()});
                break;

            default:
                break;
        }

        // Every outgoing message carries the sender and peer details and is wrapped as custom
        // before it is turned into a list item.
        chatMessage.setValues(chatType, toEntId, shotName, avatarPath, toName, toHeadUrl, userId);
        chatMessage.wrapAsCustom();

        ChatMessageItem item = chatMessage.toChatMessageItem(true, userId, toId);
        item.setSend_state(2);
        messages.add(item);

        handler.sendEmptyMessage(MSG_SCROLL_BOTTOM);
        saveMessage(item);
        if (messageType == 0)
            sendMessage(chatTarget, chatMessage, item);
        else
            uploadFile(anotherContent, chatMessage, item);
    }

    /**
     * Uploads one file under the form field file with the message type and the global account and
     * enterprise ids from SharedPrefs, sending -1 when they are missing. A failed request marks
     * the item failed without reaching the IM backend.
     */
    private void uploadFile(String content, BaseChatMessage chatMessage, ChatMessageItem item) {
        final File file = new File(content);
        final String accountId = SharedPrefs.getInstance(this).getString("global_user_id", "-1");
        final String entId = SharedPrefs.getInstance(this).getString("global_ent_id", "-1");

        String url = AppConstants.apiBaseUrl + "public/uploadIMFile";
        HashMap<String, String> params = ApiParams.uploadFileParams(chatMessage.getMessageType(), accountId, entId);
        final Map<String, File> files = new HashMap<>();
        files.put("file", file);
        RequestUtils.postFile(url, params, files, new StringCallback() {
            @Override
            public void onSuccess(String payload) {
                handleUploadResponse(payload, chatMessage, item);
            }

            @Override
            public void onFailure(String error) {
                item.setSend_state(1);
                updateMessageState(item.getMsg_id(), item);
            }
        });
    }

    /**
     * Success needs a decryptable body, status 0 and a business object. The returned file_url is
     * attached to the message, the item body is rebuilt around it for images and voice and stored,
     * and only then is the IM send started. Every failure goes through sendCallback.onSendFailure
     * with the unchanged id.
     */
    protected void handleUploadResponse(String payload, BaseChatMessage chatMessage, ChatMessageItem item) {
        JSONObject json = EncryptedJsonParser.parseEncryptedJson(payload);
        if (json == null) {
            EETOPINApplication.showToast("网络错误！");
            sendCallback.onSendFailure(item.getMsg_id(), item);
            return;
        }

        JSONStatus status = ResponseParser.parseStatus(json);
        JSONObject responseJson = ResponseParser.getBizObject(json);

        if (responseJson != null && status.getStatus_code() == 0) {
            String remoteContent = responseJson.optString("file_url");
            chatMessage.addTextElem(remoteContent);
            item.setBody(chatMessage.getMessageType() == 2 ||
                    chatMessage.getMessageType() == 1 ?
                    chatMessage.getBodyFor(remoteContent) : null);

            updateMessageState(item.getMsg_id(), item);
            sendMessage(chatTarget, chatMessage, item);
        } else {
            EETOPINApplication.showToast(status.getError_msg());
            sendCallback.onSendFailure(item.getMsg_id(), item);
        }
    }

    /**
     * Unlike addMessage, this also writes the latest-conversation entry built from the peer's
     * name, avatar and enterprise id.
     */
    private void saveMessage(ChatMessageItem item) {
        ChatMessageHelper.saveMessage(this, item,
                ChatMessageHelper.toLatestItem(item, toName, toHeadUrl, toEntId));
    }

    private boolean voiceMode = false;
    /**
     * Text mode shows the input row and the speak icon; voice mode hides the keyboard, input row,
     * extra panel and emoji grid and shows the record button with the keyboard icon. The voiceMode
     * field is changed only by toggleVoiceMode.
     */
    private void switchInputMode(boolean isVoiceMode) {
        if (!isVoiceMode) {
            recordButton.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
            audioTextButton.setBackgroundResource(R.drawable.speak);
        } else {
            toggleKeyboard(false);
            recordButton.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
            audioTextButton.setBackgroundResource(R.drawable.keyboard);

            moreBtnsLayout.setVisibility(View.GONE);
            faceGrid.setVisibility(View.GONE);
        }
    }

    /**
     * An incoming call abandons any recording in progress and stops playback. An IM login rebuilds
     * chatTarget, so later sends use a conversation from the current backend.
     */
    protected void onBroadcast(Intent intent) {
        String action = intent.getAction();
        if (action.equals("CHAT_BROADCAST_ACTION_CALLCOMING")) {
            if (voiceRecorder.isRecording()) {
                finishRecording(true);
            }
            if (voicePlayer.isPlaying()) {
                voicePlayer.stop();
            }
        } else if (action.equals("CHAT_BROADCAST_ACTION_UPLOADDONE")) {

        } else if (action.equals("CHAT_BROADCAST_ACTION_IMLOGINSUCCESS")) {
            initConversation();
        }
    }

    /**
     * Creates the recording dialog once; the guard keeps repeated calls from replacing an existing
     * dialog.
     */
    private void initRecordDialog() {
        if (micDialog != null) return;

        micDialog = new Dialog(this, R.style.like_toast_dialog_style);
        micView = getLayoutInflater().inflate(R.layout.mic_view, null);
        micDialog.setContentView(micView);
        micDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    /**
     * Volume 0 or 1 picks index 0, 2 to 4 index 1, 5 to 7 index 2, 8 or 9 index 3; for example
     * volume 6 shows mic_3.
     */
    private void updateVolumeIcon(int volume) {
        int micIndex = 0;

        if (volume <= 1) micIndex = 0;
        else if (volume <= 4) micIndex = 1;
        else if (volume <= 7) micIndex = 2;
        else if (volume <= 9) micIndex = 3;

        ((ImageView)micView.findViewById(R.id.mic_iv_volume)).setImageResource(micIcons[micIndex]);
    }

    /**
     * Event coordinates are relative to the view, so this checks the touch against the button's
     * own bounds; points on the edges count as outside.
     */
    private boolean isTouchInside(View v, MotionEvent e) {
        float x = e.getX();
        float y = e.getY();

        return (x > 0 && x < v.getWidth()) && (y > 0 && y < v.getHeight());
    }

    /**
     * Resets the button look even when nothing is recording. abandon true discards the clip;
     * otherwise the recorder's callbacks decide whether it is sent.
     */
    protected void finishRecording(boolean abandon) {
        recordButton.setText(R.string.chat_speak_normal);
        recordButton.setBackgroundResource(R.drawable.speak_btn_normal);
        if (voiceRecorder.isRecording()) {
            voiceRecorder.stopRecording(abandon);
        }
    }

    /**
     * Player events mark playingItem as playing or not and redraw the list; events with no
     * playingItem are ignored.
     */
    private VoicePlayer.MediaPlayerListener voicePlayCallback = new VoicePlayer.MediaPlayerListener() {
        @Override
        public void onStarted() {
            if (playingItem == null) return;
            playingItem.setShow_playing(true);
            chatAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCompleted() {
            if (playingItem == null) return;
            playingItem.setShow_playing(false);
            playingItem = null;
            chatAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailed() {
            // Unlike onCompleted, playingItem is not cleared after an error.
            if (playingItem == null) return;
            EETOPINApplication.showToast(R.string.chat_error_fileerror);
            playingItem.setShow_playing(false);
            chatAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Any tap while a clip plays only stops it, even a tap on another clip. Otherwise a missing
     * local file is downloaded from the item's URL into the expected path before playback starts,
     * and the item is remembered as playing.
     */
    protected void playVoice(ChatMessageItem item) {
        if (voicePlayer.isPlaying()) {
            voicePlayer.stop();
        } else {
            String name = ChatMessageHelper.getFilePath(item);
            if (!new File(name).exists()) {
                String uri = ChatMessageHelper.getUrl(item);
                CommonUtils.downloadAudio(uri, name, true);
            }
            playingItem = item;
            voicePlayer.play(name);
        }
    }

    /**
     * Rebuilds a backend message from the stored item and sends it again under the same item after
     * setting state 2. Images need the local file to still exist. Image and voice items that
     * already have a remote URL attach it and skip the upload; the rest are uploaded again. When
     * offline a toast appears and the item keeps its state.
     */
    protected void resendMessage(final ChatMessageItem item) {
        if (item == null) {
            return;
        }

        String[] items = {"重发", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择操作");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (!CommonUtils.isNetworkConnected(ChatDetailActivity.this)) {
                            EETOPINApplication.showToast("您没有相应权限");
                            return;
                        }

                        // 先读取已附加的数据
                        String filePath = null;
                        String uri = null;
                        long duration = 0;

                        String content = item.getBody();
                        int type = item.getMessage_type();
                        BaseChatMessage msg = null;
                        switch (type) {
                            case 0:
                                msg = createMessage(0, new Object[]{content});
                                break;

                            case 1:
                                uri = ChatMessageHelper.getUrl(item);
                                filePath = ChatMessageHelper.getFilePath(item);
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    EETOPINApplication.showToast("本地文件不存在：" + filePath);
                                    return;
                                }
                                msg = createMessage(1, new Object[]{filePath});
                                break;

                            case 2:
                                uri = ChatMessageHelper.getUrl(item);
                                filePath = ChatMessageHelper.getFilePath(item);
                                duration = ChatMessageHelper.getDuration(item);
                                msg = createMessage(2, new Object[]{duration, filePath});
                                break;
                        }

                        msg.setValues(chatType, toEntId, shotName, avatarPath, toName, toHeadUrl, userId);
                        msg.wrapAsCustom();
                        item.setSend_state(2);
                        chatAdapter.notifyDataSetChanged();
                        if (item.getMessage_type() == 0) {
                            sendMessage(chatTarget, msg, item);
                        } else {
                            if (!TextUtils.isEmpty(uri)) {
                                msg.addTextElem(uri);
                                sendMessage(chatTarget, msg, item);
                            } else {
                                uploadFile(filePath, msg, item);
                            }
                        }
                        break;

                    case 1:
                        dialog.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Builds the message for the backend chosen by imType, 1 giving Tim classes and anything else
     * wildfire ones, matching initConversation. values holds the text for type 0, the file path
     * for type 1, and a Long duration followed by the file path for type 2; any other type returns
     * null.
     */
    public BaseChatMessage createMessage(int messageType, Object[] values) {
        BaseChatMessage msg = null;
        switch (messageType) {
            case 0:
                if (AppConstants.imType == 1)
                    msg = new TimTextMessage((String) values[0]);
                else
                    msg = new TextMessage((String) values[0]);
                break;

            case 1:
                if (AppConstants.imType == 1)
                    msg = new TimImageMessage((String) values[0]);
                else
                    msg = new ImageMessage((String) values[0]);
                break;

            case 2:
                if (AppConstants.imType == 1)
                    msg = new TimSoundMessage((Long) values[0], (String) values[1]);
                else
                    msg = new SoundMessage((Long) values[0], (String) values[1]);
                break;
        }
        return msg;
    }

    /**
     * While any record permission is missing, the listener detaches itself so further touches
     * don't start more requests, and it is reattached once permission is granted or a permission
     * dialog closes. Returning false lets the button's own touch handling run, which keeps the
     * later move and up events coming.
     */
    private View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (PermissionUtils.getDeniedPermissions(ChatDetailActivity.this, recordPermissions).size() > 0) {
                recordButton.setOnTouchListener(null);
                PermissionUtils.checkPermissions(ChatDetailActivity.this, recordPermissions,
                        new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                recordButton.setOnTouchListener(recordTouchListener);
                            }

                            @Override
                            public void onRationale(String... deniedPermissions) {
                                showRecordPermissionDialog();
                            }

                            @Override
                            public void onDenied(String... deniedPermissions) {
                                PermissionUtils.requestPermissions(ChatDetailActivity.this, recordPermissions,
                                        100);
                            }
                        });
                return false;
            }

            // Press starts recording and shows the dialog; dragging outside swaps the volume icon
            // for the cancel icon; lifting outside abandons the clip, lifting inside keeps it, and
            // a system cancel also keeps it.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (voicePlayer.isPlaying()) voicePlayer.stop();
                    recordButton.setText(R.string.chat_speak_press);
                    recordButton.setBackgroundResource(R.drawable.speak_btn_pressed);

                    micDialog.show();
                    micView.findViewById(R.id.mic_iv_volume).setVisibility(View.VISIBLE);
                    micView.findViewById(R.id.mic_iv_volume_cancel).setVisibility(View.GONE);
                    ((ImageView)micView.findViewById(R.id.mic_iv_volume_cancel)).setImageResource(R.drawable.mic_cancel);

                    // recordSuccess sends the clip as a type 2 payload; recordLimited shows the
                    // too-short image and closes the dialog one second later through
                    // MSG_DISMISS_DIALOG.
                    voiceRecorder.startRecording(new VoiceRecord.VoiceCallback() {
                        @Override
                        public void refreshMicStatus(int volume, float recordTime) {
                            updateVolumeIcon(volume);
                        }

                        @Override
                        public void recordFailed(String message) {
                            micDialog.dismiss();
                            EETOPINApplication.showToast(message);
                        }

                        @Override
                        public void recordSuccess(VoiceEntity entity) {
                            micDialog.dismiss();
                            sendPayload(2, entity.getFileName(), entity);
                        }

                        @Override
                        public void recordLimited(String message) {
                            EETOPINApplication.showToast(message);
                            micView.findViewById(R.id.mic_iv_volume).setVisibility(View.GONE);
                            micView.findViewById(R.id.mic_iv_volume_cancel).setVisibility(View.VISIBLE);
                            ((ImageView)micView.findViewById(R.id.mic_iv_volume_cancel)).setImageResource(R.drawable.mic_tooshort);
                            handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 1000);
                        }
                    });
                    break;

                case MotionEvent.ACTION_CANCEL:
                    finishRecording(false);
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isTouchInside(v, event)) {
                        micView.findViewById(R.id.mic_iv_volume).setVisibility(View.VISIBLE);
                        micView.findViewById(R.id.mic_iv_volume_cancel).setVisibility(View.GONE);
                    } else {
                        micView.findViewById(R.id.mic_iv_volume).setVisibility(View.GONE);
                        micView.findViewById(R.id.mic_iv_volume_cancel).setVisibility(View.VISIBLE);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    finishRecording(!isTouchInside(v, event));
                    break;
            }

            return false;
        }
    };

    /**
     * Request code 100 covers these two permissions.
     */
    String[] recordPermissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Rechecks each request after the system answers. For recording, a lasting denial reattaches
     * the touch listener and points to the settings screen; camera and album grants open the
     * camera or album right away.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100:
                PermissionUtils.checkPermissionsWithRationale(this,
                        recordPermissions, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                recordButton.setOnTouchListener(recordTouchListener);
                            }

                            @Override
                            public void onRationale(String... deniedPermissions) {
                                showRecordPermissionDialog();
                            }

                            @Override
                            public void onDenied(String... deniedPermissions) {
                                recordButton.setOnTouchListener(recordTouchListener);
                                PermissionUtils.showGoToSettingsDialog(ChatDetailActivity.this, "麦克风和存储");
                            }
                        });
                break;

            case 101:
                PermissionUtils.checkPermissionsWithRationale(this,
                        cameraPermissions, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                openCamera();
                            }

                            @Override
                            public void onRationale(String... deniedPermissions) {
                                showPermissionDialog(101);
                            }

                            @Override
                            public void onDenied(String... deniedPermissions) {
                                PermissionUtils.showGoToSettingsDialog(ChatDetailActivity.this, "相机和存储");
                            }
                        });
                break;

            case 102:
                PermissionUtils.handlePermissionResult(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        grantResults, new PermissionUtils.PermissionCallback() {
                            @Override
                            public void onGranted() {
                                openAlbum();
                            }

                            @Override
                            public void onRationale(String... deniedPermissions) {
                                showPermissionDialog(102);
                            }

                            @Override
                            public void onDenied(String... deniedPermissions) {
                                PermissionUtils.showGoToSettingsDialog(ChatDetailActivity.this, "存储");
                            }
                        });
                break;
        }
    }

    /**
     * 申请录音权限被拒绝时的处理
     */
    private void showRecordPermissionDialog() {
        // Both buttons reattach the record listener; confirming also asks again with request code
        // 100.
        String notice = getResources().getString(R.string.permission_notice);
        String message = String.format(notice, "麦克风和存储");

        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage(message)
                .setPositiveButton(R.string.permisson_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 用户选择"确认"使用
                        dialog.dismiss();
                        recordButton.setOnTouchListener(recordTouchListener);
                        PermissionUtils.requestPermissions(ChatDetailActivity.this, recordPermissions,
                                100);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        recordButton.setOnTouchListener(recordTouchListener);
                    }
                })
                .show();
    }

    @Override
    protected void onTitleLeftClick() {
        this.toggleKeyboard(false);
        finish();
    }

    /**
     * The title shows the peer's name from the intent, which is why onNewIntent sets it again.
     */
    @Override
    protected String getTitleText() {
        return toName;
    }

    @Override
    protected void onTitleRightClick() {

    }

    @Override
    protected void setupTitleButtons(ImageView leftButton, ImageView rightButton) {

    }

    /**
     * faceResIds and faceTexts are parallel arrays: the tapped position picks both the image and
     * the text inserted into the input box.
     */
    private void initFaceGrid() {
        faceAdapter = new FaceAdapter(this, FaceData.faceResIds);
        faceGrid.setAdapter(faceAdapter);
        faceGrid.setVisibility(View.GONE);
        faceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                EditTextUtils.insertEmoji(ChatDetailActivity.this, messageText, FaceData.faceResIds[position], FaceData.faceTexts[position]);
            }
        });
    }

    /**
     * Showing targets messageText directly; hiding uses its window token.
     */
    private void toggleKeyboard(boolean open) {
        if (open) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(messageText, 0);
        } else {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(messageText.getWindowToken(),
                            0);
        }
    }

    /**
     * Code 0 is the camera and code 1 the album; a cancelled camera sends nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0:
                if (resultCode != RESULT_CANCELED) {
                    onCameraResult(data);
                }
                break;

            case 1:
                // Photos are sent here, on the UI thread. Each one goes through sendPayload, which
                // also touches the message list and the database.
                if (resultCode != RESULT_CANCELED && data != null) {
                    final ArrayList<ImageItem> photos = (ArrayList<ImageItem>) data.getSerializableExtra("PHOTOS_LIST");
                    if (photos != null && photos.size() > 0) {
                        sendImages(photos);
                    }
                }
                break;
        }
    }

    /**
     * Sends the newest file found in saveDir as an image; the result intent isn't read.
     */
    private void onCameraResult(Intent data) {
        File file = ImageUtils.findLatestFile(AppConstants.saveDir);
        if (file == null) return;

        sendPayload(1, file.getAbsolutePath(), null);
    }

    /**
     * Each photo becomes its own message and its own upload.
     */
    private void sendImages(ArrayList<ImageItem> photos) {
        if (photos == null) return;
        for (ImageItem item : photos) {
            sendPayload(1, item.imagePath, null);
        }
    }

    /**
     * Row callbacks fired by ChatListAdapter; itemListener implements them.
     */
    public interface ChatItemListener {
        void onLongPress(int position);

        void onResend(ChatMessageItem item);

        void onVoiceClick(ChatMessageItem item);

        void onAvatarClick(ChatMessageItem item);
    }

}
