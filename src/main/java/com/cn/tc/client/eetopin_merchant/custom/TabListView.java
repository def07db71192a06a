/*
 * Compound view that puts an inflated layout (a pull-to-refresh list, two tab buttons and an edit
 * button) inside this LinearLayout and restyles the two tabs when either one is touched. The left
 * tab's touch listener calls setCurrentItem(true) and the right tab's calls setCurrentItem(false).
 * The touched tab takes the pressed look and the other tab takes the normal look. The getters hand
 * the inner list and buttons to callers, who attach their own adapters and click handlers.
 */
package com.cn.tc.client.eetopin_merchant.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cn.tc.client.eetopin_merchant.R;

public class TabListView extends LinearLayout{
	
	private Context mContext;
	
	private boolean viewFlag = true;
	private PullToRefreshListView mPullListView;
	private Button tabLeftBtn;
	private Button tabRightBtn;
	
	private Button editBtn;
	
	public TabListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		// Passing this as the root attaches the layout's children directly to this view. The
		// inflate must run before initView, because findViewById only searches children that are
		// already attached.
		inflate(mContext, R.layout.tab_view_pager, this);

		initView();
	}
	
    private void initView() {
    	mPullListView = (PullToRefreshListView) findViewById(R.id.listview);
    	tabLeftBtn = (Button) findViewById(R.id.tabLeftBtn);
    	tabRightBtn = (Button) findViewById(R.id.tabRightBtn);
    	
    	editBtn = (Button) findViewById(R.id.editBtn);
    	
    	tabLeftBtn.setOnTouchListener(new TabOnTouchListener(true));
    	tabRightBtn.setOnTouchListener(new TabOnTouchListener(false));
    }
    
    public PullToRefreshListView getPullToRefreshListView() {
    	return mPullListView;
    }
    
    public Button getEditButton() {
    	return editBtn;
    }
    
    public Button getLeftButton() {
    	return tabLeftBtn;
    }
    
    public Button getRightButton() {
    	return tabRightBtn;
    }
    
    /**
     * Colors and drawables are read from resources on every call. The shown code sets no initial
     * style, so until the first touch both buttons look as the layout defines them.
     */
    private void setCurrentItem(boolean flag) {
    	if(flag) {
    		tabLeftBtn.setTextColor(getResources().getColor(R.color.title_bg_color));
    		tabLeftBtn.setBackgroundDrawable((getResources().getDrawable(R.drawable.btn_tab_left_pressed)));
    		
    		tabRightBtn.setTextColor(getResources().getColor(R.color.white));
    		tabRightBtn.setBackgroundDrawable((getResources().getDrawable(R.drawable.btn_tab_rigth)));
    	}else {
    		tabLeftBtn.setTextColor(getResources().getColor(R.color.white));
    		tabLeftBtn.setBackgroundDrawable((getResources().getDrawable(R.drawable.btn_tab_left)));
    		
    		tabRightBtn.setTextColor(getResources().getColor(R.color.title_bg_color));
    		tabRightBtn.setBackgroundDrawable((getResources().getDrawable(R.drawable.btn_tab_right_pressed)));
    	}
    }
    
    /**
     * One instance is made per tab button, and it records whether it belongs to the left tab.
     */
    private class TabOnTouchListener implements OnTouchListener{
    	
    	// true for the left tab, false for the right tab
    	private final boolean flag;
    	
    	public TabOnTouchListener(boolean flag) {
    		this.flag = flag;
    	}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			viewFlag = flag;
			setCurrentItem(viewFlag);
			// Returning false leaves the event unconsumed, so the button's own click handling,
			// including any listener a caller adds through the getters, still runs. The restyle
			// already happens on the first touch event of a gesture, before any click fires.
			return false;
		}
    }
}
