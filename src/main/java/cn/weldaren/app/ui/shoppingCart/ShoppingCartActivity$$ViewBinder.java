/*
 * Looks up each of the cart screen's six views by resource id in the given source and stores it,
 * cast to the field's type, in the matching field of the target activity. unbind clears the same
 * six fields.
 */
package cn.weldaren.app.ui.shoppingCart;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class ShoppingCartActivity$$ViewBinder<T extends ShoppingCartActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent, using the quoted label in its message, so a
   * layout missing any of these ids stops binding there instead of leaving a null field. castView
   * then converts the view to the type the field declares.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.shopping_cart_listview, "field 'mListView'");
    target.listView = finder.castView(view, R.id.shopping_cart_listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.shopping_cart_items, "field 'mTvItems'");
    target.itemsText = finder.castView(view, R.id.shopping_cart_items, "field 'mTvItems'");
    view = finder.findRequiredView(source, R.id.shopping_cart_total, "field 'mTvTotal'");
    target.totalText = finder.castView(view, R.id.shopping_cart_total, "field 'mTvTotal'");
    view = finder.findRequiredView(source, R.id.shopping_cart_add_more, "field 'mBtnAddMore'");
    target.addMoreButton = finder.castView(view, R.id.shopping_cart_add_more, "field 'mBtnAddMore'");
    view = finder.findRequiredView(source, R.id.shopping_cart_submit_order, "field 'mBtnSubmitOrder'");
    target.submitOrderButton = finder.castView(view, R.id.shopping_cart_submit_order, "field 'mBtnSubmitOrder'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
  }

  /**
   * Nulls exactly the six fields that bind set, so after unbind the activity keeps no reference to
   * the old view hierarchy.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.itemsText = null;
    target.totalText = null;
    target.addMoreButton = null;
    target.submitOrderButton = null;
    target.emptyView = null;
  }
}
