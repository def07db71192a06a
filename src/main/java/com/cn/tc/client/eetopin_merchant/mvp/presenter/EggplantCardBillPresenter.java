/*
 * Presenter for the bill list, built the same way as BillDetailPresenter: the model from
 * createModule, an Observable from fetchEggplantCardBills, and a BaseSubscriber bound to mView. It
 * also overrides onError so the view gets a null list for one specific failure status.
 */
package com.cn.tc.client.eetopin_merchant.mvp.presenter;

import com.cn.tc.client.eetopin_merchant.entity.EggplantCardBillItem;
import com.cn.tc.client.eetopin_merchant.mvp.contract.EggplantCardBillContract;
import com.cn.tc.client.eetopin_merchant.mvp.model.EggplantCardBillModelImpl;
import com.mellanix.commonlibrary.base.BaseModel;
import com.mellanix.commonlibrary.base.BasePresenter;
import com.mellanix.commonlibrary.rx.BaseException;
import com.mellanix.commonlibrary.rx.BaseSubscriber;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public class EggplantCardBillPresenter extends BasePresenter<EggplantCardBillContract.EggplantCardBillView> {

	@Override
	protected BaseModel createModule() {
		return createEggplantCardBillModel();
	}

	protected EggplantCardBillContract.EggplantCardBillModel createEggplantCardBillModel() {
		return new EggplantCardBillModelImpl();
	}

	public void requestEggplantCardBills(HashMap<String, Object> params) {
		Observable<List<EggplantCardBillItem>> observable = ((EggplantCardBillContract.EggplantCardBillModel) mModel).fetchEggplantCardBills(params);
		sendRequest(observable, new BaseSubscriber<List<EggplantCardBillItem>>(mView) {
			@Override
			public void onNext(List<EggplantCardBillItem> eggplantCardBillItems) {
				handleEggplantCardBills(eggplantCardBillItems);
			}

			void handleEggplantCardBills(List<EggplantCardBillItem> eggplantCardBillItems) {
				// Delegating to super first keeps BaseSubscriber's onNext behaviour before the
				// list reaches the view.
				super.onNext(eggplantCardBillItems);
				mView.showEggplantCardBills(eggplantCardBillItems);
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				// super.onError always runs first. Only a BaseException whose status is exactly
				// 1000 also calls showEggplantCardBills(null). Any other error, including a
				// throwable that is not a BaseException, makes no call to showEggplantCardBills.
				if (throwable instanceof BaseException && ((BaseException) throwable).status == 1000) {
					mView.showEggplantCardBills(null);
				}
			}
		});
	}

}
