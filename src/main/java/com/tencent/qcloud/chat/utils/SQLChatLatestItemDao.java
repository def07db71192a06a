/*
 * Persists ChatLatestItem rows through the ORMLite DAO supplied by DatabaseHelper. getInstance
 * hands out one lazily created shared instance and refreshes its current account from preferences
 * on every call. Lookups, listing and the per-pair delete all filter on that account, while
 * ClearAll removes rows for every account. SQL errors are printed and swallowed, giving null or an
 * empty list.
 */
package com.tencent.qcloud.chat.utils;

import android.content.Context;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

public class SQLChatLatestItemDao {

	private static SQLChatLatestItemDao mSQLChatLatestItemDao = null;
	private DatabaseHelper bHelp = null;
	private Context mContext = null;
	private String curr_account = "";

	/**
	 * An instance built this way has no database helper; use the Context constructor or
	 * getInstance before calling any data method.
	 */
	public SQLChatLatestItemDao() {
	}

	public SQLChatLatestItemDao(Context context) {
		bHelp = DatabaseHelper.getHelper(context);
		mContext = context;
	}

	/**
	 * The instance is built from the first context passed and keeps it; later contexts are
	 * ignored, but the account is re-read each call so a changed login takes effect.
	 */
	public static SQLChatLatestItemDao getInstance(Context context) {
		if (mSQLChatLatestItemDao == null) {
			mSQLChatLatestItemDao = new SQLChatLatestItemDao(context);
		}
		mSQLChatLatestItemDao.setCurrAccount(EETOPINApplication.prefs.getString("userName", ""));
		return mSQLChatLatestItemDao;
	}

	public void setCurrAccount(String currAccount) {
		curr_account = currAccount;
	}

	public void bulkinsert(ArrayList<ChatLatestItem> list) {
		for (ChatLatestItem one : list) {
			insert(one);
		}
	}

	public void insert(ChatLatestItem chat_item) {
		// createOrUpdate inserts when the row's id is not yet in the table and updates it
		// otherwise.
		bHelp.getChatLatestDao().createOrUpdate(chat_item);
	}

	public void delete(ChatLatestItem chat_item) {
		bHelp.getChatLatestDao().delete(chat_item);
	}

	public void deleteByToid(String from_id, String to_id) {
		DeleteBuilder<ChatLatestItem, String> mDeleteBuilder = bHelp
				.getChatLatestDao().deleteBuilder();
		try {
			mDeleteBuilder.where().eq("curr_account", curr_account).and()
					.eq("from_id", from_id).and().eq("to_id", to_id);
			mDeleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first matching row for this account, or null when none matches or the query
	 * fails.
	 */
	public ChatLatestItem getChatItemByToid(String from_id, String to_id) {
		QueryBuilder<ChatLatestItem, String> messageQueryBuilder = bHelp
				.getChatLatestDao().queryBuilder();
		ChatLatestItem chat_item = null;
		try {
			messageQueryBuilder.where().eq("curr_account", curr_account)
					.and().eq("from_id", from_id).and().eq("to_id", to_id);
			chat_item = messageQueryBuilder.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chat_item;
	}

	public ArrayList<ChatLatestItem> getChatListDatas() {
		ArrayList<ChatLatestItem> list = new ArrayList<ChatLatestItem>();
		QueryBuilder<ChatLatestItem, String> messageQueryBuilder = bHelp
				.getChatLatestDao().queryBuilder();
		try {
			messageQueryBuilder.where().eq("curr_account", curr_account);
			// Passing false sorts by update_time descending, so the most recently updated rows
			// come first.
			messageQueryBuilder.orderBy("update_time", false);
			list.addAll(messageQueryBuilder.query());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * No where clause is set, so rows of all accounts are deleted, not just the current one.
	 */
	public void ClearAll() {
		try {
			DeleteBuilder<ChatLatestItem, String> messageQueryBuilder = bHelp
					.getChatLatestDao().deleteBuilder();
			messageQueryBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
