/*
 * Fills BillRecordActivity's view fields from its inflated layout and clears them again. None of
 * these views gets a listener, so unbind only nulls fields.
 */
package com.cn.tc.client.eetopin_merchant.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cn.tc.client.eetopin_merchant.R;
import com.mellanix.commonlibrary.widget.NoDataView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class BillRecordActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind.
   */
  private BillRecordActivity target;

  /**
   * Runs on the main thread once source holds the activity's layout. Each lookup throws if its id
   * is missing or the view has another type, and the message names the field.
   */
  @UiThread
  public BillRecordActivity_ViewBinding(BillRecordActivity target, View source) {
    this.target = target;

    target.rlvRecord = Utils.findRequiredViewAsType(source, R.id.rlv_record, "field 'rlvRecord'", RecyclerView.class);
    target.smartrefreshlayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'smartrefreshlayout'", SmartRefreshLayout.class);
    target.noDataView = Utils.findRequiredViewAsType(source, R.id.layout_nodata, "field 'noDataView'", NoDataView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title'", TextView.class);
    target.etSearch = Utils.findRequiredViewAsType(source, R.id.et_search, "field 'etSearch'", EditText.class);
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.title_btn_left, "field 'ivBack'", ImageView.class);
    target.llFooterLayout = Utils.findRequiredViewAsType(source, R.id.ll_footer_layout, "field 'llFooterLayout'", LinearLayout.class);
    target.llRecyclerLayout = Utils.findRequiredViewAsType(source, R.id.ll_recycler_layout, "field 'llRecyclerLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BillRecordActivity target = this.target;
    // A second unbind throws here; nulling target right after is what makes this check work. The
    // fields are then nulled so the activity no longer holds the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rlvRecord = null;
    target.smartrefreshlayout = null;
    target.noDataView = null;
    target.title = null;
    target.etSearch = null;
    target.ivBack = null;
    target.llFooterLayout = null;
    target.llRecyclerLayout = null;
  }
}
