/*
 * Lets the user pick one of the merchant's goods from a paged list and returns the choice to the
 * calling screen. loadGoods fetches the page in pageNo. onGoodsLoaded decrypts and parses the
 * reply into goodsList. refreshList then updates the adapter, the empty text and whether more
 * pages may load. Refresh resets to page one, and load-more derives the next page from the list
 * size.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.GoodsListAdapter;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.entity.GoodsItem;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindGoodsListActivity extends TitleBarActivity {

	private RefreshLayout refreshLayout;
	private ListView goodsListView;
	private ArrayList<GoodsItem> goodsList;
	private  GoodsListAdapter goodsAdapter;
	private TextView noGoodsText;
	private View nomoreFooter;
	private View nomoreLayout;

	private int pageNo = 1;

	private String entId;
	private int pageSize = 10;
	private int totalItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_goods);

		initViews();
		initAdapter();

		// Runs after initAdapter, which reads entId and creates the goodsList that the request and
		// its reply use.
		loadGoods();
	}

	private void initViews() {
		goodsListView = (ListView) findViewById(R.id.goods_listview);
		initRefresh();
		noGoodsText = (TextView) findViewById(R.id.no_good_txt);

		nomoreFooter = LayoutInflater.from(this).inflate(R.layout.layout_nomore_data, null);
		nomoreLayout = nomoreFooter.findViewById(R.id.layout_nomore);
		// The footer is added once, hidden, and shown only when all items are loaded.
		goodsListView.addFooterView(nomoreFooter);
		nomoreLayout.setVisibility(View.GONE);
	}

	private void initRefresh() {
		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setPrimaryColorsId(R.color.color_main);
		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadmore(true);
		refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
			@Override
			public void onLoadmore(RefreshLayout refreshLayout) {
				// 加载下一页
				if (goodsList.size() <= 0) {
					pageNo = 1;
				} else {
					// Next page from the item count: 20 items with pageSize 10 give (19/10)+2 = 3,
					// and 10 items give 2.
					pageNo = (int) ((goodsList.size() - 1) / pageSize) + 2;
				}

				loadGoods();
			}

			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// 从第一页重新加载
				pageNo = 1;
				loadGoods();
			}
		});
	}

	private void initAdapter() {
		// Merchant id from the "sharedpref" store; it is empty when none is saved.
		entId = SharedPrefs.getInstance("sharedpref", this).getString("ent_id", "");

		goodsList = new ArrayList<>();
		goodsAdapter = new GoodsListAdapter(this, new OnGoodsSelectedListener() {
			@Override
			public void onGoodsSelected(int pos) {
				if (pos < 0) {
					return;
				}

				GoodsItem goods = (GoodsItem) goodsAdapter.getItem(pos);
				Intent intent = new Intent();
				intent.putExtra("goods_url", goods.getGoods_url());
				intent.putExtra("goods_id", goods.getGoods_id());
				intent.putExtra("goods", goods);
				// The chosen goods go back under result code 0 with its url, its id and the whole
				// item, and then the screen closes.
				setResult(0, intent);
				finish();
			}
		});
		goodsListView.setAdapter(goodsAdapter);
	}

	private void loadGoods() {
		RequestUtils.get(this, ApiParams.entPagedUrl(AppConstants.apiBaseUrl + "shop/Dynamic/BindGoodsList",
				entId, pageNo, pageSize), new StringCallback() {
			@Override
			public void onSuccess(String content) {
				// Spinners are stopped after parsing, including when parsing returns early.
				onGoodsLoaded(content);
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
			}

			@Override
			public void onFailure(String msg) {
				refreshLayout.finishRefresh();
				refreshLayout.finishLoadmore();
			}
		});
	}

	protected void onGoodsLoaded(String response) {
		JSONObject eitems = EncryptedJsonParser.parseEncryptedJson(response);
		// A reply that cannot be decrypted or parsed leaves the list untouched.
		if (eitems == null) {
			EETOPINApplication.showToast("网络错误！");
			return;
		}

		JSONStatus status = ResponseParser.parseStatus(eitems);
		// The total count is read before the status check and drives the end-of-list test in
		// refreshList.
		totalItems = ResponseParser.parsePage(eitems).getTotal_items();
		JSONArray array = ResponseParser.getBizArray(eitems);

		if (status.getStatus_code() == 0) {

			// Page one replaces the list; later pages append to it.
			if (pageNo == 1) { // 第一页表示刷新
				goodsList.clear();
			}

			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					try {
						GoodsItem item = new GoodsItem(array.getJSONObject(i));
						goodsList.add(item);
					} catch (JSONException e) {
						// A malformed item is skipped and the rest still load.
						e.printStackTrace();
					}
				}
			}

			refreshList();
		} else {
			EETOPINApplication.showToast(status.getError_msg());
		}
	}

	private void refreshList() {
		if (goodsList.size() <= 0) {
			noGoodsText.setVisibility(View.VISIBLE);
		} else {
			noGoodsText.setVisibility(View.GONE);
		}

		goodsAdapter.setGoods(goodsList);

		// For example, with 23 total items and pageSize 10, page 3 gives 30 >= 23, so the footer
		// shows and load-more stops. A total of 0 keeps load-more on.
		if (totalItems > 0 && pageNo * pageSize >= totalItems) {
			nomoreLayout.setVisibility(View.VISIBLE);
			refreshLayout.setEnableLoadmore(false);
		} else {
			nomoreLayout.setVisibility(View.GONE);
			refreshLayout.setEnableLoadmore(true);
		}
	}

	@Override
	protected void onTitleLeftClick() {
		finish();
	}

	@Override
	protected String getTitleText() {
		return getString(R.string.binding_goods);
	}

	@Override
	protected void setupTitleButtons(ImageView btnLeft, ImageView btnRight) {
		btnLeft.setVisibility(View.VISIBLE);
		btnRight.setVisibility(View.GONE);
	}

	@Override
	protected void onTitleRightClick() {
	}

	/**
	 * Passed to GoodsListAdapter. The activity's implementation ignores negative positions and
	 * otherwise returns that row.
	 */
	public interface OnGoodsSelectedListener {
		void onGoodsSelected(int pos);
	}
}
