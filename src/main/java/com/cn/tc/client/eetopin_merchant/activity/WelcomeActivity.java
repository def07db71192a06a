/*
 * First-run guide that shows four welcome images in a ViewPager, with a row of dots, one per
 * image. The page list is created empty together with the adapter and filled in setupPager before
 * the adapter is attached, so the adapter and the activity share the same list. Swipes and dot
 * taps both go through selectPage, which keeps the current page's dot disabled and shows the start
 * button only on the last page. The start button stores WELCOME_FLAG as false and moves on to
 * LoginActivity.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;

import java.util.ArrayList;

/**
 * 欢迎引导界面
 *
 */
public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener  {

	private ViewPager viewPager;

	private ArrayList<View> pages;

	private final int[] welcomeImages = { R.drawable.welcome_1, R.drawable.welcome_2, R.drawable.welcome_3, R.drawable.welcome_4 };

	private ImageView[] dots;
	private int currentPage;
	private Button startButton;
	private ViewPagerAdapter adapter;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		
		initViews();

		this.setupPager();
	}

	private void initViews() {
		this.pages = new ArrayList<View>();
		this.viewPager = (ViewPager) findViewById(R.id.viewpager);
		// The adapter keeps this list reference, so the views that setupPager adds later are
		// visible to it.
		this.adapter = new ViewPagerAdapter(pages);
		this.startButton = findViewById(R.id.startBtn);
		this.startButton.setOnClickListener(startClickListener);
	}
	/**
	 * 初始化欢迎界面的viewpager
	 */
	private void setupPager() {
		// 把欢迎页面的图片放在viewpager里
		int i = 0;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		while (i < welcomeImages.length) {
			ImageView imageView = new ImageView(this);
			imageView.setLayoutParams(params);
			imageView.setBackgroundResource(welcomeImages[i]);
			this.pages.add(imageView);
			++i;
		}
		// Attached only after every page exists, so getCount already returns 4 at the first
		// layout.
		this.viewPager.setAdapter(this.adapter);
		// 设置监听当页面切换的时候，设置正在显示的页面对于的dots
		this.viewPager.setOnPageChangeListener(this);
		
		this.setupDots();
	}
	/**
	 * 初始化viewpager对应页的原点控件
	 */
	private void setupDots() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);

		dots = new ImageView[welcomeImages.length];

		for (int i = 0; i < welcomeImages.length; i++) {

			// Takes the dot row's children in order, so the row needs at least as many children as
			// there are images; each dot's tag holds its page index for onClick.
			dots[i] = (ImageView) linearLayout.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);
		}

		currentPage = 0;
		// A disabled dot marks the page on screen; page 0 starts selected, with the start button
		// hidden.
		dots[currentPage].setEnabled(false);
		
		this.startButton.setVisibility(View.GONE);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {

		this.selectPage(position);

	}

	@Override
	public void onClick(View v) {

		// setCurrentItem also reports the change through onPageSelected, so whichever selectPage
		// call runs second finds currentPage already matching and returns early.
		int position = (Integer) v.getTag();
		this.goToPage(position);
		this.selectPage(position);

	}

	/**
	 * 跳转到特定页面
	 * @param page
	 */
	private void goToPage(int page) {

		if (page < 0 || page >= this.welcomeImages.length) {
			return;
		}

		viewPager.setCurrentItem(page);

	}

	/**
	 * 更新选中页对应的圆点和开始按钮
	 * @param selectPgae
	 */
	private void selectPage(int selectPgae) {

		if (selectPgae < 0 || selectPgae > welcomeImages.length - 1) {
			return;
		}

		if (currentPage == selectPgae)
			return;

		// Example: moving from page 1 to page 3 disables dot 3, re-enables dot 1 and shows the
		// start button, because 3 is the last index.
		this.dots[selectPgae].setEnabled(false);
		this.dots[currentPage].setEnabled(true);
		currentPage = selectPgae;

		if (currentPage < this.welcomeImages.length - 1) {
			startButton.setVisibility(View.GONE);
		} else {
			startButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * viewpager的adapter类
	 *
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		private ArrayList<View> pages;

		public ViewPagerAdapter(ArrayList<View> pageRes) {
			this.pages = pageRes;
		}

		@Override
		public int getCount() {
			if (this.pages != null) {
				return this.pages.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(pages.get(position), 0);

			// The same view object is returned, so isViewFromObject can match it by identity.
			return pages.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pages.get(position));

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	private View.OnClickListener startClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			// Only the start button uses this listener; any other id falls through to the empty
			// default.
			case R.id.startBtn: 
			{
				// sharedPref中标志已经过第一次启动
				new SharedPrefs("sharedpref_others", WelcomeActivity.this).putBoolean("WELCOME_FLAG", false);
				
				// 转到登录界面
				Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				// The login screen starts first, and finishing this activity afterwards removes
				// the guide from the back stack, so pressing back from login does not return here.
				startActivity(intent);
				
				// 销毁欢迎界面
				WelcomeActivity.this.finish();
				
				break;
			}
			default:
				break;
			}
		}
	};

}
