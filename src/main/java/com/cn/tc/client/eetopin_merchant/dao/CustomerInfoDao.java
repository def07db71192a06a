/*
 * Caches customer records in an ORMLite table behind one shared, synchronized instance, with no
 * account filter. clear and saveAll replace the cached set. Reads return the set sorted by first
 * letter or by most recent login, or look up one customer by user id. SQL errors are printed and
 * give an empty list or null.
 */
package com.cn.tc.client.eetopin_merchant.dao;

import android.content.Context;

import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户信息数据库操作
 */
public class CustomerInfoDao {
	private static String tag = "SQLUserInfoDao";
	private static CustomerInfoDao instance;
	private DatabaseHelper helper = null;
	private Context context;
	public CustomerInfoDao(Context context) {
		helper = DatabaseHelper.getInstance(context);
		this.context = context;
	}

	public static CustomerInfoDao getInstance(Context context) {
		if (instance == null) {
			instance = new CustomerInfoDao(context);
		}
		return instance;
	}



	public synchronized void clear() {
		try {
			DeleteBuilder<CustomerInfo, Integer> db = helper.getCustomerInfoDao()
					.deleteBuilder();
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void saveAll(List<CustomerInfo> customerInfos) {
		for (CustomerInfo wNearPeopleInfo : customerInfos) {
			// Each record is inserted or updated by its id, so saving without a prior clear keeps
			// rows that are absent from the new list.
			helper.getCustomerInfoDao().createOrUpdate(wNearPeopleInfo);
		}
	}

	public synchronized List<CustomerInfo> getAllOrderedByLetter() {
		List<CustomerInfo> WNearPeopleInfos = new ArrayList<CustomerInfo>();
		QueryBuilder<CustomerInfo, Integer> qb = helper.getCustomerInfoDao()
				.queryBuilder();
		// Ascending, so rows sort by first_letter from low to high.
		qb.orderBy("first_letter", true);
		try {
			// On success the list comes from ORMLite and replaces the empty one; on failure the
			// empty list is returned.
			WNearPeopleInfos = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return WNearPeopleInfos;
	}
	public synchronized List<CustomerInfo> getAllOrderedByLoginTime() {
		List<CustomerInfo> WNearPeopleInfos = new ArrayList<CustomerInfo>();
		QueryBuilder<CustomerInfo, Integer> qb = helper.getCustomerInfoDao()
				.queryBuilder();
		// false gives descending login_time, so the most recent login comes first.
		qb.orderBy("login_time", false);
		try {
			WNearPeopleInfos = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return WNearPeopleInfos;
	}

	public synchronized CustomerInfo findByUserId(String userId) {
		QueryBuilder<CustomerInfo, Integer> qb = helper.getCustomerInfoDao()
				.queryBuilder();
		try {
			Where<CustomerInfo, Integer> where = qb.where();
			where.eq("user_id", userId);
			// If several rows share the user_id, only the first is returned; null is returned when
			// none matches or the query fails.
			return qb.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}
}
