/*
 * Binds the six views of the create-order screen onto fields of the activity through ButterKnife.
 * bind looks up each view by id in the given source, then casts it to the field's declared type.
 * unbind sets the same fields back to null, so the activity no longer holds its views.
 */
package cn.weldaren.app.ui.createOrder;

import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class CreateOrderActivity$$ViewBinder<T extends CreateOrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // findRequiredView throws if the layout has no view with this id, so a missing id fails at
    // bind time rather than later as a null field. The quoted description only appears in that
    // error message.
    view = finder.findRequiredView(source, R.id.order_detail_item_list, "field 'mListView'");
    target.itemListView = finder.castView(view, R.id.order_detail_item_list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.order_detail_upload_pay, "field 'mUploadPay'");
    target.payButton = finder.castView(view, R.id.order_detail_upload_pay, "field 'mUploadPay'");
    view = finder.findRequiredView(source, R.id.order_detail_items, "field 'tvItems'");
    target.itemsView = finder.castView(view, R.id.order_detail_items, "field 'tvItems'");
    view = finder.findRequiredView(source, R.id.order_detail_deliver_fee, "field 'tvDeliverFee'");
    target.deliverFeeView = finder.castView(view, R.id.order_detail_deliver_fee, "field 'tvDeliverFee'");
    view = finder.findRequiredView(source, R.id.order_detail_total, "field 'tvTotal'");
    target.totalFeeView = finder.castView(view, R.id.order_detail_total, "field 'tvTotal'");
    view = finder.findRequiredView(source, R.id.order_detail_coupon, "field 'mUseCoupon'");
    target.couponView = finder.castView(view, R.id.order_detail_coupon, "field 'mUseCoupon'");
  }

  /**
   * Clears the same six fields that bind assigns. A field added to bind needs a matching line
   * here.
   */
  @Override public void unbind(T target) {
    target.itemListView = null;
    target.payButton = null;
    target.itemsView = null;
    target.deliverFeeView = null;
    target.totalFeeView = null;
    target.couponView = null;
  }
}
