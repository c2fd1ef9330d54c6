/*
 * Wires one coupon row's three text views into its CouponAdapter.ViewHolder. bind finds the
 * discount, description and expiry views by resource id with findRequiredView, so a row layout
 * missing one fails with the quoted description, and casts each to TextView. unbind sets the three
 * fields back to null.
 */
package cn.weldaren.app.ui.coupon;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class CouponAdapter$ViewHolder$$ViewBinder<T extends CouponAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.coupon_discount, "field 'mDiscount'");
    target.discountText = finder.castView(view, R.id.coupon_discount, "field 'mDiscount'");
    view = finder.findRequiredView(source, R.id.coupon_description, "field 'mDescription'");
    target.descriptionText = finder.castView(view, R.id.coupon_description, "field 'mDescription'");
    view = finder.findRequiredView(source, R.id.coupon_valid_date, "field 'mValidDate'");
    target.validDateText = finder.castView(view, R.id.coupon_valid_date, "field 'mValidDate'");
  }

  @Override public void unbind(T target) {
    target.discountText = null;
    target.descriptionText = null;
    target.validDateText = null;
  }
}
