/*
 * Defines the view and model for loading a list of bill items: one Observable request that takes a
 * parameter map, and one view callback that receives the list.
 */
package com.cn.tc.client.eetopin_merchant.mvp.contract;

import com.cn.tc.client.eetopin_merchant.entity.EggplantCardBillItem;
import com.mellanix.commonlibrary.base.BaseModel;
import com.mellanix.commonlibrary.base.BaseView;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public interface EggplantCardBillContract {

	interface EggplantCardBillView extends BaseView {
		/**
		 * BillDetail-style success passes the fetched list here, but EggplantCardBillPresenter
		 * also calls this with null when the request fails with a BaseException of status 1000.
		 */
		void showEggplantCardBills(List<EggplantCardBillItem> billItems);
	}

	interface EggplantCardBillModel extends BaseModel {
		Observable<List<EggplantCardBillItem>> fetchEggplantCardBills(HashMap<String, Object> params);
	}

}
