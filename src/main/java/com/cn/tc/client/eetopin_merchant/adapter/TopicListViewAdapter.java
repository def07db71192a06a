/*
 * Binds Topic entries to rows showing title, create time, first image and a hide/show button, and
 * routes taps through ClickListener by view id. A row tap goes to the PublishFragment.MyItemClick
 * callback, and an image tap opens ImgSwitchActivity with every image path. The hide button opens
 * createDialog, which calls makeHideTopicRequest. On success that request updates the topic in
 * datalist, saves it through SQLTopicOrNoticeDao, and redraws. The user and enterprise ids read
 * from SharedPrefs at construction go with each hide request.
 */
package com.cn.tc.client.eetopin_merchant.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.activity.EETOPINApplication;
import com.cn.tc.client.eetopin_merchant.activity.ImgSwitchActivity;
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
import com.cn.tc.client.eetopin_merchant.utils.UniversalImageLoader;
import com.cn.tc.client.eetopin_merchant.utils.Utils;
import com.cn.tc.client.eetopin_merchant.volley.StringPostParamsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TopicListViewAdapter extends BaseAdapter {

	/**
	 * The adapter's own copy of the topics. Every position used by getView and the hide request
	 * indexes into this list.
	 */
	private ArrayList<Topic> datalist = new ArrayList<Topic>();
	/**
	 * Holds the list most recently passed to the constructor or refresh, by reference.
	 */
	private List<com.cn.tc.client.eetopin_merchant.entity.Topic> datalist_src;
	private Activity activity;
	private PublishFragment.MyItemClick onItemClick;
	private int type;
	private ListView listview;

	private int MAXLINE = 6;

	PopupWindow commentPopupWindow = null;

	final int REQUESTCODE_COMMENT = 22;
	final int REQUESTCODE_TOPIC_COMMENT = 23;
	final int REQUESTCODE_TOPIC_SHARE = 24;

	private String topicID;
	private String shot_name;
	private String topic_link_url;
	private String shareContent;
	private String shareTitle;
	private String user_name;
	int screenWidth, screenHeight;

	private SharedPrefs mSharedPreferences;
	private String global_user_id;
	/**
	 * Both ids are read once in the constructor with default "0", so later preference changes are
	 * not seen by this adapter.
	 */
	private String user_id;
	private String ent_id;


	private String avtar_path;
	private String netImageUrl;

	public TopicListViewAdapter(Activity activity,
			List<com.cn.tc.client.eetopin_merchant.entity.Topic> datalist_src,
			ListView listview, PublishFragment.MyItemClick onItemClick) {
		this.activity = activity;
		datalist.clear();
		// Elements are copied, so later edits to the caller's list are not shown until refresh is
		// called.
		datalist.addAll(datalist_src);
		this.datalist_src = datalist_src;
		this.listview = listview;
		this.type = type;
		this.onItemClick = onItemClick;
		screenWidth = Utils.getScreenWidth(activity);
		screenHeight = Utils.getScreenHeight(activity);
		mSharedPreferences = SharedPrefs.getInstance(
				"sharedpref", activity);
		user_id = mSharedPreferences.getString("userId",
				"0");
		ent_id = mSharedPreferences.getString("ent_id",
				"0");
		global_user_id = mSharedPreferences.getString(
				"global_user_id", "0");
	}

	public void refresh(
			List<com.cn.tc.client.eetopin_merchant.entity.Topic> datalist) {
		this.datalist_src = datalist;
		// ArrayList.equals compares element by element. When makeHideTopicRequest passes datalist
		// itself the lists are equal, the copy is skipped, and only the redraw happens.
		if (!this.datalist.equals(datalist)) {
			this.datalist.clear();
			this.datalist.addAll(datalist);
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
		ViewHolder holder = null;
		final Topic topic = datalist.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.topic_listview_item, null);
			holder = new ViewHolder();
			holder.trend_time = ((TextView) convertView
					.findViewById(R.id.msg_time));
			holder.btnChat = ((TextView) convertView.findViewById(R.id.hide));
			holder.trend_text = (TextView) convertView
					.findViewById(R.id.content_text);
			holder.trend_img = (ImageView) convertView
					.findViewById(R.id.content_img);
			holder.topicLinearLayout = (LinearLayout) convertView
					.findViewById(R.id.topicLinearLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty title shows the placeholder text run through face replacement.
		if (!TextUtils.isEmpty(topic.getTitle()))
			holder.trend_text.setText(topic.getTitle());
		else {
			holder.trend_text.setText(ReplaceAllFace.getreplaceface(activity,
					"空"));
		}

		// 0：显示,1:隐藏
		if (topic.getIs_hide() == 0) {
			// A shown topic (is_hide 0) gets a button offering to hide it, and a hidden one gets a
			// button offering to show it.
			holder.btnChat.setText(R.string.hide);
		} else {
			holder.btnChat.setText(R.string.show);
		}

		// 0为正常消息显示
		if (topic.getStatus() == 0) {
			// For a non-zero status, the time and image views are left untouched by this bind. A
			// zero timestamp is shown as "N/A".
			if (topic.getGmt_create() != 0)
				holder.trend_time.setText(TimeUtils.FormatTimeForm(topic
						.getGmt_create()));
			else
				holder.trend_time.setText("N/A");

			// The placeholder is set first so that a recycled row does not keep the previous
			// topic's picture.
			holder.trend_img.setImageResource(R.drawable.jiwai_group_img_default);
			if (!TextUtils.isEmpty(topic.getImages())) {
				// Images are a comma-separated list of which only the first is shown, as its
				// middle-size URL. For example, "a.jpg,b.jpg" loads the middle-size form of a.jpg.
				String[] address_str = topic.getImages().split(",");
				UniversalImageLoader.getInstance().displayImage(
						Utils.getMiddleHeadUrl(address_str[0]),
						holder.trend_img);
			}

		}

		// A fresh listener on each bind captures this row's topic and position, so a recycled view
		// never acts on the topic it showed before.
		holder.trend_text.setOnClickListener(new ClickListener(topic, position));
		holder.trend_img.setOnClickListener(new ClickListener(topic, position));
		holder.btnChat.setOnClickListener(new ClickListener(topic, position));
		holder.topicLinearLayout.setOnClickListener(new ClickListener(topic,
				position));

		return convertView;
	}

	/**
	 * Dispatches on the tapped view's id. The constructor without a position leaves position at 0,
	 * and ids not listed are ignored.
	 */
	class ClickListener implements View.OnClickListener {

		Topic topic;
		int position;
		View view;

		public ClickListener(Topic topic, int position) {
			this.topic = topic;
			this.position = position;
		}

		public ClickListener(Topic topic) {
			this.topic = topic;
		}

		public ClickListener(Topic topic, int position, View view) {
			this.topic = topic;
			this.position = position;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.topicLinearLayout:
				onItemClick.onItemClick(position);
				break;

			// 查看大图
			case R.id.content_img:

				if (!TextUtils.isEmpty(topic.getImages())) {
					String[] address_str = topic.getImages().split(",");
					// The check matters for strings made only of commas. For example,
					// ",,".split(",") returns an empty array, so no viewer is started.
					if (address_str.length > 0) {
						Intent intent = new Intent(activity,
								ImgSwitchActivity.class);
						intent.setAction("action_scan_big_pic");
						intent.putExtra("address_array", address_str);
						activity.startActivity(intent);
					}
				}

				break;
			// 隐藏或显示话题
			case R.id.hide:
				// The dialog's action text follows the topic's current is_hide value.
				if (topic != null) {
					if (topic.getIs_hide() == 0) {
						createDialog(position, topic,
								activity.getString(R.string.hide_topic));
					} else {
						createDialog(position, topic,
								activity.getString(R.string.show_topic));
					}
				}
				break;

			}
		}
	}

	/**
	 * This inner class shadows the package-level ViewHolder, so the casts in getView use this one.
	 */
	class ViewHolder {
		private TextView trend_time;
		private TextView btnChat;
		private TextView trend_text;
		private ImageView trend_img;
		private LinearLayout topicLinearLayout;
	}

	private final static int THUMB_SIZE = 150;
	private final static int SHOW_TOAST = 0;

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the adapter. It
	 * shows msg.obj as a short toast when what is SHOW_TOAST and ignores any other value.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_TOAST:
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}

	};

	/**
	 * is_hide is the new value sent to the server as a string. is_hide_flag only selects the
	 * success toast: 0 for hidden, 1 for shown. postion is read when the response arrives, so it
	 * indexes whatever datalist holds at that time.
	 */
	private void makeHideTopicRequest(final int postion, String topic_id,
			final int is_hide, final int is_hide_flag) {

		HashMap<String, String> params = HttpParams.hideTopic(user_id, ent_id,
				topic_id, is_hide + "");

		StringPostParamsRequest request = new StringPostParamsRequest(
				AppConstants.apiBaseUrl + "shop/admin/hideTopic", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jsonObj = EncryptedJsonParser
								.transtoObject(response);
						JSONStatus jsonStatus = JsonUtils.getStatus(jsonObj);

						// A status_code of 0 means success. Any other code leaves the list and the
						// database unchanged and shows the server's error_msg.
						if (jsonStatus.getStatus_code() == 0) {

							// The new state goes to memory first and then to the local database,
							// so the list and the stored copy agree.
							datalist.get(postion).setIs_hide(is_hide);
							SQLTopicOrNoticeDao.getInstance(activity)
									.insertOrUpdate(datalist.get(postion));

							if (is_hide_flag == 0) {
								Toast.makeText(
										activity,
										activity.getString(R.string.hide_topic_success),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(
										activity,
										activity.getString(R.string.show_topic_success),
										Toast.LENGTH_SHORT).show();
							}
							refresh(datalist);
						} else {
							Toast.makeText(activity,
									jsonStatus.getError_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Transport failures show the text from Utils.checkErrorType, and the
						// topic's state is not changed.
						Toast.makeText(activity,
								Utils.checkErrorType(error),
								Toast.LENGTH_SHORT).show();

					}
				});
		// The request is sent asynchronously on the application-wide queue, so the list changes
		// only in the callbacks above.
		EETOPINApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * Offers two items: the action text at index 0 and cancel at index 1.
	 */
	private void createDialog(final int position, final Topic topic, String msg) {

		new AlertDialog.Builder(activity)
				.setItems(
						new String[] { msg, activity.getString(R.string.cancel) },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									// 隐藏
									if (topic.getIs_hide() == 0) {
										makeHideTopicRequest(position,
												topic.getTopic_id(), 1, 0);
									} else {// 显示
										makeHideTopicRequest(position,
												topic.getTopic_id(), 0, 1);
									}

									break;
								case 1:
									dialog.dismiss();
									break;
								}

							}
						}).show();

	}

}
