/*
 * Reads and writes two ORMLite tables: a chat history table with one row per message, addressed by
 * pkg_id or by the from_jid/to_jid pair, and a chat list table with one row per conversation for
 * the latest-messages screen. Callers share one instance through getInstance, and most methods are
 * synchronized on it, so calls through that instance run one at a time. Every method that writes
 * the chat list sends the MERCHANT_CHAT_UPDATELIST_BROADCAST_ACTION broadcast afterwards so that
 * screens can reload. SQLExceptions are printed rather than thrown. saveGChatList uses hasRecorded
 * to choose between inserting a list row and updating one column by column.
 */
package com.cn.tc.client.eetopin_merchant.dao;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.entity.ChatHistoryData;
import com.cn.tc.client.eetopin_merchant.entity.ChatListData;
import com.cn.tc.client.eetopin_merchant.entity.JYGroupInfo;
import com.cn.tc.client.eetopin_merchant.utils.XmppUtils;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLChatMessageDao {

	/**
	 * The shared instance keeps the context it was built with for as long as the instance lives.
	 */
	private static SQLChatMessageDao mChatDao;
	private static String TAG = SQLChatMessageDao.class.getSimpleName();
	private DatabaseHelper bHelp = null;
	private Context context;
	public SQLChatMessageDao(Context context) {
		bHelp = DatabaseHelper.getInstance(context);
		this.context = context;
	}
	
	/**
	 * The instance is created lazily on the first call. Contexts passed on later calls are
	 * ignored.
	 */
	public static SQLChatMessageDao getInstance(Context context) {
		if(mChatDao == null) {
			mChatDao = new SQLChatMessageDao(context);
		}
		return mChatDao;
	}
	
	
	
	//-----------------------HISTORY LIST TABLE------------------------
	
	public synchronized  ChatHistoryData insertSysMessageHistory(String from,String to,String text){
		// The current time in milliseconds, as text, serves as the package id, and both group
		// sender fields are empty strings.
		return insertSysMessageHistory(System.currentTimeMillis() + "",from,to,text, "","");
	}
	
	/**
	 * Send and save time are both set to now, and send state and message type are both set to 0.
	 * The saved object is returned so the caller can use the same record it just stored.
	 */
	public synchronized  ChatHistoryData insertSysMessageHistory(String id,String from,String to,String text, String groupfromjid, String groupfrom_nickname){
		ChatHistoryData mText = new ChatHistoryData();
		mText.setSaveTime(System.currentTimeMillis());
		mText.setSendTime(System.currentTimeMillis());
		mText.setPkgId(id);
		mText.setSendState(0);
		mText.setMsgType(0);
		
		mText.setGroupFrom(groupfromjid);
		mText.setNickName(groupfrom_nickname);
		mText.setFromJid(from);
		mText.setToJid(to);
		mText.setBody(text);
		
		insertMessageHistory(mText);
		return mText;
	}
	
	
	public synchronized  boolean insertMessageHistory(ChatHistoryData msg){
		// createOrUpdate inserts the row or updates the row with the same ORMLite id. The result
		// is true whatever happens.
		bHelp.getChatHistoryDao().createOrUpdate(msg);	    
		return true;		
	}
	

	/**
	 * Only rows with the given pkg_id change. An empty body or a null sendstate leaves that column
	 * as it is. The result is false only for a null pkgID; a caught SQLException still ends in
	 * true.
	 */
	public synchronized boolean updateMessageHistoryByMessage(String pkgID, String body, Integer sendstate){
		if(pkgID == null)return false;
		UpdateBuilder<ChatHistoryData, Integer> update = bHelp.getChatHistoryDao().updateBuilder();
		try {
			update.where().eq("pkg_id", pkgID);
			
			if(!TextUtils.isEmpty(body))
				update.updateColumnValue("body", body);
			
			if(sendstate != null)
				update.updateColumnValue("send_state", sendstate);

			update.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Sets save_time to now on rows matching pkgID. Returns false for a null id or a SQL error.
	 */
	public synchronized boolean updateMessageHistoryTime(String pkgID){
		if(pkgID == null)return false;
		UpdateBuilder<ChatHistoryData, Integer> update = bHelp.getChatHistoryDao().updateBuilder();
		try {
			update.updateColumnValue("save_time", System.currentTimeMillis());	
			update.where().eq("pkg_id", pkgID);
			
			update.update();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Each message goes through createOrUpdate one by one. An empty list writes nothing and still
	 * returns true.
	 */
	public synchronized boolean insertMessageList(List<ChatHistoryData> list){
		
		for(ChatHistoryData msg:list){
			bHelp.getChatHistoryDao().createOrUpdate(msg);
		}
		
		return true;		
	}
	
	/**
	 * Only rows sent from from to to are counted, so replies in the other direction are left out.
	 * countOf returns a long that is cast to int, and the result is 0 after an error.
	 */
	public synchronized int getChatHistoryCount(String from,String to){
		
		long count=0;
		QueryBuilder<ChatHistoryData,Integer> query=bHelp.getChatHistoryDao().queryBuilder();
		try {
			query.where().eq("from_jid", from).and().eq("to_jid", to);
			count= query.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return (int)count;
	}
	
	public synchronized  ArrayList<ChatHistoryData>   getSayhiMessageHistory( String from,String to, int offset , int numb){
		ArrayList<ChatHistoryData> list = new ArrayList<ChatHistoryData>();
		QueryBuilder<ChatHistoryData,Integer> query=bHelp.getChatHistoryDao().queryBuilder();


		try{			
			// Ordering by send_time ascending before offset and limit gives stable pages. For
			// example, offset 20 and numb 10 return the 21st to 30th oldest messages.
			query.orderBy("send_time", true).offset((long) offset).limit((long) numb);
			query.where().eq("from_jid", from).and().eq("to_jid", to);
			list.addAll(query.query());	
			
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		return list;	
	}

	
	public synchronized  ArrayList<ChatHistoryData>   getSayhiMessageHistory( String from,String to){
		ArrayList<ChatHistoryData> list = new ArrayList<ChatHistoryData>();
		QueryBuilder<ChatHistoryData,Integer> query=bHelp.getChatHistoryDao().queryBuilder();

		try{			
			// Returns the whole one-direction history, oldest first. An error leaves the list
			// empty.
			query.orderBy("send_time", true);
			query.where().eq("from_jid", from).and().eq("to_jid", to);
			list.addAll(query.query());			
		}
		catch(SQLException e){
			e.printStackTrace();
		}

		return list;
		
	}
	
	
	public synchronized boolean deleteMessageByPkgid(String pkgid){
		// Removes every history row carrying this package id.
		DeleteBuilder<ChatHistoryData, Integer> delete = bHelp.getChatHistoryDao().deleteBuilder();
		try {
			delete.where().eq("pkg_id", pkgid);
			delete.delete();					
		} catch (SQLException e) {
			e.printStackTrace();	
			return false;
		}
		return true;		
	}
	
	public synchronized  boolean  deleteMessageHistory( String from,String to){
		DeleteBuilder<ChatHistoryData, Integer> delete = bHelp.getChatHistoryDao().deleteBuilder();
		try {
			// Filters on from_jid and to_jid, as other methods on this table do.
			delete.where().eq("from_jid", from).and().eq("to_jid", to);
			delete.delete();					
		} catch (SQLException e) {
			e.printStackTrace();	
			return false;
		}
		return true;		
		
	}
	
	public synchronized  boolean deleteAllSayhiMessageHistory(){
		try{
			// A delete builder with no where clause removes every row in the chat history table.
			bHelp.getChatHistoryDao().deleteBuilder().delete();	
		}catch(SQLException e){
			e.printStackTrace();	
		}
		return true;		
	}
	
	/**
	 * 判断是否已有相同记录 
	 *
	 * @param pkgid packet id
	 * @return true / false 
	 */
	public synchronized boolean hasRecordedById(String pkgid) {
		// Returns false for a null id, for no match, or after an error. queryForFirst stops after
		// one row.
		if(pkgid == null)return false;
		
		 QueryBuilder<ChatHistoryData, Integer> query = bHelp.getChatHistoryDao().queryBuilder();
		 boolean exist = false;
		 try{
			 query.where().eq("pkg_id", pkgid);
			 
			 ChatHistoryData txt =  query.queryForFirst();
			 if(txt!=null){
				 exist = true;
			 }
		 }catch(SQLException e){
			 e.printStackTrace();	
		 }
		 
		 return exist;
	}

	//-----------------------CHAT LIST TABLE---------------------------
	/**
	 * 保存消息到聊天列表
	 *
	 * @param msg {@link ChatHistoryData}对象
	 * @return boolean
	 */
	public synchronized boolean saveSayhiListMessage(ChatHistoryData  msg) {
		// A vip state of -1 and an empty global id are passed on unchanged and stored as they are.
		return  saveSayhiListMessage(msg, -1, "") ;
	}
	
	/**
	 * 保存消息到聊天列表
	 *
	 * @param msg {@link ChatHistoryData}对象
	 * @return boolean
	 */
	public synchronized boolean saveSayhiListMessage(ChatHistoryData  msg, int shop_vip_state, String to_global_id) {
		
		// The row is built from the message and then adjusted. to_simple and from_simple are the
		// user parts of the jids, as XmppUtils.getUsername returns them.
		String to = msg.getToJid();
		String to_simple = XmppUtils.getUsername(msg.getToJid());
		boolean isGroup = XmppUtils.isMultiGroup(to); 
		
		String from_simple = XmppUtils.getUsername(msg.getFromJid());
		String atlist = msg.getAtlist_globalid();
		
		ChatListData data = new ChatListData();
		data.setFromJid(msg.getFromJid());
		data.setToJid(msg.getToJid());
		data.setMsgContent(msg.getBody());
		data.setNickName(msg.getNickName());
		data.setAvatarPath(msg.getAvatarPath());
		data.setSendTime(msg.getSendTime());
		data.setSaveTime(msg.getSaveTime());
		data.setEndId(msg.getEntId());
		
		
		// contains is a plain substring test on the whole atlist string, run against the sender's
		// username.
		if(atlist.contains(from_simple)){
			data.setAtflag(true);
		}
		

		// An explicit grouptype of 0 or more on the message wins. Otherwise a multi-user room
		// whose name XmppUtils.isServiceGroup accepts gets 4, and any other case leaves the
		// ChatListData default in place.
		if(msg.getGrouptype() >= 0){
			data.setGrouptype(msg.getGrouptype()); //客户端前台协议手动给的grouptype
		}else if(isGroup && XmppUtils.isServiceGroup(to_simple)){
			data.setGrouptype(4); //商家群标记
		}
		
		// Both values are written without any check, so the -1 and the empty string from the short
		// overload are stored too.
		data.setShop_vip_state(shop_vip_state);
		data.setGlobal_user_id(to_global_id);
		
		// For rooms, the avatar and nickname cached by the application for the room replace the
		// message's own values, unless the message's grouptype is 4.
		if(isGroup){
			JYGroupInfo room = EETOPINApplication.getInstance().getGroupByGid(msg.getToJid());
			if(room != null && msg.getGrouptype()!= 4) { 
				data.setAvatarPath(room.getavatar_head());
				data.setNickName(room.getg_nick());
			}
		}
			
		bHelp.getChatListDao().createOrUpdate(data);	

		// Sent after the write so that listeners read the new row.
		Intent broadCastIntent = new Intent(
				"MERCHANT_CHAT_UPDATELIST_BROADCAST_ACTION");
		context.sendBroadcast(broadCastIntent);	
		
		Log.d(TAG, "saveSayhiListMessage-----OK");
		return true;
	}


	/**
	 * 判断是否已有记录
	 *
	 * @param from
	 * @param to
	 * @return true / false
	 */
	public synchronized boolean hasRecorded(String from, String to) {
		// True when a chat list row exists for exactly this from/to pair. False when none does or
		// when the query fails.
		QueryBuilder<ChatListData,Integer> query=bHelp.getChatListDao().queryBuilder();
		boolean exist = false;
		try{
			query.where()
						.eq("from_jid", from)
						.and()
						.eq("to_jid", to);
		
			ChatListData txt =  query.queryForFirst();
			if(txt!=null){
				exist = true;
			}
		}catch(SQLException e){
			e.printStackTrace();	
		}
		return exist;
	}
	
	/**
	 * 更新列表的某个映射值
	 *
	 * @return true
	 */
	public synchronized boolean updateChatListColumnValue(String from, String to,String nickname, String avatar_path, int vipstate, int grouptype, String to_global_id, Boolean atflag) {
		
		// Each argument acts as a skip marker when it is empty (strings), negative (ints) or null
		// (atflag), so only the supplied values overwrite columns on every matching from/to row.
		// For example, a nickname with vipstate -1 and grouptype -1 changes only nick_name. The
		// broadcast is sent even when the update fails.
		UpdateBuilder<ChatListData,Integer> update=bHelp.getChatListDao().updateBuilder();
		
		try{
			update.where().eq("from_jid", from).and().eq("to_jid", to);
			
			if(!TextUtils.isEmpty(nickname))
				update.updateColumnValue("nick_name", nickname);
			
			if(!TextUtils.isEmpty(avatar_path))
				update.updateColumnValue("avatar_path", avatar_path);
			
			if(vipstate >= 0)
				update.updateColumnValue("shop_vip_state", vipstate);	
			
			if(grouptype >= 0)
				update.updateColumnValue("grouptype", grouptype);	

			if(!TextUtils.isEmpty(to_global_id))
				update.updateColumnValue("global_user_id", to_global_id);
			
			if(atflag != null) 
				update.updateColumnValue("atflag", atflag);	
			
			update.update();
		}catch(SQLException e){
			e.printStackTrace();	
		}

		Intent broadCastIntent = new Intent(
				"MERCHANT_CHAT_UPDATELIST_BROADCAST_ACTION");
		context.sendBroadcast(broadCastIntent);	
		
		return true;
	}
	
	
	/**
	 * 获取聊天列表中的记录
	 *
	 * @param from
	 * @param to
	 * @return the list entry, or null
	 */
	public synchronized ChatListData getChatListMessage(String from, String to) {
		// Returns the first row for the pair, or null when none exists or the query fails.
		ChatListData txt= null;
		QueryBuilder<ChatListData,Integer> update=bHelp.getChatListDao().queryBuilder();
		try{
			update.where().eq("from_jid", from).and().eq("to_jid", to);
			txt=  update.queryForFirst();
		}catch(SQLException e){
			e.printStackTrace();	
		}
		return txt;
	}
	
	
	public synchronized boolean updateChatListMessage(ChatHistoryData  msg) {
		// -1 and null tell the full overload to keep the stored vip state and nickname.
		return updateChatListMessage(msg,-1, null);
	}
	
	public synchronized boolean updateChatListMessage(ChatHistoryData  msg, String nickname) {
		return updateChatListMessage(msg,-1,nickname);
	}
	
	/**
	 * Only an existing row for the message's from/to pair is changed, and no row is created here.
	 * body, send_time and save_time are always overwritten. Avatar, vip state and nickname are
	 * written only for one-to-one chats, each under its own skip rule.
	 */
	public synchronized boolean updateChatListMessage(ChatHistoryData  msg, int shop_vip_state, String nickname) {
		
		UpdateBuilder<ChatListData,Integer> update=bHelp.getChatListDao().updateBuilder();
		
		try{
			update.where().eq("from_jid", msg.getFromJid()).and().eq("to_jid", msg.getToJid());
			
			if(!XmppUtils.isMultiGroup(msg.getToJid())){	
				if(!TextUtils.isEmpty(msg.getAvatarPath()))
					update.updateColumnValue("avatar_path", msg.getAvatarPath());
				
				if(shop_vip_state >= 0) 
					update.updateColumnValue("shop_vip_state", shop_vip_state);	
	
				// The nickname argument is stored when it is not empty.
				if(!TextUtils.isEmpty(nickname))
					update.updateColumnValue("nick_name", nickname);
			}else{             // 群聊强制更新 @的列表项
				
				// For rooms, atflag is set to true when the sender appears in the @ list. This
				// method never clears it.
				String from_simple = XmppUtils.getUsername(msg.getFromJid());
				String atlist = msg.getAtlist_globalid();
				
				if(atlist.contains(from_simple)){
					update.updateColumnValue("atflag", true);
				}
			}
			
			update.updateColumnValue("body", msg.getBody());
			
			update.updateColumnValue("send_time", msg.getSendTime());	
			update.updateColumnValue("save_time", msg.getSaveTime());	
			update.update();
		}catch(SQLException e){
			e.printStackTrace();	
		}
		
		Intent broadCastIntent = new Intent(
				"MERCHANT_CHAT_UPDATELIST_BROADCAST_ACTION");
		context.sendBroadcast(broadCastIntent);	
		
		return true;
	}
	
	
	/**
	 * 删除消息列表历史记录
	 *
	 * @param from
	 * @param to
	 * @return  boolean
	 */
	public synchronized boolean deleteSayhiListMessage(String from,String to) {
		// Removes only the list entry. Messages in the history table stay.
		DeleteBuilder<ChatListData, Integer> delete = bHelp.getChatListDao().deleteBuilder();		
		try {
			delete.where().eq("from_jid", from).and().eq("to_jid", to);
			delete.delete();					
		} catch (SQLException e) {
			e.printStackTrace();	
			return false;
		}
		return true;
	}
	
	/**
	 * Builds to_jid = roomjids[0] OR to_jid = roomjids[1] and so on. For {a, b, c} this gives
	 * to_jid=a OR to_jid=b OR to_jid=c, and all those rows get the new avatar. Returns false only
	 * for an empty avatar_path.
	 */
	public synchronized boolean updateChatGroupLatestList(String[] roomjids, String avatar_path){
		if(TextUtils.isEmpty(avatar_path))return false;
		
		UpdateBuilder<ChatListData,Integer> update = bHelp.getChatListDao().updateBuilder();
		Where<ChatListData,Integer> where = update.where();
		try{
			where .eq("to_jid", roomjids[0]);
			
			for(int i=1;i<roomjids.length;i++){
				where.or().eq("to_jid", roomjids[i]);
			}
			
			
			update.updateColumnValue("avatar_path", avatar_path);
			update.update();
		}catch(SQLException e){
			e.printStackTrace();	
		}
		
		Intent broadCastIntent = new Intent(
				"MERCHANT_CHAT_UPDATELIST_BROADCAST_ACTION");
		context.sendBroadcast(broadCastIntent);	
		
		return true;
	}
	
	   /**
	    * Gives every list row owned by from, newest send_time first, which is the order the
	    * latest-chats screen shows.
	    */
	   public synchronized ArrayList<ChatListData> getChatLatestList(String from){
       	ArrayList<ChatListData> list = new ArrayList<ChatListData>();
	       
	    QueryBuilder<ChatListData,Integer> query = bHelp.getChatListDao().queryBuilder();
	    try{
	    	query.where().eq("from_jid", from);
	    	query.orderBy("send_time", false);
	    	list.addAll(query.query());
	    }catch(SQLException e){
	    	e.printStackTrace();
	    }
	    return list;
   }
	   
	 /**
	  * History rows are deleted before the list row. If the first delete fails, the method returns
	  * false and the list entry stays in place.
	  */
	 public synchronized  boolean delChatInList(String from ,String to){	
	       try {
	    	   
				DeleteBuilder<ChatHistoryData, Integer> delete1 = bHelp.getChatHistoryDao().deleteBuilder();
				delete1.where()
				.eq("from_jid", from)
				.and()
				.eq("to_jid", to);
				delete1.delete();
				DeleteBuilder<ChatListData, Integer> delete2 = bHelp.getChatListDao().deleteBuilder();
				delete2.where()
				.eq("from_jid", from)
				.and()
				.eq("to_jid", to);
				delete2.delete();
				
				} catch (SQLException e) {
					e.printStackTrace();	
					return false;
			}
			return true;	 
	 }

	 	public synchronized  boolean  deleteChatMessageList(){
	 		try{
		 		// With no where clause, every conversation row in the chat list table is deleted.
		 		bHelp.getChatListDao().deleteBuilder().delete();	
		 	}catch(SQLException e){
		 		e.printStackTrace();	
		 	}
		 return true;
	 	}
	 	
	 	/**
	 	 * Ensures a list row exists for a room the user belongs to. When is_ent is "1", the body
	 	 * is the join-group hint string; any other value gives an empty body.
	 	 */
	 	public void saveGChatList(String myjid,String roomjid,String nickname, String avatar_path,
	 			String is_ent,int grouptype,  int shopvipState,  String to_global_id){
	 		 		
	 		String body = "";
	 		
			if(is_ent.equals("0")){
				body = "";
			}else if(is_ent.equals("1")){
				body = context.getString(R.string.chat_hint_joingroup_ent);
			}else if(is_ent.equals("2")){
				body = "";
			}
	 		
			ChatHistoryData msgText = new ChatHistoryData();
			msgText.setFromJid(myjid);
			msgText.setToJid(roomjid);
			msgText.setBody(body);
			msgText.setSendTime(System.currentTimeMillis());
			msgText.setSaveTime(System.currentTimeMillis());
			msgText.setNickName(nickname);
			msgText.setAvatarPath(avatar_path);
			msgText.setGrouptype(grouptype);
			
	 		// A new row is saved with the placeholder message and the given state. An existing row
	 		// only gets the non-empty or non-negative fields, and its body, times and atflag stay
	 		// as they are.
	 		boolean has_record =  hasRecorded(myjid, roomjid);
	 		if(!has_record){
				saveSayhiListMessage(msgText,  shopvipState, to_global_id); //保存列表项
			}else{
				updateChatListColumnValue(myjid, roomjid, nickname, avatar_path, shopvipState,
						grouptype, to_global_id, null);
			}
	 	}
	 
}
