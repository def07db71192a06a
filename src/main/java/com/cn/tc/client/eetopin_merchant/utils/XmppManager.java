/*
 * Keeps one XMPP connection for the app and runs chat, group-room and keepalive traffic over it
 * through the Smack client library. connectXMPP builds a fresh plaintext TCP connection with
 * Smack's own reconnection and automatic presence turned off. It then registers the packet
 * listener supplied earlier through setPacketListener, behind a filter, along with a connection
 * listener that reports closes and login conflicts to the IMservice listener. login authenticates
 * and auto-joins rooms the user is invited to. startPingThread runs a self-managed keepalive on
 * one daemon thread. Room objects are cached per JID and reset with each new connection, and mMuc
 * always holds the room touched last.
 */
package com.cn.tc.client.eetopin_merchant.utils;

import android.text.TextUtils;
import android.util.Log;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.entity.JYGroupInfo;
import com.cn.tc.client.eetopin_merchant.service.IMservice;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.security.sasl.SaslException;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.SmackException.NoResponseException;
import org.jivesoftware.smack.SmackException.NotConnectedException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.XMPPException.StreamErrorException;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.disco.packet.DiscoverInfo;
import org.jivesoftware.smackx.disco.packet.DiscoverItems;
import org.jivesoftware.smackx.muc.DefaultParticipantStatusListener;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.InvitationRejectionListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.muc.packet.MUCUser;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.xdata.Form;
import org.jivesoftware.smackx.xdata.FormField;

/**
 * Shared through getInstance, but the constructor is public, so other instances can exist and
 * would not share this one's connection, room cache or ping state.
 */
public class XmppManager {
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static XmppManager xmppManager;
    private final String TAG = "XmppManager";

    /**
     * userName and password are used by login only when both are non-null, and userName is also
     * the nickname used for rooms joined from an invitation.
     */
    private String userName;
    private String password;
    /**
     * Overrides the JID suffix returned by getChatServer when non-empty and connected.
     */
    private String chatserver;

    /**
     * Whatever room getMultiUserChat returned last; createRoom, sendChatMessage, joinRoom,
     * leaveRoom, kickUser and inviteMultiUser all overwrite it, so getMultiChat returns the most
     * recently used room, not a fixed one.
     */
    private MultiUserChat mMuc;
    // one MultiUserChat per room of the current connection, so joined state (leave, kick) is kept
    private Map<String, MultiUserChat> mMucs = new HashMap<String, MultiUserChat>();
    private XMPPConnection xmppConnection;
    private ChatManager mChatManager;
    private PacketListener packetListener;

    /**
     * Consecutive keepalive pings with no reply; reset to 0 on any reply and again when it reaches
     * the failure limit and pingFailed is raised.
     */
    private int pingFailCount = 0;
    /**
     * When true, scheduled ping ticks run but send nothing; set on every close and disconnect,
     * cleared by startPingThread and reconnectionSuccessful.
     */
    private boolean pingStop = false;

    /**
     * Rebuilt on each initConnect, so settings never carry over from an earlier connection.
     */
    private ConnectionConfiguration connectionConfiguration = null;

    /**
     * Volatile because the ping task reads these from the keepalive thread while the synchronized
     * start/stop methods replace them from callers' threads.
     */
    private volatile ScheduledExecutorService periodicPingExecutorService;
    private volatile ScheduledFuture<?> periodicPingTask;

    /**
     * Receives login conflicts, ping failures, invitations and room join/leave events; set by
     * init.
     */
    private IMservice.IMListener mIMListener;

    /**
     * Decides which packets reach the external packetListener: Message of type chat, groupchat or
     * error, any Presence, and any packet that also implements PacketExtension. Every packet
     * offered is logged, accepted or not.
     */
    private PacketFilter packetFilter = new PacketFilter() {
        @Override public boolean accept(Packet packet) {
            Log.d(TAG, "PacketFilter-----" + packet.toXML());
            if (packet instanceof Message) {
                Message message = (Message) packet;
                // A Message of any other type, for example normal or headline, returns false here
                // and never reaches the Presence check below.
                if (message.getType() == Message.Type.chat || message.getType() == Message.Type.groupchat
                    || message.getType() == Message.Type.error) {
                    return true;
                }
            } else {
                if (packet instanceof Presence || packet instanceof PacketExtension) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Registered on each new connection in connectXMPP; both close paths store the close time
     * under "record_time", which joinRoom later uses as the base of its history window.
     */
    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override public void reconnectionSuccessful() {
            Log.d(TAG, "shc XMPP reconnectionSuccessful!");
            // Lets the still-scheduled ping task resume sending after a reconnection.
            pingStop = false;
        }

        @Override public void reconnectionFailed(Exception e) {
            Log.d(TAG, "shc XMPP reconnectionFailed : " + e.getMessage());
        }

        @Override public void reconnectingIn(int seconds) {
            Log.d(TAG, "shc XMPP reconnectingIn -->" + seconds);
        }

        @Override public void connectionClosedOnError(Exception e) {
            Log.d(TAG, "shc XMPP connectionClosedOnError!");
            // Stored before anything else so the history window used by joinRoom starts from the
            // moment the link dropped.
            SharedPrefs.getInstance(EETOPINApplication.getInstance())
                .putLong("record_time", System.currentTimeMillis());
            pingStop = true;
            // A stream error coded "conflict" tears the connection down and reports loginConflict
            // instead of pingFailed; every other error reports pingFailed. On this path the ping
            // task is only paused via pingStop, not cancelled.
            if (e instanceof StreamErrorException) {
                StreamErrorException xmppEx = (StreamErrorException) e;
                StreamError error = xmppEx.getStreamError();
                if (error != null) {
                    String reason = error.getCode();
                    if ("conflict".equals(reason)) {//账号已在其他地方登陆
                        disconnectXMPP();
                        if (mIMListener != null) {
                            mIMListener.loginConflict();
                        }
                        return;
                    }
                }
            }
            if (mIMListener != null) {
                mIMListener.pingFailed();
            }
        }

        // Unlike the error path, an orderly close cancels the ping task and shuts its executor
        // down instead of just pausing it.
        @Override public void connectionClosed() {
            Log.d(TAG, "shc XMPP connectionClosed!");
            SharedPrefs.getInstance(EETOPINApplication.getInstance())
                .putLong("record_time", System.currentTimeMillis());
            pingStop = true;
            stopPingServerTask();
            stopExecutorService();
        }

        @Override public void authenticated(XMPPConnection connection) {
        }

        @Override public void connected(XMPPConnection connection) {
        }
    };

    public XmppManager() {
    }

    static {
        // Forces the ReconnectionManager class to load so its static initialisation runs before
        // any connection is built; a failure is only printed.
        try {
            Class.forName("org.jivesoftware.smack.ReconnectionManager");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so two threads calling it at once cannot create two instances.
     */
    public static synchronized XmppManager getInstance() {
        if (xmppManager == null) {
            xmppManager = new XmppManager();
        }
        return xmppManager;
    }

    public void init(IMservice.IMListener listener) {
        this.mIMListener = listener;
    }

    /**
     * Replaces the configuration and the connection object on each call without connecting. The
     * cache is cleared because its MultiUserChat objects are bound to the previous connection, and
     * the ChatManager is re-fetched for the new one. With setSendPresence(false) the account does
     * not appear online after login until setOnlineStatus(true) is sent.
     */
    public void initConnect() {
        Log.d(TAG, "shc initConnect!");
        connectionConfiguration = new ConnectionConfiguration(AppConstants.XMPP_SERVER, 52222);
        connectionConfiguration.setSendPresence(false);
        // 不采用系统自带的重连机制
        connectionConfiguration.setReconnectionAllowed(false);
        // 关闭安全模式，即明文传输
        connectionConfiguration.setSecurityMode(SecurityMode.disabled);
        connectionConfiguration.setCompressionEnabled(false);

        xmppConnection = new XMPPTCPConnection(connectionConfiguration);
        // Rooms cached for the old connection would send through it, so they are dropped here.
        mMucs.clear();
        mChatManager = ChatManager.getInstanceFor(xmppConnection);
    }

    /**
     * Order matters: the unavailable presence can only go out while still connected, because
     * setOnlineStatus sends nothing otherwise. Nulling the field afterwards makes isConnected
     * false, so later room and send calls skip or report disconnected.
     */
    public void uninitXMPP() {
        setOnlineStatus(false);
        disconnectXMPP();
        xmppConnection = null;
    }

    /**
     * Returns the "x" extension in the muc#user namespace, or null when the packet is null or has
     * none.
     */
    public MUCUser getMUCUserExtension(Packet packet) {
        if (packet != null) {
            return (MUCUser) packet.getExtension("x", "http://jabber.org/protocol/muc#user");
        } else {
            return null;
        }
    }

    /**
     * Each call builds a brand-new connection, so listeners are never added twice to one
     * connection object. If connect throws, the listeners are not registered. The packet listener
     * added is whatever setPacketListener stored before this call.
     */
    public void connectXMPP() throws SmackException, IOException, XMPPException {
        initConnect();
        xmppConnection.connect();
        xmppConnection.addPacketListener(packetListener, packetFilter);
        xmppConnection.addConnectionListener(connectionListener);
    }

    /**
     * Pings are paused and the keepalive thread stopped before the socket is closed, so no ping is
     * sent on a closing connection. Any exception is printed and swallowed.
     */
    public void disconnectXMPP() {
        try {
            pingStop = true;
            stopPingServerTask();
            stopExecutorService();
            if (xmppConnection != null && xmppConnection.isConnected()) {
                xmppConnection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing, without error, when not connected or when either credential is missing. The
     * invitation listener is attached only after a successful login, because login throws first on
     * failure.
     */
    public void login() throws SaslException, XMPPException, SmackException, IOException {
        if (isConnected() && userName != null && password != null) {
            xmppConnection.login(userName, password);
            beinvitedListener();
        }
    }

    /**
     * Every invitation is accepted automatically: the room is joined under userName with the
     * invitation's password and no history request.
     */
    public void beinvitedListener() {
        MultiUserChat.addInvitationListener(getXmppConnection(), new InvitationListener() {
            @Override
            public void invitationReceived(XMPPConnection conn, String room, String inviter, String reason,
                String password, Message message) {
                // 接受到邀请后自动加入该房间，message为邀请人发出的消息
                System.out.println(inviter + "邀请您加入" + room + "聊天室");
                // Passing 0 makes joinRoom request no discussion history.
                if (joinRoom(conn, userName, room, password, 0)) {
                    System.out.println("成功加入聊天室");
                } else {
                    System.out.println("加入聊天室失败");
                }
                // The listener is told about the invitation whether or not the join succeeded, and
                // invitations to rooms XmppUtils treats as service groups are joined silently.
                if (!XmppUtils.isServiceGroup(room) && mIMListener != null) {
                    mIMListener.beinvited(room, reason, inviter);
                }
            }
        });
    }

    /**
     * True when the connection reports a non-blank user JID.
     */
    public boolean isLogined() {
        return xmppConnection.getUser() != null && !xmppConnection.getUser().trim().equals("");
    }

    /**
     * 修改在线状态
     */
    public void setOnlineStatus(boolean isOnline) {
        // Sends nothing when not connected; a send failure is only printed.
        if (isConnected()) {
            Presence presence = null;
            if (isOnline) {
                presence = new Presence(Presence.Type.available);
                presence.setStatus("Gone fishing");
            } else {
                presence = new Presence(Presence.Type.unavailable);
            }
            try {
                xmppConnection.sendPacket(presence);
            } catch (NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setChatServer(String chatserver) {
        this.chatserver = chatserver;
    }

    public String getChatServer() {
        if (!isConnected()) {
            return "@chat.example/Smack";
        } else if (!TextUtils.isEmpty(chatserver)) {
            return chatserver;
        } else {
            return "@" + getXmppConnection().getServiceName() + "/Smack";
        }
    }

    public String getMultiChatServer() {
        if (!isConnected()) {
            return "@conference.chat.example";
        } else {
            return "@conference." + getXmppConnection().getServiceName();
        }
    }

    public XMPPConnection getXmppConnection() {
        return xmppConnection;
    }

    public MultiUserChat getMultiChat() {
        return mMuc;
    }

    public boolean isConnected() {
        return xmppConnection != null && xmppConnection.isConnected();
    }

    public void setPacketListener(PacketListener packetListener) {
        this.packetListener = packetListener;
    }

    /**
     * Reports the outcome through listener on the caller's thread: disconnected when not
     * connected, sendFailed on any exception, otherwise sendSuccessful. XmppUtils.isMultiGroup on
     * the recipient picks the route. One-to-one messages go through a new Chat with no message
     * listener on each call. Group messages are repackaged by XmppUtils and sent through the
     * cached room. Success means only that the send call returned, not that the server
     * acknowledged it.
     */
    public void sendChatMessage(Message sendMessage, final SendMessageListener listener) {
        Chat newChat;
        try {
            if (!isConnected()) {
                listener.disconnected(sendMessage);
            } else {
                String to = sendMessage.getTo();
                if (!XmppUtils.isMultiGroup(to)) {
                    // Recreated here in case the manager was never fetched for the current
                    // connection.
                    if (mChatManager == null) {
                        mChatManager = ChatManager.getInstanceFor(xmppConnection);
                    }
                    newChat = mChatManager.createChat(sendMessage.getTo(), null);
                    newChat.sendMessage(sendMessage);
                } else {
                    // Fetching the room also replaces mMuc with it.
                    mMuc = getMultiUserChat(sendMessage.getTo());
                    Message mes = XmppUtils.packageMultiMessage(mMuc, sendMessage);
                    mMuc.sendMessage(mes);
                }
                listener.sendSuccessful(sendMessage);
                Log.d(TAG, "shc sendMessage Body:" + sendMessage.getBody());
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.sendFailed(sendMessage);
        }
    }

    /**
     * 打印收到的群消息
     */
    public class GroupMessageLogListener implements PacketListener {

        /**
         * Casts without a check, so it must be registered with a filter that lets only Message
         * packets through; it only logs the message XML.
         */
        @Override public void processPacket(Packet packet) {
            Message message = (Message) packet;
            message.getBody();
            Log.d("", "shc multi message = " + message.toXML());
        }
    }

    /**
     * Creates the single-thread scheduler only when none exists, with a daemon thread so the
     * keepalive never keeps the process alive. It is synchronized against stopExecutorService.
     */
    private synchronized void enableExecutorService() {
        if (periodicPingExecutorService == null) {
            periodicPingExecutorService = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                @Override public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "Smack Keepalive");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
    }

    /**
     * shutdownNow also drops pending reply checks; clearing the field makes the next
     * enableExecutorService build a fresh scheduler.
     */
    private synchronized void stopExecutorService() {
        if (periodicPingExecutorService != null) {
            periodicPingExecutorService.shutdownNow();
            periodicPingExecutorService = null;
        }
    }

    /**
     * Restarts the keepalive from scratch: any old task and scheduler are discarded first.
     * start_delay and period are in seconds. Each tick sends a Ping, and one reply-timeout later
     * checks on the same thread whether a matching reply arrived. For example, with failcount 3,
     * three consecutive unanswered ticks raise pingFailed once and reset the count, and any
     * answered tick resets it to 0.
     */
    public void startPingThread(long start_delay, long period, final int failcount) {
        // Without a connection, nothing is scheduled and any existing ping task is left as it is.
        if (xmppConnection != null) {
            Log.d(TAG, "shc ping start");
            stopPingServerTask();
            stopExecutorService();

            enableExecutorService();
            // Cleared before scheduling so the first tick sends even if an earlier close had set
            // it.
            pingStop = false;
            periodicPingTask = periodicPingExecutorService.scheduleWithFixedDelay(new Runnable() {
                @Override public void run() {
                    try {
                        // A paused tick does nothing but stays scheduled, so clearing pingStop
                        // resumes pinging without rescheduling.
                        if (!pingStop) {
                            if (xmppConnection != null) {
                                Ping ping = new Ping();
                                // The collector is created before the ping is sent, so a fast
                                // reply that matches the ping's packet ID is not missed.
                                PacketFilter responseFilter = new PacketIDFilter(ping.getPacketID());
                                final PacketCollector response =
                                    xmppConnection.createPacketCollector(responseFilter);
                                xmppConnection.sendPacket(ping);

                                if (response != null) {
                                    // 超时后检查是否收到ping的应答
                                    periodicPingExecutorService.schedule(new Runnable() {
                                        @Override public void run() {
                                            // Waits at most 1 ms, because the reply timeout has
                                            // already elapsed by the time this runs; a reply
                                            // collected earlier is returned at once.
                                            Packet result = response.nextResult(1);
                                            // Cancelling removes the collector from the
                                            // connection, so each tick's collector is discarded
                                            // after one check.
                                            response.cancel();
                                            Log.d(TAG, "shc ping result -->pingFailCount=" + pingFailCount);
                                            if (result == null) {
                                                pingFailCount++;
                                                if (pingFailCount >= failcount && mIMListener != null) {
                                                    pingFailCount = 0;
                                                    mIMListener.pingFailed();
                                                }
                                            } else {
                                                pingFailCount = 0;
                                            }
                                        }
                                    }, SmackConfiguration.getDefaultPacketReplyTimeout(), TimeUnit.MILLISECONDS);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Catching everything keeps the fixed-delay schedule alive, because a
                        // scheduled task that throws is not run again.
                        Log.d(TAG, "shc ping error -->" + e);
                    }
                }
            }, start_delay, period, TimeUnit.SECONDS);
        }
    }

    /**
     * Cancels with interruption and clears the field so a stopped task is never cancelled twice.
     */
    private void stopPingServerTask() {
        if (periodicPingTask != null) {
            periodicPingTask.cancel(true);
            periodicPingTask = null;
        }
    }

    /**
     * Discovers the server's conference services, then lists each service's hosted rooms. Each
     * room becomes a JYGroupInfo holding only its JID, with "0" and empty strings for the other
     * fields. Room info is queried per room for logging only, which costs one extra round trip
     * each. Any failure makes the whole result null rather than partial.
     */
    public ArrayList<JYGroupInfo> getAllRooms() {
        Collection<HostedRoom> hostrooms;
        try {
            ArrayList<String> col = getConferenceServices(getXmppConnection().getServiceName(), getXmppConnection());
            if (col == null) {
                return null;
            }

            ArrayList<JYGroupInfo> list = new ArrayList<JYGroupInfo>();
            Iterator<String> itero = col.iterator();
            JYGroupInfo group;
            RoomInfo roomInfo;
            while (itero.hasNext()) {
                String service = itero.next();
                hostrooms = MultiUserChat.getHostedRooms(getXmppConnection(), service);
                Iterator<HostedRoom> iter = hostrooms.iterator();
                while (iter.hasNext()) {
                    HostedRoom room = iter.next();
                    // Keeps only JIDs with a non-empty part before '@'; a bare service JID such as
                    // "conference.x" is skipped.
                    if (room.getJid().indexOf("@") > 0) {
                        group = new JYGroupInfo(room.getJid(), "0", "", "", "", "", "");// id未知
                        list.add(group);
                        roomInfo = MultiUserChat.getRoomInfo(getXmppConnection(), room.getJid());
                        if (roomInfo != null) {
                            System.out.println("Number of occupants:" + roomInfo.getOccupantsCount());
                            System.out.println("聊天室的名字：" + room.getName());
                            System.out.println("聊天室的描述：" + roomInfo.getDescription());
                            System.out.println("聊天室的主题:" + roomInfo.getSubject());
                            System.out.println("聊天室的JID:" + roomInfo.getRoom());
                        }
                    }
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lists the server's disco items and keeps those that are chat-room services. IDs starting
     * with "conference" or "private" are accepted without a query. Any other item is kept only if
     * its disco#info lists the muc feature. For example, "pubsub.x" is kept only when it
     * advertises that feature. An XMPPException on one item skips that item, but other exceptions
     * propagate to the caller.
     */
    public static ArrayList<String> getConferenceServices(String server, XMPPConnection connection) throws Exception {
        ArrayList<String> answer = new ArrayList<String>();
        ServiceDiscoveryManager discoManager = ServiceDiscoveryManager.getInstanceFor(connection);
        DiscoverItems items = discoManager.discoverItems(server);
        List<DiscoverItems.Item> list = items.getItems();
        // Look for the conference services
        for (DiscoverItems.Item item : list) {
            // As we don't know the ID of the conference components we need to
            // check
            // each answer to see if it's a conference component
            if (item.getEntityID().startsWith("conference") || item.getEntityID().startsWith("private")) {
                answer.add(item.getEntityID());
            } else {
                try {
                    // Check if the discovered server supports MUC
                    DiscoverInfo info = discoManager.discoverInfo(item.getEntityID());
                    if (info.containsFeature("http://jabber.org/protocol/muc")) {
                        answer.add(item.getEntityID());
                    }
                } catch (XMPPException e) {
                    // Do nothing
                }
            }
        }

        return answer;
    }

    /**
     * With no owner given, the creating user becomes the owner.
     */
    public boolean createRoom(String roomName, String nickname, String password)
        throws XMPPException, NoResponseException, SmackException {
        return createRoom(roomName, nickname, password, null);
    }

    /**
     * Returns false only when not connected; server and protocol errors are thrown to the caller.
     * create joins the room under nickname. The configuration form is then answered with the
     * server's defaults plus the overrides below and submitted, which leaves the room persistent
     * and open to non-members.
     */
    public boolean createRoom(String roomName, String nickname, String password, String owner)
        throws XMPPException, NoResponseException, SmackException {
        boolean flag = false;
        if (isConnected()) {
            // 群组名
            mMuc = getMultiUserChat(roomName + getMultiChatServer());
            // 创建聊天室
            mMuc.create(nickname);
            // 获得聊天室的配置表单
            Form form = mMuc.getConfigurationForm();
            // 根据原始表单创建一个要提交的新表单
            Form submitForm = form.createAnswerForm();
            // 向要提交的表单添加默认答复
            List<FormField> fields = form.getFields();
            for (FormField field : fields) {
                // Copies each visible field's default into the answer, so every setting not
                // overridden below keeps the server's value; hidden fields and fields without a
                // variable are left out.
                if (!"hidden".equals(field.getType()) && field.getVariable() != null) {
                    // 设置默认值作为答复
                    submitForm.setDefaultAnswer(field.getVariable());
                }
            }
            // 设置聊天室拥有者
            ArrayList<String> owners = new ArrayList<String>();
            // An empty or null owner falls back to the current user's full JID.
            if (!TextUtils.isEmpty(owner)) {
                owners.add(owner);
            } else {// 默认创建者为拥有者
                owners.add(getXmppConnection().getUser());// 用户JID
            }
            submitForm.setAnswer("muc#roomconfig_roomowners", owners);
            // 持久聊天室
            submitForm.setAnswer("muc#roomconfig_persistentroom", true);
            // 非私有聊天室 ，非成员也可发现和登录
            submitForm.setAnswer("muc#roomconfig_membersonly", false);
            // 允许占有者邀请其他人
            submitForm.setAnswer("muc#roomconfig_allowinvites", true);
            // 进入密码
            if (!TextUtils.isEmpty(password)) {
                // Password protection is switched on only together with a non-empty secret;
                // otherwise the room is left open.
                submitForm.setAnswer("muc#roomconfig_passwordprotectedroom", true);
                submitForm.setAnswer("muc#roomconfig_roomsecret", password);
            }
            // 记录聊天记录
            submitForm.setAnswer("muc#roomconfig_enablelogging", true);
            // 仅允许注册的昵称登录
            submitForm.setAnswer("x-muc#roomconfig_reservednick", false);
            // 允许使用者修改昵称
            submitForm.setAnswer("x-muc#roomconfig_canchangenick", false);
            // 允许用户注册房间
            submitForm.setAnswer("x-muc#roomconfig_registration", false);
            // 完成提交默认配置
            mMuc.sendConfigurationForm(submitForm);
            flag = true;
        }
        return flag;
    }

    /**
     * 授予房间用户拥有者权限
     */
    public void grantOwnership(String roomsJID, ArrayList<String> Jids) {
        // Null or empty lists do nothing; the connection is not checked, and errors are only
        // printed.
        if (Jids != null && Jids.size() > 0) {
            MultiUserChat muc = getMultiUserChat(roomsJID);
            try {
                muc.grantOwnership(Jids);
            } catch (XMPPErrorException e) {
                e.printStackTrace();
            } catch (NoResponseException e) {
                e.printStackTrace();
            } catch (NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 解散群
     */
    public boolean destroyRoom(String roomsJID) {
        // Returns true once destroy returned without an exception, even if no answer arrived
        // within the wait.
        boolean flag = false;
        if (isConnected()) {
            try {
                MultiUserChat muc = getMultiUserChat(roomsJID);
                // The room's unavailable presence with <destroy/> comes before its answer and IMservice handles it on
                // Smack's one listener thread, so wait until that thread reaches the answer: the caller then removes
                // the group only after the service has read its name.
                final CountDownLatch answered = new CountDownLatch(1);
                PacketListener answerListener = new PacketListener() {
                    @Override public void processPacket(Packet packet) {
                        answered.countDown();
                    }
                };
                // Matches only IQ results whose sender is exactly the full room JID passed in, so
                // answers from other rooms do not release the latch.
                xmppConnection.addPacketListener(answerListener, new AndFilter(new IQTypeFilter(IQ.Type.RESULT), FromMatchesFilter.createFull(roomsJID)));
                try {
                    muc.destroy("destroy", null);
                    // Waits up to the default reply timeout; the await result is ignored, so a
                    // timeout still leads to true.
                    answered.await(SmackConfiguration.getDefaultPacketReplyTimeout(), TimeUnit.MILLISECONDS);
                } finally {
                    // Removed in finally so the listener never outlives this call, even when
                    // destroy throws.
                    xmppConnection.removePacketListener(answerListener);
                }
                flag = true;
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (NoResponseException e) {
                e.printStackTrace();
            } catch (NotConnectedException e) {
                e.printStackTrace();
            } catch (XMPPException e) {
                e.printStackTrace();
                // When the server refuses the destroy with an error, the user leaves the room
                // locally instead, and the method still returns false.
                if (e instanceof XMPPErrorException) {
                    XMPPErrorException xmppEx = (XMPPErrorException) e;
                    XMPPError error = xmppEx.getXMPPError();
                    if (error != null) {
                        error.getType();
                        leaveRoom(roomsJID);
                    }
                }
            }
        }
        return flag;
    }

    public MultiUserChat getMultiUserChat(String roomJID) {
        return getMultiUserChat(getXmppConnection(), roomJID);
    }

    /**
     * Synchronized cache lookup keyed by the exact JID string, so JIDs differing only in case get
     * separate room objects. A null connection means the current one. Cached objects keep their
     * joined state and listeners across calls, and the result also becomes mMuc.
     */
    public synchronized MultiUserChat getMultiUserChat(XMPPConnection conn, String roomJID) {
        if (conn == null) {
            conn = getXmppConnection();
        }
        mMuc = mMucs.get(roomJID);
        if (mMuc == null) {
            mMuc = new MultiUserChat(conn, roomJID);
            mMucs.put(roomJID, mMuc);
        }
        return mMuc;
    }

    public RoomInfo getRoomInfo(String roomJID) {
        RoomInfo info = null;
        // When not connected, info stays null and no query is sent.
        if (!isConnected()) {

        } else {
            try {
                info = MultiUserChat.getRoomInfo(getXmppConnection(), roomJID);
            } catch (NoResponseException e) {
                e.printStackTrace();
            } catch (XMPPErrorException e) {
                e.printStackTrace();
            } catch (NotConnectedException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public boolean joinMultiUserChat(final MultiUserChat muc, String nickName, String password,
        DiscussionHistory history) {
        // A null room returns false before any listener is added.
        if (muc == null) {
            return false;
        }
        // Only joins and departures are forwarded, with the room JID; every other participant
        // event is ignored.
        muc.addParticipantStatusListener(new DefaultParticipantStatusListener() {
            @Override public void joined(final String participant) {
                mIMListener.userJoined(muc.getRoom(), participant);
            }

            @Override public void left(final String participant) {
                mIMListener.userLeft(muc.getRoom(), participant);
            }

            @Override public void voiceRevoked(String participant) {
            }

            @Override public void voiceGranted(String participant) {
            }

            @Override public void ownershipRevoked(String participant) {
            }

            @Override public void ownershipGranted(String participant) {
            }

            @Override public void nicknameChanged(String participant, String newNickname) {
            }

            @Override public void moderatorRevoked(String participant) {
            }

            @Override public void moderatorGranted(String participant) {
            }

            @Override public void membershipRevoked(String participant) {
            }

            @Override public void membershipGranted(String participant) {
            }

            @Override public void kicked(String participant, String actor, String reason) {
            }

            @Override public void banned(String participant, String actor, String reason) {
            }

            @Override public void adminRevoked(String participant) {
            }

            @Override public void adminGranted(String participant) {
            }
        });
        try {
            // Blocks up to the default reply timeout; true on success, false after any of the
            // listed exceptions is printed.
            muc.join(nickName, password, history, SmackConfiguration.getDefaultPacketReplyTimeout());
            return true;
        } catch (XMPPErrorException e) {
            e.printStackTrace();
        } catch (NoResponseException e) {
            e.printStackTrace();
        } catch (NotConnectedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Joins on the current connection with an empty password.
     */
    public boolean joinRoom(String nickName, String roomsJID, int message) {
        return joinRoom(getXmppConnection(), nickName, roomsJID, "", message);
    }

    public boolean joinRoom(XMPPConnection connect, String nickName, String roomsJID, String password, int message) {
        boolean flag = false;
        // Returns false without joining when not connected, even if connect is a live connection.
        if (isConnected()) {
            mMuc = getMultiUserChat(connect, roomsJID);
            DiscussionHistory history = new DiscussionHistory();
            // A positive message requests history from 12 hours before the last stored close time,
            // or before now if none is stored. For example, record_time T gives since = T −
            // 43,200,000 ms. Zero or less sends no history element.
            if (message > 0) {
                long recordtime = SharedPrefs.getInstance(EETOPINApplication.getInstance())
                    .getLong("record_time", System.currentTimeMillis());
                history.setSince(new Date(recordtime - 3600 * 12 * 1000));
            } else {
                history = null;
            }

            if (joinMultiUserChat(mMuc, nickName, password, history)) {
                Log.i("MultiUserChat", "会议室【" + roomsJID + "】加入成功........");
                flag = true;
            }
        }
        return flag;
    }

    /**
     * 退出群
     */
    public void leaveRoom(String roomsJID) {
        // Leaves only when the cached room object reports itself joined, so a room never joined
        // through this cache is left untouched; failures are only printed.
        if (isConnected()) {
            mMuc = getMultiUserChat(roomsJID);
            if (mMuc.isJoined()) {
                try {
                    mMuc.leave();
                } catch (NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void kickUser(String roomsJID, String user, String nickname) {
        // Does nothing when not connected; server errors are only printed.
        if (isConnected()) {
            mMuc = getMultiUserChat(roomsJID);
            try {
                mMuc.kickParticipant(user, nickname);
            } catch (XMPPErrorException e) {
                e.printStackTrace();
            } catch (NoResponseException e) {
                e.printStackTrace();
            } catch (NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean inviteMultiUser(String user_server, String roomJID, String avatar_path) {
        boolean flag = false;
        // Returns true whenever connected, because the flag is set after the try even if sending
        // the invitation failed. Each call adds another rejection listener, which only logs.
        if (isConnected()) {
            mMuc = getMultiUserChat(roomJID);
            mMuc.addInvitationRejectionListener(new InvitationRejectionListener() {
                @Override public void invitationDeclined(String invitee, String reason) {
                    Log.d("", "shc invitationDeclined invitee" + invitee);
                }
            });
            // 邀请对方
            try {
                mMuc.invite(user_server, avatar_path);
            } catch (NotConnectedException e) {
                e.printStackTrace();
            }
            flag = true;
        }
        return flag;
    }

    /**
     * Reads the "x" extension in the jabber:x:delay namespace and returns its timestamp. It
     * returns null when the packet has none or when the extension cannot be read as
     * DelayInformation.
     */
    public Date getDateOfflineMessage(Packet packet) {
        DelayInformation inf = null;
        try {
            inf = (DelayInformation) packet.getExtension("x", "jabber:x:delay");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (inf != null) {
            return inf.getStamp();
        }
        return null;
    }

    /**
     * Callbacks sendChatMessage uses to report each message's outcome, called on the sender's
     * thread with the original message.
     */
    public interface SendMessageListener {
        public void sendSuccessful(Message m);

        public void sendFailed(Message m);

        public void disconnected(Message m);
    }
}
