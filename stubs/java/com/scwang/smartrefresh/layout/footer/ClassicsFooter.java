// Stand-in for SmartRefreshLayout 1.0.x ClassicsFooter (com.scwang.smartrefresh.layout.footer): a progress
// indicator and a line of text that follow the layout's load-more state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

public class ClassicsFooter extends LinearLayout implements RefreshFooter {
	private final ProgressBar progress;
	private final TextView title;

	public ClassicsFooter(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setMinimumHeight(dp(60));
		progress = new ProgressBar(context);
		progress.setVisibility(GONE);
		addView(progress, dp(20), dp(20));
		title = new TextView(context);
		title.setText("上拉加载更多");
		addView(title, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/** Size of the progress indicator, in dp. */
	public ClassicsFooter setDrawableSize(float size) {
		// Only the progress indicator is resized, because this stub has no arrow image; the
		// library's ClassicsFooter applies this size to its arrow as well.
		ViewGroup.LayoutParams params = progress.getLayoutParams();
		params.width = params.height = dp(size);
		progress.setLayoutParams(params);
		return this;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
		progress.setVisibility(newState == RefreshState.Loading ? VISIBLE : GONE);
		if (newState == RefreshState.ReleaseToLoad) {
			title.setText("释放立即加载");
		} else if (newState == RefreshState.Loading) {
			title.setText("正在加载...");
		} else {
			title.setText("上拉加载更多");
		}
	}

	private int dp(float size) {
		return (int) (size * getResources().getDisplayMetrics().density + 0.5f);
	}
}
