package com.mellanix.commonlibrary.rx;

import com.mellanix.commonlibrary.base.BaseView;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one request: every failure reaches the view's onError as a message (the server's
 * error_msg, or a network message). Subclasses show the data in onNext.
 */
public class BaseSubscriber<T> implements Observer<T> {
	private final BaseView view;

	public BaseSubscriber(BaseView view) {
		this.view = view;
	}

	/**
	 * The Disposable is not kept, so this observer cannot cancel its request.
	 */
	@Override
	public void onSubscribe(Disposable d) {
	}

	@Override
	public void onNext(T t) {
	}

	@Override
	public void onError(Throwable e) {
		// With no view every error is dropped silently.
		if (view == null) {
			return;
		}
		String msg;
		// Only a BaseException carries a server message. Every other throwable gets one of the
		// three fixed network messages.
		if (e instanceof BaseException) {
			msg = e.getMessage();
		} else if (e instanceof SocketTimeoutException) {
			msg = "网络连接超时";
		} else if (e instanceof ConnectException || e instanceof UnknownHostException) {
			msg = "网络连接失败";
		} else {
			msg = "网络错误";
		}
		view.onError(msg);
	}

	@Override
	public void onComplete() {
	}
}
