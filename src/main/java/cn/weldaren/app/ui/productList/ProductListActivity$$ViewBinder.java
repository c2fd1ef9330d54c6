/*
 * Binds ProductListActivity's list view, drawer layout and navigation view from the activity's
 * layout by resource id, and clears those three fields again on unbind.
 */
package cn.weldaren.app.ui.productList;

import android.view.View;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class ProductListActivity$$ViewBinder<T extends ProductListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the quoted text only labels the field in
    // that failure message; castView then converts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.product_listview, "field 'mListView'");
    target.productListView = finder.castView(view, R.id.product_listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawer'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawer'");
    view = finder.findRequiredView(source, R.id.nav_view, "field 'navigationView'");
    target.navigationView = finder.castView(view, R.id.nav_view, "field 'navigationView'");
  }

  @Override
  public void unbind(T target) {
    // Drops the activity's references to the three views bound above.
    target.productListView = null;
    target.drawerLayout = null;
    target.navigationView = null;
  }
}
