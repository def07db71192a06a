/*
 * Connects a BillDetailActivity to the views of its inflated layout. The constructor looks up each
 * required view by id in the source view, casts it and stores it in the activity's field. The
 * three refund buttons also get debounced click listeners that forward to the activity's
 * onViewClicked. unbind reverses all of this, nulling the activity's fields and detaching those
 * listeners, and may run only once per binding.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cn.tc.client.eetopin_merchant.R;

public class BillDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets this to null, which is how a second unbind is
   * detected.
   */
  private BillDetailActivity target;

  /**
   * Kept apart from the activity's field so unbind can still detach the click listener after it
   * has nulled that field.
   */
  private View startRefundView;

  private View refuseRefundView;

  private View agreeRefundView;

  /**
   * Must run on the main thread once the activity's layout has been inflated into source. Any id
   * below that is absent, or that belongs to a view of another type, makes the lookup throw, and
   * the quoted text names the field in that error.
   */
  @UiThread
  public BillDetailActivity_ViewBinding(final BillDetailActivity target, View source) {
    this.target = target;

    View view;
    // These views are fetched and cast in one step and get no listener.
    target.tvUserCard = Utils.findRequiredViewAsType(source, R.id.tv_store_name, "field 'tvUserCard'", TextView.class);
    target.rlUserCard = Utils.findRequiredViewAsType(source, R.id.rl_store_name, "field 'rlUserCard'", RelativeLayout.class);
    target.tvCostTime = Utils.findRequiredViewAsType(source, R.id.tv_cost_time, "field 'tvCostTime'", TextView.class);
    target.rlConsumptionTime = Utils.findRequiredViewAsType(source, R.id.rl_consumption_time, "field 'rlConsumptionTime'", RelativeLayout.class);
    target.tvRefundTimeTitle = Utils.findRequiredViewAsType(source, R.id.tv_refund_time_title, "field 'tvRefundTimeTitle'", TextView.class);
    target.tvRefundTime = Utils.findRequiredViewAsType(source, R.id.tv_refund_time, "field 'tvRefundTime'", TextView.class);
    target.rlRefundTime = Utils.findRequiredViewAsType(source, R.id.rl_refund_time, "field 'rlRefundTime'", RelativeLayout.class);
    target.tvCostCount = Utils.findRequiredViewAsType(source, R.id.tv_cost_count, "field 'tvCostCount'", TextView.class);
    target.rlCosts = Utils.findRequiredViewAsType(source, R.id.rl_costs, "field 'rlCosts'", RelativeLayout.class);
    target.tvRefundCount = Utils.findRequiredViewAsType(source, R.id.tv_refund_count, "field 'tvRefundCount'", TextView.class);
    target.rlRefundCount = Utils.findRequiredViewAsType(source, R.id.rl_refund_count, "field 'rlRefundCount'", RelativeLayout.class);
    target.tvBillStatus = Utils.findRequiredViewAsType(source, R.id.tv_bill_status, "field 'tvBillStatus'", TextView.class);
    target.rlStatus = Utils.findRequiredViewAsType(source, R.id.rl_status, "field 'rlStatus'", RelativeLayout.class);
    target.tvRechargeWay = Utils.findRequiredViewAsType(source, R.id.tv_recharge_way, "field 'tvRechargeWay'", TextView.class);
    target.rlRecharge = Utils.findRequiredViewAsType(source, R.id.rl_recharge, "field 'rlRecharge'", RelativeLayout.class);
    target.tvRechargeTime = Utils.findRequiredViewAsType(source, R.id.tv_recharge_time, "field 'tvRechargeTime'", TextView.class);
    target.rlRechargeTime = Utils.findRequiredViewAsType(source, R.id.rl_recharge_time, "field 'rlRechargeTime'", RelativeLayout.class);
    target.tvRechargeCount = Utils.findRequiredViewAsType(source, R.id.tv_recharge_count, "field 'tvRechargeCount'", TextView.class);
    target.rlRechargeCount = Utils.findRequiredViewAsType(source, R.id.rl_recharge_count, "field 'rlRechargeCount'", RelativeLayout.class);
    // Buttons that need both a field and a click handler are first found as plain Views and then
    // cast, so the listener goes on the same instance that the field holds.
    view = Utils.findRequiredView(source, R.id.tv_start_refund, "field 'tvStartRefund' and method 'onViewClicked'");
    target.tvStartRefund = Utils.castView(view, R.id.tv_start_refund, "field 'tvStartRefund'", TextView.class);
    startRefundView = view;
    // The debouncing listener drops further clicks that arrive before the current one is handled,
    // so a quick double tap calls onViewClicked once. All three buttons share that method and pass
    // the clicked view along.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_refuse_refund, "field 'tvRefuseRefund' and method 'onViewClicked'");
    target.tvRefuseRefund = Utils.castView(view, R.id.tv_refuse_refund, "field 'tvRefuseRefund'", TextView.class);
    refuseRefundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_agree_refund, "field 'tvAgreeRefund' and method 'onViewClicked'");
    target.tvAgreeRefund = Utils.castView(view, R.id.tv_agree_refund, "field 'tvAgreeRefund'", TextView.class);
    agreeRefundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
    target.llCheck = Utils.findRequiredViewAsType(source, R.id.ll_check, "field 'llCheck'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.title_btn_left, "field 'ivBack'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BillDetailActivity target = this.target;
    // Calling unbind twice fails here at once instead of nulling fields of an activity that was
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so the check above rejects any later call.
    this.target = null;

    target.tvUserCard = null;
    target.rlUserCard = null;
    target.tvCostTime = null;
    target.rlConsumptionTime = null;
    target.tvRefundTimeTitle = null;
    target.tvRefundTime = null;
    target.rlRefundTime = null;
    target.tvCostCount = null;
    target.rlCosts = null;
    target.tvRefundCount = null;
    target.rlRefundCount = null;
    target.tvBillStatus = null;
    target.rlStatus = null;
    target.tvRechargeWay = null;
    target.rlRecharge = null;
    target.tvRechargeTime = null;
    target.rlRechargeTime = null;
    target.tvRechargeCount = null;
    target.rlRechargeCount = null;
    target.tvStartRefund = null;
    target.tvRefuseRefund = null;
    target.tvAgreeRefund = null;
    target.llCheck = null;
    target.title = null;
    target.ivBack = null;

    // Listeners are removed before the references are dropped, so the views stop holding callbacks
    // into the activity.
    startRefundView.setOnClickListener(null);
    startRefundView = null;
    refuseRefundView.setOnClickListener(null);
    refuseRefundView = null;
    agreeRefundView.setOnClickListener(null);
    agreeRefundView = null;
  }
}
