/*
 * Presenter connecting BillDetailView to a BillDetailModel. createModule supplies the model, and
 * each public method casts mModel back to BillDetailModel, obtains an Observable and hands it to
 * sendRequest with a BaseSubscriber bound to mView. Every onNext override first calls
 * BaseSubscriber's own onNext and then forwards the result to the matching view method.
 */
package com.cn.tc.client.eetopin_merchant.mvp.presenter;

import com.cn.tc.client.eetopin_merchant.entity.BillDetailResponse;
import com.cn.tc.client.eetopin_merchant.mvp.contract.BillDetailContract;
import com.cn.tc.client.eetopin_merchant.mvp.model.BillDetailModelImpl;
import com.mellanix.commonlibrary.base.BaseModel;
import com.mellanix.commonlibrary.base.BasePresenter;
import com.mellanix.commonlibrary.bean.BaseResponse;
import com.mellanix.commonlibrary.rx.BaseSubscriber;

import io.reactivex.Observable;

import java.util.HashMap;

public class BillDetailPresenter extends BasePresenter<BillDetailContract.BillDetailView> {

	@Override
	protected BaseModel createModule() {
		return createBillDetailModel();
	}

	/**
	 * Subclasses may override this to supply a different BillDetailModel; the return type keeps
	 * the casts on mModel below valid.
	 */
	protected BillDetailContract.BillDetailModel createBillDetailModel() {
		return new BillDetailModelImpl();
	}

	public void requestBillDetail(HashMap<String, Object> params) {
		Observable<BillDetailResponse> observable = ((BillDetailContract.BillDetailModel) mModel).fetchBillDetail(params);
		sendRequest(observable, new BaseSubscriber<BillDetailResponse>(mView) {
			@Override
			public void onNext(BillDetailResponse billDetailResponse) {
				handleBillDetail(billDetailResponse);
			}

			void handleBillDetail(BillDetailResponse billDetailResponse) {
				// Calling super keeps BaseSubscriber's own onNext handling, which this override
				// would otherwise replace, and it runs before the view is updated.
				super.onNext(billDetailResponse);
				mView.showBillDetail(billDetailResponse);
			}
		});
	}

	/**
	 * Sends the refund action; the response goes to showActionResult with no position attached.
	 */
	public void postBillAction(HashMap<String, Object> params) {
		Observable<BaseResponse> observable = ((BillDetailContract.BillDetailModel) mModel).postBillAction(params);
		sendRequest(observable, new BaseSubscriber<BaseResponse>(mView) {
			@Override
			public void onNext(BaseResponse baseResponse) {
				handleAction(baseResponse);
			}

			void handleAction(BaseResponse baseResponse) {
				super.onNext(baseResponse);
				mView.showActionResult(baseResponse);
			}
		});
	}

	/**
	 * position is captured by the anonymous subscriber and handed to showActionResultAt unchanged
	 * when the audit response arrives.
	 */
	public void postBillActionAt(HashMap<String, Object> params, int position) {
		Observable<BaseResponse> observable = ((BillDetailContract.BillDetailModel) mModel).postBillActionAt(params);
		sendRequest(observable, new BaseSubscriber<BaseResponse>(mView) {
			@Override
			public void onNext(BaseResponse baseResponse) {
				handleActionAt(baseResponse);
			}

			void handleActionAt(BaseResponse baseResponse) {
				super.onNext(baseResponse);
				mView.showActionResultAt(baseResponse, position);
			}
		});
	}

}
