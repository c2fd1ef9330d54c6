package cn.weldaren.app.ui;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

/**
 * Wires eleven views of the express-info layout onto the activity's fields by resource id, so
 * initViews can fill them; unbind clears them so the activity drops its view references.
 */
public class ExpressInfoActivity$$ViewBinder<T extends ExpressInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by id in source and then cast to the field's declared type; a missing view
   * makes findRequiredView throw with the quoted field description.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.dateTimeText = finder.castView(finder.findRequiredView(source, R.id.order_item_date_time, "field 'mDateTime'"), R.id.order_item_date_time, "field 'mDateTime'");
    target.statusText = finder.castView(finder.findRequiredView(source, R.id.order_item_status, "field 'mStatus'"), R.id.order_item_status, "field 'mStatus'");
    target.imageView = finder.castView(finder.findRequiredView(source, R.id.order_item_image, "field 'mImage'"), R.id.order_item_image, "field 'mImage'");
    target.serviceIdText = finder.castView(finder.findRequiredView(source, R.id.order_item_service_id, "field 'mServiceId'"), R.id.order_item_service_id, "field 'mServiceId'");
    target.numberText = finder.castView(finder.findRequiredView(source, R.id.order_item_number, "field 'mNumber'"), R.id.order_item_number, "field 'mNumber'");
    target.totalFeeText = finder.castView(finder.findRequiredView(source, R.id.order_item_total_fee, "field 'mTotal'"), R.id.order_item_total_fee, "field 'mTotal'");
    // The pay button is bound even though the activity hides it right after filling the order
    // fields.
    target.payButton = finder.castView(finder.findRequiredView(source, R.id.order_item_pay, "field 'mPay'"), R.id.order_item_pay, "field 'mPay'");
    // The express fields are package-private, which is why this binder must sit in the same
    // package as the activity.
    target.expressStateText = finder.castView(finder.findRequiredView(source, R.id.express_state, "field 'mExpressState'"), R.id.express_state, "field 'mExpressState'");
    target.expressCompanyText = finder.castView(finder.findRequiredView(source, R.id.express_company, "field 'mExpressCompany'"), R.id.express_company, "field 'mExpressCompany'");
    target.expressIdText = finder.castView(finder.findRequiredView(source, R.id.express_id, "field 'mExpressId'"), R.id.express_id, "field 'mExpressId'");
    target.expressDetailText = finder.castView(finder.findRequiredView(source, R.id.express_detail, "field 'mExpressDetail'"), R.id.express_detail, "field 'mExpressDetail'");
  }

  /**
   * All eleven fields set in bind are reset here, in the same order.
   */
  @Override public void unbind(final T target) {
    target.dateTimeText = null;
    target.statusText = null;
    target.imageView = null;
    target.serviceIdText = null;
    target.numberText = null;
    target.totalFeeText = null;
    target.payButton = null;
    target.expressStateText = null;
    target.expressCompanyText = null;
    target.expressIdText = null;
    target.expressDetailText = null;
  }
}
