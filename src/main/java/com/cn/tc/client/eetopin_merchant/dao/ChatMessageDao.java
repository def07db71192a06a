/*
 * Stores and pages chat messages in an ORMLite table, scoped to the logged-in account through the
 * curr_account column. getInstance shares one instance and refreshes its account from the
 * "userName" preference on each call. Every query, count, update and delete then adds curr_account
 * = account to its filter. Messages are addressed by msg_id or by a from/to pair, and
 * updateMessage can rename a message's msg_id while changing its other fields. SQL errors are
 * printed and become empty results, false, zero or a silent no-op.
 */
package com.cn.tc.client.eetopin_merchant.dao;

import android.content.Context;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.TextUtils;

/**
 * 聊天消息数据库操作
 */
public class ChatMessageDao {
	private static ChatMessageDao instance;
	private DatabaseHelper helper = null;
	private String account="";
	private Context context;
	public ChatMessageDao() {

	}

	public ChatMessageDao(Context context) {
		helper = DatabaseHelper.getInstance(context);
		this.context = context;

	}

	public static ChatMessageDao getInstance(Context context) {
		if (instance == null) {
			instance = new ChatMessageDao(context);
		}
		// Repeated on each call, so a reused instance queries for the account currently stored; a
		// missing value gives the empty string.
		instance.setAccount(EETOPINApplication.sharedPrefs.getString("userName", ""));
		return instance;
	}
	
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * The row is inserted or replaced by its id; account scoping comes only from the item's own
	 * curr_account value.
	 */
	public void save(ChatMessageItem item) {
		helper.getChatMessageDao().createOrUpdate(item);
	}

	public void deleteByMsgId(String msgId) {
		DeleteBuilder<ChatMessageItem, String> db = helper.getChatMessageDao()
				.deleteBuilder();
		try {
			Where<ChatMessageItem, String> where = db.where();
			where.eq("curr_account", account)
			.and().eq("msg_id", msgId);
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteByFromAndTo(String fromId, String toId) {
		DeleteBuilder<ChatMessageItem, String> db = helper.getChatMessageDao()
				.deleteBuilder();
		try {
			Where<ChatMessageItem, String> where = db.where();
			where.eq("curr_account", account)
			.and().eq("from_id", fromId)
			.and().eq("to_id", toId);
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each argument has its own "leave unchanged" marker: newMsgId null, empty or equal to msgId;
	 * body null or empty; sendState below zero; sendTime zero or less. For example,
	 * updateMessage("a1", "b7", null, 2, 0) sets msg_id to "b7" and send_state to 2, and leaves
	 * body and send_time as they were.
	 */
	public void updateMessage(String msgId, String newMsgId, String body, int sendState, long sendTime) {
		UpdateBuilder<ChatMessageItem, String> ub = helper.getChatMessageDao().updateBuilder();
		try {
			Where<ChatMessageItem, String> where = ub.where();
			where.eq("curr_account", account)
			.and().eq("msg_id", msgId);
			// The WHERE clause still matches the old msgId, so after a rename the row can be found
			// only by newMsgId.
			if (!TextUtils.isEmpty(newMsgId) && !newMsgId.equals(msgId)) {
				ub.updateColumnValue("msg_id", newMsgId);
			}
			if (!TextUtils.isEmpty(body)) {
				ub.updateColumnValue("body", body);
			}
			if (sendState >= 0) {
				ub.updateColumnValue("send_state", sendState);
			}
			if (sendTime > 0) {
				ub.updateColumnValue("send_time", sendTime);
			}
			ub.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ChatMessageItem> queryPage(String fromId, String toId, int start, int end) {
		ArrayList<ChatMessageItem> items = new ArrayList<>();
		QueryBuilder<ChatMessageItem, String> qb = helper.getChatMessageDao().queryBuilder();
		try {
			Where<ChatMessageItem, String> where = qb.where();
			where.eq("curr_account", account)
			.and().eq("from_id", fromId)
			.and().eq("to_id", toId);
			// start rows are skipped and at most end rows are returned, so start=20, end=20 gives
			// rows 21 to 40 of the ordered result.
			qb.offset((long) start).limit((long) end);
			// Ascending send_time puts the oldest message of the page first.
			qb.orderBy("send_time", true);
			List<ChatMessageItem> list = qb.query();
			items.addAll(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public boolean exists(String msgId) {
		QueryBuilder<ChatMessageItem, String> qb = helper.getChatMessageDao().queryBuilder();
		try {
			Where<ChatMessageItem, String> where = qb.where();
			where.eq("curr_account", account)
			.and().eq("msg_id", msgId);
			// Only presence matters, so fetching the first match is enough.
			return qb.queryForFirst() != null;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	public long countByFromAndTo(String fromId, String toId) {
		QueryBuilder<ChatMessageItem, String> qb = helper.getChatMessageDao().queryBuilder();
		try {
			Where<ChatMessageItem, String> where = qb.where();
			where.eq("curr_account", account)
			.and().eq("from_id", fromId)
			.and().eq("to_id", toId);
			// Counts rows under the same three filters as queryPage, so the total matches what
			// paging walks through.
			return qb.countOf();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

}
