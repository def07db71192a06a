/*
 * Shows company contacts grouped by department in an expandable list, filled from the local staff
 * database and refreshed from the server page by page. Network callbacks write each page into
 * ComStaffDao and post a message to the handler, which rebuilds the department list from the
 * database, gives it to the adapter and the application, and stores the latest update time. With
 * the ACTION_SELECT_RECIPIENTS_GROUP action, child taps toggle staff in a selection capped at 200
 * together with the fixed recipients. The search screen can edit the same selection, and the right
 * title button returns it to the caller.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.ExpandableContactsAdapter;
import com.cn.tc.client.eetopin_merchant.dao.ComStaffDao;
import com.cn.tc.client.eetopin_merchant.entity.ComStaff;
import com.cn.tc.client.eetopin_merchant.entity.ComStaffList;
import com.cn.tc.client.eetopin_merchant.entity.ExpandData;
import com.cn.tc.client.eetopin_merchant.entity.JSONPage;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.AppLogger;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubContactsActivity extends BaseActivity implements View.OnClickListener {

    private final String LOG_TAG = "SubContactsActivity------->";
    private ExpandableListView contactsList;
    private ExpandableContactsAdapter adapter;
    private String action;
    private ExpandData expandData;
    private Button searchButton;
    private ImageView refreshButton;
    /**
     * Shared with the adapter; replaced as a whole when the search screen returns.
     */
    private ArrayList<ComStaff> selectedStaff;
    //不可更改的
    private ArrayList<ComStaff> recipientsNoChange;
    /**
     * Message.what codes for the handler; MSG_DATA_LOADED and MSG_RELOAD_DONE run the same
     * rebuild.
     */
    private final int MSG_DATA_LOADED = 0;
    private final int MSG_LOAD_FAILED = 1;
    private final int MSG_EMPTY_FAILED = 2;
    private final int MSG_RELOAD_DONE = 3;
    private final int MSG_TOAST_ERROR = 4;
    private final int MSG_ADAPTER_REFRESH = 5;
    private final int TYPE_RECIPIENTS = 1;
    private final int TYPE_CUSTOMER = 2;
    private final int MODE_GROUP = 4;
    private final int MODE_ALL = 5;
    private final int MAX_SELECTION =6;
    /**
     * SharedPreferences key under which the database's newest update time is stored after each
     * full load.
     */
    public final String UPDATE_TIME_KEY = "updatetime";
    private List<ExpandData> departments = new ArrayList<ExpandData>();
    private String entId;
    private String keyword;
    /**
     * 1-based number of the page the next request asks for; reset to 1 once the last page has
     * arrived.
     */
    private int pageIndex = 1;
    private int pageSize = 50;
    private ImageView leftButton;
    private ImageView rightButton;
    /**
     * Created on the main thread while the activity is built, so handleMessage runs on the UI
     * thread and may touch views even for messages posted from loadData's worker thread. Every
     * handled case stops the refresh indicator first.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_DATA_LOADED:
                    refreshLayout.finishRefresh();

                    // Rebuilds departments from the database, which parseResponse has just filled,
                    // and publishes the same list to the application and the adapter.
                    expandData = new ExpandData(SubContactsActivity.this);
                    departments = expandData.getAllDeparmentList();
                    EETOPINApplication.getInstance().setExpandDatas(departments);
                    adapter.setData(departments);
                    // Stores the database's newest update time so it can be read back later under
                    // UPDATE_TIME_KEY.
                    Long lastTime = ComStaffDao.getInstance(SubContactsActivity.this).getLastUpdateTime();
                    EETOPINApplication.sharedPrefs.putLong(UPDATE_TIME_KEY, lastTime);
                    break;
                case MSG_LOAD_FAILED:
                    refreshLayout.finishRefresh();
                    // The retry button appears only when nothing is on screen; if departments are
                    // already shown they stay, and the toast alone reports the error.
                    if (departments.size() == 0) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                    if (msg.obj != null) {
                        Toast.makeText(SubContactsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_EMPTY_FAILED:
                    refreshLayout.finishRefresh();
                    if (departments.size() == 0) {
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                    Toast.makeText(SubContactsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case MSG_RELOAD_DONE:
                    refreshLayout.finishRefresh();
                    expandData = new ExpandData(SubContactsActivity.this);
                    departments = expandData.getAllDeparmentList();
                    EETOPINApplication.getInstance().setExpandDatas(departments);
                    adapter.setData(departments);
                    Long lastUpTime = ComStaffDao.getInstance(SubContactsActivity.this).getLastUpdateTime();
                    EETOPINApplication.sharedPrefs.putLong(UPDATE_TIME_KEY, lastUpTime);
                    break;
                case MSG_TOAST_ERROR:
                    refreshLayout.finishRefresh();
                    if (msg.obj != null) {
                        Toast.makeText(SubContactsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Posted by loadData's worker thread once it has read the cached departments.
                case MSG_ADAPTER_REFRESH:
                    refreshLayout.finishRefresh();
                    adapter.setData(departments);
                    break;
                default:
                    break;
            }
        }
    };
    private RefreshLayout refreshLayout;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sub_contacts_activity);
        // A null action becomes an empty string, so later equals calls on action cannot throw.
        action = getIntent().getAction() == null ? "" : getIntent().getAction();
        initViews();

        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initRefresh() {
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down refresh is on and load-more is off, since requestContacts itself walks through
        // every page.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                String lastUpdateTime = EETOPINApplication.sharedPrefs.getLong(UPDATE_TIME_KEY, 0L) + "";
                requestContacts();
            }

            @Override
            public void onLoadmore(RefreshLayout layout) {
            }
        });

    }

    public void initViews() {
        // Only the recipients-group action takes the selection and fixed lists from the Intent;
        // any other action starts both as empty lists.
        if (action != null && action.endsWith("ACTION_SELECT_RECIPIENTS_GROUP")) {
            this.selectedStaff = (ArrayList<ComStaff>) getIntent().getSerializableExtra("SELECT_RECIPIENTS_LIST");
            this.recipientsNoChange = (ArrayList<ComStaff>) getIntent().getSerializableExtra("SELECT_RECIPIENTS_LIST_NOCHANGE");
        } else {
            this.selectedStaff = new ArrayList<>();
            this.recipientsNoChange = new ArrayList<>();
        }

        leftButton =  (ImageView) findViewById(R.id.title_btn_left);
        rightButton =  (ImageView) findViewById(R.id.title_btn_right);


        searchButton = (Button) findViewById(R.id.contacts_search_edit);
        contactsList = (ExpandableListView) findViewById(R.id.contacts_expandlistview);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        refreshButton = (ImageView) findViewById(R.id.refresh_bt);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        // The adapter receives the live departments and selection lists, so edits made in place
        // show up after setDataAndStaff.
        adapter = new ExpandableContactsAdapter(this, contactsList, departments, selectedStaff,recipientsNoChange);
        contactsList.setAdapter(adapter);


        // The confirm button is shown only in recipient selection mode.
        if (action != null && action.equals("ACTION_SELECT_RECIPIENTS_GROUP")) {
            rightButton.setVisibility(View.VISIBLE);
        }

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);


        initRefresh();


        contactsList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                boolean isCanCheck = false;

                // Group and child positions index the departments list, which is the list last
                // given to the adapter.
                ComStaff member = departments.get(groupPosition).getmComStaffList().get(childPosition);
                //不可改变的
                if (action != null && action.equals("ACTION_SELECT_RECIPIENTS_GROUP")) {
                    // Fixed recipients are matched by user id and consume the tap without change;
                    // returning true marks the click as handled.
                    int unchangedIndex=-1;
                    for (int i = 0; i < recipientsNoChange.size(); i++) {
                        if (member.getUser_id() == recipientsNoChange.get(i).getUser_id()) {
                            unchangedIndex=i;
                            break;
                        }
                    }
                    if(unchangedIndex>-1){
                        return true;
                    }
                }




                if (action != null && action.equals("ACTION_SELECT_RECIPIENTS_GROUP")) {
                    int existId=-1;
                    for (int i=0;i<selectedStaff.size();i++) {
                        if (member.getUser_id() == selectedStaff.get(i).getUser_id()) {
                            existId = i;
                            break;
                        }
                    }
                    // An already selected id is removed. Otherwise the member is added only while
                    // selected plus fixed stays under 200: 150 selected and 49 fixed gives 199 and
                    // adds, but 150 and 50 reaches 200 and the tap is ignored.
                    if (existId > -1) {
                        selectedStaff.remove(existId);
                        isCanCheck = true;
                    } else {
                        if (action.equals("ACTION_SELECT_RECIPIENTS_GROUP")) {
                            if (selectedStaff.size() + recipientsNoChange.size()< 200) {
                                selectedStaff.add(member);
                                isCanCheck = true;
                            }else{
                                return true;
                            }
                        }
                    }
                    // The checked flag follows the add or remove, then the adapter redraws with
                    // the updated lists.
                    if (isCanCheck) {
                        if (!member.isChecked())
                            member.setChecked(true);
                        else
                            member.setChecked(false);

                        adapter.setDataAndStaff(departments, selectedStaff,recipientsNoChange);
                    }
                }

                return true;
            }
        });

    }

    public void loadData() {
        AppLogger.logDebug(LOG_TAG, "initData()-----------" + EETOPINApplication.loadingText);
        // entId is read once here and reused by every page request.
        entId = EETOPINApplication.sharedPrefs.getString("ent_id", "");
        keyword = "";

        // With cached staff, the list is first filled from the database on a worker thread so the
        // screen has content while the refresh indicator runs; without it, the server request is
        // the only source.
        Boolean isHasData = ComStaffDao.getInstance(this).hasStaff();
        AppLogger.logDebug(LOG_TAG, "数据库是否有数据" + isHasData);
        if (isHasData) {
            refreshLayout.autoRefresh();

            new Thread() {
                @Override
                public void run() {
                    // ExpandData reads the database off the UI thread; only the handler message
                    // touches the adapter.
                    expandData = new ExpandData(SubContactsActivity.this);
                    EETOPINApplication.getInstance().setExpandDatas(expandData.getAllDeparmentList());
                    departments = EETOPINApplication.getInstance().getExpandDatas();
                    handler.sendEmptyMessage(MSG_ADAPTER_REFRESH);
                }
            }.start();
        } else {
            refreshLayout.autoRefresh();
            requestContacts();
        }
    }

    public void requestContacts() {
        // Each call fetches the page numbered pageIndex with pageSize entries; the response
        // listener chains the next call until all pages are in.
        String URL = ApiParams.entPageUrl(AppConstants.apiBaseUrl + "shop/address/list", entId, pageIndex + "", pageSize + "");
        StringRequest request = new StringRequest(URL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Message msg = handler.obtainMessage();
                        // A null parse result is reported as a failure with no text, so the
                        // handler shows no toast.
                        JSONObject result = EncryptedJsonParser.parseEncryptedJson(response);
                        if (result != null) {
                            AppLogger.logDebug(LOG_TAG, result.toString());
                            // Parse status/error text.
                            JSONStatus jsonStatus = ResponseParser.parseStatus(result);
                            JSONPage jsonPage = ResponseParser.parsePage(result);
                            //判断返回状态码，保存数据到本地数据库
                            if (jsonStatus.getStatus_code() == 0) {
                                // The page is saved before pageIndex changes, so parseResponse can
                                // tell the first page from later ones.
                                parseResponse(result);

                                int totalCount = jsonPage.getTotal_items();
                                // With 120 items and a page size of 50: after page 1, 50 < 120, so
                                // page 2 is requested; after page 2, 100 < 120, so page 3; after
                                // page 3, 150 ≥ 120, so pageIndex returns to 1 and MSG_DATA_LOADED
                                // rebuilds the list.
                                if (pageIndex * pageSize < totalCount) {
                                    pageIndex++;

                                    AppLogger.logDebug(LOG_TAG, "第" + pageIndex + "加载");
                                    requestContacts();
                                } else {
                                    msg.what = MSG_DATA_LOADED;
                                    pageIndex = 1;
                                    handler.sendMessage(msg);
                                }

                            } else {
                                // A non-zero status passes the server error text to the handler
                                // for the toast.
                                msg.what = MSG_LOAD_FAILED;
                                msg.obj = jsonStatus.getError_msg();
                                handler.sendMessage(msg);
                            }
                        } else {
                            handler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error sends the failure message with its text, so the handler
                        // shows the toast, stops the refresh and may show the retry button.
                        handler.obtainMessage(MSG_LOAD_FAILED, CommonUtils.getErrorMessage(error)).sendToTarget();
                    }
                });
        // Queued on the application's shared Volley queue; the call returns at once and results
        // arrive through the listeners above.
        EETOPINApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Stores one page: "addbook" entries are built with flag 0 and "custlist" entries with flag 1.
     * The table is cleared only while handling page 1, so the first page replaces old data and
     * later pages add to it. A JSONException stops the rest of the page and is only printed.
     */
    private void parseResponse(JSONObject result) {
        ComStaffDao comStaffDao = ComStaffDao.getInstance(this);
        try {
            ComStaffList comStaffList;
            ComStaffList customerStaffList;
            JSONObject bizContent = ResponseParser.getBizObject(result);

            JSONArray recipientsList = bizContent.optJSONArray("addbook");
            if (recipientsList != null) {
                comStaffList = new ComStaffList(recipientsList, 0);
                AppLogger.logDebug(LOG_TAG, comStaffList.toString());
                if (pageIndex <= 1) {
                    comStaffDao.clear();
                }
                comStaffDao.saveAll(comStaffList.getList());
            }

            JSONArray customerList = bizContent.optJSONArray("custlist");
            if (customerList != null) {
                customerStaffList = new ComStaffList(customerList, 1);
                AppLogger.logDebug(LOG_TAG, customerStaffList.toString());
                comStaffDao.saveAll(customerStaffList.getList());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.contacts_search_edit: {
                Intent intent = new Intent(this, SearchActivity.class);
                if (action != null && action.equals("ACTION_SELECT_RECIPIENTS_GROUP")) {
                    // In selection mode the search screen gets the current and fixed lists and
                    // returns the edited selection to onActivityResult under request code 0.
                    intent.setAction("ACTION_SELECT_CONTACT");
                    intent.putExtra("SELECT_AND_LIST", this.selectedStaff);
                    intent.putExtra("SELECT_RECIPIENTS_LIST_NOCHANGE", this.recipientsNoChange);
                }
                startActivityForResult(intent, 0);
            }
            break;
            case R.id.refresh_bt:
                // Hides the retry button and starts a fresh request; a failure shows it again if
                // the list is still empty.
                refreshButton.setVisibility(View.GONE);

                refreshLayout.autoRefresh();
                requestContacts();

                break;
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:

                Intent returnIntent = new Intent();
                // Outside selection mode no result is set and the screen just closes; in selection
                // mode the caller gets result code 4 with the selection and is_all set to false.
                if (action.equals("ACTION_SELECT_RECIPIENTS_GROUP")) {
                    returnIntent.putExtra("SELECT_RECIPIENTS_LIST", this.selectedStaff);
                    returnIntent.putExtra("is_all", false);
                    setResult(4, returnIntent);
                }

                finish();

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (data != null) {
                // The returned list replaces the field rather than being merged, and a missing
                // extra becomes an empty selection; the adapter is then given the new list so its
                // checks match.
                this.selectedStaff =  (ArrayList<ComStaff>) data.getSerializableExtra("SELECT_AND_LIST");
                if(this.selectedStaff==null) this.selectedStaff=new ArrayList<>();
                adapter.setDataAndStaff(departments, this.selectedStaff,this.recipientsNoChange);
            }
        }
    }


}
