/*
 * Shows a paged, searchable list of card payment records for the merchant id stored in shared
 * preferences. Requests go through loadBills to the presenter, which answers with
 * showEggplantCardBills or onError. pageNo, cardNo and the shared billList decide what is asked
 * for and how results merge. Refresh, search and a 10009 event restart at page one, and a short
 * page ends paging and places an end-of-list footer. A text watcher reformats the typed card
 * number while trying to keep the cursor in place.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.EggplantCardBillAdapter;
import com.cn.tc.client.eetopin_merchant.entity.EggplantCardBillItem;
import com.cn.tc.client.eetopin_merchant.mvp.contract.EggplantCardBillContract;
import com.cn.tc.client.eetopin_merchant.mvp.presenter.EggplantCardBillPresenter;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.StringUtil;
import com.mellanix.commonlibrary.base.BaseMvpActivity;
import com.mellanix.commonlibrary.base.BasePresenter;
import com.mellanix.commonlibrary.event.EventMessage;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;
import com.mellanix.commonlibrary.utils.ScreenUtils;
import com.mellanix.commonlibrary.utils.Utils;
import com.mellanix.commonlibrary.widget.NoDataView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BillRecordActivity extends BaseMvpActivity implements EggplantCardBillContract.EggplantCardBillView{
    @BindView(R.id.rlv_record)
    RecyclerView rlvRecord;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout smartrefreshlayout;
    @BindView(R.id.layout_nodata)
    NoDataView noDataView;
    @BindView(R.id.title_text)
    TextView title;
    @BindView(R.id.et_search)
    EditText etSearch;
    @BindView(R.id.title_btn_left)
    ImageView ivBack;
    @BindView(R.id.ll_footer_layout)
    LinearLayout llFooterLayout;
    @BindView(R.id.ll_recycler_layout)
    LinearLayout llRecyclerLayout;

    /**
     * Page to request next; when it is 1, the response replaces billList instead of extending it.
     */
    private int pageNo = 1;
    private int pageSize = 15;
    private String entId;//商户id
    private String cardNo;//卡号，根据卡号查询
    private EggplantCardBillAdapter adapter;
    /**
     * Backing list shared with the adapter; it is changed in place and the adapter is notified,
     * never replaced.
     */
    private List<EggplantCardBillItem> billList = new ArrayList<>();
    private LinearLayout footerLayout;

    @Override
    protected BasePresenter createPresenter() {
        // loadBills casts mPresenter to EggplantCardBillPresenter, so an override of newPresenter
        // must return that type.
        return newPresenter();
    }

    protected EggplantCardBillPresenter newPresenter() {
        return new EggplantCardBillPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_billrecord;
    }

    @Override
    protected void initData() {

        // Sends entId, which initView sets, so initView must have run before this.
        loadBills();
    }

    @Override
    protected boolean regEvent(){
        return true;
    }

    @Override
    protected void initView() {
        title.setText("收款明细");
        entId = SharedPrefs.getInstance(this).getString("ent_id", "-1");

        smartrefreshlayout.setEnableRefresh(true);
        smartrefreshlayout.setEnableLoadmore(true);

        smartrefreshlayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(@NonNull RefreshLayout refreshLayout) {
                // The next page number is derived from the number of records already loaded and
                // the page size.
                pageNo= Utils.getCurPage(billList.size(),pageSize);//加载下一页
                loadBills();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Load-more is switched off when the last page is reached, so a refresh turns it
                // back on.
                smartrefreshlayout.setEnableLoadmore(true);
                pageNo=1;//从第一页重新加载

                loadBills();

            }
        });

        adapter = new EggplantCardBillAdapter(this, R.layout.item_flow_detail, billList);
        rlvRecord.setLayoutManager(new LinearLayoutManager(this));
        footerLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.foot_bill_record, null);
        rlvRecord.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(BillRecordActivity.this, BillDetailActivity.class);
                // The record is passed whole as a Serializable extra, so this cast throws unless
                // EggplantCardBillItem implements Serializable.
                intent.putExtra("billData", (Serializable) billList.get(position));
                startActivity(intent);
            }
        });
        etSearch.addTextChangedListener(searchWatcher);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query; other actions return false and
                // get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideInputWindow(etSearch);
                    adapter.removeAllFooterView();
                    billList.clear();
                    adapter.notifyDataSetChanged();
                    smartrefreshlayout.setEnableLoadmore(true);
                    pageNo=1;
                    // Spaces are stripped so the query uses bare digits, for example "6222 0212
                    // 3456" becomes "622202123456". An empty box leaves cardNo empty, and the next
                    // request is unfiltered.
                    cardNo =etSearch.getText().toString().trim().replaceAll(" ", "");//查询的时候，还原卡号
                    loadBills();
                    return true;
                }
                return false;
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    //加载收款记录
    private void loadBills(){
        // The card filter is added only when cardNo is non-empty, and cardNo persists, so refresh
        // and load-more keep the last search.
        HashMap<String,Object> parameters= ApiParams.pageParams(pageNo, pageSize);
        parameters.put("ent_id",entId);
        if(!TextUtils.isEmpty(cardNo)){
            parameters.put("q_card_no",cardNo);
        }

        ((EggplantCardBillPresenter) mPresenter).requestEggplantCardBills(parameters);
    }

    @Override
    public void showEggplantCardBills(List<EggplantCardBillItem> datas) {
        LogUtils.e("okhttp", "onGetBillRecord...");
        smartrefreshlayout.finishRefresh();
        smartrefreshlayout.finishLoadmore();

        // An empty page after earlier data means the end was reached, so the footer is added once
        // and paging stops. If nothing is loaded at all, the views keep their current state.
        if(datas == null|| datas.size() == 0){
            if(billList.size()>0&&adapter.getFooterLayoutCount()==0){
                adapter.addFooterView(footerLayout);
                smartrefreshlayout.setEnableLoadmore(false);
            }

        }else{
            // Page one replaces the list, so a refresh or a new search does not append to old
            // rows.
            if(pageNo == 1){
                billList.clear();
            }
            billList.addAll(datas);

            adapter.notifyDataSetChanged();
            if(billList.size()>0){
                rlvRecord.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
            }else{
                rlvRecord.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                smartrefreshlayout.setEnableLoadmore(false);
            }
            // A page shorter than pageSize is treated as the last one; where its footer goes
            // depends on whether the rows fill the screen.
            if(datas.size()<pageSize){
                // This page's height is estimated at 70dp per row and compared with the list
                // container's bottom. If 70dp is 210px, 5 rows give 1050px; below a bottom of
                // 1500px, the fixed footer outside the list is shown and the in-list footer is
                // removed. Otherwise the footer sits at the end of the list.
                if(ScreenUtils.dp2px(this,70) * datas.size()<llRecyclerLayout.getBottom()){
                    llFooterLayout.setVisibility(View.VISIBLE);
                    adapter.removeAllFooterView();
                }else {
                    llFooterLayout.setVisibility(View.GONE);
                    if(adapter.getFooterLayoutCount()==0){
                        adapter.addFooterView(footerLayout);
                    }

                }

                smartrefreshlayout.setEnableLoadmore(false);
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onError(String msg) {
        // After the base handling, the spinners are stopped and either the list or the empty view
        // is shown, depending on what is already loaded. Paging is disabled only when nothing is
        // loaded.
        super.onError(msg);
        LogUtils.e("okhttp", "onError...");
        smartrefreshlayout.finishRefresh();
        smartrefreshlayout.finishLoadmore();

        if(billList.size()>0){
            rlvRecord.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }else{
            rlvRecord.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            smartrefreshlayout.setEnableLoadmore(false);
        }
    }


    /**
     * Formatted text from the previous pass. It is empty until the first change, and onTextChanged
     * skips cursor tracking while it is empty.
     */
    private String lastSearchText="";
    private int cursorPosition=0;
    private TextWatcher searchWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Edits that start at position 0 and add text are ignored. This includes the setText
            // call in afterTextChanged, so the cursor computed for the user's own edit is kept.
            if(start==0&&count>0){
                return;
            }
            String strIn=etSearch.getText().toString();
            if(TextUtils.isEmpty(strIn)||TextUtils.isEmpty(lastSearchText)){
                return;
            }
            String strOut= StringUtil.formatCardNumber(strIn);
            // If formatting did not make the text longer than before, as on a deletion, the cursor
            // stays at the edit point; otherwise it moves to the end.
            if(strOut.length()<=lastSearchText.length()){
                cursorPosition=start;
            }else {
                cursorPosition=strOut.length();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String strIn=etSearch.getText().toString();
            String strOut=StringUtil.formatCardNumber(strIn);

            lastSearchText=strOut;
            // Rewriting the text fires this watcher again. The second pass finds the text already
            // formatted and stops, so the recursion ends after one level.
            if(!strIn.equals(strOut)){
                etSearch.setText(strOut);
                etSearch.setSelection(cursorPosition>strOut.length()?strOut.length():cursorPosition);
            }
        }
    };

    @Override
    public void onEventBus(EventMessage message) {
        super.onEventBus(message);
        // An event with code 10009 reloads the first page, keeping the current search filter.
        if(message.getCode()==10009){
            pageNo=1;
            loadBills();
        }
    }
}
