/*
 * Binds the five views of one cart row, found by id inside the row view, to the fields of a
 * ShoppingCartAdapter.ViewHolder, and clears them again on unbind.
 */
package cn.weldaren.app.ui.shoppingCart;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class ShoppingCartAdapter$ViewHolder$$ViewBinder<T extends ShoppingCartAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so a row layout missing any of these ids fails here. castView
   * returns ImageView or TextView to match each field's declared type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shopping_cart_list_img, "field 'productImg'");
    target.productImage = finder.castView(view, R.id.shopping_cart_list_img, "field 'productImg'");
    view = finder.findRequiredView(source, R.id.shopping_cart_product_name, "field 'productName'");
    target.productName = finder.castView(view, R.id.shopping_cart_product_name, "field 'productName'");
    view = finder.findRequiredView(source, R.id.shopping_cart_sub_total, "field 'subTotal'");
    target.subTotal = finder.castView(view, R.id.shopping_cart_sub_total, "field 'subTotal'");
    view = finder.findRequiredView(source, R.id.shopping_cart_delete, "field 'deleteItem'");
    target.deleteButton = finder.castView(view, R.id.shopping_cart_delete, "field 'deleteItem'");
    view = finder.findRequiredView(source, R.id.modify_item, "field 'modifyItem'");
    target.modifyButton = finder.castView(view, R.id.modify_item, "field 'modifyItem'");
  }

  /**
   * Drops all five view references so the holder no longer keeps the row's views.
   */
  @Override public void unbind(T target) {
    target.productImage = null;
    target.productName = null;
    target.subTotal = null;
    target.deleteButton = null;
    target.modifyButton = null;
  }
}
