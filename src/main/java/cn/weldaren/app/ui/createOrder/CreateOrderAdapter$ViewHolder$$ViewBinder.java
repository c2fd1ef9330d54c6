/*
 * Binds the four text views of one order row onto a CreateOrderAdapter.ViewHolder. bind finds each
 * required view by id in the row and casts it to the field type, failing at bind time if an id is
 * missing. unbind clears the same fields.
 */
package cn.weldaren.app.ui.createOrder;

import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class CreateOrderAdapter$ViewHolder$$ViewBinder<T extends CreateOrderAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.order_detail_product_name, "field 'productName'");
    target.productName = finder.castView(view, R.id.order_detail_product_name, "field 'productName'");
    view = finder.findRequiredView(source, R.id.order_detail_price, "field 'price'");
    target.price = finder.castView(view, R.id.order_detail_price, "field 'price'");
    view = finder.findRequiredView(source, R.id.order_detail_number, "field 'number'");
    target.number = finder.castView(view, R.id.order_detail_number, "field 'number'");
    view = finder.findRequiredView(source, R.id.order_detail_sub_total, "field 'subTotal'");
    target.subTotal = finder.castView(view, R.id.order_detail_sub_total, "field 'subTotal'");
  }

  /**
   * Clears the four fields assigned in bind. A field added there needs a matching line here.
   */
  @Override public void unbind(T target) {
    target.productName = null;
    target.price = null;
    target.number = null;
    target.subTotal = null;
  }
}
