package com.cn.tc.client.eetopin_merchant.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.dao.SQLChatMessageDao;
import com.cn.tc.client.eetopin_merchant.entity.ChatHistoryData;
import com.cn.tc.client.eetopin_merchant.entity.JYGroupInfo;
import com.cn.tc.client.eetopin_merchant.entity.VoiceEntity;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Static helpers for Smack messages, conversion to ChatHistoryData, audio body strings
 * "url,localpath,time" and the shared group list.
 */
public class XmppUtils {
	
	public static String getRoomJid(String from)
	{
		String m_roomjid=from;
		int iend=m_roomjid.lastIndexOf("/"); 
		if(iend>=0)
		{ 
			m_roomjid=m_roomjid.substring(0, iend);
		}
		return m_roomjid;
	}
	
	/**
	 * Takes the resource after the last '/' and appends the chat server suffix, e.g. "r@c/alice"
	 * gives "alice" plus that suffix. Without a '/' it returns "".
	 */
	public static String getGroupTo(String from)
	{
		String m_server="";		
		int iend=from.lastIndexOf("/");
		if (iend>=0)
		{
			String toname=from.substring(iend+1,from.length());

			m_server=toname+XmppManager.getInstance().getChatServer();

		} 
		return m_server;
	}

	public static boolean isMultiGroup(String jid)
	{
		return jid.contains("@conference");
	}
	
	/**
	 * null is treated as "". Otherwise returns the text before '@', e.g. "alice@h/res" gives
	 * "alice".
	 */
	public static String getUsername(String jid) {
		if(jid == null){
			jid = "";
		}
		int end = jid.indexOf("@");
		return end >=0 ? jid.substring(0, end) : jid;
	}
	
	
	public static void sendFile(String user,File file,XMPPConnection connection) throws Exception{
		// Create the file transfer manager
		FileTransferManager manager = new FileTransferManager(connection);
		// Create the outgoing file transfer
		OutgoingFileTransfer transfer = manager.createOutgoingFileTransfer(user);
		// Polls every 3000 ms and gives up once 1,000,000 ms have been counted, about 333 polls. A
		// timeout returns without throwing.
		long timeOut = 1000000;
		long rate = 3000;
		long spTime = 0;
		// Send the file
		transfer.sendFile(file, "pls re file!");
		int rs = transfer.getStatus().compareTo(FileTransfer.Status.complete);
		while(rs != 0 && !transfer.isDone()){
			rs = transfer.getStatus().compareTo(FileTransfer.Status.complete);
			spTime += rate;
			if(spTime > timeOut){
				break;
			}
			Thread.sleep(rate);
		}
	}

	

	
	/**
	 * Copies the packet id, addressing and properties. send_time is reset to now rather than
	 * copied.
	 */
	public static Message packageMessage(Message msgsrc,String body)
	{
		Message sendMessage=new Message();
		sendMessage.setPacketID(msgsrc.getPacketID());
		sendMessage.setBody(body);
		sendMessage.setTo(msgsrc.getTo());
		sendMessage.setFrom(msgsrc.getFrom());
		Map<String, Object> jpm=JivePropertiesManager.getProperties(msgsrc); 
		
		addProperty(sendMessage,"type", jpm.get("type"));
		addProperty(sendMessage,"send_time", System.currentTimeMillis());
		addProperty(sendMessage,"name", jpm.get("name"));
		addProperty(sendMessage,"avatar_path", jpm.get("avatar_path"));
		addProperty(sendMessage,"ent_id", jpm.get("ent_id"));
 

		addProperty(sendMessage,"grouptype", jpm.get("grouptype"));
		addProperty(sendMessage,"groupname", jpm.get("groupname"));	
		addProperty(sendMessage,"atlist_globalid", jpm.get("atlist_globalid"));
		return sendMessage;
	}
	
	public static Message packageMessage(ChatHistoryData msgsrc)
	{
		Message sendMessage=new Message();
		String pkgid=msgsrc.getPkgId();
		
		// With an empty pkgId, the packet id Smack assigns to a new Message is kept.
		if(!TextUtils.isEmpty(pkgid))
		    sendMessage.setPacketID(pkgid);
		sendMessage.setBody(msgsrc.getBody());
		sendMessage.setTo(msgsrc.getToJid());
		sendMessage.setFrom(msgsrc.getFromJid());
		
		// The "type" property carries chatType, not msgType.
		addProperty(sendMessage,"type", msgsrc.getChatType());
		addProperty(sendMessage,"send_time", System.currentTimeMillis());
		addProperty(sendMessage,"name", msgsrc.getNickName());
		addProperty(sendMessage,"avatar_path", msgsrc.getAvatarPath());
		addProperty(sendMessage,"ent_id", msgsrc.getEntId()); 
 
		addProperty(sendMessage,"grouptype", msgsrc.getGrouptype());
		addProperty(sendMessage,"groupname", msgsrc.getGroupname());	
		addProperty(sendMessage,"atlist_globalid", msgsrc.getAtlist_globalid());
		
		return sendMessage;
	}
	
	private static void addProperty(Message sendMessage,String param,Object value)
	{
		// Null becomes "", so every listed property is always present on the message.
		if(value==null)
			value="";
		
		JivePropertiesManager.addProperty(sendMessage, param, value);
	}
	
	public static Message packageMultiMessage(MultiUserChat muc, Message mes)
	{
		// Created through the MultiUserChat, then re-addressed with the source message's to and
		// from.
		Message sendMessage=muc.createMessage();
		sendMessage.setPacketID(mes.getPacketID());
		sendMessage.setBody(mes.getBody());
		sendMessage.setTo(mes.getTo());
		sendMessage.setFrom(mes.getFrom());
		Map<String, Object> jpm=JivePropertiesManager.getProperties(mes); 
		
		addProperty(sendMessage,"type", jpm.get("type"));
		addProperty(sendMessage,"send_time", System.currentTimeMillis());
		addProperty(sendMessage,"name", jpm.get("name"));
		addProperty(sendMessage,"avatar_path", jpm.get("avatar_path"));
		addProperty(sendMessage,"ent_id", jpm.get("ent_id")); 
 		
		addProperty(sendMessage,"grouptype", jpm.get("grouptype"));
		addProperty(sendMessage,"groupname", jpm.get("groupname"));
		addProperty(sendMessage,"atlist_globalid", jpm.get("atlist_globalid"));
		return sendMessage;
	}

	public static Message packageMessage(String from_server, String to_server, String pkgid, 
			 int type,
			String body,
			String nickname, 
			String headurl,
			long sendtime,
			String ent_id ,
			int grouptype,
			String atlist_globalid,
			String groupname
			)
	{
		Message sendMessage=new Message();

		// A null pkgid keeps the packet id Smack assigns. Unlike the copy helpers, send_time comes
		// from the caller.
		if(null != pkgid){
			sendMessage.setPacketID(pkgid);
		}
		
		sendMessage.setBody(body);
		sendMessage.setTo(to_server);
		sendMessage.setFrom(from_server);
		addProperty(sendMessage,"type", type);
		addProperty(sendMessage,"send_time", sendtime);
		addProperty(sendMessage,"name", nickname);
		addProperty(sendMessage,"avatar_path", headurl);
		addProperty(sendMessage,"ent_id", ent_id);
		 
		addProperty(sendMessage,"grouptype", grouptype);  
		addProperty(sendMessage,"groupname", groupname);
		addProperty(sendMessage,"atlist_globalid", atlist_globalid); 
		
		return sendMessage;
	}
	
	public static ChatHistoryData packageChatMessage(Message sendMessage)
	{
		ChatHistoryData mText=new ChatHistoryData();
		mText.setPkgId(sendMessage.getPacketID());
		mText.setFromJid(sendMessage.getFrom().toString());
		mText.setGroupFrom(sendMessage.getFrom().toString());
		mText.setBody(sendMessage.getBody());
		// Messages built here are always marked with send state 2 and message type 1.
		mText.setSendState(2);
		mText.setToJid(sendMessage.getTo().toString());
		mText.setMsgType(1);
		
		// The casts expect the types packageMessage writes: Integer for type and grouptype, Long
		// for send_time, String otherwise. A property of another type throws ClassCastException,
		// and a missing int or long property throws NullPointerException on unboxing.
		Map<String, Object> jpm=JivePropertiesManager.getProperties(sendMessage);
		
		if(jpm!=null)
		{
			mText.setChatType((Integer)jpm.get("type"));
			
			mText.setNickName((String)jpm.get("name"));
			mText.setAvatarPath((String)jpm.get("avatar_path"));
			mText.setSendTime((Long)jpm.get("send_time"));
			mText.setSaveTime(System.currentTimeMillis());
			mText.setEntId((String)jpm.get("ent_id")); 

			mText.setGrouptype((Integer)jpm.get("grouptype"));  
			mText.setGroupname((String)jpm.get("groupname"));
			mText.setAtlist_globalid((String)jpm.get("atlist_globalid")); 
		}
		
		return mText;
	}
	
	public static void sendSysMessage(Context con,
			String from_server, String to_server, 
			 int type,
			String body,
			String nickname, 
			String head,
			String ent_id
			)
	{
		
		// Nothing goes out over XMPP here. The message is only broadcast locally with grouptype
		// -1, no group name and no @ list.
		Message sendMessage=packageMessage(from_server, to_server, null, type, body, nickname, head, 
				System.currentTimeMillis(), 
				ent_id, -1,"","");
		
		ChatHistoryData mText=packageChatMessage(sendMessage);
		Intent intent = new Intent("MERCHANT_CHAT_SENDMESSAGE_BROADCAST_ACTION");
		intent.putExtra("CHAT_MESSAGE", mText);
		con.sendBroadcast(intent);
	}
	

	public static String packageLocalAudioBody(String url,String filepath,long time)
	{
		// Three comma-separated parts, e.g. ("u", "p", 5) gives "u,p,5". A comma inside a part
		// shifts every later part.
		return url+","+filepath+","+time;
	}
	

	public static String packageSendAudioBody(String jsonStr)
	{
		// Drops the local path, e.g. "u,p,5" gives "u,5". Any other part count is returned as is.
		String[] tmp=jsonStr.split(",");
		if(tmp.length==3)
			return tmp[0]+","+tmp[2];
		return jsonStr;
	}
	

	public static String replaceAudioBody(String detstr,String jsonStr,int pos)
	{
		if (jsonStr==null)
			return ",,";
		if (detstr==null)
			detstr="";
		// split drops trailing empty parts, so "u,p," is read as url "u" and time "p". A result of
		// one part leaves all three fields empty.
		String[] tmp=jsonStr.split(",");
		String url="";
		String localpath="";
		String time="";
		if(tmp.length==3)
		{
			url=tmp[0];
			localpath=tmp[1];
			time=tmp[2]; 
		}
		else if(tmp.length==2)
		{
			url=tmp[0];
			time=tmp[1]; 
		}

		// pos 0, 1 or 2 replaces url, local path or time, e.g. ("q", "u,5", 1) gives "u,q,5". Any
		// other pos only normalises to three parts.
		if(pos==0)
			url=detstr;
		else if(pos==1)
			localpath=detstr;
		else if(pos==2)
			time=detstr;

		return url+","+localpath+","+time;

	}

	public static VoiceEntity analyseMsgBody(String jsonStr,boolean checklocalfile)
	{
		VoiceEntity voice=new VoiceEntity();
		try {  
			String[] tmp=jsonStr.split(",");
			 
			// Fewer than three parts or a non-numeric time is caught, leaving the entity partly
			// filled. The file name is set before the time is parsed.
			String filepath=tmp[1];
			if(checklocalfile&&!TextUtils.isEmpty(tmp[0]))
				filepath=CommonUtils.downloadAudio(tmp[0], tmp[1], true);
			
			voice.setFileName(filepath); 
			voice.setVoiceTime(Integer.parseInt(tmp[2]));

		} catch (Exception e1) {
			 
			e1.printStackTrace();
		}
		return voice;
	}

	//判断语音是否已下载到本地，未下载的先下载到本地
	public static String checkAudioLocalFile(String jsonStr)
	{
		String[] tmp=jsonStr.split(",");
		String filepath=tmp[1];
		// Returns the downloaded path only when a download was needed and succeeded. It returns
		// null when the local file already exists.
		if(TextUtils.isEmpty(filepath)||filepath.equals("null")||!(new File(filepath)).exists())
		{
			filepath=CommonUtils.downloadAudio(tmp[0], filepath, true);
			if(!TextUtils.isEmpty(filepath))
				return filepath;
		}
		return null;
	}
	
	//获取可以播放的路径（本地文件或http地址），返回null表示没有可播放的路径
	public static String getAudioPlayPath(String jsonStr)
	{
		String[] tmp=jsonStr.split(",");
		String filepath=tmp[1];
		if(TextUtils.isEmpty(filepath)||!(new File(filepath)).exists())
		{
			filepath=tmp[0];
			// The URL is used only if it starts with "http".
			if((TextUtils.isEmpty(filepath)||!filepath.startsWith("http")))
				filepath=null;
		}
		return filepath;
	}
	
	public static void doFirstJoinCreate(String my_jid,
			 String is_ent,
 			String ent_id,
			String user_id,
			String room_id,
			String nickname,
			String avatar_path,
            String content,
            int grouptype,
            Context con
            ){
		ArrayList<JYGroupInfo> rooms =EETOPINApplication.getInstance().getMyGroupList();
		
		// A room already in the list returns early, so the system messages below are inserted only
		// on first join.
		for(JYGroupInfo room : rooms){
			if(room.getGroup_id().equals(room_id)){
				return;
			}
		}
		
		String roomjid=room_id+XmppManager.getInstance().getMultiChatServer();
		if(!TextUtils.isEmpty(content))
		    SQLChatMessageDao.getInstance(con).insertSysMessageHistory(my_jid, roomjid, content);
		
		// Only is_ent "0" adds the join hint message.
		if(is_ent.equals("0")){
			String context=con.getString(R.string.chat_hint_joingroup);
			SQLChatMessageDao.getInstance(con).insertSysMessageHistory(my_jid, roomjid, context);
		}
		
		JYGroupInfo room=new JYGroupInfo(room_id,is_ent,ent_id,user_id,nickname,"",avatar_path);
		// The application-wide list is changed in place.
		rooms.add(room);/*没有的就添加到列表*/
		saveGroupInfoLocal(con);
 }
	
	public static synchronized void saveGroupInfoLocal(Context con)
	{
	}
	
	public static void loadGroupInfoLocal(Context con)
	{
		ArrayList<JYGroupInfo> rooms =EETOPINApplication.getInstance().getMyGroupList();
		// Loads only into an empty list. The stored value is flat, five fields per group: id,
		// is_ent, user_id, nickname, avatar.
		if(rooms.size()<=0)
		{
			rooms.clear();
			String ent_id = SharedPrefs.getInstance("sharedpref", con).getString("ent_id", "") ;
			String strgroupinfo=SharedPrefs.getInstance("sharedpref", con).getString("groupinfo", "");
			try {
				if(!TextUtils.isEmpty(strgroupinfo)){
					String[] groupids = strgroupinfo.split(",");
					for(int i=0;i<groupids.length;i+=5){
						JYGroupInfo room=new JYGroupInfo(groupids[i],groupids[i+1],ent_id,groupids[i+2],groupids[i+3],"",groupids[i+4]);
						rooms.add(room);
					}
				}
			} catch (Exception e) {
				SharedPrefs.getInstance("sharedpref", con).putString("groupinfo", "");
			}
		}
	}

	public static void removeGroupInfo(String roomjid,Context con)
	{
		ArrayList<JYGroupInfo> rooms =EETOPINApplication.getInstance().getMyGroupList();
		for(JYGroupInfo room:rooms){
			// Compares the part before '@' with the group id.
			if(getUsername(roomjid).equals(room.getGroup_id())){
				rooms.remove(room);
				saveGroupInfoLocal(con);
				// The break is needed: continuing the for-each after remove would throw
				// ConcurrentModificationException.
				break;
			}
		}

		// Runs even when no group matched.
		clearNewsCount(roomjid,con);
	}

	public static String getGroupName(String title,String roomid)
	{
		String name = null;
		if(!TextUtils.isEmpty(title)){
			name = title;
		}else{
			name = "话题聊天(ID:"+roomid+")";
		}
		return name;
	}
	//清除聊天新消息计数
	public static void clearNewsCount(String to,Context con)
	{
		// The stored value is "jid,count,jid,count". E.g. with "a,2,b,3", clearing "a" gives
		// "b,3", clearing "b" gives "a,2", and clearing the only entry of "a,2" gives "".
		SharedPrefs mSharedPreferences = SharedPrefs.getInstance("sharedpref", con) ;
		String newcount = mSharedPreferences.getString("MSG_NEW_CHAT_COUNT", "") ;
		try {
			int start=newcount.indexOf(to+",");
			if(start>=0){
				String temp=newcount.substring(start+to.length()+1);
				int end=temp.indexOf(",");
				if(end>0){
					temp=temp.substring(0, end);
					newcount=newcount.replace(to+","+temp+",", "");
				}else{
					if(start==0)
						newcount="";
					else
					    newcount=newcount.replace(","+to+","+temp, "");
				}
			}
			mSharedPreferences.putString("MSG_NEW_CHAT_COUNT", newcount);
		} catch (Exception e) {
			mSharedPreferences.putString("MSG_NEW_CHAT_COUNT", "");
		}
		
		// Once no counts remain, the new-message flag is cleared and the red point is hidden.
		if(newcount.length()<=0){
			mSharedPreferences.putBoolean("JY_HAS_NEW_MSG", false) ;

			PublicBroadcast.sendRedPointBroadcast(con, false);
		}
	}
	
	public static boolean isServiceGroup(String room) {
		// An underscore anywhere in the room id marks a service group.
		return room.contains("_");
	}
}
