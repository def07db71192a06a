/*
 * Lists the merchant's published topics with title, creation time, first image and a hide/show
 * toggle, and handles taps on each part. The adapter keeps its own copy, topics, which getView and
 * the hide flow read. Tapping the image opens the picture viewer with all comma-separated paths;
 * tapping the text or row forwards the position to the PublishFragment listener; tapping the
 * toggle opens a two-choice dialog. Confirming posts a hideTopic request, and on success the flag
 * is updated in memory, saved through TopicDao and the list redrawn.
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
import com.cn.tc.client.eetopin_merchant.dao.TopicDao;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.Topic;
import com.cn.tc.client.eetopin_merchant.fragment.PublishFragment;
import com.cn.tc.client.eetopin_merchant.network.StringPostRequest;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EmojiSpanUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ImageLoaderHelper;
import com.cn.tc.client.eetopin_merchant.utils.Params;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.cn.tc.client.eetopin_merchant.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TopicAdapter extends BaseAdapter {
	/**
	 * Owned copy of the rows, filled from the caller's list; later changes to that list show only
	 * after updateTopics.
	 */
	private ArrayList<Topic> topics = new ArrayList<Topic>();
	private int maxLength = 6;
	final int ITEM_ID_HIDE = 22;
	final int ITEM_ID_SHOW = 23;
	final int ITEM_ID_OTHER = 24;

	PopupWindow popupWindow = null;

	/**
	 * Shows msg.obj as a short toast when what is 0; other message codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Toast.makeText(activity, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	private Activity activity;
	private List<Topic> topicList;
	private ListView listView;
	private int position;
	private PublishFragment.OnItemClickListener itemListener;
	int screenWidth;
	int screenHeight;

	private SharedPrefs prefs;
	private String userId;
	private String entId;
	private String globalUserId;

	public TopicAdapter(Activity activity, List<Topic> topicList,
			ListView listView, PublishFragment.OnItemClickListener itemListener) {
		this.activity = activity;
		topics.clear();
		topics.addAll(topicList);
		this.topicList = topicList;
		this.listView = listView;
		this.position = position;
		this.itemListener = itemListener;
		screenWidth = CommonUtils.getScreenWidth(activity);
		screenHeight = CommonUtils.getScreenHeight(activity);

		// Values for the hide request are read once here, each defaulting to "0" when absent;
		// later changes to the stored values are not seen by this instance.
		prefs = SharedPrefs.getInstance("sharedpref", activity);
		userId = prefs.getString("userId", "0");
		entId = prefs.getString("ent_id", "0");
		globalUserId = prefs.getString("global_user_id", "0");
	}

	// 更新数据
	public void updateTopics(List<Topic> topicList) {
		this.topicList = topicList;
		// List.equals compares element by element; when the hide flow passes topics itself, the
		// copy is skipped, which avoids clearing the list just before copying from it.
		if (!topics.equals(topicList)) {
			topics.clear();
			topics.addAll(topicList);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int arg0) {
		return topics.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		final Topic topic = topics.get(arg0);
		View view = arg1;
		TopicViewHolder holder = null;
		if (arg1 == null) {
			view = LayoutInflater.from(activity).inflate(
					R.layout.topic_listview_item, null);
			holder = new TopicViewHolder();
			holder.timeView = (TextView) view.findViewById(R.id.msg_time);
			holder.hideView = (TextView) view.findViewById(R.id.hide);
			holder.contentView = (TextView) view
					.findViewById(R.id.content_text);

			holder.imageView = (ImageView) view.findViewById(R.id.content_img);

			holder.linearLayout = (LinearLayout) view
					.findViewById(R.id.topicLinearLayout);
			view.setTag(holder);
		} else {
			holder = (TopicViewHolder) view.getTag();
		}

		// An empty title falls back to a fixed string run through the emoji span builder.
		if (!TextUtils.isEmpty(topic.getTitle())) {
			holder.contentView.setText(topic.getTitle());
		} else {
			holder.contentView.setText(EmojiSpanUtils.buildSpannable(activity,
					"空"));
		}

		// The toggle label names the available action: hide for a visible topic, show otherwise.
		if (topic.getIs_hide() == Params.IS_SHOW) {
			holder.hideView.setText(R.string.hide);
		} else {
			holder.hideView.setText(R.string.show);
		}

		// Time and image are bound only for status 0; rows with any other status keep what the
		// recycled view last showed.
		if (topic.getStatus() == 0) {
			// 发布时间
			if (topic.getGmt_create() != 0) {
				holder.timeView.setText(TimeFormatter.formatChatTime(topic
						.getGmt_create()));
			} else {
				holder.timeView.setText("N/A");
			}
			holder.imageView.setImageResource(R.drawable.jiwai_group_img_default);
			// images is a comma-separated path list and only the first entry is shown; for
			// "a.jpg,b.jpg" the row loads the URL getMiddleAvatarUrl derives from a.jpg.
			if (!TextUtils.isEmpty((topic.getImages()))) {
				String images = topic.getImages();
				String[] imageArr = images.split(",");
				ImageLoaderHelper.getInstance().display(
						CommonUtils.getMiddleAvatarUrl(imageArr[0]),
						holder.imageView);
			}
		}

		// A fresh listener per view on each bind carries this row's topic and position; onClick
		// tells the views apart by id.
		holder.contentView.setOnClickListener(new TopicClickListener(topic,
				arg0));
		holder.imageView.setOnClickListener(new TopicClickListener(topic, arg0));
		holder.hideView.setOnClickListener(new TopicClickListener(topic, arg0));
		holder.linearLayout.setOnClickListener(new TopicClickListener(topic,
				arg0));
		return view;
	}

	/**
	 * isHide is the new flag sent to the server (1 hides, 0 shows); action only selects the
	 * success toast (0 for hide, 1 for show).
	 */
	private void hideTopic(final int position, String topicid, final int isHide,
			final int action) {

		HashMap<String, String> params = ApiParams.hideTopicParams(userId,
				entId, topicid, isHide + "");
		StringPostRequest topicListPostRequest = new StringPostRequest(
				AppConstants.apiBaseUrl + "shop/admin/hideTopic", params,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// 处理后的数据
						JSONObject parsedJson = EncryptedJsonParser
								.parseEncryptedJson(response);
						JSONStatus status = ResponseParser
								.parseStatus(parsedJson);
						// Status code 0 means success; any other code shows the server's message
						// and leaves local state unchanged.
						if (status.getStatus_code() == 0) {
							if (action == 0) {
								Toast.makeText(activity,
										activity.getString(R.string.hide_topic_success),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(activity,
										activity.getString(R.string.show_topic_success),
										Toast.LENGTH_SHORT).show();
							}
							topics.get(position).setIs_hide(isHide);
							TopicDao.getInstance(
									activity).save(topics.get(position));
							// Passing topics itself makes updateTopics skip the copy and just
							// redraw.
							updateTopics(topics);
						} else {
							Toast.makeText(activity, status.getError_msg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(activity,
								CommonUtils.getErrorMessage(error),
								Toast.LENGTH_SHORT).show();
					}
				});
		// Queued on the application-wide Volley queue; Volley delivers both listeners on the main
		// thread, so toasts and redraws are called directly.
		EETOPINApplication.getInstance().getRequestQueue()
				.add(topicListPostRequest);
	}

	class TopicViewHolder {
		private TextView timeView;
		private TextView contentView;
		private ImageView imageView;
		private TextView hideView;
		private LinearLayout linearLayout;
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
			// Views with any other id do nothing.
			switch (v.getId()) {
			case R.id.content_img:
				if (!TextUtils.isEmpty((topic.getImages()))) {
					String images = topic.getImages();
					String[] imageArr = images.split(",");
					if (imageArr.length > 0) {
						Intent intent = new Intent(activity,
								ImgSwitchActivity.class);
						intent.setAction("action_scan_big_pic");
						// All paths go to the viewer in stored order; no start index is set here.
						intent.putExtra("address_array", imageArr);
						activity.startActivity(intent);
					}
				}
				break;
			case R.id.hide:
				if (topic != null) {
					// The dialog offers the action opposite to the topic's current flag.
					if (topic.getIs_hide() == Params.IS_SHOW) {
						showHideDialog(position, topic,
								activity.getString(R.string.hide_topic));
					} else {
						showHideDialog(position, topic,
								activity.getString(R.string.show_topic));
					}

				}
				break;
			case R.id.content_text:
			case R.id.topicLinearLayout:
				itemListener.onItemClick(position);
				break;
			}
		}
	}

	private void showHideDialog(final int position, final Topic topic,
			String backMsgName) {
		// Item 0 is the action label and item 1 is cancel; the flag is read again at click time to
		// pick the direction of the request.
		AlertDialog dialog = new AlertDialog.Builder(activity).setItems(
				new String[] { backMsgName,
						activity.getString(R.string.cancel) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							if (topic.getIs_hide() == Params.IS_SHOW) {
								hideTopic(position, topic.getTopic_id(),
										1,
										0);

							} else {
								hideTopic(position, topic.getTopic_id(),
										0,
										1);

							}

							break;
						case 1:
							dialog.dismiss();
							break;
						default:
							break;
						}
					}

				}).create();
		dialog.show();
	}
}
