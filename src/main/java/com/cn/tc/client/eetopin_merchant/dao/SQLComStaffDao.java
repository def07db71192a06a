/*
 * Stores and reads staff records in the local ORMLite ComStaff table, through one lazily created
 * instance that gets its table access from the DatabaseHelper singleton. Callers load rows with
 * bulkInsert and wipe them with clear. Rows are read back as departments, customers, group
 * members, one staff member by id or global id, or keyword matches. Every public method is
 * synchronized on this instance, so calls made through getInstance run one at a time. Query
 * failures are printed and become empty lists, null or zero rather than being thrown.
 */
package com.cn.tc.client.eetopin_merchant.dao;

import android.content.Context;

import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.entity.ComDepartment;
import com.cn.tc.client.eetopin_merchant.entity.ComStaff;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLComStaffDao {
    private String TAG = "SQLComStaffDao";
    private DatabaseHelper bHelp = null;
    private Context context;
    private static SQLComStaffDao mSQLComStaffDao;

    public SQLComStaffDao(Context context) {
        bHelp = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Creates the shared instance on the first call; later calls return that instance and ignore
     * the context they pass.
     */
    public static SQLComStaffDao getInstance(Context context) {
        if (mSQLComStaffDao == null) {
            mSQLComStaffDao = new SQLComStaffDao(context);
        }

        return mSQLComStaffDao;
    }

    /**
     * countOf counts the whole table, so a row of any type makes this true.
     */
    public synchronized boolean isExistData() {
        if (bHelp.getComStaffDao().countOf() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 清空表
     */
    public synchronized void clear() {
        try {
            // Deletes every row, since no where clause is set; an SQL failure is only printed, so
            // callers cannot tell whether the table was emptied.
            bHelp.getComStaffDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量插入信息
     *
     * @param users
     */
    public synchronized boolean bulkInsert(List<ComStaff> users) {
        // createOrUpdate matches on the entity id, so a staff member already stored is overwritten
        // rather than duplicated. Because the DAO wraps errors as runtime exceptions, a failed row
        // throws out of the loop and keeps the rows written before it; true is returned only when
        // every row succeeds.
        for (ComStaff user : users) {
            bHelp.getComStaffDao().createOrUpdate(user);
        }
        return true;
    }

    /**
     * 获取部门数据
     *
     * @return
     */
    public synchronized ArrayList<ComDepartment> getDeptList() {
        ComDepartment com;
        ArrayList<ComDepartment> coms = new ArrayList<ComDepartment>();

        QueryBuilder<ComStaff, Integer> builder = bHelp.getComStaffDao().queryBuilder();

         List<ComStaff> comList;
        try {
            // Distinct applies to the dept_id and dept_name pair, sorted ascending by id, and the
            // returned ComStaff objects carry only those two columns. For rows (3,Sales), (1,HR),
            // (3,Sales) the list is (1,HR), (3,Sales).
            comList = builder.distinct().selectColumns("dept_id", "dept_name").orderBy("dept_id", true).query();
            if (comList != null) {
                for (ComStaff c : comList) {
                    com = new ComDepartment(c.getDept_id(), c.getDept_name());
                    coms.add(com);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return coms;
    }

    /**
     * 获得所有客户数据
     *
     * @return
     */
    public synchronized ArrayList<ComStaff> getCustomerList() {
        List<ComStaff> coms = new ArrayList<ComStaff>();
        ArrayList<ComStaff> result = new ArrayList<ComStaff>();
        QueryBuilder<ComStaff, Integer> builder = bHelp.getComStaffDao().queryBuilder();

        try {
            // where Clause
            builder.where().eq("type", 1);
            coms = builder.query();

            // Copied into an ArrayList to match the return type; if the query fails, result stays
            // empty.
            for (ComStaff com : coms) {
                result.add(com);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取组内数据
     *
     * @param depart_id
     * @return
     */
    public synchronized ArrayList<ComStaff> getChildInfoFromGroup(int depart_id) {
        List<ComStaff> coms = new ArrayList<ComStaff>();
        ArrayList<ComStaff> result = new ArrayList<ComStaff>();
        QueryBuilder<ComStaff, Integer> builder = bHelp.getComStaffDao().queryBuilder();

        try {
            // where Clause
            builder.where().eq("dept_id", depart_id);
            coms = builder.query();

            for (ComStaff com : coms) {
                result.add(com);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 根据id获取员工信息
     *
     * @param user_id
     * @return
     */
    public synchronized ComStaff getComStaffById(int user_id) {
        ComStaff com = null;
        QueryBuilder<ComStaff, Integer> builder = bHelp.getComStaffDao().queryBuilder();
        try {
            // where Clause
            builder.where().eq("user_id", user_id);
            // queryForFirst returns null when no row has this user_id; if several rows share it,
            // the first one the database returns is used.
            com = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return com;
    }

    /**
     * 根据全局id获取员工信息
     *
     * @param global_user_id
     * @return
     */
    public synchronized ComStaff getComStaffByGlobalId(String global_user_id) {
        ComStaff com = null;
        QueryBuilder<ComStaff, Integer> builder = bHelp.getComStaffDao().queryBuilder();
        try {
            // where Clause
            builder.where().eq("global_user_id", global_user_id);
            com = builder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return com;
    }

    public synchronized ArrayList<ComStaff> getSortResult(String sortKey) {
        ArrayList<ComStaff> result = new ArrayList<ComStaff>();
        // The key is wrapped in % wildcards so it matches anywhere in a value: key zh matches
        // shortpinyin zhs or zhang. An empty key gives %% and matches every non-null value, while
        // a null key becomes the text null.
        String init = "%" + sortKey + "%";
        Where<ComStaff, Integer> where = bHelp.getComStaffDao().queryBuilder().where();
        try {
            where.or(where.like("shortpinyin", init), where.like("username", init), where.like("mobile", init));
            result.addAll(where.query());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized long getMaxTime() {
        long maxTime = 0;
        ComStaff com = null;
        QueryBuilder<ComStaff, Integer> builder = bHelp.getComStaffDao().queryBuilder();
        try {
            // Sorting updatetime descending and taking the first row gives the largest time. On an
            // empty table queryForFirst gives null, the call on it throws, and the catch leaves
            // the result at 0.
            com = builder.distinct().selectColumns("updatetime").orderBy("updatetime", false).queryForFirst();
            maxTime = com.getUpdatetime();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return maxTime;
    }

}
