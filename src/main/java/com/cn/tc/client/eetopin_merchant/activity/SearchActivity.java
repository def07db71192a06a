/*
 * Lets the user type a query that narrows a staff list through the adapter's filter. When started
 * with the ACTION_SELECT_CONTACT action, tapping a row toggles that person in or out of a
 * selection. The selection and the fixed recipients arrive as Intent extras and are handed by
 * reference to StaffAdapter so its rows can show checked state. The selection goes back to the
 * caller under SELECT_AND_LIST with result code 0 when the user presses Back or the title-bar back
 * button.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.adapter.StaffAdapter;
import com.cn.tc.client.eetopin_merchant.entity.ComStaff;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends TitleBarActivity {
    /**
     * Starts empty and is handed to StaffAdapter as its initial list.
     */
    List<ComStaff> contacts = new ArrayList<ComStaff>();
    EditText searchEdit;
    ListView listView;
    StaffAdapter adapter;
    ImageView clearButton;
    /**
     * Read once in onCreate; only ACTION_SELECT_CONTACT turns item taps into selection toggles,
     * and a null action leaves taps doing nothing.
     */
    String action;

    /**
     * Never null after initViews, because a missing extra is replaced by an empty list.
     */
    ArrayList<ComStaff> selectedStaff;
    //不可更改的
    ArrayList<ComStaff> recipientsNoChange;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which is why this sits between
        // super.onCreate and the layout inflation.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the keyboard open on entry so the user can start typing the query at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        setContentView(R.layout.search_activity);
        action = getIntent().getAction();
        initViews();
    }

    public void initViews() {
        // Either extra may be absent, so each falls back to an empty list and the loops in the
        // click handler need no null checks.
        this.selectedStaff = (ArrayList<ComStaff>) getIntent().getSerializableExtra("SELECT_AND_LIST");
        if(this.selectedStaff==null) this.selectedStaff=new ArrayList<>();

        this.recipientsNoChange = (ArrayList<ComStaff>) getIntent().getSerializableExtra("SELECT_RECIPIENTS_LIST_NOCHANGE");
        if(this.recipientsNoChange==null) this.recipientsNoChange =new ArrayList<>();

        searchEdit = (EditText) findViewById(R.id.search_contacts_edit);
        clearButton = (ImageView) findViewById(R.id.contacts_cancelview);
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        listView = (ListView) findViewById(R.id.search_listview);
        // The adapter gets the same list objects as this activity, so the selection edits made in
        // the click handler are what it reads on updateStaffs.
        adapter = new StaffAdapter(this, contacts, listView, this.selectedStaff,this.recipientsNoChange);
        listView.setAdapter(adapter);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires SearchTextWatcher, which hides this button and
                // re-filters with an empty query.
                searchEdit.setText(null);

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

              // Reads from the adapter's current list, so position matches the visible row rather
              // than an index into contacts.
              final   ComStaff member = adapter.getStaffList().get(position);

                if (action != null && action.equals("ACTION_SELECT_CONTACT")) {
                    boolean isCanCheck = false;


                    //是否是不可改变的
                    int unchangedIndex=-1;
                    // Staff are matched by user id; a member found among the fixed recipients
                    // cannot be toggled, so the tap is dropped.
                    for (int i = 0; i < recipientsNoChange.size(); i++) {
                        if (member.getUser_id() == recipientsNoChange.get(i).getUser_id()) {
                            unchangedIndex=i;
                            break;
                        }
                    }
                    if(unchangedIndex>-1){
                        return;
                    }

                    // Toggle by user id: an entry already selected is removed at its index,
                    // otherwise the tapped member is appended.
                    int existId=-1;
                    for (int i=0;i<selectedStaff.size();i++) {
                        if (member.getUser_id() == selectedStaff.get(i).getUser_id()) {
                            existId = i;
                            break;
                        }
                    }
                    if (existId > -1) {
                        selectedStaff.remove(existId);
                        isCanCheck = true;
                    } else {
                        selectedStaff.add(member);
                        isCanCheck = true;
                    }

                    // isCanCheck is set on both branches above, so reaching here always flips the
                    // row's checked flag to mirror the add or remove before the adapter redraws.
                    if (isCanCheck) {
                        if (!member.isChecked())
                            member.setChecked(true);
                        else
                            member.setChecked(false);
                        adapter.updateStaffs(adapter.getStaffList(), selectedStaff,recipientsNoChange);
                    }

                }
            }

        });

    }


    /**
     * On each edit, shows the clear button only while there is text and passes the whole current
     * text to the adapter's filter, so an empty string filters with no query.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(s.toString())) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            adapter.getFilter().filter(s.toString());
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back hands the possibly edited selection to the caller before finishing;
        // SubContactsActivity reads SELECT_AND_LIST for its request code 0.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("SELECT_AND_LIST", this.selectedStaff);
            setResult(0, returnIntent);
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    protected void onTitleLeftClick() {
        // Same result as the Back key, so both ways out return the selection.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SELECT_AND_LIST", this.selectedStaff);
        setResult(0, returnIntent);
        finish();
    }


    @Override
    protected String getTitleText() {
        // The search hint string doubles as the screen heading.
        return getString(R.string.search_hint);
    }

    @Override
    protected void setupTitleButtons(ImageView leftButton, ImageView rightButton) {
        // Only the back button is shown; the right button is hidden, which is why
        // onTitleRightClick does nothing.
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setImageResource(R.drawable.selector_btn_title_back);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void onTitleRightClick() {

    }
}
