/*
 * Caches notices and topics in one ORMLite table, with the notice_topic column telling the two
 * kinds apart. The constructor keeps the DAO from the helper, and one shared instance serves all
 * callers; the save methods are synchronized while the reads and deletes are not. Lists come
 * newest first by gmt_create. A single item is deleted by its server id within its kind, or a
 * whole kind is cleared at once.
 */
package com.cn.tc.client.eetopin_merchant.dao;

import android.content.Context;

import com.cn.tc.client.eetopin_merchant.db.DatabaseHelper;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题数据库操作
 */
public class TopicDao {
	private static TopicDao instance;
	private DatabaseHelper helper = null;
	private RuntimeExceptionDao<Topic, Integer> topicDao = null;
	private Context context;

	public TopicDao(Context context) {
		helper = DatabaseHelper.getInstance(context);
		topicDao = helper.getTopicOrNoticeDao();
		this.context = context;
	}

	public static TopicDao getInstance(Context context) {
		if (instance == null) {
			instance = new TopicDao(context);
		}
		return instance;
	}

	public synchronized void saveAll(List<Topic> list) {
		for (Topic topic : list) {
			topicDao.createOrUpdate(topic);
		}
	}
	
	public synchronized void save(Topic topic){
		topicDao.createOrUpdate(topic);
	}
	
	public List<Topic> findByNoticeTopic(int noticeTopic){
		List<Topic> topics = new ArrayList<Topic>();
		QueryBuilder<Topic, Integer> qb = topicDao.queryBuilder();
		try {
			// Descending gmt_create puts the newest item first; setting the order before the where
			// clause does not change the query.
			qb.orderBy("gmt_create", false);
			Where<Topic, Integer> where = qb.where();
			where.eq("notice_topic", noticeTopic);
			topics = qb.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return topics;
	}
	
	/**
	 * A notice or topic built from a server answer carries no local row id, so the cached row is
	 * found by its server id (an_id or topic_id) within its kind.
	 */
	public void delete(Topic topic){
		DeleteBuilder<Topic, Integer> db = topicDao.deleteBuilder();
		// Chooses which server id column identifies the row: ant_id for a notice, topic_id
		// otherwise.
		boolean notice = topic.getIsTopicOrNotice() == Topic.NOTICE;
		try {
			// SelectArg passes the values as bound parameters, and the kind filter limits the
			// delete to rows of the same kind as the item.
			db.where().eq(Topic.NOTICE_TOPIC, new SelectArg(topic.getIsTopicOrNotice())).and()
					.eq(notice ? "ant_id" : "topic_id", new SelectArg(notice ? topic.getAnt_id() : topic.getTopic_id()));
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void deleteByNoticeTopic(int noticeTopic) {
		DeleteBuilder<Topic, Integer> db= topicDao.deleteBuilder();
		try {
			Where<Topic, Integer> where = db.where();
			where.eq("notice_topic", noticeTopic);
			// Removes every cached row of the given kind and leaves the other kind untouched.
			db.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		
	}
}
