/*
 * Implements the bill detail model by creating the CardBillApi Retrofit service on each call and
 * passing the caller's params through ApiParams.withCommonParams. Only fetchBillDetail flatMaps
 * through BaseFunc to reach a BillDetailResponse. The two action calls return the refund and audit
 * Observables of BaseResponse as they are. Nothing is subscribed here.
 */
package com.cn.tc.client.eetopin_merchant.mvp.model;

import com.cn.tc.client.eetopin_merchant.cardapi.CardBillApi;
import com.cn.tc.client.eetopin_merchant.entity.BillDetailResponse;
import com.cn.tc.client.eetopin_merchant.mvp.contract.BillDetailContract;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.mellanix.commonlibrary.bean.BaseResponse;
import com.mellanix.commonlibrary.http.RetrofitFactory;
import com.mellanix.commonlibrary.rx.BaseFunc;

import io.reactivex.Observable;

import java.util.HashMap;

public class BillDetailModelImpl implements BillDetailContract.BillDetailModel {

	@Override
	public Observable<BillDetailResponse> fetchBillDetail(HashMap<String, Object> params) {
		// flatMap with BaseFunc turns the billDetail Observable into one of BillDetailResponse,
		// which is the type the presenter's subscriber expects.
		return RetrofitFactory.getInstance().create(CardBillApi.class).billDetail(ApiParams.withCommonParams(params)).flatMap(new BaseFunc<BillDetailResponse>());
	}

	@Override
	public Observable<BaseResponse> postBillAction(HashMap<String, Object> params) {
		return RetrofitFactory.getInstance().create(CardBillApi.class).refund(ApiParams.withCommonParams(params));
	}

	@Override
	public Observable<BaseResponse> postBillActionAt(HashMap<String, Object> params) {
		// The "At" action goes to the audit endpoint, while postBillAction above goes to refund.
		return RetrofitFactory.getInstance().create(CardBillApi.class).audit(ApiParams.withCommonParams(params));
	}

}
