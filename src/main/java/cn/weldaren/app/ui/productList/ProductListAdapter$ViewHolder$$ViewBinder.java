/*
 * Binds the image and name views of one product row to a ProductListAdapter.ViewHolder, and clears
 * both fields on unbind.
 */
package cn.weldaren.app.ui.productList;

import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class ProductListAdapter$ViewHolder$$ViewBinder<T extends ProductListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text only labels the field in the error raised when a required id is missing from
    // the row layout.
    view = finder.findRequiredView(source, R.id.product_list_img, "field 'productImg'");
    target.productImage = finder.castView(view, R.id.product_list_img, "field 'productImg'");
    view = finder.findRequiredView(source, R.id.product_name, "field 'productName'");
    target.productName = finder.castView(view, R.id.product_name, "field 'productName'");
  }

  @Override
  public void unbind(T target) {
    target.productImage = null;
    target.productName = null;
  }
}
