/*
 * Lists the enterprise's payment receipts page by page, with pull-to-refresh and load-more.
 * pageIndex chooses which page the next POST asks for: a refresh resets it to 1, and load-more
 * works it out from how many items are already held. parseResponse clears the list only for page 1
 * and appends the parsed items. updateViews then toggles the empty label, gives the list to the
 * adapter and turns load-more off once pageIndex*pageSize reaches totalItems.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.PayDetailAdapter;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.entity.JSONPage;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.entity.PayDetailItem;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayDetailActivity extends TitleBarActivity {
    private RefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private View footerView;
    private View noMoreLayout;

    private String entId;

    private ArrayList<PayDetailItem> payItems;
    private PayDetailAdapter adapter;

    /**
     * pageIndex counts from 1 and pageSize is fixed at 20. totalItems is the server's count from
     * the page info in the last reply.
     */
    private int pageIndex = 1, pageSize = 20, totalItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_detail);

        initListView();
        // Creates payItems, which the refresh callbacks and parseResponse use; it runs before the
        // first request is sent.
        loadPrefs();
        requestPayList();
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.pay_detail_listview);
        initRefreshLayout();

        emptyView = (TextView) findViewById(R.id.no_pay_txt);
        footerView = LayoutInflater.from(this).inflate(R.layout.layout_nomore_data, null);
        noMoreLayout = footerView.findViewById(R.id.layout_nomore);
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        listView.addFooterView(footerView);
        noMoreLayout.setVisibility(View.GONE);

        adapter = new PayDetailAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initRefreshLayout() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setPrimaryColorsId(R.color.color_main);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // 加载更多
                if (payItems.size() <= 0) {
                    pageIndex = 1;
                } else {
                    // Next page after the items already held: 20 items gives 19/20 + 2 = 2, 40
                    // gives 3, and 25 gives 24/20 + 2 = 3.
                    pageIndex = (payItems.size() - 1) / pageSize + 2;
                }
                requestPayList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // 刷新
                pageIndex = 1;
                requestPayList();
            }

        });
    }

    private void loadPrefs() {
        entId = SharedPrefs.getInstance("sharedpref", this).getString("ent_id", "");
        payItems = new ArrayList<>();
    }

     protected void requestPayList() {
        String url = AppConstants.apiBaseUrl + "shop/TcCard/ReceivablesList";
        HashMap<String, String> params = ApiParams.entPageParams(entId, pageIndex, pageSize);

        RequestUtils.post(this, url, params, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                parseResponse(response);
                // Both indicators are stopped whichever gesture started the request, and this
                // happens after parsing, including when parsing returns early.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onFailure(String responseString) {
                // On failure the indicators stop but the list and pageIndex stay as they were, and
                // no message is shown.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadmore();
            }
        });
    }

    protected void parseResponse(String response) {
        JSONObject json = EncryptedJsonParser.parseEncryptedJson(response);

        if (json == null) {
            EETOPINApplication.showToast("网络错误！");
            return;
        }

        JSONStatus status = ResponseParser.parseStatus(json);
        JSONPage jsonPage = ResponseParser.parsePage(json);
        JSONArray dataJson = ResponseParser.getBizArray(json);

        // Read before the status is checked, so an error reply can still change the count that
        // updateViews compares against.
        totalItems = jsonPage.getTotal_items();

        if (dataJson != null && status.getStatus_code() == 0) {
            if(dataJson != null) {
                // Page 1 replaces the list; any later page is appended to what is already held.
                if(pageIndex == 1){
                    payItems.clear();
                }

                for (int i = 0; i < dataJson.length(); i++) {
                    try {
                        PayDetailItem payItem = new PayDetailItem(dataJson.getJSONObject(i));
                        payItems.add(payItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                updateViews();
            }
        }else{
            // Shown when the status is non-zero or the reply has no data array.
            EETOPINApplication.showToast(status.getError_msg());
        }
    }

    private void updateViews() {
        if (payItems.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // 刷新ListView
        adapter.setItems(payItems);

        // Example: with 45 items in total, page 3 gives 60 >= 45, so load-more is turned off; page
        // 2 gives 40 < 45, so it stays on. A total of 0 always leaves load-more on.
        if(totalItems>0 && pageIndex*pageSize>=totalItems){
            noMoreLayout.setVisibility(View.VISIBLE);
            refreshLayout.setEnableLoadmore(false);
        }else {
            noMoreLayout.setVisibility(View.GONE);
            refreshLayout.setEnableLoadmore(true);
        }
    }

    @Override
    protected void onTitleLeftClick() {
        finish();
    }

    @Override
    protected void onTitleRightClick() {

    }

    @Override
    protected String getTitleText() {
        return getString(R.string.setting_pay_detail);
    }

    @Override
    protected void setupTitleButtons(ImageView leftImageView, ImageView rightImageView) {
        leftImageView.setVisibility(View.VISIBLE);
        rightImageView.setVisibility(View.GONE);
    }
}
