/*
 * Keeps one latest-item row per from/to pair for the logged-in account, using an ORMLite DAO
 * obtained from the shared DatabaseHelper. getInstance returns one shared instance and resets its
 * account from the stored "userName" preference on each call. Every lookup and delete filters on
 * curr_account with that value, so callers should fetch the instance again after the login
 * changes. save and delete work on the entity as given and add no account filter.
 */
package com.cn.tc.client.eetopin_merchant.dao;

import android.content.Context;

import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.entity.ChatLatestItem;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息数据库操作
 */
public class ChatLatestDao {
	/**
	 * The one instance handed out by getInstance; it is built with the first context passed in.
	 */
	private static ChatLatestDao instance;
	private DatabaseHelper helper = null;
	private String account="";
	private Context context;
	public ChatLatestDao() {};

	public ChatLatestDao(Context context) {
		helper = DatabaseHelper.getInstance(context);
		this.context = context;
	}

	public static ChatLatestDao getInstance(Context context) {
		if (instance == null) {
			instance = new ChatLatestDao(context);
		}
		// Runs on every call, not only the first, so a cached instance follows the current login;
		// a missing preference gives the empty account.
		instance.setAccount(EETOPINApplication.sharedPrefs.getString("userName", ""));
		return instance;
	}
	public void setAccount(String account) {
		this.account = account;
	}

	/**
	 * createOrUpdate inserts or updates by the entity's id, and the stored curr_account is
	 * whatever the item carries, which decides whose queries will see it.
	 */
	public void save(ChatLatestItem item) {
		helper.getChatLatestDao().createOrUpdate(item);
	}

	public void delete(ChatLatestItem latestInfo) {
		helper.getChatLatestDao().delete(latestInfo);
	}

	public void deleteByFromAndTo(String fromId, String toId) {
		DeleteBuilder<ChatLatestItem, String> db = helper.getChatLatestDao().deleteBuilder();
		try {
			Where<ChatLatestItem, String> where = db.where();
			where.eq("curr_account", account)
					.and().eq("from_id", fromId)
					.and().eq("to_id", toId);
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public ChatLatestItem findByFromAndTo(String fromId, String toId) {
		QueryBuilder<ChatLatestItem, String> qb = helper.getChatLatestDao().queryBuilder();
		try {
			Where<ChatLatestItem, String> where = qb.where();
			where.eq("curr_account", account)
					.and().eq("from_id", fromId)
					.and().eq("to_id", toId);
			// Returns the first matching row, or null when none matches or the query fails.
			return qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	public ArrayList<ChatLatestItem> queryAll() {
		ArrayList<ChatLatestItem> latestInfos = new ArrayList<>();
		QueryBuilder<ChatLatestItem, String> qb = helper.getChatLatestDao().queryBuilder();
		try {
			Where<ChatLatestItem, String> where = qb.where();
			where.eq("curr_account", account);
			// false means descending, so the most recently updated conversation comes first.
			qb.orderBy("update_time", false);
			List<ChatLatestItem> list = qb.query();
			latestInfos.addAll(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// On a query failure the list is returned empty rather than null.
		return latestInfos;
	}

}
