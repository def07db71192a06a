// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): a small pull-to-refresh and
// load-more layout. Its first child that is not the header or footer is the content. Dragging the content
// down when it cannot scroll up shows the header and, released past the header's height, refreshes;
// dragging up at the bottom does the same with the footer and loads more. With auto load-more on, scrolling
// the content to its end loads more by itself.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshInternal;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Moves happen at once in this stub: while refreshing or loading, the content jumps to the
 * header's or footer's height, and otherwise it sits at the drag offset or zero, with no
 * animation. The library animates each of these moves and adds finish states that this stub never
 * enters.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
	private static DefaultRefreshHeaderCreater headerCreater;
	private static DefaultRefreshFooterCreater footerCreater;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private RefreshHeader header;
	private RefreshFooter footer;
	private OnRefreshLoadmoreListener listener;
	private boolean enableRefresh = true;
	private boolean enableLoadmore = false;
	private boolean enableAutoLoadmore = true;
	private Integer primaryColor;
	private RefreshState state = RefreshState.None;
	/** Offset of the content while dragging: above 0 shows the header, below 0 the footer. */
	private int spinner;
	private float downY;
	private boolean dragging;
	private boolean draggingDown;
	private boolean wasAtEnd;

	private final ViewTreeObserver.OnScrollChangedListener scrollWatcher = new ViewTreeObserver.OnScrollChangedListener() {
		@Override
		public void onScrollChanged() {
			// Only the scroll that reaches the end loads, not every later scroll event while there.
			View content = content();
			boolean atEnd = canScroll(content, -1) && !canScroll(content, 1);
			if (atEnd && !wasAtEnd && enableAutoLoadmore && enableLoadmore && state == RefreshState.None) {
				startLoadmore();
			}
			wasAtEnd = atEnd;
		}
	};

	public SmartRefreshLayout(Context context) {
		this(context, null);
	}

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if (headerCreater != null) {
			setRefreshHeader(headerCreater.createRefreshHeader(context, this));
		}
		if (footerCreater != null) {
			footer = footerCreater.createRefreshFooter(context, this);
			addView(footer.getView());
		}
		updateViews();
	}

	public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
		headerCreater = creater;
	}

	public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
		footerCreater = creater;
	}

	public RefreshState getState() {
		return state;
	}

	@Override
	public SmartRefreshLayout setEnableRefresh(boolean enable) {
		enableRefresh = enable;
		return this;
	}

	@Override
	public SmartRefreshLayout setEnableLoadmore(boolean enable) {
		enableLoadmore = enable;
		return this;
	}

	@Override
	public SmartRefreshLayout setEnableAutoLoadmore(boolean enable) {
		enableAutoLoadmore = enable;
		return this;
	}

	@Override
	public SmartRefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public SmartRefreshLayout setRefreshHeader(RefreshHeader header) {
		if (this.header != null) {
			removeView(this.header.getView());
		}
		this.header = header;
		addView(header.getView(), 0);
		if (primaryColor != null) {
			header.getView().setBackgroundColor(primaryColor);
		}
		updateViews();
		return this;
	}

	/** The first colour is the background of the header and footer. */
	@Override
	public SmartRefreshLayout setPrimaryColorsId(int... primaryColorId) {
		if (primaryColorId.length > 0) {
			primaryColor = getContext().getColor(primaryColorId[0]);
			for (RefreshInternal part : new RefreshInternal[] {header, footer}) {
				if (part != null) {
					part.getView().setBackgroundColor(primaryColor);
				}
			}
		}
		return this;
	}

	@Override
	public boolean autoRefresh() {
		return autoRefresh(0);
	}

	/** Starts a refresh after the delay (at once for 0), as if the user had pulled the header down. */
	@Override
	public boolean autoRefresh(int delayed) {
		if (state != RefreshState.None || !enableRefresh) {
			return false;
		}
		if (delayed <= 0) {
			startRefresh();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (state == RefreshState.None && enableRefresh) {
						startRefresh();
					}
				}
			}, delayed);
		}
		return true;
	}

	@Override
	public SmartRefreshLayout finishRefresh() {
		if (state == RefreshState.Refreshing) {
			setState(RefreshState.None);
		}
		return this;
	}

	@Override
	public SmartRefreshLayout finishLoadmore() {
		if (state == RefreshState.Loading) {
			setState(RefreshState.None);
		}
		return this;
	}

	private void startRefresh() {
		setState(RefreshState.Refreshing);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private void startLoadmore() {
		setState(RefreshState.Loading);
		if (listener != null) {
			listener.onLoadmore(this);
		}
	}

	private void setState(RefreshState newState) {
		RefreshState oldState = state;
		state = newState;
		if (newState == RefreshState.None || newState == RefreshState.Refreshing || newState == RefreshState.Loading) {
			spinner = 0;
		}
		if (oldState != newState) {
			for (RefreshInternal part : new RefreshInternal[] {header, footer}) {
				if (part != null) {
					part.onStateChanged(this, oldState, newState);
				}
			}
		}
		updateViews();
	}

	private void updateViews() {
		int offset = offset();
		if (header != null) {
			header.getView().setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		}
		if (footer != null) {
			footer.getView().setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
		}
		requestLayout();
	}

	private int offset() {
		if (state == RefreshState.Refreshing) {
			return partHeight(header);
		}
		if (state == RefreshState.Loading) {
			return -partHeight(footer);
		}
		return spinner;
	}

	/** Height of the header or footer, the distance to drag before release starts a refresh or load. */
	private int partHeight(RefreshInternal part) {
		int height = part == null ? 0 : part.getView().getMeasuredHeight();
		return height > 0 ? height : (int) (60 * getResources().getDisplayMetrics().density);
	}

	private View content() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if ((header == null || child != header.getView()) && (footer == null || child != footer.getView())) {
				return child;
			}
		}
		return null;
	}

	/** Whether the view, or a view inside it, can still scroll up (direction -1) or down (1). */
	private static boolean canScroll(View view, int direction) {
		if (view == null || view.getVisibility() != VISIBLE) {
			return false;
		}
		if (view.canScrollVertically(direction)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (canScroll(group.getChildAt(i), direction)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(scrollWatcher);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(scrollWatcher);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View content = content();
		if (content != null) {
			measureChild(content, widthMeasureSpec, heightMeasureSpec);
		}
		setMeasuredDimension(resolveSize(content == null ? 0 : content.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(content == null ? 0 : content.getMeasuredHeight(), heightMeasureSpec));
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		if (content != null) {
			content.measure(width, MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
		int anyHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (RefreshInternal part : new RefreshInternal[] {header, footer}) {
			if (part != null) {
				part.getView().measure(width, anyHeight);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int offset = offset();
		View content = content();
		if (content != null) {
			content.layout(0, offset, width, offset + height);
		}
		if (header != null) {
			View view = header.getView();
			view.layout(0, offset - view.getMeasuredHeight(), width, offset);
		}
		if (footer != null) {
			View view = footer.getView();
			view.layout(0, height + offset, width, height + offset + view.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
			startDrag(ev.getY() - downY);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragging || startDrag(ev.getY() - downY)) {
					drag(ev.getY() - downY);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					release();
				}
				return true;
			default:
				return super.onTouchEvent(ev);
		}
	}

	/** A drag starts past the touch slop: down when the content is at its top, up when it is at its end. */
	private boolean startDrag(float dy) {
		if (state != RefreshState.None || Math.abs(dy) <= touchSlop) {
			return false;
		}
		View content = content();
		draggingDown = dy > 0;
		dragging = draggingDown ? enableRefresh && !canScroll(content, -1) : enableLoadmore && !canScroll(content, 1);
		return dragging;
	}

	/** The content follows half the finger's travel. */
	private void drag(float dy) {
		if (draggingDown) {
			spinner = Math.max(0, (int) (dy / 2));
			setState(spinner >= partHeight(header) ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
		} else {
			spinner = Math.min(0, (int) (dy / 2));
			setState(-spinner >= partHeight(footer) ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
		}
	}

	private void release() {
		if (state == RefreshState.ReleaseToRefresh) {
			startRefresh();
		} else if (state == RefreshState.ReleaseToLoad) {
			startLoadmore();
		} else {
			// A release short of the threshold snaps the content back at once, where the library
			// animates it back.
			setState(RefreshState.None);
		}
	}
}
