/*
 * Caches company staff rows in an ORMLite table and derives department lists, per-department
 * staff, searches and the newest update time from them. Every public method is synchronized on the
 * single shared instance, so calls from different threads pass through this object one at a time.
 * Unlike the chat DAOs, no account filter is applied: the table holds whatever staff was last
 * saved, and clear followed by saveAll replaces it. Query failures are printed and give empty
 * lists or zero.
 */
package com.cn.tc.client.eetopin_merchant.dao;

import android.content.Context;

import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.entity.ComDepartment;
import com.cn.tc.client.eetopin_merchant.entity.ComStaff;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 公司员工 数据库操作
 */
public class ComStaffDao {
	private String tag = "SQLComStaffDao";
	private DatabaseHelper helper = null;
	private static ComStaffDao instance;
	private Context context;
	public ComStaffDao(Context context) {
		helper = DatabaseHelper.getInstance(context);
		this.context = context;
	}

	public static ComStaffDao getInstance(Context context) {
		if (instance == null) {
			instance = new ComStaffDao(context);
		}
		return instance;
	}

	public synchronized boolean hasStaff() {
		long count = helper.getComStaffDao().countOf();
		// Any row at all counts; an empty table gives false.
		return count > 0 ? true : false;
	}

	public synchronized void clear() {
		try {
			DeleteBuilder<ComStaff, Integer> db = helper.getComStaffDao().deleteBuilder();
			// A delete builder with no where clause removes every row.
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows are inserted or updated by id one at a time, and the method returns true on every path
	 * that completes.
	 */
	public synchronized boolean saveAll(List<ComStaff> comStaffs) {
		for (ComStaff comStaff : comStaffs) {
			helper.getComStaffDao().createOrUpdate(comStaff);
		}
		return true;
	}

	public synchronized ArrayList<ComDepartment> getDepartments() {
		ArrayList<ComDepartment> departments = new ArrayList<ComDepartment>();
		QueryBuilder<ComStaff, Integer> qb = helper.getComStaffDao()
				.queryBuilder();
		try {
			// distinct over just dept_id and dept_name gives one row per distinct pair, so a
			// dept_id stored with two names yields two departments; only those two columns are
			// filled in the returned entities.
			List<ComStaff> list = qb.distinct()
					.selectColumns("dept_id", "dept_name")
					.orderBy("dept_id", true).query();
			if (list != null) {
				for (ComStaff comStaff : list) {
					int deptId = comStaff.getDept_id();
					String deptName = comStaff.getDept_name();
					departments.add(new ComDepartment(deptId, deptName));
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return departments;
	}

	public synchronized ArrayList<ComStaff> getStaffOfTypeOne() {
		ArrayList<ComStaff> staffs = new ArrayList<ComStaff>();
		QueryBuilder<ComStaff, Integer> qb = helper.getComStaffDao()
				.queryBuilder();
		try {
			Where<ComStaff, Integer> where = qb.where();
			where.eq("type", 1);
			List<ComStaff> list = qb.query();
			staffs.addAll(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return staffs;
	}

	public synchronized ArrayList<ComStaff> getStaffByDept(int deptId) {
		ArrayList<ComStaff> staffs = new ArrayList<ComStaff>();
		QueryBuilder<ComStaff, Integer> qb = helper.getComStaffDao()
				.queryBuilder();
		try {
			Where<ComStaff, Integer> where = qb.where();
			where.eq("dept_id", deptId);
			List<ComStaff> list = qb.query();
			staffs.addAll(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return staffs;
	}

	public synchronized ArrayList<ComStaff> searchStaff(String letter) {
		ArrayList<ComStaff> staffs = new ArrayList<ComStaff>();
		// The input sits between % wildcards, so it matches anywhere in the value; a % or _ inside
		// letter also acts as a LIKE wildcard.
		String text = "%" + letter + "%";
		QueryBuilder<ComStaff, Integer> qb = helper.getComStaffDao()
				.queryBuilder();
		Where<ComStaff, Integer> where = qb.where();
		try {
			where.or(where.like("shortpinyin", text),
					where.like("username", text), where.like("mobile", text));
			List<ComStaff> list = where.query();
			staffs.addAll(list);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return staffs;
	}

	public synchronized long getLastUpdateTime() {
		long lastUpdateTime = 0;
		QueryBuilder<ComStaff, Integer> qb = helper.getComStaffDao()
				.queryBuilder();
		try {
			// Descending order with queryForFirst picks the largest updatetime.
			ComStaff staff = qb.distinct().selectColumns("updatetime")
					.orderBy("updatetime", false).queryForFirst();
			// On an empty table queryForFirst gives null, so this call throws, the general catch
			// handles it and 0 is returned.
			lastUpdateTime = staff.getUpdatetime();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return lastUpdateTime;
	}

}
