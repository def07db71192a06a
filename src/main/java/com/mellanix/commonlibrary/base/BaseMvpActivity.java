/*
 * Gives every MVP screen one fixed order for setup and teardown. onCreate adds the activity to
 * AppManager, sets the layout, binds its views by reflection, creates and attaches the presenter,
 * registers for EventBus if asked, and then calls initView and initData. onDestroy undoes these
 * steps in reverse order before the superclass call. Subclasses supply the presenter, the layout
 * id and the two init hooks. Failed requests reach onError and show as a short toast.
 */
package com.mellanix.commonlibrary.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mellanix.commonlibrary.common.AppManager;
import com.mellanix.commonlibrary.event.EventBusUtils;
import com.mellanix.commonlibrary.event.EventMessage;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import butterknife.Unbinder;

/**
 * Base of the MVP screens: lays out the screen, binds its views through the screen's
 * _ViewBinding class, attaches the presenter, then runs initView and initData.
 */
public abstract class BaseMvpActivity extends AppCompatActivity implements BaseView {
	/**
	 * Null when createPresenter returns null; every use checks for that.
	 */
	protected BasePresenter mPresenter;
	private Unbinder unbinder;

	protected abstract BasePresenter createPresenter();

	protected abstract int getLayoutId();

	protected abstract void initView();

	protected abstract void initData();

	/**
	 * True when the screen takes EventBus messages in onEventBus.
	 */
	protected boolean regEvent() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(getLayoutId());
		// Binding must follow setContentView, because the binding constructor is given the decor
		// view and the layout's views exist under it only after that.
		unbinder = bindViews();
		mPresenter = createPresenter();
		if (mPresenter != null) {
			mPresenter.attachView(this);
		}
		// onDestroy reads regEvent again, so it must give the same answer for the whole life of
		// the screen, or register and unregister will not pair up.
		if (regEvent()) {
			EventBusUtils.register(this);
		}
		initView();
		initData();
	}

	/**
	 * What ButterKnife.bind(activity) does: the nearest class with a _ViewBinding(target, View)
	 * constructor binds the views.
	 */
	private Unbinder bindViews() {
		// Walks up from the concrete class and stops before BaseMvpActivity, so a subclass without
		// its own binding uses its parent's binding. If no binding is found the result is null,
		// and onDestroy then skips unbind.
		for (Class<?> cls = getClass(); cls != BaseMvpActivity.class; cls = cls.getSuperclass()) {
			try {
				Class<?> binding = cls.getClassLoader().loadClass(cls.getName() + "_ViewBinding");
				return (Unbinder) binding.getConstructor(cls, View.class).newInstance(this, getWindow().getDecorView());
			} catch (ClassNotFoundException e) {
				// no binding for this class: try its superclass
			} catch (ReflectiveOperationException e) {
				// A failing constructor arrives wrapped in an InvocationTargetException; its cause
				// is reported so the real error shows.
				Throwable cause = e.getCause() != null ? e.getCause() : e;
				throw new RuntimeException("Unable to bind views for " + cls.getName(), cause);
			}
		}
		return null;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(EventMessage message) {
	}

	@Override
	public void onError(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}

	protected void hideInputWindow(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void onDestroy() {
		if (regEvent()) {
			EventBusUtils.unregister(this);
		}
		if (mPresenter != null) {
			mPresenter.detachView();
		}
		if (unbinder != null) {
			unbinder.unbind();
		}
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
