/*
 * Retrofit interface for the card bill service. Each of the four methods form-encodes its map as
 * POST fields to a path under shop/TcCard and returns an RxJava Observable of the server's
 * BaseResponse. The list and detail methods type that response with the payload they parse.
 */
package com.cn.tc.client.eetopin_merchant.cardapi;

import com.cn.tc.client.eetopin_merchant.entity.BillDetailResponse;
import com.cn.tc.client.eetopin_merchant.entity.EggplantCardBillItem;
import com.mellanix.commonlibrary.bean.BaseResponse;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Map keys become form field names exactly as given, so callers must use the names the server
 * expects.
 */
public interface CardBillApi {

    /**
     * 卡账单列表
     */
    @FormUrlEncoded
    @POST("shop/TcCard/ReceivablesList")
    Observable<BaseResponse<List<EggplantCardBillItem>>> receivablesList(
            @FieldMap HashMap<String, Object> param);

    /**
     * 卡账单详情
     */
    @FormUrlEncoded
    @POST("shop/TcCard/BillDetail")
    Observable<BaseResponse<BillDetailResponse>> billDetail(@FieldMap HashMap<String, Object> param);

    /**
     * 卡账单 - 申请退款
     */
    @FormUrlEncoded
    @POST("shop/TcCard/refund")
    Observable<BaseResponse> refund(@FieldMap HashMap<String, Object> param);

    /**
     * 卡账单 - 审核退款
     */
    @FormUrlEncoded
    @POST("shop/TcCard/Audit")
    Observable<BaseResponse> audit(@FieldMap HashMap<String, Object> param);

}
