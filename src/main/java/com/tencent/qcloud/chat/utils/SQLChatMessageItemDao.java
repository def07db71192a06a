/*
 * Stores and queries ChatMessageItem rows through the ORMLite DAO from DatabaseHelper, following
 * the same shared-instance pattern as the latest-item DAO, with the account refreshed from
 * preferences on each getInstance call. Most queries are scoped to curr_account plus either a
 * msg_id or a from_id/to_id pair. updateMessageHistory changes only the columns whose arguments
 * are meaningful. SQL errors in the builder-based methods are printed and swallowed, leaving
 * empty, false or zero results.
 */
package com.tencent.qcloud.chat.utils;

import android.content.Context;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class SQLChatMessageItemDao {

	private static SQLChatMessageItemDao mSQLChatMessageItemDao = null;
	private DatabaseHelper bHelp = null;
	private Context mContext = null;
	private String curr_account = "";

	public SQLChatMessageItemDao() {
	}

	public SQLChatMessageItemDao(Context context) {
		bHelp = DatabaseHelper.getHelper(context);
		mContext = context;
	}

	/**
	 * Built once from the first context; later calls only reset the current account from
	 * preferences.
	 */
	public static SQLChatMessageItemDao getInstance(Context context) {
		if (mSQLChatMessageItemDao == null) {
			mSQLChatMessageItemDao = new SQLChatMessageItemDao(context);
		}
		mSQLChatMessageItemDao.setCurrAccount(EETOPINApplication.prefs.getString("userName", ""));
		return mSQLChatMessageItemDao;
	}

	public void setCurrAccount(String currAccount) {
		curr_account = currAccount;
	}

	public void bulkinsert(ArrayList<ChatMessageItem> list) {
		for (ChatMessageItem one : list) {
			insert(one);
		}
	}

	public void insert(ChatMessageItem chat_item) {
		// Inserts or updates depending on whether the item's generated id already exists in the
		// table.
		bHelp.getChatMessageDao().createOrUpdate(chat_item);
	}

	/**
	 * Matches the row by id, so the item must already have been inserted or loaded.
	 */
	public void update(ChatMessageItem chat_item) {

		bHelp.getChatMessageDao().update(chat_item);
	}

	public void delete(ChatMessageItem chat_item) {
		bHelp.getChatMessageDao().delete(chat_item);
	}

	/**
	 * Removes by msg_id within the current account, unlike delete(item), which matches on the
	 * generated id.
	 */
	public void delete(String msgId) {

		DeleteBuilder<ChatMessageItem, String> mDeleteBuilder = bHelp.getChatMessageDao().deleteBuilder();
		try {
			mDeleteBuilder.where().eq("curr_account", curr_account).and().eq("msg_id", msgId);
			mDeleteBuilder.delete();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteByToid(String from_id, String to_id) {

		DeleteBuilder<ChatMessageItem, String> mDeleteBuilder = bHelp
				.getChatMessageDao().deleteBuilder();
		try {
			mDeleteBuilder.where().eq("curr_account", curr_account).and()
					.eq("from_id", from_id).and().eq("to_id", to_id);
			mDeleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filters on to_ent_id instead of to_id.
	 */
	public void deleteByEntid(String fromId, String ToEntId) {

		DeleteBuilder<ChatMessageItem, String> mDeleteBuilder = bHelp
				.getChatMessageDao().deleteBuilder();
		try {
			mDeleteBuilder.where().eq("curr_account", curr_account).and()
					.eq("from_id", fromId).and().eq("to_ent_id", ToEntId);
			mDeleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateMessageHistory(String msg_id, String body,
			int send_state, long send_time) {
		UpdateBuilder<ChatMessageItem, String> messageQueryBuilder = bHelp
				.getChatMessageDao().updateBuilder();
		try {
			messageQueryBuilder.where().eq("curr_account", curr_account)
					.and().eq("msg_id", msg_id);
			// Empty or null body, negative send_state and non-positive send_time are skipped; for
			// example, (id, "", 2, 0) changes only send_state to 2.
			if (!TextUtils.isEmpty(body))
				messageQueryBuilder.updateColumnValue("body", body);
			if (send_state >= 0)
				messageQueryBuilder.updateColumnValue("send_state", send_state);
			if (send_time > 0)
				messageQueryBuilder.updateColumnValue("send_time", send_time);
			messageQueryBuilder.update();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public ArrayList<ChatMessageItem> getSayhiMessageHistory(String fromId,
			String toId, int mStart, int mEnd) {
		ArrayList<ChatMessageItem> list = new ArrayList<ChatMessageItem>();
		QueryBuilder<ChatMessageItem, String> messageQueryBuilder = bHelp
				.getChatMessageDao().queryBuilder();
		try {
			messageQueryBuilder.where().eq("curr_account", curr_account)
					.and().eq("from_id", fromId).and().eq("to_id", toId);
			// mEnd is passed as a row count, not an end index: (20, 20) returns the 21st to 40th
			// rows in ascending send_time, oldest first.
			messageQueryBuilder.offset(mStart);
			messageQueryBuilder.limit(mEnd);
			messageQueryBuilder.orderBy("send_time", true);
			list.addAll(messageQueryBuilder.query());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * True when any row of the current account carries this msg_id; false also covers a failed
	 * query.
	 */
	public boolean isChatHistoryExist(String msg_id) {
		boolean flag = false;
		QueryBuilder<ChatMessageItem, String> messageQueryBuilder = bHelp
				.getChatMessageDao().queryBuilder();
		try {
			messageQueryBuilder.where().eq("curr_account", curr_account)
					.and().eq("msg_id", msg_id);
			if (messageQueryBuilder.queryForFirst() != null)
				flag = true;

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * Counts the matching rows without loading them; a failed query leaves 0.
	 */
	public long getChatHistoryCount(String from_id, String to_id) {
		long count = 0;
		QueryBuilder<ChatMessageItem, String> messageQueryBuilder = bHelp
				.getChatMessageDao().queryBuilder();
		try {
			messageQueryBuilder.where().eq("curr_account", curr_account)
					.and().eq("from_id", from_id).and().eq("to_id", to_id);
			count = messageQueryBuilder.countOf();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * No filter is applied, so this empties the table for every account.
	 */
	public void ClearAll() {
		try {
			DeleteBuilder<ChatMessageItem, String> messageQueryBuilder = bHelp
					.getChatMessageDao().deleteBuilder();
			messageQueryBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
