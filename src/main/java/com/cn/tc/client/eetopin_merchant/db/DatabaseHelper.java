/*
 * Owns the app's single SQLite database file through ORMLite, creates its seven entity tables and
 * hands out one cached DAO per entity. getInstance builds a single helper from the application
 * context, and the DAO classes get their table access from it. Schema changes are handled by
 * dropping tables and creating them again, so stored rows are lost on those upgrades. close
 * releases the database and clears the cached DAOs so the getters build them again.
 */
package com.cn.tc.client.eetopin_merchant.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cn.tc.client.eetopin_merchant.entity.ChatHistoryData;
import com.cn.tc.client.eetopin_merchant.entity.ChatListData;
import com.cn.tc.client.eetopin_merchant.entity.ComStaff;
import com.cn.tc.client.eetopin_merchant.entity.CustomerInfo;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.cn.tc.client.eetopin_merchant.entity.ChatLatestItem;
import com.cn.tc.client.eetopin_merchant.entity.ChatMessageItem;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "eetopin_merchant.db";
    /**
     * Raising this number makes Android call onUpgrade on devices that hold a file with an older
     * version.
     */
    private static final int DATABASE_VERSION = 6;

    private RuntimeExceptionDao<ChatMessageItem, String> ChatMessageItemDao = null;
    private RuntimeExceptionDao<ChatLatestItem, String> ChatLatestItemDao = null;
    private RuntimeExceptionDao<CustomerInfo, Integer> customerInfoDao = null;
    private RuntimeExceptionDao<Topic, Integer> topicOrNoticeDao = null;
    private RuntimeExceptionDao<ComStaff, Integer> comstaffDao = null;
    private RuntimeExceptionDao<ChatHistoryData, Integer> chatHistoryDao = null;
    private RuntimeExceptionDao<ChatListData, Integer> chatListDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseHelper mDatabaseHelper = null;
    public static synchronized DatabaseHelper getInstance(Context context) {
        // Uses the application context so the helper never holds on to an Activity.
        Context c = context.getApplicationContext();
        if(mDatabaseHelper == null){
            synchronized (DatabaseHelper.class){
                if(mDatabaseHelper == null){
                    mDatabaseHelper = new DatabaseHelper(c);
                }
            }
        }

        return mDatabaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        LogUtils.i(DatabaseHelper.class.getName(), "onCreate");
        // Runs on the first open of the file and creates every table.
        createTable();
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        Log.i(DatabaseHelper.class.getName(), "onUpgrade");
        // A jump of two or more versions, for example 3 to 6, drops the tables, and so does any
        // upgrade to 6, for example 5 to 6. In other cases, such as 6 to 7, nothing is dropped and
        // onCreate only adds tables that are missing, leaving existing columns as they were.
        if(newVersion - oldVersion>=2){ //相差2个版本，做删除
            dropAll(true, true, true);
        }else if(newVersion==6){//升级到版本6时重建所有表
            dropAll(true, true, true);
        }
        // Creates again whatever tables were dropped above.
        onCreate(sqliteDatabase,connectionSource);
    }

    public void createTable(){
        try {
            // createTableIfNotExists lets this run again on a file that already has some tables,
            // as onUpgrade does. Any failure becomes a RuntimeException, so opening the database
            // fails instead of going on with tables missing.
            TableUtils.createTableIfNotExists(connectionSource, ChatMessageItem.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatLatestItem.class);
            TableUtils.createTableIfNotExists(connectionSource, CustomerInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, Topic.class);
            TableUtils.createTableIfNotExists(connectionSource, ComStaff.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatHistoryData.class);
            TableUtils.createTableIfNotExists(connectionSource, ChatListData.class);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * The flags select groups of tables: chat covers the four chat tables, while customer and
     * topic cover one table each. The true passed to dropTable ignores errors, such as a table
     * that does not exist.
     */
    public void dropAll(boolean chat, boolean customer, boolean topic){
        try {
            if(chat) {
                TableUtils.dropTable(connectionSource, ChatMessageItem.class, true);
                TableUtils.dropTable(connectionSource, ChatLatestItem.class, true);
                TableUtils.dropTable(connectionSource, ChatHistoryData.class, true);
                TableUtils.dropTable(connectionSource, ChatListData.class, true);
            }
            if (customer){
                TableUtils.dropTable(connectionSource, CustomerInfo.class, true);
            }
            if(topic){
                TableUtils.dropTable(connectionSource, Topic.class,true);
            }
            // ComStaff is dropped on every call, whatever the flags say.
            TableUtils.dropTable(connectionSource, ComStaff.class, true);
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Each getter creates its DAO on first use and returns the cached one after that.
     * getRuntimeExceptionDao wraps the DAO so its methods throw unchecked exceptions instead of
     * SQLException.
     */
    public RuntimeExceptionDao<ChatMessageItem, String> getChatMessageDao() {
        if (ChatMessageItemDao == null) {
            ChatMessageItemDao = getRuntimeExceptionDao(ChatMessageItem.class);
        }
        return ChatMessageItemDao;
    }

    public RuntimeExceptionDao<ChatLatestItem, String> getChatLatestDao() {
        if (ChatLatestItemDao == null) {
            ChatLatestItemDao = getRuntimeExceptionDao(ChatLatestItem.class);
        }
        return ChatLatestItemDao;
    }

    public RuntimeExceptionDao<CustomerInfo, Integer> getCustomerInfoDao() {
        if (customerInfoDao == null) {
            customerInfoDao = getRuntimeExceptionDao(CustomerInfo.class);
        }
        return customerInfoDao;
    }

    public RuntimeExceptionDao<Topic, Integer> getTopicOrNoticeDao() {
        if (topicOrNoticeDao == null) {
            topicOrNoticeDao = getRuntimeExceptionDao(Topic.class);
        }
        return topicOrNoticeDao;
    }
    public RuntimeExceptionDao<ComStaff, Integer> getComStaffDao(){
        if (comstaffDao == null) {
            comstaffDao = getRuntimeExceptionDao(ComStaff.class);
        }
        return comstaffDao;
    }

    public RuntimeExceptionDao<ChatHistoryData, Integer> getChatHistoryDao() {
        if (chatHistoryDao == null) {
            chatHistoryDao = getRuntimeExceptionDao(ChatHistoryData.class);
        }
        return chatHistoryDao;
    }

    public RuntimeExceptionDao<ChatListData, Integer> getChatListDao() {
        if (chatListDao == null) {
            chatListDao = getRuntimeExceptionDao(ChatListData.class);
        }
        return chatListDao;
    }

    @Override
    public void close() {
        // After the connection closes, the cached DAOs are cleared so the next getter call builds
        // new ones.
        super.close();
        ChatMessageItemDao = null;
        ChatLatestItemDao = null;
        customerInfoDao = null;
        topicOrNoticeDao = null;
        comstaffDao = null;
        chatHistoryDao = null;
        chatListDao = null;
    }

}
