/*
 * Collects a payment by scanning a customer's pay code. The amount and order id come from the
 * intent, and the shop and merchant names from shared preferences. A scanned code may carry a
 * "userpaycode:" prefix. It must split on "&" into at least three non-empty parts: token, numeric
 * card number and numeric pin. A code starting with "http" is refused. Valid codes are posted to
 * shop/TcCard/Activation2. A successful response opens PayResultActivity, and this screen then
 * finishes; failures show a toast and restart the preview.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.request.ApiParams;
import com.cn.tc.client.eetopin_merchant.callback.StringCallback;
import com.cn.tc.client.eetopin_merchant.entity.JSONStatus;
import com.cn.tc.client.eetopin_merchant.network.RequestUtils;
import com.cn.tc.client.eetopin_merchant.storage.SharedPrefs;
import com.cn.tc.client.eetopin_merchant.utils.AppConstants;
import com.cn.tc.client.eetopin_merchant.utils.CommonUtils;
import com.cn.tc.client.eetopin_merchant.utils.EncryptedJsonParser;
import com.cn.tc.client.eetopin_merchant.utils.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 扫码收款
 */
public class ScanPayActivity extends CaptureActivity {

    private String orderId;
    private String amount;
    private String token;
    private String cardNo;
    private String activationCode;
    private String shopName;
    private String merchantName;

    @Override
    protected void loadEntId() {
        super.loadEntId();
        amount = getIntent().getStringExtra("amount");
        orderId = getIntent().getStringExtra("order_id");
        // Both names default to empty strings when not stored.
        shopName = SharedPrefs.getInstance("sharedpref", this).getString("shot_name", "");
        merchantName = SharedPrefs.getInstance("sharedpref", this).getString("name", "");
    }

    @Override
    protected void initExtra() {
        super.initExtra();
        amountHintView.setVisibility(View.VISIBLE);
        amountHintView.setText(String.format(getString(R.string.cash_detail_amount), amount));
    }

    @Override
    protected boolean verifyScanResult(String barcode) {
        // Example: "userpaycode:T&123&456" is stripped to "T&123&456" and splits into token "T",
        // card "123" and pin "456".
        if(barcode.startsWith("userpaycode:")){
            barcode = barcode.substring("userpaycode:".length());
        }
        // Parts after the third are ignored.
        String[] parts = barcode.split("&");
        if (parts == null || parts.length < 3) {
            EETOPINApplication.showToast("无效的二维码");
            return false;
        }

        // Checked on the already-stripped text, so a prefixed http link is also refused.
        if(barcode.startsWith("http")){
            EETOPINApplication.showToast("无效的二维码");
            return false;
        }

        token = parts[0];
        cardNo = parts[1];
        String pin = parts[2];
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(cardNo) || TextUtils.isEmpty(pin)) {
            EETOPINApplication.showToast("无效的二维码");
            return false;
        }

        if (!CommonUtils.isNumeric(cardNo)) {
            EETOPINApplication.showToast("无效的二维码");
            return false;
        }

        if (!CommonUtils.isNumeric(pin)) {
            EETOPINApplication.showToast("无效的二维码");
            return false;
        }
        // Returning true here only means the request was sent; failures arrive through the
        // callback.
        this.activateCard(token, cardNo, pin);
        return true;
    }

    @Override
    protected String getScanHint() {
        return getString(R.string.scanqr_text);
    }

    /**
     * 激活余额
     *
     * @param token
     * @param cardNo
     * @param pin
     */
    private void activateCard(String token, String cardNo, String pin) {
        String cardToken = null;
        // A token of exactly 36 characters is sent as the card token. Any other length is stored
        // as activationCode, and cardToken stays null.
        if (this.token.length() == 36) {
            cardToken = this.token;
        } else {
            activationCode = this.token;
        }
        String url = AppConstants.apiBaseUrl + "shop/TcCard/Activation2";
        HashMap<String, String> sign = ApiParams.orderParams(entId,
                orderId, cardToken, activationCode, amount, cardNo,
                pin, merchantName);

        RequestUtils.post(this, url, sign, new StringCallback() {


            @Override
            public void onSuccess(String result) {
                handleActivationResponse(result);
            }

            @Override
            public void onFailure(String error) {
                // On a network failure scanning resumes without a toast.
                restartPreview();
            }
        });
    }

    protected void handleActivationResponse(String result) {
        JSONObject response = EncryptedJsonParser.parseEncryptedJson(result);
        if (response == null) {
            EETOPINApplication.showToast("网络错误！");
            restartPreview();
            return;
        }
        JSONStatus status = ResponseParser.parseStatus(response);
        JSONObject data = ResponseParser
                .getBizObject(response);

        // Same acceptance rule as coupon checking: status code 0 and a business object are both
        // required.
        if (data != null && status.getStatus_code() == 0) {
            openResultPage(data.optInt("status"), data.optString("msg"));
        } else {
            EETOPINApplication.showToast(status.getError_msg());
            restartPreview();
        }
    }

    private void openResultPage(int status, String msg) {
        Intent intent = new Intent(this, PayResultActivity.class);
        Bundle bundle = new Bundle();
        // The raw amount string is passed on; PayResultActivity reformats it to two decimals.
        bundle.putString("amt", amount);
        bundle.putString("card_no", cardNo);
        bundle.putInt("status", status);
        bundle.putString("msg", msg);
        intent.putExtras(bundle);
        startActivity(intent);
        // Only a successful status paid through an activation code builds this JSON payment
        // notice.
        if (status == 1 && !TextUtils.isEmpty(activationCode)) { // 收款订单验证成功
            try {
                JSONObject data = new JSONObject();
                data.put("code", 1);
                data.put("msg", "支付成功！");
                data.put("amt", amount);
                data.put("ent_name", shopName);
                data.put("msg_type", 10);
                if (AppConstants.imType == 1) {
                } else {
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Finishing right after starting the result page means back from that page does not return
        // to the scanner.
        finish();
    }

    @Override
    protected String getTitleText() {
        return "收款";
    }
}
