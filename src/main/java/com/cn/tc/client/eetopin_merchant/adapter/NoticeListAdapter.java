/*
 * Lists notices (Topic) with title, formatted creation time and emoji-rendered content. A tap
 * passes the row position to the PublishFragment callback. A long press opens a delete/cancel
 * dialog; delete posts the notice id with the user and enterprise ids to the delNotice endpoint.
 * On a success status the notice is removed from the list and from the local TopicDao store before
 * the list refreshes. The user and enterprise ids are read from shared preferences once, at
 * construction.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.dao.TopicDao;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.fragment.PublishFragment;
import com.cn.tc.client.eetopin_merchant.network.StringPostRequest;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EmojiSpanUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

	private ArrayList<Topic> topics = new ArrayList<Topic>();
	private Activity activity;
	private ListView listView;
	private PublishFragment.OnItemClickListener callback;
	private SharedPrefs prefs;
	private String entId;
	private String userId;

	public NoticeListAdapter(Activity activity, List<Topic> listData, ListView listView, PublishFragment.OnItemClickListener callback) {
		this.activity = activity;
		this.topics.clear();
		this.topics.addAll(listData);
		this.listView = listView;
		this.callback = callback;
		this.prefs = SharedPrefs.getInstance("sharedpref", activity);
		// Falls back to "-1" when no enterprise id is stored, and the user id falls back to "".
		this.entId = prefs.getString("ent_id", "-1");
		this.userId = EETOPINApplication.sharedPrefs.getString("userId", "");
	}

	public void setTopics(List<Topic> topics) {
		// The equality check matters when the adapter's own list is passed back in, as
		// deleteNotice does: without it the clear would empty the list before the copy.
		if (!this.topics.equals(topics)) {
			this.topics.clear();
			this.topics.addAll(topics);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {

		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell notices apart.
		return 0;
	}
	
	class NoticeViewHolder {
		private TextView timeView;
		private TextView titleView;
		private TextView contentView;
		private LinearLayout layout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NoticeViewHolder holder;
		if (convertView == null){
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.notice_listview_item, null);
			holder = new NoticeViewHolder();
			holder.timeView = (TextView) convertView.findViewById(R.id.notice_time);
			holder.titleView = (TextView) convertView.findViewById(R.id.notice_title);
			holder.contentView = (TextView) convertView.findViewById(R.id.notice_text);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.noticeLinearLayout);
			convertView.setTag(holder);
		} else {
			holder = (NoticeViewHolder) convertView.getTag();
		}
		
		final Topic topic = topics.get(position);

		holder.titleView.setText(topic.getTitle());
		if (!TextUtils.isEmpty(Long.toString(topic.getGmt_create()))) {
			holder.timeView.setText(TimeFormatter.formatChatTime(topic
					.getGmt_create()));
		}
		// Content goes through EmojiSpanUtils so emoji codes become image spans in the text.
		holder.contentView.setText(EmojiSpanUtils.buildSpannable(activity, topic.getContent()));
		// The listener captures the position at bind time; it is rebuilt on every getView, so
		// recycled rows get the current position.
		holder.layout.setOnClickListener(new TopicClickListener(topic, position));
		holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(activity).setItems(
						new String[] {activity.getString(R.string.delete_notice),
								activity.getString(R.string.cancel) },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dialog index 0 is the delete entry and 1 is cancel, matching the
								// order of the string array above.
								switch (which) {
								case 0:
									deleteNotice(position, topic);
									break;
								case 1:
									dialog.dismiss();
									break;
								default:
									break;
								}
							}
						}).show();
				return true;
			}
		});
		return convertView;
	}

	private void deleteNotice(final int position, final Topic topic) {
		HashMap params = ApiParams.anParams(userId,
				entId, topic.getAnt_id() + "");
		StringPostRequest stringPostRequest = new StringPostRequest(
				AppConstants.apiBaseUrl + "shop/admin/delNotice",
				params, new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The response body is decrypted and parsed first; status code 0 means the
						// server deleted the notice.
						JSONStatus status = ResponseParser.parseStatus(EncryptedJsonParser.parseEncryptedJson(response));
						if (status.getStatus_code() == 0) {
							Toast.makeText(activity, activity.getString(R.string.delete_notice_success),
									Toast.LENGTH_SHORT).show();
							// Removal happens only after server success, and the in-memory list
							// and the local DAO are both updated so a reload does not bring the
							// notice back.
							topics.remove(topic);
							TopicDao.getInstance(activity).delete(topic);
							setTopics(topics);
						} else {
							// A non-zero status shows the server's error message and leaves the
							// list unchanged.
							Toast.makeText(activity, status.getError_msg(), Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(activity, CommonUtils.getErrorMessage(error),
								Toast.LENGTH_SHORT).show();
					}
				});
		// The request runs on the application's shared Volley queue, so both listeners are called
		// back after the network round trip.
		EETOPINApplication.getInstance().getRequestQueue().add(stringPostRequest);
	}

	class TopicClickListener implements View.OnClickListener {

		Topic topic;
        int position;

		public TopicClickListener(Topic topic, int position) {
			this.topic = topic;
            this.position = position;
		}

		@Override
		public void onClick(View v) {
            // The id check limits the callback to the notice row layout, which is the only view
            // this listener is attached to.
            if (v.getId() == R.id.noticeLinearLayout) {
				callback.onItemClick(position);
			}
		}
	}
}
