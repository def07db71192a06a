/*
 * Backs a notice ListView with its own copy of Topic items and binds each item's title, formatted
 * creation time and face-replaced content into recycled rows. A tap on a row passes its position
 * to the fragment's MyItemClick callback. A long press opens a two-item dialog, and its first item
 * posts a delete request. When the server answers with status code zero, the topic is removed from
 * the list and from the local database, and refresh redraws the rows. The enterprise and user ids
 * sent with the request are read once in the constructor, defaulting to -1 and an empty string.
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
import com.cn.tc.client.eetopin_merchant.dao.SQLTopicOrNoticeDao;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.fragment.PublishFragment;
import com.cn.tc.client.eetopin_merchant.http.HttpParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.JsonUtils;
import com.cn.tc.client.eetopin_merchant.utils.ReplaceAllFace;
import com.cn.tc.client.eetopin_merchant.utils.TimeUtils;
import com.cn.tc.client.eetopin_merchant.utils.Utils;
import com.cn.tc.client.eetopin_merchant.volley.StringPostParamsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 1--实现ListView条目点击事件 2--实现条目长按删除通知事件
 */
public class NoticeListViewAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * The adapter owns this list; the constructor and refresh copy callers' elements into it, so
	 * later changes to a caller's list do not show until refresh is called again.
	 */
	private ArrayList<Topic> datalist = new ArrayList<Topic>();
	private ListView listview;
	private PublishFragment.MyItemClick onItemClick;

	private SharedPrefs mSharedPreferences;
	private String ent_id;
	private String user_id;
	public NoticeListViewAdapter(Activity activity, List<Topic> dataList,
			ListView listview, PublishFragment.MyItemClick onItemClick) {
		super();
		this.activity = activity;
		this.datalist.clear();
		this.datalist.addAll(dataList);
		this.listview = listview;
		this.onItemClick = onItemClick;
		mSharedPreferences = SharedPrefs.getInstance(
				"sharedpref", activity);
		// Read only here, so a stored id that changes after construction is not used by later
		// delete requests.
		ent_id = mSharedPreferences.getString("ent_id",
				"-1");
		user_id = EETOPINApplication.mSharedPref.getString("userId",
				"");
	}

	public void refresh(List<Topic> dataList) {
		// The equality check also covers the delete path, which passes this same list back in:
		// clearing first would empty it before addAll could copy from it, so equal lists skip the
		// copy and only redraw.
		if (!this.datalist.equals(dataList)) {// 刷新数据，就清空数据，在添加数据
			this.datalist.clear();
			this.datalist.addAll(dataList);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datalist.size();
	}

	@Override
	public Object getItem(int position) {
		return datalist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a holder is created once per inflated view and kept as its tag, so a
		// reused view only runs the binding below.
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.notice_listview_item, null);
			holder = new ViewHolder();

			holder.notice_time = (TextView) convertView
					.findViewById(R.id.notice_time);
			holder.notice_title = (TextView) convertView
					.findViewById(R.id.notice_title);
			holder.notice_text = (TextView) convertView
					.findViewById(R.id.notice_text);

			holder.notice_layout = (LinearLayout) convertView
					.findViewById(R.id.noticeLinearLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click and long-click listeners built below capture this row's topic and
		// position; each bind replaces both listeners, so a recycled view does not act on the row
		// it showed before.
		final Topic trendData = datalist.get(position);

		holder.notice_title.setText(trendData.getTitle());
		if (!TextUtils.isEmpty(Long.toString(trendData.getGmt_create()))) {
			holder.notice_time.setText(TimeUtils.FormatTimeForm(trendData
					.getGmt_create()));
		}
		holder.notice_text.setText(ReplaceAllFace.getreplaceface(activity,
				trendData.getContent()));

		holder.notice_layout.setOnClickListener(new ClickListener(trendData,
				position));
		// 长按删除通知
		holder.notice_layout
				.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(activity)
								.setItems(
										new String[] {
												activity.getString(R.string.delete_notice),
												activity.getString(R.string.cancel) },
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The indexes follow the order of the item array,
												// where 0 is the delete label and 1 is the cancel
												// label.
												switch (which) {
												case 0:
													makeDeleteNoticeRequest(
															position, trendData);
													break;
												case 1:
													dialog.dismiss();
													break;
												}
											}
										}).show();
						// Returning true consumes the long press, so the row's click listener does
						// not also fire.
						return true;
					}
				});

		return convertView;
	}

	class ViewHolder {
		private TextView notice_time, notice_title, notice_text;
		private LinearLayout notice_layout;
	}

	// 实现组内条目点击响应事件
	class ClickListener implements View.OnClickListener {
		Topic trendData;
		int position;
		View view;

		public ClickListener(Topic trendData, int position) {
			this.trendData = trendData;
			this.position = position;
		}

		public ClickListener(Topic trendData) {
			this.trendData = trendData;
		}

		public ClickListener(Topic trendData, int position, View view) {
			this.trendData = trendData;
			this.position = position;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Only clicks on the notice layout are forwarded; that layout is the only view this
			// adapter attaches the listener to, so each tap reaches onItemClick with the bound
			// position.
			switch (v.getId()) {
			case R.id.noticeLinearLayout:
				onItemClick.onItemClick(position);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 
	 * @功能描述 : 执行删除服务器上的通知请求
	 * 
	 * @param postion 点击的条目位置
	 * @param topic 删除条目对象
	 */
	private void makeDeleteNoticeRequest(final int postion, final Topic topic) {
		// The topic's ant id is sent as a string alongside the user and enterprise ids; the answer
		// arrives later through the Volley listeners below.
		HashMap<String, String> params = HttpParams.deleteNotice(user_id,
				ent_id, topic.getAnt_id() + "");
		StringPostParamsRequest infoRequest = new StringPostParamsRequest(
				AppConstants.apiBaseUrl+"shop/admin/delNotice",
				params, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jsonObj = EncryptedJsonParser
								.transtoObject(response);
						JSONStatus jsonStatus = JsonUtils.getStatus(jsonObj);
						// Status code 0 is the success case; any other code shows the server's
						// error message and leaves the list and the database unchanged.
						if (jsonStatus.getStatus_code() == 0) {
							Toast.makeText(
									activity,
									activity.getString(R.string.delete_notice_success),
									Toast.LENGTH_SHORT).show();
							// Topic equality decides which element is removed; the same topic is
							// then deleted through the DAO, and refresh redraws because it
							// receives this same list.
							datalist.remove(topic);
							SQLTopicOrNoticeDao.getInstance(activity).deleteTopic(topic);
							refresh(datalist);
							
						}else{
							Toast.makeText(
									activity,
									jsonStatus.getError_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport failures come here instead of onResponse; a toast is shown and
						// nothing is removed.
						Toast.makeText(activity, Utils.checkErrorType(error),
								Toast.LENGTH_SHORT).show();
					}
				});
		// The request goes on the application-wide Volley queue, so this method returns at once
		// and the row stays until the response is handled.
		EETOPINApplication.getInstance().getRequestQueue().add(infoRequest);
	}
}
