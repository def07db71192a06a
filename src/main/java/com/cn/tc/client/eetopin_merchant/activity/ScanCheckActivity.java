/*
 * Verifies a scanned coupon code. The scanned text is sent with entId to the shop/Card/Check
 * endpoint. A decrypted response with status code 0 and a business object opens ShowActivity with
 * the code, the status and the message. Any other outcome shows a toast where one applies and
 * restarts the camera preview, so scanning resumes.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;

import org.json.JSONObject;

/**
 * 优惠券验证
 */
public class ScanCheckActivity extends CaptureActivity {

    @Override
    protected boolean verifyScanResult(String barcode) {
        checkCard(barcode);
        return true;
    }

    /**
     * 验证二维码
     *
     * @param verify_code
     */
    private void checkCard(String verify_code) {
        // 启动网络
        String url = ApiParams.verifyCodeUrl(AppConstants.apiBaseUrl + "shop/Card/Check", entId,
                verify_code);
        RequestUtils.get(this, url, new StringCallback() {

            @Override
            public void onSuccess(String result) {
                handleCheckResponse(result);
            }

            @Override
            public void onFailure(String error) {
                // On a network failure scanning resumes without a toast.
                restartPreview();
            }
        });
    }

    @Override
    protected String getScanHint() {
        return getString(R.string.scan_text);
    }

    protected void handleCheckResponse(String result) {
        JSONObject response = EncryptedJsonParser.parseEncryptedJson(result);
        // Null means the response could not be decrypted or parsed; it is reported as a network
        // error.
        if (response == null) {
            EETOPINApplication.showToast("网络错误！");
            restartPreview();
            return;
        }
        JSONStatus status = ResponseParser.parseStatus(response);

        JSONObject data = ResponseParser
                .getBizObject(response);

        // Both are required: status code 0 without a business object is still treated as a failure
        // and shows the error message.
        if (data != null && status.getStatus_code() == 0) {
            openResultPage(data.optInt("status"), data.optString("msg"));
        } else {
            EETOPINApplication.showToast(status.getError_msg());
            restartPreview();
        }
    }

    private void openResultPage(int status, String msg) {
        // The result page gets the raw scanned code as verify_code, plus the server's status and
        // msg.
        Intent intent = new Intent(this, ShowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("verify_code", scanResult);
        bundle.putInt("status", status);
        bundle.putString("msg", msg);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected String getTitleText() {
        return "验证优惠券";
    }
}
