/*
 * Implements the list model with a single request: CardBillApi.receivablesList, called with the
 * params after ApiParams.withCommonParams.
 */
package com.cn.tc.client.eetopin_merchant.mvp.model;

import com.cn.tc.client.eetopin_merchant.cardapi.CardBillApi;
import com.cn.tc.client.eetopin_merchant.entity.EggplantCardBillItem;
import com.cn.tc.client.eetopin_merchant.mvp.contract.EggplantCardBillContract;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.mellanix.commonlibrary.http.RetrofitFactory;
import com.mellanix.commonlibrary.rx.BaseFunc;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

public class EggplantCardBillModelImpl implements EggplantCardBillContract.EggplantCardBillModel {

	@Override
	public Observable<List<EggplantCardBillItem>> fetchEggplantCardBills(HashMap<String, Object> params) {
		// BaseFunc in flatMap yields an Observable of List<EggplantCardBillItem>, matching the
		// contract's return type; the service is created anew on every call.
		return RetrofitFactory.getInstance().create(CardBillApi.class).receivablesList(ApiParams.withCommonParams(params)).flatMap(new BaseFunc<List<EggplantCardBillItem>>());
	}

}
