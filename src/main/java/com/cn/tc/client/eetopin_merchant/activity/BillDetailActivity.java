/*
 * Shows one card bill and lets the merchant start, approve or refuse its refund. initData reads
 * the bill from the intent and asks the presenter for details; the presenter answers through
 * showBillDetail, which reveals rows and buttons according to the refund status. Each action
 * button opens a confirmation dialog whose positive button sends the order ids to the presenter.
 * The outcome returns through showActionResult or showActionResultAt. On success an EventMessage
 * is posted on the event bus and the screen finishes, while error code 19 opens a dialog with a
 * dialable contact text.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.cn.tc.client.eetopin_merchant.R;
import com.cn.tc.client.eetopin_merchant.entity.BillDetailResponse;
import com.cn.tc.client.eetopin_merchant.entity.EggplantCardBillItem;
import com.cn.tc.client.eetopin_merchant.mvp.contract.BillDetailContract;
import com.cn.tc.client.eetopin_merchant.mvp.presenter.BillDetailPresenter;
import com.cn.tc.client.eetopin_merchant.utils.StringUtil;
import com.mellanix.commonlibrary.base.BaseMvpActivity;
import com.mellanix.commonlibrary.base.BasePresenter;
import com.mellanix.commonlibrary.bean.BaseResponse;
import com.mellanix.commonlibrary.event.EventBusUtils;
import com.mellanix.commonlibrary.event.EventMessage;
import com.cn.tc.client.eetopin_merchant.utils.LogUtils;
import com.mellanix.commonlibrary.widget.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class BillDetailActivity extends BaseMvpActivity implements BillDetailContract.BillDetailView {

    @BindView(R.id.title_btn_left)
    ImageView ivBack;
    @BindView(R.id.title_text)
    TextView title;
    @BindView(R.id.tv_bill_status)
    TextView tvBillStatus;
    @BindView(R.id.rl_store_name)
    RelativeLayout rlUserCard;
    @BindView(R.id.tv_store_name)
    TextView tvUserCard;
    @BindView(R.id.rl_consumption_time)
    RelativeLayout rlConsumptionTime;
    @BindView(R.id.tv_cost_time)
    TextView tvCostTime;
    @BindView(R.id.rl_costs)
    RelativeLayout rlCosts;
    @BindView(R.id.tv_cost_count)
    TextView tvCostCount;
    @BindView(R.id.rl_refund_count)
    RelativeLayout rlRefundCount;
    @BindView(R.id.tv_refund_count)
    TextView tvRefundCount;
    @BindView(R.id.rl_recharge)
    RelativeLayout rlRecharge;
    @BindView(R.id.tv_recharge_way)
    TextView tvRechargeWay;
    @BindView(R.id.rl_recharge_count)
    RelativeLayout rlRechargeCount;
    @BindView(R.id.tv_recharge_count)
    TextView tvRechargeCount;
    @BindView(R.id.rl_recharge_time)
    RelativeLayout rlRechargeTime;
    @BindView(R.id.tv_recharge_time)
    TextView tvRechargeTime;
    @BindView(R.id.rl_refund_time)
    RelativeLayout rlRefundTime;
    @BindView(R.id.tv_refund_time_title)
    TextView tvRefundTimeTitle;
    @BindView(R.id.tv_refund_time)
    TextView tvRefundTime;
    @BindView(R.id.tv_start_refund)
    TextView tvStartRefund;
    @BindView(R.id.tv_refuse_refund)
    TextView tvRefuseRefund;
    @BindView(R.id.tv_agree_refund)
    TextView tvAgreeRefund;
    @BindView(R.id.rl_status)
    RelativeLayout rlStatus;
    @BindView(R.id.ll_check)
    LinearLayout llCheck;

    /**
     * Bill passed in under "billData". The dialogs read its order ids, so the refund actions rely
     * on initData having found a non-null bill.
     */
    private EggplantCardBillItem bill;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Separate factory so a subclass can supply a different BillDetailPresenter; createPresenter
     * delegates to it.
     */
    protected BillDetailPresenter newPresenter() {
        return new BillDetailPresenter();
    }

    @Override
    protected void initData() {
        bill = (EggplantCardBillItem) getIntent().getSerializableExtra("billData");
        // Without a bill, no request is sent and every view keeps its layout default.
        if (bill == null) return;
        // The request carries the bill's qz order id and flow type. mPresenter is held as a
        // BasePresenter by the base class, hence the cast below.
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("qzOrderId", bill.getQz_orderid());
        dataMap.put("flowType", bill.getFlow_type());
        ((BillDetailPresenter) mPresenter).requestBillDetail(dataMap);
    }

    @Override
    protected void initView() {
        title.setText(getString(R.string.bill_detail));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Start refund (type 1) and agree refund (type 2) share one confirmation dialog; refuse has
     * its own.
     */
    @OnClick({R.id.tv_start_refund, R.id.tv_refuse_refund, R.id.tv_agree_refund})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_start_refund:
                showRefundConfirm(1);
                break;
            case R.id.tv_refuse_refund:
                showRefuseConfirm();
                break;
            case R.id.tv_agree_refund:
                showRefundConfirm(2);
                break;
        }
    }

    //拒绝退款确认
    private void showRefuseConfirm() {
        // Confirming sends both order ids with operType "2" to postBillActionAt, tagged 2 so that
        // showActionResultAt reports a refusal.
        new CustomDialog.Builder(this)
                .setTitle(R.string.dialog_title)
                .setMessage(R.string.refund_notice2)
                .setNegativeButton(getString(R.string.cancel), R.color.color_666666, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), R.color.color_A545E6, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        HashMap<String, Object> dataMap = new HashMap<>();
                        dataMap.put("qzOrderId", bill.getQz_orderid());
                        dataMap.put("tcOrderId", bill.getTc_orderid());
                        dataMap.put("operType", "2");
                        ((BillDetailPresenter) mPresenter).postBillActionAt(dataMap, 2);
                    }
                })
                .create()
                .show();
    }

    //退款确认
    private void showRefundConfirm(final int type) {
        // An unknown type leaves the message empty; onViewClicked only passes 1 or 2.
        String msg = "";
        if (type == 1) {
            msg = getString(R.string.refund_notice);
        } else if (type == 2) {
            msg = getString(R.string.refund_notice3);
        }
        new CustomDialog.Builder(this)
                .setTitle(R.string.dialog_title)
                .setMessage(msg)
                .setNegativeButton(getString(R.string.cancel), R.color.color_666666, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.confirm), R.color.color_A545E6, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Type 1 starts a refund through postBillAction with no operType; type 2
                        // approves a pending refund through the audit path.
                        if (type == 1) {
                            HashMap<String, Object> dataMap = new HashMap<>();
                            dataMap.put("qzOrderId", bill.getQz_orderid());
                            dataMap.put("tcOrderId", bill.getTc_orderid());
                            ((BillDetailPresenter) mPresenter).postBillAction(dataMap);
                        } else if (type == 2) {
                            // Agreeing uses operType "1" and result tag 1, so showActionResultAt
                            // treats it like a refund for its toast and code 19 handling.
                            HashMap<String, Object> dataMap = new HashMap<>();
                            dataMap.put("qzOrderId", bill.getQz_orderid());
                            dataMap.put("tcOrderId", bill.getTc_orderid());
                            dataMap.put("operType", "1");
                            ((BillDetailPresenter) mPresenter).postBillActionAt(dataMap, 1);
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Reveals only the rows backed by data. Base info shows card, time and amount, and refund info
     * adds the refund amount, status and buttons. A null response closes the screen with a toast;
     * a response without base info shows the toast but stays open.
     */
    @Override
    public void showBillDetail(BillDetailResponse response) {
        if (response != null) {
            if (response.getBaseInfo() != null) {
                BillDetailResponse.BaseInfoBean baseInfo = response.getBaseInfo();
                rlUserCard.setVisibility(View.VISIBLE);
                rlConsumptionTime.setVisibility(View.VISIBLE);
                rlCosts.setVisibility(View.VISIBLE);
                tvUserCard.setText(StringUtil.formatCardNumber(baseInfo.getCardNo()));
                tvCostTime.setText(baseInfo.getConsumeTime());
                // The amount arrives as text and is parsed with Double.parseDouble before
                // formatting, then the 元 suffix is added.
                tvCostCount.setText(String.format("%s元", StringUtil.formatAmount(Double.parseDouble(baseInfo.getAmount()))));
                if (response.getRefundInfo() != null) {
                    BillDetailResponse.RefundInfoBean refundInfo = response.getRefundInfo();
                    if (!TextUtils.isEmpty(refundInfo.getRefundAmount())) {
                        rlRefundCount.setVisibility(View.VISIBLE);
                        rlStatus.setVisibility(View.VISIBLE);
                        tvRefundCount.setText(String.format("%s元", StringUtil.formatAmount(Double.parseDouble(refundInfo.getRefundAmount()))));
                        String refundStatus = refundInfo.getRefundStatus();
                        // Status 1 shows the apply time and the approve/refuse pair; 2 and 9 offer
                        // a new refund; 3 shows the refund time. Any other value shows only the
                        // amount and the status row with its layout text.
                        if ("1".equals(refundStatus)) {
                            tvBillStatus.setText("待审核");
                            rlRefundTime.setVisibility(View.VISIBLE);
                            tvRefundTimeTitle.setText("退款申请时间");
                            llCheck.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(refundInfo.getRefundLaunchTime())) {
                                tvRefundTime.setText(refundInfo.getRefundLaunchTime());
                            }
                        } else if ("2".equals(refundStatus)) {
                            tvBillStatus.setText("已拒绝");
                            tvStartRefund.setVisibility(View.VISIBLE);
                        } else if ("3".equals(refundStatus)) {
                            tvBillStatus.setText("已退款");
                            rlRefundTime.setVisibility(View.VISIBLE);
                            tvRefundTimeTitle.setText("退款时间");
                            if (!TextUtils.isEmpty(refundInfo.getRefundTime())) {
                                tvRefundTime.setText(refundInfo.getRefundTime());
                            }
                        } else if ("9".equals(refundStatus)) {
                            tvBillStatus.setText("");
                            tvStartRefund.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Without a refund amount, the status row stays hidden and only the
                        // start-refund button is offered.
                        tvStartRefund.setVisibility(View.VISIBLE);
                    }
                    // Runs after every status branch, so for a bill not consumed on the current
                    // day the start-refund button is hidden even when a branch above showed it.
                    // When refund info is absent, this whole block is skipped.
                    if (!isToday(baseInfo.getConsumeTime())) {
                        tvStartRefund.setVisibility(View.GONE);
                    }
                }
            } else {
                EETOPINApplication.showToast("网络错误");
            }
        } else {
            EETOPINApplication.showToast("网络错误");
            finish();
        }

    }

    /**
     * Result of postBillAction. Code 0 reports success, notifies listeners with event 10009 and
     * closes; code 19 opens the contact dialog; any other code shows the server's error message.
     */
    @Override
    public void showActionResult(BaseResponse response) {
        if (response != null) {
            if (response.status.error_code == 0) {
                EETOPINApplication.showToast("退款成功");
                EventBusUtils.post(new EventMessage<>(10009));
                finish();
            } else if (response.status.error_code == 19) {
                showRefundMoreDialog();
            } else {
                EETOPINApplication.showToast(response.getStatus().error_msg);
            }
        } else {
            EETOPINApplication.showToast("网络错误");
        }
    }

    /**
     * Result of the audit calls, with type choosing the success toast (1 for refund, anything else
     * for refusal). Code 19 opens the contact dialog only for type 1, so a refusal with code 19
     * shows the server message instead.
     */
    @Override
    public void showActionResultAt(BaseResponse response, int type) {
        if (response != null) {
            if (response.status.error_code == 0) {
                if (type == 1) {
                    EETOPINApplication.showToast("退款成功");
                } else {
                    EETOPINApplication.showToast("拒绝成功");
                }
                EventBusUtils.post(new EventMessage<>(10009));
                finish();
            } else if (type == 1 && response.status.error_code == 19) {
                showRefundMoreDialog();
            } else {
                EETOPINApplication.showToast(response.getStatus().error_msg);
            }
        } else {
            EETOPINApplication.showToast("网络错误");
        }
    }

    // 判断所选时间是不是当天时间
    private boolean isToday(String dateStr) {
        // Compares the first ten characters of dateStr with today's date in yyyy-MM-dd form, using
        // the device clock and default time zone. A null or shorter string throws inside the try,
        // leaves str empty and so yields false.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayStr = simpleDateFormat.format(new Date());

        String str = "";
        try {
            str = dateStr.substring(0, 10);
        } catch (Exception e) {
            LogUtils.e("xiaoxiao", "e = " + e.getMessage());
        }

        return todayStr.equals(str);
    }


    private void showRefundMoreDialog() {
        String notice = getString(R.string.refund_more);
        SpannableString spannableString = new SpannableString(notice);
        PhoneCallSpan colorSpan = new PhoneCallSpan();

        // The grey span covers everything before the trailing contact literal and the clickable
        // span covers the rest. Both ranges are sized from the literal's length, so the string
        // resource must end with exactly that text. Example: a 40-character notice and the
        // 13-character literal give ranges 0–27 and 27–40.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_666666)), 0, notice.length() - "0100\u201355501234".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan, notice.length() - "0100\u201355501234".length(), notice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        new CustomDialog.Builder(this)
                .setTitle(R.string.dialog_title)
                .setMessage(spannableString)
                .setPositiveButton(getString(R.string.sure), R.color.color_A545E6, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Draws the contact text in the accent colour without an underline; a click opens the dialer
     * prefilled with the same literal used for the span ranges.
     */
    public class PhoneCallSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(BillDetailActivity.this.getResources().getColor(R.color.color_A545E6));    //设置文字颜色
            ds.setUnderlineText(false);      // 去掉下划线
        }

        @Override
        public void onClick(View widget) {
            //点击事件处理

            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "0100\u201355501234"));
            // ACTION_DIAL prefills the dialer without placing the call. A missing dialer app and a
            // security refusal are each turned into a toast instead of a crash.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            try {
                BillDetailActivity.this.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                EETOPINApplication.showToast("不支持该功能");
            } catch (SecurityException e) {
                EETOPINApplication.showToast("拒绝");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_billdetail;
    }
}
