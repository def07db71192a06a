/*
 * Keeps customer records in the local CustomerInfo table through one shared instance that gets its
 * table access from the DatabaseHelper singleton. Records are written with bulkInsert or
 * insertOrUpdate and wiped with clear. They are read as a whole list sorted by first letter or by
 * login time, or one at a time by user id. All methods synchronize on this instance.
 */
package com.cn.tc.client.eetopin_merchant.dao;

import android.content.Context;

import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLCustomerInfoDao {
    private static String TAG = "SQLUserInfoDao";
    private DatabaseHelper bHelp = null;
    private Context context;
    private static SQLCustomerInfoDao mChatDao;

    public SQLCustomerInfoDao(Context context) {
        bHelp = DatabaseHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Built once on the first call; later calls ignore the context they pass.
     */
    public static SQLCustomerInfoDao getInstance(Context context) {
        if (mChatDao == null) {
            mChatDao = new SQLCustomerInfoDao(context);
        }

        return mChatDao;
    }

    /**清空表*/
    public synchronized void clear() {
        try {
            // Removes all rows; a failure is only printed, and the table may be left unchanged.
            bHelp.getCustomerInfoDao().deleteBuilder().delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**批量插入信息*/
    public synchronized void bulkInsert(List<CustomerInfo> users) {
        // Each record goes through createOrUpdate, which replaces a stored row with the same id.
        // An error throws in the middle of the loop and keeps the rows already written.
        for (CustomerInfo user : users) {
            bHelp.getCustomerInfoDao().createOrUpdate(user);
        }
    }

    /**插入或者更新信息*/
    public synchronized void insertOrUpdate(CustomerInfo user) {
        bHelp.getCustomerInfoDao().createOrUpdate(user);
    }

    /**获取用户列表*/
    public synchronized List<CustomerInfo> getUserListOrderByLetter(){
        List<CustomerInfo> userlist=new ArrayList<CustomerInfo>();

        QueryBuilder<CustomerInfo, Integer> builder = bHelp.getCustomerInfoDao().queryBuilder();
        // Ascending first_letter groups customers alphabetically; on an SQL error the empty list
        // created above is returned.
        builder.orderBy("first_letter", true);

        try {
            userlist=builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userlist;

    }

    /**获取用户列表*/
    public synchronized List<CustomerInfo> getUserListOrderByDate(){
        List<CustomerInfo> userlist=new ArrayList<CustomerInfo>();

        QueryBuilder<CustomerInfo, Integer> builder = bHelp.getCustomerInfoDao().queryBuilder();
        // Descending login_time puts the most recent login first.
        builder.orderBy("login_time", false);

        try {
            userlist=builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return userlist;

    }

    /**根据id获取用户信息*/
    public synchronized CustomerInfo getUserInfoById(String user_id){
        CustomerInfo user=null;

        QueryBuilder<CustomerInfo, Integer> builder = bHelp.getCustomerInfoDao().queryBuilder();
        try {
            //where Clause
            builder.where().eq("user_id", user_id);
            // Returns null when no customer has this user_id or when the query fails.
            user=builder.queryForFirst();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }
}
