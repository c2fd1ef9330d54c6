/*
 * Wires the select-address screen's views into its activity fields for ButterKnife. bind looks up
 * each of four views by resource id in the source, using findRequiredView so that a missing view
 * fails with the quoted description, and casts it to the field's type. unbind sets the same four
 * fields back to null, so the activity stops holding those views.
 */
package cn.weldaren.app.ui.address;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.weldaren.app.R;

public class SelectAddressActivity$$ViewBinder<T extends SelectAddressActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.select_address_add_new, "field 'mAddNewAddress'");
    target.addNewButton = finder.castView(view, R.id.select_address_add_new, "field 'mAddNewAddress'");
    view = finder.findRequiredView(source, R.id.select_address_listview, "field 'mListView'");
    target.addressListView = finder.castView(view, R.id.select_address_listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
    target.emptyView = finder.castView(view, R.id.empty_view, "field 'mEmptyView'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.loadingView = finder.castView(view, R.id.loading_view, "field 'mLoadingView'");
  }

  @Override public void unbind(T target) {
    target.addNewButton = null;
    target.addressListView = null;
    target.emptyView = null;
    target.loadingView = null;
  }
}
