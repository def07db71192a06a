package com.mellanix.commonlibrary.base;

import com.mellanix.commonlibrary.rx.BaseSubscriber;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Holds the view and the model of one screen; requests run on the io threads and answer on the
 * main thread, and are dropped when the view goes away.
 */
public abstract class BasePresenter<V extends BaseView> {
	protected V mView;
	protected BaseModel mModel;
	private final CompositeDisposable disposables = new CompositeDisposable();

	protected abstract BaseModel createModule();

	public void attachView(V view) {
		mView = view;
		// A fresh model is made on every attach.
		mModel = createModule();
	}

	public void detachView() {
		// clear() disposes the pending requests but leaves the container usable, so the presenter
		// can be attached again.
		disposables.clear();
		mView = null;
	}

	protected <T> void sendRequest(Observable<T> observable, BaseSubscriber<T> subscriber) {
		observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(disposables::add)
				.subscribe(subscriber);
	}
}
