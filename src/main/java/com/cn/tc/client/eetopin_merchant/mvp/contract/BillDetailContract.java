/*
 * Pairs a view and a model interface for bill detail. The model returns RxJava Observables for
 * fetching the detail and for posting two kinds of action, and the view receives each result in
 * its matching method.
 */
package com.cn.tc.client.eetopin_merchant.mvp.contract;

import com.cn.tc.client.eetopin_merchant.entity.BillDetailResponse;
import com.mellanix.commonlibrary.base.BaseModel;
import com.mellanix.commonlibrary.base.BaseView;
import com.mellanix.commonlibrary.bean.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;

public interface BillDetailContract {

	interface BillDetailView extends BaseView {
		void showBillDetail(BillDetailResponse billDetailResponse);

		void showActionResult(BaseResponse baseResponse);

		/**
		 * position is the value the caller gave to BillDetailPresenter.postBillActionAt, passed
		 * back unchanged so the view knows which entry the result belongs to.
		 */
		void showActionResultAt(BaseResponse baseResponse, int position);
	}

	interface BillDetailModel extends BaseModel {
		Observable<BillDetailResponse> fetchBillDetail(HashMap<String, Object> params);

		Observable<BaseResponse> postBillAction(HashMap<String, Object> params);

		Observable<BaseResponse> postBillActionAt(HashMap<String, Object> params);
	}

}
