/*
 * Saves and reads Topic rows, where the notice_topic column separates the two kinds of entry that
 * share one table. The DAO is taken from the DatabaseHelper singleton once, in the constructor,
 * and every method reuses it. Writes go through createOrUpdate. Reads list one kind newest first
 * or fetch one entry by g_id, and clear deletes a single kind.
 */
package com.cn.tc.client.eetopin_merchant.dao;

import android.content.Context;

import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SQLTopicOrNoticeDao {

    private DatabaseHelper bHelp = null;
    private Context context;
    private static SQLTopicOrNoticeDao mSingletonTopicDao;

    private RuntimeExceptionDao<Topic, Integer> mTopicDao = null;

    public SQLTopicOrNoticeDao(Context context) {
        bHelp = DatabaseHelper.getInstance(context);
        mTopicDao = bHelp.getTopicOrNoticeDao();
        this.context = context;
    }

    /**
     * Created on the first call; later calls ignore the context they pass.
     */
    public static SQLTopicOrNoticeDao getInstance(Context context) {
        if (mSingletonTopicDao == null) {
            mSingletonTopicDao = new SQLTopicOrNoticeDao(context);
        }

        return mSingletonTopicDao;
    }

    /**批量插入信息*/
    public synchronized void bulkInsert(List<Topic> topicList) {
        for (Topic topic : topicList) {
            // createOrUpdate replaces a stored row with the same id instead of adding a second
            // one.
            mTopicDao.createOrUpdate(topic);
        }
    }

    public synchronized void insertOrUpdate(Topic topic) {
        mTopicDao.createOrUpdate(topic);
    }

    public List<Topic> getTopicOrNoticeList(int notice_topic) {
        List<Topic> topicList = new ArrayList<>();

        QueryBuilder<Topic, Integer> builder = mTopicDao.queryBuilder();

        try {
            // Filters to one kind and orders by gmt_create descending, so the newest comes first;
            // an SQL error returns the empty list.
            builder.orderBy("gmt_create", false).where().eq("notice_topic", notice_topic);
            topicList = builder.query();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return topicList;
    }

    public Topic getTopicByGid(String g_id) {
        Topic topic = null;
        QueryBuilder<Topic, Integer> queryBuilder = mTopicDao.queryBuilder();
        Where<Topic, Integer> where = queryBuilder.where();
        try {
            where.eq("g_id", g_id);
            // Returns the first row with this g_id, or null when none exists or the query fails.
            topic = queryBuilder.queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return topic;
    }

    public void deleteTopic(Topic topic) {
        // ORMLite deletes by the entity's id field, so the object passed in must have its id set.
        mTopicDao.delete(topic);
    }

    public void clear(int notice_topic) {
        DeleteBuilder<Topic, Integer>  deleteBuilder= mTopicDao.deleteBuilder();
        try {
            // Only rows of the given kind are removed; the other kind stays.
            deleteBuilder.where().eq("notice_topic", notice_topic);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
