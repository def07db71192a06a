package com.mellanix.commonlibrary.rx;

import com.mellanix.commonlibrary.bean.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Unwraps the envelope: error_code 0 passes bizobj on, any other code becomes a BaseException.
 * A success without bizobj counts as no data (1000).
 */
public class BaseFunc<T> implements Function<BaseResponse<T>, ObservableSource<T>> {

	@Override
	public ObservableSource<T> apply(BaseResponse<T> response) {
		// No envelope at all is reported as -1, with the same message a network error gets.
		if (response == null || response.getStatus() == null) {
			return Observable.error(new BaseException(-1, "网络错误"));
		}
		int code = response.getStatus().getError_code();
		// The error code is checked before bizobj, so a failed answer keeps its own code even when
		// bizobj is missing.
		if (code != 0) {
			return Observable.error(new BaseException(code, response.getStatus().getError_msg()));
		}
		if (response.getBizobj() == null) {
			// 1000 with the server's own error_msg: callers see an empty result here, not a
			// failure of the call.
			return Observable.error(new BaseException(1000, response.getStatus().getError_msg()));
		}
		return Observable.just(response.getBizobj());
	}
}
